/*
 * Local SQLite store with two one-column tables: notification ids, whose id is the primary key,
 * and a store id. Each add or delete call opens the writable database and closes it when done.
 * getAllNotification reads every id back as a string list, and updateStoreId rewrites the store id
 * in place.
 */
package com.lorvilia.mobikul_cs_cart;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class DataBaseHandler extends SQLiteOpenHelper {
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "notification_database";
    private static final String TABLE_NOTIFICATION_DATA = "NOTIFICATION";
    private static final String KEY_NOTIFICATION_ID = "id";
    private static final String TABLE_SHARED_DATA = "SHARED";
    private static final String KEY_STORE_ID = "id";

    public DataBaseHandler(Context mContext) {
        super(mContext, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Because id is the primary key, inserting an id that is already stored fails, and
        // insert() reports this by returning -1 rather than throwing.
        String CREATE_NOTIFICATION_DATA_TABLE = "CREATE TABLE " + TABLE_NOTIFICATION_DATA + "(" + KEY_NOTIFICATION_ID + " INTEGER PRIMARY KEY)";
        db.execSQL(CREATE_NOTIFICATION_DATA_TABLE);

        // This column has no key, so each addStoreId call adds another row. updateStoreId changes
        // all of them at once.
        String CREATE_SHARED_DATA_TABLE = "CREATE TABLE " + TABLE_SHARED_DATA + "(" + KEY_STORE_ID + " INTEGER)";
        db.execSQL(CREATE_SHARED_DATA_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade drops both tables and creates them again, so stored notification ids and the
        // store id are lost.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NOTIFICATION_DATA);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_SHARED_DATA);
        onCreate(db);
    }

    public void addStoreId(String storeId) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_STORE_ID, storeId);
        db.insert(TABLE_SHARED_DATA, null, values);
        db.close();
    }

    public void addNotificationID(String notificatioId) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_NOTIFICATION_ID, notificatioId);
        db.insert(TABLE_NOTIFICATION_DATA, null, values);
        db.close();
    }

    public List<String> getAllNotification() {
        List<String> notificationList = new ArrayList<String>();
        String selectQuery = "SELECT  * FROM " + TABLE_NOTIFICATION_DATA;
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            Cursor cursor = db.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                do {
                    // Column 0 is the only column, the id, read back as text.
                    notificationList.add(cursor.getString(0));
                } while (cursor.moveToNext());
            }
            cursor.close();
        } catch (Exception E) {
            E.printStackTrace();
        }
        return notificationList;
    }

    public int updateStoreId(String storeId) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_STORE_ID, storeId);
        // With a null where clause every row is updated. The return value is the number of rows
        // changed, which is 0 when no store id has been added yet.
        return db.update(TABLE_SHARED_DATA, values, null, null);
    }

    public void deleteNotification(String notificationID) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Only rows whose id equals the given value are removed; an unknown id removes nothing.
        db.delete(TABLE_NOTIFICATION_DATA, KEY_NOTIFICATION_ID + " = ?", new String[]{notificationID});
        db.close();
    }
}
