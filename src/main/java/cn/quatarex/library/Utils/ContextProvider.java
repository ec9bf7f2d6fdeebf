/*
 * Keeps one process-wide instance wrapping the application context and a private preferences file.
 * getInstance creates it on first use, and init replaces it. Reads come from the preferences;
 * writes go through apply, so they show in later reads at once and reach the disk in the
 * background.
 */
package cn.quatarex.library.Utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The application context and the app's small settings that outlive a restart (first launch,
 * device code ...), kept in shared preferences.
 */
public final class ContextProvider {

    private static final String PREFS = "ContextProvider";
    private static final String ENABLED = "Enabled";
    /**
     * Shared by all callers; both access methods are synchronized, so two threads cannot create
     * two instances.
     */
    private static ContextProvider instance;

    private final Context context;
    private final SharedPreferences preferences;

    private ContextProvider(Context context) {
        // The application context is stored, so the long-lived instance never keeps an activity
        // alive.
        this.context = context.getApplicationContext();
        this.preferences = this.context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static synchronized void init(Context context) {
        // init always builds a new instance, even when one exists; getInstance does so only when
        // none exists.
        instance = new ContextProvider(context);
    }

    public static synchronized ContextProvider getInstance(Context context) {
        if (instance == null) init(context);
        return instance;
    }


    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public void putString(String key, String value) {
        // apply returns before the disk write finishes and reports no failure.
        preferences.edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    /**
     * Marks the settings as in use by the running app.
     */
    public void setEnabled(boolean enabled) {
        putBoolean(ENABLED, enabled);
    }
}
