/*
 * Keeps one SQLite database of notification rows, pending rows and a push-notification table,
 * whose name and columns come from DBPushNotif. A caller builds the adapter with a Context, calls
 * open() to fill db with a writable handle, runs reads and writes, then calls close(); every data
 * method goes through db, so calling one before open() throws NullPointerException. The generic
 * dbGet, dbInsert, dbUpdate and dbDelete helpers bind match values as "column=?" arguments, and
 * the pushNotif methods go through them. Notification reads map cursor columns by position into
 * ObjNotif lists. DatabaseHelper creates the schema and migrates it between versions.
 */
package com.valvadex.hitcc.job.home;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.valvadex.hitcc.job.model.ObjNotif;
import com.valvadex.hitcc.job.model.ObjPushNotif;
import com.valvadex.hitcc.util.GlobalSharedPreferences;

import java.util.ArrayList;

public class JobDBAdapter {
    public static final String DATABASE_NAME = "tccd_job";

    static final String TABLE_NOTIF = "notification";
    static final String TABLE_POST = "post";
    static final String TABLE_FRIEND = "friend";
    static final String TABLE_PENDING = "pending";
    static final String TABLE_USER = "user";

    static final String NOTIF_ID = "notifid";
    static final String NOTIF_CONTENT = "notifcontent";
    static final String NOTIF_TIME = "notiftime";
    static final String NOTIF_STATUS = "notifstatus";
    static final String NOTIF_FAV = "notiffav";
    static final String NOTIF_TYPE = "notiftype";

    static final String PENDING_ID = "pendingid";
    static final String PENDING_STATUS = "pendingstatus";

    static final String USER_NICK_NAME = "usernickname";
    static final String POST_CREATOR_NICK_NAME = "postcreatornickname";
    static final String FRIEND_NiCK_NAME = "friendnickname";


    static final String ID_NOTIF = "_id";
    static final String ID_PENDING = "_id";


    /**
     * Supplies the push-notification table name, column names, creation SQL and row conversion
     * that the pushNotif methods pass to the generic helpers.
     */
    DBPushNotif dbPushNotif = new DBPushNotif();

    /**
     * When this exceeds the version stored on the device, SQLiteOpenHelper calls onUpgrade with
     * the stored value; a new install runs onCreate instead.
     */
    static final int DATABASE_VERSION = 5;
    static final String CREATE_TABLE_NOTIF =
            "create table notification (_id integer primary key autoincrement, notifid text, notifcontent text not null, notiftime text not null, notifstatus text not null, notiffav text not null,notiftype integer not null);";
    static final String CREATE_TABLE_PENDING =
            "create table pending (_id integer primary key autoincrement, pendingid text, pendingstatus text);";
    static final String TAG = "DBAdapter";

    DatabaseHelper DBHelper;
    /**
     * Static so that the static DatabaseHelper can read it in onUpgrade; each new adapter
     * overwrites it.
     */
    static Context context;
    SQLiteDatabase db;

    public JobDBAdapter(Context ctx) {
        context = ctx;
        DBHelper = new DatabaseHelper(context);
    }

    //---opens the database---
    public JobDBAdapter open() throws SQLException {
        // On the first call, SQLiteOpenHelper creates or upgrades the file here, so onCreate or
        // onUpgrade runs inside open().
        db = DBHelper.getWritableDatabase();
        return this;
    }

    //---closes the database---
    public void close() {
        // db still points at the closed handle afterwards, so call open() again before any further
        // query.
        DBHelper.close();
    }

    public Cursor dbGet(String tableName, String userName, boolean ASC) {
        // userName is the ORDER BY column. For example, dbGet("notification", "notiftime", false)
        // orders by "notiftime DESC".
        if (ASC) return db.query(tableName, null, null, null, null, null, userName);
        else return db.query(tableName, null, null, null, null, null, userName + " DESC");
    }

