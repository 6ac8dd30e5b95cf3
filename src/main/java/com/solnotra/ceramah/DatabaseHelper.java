/*
 * Creates and upgrades the local SQLite database "ceramahislam" at schema version 10. It holds the
 * catalog table, the url and ustadz lookup tables keyed by integer id, and a download_queue table.
 * One shared helper is handed out by getInstance, and MyProvider reads and writes all four tables
 * through it.
 */
package com.solnotra.ceramah;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {
    /**
     * Shared by every caller of getInstance; created on the first call and kept for the life of
     * the process.
     */
    private static DatabaseHelper instance = null;

    private DatabaseHelper(Context ctx) {
        super(ctx, "ceramahislam", null, 10);
    }

    public static DatabaseHelper getInstance(Context ctx) {

        if (instance == null) {
            // The application context is stored instead of the caller's, so the helper in the
            // static field never keeps an Activity alive.
            instance = new DatabaseHelper(ctx.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS catalog (" +
                "key TEXT PRIMARY KEY, " +
                "title TEXT NOT NULL, " +
                "id_ustadz INTEGER NOT NULL, " +
                "file_name TEXT NOT NULL, " +
                "file_length INT NOT NULL, " +
                "duration TEXT NOT NULL, " +
                "rating FLOAT NOT NULL," +
                "tot_rating INT NOT NULL," +
                "tot_dw INTEGER NOT NULL," +
                "date_upload TEXT NOT NULL, " +
                "description TEXT NOT NULL," +
                "id_url INTEGER, " +
                "downloaded INTEGER," +
                "status INTEGER, " +
                "tot_comment INTEGER);");
        db.execSQL("CREATE TABLE IF NOT EXISTS  url (" +
                "id_url INTEGER PRIMARY KEY, " +
                "url TEXT NOT NULL);");
        db.execSQL("CREATE TABLE IF NOT EXISTS ustadz (" +
                "id_ustadz INTEGER PRIMARY KEY, " +
                "ustadz_name TEXT NOT NULL);");
        // download_queue has no primary key, so the same key may sit in several rows.
        db.execSQL("CREATE TABLE IF NOT EXISTS download_queue (" +
                "key TEXT, " +
                "uid TEXT NOT NULL, " +
                "email TEXT, " +
                "download_id INTEGER);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // SQLiteOpenHelper calls onUpgrade only when the stored version is below 10, so every
        // upgrade takes this branch. The three content tables and any katalog table are dropped
        // and rebuilt empty. download_queue is not dropped, and onCreate's IF NOT EXISTS leaves
        // its rows in place.
        if (oldVersion <= 10) {
            db.execSQL("DROP TABLE IF EXISTS katalog;");
            db.execSQL("DROP TABLE IF EXISTS catalog;");
            db.execSQL("DROP TABLE IF EXISTS url;");
            db.execSQL("DROP TABLE IF EXISTS ustadz;");
            onCreate(db);
        }
    }
}
