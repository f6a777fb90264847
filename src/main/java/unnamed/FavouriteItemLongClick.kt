/*
 * Deletes a favourite on long press by its _id, then reloads every favourite into the adapter and
 * refreshes the list.
 */
package unnamed

import android.database.Cursor
import android.provider.BaseColumns
import android.view.View
import android.widget.AdapterView

class FavouriteItemLongClick(val helper: FavouritesDbHelper, val adapter: FavouriteCursorAdapter) : AdapterView.OnItemLongClickListener {
    override fun onItemLongClick(parent: AdapterView<*>, view: View, position: Int, id: Long): Boolean {
        parent.getItemAtPosition(position).let { it as Cursor }.let {
            it.getInt(it.getColumnIndexOrThrow(BaseColumns._ID))
        }.also {
            helper.writableDatabase.let { db ->
                db.delete("favourites", "_id=?", arrayOf("$it"))
                db.close()
            }
        }
        adapter.updateCursor(
    helper.readableDatabase.rawQuery("SELECT * FROM favourites", null)
        )
        adapter.notifyDataSetChanged()
        // Returning true consumes the long press, so no ordinary click follows it.
        return true
    }
}