    public Cursor dbGet(String tableName, String colMatch, String idNotif, String sortOrder, boolean ASC) {
        // Only the value is bound, and colMatch is joined into the SQL text, so it must be a real
        // column name; a null sortOrder leaves the order unspecified.
        return db.query(tableName, null, colMatch + "=?", new String[]{idNotif}, null, null, sortOrder);
    }

    public Cursor dbGet(String tableName, String colMatch, String idNotif, String colMatch2, String colMatch2Value, String sortOrder, boolean ASC) {
        // Both conditions must hold, and the two values bind to the placeholders in the order
        // given.
        return db.query(tableName, null, colMatch + "=?" + " AND " + colMatch2 + "=?", new String[]{idNotif, colMatch2Value}, null, null, sortOrder);
    }

    public long dbInsert(String tableName, ContentValues values) {
        // SQLiteDatabase.insert returns the new row id, or -1 when the insert fails.
        return db.insert(tableName, null, values);
    }

    public int dbUpdate(String tableName, ContentValues values, String colUpdate, String colMatch) {
        // A null or empty column name returns 0 at once, so the update never runs without a WHERE
        // clause, which would rewrite every row.
        if (colUpdate == null || colUpdate.isEmpty()) {
            return 0;
        } else {
            return db.update(tableName, values, colUpdate + "=?", new String[]{colMatch});
        }
    }

    public int dbDelete(String tableName, String colMatch, String idNotif) {
        if (colMatch == null || colMatch.isEmpty()) {
            // A null or empty colMatch deletes every row in the table; pushNotifDeleteAll depends
            // on this. The return value is the number of rows removed.
            return db.delete(tableName, null, null);
        } else {
            return db.delete(tableName, colMatch + "=?", new String[]{idNotif});
        }
    }

    public ObjPushNotif pushNotifGet(String id) {
        // Matches rows on the column named by getPushNotifType() and returns the first row the
        // cursor yields, or null when none match.
        ArrayList<ObjPushNotif> pushNotifs = dbPushNotif.getDBPushNotif(dbGet(dbPushNotif.getTablePushNotif(), dbPushNotif.getPushNotifType(), id, null, true));
        if (pushNotifs.isEmpty()) {
            return null;
        } else {
            return pushNotifs.get(0);
        }
    }

    public void pushNotifInsert(ObjPushNotif notification) {
        // Any exception is caught and dropped, so the caller gets no signal that an insert failed.
        try {
            dbInsert(dbPushNotif.getTablePushNotif(), dbPushNotif.getValues(notification));
        } catch (Exception e) {

        }
    }

    public int pushNotifUpdate(ObjPushNotif notification) {
        // Rows are matched on the column named by getPushNotifId(). The result is the number of
        // rows changed, or 0 if that name is empty.
        return dbUpdate(dbPushNotif.getTablePushNotif(), dbPushNotif.getValues(notification), dbPushNotif.getPushNotifId(), notification.getId());
    }

    public int pushNotifDelete(String id) {
        return dbDelete(dbPushNotif.getTablePushNotif(), dbPushNotif.getPushNotifType(), id);
    }

    public int pushNotifDeleteAll() {
        return dbDelete(dbPushNotif.getTablePushNotif(), null, null);
    }

    public ArrayList<ObjNotif> getNotif() {
        ArrayList<ObjNotif> listNotif = new ArrayList<>();
        ObjNotif objNotif = new ObjNotif();
        // The projection order matters because the loop below reads the columns by index 0 to 5.
        Cursor c = db.query(TABLE_NOTIF, new String[]{
                        NOTIF_ID, NOTIF_CONTENT,
                        NOTIF_TIME, NOTIF_STATUS, NOTIF_FAV, NOTIF_TYPE}, null, null, null,
                null, NOTIF_TIME + " DESC");


        int iCnt = c.getCount();


        while (c.moveToNext()) {
            objNotif = new ObjNotif();
            objNotif.setID(c.getString(0));
            objNotif.setContent(c.getString(1));
            // A null or non-numeric time throws here and ends the whole read. For example,
            // "1700000000000" parses to 1700000000000L.
            objNotif.setTime(Long.parseLong(c.getString(2)));
            objNotif.setStatus(c.getString(3));
            objNotif.setFav(c.getString(4));
            objNotif.setType(c.getInt(5));
            listNotif.add(objNotif);
        }
        c.close();
        return listNotif;
    }


