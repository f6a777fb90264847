/*
 * Lists favourites from a cursor and counts zero rows while dataValid is false. updateCursor swaps
 * cursors: it moves the change and data-set observers from the old cursor to the new one and
 * closes the old one. The observers then set dataValid as the cursor requeries or is invalidated.
 * Rows are read by moving the one cursor to a position, so what getItem returns stays valid only
 * until the next move.
 */
package unnamed

import android.content.Context
import android.database.Cursor
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import us.garvevan.daily.free.R

/** The favourites list, a row (title and URL) for each row of the cursor. */
class FavouriteCursorAdapter : BaseAdapter() {
    @JvmField var autoRequery = false
    @JvmField var cursor: Cursor? = null
    @JvmField var dataValid = false
    /**
     * Must be set before the first getView, which inflates rows from it.
     */
    @JvmField var context: Context? = null
    /**
     * Index of the _id column, or -1 while there is no cursor.
     */
    @JvmField var rowIdColumn = -1
    @JvmField var changeObserver: ChangeObserver? = null
    @JvmField var dataSetObserver: FavouriteDataObserver? = null

    override fun getCount(): Int = if (dataValid) cursor?.count ?: 0 else 0

    /** The cursor, moved to the row. */
    override fun getItem(position: Int): Any? = cursor?.takeIf { dataValid && it.moveToPosition(position) }

    /**
     * Gives 0 when the data is invalid or the cursor can't move to the row.
     */
    override fun getItemId(position: Int): Long = (getItem(position) as Cursor?)?.getLong(rowIdColumn) ?: 0

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = convertView ?: LayoutInflater.from(context).inflate(R.layout.item_favourite, parent, false)
        // getItem returns null when the cursor can't reach the position, and this cast then
        // throws.
        val row = getItem(position) as Cursor
        view.findViewById<TextView>(R.id.title).text = row.getString(row.getColumnIndexOrThrow("title"))
        view.findViewById<TextView>(R.id.url).text = row.getString(row.getColumnIndexOrThrow("url"))
        return view
    }

    /** Shows the rows of the new cursor, moving the observers over and closing the old one. */
    fun updateCursor(newCursor: Cursor?) {
        val old = cursor
        // Passing the shown cursor again does nothing, so it is not closed while still in use.
        if (newCursor === old) return
        if (old != null) {
            changeObserver?.let(old::unregisterContentObserver)
            dataSetObserver?.let(old::unregisterDataSetObserver)
            old.close()
        }
        cursor = newCursor
        dataValid = newCursor != null
        if (newCursor != null) {
            changeObserver?.let(newCursor::registerContentObserver)
            dataSetObserver?.let(newCursor::registerDataSetObserver)
            // Throws if the new cursor has no _id column, after the observers are already
            // registered on it.
            rowIdColumn = newCursor.getColumnIndexOrThrow("_id")
            notifyDataSetChanged()
        } else {
            rowIdColumn = -1
            notifyDataSetInvalidated()
        }
    }
}
