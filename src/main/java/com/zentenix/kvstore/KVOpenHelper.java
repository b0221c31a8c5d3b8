/*
 * Opens a SQLite database file by name and version; both callbacks are empty, so creating the file
 * makes no tables and a version change alters nothing.
 */
package com.zentenix.kvstore;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 说明: 只负责打开数据库文件，表由 KVManager.createTable 按需创建
 */
class KVOpenHelper extends SQLiteOpenHelper {

    KVOpenHelper(Context context, String name, int version) {
        // A null cursor factory means SQLite's default cursors are used.
        super(context, name, null, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
