// Stand-in for Sugar ORM (com.github.satyan:sugar): SugarContext holds the app's SQLite database
// that SugarRecord reads and writes.
package com.orm;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SugarContext {
    private static SugarContext instance;

    private final SQLiteOpenHelper helper;

    private SugarContext(Context context) {
        helper = new SQLiteOpenHelper(context.getApplicationContext(), "sugar.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // Tables are created per record class on first use.
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public static void init(Context context) {
        terminate();
        instance = new SugarContext(context);
    }

    public static void terminate() {
        if (instance != null) {
            instance.helper.close();
            instance = null;
        }
    }

    public static SugarContext getSugarContext() {
        if (instance == null) {
            throw new IllegalStateException("SugarContext.init(Context) has not been called");
        }
        return instance;
    }

    SQLiteDatabase getDatabase() {
        return helper.getWritableDatabase();
    }
}
