/*
 * Creates the favourites table on first open; because url is UNIQUE, SQLite rejects a second row
 * with the same URL.
 */
package unnamed

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/** The saved articles; a URL is saved once. */
class FavouritesDbHelper(val context: Context) : SQLiteOpenHelper(context, "favourites.db", null, 1) {
    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL("CREATE TABLE favourites (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, url TEXT UNIQUE)")
    }

    /**
     * Only version 1 exists, so upgrading does nothing.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}
}
