package org.prineno.apps.dh.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.prineno.apps.dh.core.PrineNoCache;

/**
 * The db scope of the page's global values: one SQLite table, key (scope and name) to value,
 * kept across restarts. Uses the application context of the page activity.
 */
public class PrinenoGlobalValueDao {

    private static final String TABLE = "global_value";

    /**
     * This runs when the DAO is constructed, so PrineNoCache.mBusinessActivity must already be
     * set; if it is null, construction throws NullPointerException.
     */
    private PrinenoDbHelper helper = new PrinenoDbHelper(PrineNoCache.getInstance().mBusinessActivity.getApplicationContext());

    private static class PrinenoDbHelper extends SQLiteOpenHelper {

        PrinenoDbHelper(Context context) {
            // This is version 1 with an empty onUpgrade, so raising the version would leave the
            // existing table unchanged.
            super(context, "prineno.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // key is the primary key, so each key has at most one row.
            db.execSQL("CREATE TABLE " + TABLE + " (key TEXT PRIMARY KEY, value TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    /**
     * A null or empty value removes the key, as in the view and app scopes.
     */
    public void saveDbGlobalValue(String key, String value) {
        SQLiteDatabase db = helper.getWritableDatabase();
        try {
            // Deleting before inserting replaces any old row and also makes an empty value a plain
            // removal.
            db.delete(TABLE, "key = ?", new String[]{key});
            if (value != null && value.length() > 0) {
                ContentValues values = new ContentValues();
                values.put("key", key);
                values.put("value", value);
                db.insert(TABLE, null, values);
            }
        } finally {
            // The helper is closed after every call; the next call reopens the database.
            helper.close();
        }
    }

    /**
     * Returns "" for a missing key, as the view and app scopes do.
     */
    public String getDbGlobalValue(String key) {
        Cursor cursor = helper.getReadableDatabase().query(TABLE, new String[]{"value"}, "key = ?", new String[]{key}, null, null, null);
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : "";
        } finally {
            cursor.close();
            helper.close();
        }
    }
}
