/*
 * Stand-in for the LitePal library (not served by any registry): the members this app calls,
 * storing rows in SQLite for real. Written from the app's calls.
 */
package org.litepal;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

/**
 * Holds the database the models are stored in. Tables are made on first use of a model class,
 * one column per stored field.
 */
public final class LitePal {

    private static final String DEFAULT_NAME = "litepal.db";
    private static Context context;
    private static SQLiteDatabase database;
    private static final Set<String> tables = new HashSet<>();

    private LitePal() {
    }

    /**
     * Called once as the app starts; a database still open from an earlier start is closed.
     */
    public static synchronized void initialize(Context appContext) {
        context = appContext.getApplicationContext();
        if (database != null) database.close();
        database = null;
        tables.clear();
    }

    /**
     * Opens (creating it when missing) the database file at the given path, which from then on
     * holds the models.
     */
    public static synchronized SQLiteDatabase getDatabase(String path) {
        if (database != null && database.isOpen() && database.getPath().equals(path)) return database;
        if (database != null) database.close();
        File parent = new File(path).getParentFile();
        if (parent != null && !parent.exists()) parent.mkdirs();
        database = SQLiteDatabase.openOrCreateDatabase(path, null);
        tables.clear();
        return database;
    }

    /**
     * The open database; before any path was given, the app's default one.
     */
    public static synchronized SQLiteDatabase getDatabase() {
        if (database == null || !database.isOpen()) {
            if (context == null) throw new IllegalStateException("LitePal.initialize(Context) was not called");
            getDatabase(context.getDatabasePath(DEFAULT_NAME).getPath());
        }
        return database;
    }

    /**
     * True the first time a table is met on the open database, so its creation runs once.
     */
    public static synchronized boolean firstUse(String table) {
        // Tables here come from the first use of each model, while LitePal builds every table
        // listed in litepal.xml when the database is first opened.
        return tables.add(table);
    }
}