    /**
     * Returns notifications whose notiffav text equals f, newest first.
     */
    public ArrayList<ObjNotif> getNotifByFar(String f) {
        ArrayList<ObjNotif> listNotif = new ArrayList<>();
        ObjNotif objNotif = new ObjNotif();
        Cursor c = db.query(TABLE_NOTIF, new String[]{
                        NOTIF_ID, NOTIF_CONTENT,
                        NOTIF_TIME, NOTIF_STATUS, NOTIF_FAV, NOTIF_TYPE},
                NOTIF_FAV + "=?"
                , new String[]{"" + f}, null,
                null, NOTIF_TIME + " DESC");
        while (c.moveToNext()) {
            objNotif = new ObjNotif();
            objNotif.setID(c.getString(0));
            objNotif.setContent(c.getString(1));
            objNotif.setTime(Long.parseLong(c.getString(2)));
            objNotif.setStatus(c.getString(3));
            objNotif.setFav(c.getString(4));
            objNotif.setType(c.getInt(5));
            listNotif.add(objNotif);
        }
        c.close();

        return listNotif;
    }

    //---insert a notification into the database---
    public void insertNotif(ObjNotif notif) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(NOTIF_ID, notif.getID());
        initialValues.put(NOTIF_CONTENT, notif.getContent());
        // The time is stored as its decimal string so that the readers can parse it back.
        initialValues.put(NOTIF_TIME, String.valueOf(notif.getTime()));
        initialValues.put(NOTIF_STATUS, notif.getStatus());
        initialValues.put(NOTIF_FAV, notif.getFav());
        initialValues.put(NOTIF_TYPE, notif.getType());
        db.insert(TABLE_NOTIF, null, initialValues);
    }

    //---updates
    public int updateNotifStatus(ObjNotif notif) {
        // Only notifstatus is rewritten, in every row whose notifid matches; the return value is
        // that row count.
        ContentValues initialValues = new ContentValues();
        initialValues.put(NOTIF_STATUS, notif.getStatus());
        return db.update(TABLE_NOTIF, initialValues, NOTIF_ID + "=?", new String[]{notif.getID()});
    }

    //---updates
    public int updateNotifFav(ObjNotif notif) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(NOTIF_FAV, notif.getFav());
        return db.update(TABLE_NOTIF, initialValues, NOTIF_ID + "=?", new String[]{notif.getID()});
    }

    //---updates
    public int updateFav(ObjNotif notif) {
        // Rewrites every column except notiffav in the matching rows, so the stored favourite flag
        // is kept.
        ContentValues initialValues = new ContentValues();
        initialValues.put(NOTIF_ID, notif.getID());
        initialValues.put(NOTIF_CONTENT, notif.getContent());
        initialValues.put(NOTIF_TIME, String.valueOf(notif.getTime()));
        initialValues.put(NOTIF_STATUS, notif.getStatus());
        initialValues.put(NOTIF_TYPE, notif.getType());
        return db.update(TABLE_NOTIF, initialValues, NOTIF_ID + "=?", new String[]{notif.getID()});
    }

    /**
     * Returns true when any notification row has this notifid, whatever its favourite value; only
     * the row count is used.
     */
    public boolean isHasFav(String id) {
        boolean ishas = false;
        Cursor c = db.query(TABLE_NOTIF, new String[]{
                        NOTIF_ID, NOTIF_CONTENT,
                        NOTIF_TIME, NOTIF_STATUS, NOTIF_FAV, NOTIF_TYPE},
                NOTIF_ID + "=?"
                , new String[]{id}, null,
                null, NOTIF_TIME + " DESC");

        int iCnt = c.getCount();
        c.close();
        if (iCnt == 0) {
            ishas = false;
        } else {
            ishas = true;
        }
        return ishas;
    }


    //---deletes a particular notification---
    public int deleteNotif(ObjNotif objNotif) {
        // notifid has no uniqueness constraint, so every row sharing the id is removed and the
        // count is returned.
        return db.delete(TABLE_NOTIF, NOTIF_ID + "=?", new String[]{objNotif.getID()});
    }

    public void deleteAllNotif() {
        db.delete(TABLE_NOTIF, null, null);
    }

    public ArrayList<ObjNotif> getPending() {
        // Pending rows reuse ObjNotif with only the id and status set; the query has no ORDER BY,
        // so SQLite does not fix the order.
        ArrayList<ObjNotif> listNotif = new ArrayList<>();
        ObjNotif objNotif = new ObjNotif();
        Cursor c = db.query(TABLE_PENDING, new String[]{
                        PENDING_ID, PENDING_STATUS},
                null, null, null, null, null);

        while (c.moveToNext()) {
            objNotif = new ObjNotif();
            objNotif.setID(c.getString(0));
            objNotif.setStatus(c.getString(1));
            listNotif.add(objNotif);
        }
        c.close();
        return listNotif;
    }

    public void insertPending(ObjNotif notif) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(PENDING_ID, notif.getID());
        initialValues.put(PENDING_STATUS, notif.getStatus());
        db.insert(TABLE_PENDING, null, initialValues);
    }

    public void deleteAllPending() {
        db.delete(TABLE_PENDING, null, null);
    }

    /**
     * As a static nested class it has no adapter instance, so it reads the static context field.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {
        DBPushNotif dbPushNotif = new DBPushNotif();

        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Runs only when the database file does not exist yet. If one statement fails, the
            // statements after it in the try are skipped and the error is only printed.
            try {
                db.execSQL(CREATE_TABLE_NOTIF);
                db.execSQL(CREATE_TABLE_PENDING);
                db.execSQL(dbPushNotif.getCreateTablePushNotif());
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Exactly one branch runs, chosen by oldVersion alone; newVersion is never read. For
            // example, an upgrade from 2 to 5 only creates the push-notification table.
            if (oldVersion < 3) {
                try {
                    db.execSQL(dbPushNotif.getCreateTablePushNotif());
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            } else if (oldVersion == 3) {
                try {
                    // drop the stored login so the user signs in again
                    GlobalSharedPreferences globalID = new GlobalSharedPreferences(context, "identity");
                    // The key removals happen between editOpen() and editClose().
                    globalID.editOpen();
                    globalID.remove("username");
                    globalID.remove("token");
                    globalID.editClose();
                    // ALTER TABLE throws SQLException if the table is missing or the column
                    // already exists; the catch below prints the error and skips any remaining
                    // statement.
                    db.execSQL("ALTER TABLE " + TABLE_FRIEND + " ADD COLUMN " + FRIEND_NiCK_NAME + " TEXT ");
                    db.execSQL("ALTER TABLE " + TABLE_POST + " ADD COLUMN " + POST_CREATOR_NICK_NAME + " TEXT ");
                } catch (SQLException e) {
                    e.printStackTrace();
                }

            } else if (oldVersion == 4) {
                // This branch has no try, so a failing ALTER propagates out of onUpgrade and out
                // of getWritableDatabase() in open().
                db.execSQL("ALTER TABLE " + TABLE_FRIEND + " ADD COLUMN " + FRIEND_NiCK_NAME + " TEXT ");
                db.execSQL("ALTER TABLE " + TABLE_POST + " ADD COLUMN " + POST_CREATOR_NICK_NAME + " TEXT ");
                db.execSQL("ALTER TABLE " + TABLE_USER + " ADD COLUMN " + USER_NICK_NAME + " TEXT ");
            }
        }
    }

}
