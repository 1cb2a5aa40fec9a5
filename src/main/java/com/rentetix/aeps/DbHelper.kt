package com.rentetix.aeps

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/** The AEPS part's database: app_key holds the key the AEPS sign-in stores. */
class DbHelper(context: Context) : SQLiteOpenHelper(context, "aeps.db", null, 1) {

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL("CREATE TABLE app_key (key_value TEXT NOT NULL)")
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {}

    /** The stored app key, or "" before the sign-in stored one. */
    fun mGet(): String {
        readableDatabase.rawQuery("SELECT key_value FROM app_key LIMIT 1", null).use {
            return if (it.moveToFirst()) it.getString(0) else ""
        }
    }
}
