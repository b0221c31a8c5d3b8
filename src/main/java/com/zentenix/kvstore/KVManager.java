/*
 * Stores key-value rows in named tables of one SQLite database behind a single shared instance.
 * init must run first, since every other method uses the helper it creates. createTable picks a
 * schema from a value class, and put inserts or updates a row by key. get, contains and query read
 * rows back as StringItem, LongItem or BlobItem, chosen by the stored value's column type. Each
 * method opens the database through the helper, works inside a transaction and closes the database
 * in its finally block.
 */
package com.zentenix.kvstore;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * 说明: 多表管理,未作表存在性判断
 */

public class KVManager {

    /**
     * Created lazily in getInstance; the second null check inside the lock keeps two threads from
     * both constructing it.
     */
    private static KVManager instance = null;

    private Context context;
    private SQLiteOpenHelper dbHelper;

    public static KVManager getInstance() {
        if (instance == null) {
            synchronized (KVManager.class) {
                if (instance == null) {
                    instance = new KVManager();
                }
            }
        }
        return instance;
    }

    private KVManager() {
    }

    /**
     * 请在Application中初始化
     * @param context 客户端上下文
     */
    public void init(Context context) {
        // The application context is kept so the manager does not hold an activity or other
        // short-lived context.
        this.context = context.getApplicationContext();
        dbHelper = new KVOpenHelper(this.context, "simple_kv", 1);

        // Opening for writing once makes the helper create or open the database file now rather
        // than on first use; it is closed straight away.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        if (db != null && db.isOpen()) {
            db.close();
        }
    }

    /**
     * 创建表格
     * @param tableName  表名
     * @param classType  数据类型
     */
    public void createTable(String tableName, Class classType) {
        // A null or empty name is logged and no table is made.
        if (TextUtils.isEmpty(tableName)) {
            Log.e("KVManager", "addTable: table name can't be null or \"\"");
            return;
        }

        // Integer and Long share the integer table, Byte.class selects the blob table, and any
        // other class is only logged.
        if (classType == Integer.class || classType == Long.class) {
            createLongTable(tableName);
        } else if (classType == String.class) {
            createStringTable(tableName);
        } else if (classType == Byte.class) {
            createBlobTable(tableName);
        } else {
            Log.d("KVManager", "addTable: unsupported classType");
        }


    }

    private void createStringTable(String tableName) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            // "if not exists" makes repeated calls harmless, and DBNAME is replaced by the table
            // name. Any failure is swallowed, so the transaction ends without being marked
            // successful and nothing is reported.
            String dbCreate = "create table if not exists DBNAME " +
                    "(_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "key TEXT," +
                    "value TEXT," +
                    "createtime TEXT," +
                    "updatetime TEXT" +
                    ");";
            db.execSQL(dbCreate.replace("DBNAME", tableName));
            db.setTransactionSuccessful();
        } catch (Exception e) {
            // 建表失败时忽略
        } finally {
            db.endTransaction();
            db.close();
        }
    }

    private void createLongTable(String tableName) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            String dbCreate = "create table if not exists DBNAME " +
                    "(_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "key TEXT," +
                    "value INTEGER," +
                    "createtime TEXT," +
                    "updatetime TEXT" +
                    ");";
            db.execSQL(dbCreate.replace("DBNAME", tableName));
            db.setTransactionSuccessful();
        } catch (Exception e) {
            // 建表失败时忽略
        } finally {
            db.endTransaction();
            db.close();
        }
    }

    private void createBlobTable(String tableName) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            String dbCreate = "create table if not exists DBNAME " +
                    "(_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "key TEXT," +
                    "value TEXT," +
                    "createtime BLOB," +
                    "updatetime TEXT" +
                    ");";
            db.execSQL(dbCreate.replace("DBNAME", tableName));
            db.setTransactionSuccessful();
        } catch (Exception e) {
            // 建表失败时忽略
        } finally {
            db.endTransaction();
            db.close();
        }
    }

    /**
     * 插入数据
     *
     * @param tableName   表名
     * @param key         key
     * @param value       value
     * @param <T>         支持String、Integer、byte[]
     *                    存入数据键值对
     * @return true成功
     */
    public <T> boolean put(String tableName, String key, T value) {
        // Works as an upsert by key inside one transaction, so the lookup and the write either
        // both commit or neither does.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        int _id;
        try {
            Cursor cursor = db.rawQuery("select * from " + tableName + " where key=?", new String[]{key});

            ContentValues cv = new ContentValues();
            // Only String, Integer and byte[] are accepted. Anything else, Long included, closes
            // the cursor and returns false, while finally still ends the transaction and closes
            // the database.
            if (value instanceof String) {
                cv.put("value", (String) value);
            } else if (value instanceof Integer) {
                cv.put("value", (Integer) value);
            } else if (value instanceof byte[]) {
                cv.put("value", (byte[]) value);
            } else {
                Log.e("KVManager", "unsupported data type! ");
                if (cursor != null) {
                    cursor.close();
                }
                return false;
            }

            // One timestamp in milliseconds serves as updatetime on every put and as createtime
            // only on insert. Example: a first put at T1 writes createtime=T1 and updatetime=T1; a
            // later put of the same key at T2 keeps createtime=T1 and sets updatetime=T2.
            long time = System.currentTimeMillis();
            cv.put("updatetime", time);
            if (cursor != null) {
                // Only the first row with this key is updated, and only its value and updatetime
                // columns change.
                if (cursor.moveToNext()) {
                    // 更新已有记录
                    int idIndex = cursor.getColumnIndex("_id");
                    _id = cursor.getInt(idIndex);
                    db.updateWithOnConflict(tableName, cv, "_id=?",
                            new String[]{Integer.toString(_id)}, SQLiteDatabase.CONFLICT_NONE);
                } else {
                    // 不存在，新增数据
                    cv.put("key", key);
                    cv.put("createtime", time);
                    db.insert(tableName, null, cv);
                }
                cursor.close();
            } else {
                cv.put("key", key);
                cv.put("createtime", time);
                db.insert(tableName, null, cv);
            }

            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            db.endTransaction();
            db.close();
        }
        return true;
    }

    /**
     * 查询
     *
     * @param tableName  表名
     * @param sqlBuilder 查询条件
     * @return KVItem集合
     */
    public List query(String tableName, SqlBuilder sqlBuilder) {
        // The clause from SqlBuilder is appended straight after the table name, so it must begin
        // with a space, as every SqlBuilder method makes it do.
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        db.beginTransaction();
        List list = new ArrayList<>();
        try {
            Cursor cursor = db.rawQuery("select * from " + tableName + SqlUtils.toClause(sqlBuilder), null);
            if (cursor != null) {
                if (cursor.moveToNext()) {
                    // The value column's type in the first row picks the item class for every row.
                    // A type with no matching class is logged and its rows are skipped. Example:
                    // if the first value is text, each row becomes a StringItem. A table with no
                    // rows gives an empty list.
                    int type = cursor.getType(cursor.getColumnIndex("value"));
                    switch (type) {
                        case Cursor.FIELD_TYPE_STRING:
                            list.add(new StringItem(cursor));
                            break;
                        case Cursor.FIELD_TYPE_INTEGER:
                            list.add(new LongItem(cursor));
                            break;
                        case Cursor.FIELD_TYPE_BLOB:
                            list.add(new BlobItem(cursor));
                            break;
                        default:
                            Log.e("KVManager", "unsupported data type! " + type);
                            break;
                    }

                    while (cursor.moveToNext()) {
                        switch (type) {
                            case Cursor.FIELD_TYPE_STRING:
                                list.add(new StringItem(cursor));
                                break;
                            case Cursor.FIELD_TYPE_INTEGER:
                                list.add(new LongItem(cursor));
                                break;
                            case Cursor.FIELD_TYPE_BLOB:
                                list.add(new BlobItem(cursor));
                                break;
                            default:
                                Log.e("KVManager", "unsupported data type! " + type);
                                break;
                        }
                    }
                }
                cursor.close();
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
            db.close();
        }
        return list;
    }

    /**
     * 查询单条数据
     *
     * @param tableName 表名
     * @param key       key
     * @return KVItem数据对象
     */
    public KVItem get(String tableName, String key) {
        // A null or empty key returns null without opening the database.
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        db.beginTransaction();
        KVItem kvItem = null;
        try {
            Cursor cursor = db.rawQuery("select * from " + tableName + " where key=?", new String[]{key});
            if (cursor != null) {
                // Only the first row with this key is read. null comes back when there is no such
                // row, its type is unsupported, or an exception occurs.
                if (cursor.moveToNext()) {
                    int type = cursor.getType(cursor.getColumnIndex("value"));
                    switch (type) {
                        case Cursor.FIELD_TYPE_STRING:
                            kvItem = new StringItem(cursor);
                            break;
                        case Cursor.FIELD_TYPE_INTEGER:
                            kvItem = new LongItem(cursor);
                            break;
                        case Cursor.FIELD_TYPE_BLOB:
                            kvItem = new BlobItem(cursor);
                            break;
                        default:
                            Log.e("KVManager", "unsupported data type! " + type);
                            break;
                    }
                }
                cursor.close();
            }
            db.setTransactionSuccessful();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
            db.close();
        }
        return kvItem;
    }

    /**
     * 判断一个key是否存在
     *
     * @param tableName 表名
     * @param key       键值
     * @return 是否存在
     */
    public boolean contains(String tableName, String key) {
        // A null or empty key is never looked up and counts as absent.
        if (TextUtils.isEmpty(key)) {
            return false;
        }
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        db.beginTransaction();
        try {
            Cursor cursor = db.rawQuery("select * from " + tableName + " where key=?",
                    new String[]{key});
            if (cursor != null) {
                // Returning here skips setTransactionSuccessful, but finally still ends the
                // transaction and closes the database.
                if (cursor.moveToNext()) {
                    cursor.close();
                    return true;
                }
                cursor.close();
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
            db.close();
        }
        return false;
    }

    /**
     * 删除所有数据
     *
     * @param tableName 表名
     * @return true正常
     */
    public boolean clearTable(String tableName) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            // Deletes every row but keeps the table and its schema; a failure returns false after
            // rollback.
            db.execSQL("delete from " + tableName);
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            db.endTransaction();
            db.close();
        }
        return true;
    }
}
