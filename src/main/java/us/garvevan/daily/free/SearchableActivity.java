/*
 * Searches the cached news. For an ACTION_SEARCH intent with a non-null query, it reads a JSON
 * news list saved in shared preferences under "_ld". It keeps every text whose title contains the
 * query, ignoring case, and shows each match as a NewsItem of that item's URL and that title. One
 * results list backs both the adapter and the click listener, so a clicked position indexes the
 * row shown. Any other intent, or a null query, leaves the list without an adapter.
 */
package us.garvevan.daily.free;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import unnamed.BaseActivity;
import unnamed.NewsListType;
import unnamed.PrefManager;
import unnamed.SearchResultAdapter;
import unnamed.SearchResultClick;
import kotlin.text.StringsKt;
import androidx.appcompat.app.ActionBar;

import us.garvevan.daily.free.model.NewsItem;

public final class SearchableActivity extends BaseActivity {

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_search);

        final Toolbar toolbar = findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
        }

        if (Intent.ACTION_SEARCH.equals(getIntent().getAction())) {
            final String query = getIntent().getStringExtra(SearchManager.QUERY);
            if (query != null) {
                toolbar.setSubtitle(query);
                toolbar.setTitle(getString(R.string.menu_search));

                List<NewsItem> newsItems;
                List<NewsItem> results = new ArrayList<>();
                final String cachedJson = getSharedPreferences(PrefManager.defaultPrefsName(this), MODE_PRIVATE).
                        getString("_ld", null);

                if (cachedJson == null) {
                    newsItems = new ArrayList<>();
                } else {
                    try {
                        final Gson gson = new Gson();
                        // NewsListType supplies the generic list type that Gson needs to build
                        // NewsItem elements.
                        newsItems = gson.fromJson(cachedJson, new NewsListType().getType());
                    } catch (final Exception e) {
                        newsItems = new ArrayList<>();
                    }
                }

                for (final NewsItem item : newsItems) {
                    // One item can give several rows, one per matching text: the query "tax"
                    // matching "Tax cut" and "New taxes" adds two rows with the same URL.
                    for (final NewsItem.Text text : item.getTexts()) {
                        if (StringsKt.contains(text.getTitle(), query, true)) {
                            results.add(new NewsItem(item.getUrl(), text.getTitle()));
                        }
                    }
                }

                final ListView list = findViewById(R.id.searchListView);
                final SearchResultAdapter resultAdapter = new SearchResultAdapter(results, this);

                list.setOnItemClickListener(new SearchResultClick(results, this));

                list.setAdapter(resultAdapter);
            }
        }
    }
}
