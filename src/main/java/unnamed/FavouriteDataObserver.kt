package unnamed

import android.database.DataSetObserver

/** Tells the adapter whether its cursor's rows are valid. */
class FavouriteDataObserver(val adapter: FavouriteCursorAdapter, val kind: Int) : DataSetObserver() {
    override fun onChanged() {
        adapter.dataValid = true
        adapter.notifyDataSetChanged()
    }

    override fun onInvalidated() {
        adapter.dataValid = false
        adapter.notifyDataSetInvalidated()
    }
}
