package unnamed

import android.database.ContentObserver
import android.os.Handler
import android.os.Looper

/** Requeries the adapter's cursor when its content changes, if the adapter asks for it. */
class ChangeObserver(val adapter: FavouriteCursorAdapter) : ContentObserver(Handler(Looper.getMainLooper())) {
    override fun deliverSelfNotifications(): Boolean = true

    @Suppress("DEPRECATION")
    override fun onChange(selfChange: Boolean) {
        val cursor = adapter.cursor
        if (adapter.autoRequery && cursor != null && !cursor.isClosed) adapter.dataValid = cursor.requery()
    }
}
