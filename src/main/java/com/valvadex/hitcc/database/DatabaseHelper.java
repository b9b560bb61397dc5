/*
 * Owns the app's SQLite database file and builds its schema. One shared instance comes from
 * getInstance. onCreate runs the local notification and pending create statements and then the
 * create statements supplied by each table helper object. onUpgrade drops those tables by name and
 * recreates them in the same order, so stored rows are discarded. Adding a table means adding its
 * create call in both methods and its drop in onUpgrade.
 */
package com.valvadex.hitcc.database;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {
	
	public static final String DATABASE_NAME = "tccd";
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on devices holding an older file,
	 * and here that rebuilds every listed table empty.
	 */
	static final int DATABASE_VERSION = 3;
	/**
	 * Created lazily on the first getInstance call and reused afterwards.
	 */
	private static DatabaseHelper mInstance = null;
	
	
    static final String TABLE_NOTIF = "notification";
    static final String TABLE_PENDING = "pending";
    static final String TABLE_FRIEND = "friend";
    static final String TABLE_POST = "post";
    static final String TABLE_USER = "user";
    static final String ID_NOTIF = "_id";
    static final String NOTIF_ID = "notifid";
    static final String NOTIF_CONTENT = "notifcontent";
    static final String NOTIF_TIME = "notiftime";
    static final String NOTIF_STATUS = "notifstatus";
    static final String NOTIF_FAV = "notiffav";
    static final String NOTIF_TYPE = "notiftype";
    static final String ID_PENDING = "_id";
    static final String PENDING_ID = "pendingid";
    static final String PENDING_STATUS = "pendingstatus";
    static final String FRIEND_NiCK_NAME = "friendnickname";
    static final String POST_CREATOR_NICK_NAME = "postcreatornickname";
    static final String USER_NICK_NAME = "usernickname";

    // Table Create Statements
    // Notification table create statement
    static final String CREATE_TABLE_NOTIF = "create table " + TABLE_NOTIF
            + " (" + ID_NOTIF + " integer primary key autoincrement, "
            + NOTIF_ID + " text, " + NOTIF_CONTENT + " text not null, "
            + NOTIF_TIME +" text not null, "
            + NOTIF_STATUS + " text not null, "
            + NOTIF_FAV + " text not null,"
            + NOTIF_TYPE + " integer not null"
            + ");";

    // Pending table create statement
    static final String CREATE_TABLE_PENDING = "create table "
            + TABLE_PENDING + " (" + ID_PENDING
            + " integer primary key autoincrement, " + PENDING_ID + " text, "
            + PENDING_STATUS + " text" + ");";

    /**
     * These objects are used here to supply the create statements run in onCreate and onUpgrade.
     */
    DBFriend dbFriend = new DBFriend();
    DBUser dbUser = new DBUser();
    DBChat dbChat = new DBChat();
    DBChatRoom dbChatRoom = new DBChatRoom();
    DBMember dbMember = new DBMember();
    DBUserDetail dbUserDetail = new DBUserDetail();
    DBGroup dbGroup = new DBGroup();



	/**
	 * Private so that instances come from getInstance. The null factory means the default cursor
	 * type is used.
	 */
	private DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }
	
	/**
	 * Later calls ignore ctx and return the instance built from the first context passed in.
	 */
	public static DatabaseHelper getInstance(Context ctx) {
        if (mInstance == null) {
        	mInstance = new DatabaseHelper(ctx);
        }
        return mInstance;
    }

	@Override
	public void onCreate(SQLiteDatabase database) {
		// All create statements share one try, so an SQLException stops the ones after it; the
		// exception is printed and onCreate returns normally.
		try{
			database.execSQL(CREATE_TABLE_NOTIF);
			database.execSQL(CREATE_TABLE_PENDING);
            database.execSQL(dbFriend.getCreateTableFriend());
            database.execSQL(dbUser.getCreateTableUser());
            database.execSQL(dbChat.getCreateTableChat());
            database.execSQL(dbChatRoom.getCreateTableChatRoom());
            database.execSQL(dbMember.getCreateTableMember());
            database.execSQL(dbUserDetail.getCreateTableUserDetail());
            database.execSQL(dbGroup.getCreateTableGroup());
		}
		catch(SQLException e){
			e.printStackTrace();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
		// SQLiteOpenHelper calls this only when the stored version is older, so the check holds
		// for an upgrade from 1 or 2 to 3.
		if (DATABASE_VERSION > oldVersion){
            database.execSQL("drop table if exists " + TABLE_NOTIF);
            database.execSQL("drop table if exists " + TABLE_PENDING);
            database.execSQL("drop table if exists " + TABLE_FRIEND);
            database.execSQL("drop table if exists " + TABLE_USER);
            // These literal names must equal the table names used in each helper's create
            // statement; userdetail is the name DBUserDetail uses.
            database.execSQL("drop table if exists chat");
            database.execSQL("drop table if exists chatroom");
            database.execSQL("drop table if exists member");
            database.execSQL("drop table if exists userdetail");
            database.execSQL("drop table if exists chatgroup");


            // Recreation follows onCreate's order, but without a try block, so an SQLException
            // here propagates to the caller.
            database.execSQL(CREATE_TABLE_NOTIF);
            database.execSQL(CREATE_TABLE_PENDING);
            database.execSQL(dbFriend.getCreateTableFriend());
            database.execSQL(dbUser.getCreateTableUser());
            database.execSQL(dbChat.getCreateTableChat());
            database.execSQL(dbChatRoom.getCreateTableChatRoom());
            database.execSQL(dbMember.getCreateTableMember());
            database.execSQL(dbUserDetail.getCreateTableUserDetail());
            database.execSQL(dbGroup.getCreateTableGroup());
        }
	}

}
