/*
 * Lists the saved favourites: onCreate reads every row of the favourites table through a
 * FavouritesDbHelper and wraps the cursor in a FavouriteCursorAdapter whose fields it sets one by
 * one. It then registers the adapter's two observers on that cursor and wires the click and
 * long-click handlers. The long-click handler receives both the helper and the adapter, and
 * onDestroy reaches the helper only through that handler in order to close it.
 */
package us.garvevan.daily.free;

import android.database.Cursor;
import android.os.Bundle;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import unnamed.BaseActivity;
import unnamed.ChangeObserver;
import unnamed.FavouriteCursorAdapter;
import unnamed.FavouriteDataObserver;
import unnamed.FavouritesDbHelper;
import unnamed.FavouriteItemClick;
import unnamed.FavouriteItemLongClick;
import androidx.appcompat.app.ActionBar;

public final class FavouriteActivity extends BaseActivity {

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_favourite);

        Toolbar toolbar = findViewById(R.id.toolbar);
        // This must come before getSupportActionBar, so the calls below configure this toolbar.
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
        }

        // Favourite List Items
        final FavouritesDbHelper dbHelper = new FavouritesDbHelper(this);
        // SELECT * keeps the _id column that the adapter set-up below needs.
        final Cursor cursor = dbHelper.getReadableDatabase().rawQuery("SELECT * FROM favourites", null);

        // Adapter over the cursor without auto-requery; it observes the cursor for content and data changes
        final FavouriteCursorAdapter adapter = new FavouriteCursorAdapter();
        adapter.autoRequery = false;
        adapter.cursor = cursor;
        adapter.dataValid = true;
        adapter.context = this;
        // getColumnIndexOrThrow throws IllegalArgumentException if the query has no _id column, so
        // a table without one fails here at start-up.
        adapter.rowIdColumn = cursor.getColumnIndexOrThrow("_id");
        adapter.changeObserver = new ChangeObserver(adapter);
        adapter.dataSetObserver = new FavouriteDataObserver(adapter, 0);

        // Registration reads the observers back from the adapter's fields, so the cursor notifies
        // exactly the instances the adapter holds.
        final ChangeObserver changeObserver = adapter.changeObserver;
        if (changeObserver != null) {
            cursor.registerContentObserver(changeObserver);
        }

        final FavouriteDataObserver dataSetObserver = adapter.dataSetObserver;
        if (dataSetObserver != null) {
            cursor.registerDataSetObserver(dataSetObserver);
        }


        final ListView listView = findViewById(R.id.list_fav);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new FavouriteItemClick(this));
        listView.setOnItemLongClickListener(new FavouriteItemLongClick(dbHelper, adapter));

    }

    /**
     * The casts below throw ClassCastException if the list's adapter or long-click listener is
     * ever replaced with another type.
     */
    @Override
    protected void onDestroy() {
        // Unregisters the observers and closes the cursor, then the database helper.
        final ListView listView = findViewById(R.id.list_fav);
        ((FavouriteCursorAdapter) listView.getAdapter()).updateCursor(null);
        ((FavouriteItemLongClick) listView.getOnItemLongClickListener()).getHelper().close();
        // Runs last, after the cursor and helper are released, so the cleanup above still finds
        // the list and its listeners.
        super.onDestroy();
    }
}
