/*
 * Shows the settings screen. onCreate sets up the toolbar and registers a PrefChangeListener on
 * the preferences file named by PrefManager.defaultPrefsName. btnShowNotificationSettings opens
 * the system page for this app's default notification channel.
 */
package us.garvevan.daily.free;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import unnamed.BaseActivity;
import unnamed.PrefChangeListener;
import unnamed.PrefManager;
import androidx.appcompat.app.ActionBar;

public final class SettingsActivity extends BaseActivity {
    /**
     * Kept in a field because SharedPreferences holds only weak references to change listeners;
     * without this field the listener could be collected and stop receiving changes.
     */
    public PrefChangeListener prefListener;

    /**
     * Takes a View, the signature that an android:onClick handler in a layout needs.
     */
    @TargetApi(Build.VERSION_CODES.O)
    public final void btnShowNotificationSettings(final View view) {
        final String channelId = getString(R.string.default_notification_channel);

        // The action and extra keys are the literal values of
        // Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS, EXTRA_CHANNEL_ID and EXTRA_APP_PACKAGE.
        final Intent intent = new Intent("android.settings.CHANNEL_NOTIFICATION_SETTINGS");
        intent.putExtra("android.provider.extra.CHANNEL_ID", channelId);
        intent.putExtra("android.provider.extra.APP_PACKAGE", getPackageName());

        startActivity(intent);
    }

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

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

        prefListener = new PrefChangeListener(this, 1);

        // The file name comes from the same provider that SearchableActivity uses.
        final SharedPreferences prefs = getSharedPreferences(PrefManager.defaultPrefsName(this), MODE_PRIVATE);

        // Registered for the activity's whole life; the listener reacts to any later change in
        // this same preferences file.
        prefs.registerOnSharedPreferenceChangeListener(prefListener);
    }
}
