/*
 * Provides the app's local SQLite access layer for chat data: friends, users, user details,
 * groups, chat messages, chat rooms and group members. A set of generic helpers builds queries in
 * which column names are joined into the SQL text and values are bound to "?" placeholders. The
 * feature methods get table and column names, ContentValues and cursor-to-model mapping from the
 * DB* helper objects, and pass them to those helpers or to raw SQL. open() must run before any
 * query or write, because the db field stays null until then. Friend lists are scoped to
 * GlobalVariables.LOGIN_ID, and methods that return a Cursor leave closing it to the caller.
 */
package com.valvadex.hitcc.adapter;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.valvadex.hitcc.database.DBChat;
import com.valvadex.hitcc.database.DBChatRoom;
import com.valvadex.hitcc.database.DBFriend;
import com.valvadex.hitcc.database.DBGroup;
import com.valvadex.hitcc.database.DBMember;
import com.valvadex.hitcc.database.DBUser;
import com.valvadex.hitcc.database.DBUserDetail;
import com.valvadex.hitcc.database.DatabaseHelper;
import com.valvadex.hitcc.model.ObjChat;
import com.valvadex.hitcc.model.ObjChatRoom;
import com.valvadex.hitcc.model.ObjFriend;
import com.valvadex.hitcc.model.ObjGroup;
import com.valvadex.hitcc.model.ObjMember;
import com.valvadex.hitcc.model.ObjUser;
import com.valvadex.hitcc.model.ObjUserDetail;
import com.valvadex.hitcc.util.GlobalVariables;

import java.util.ArrayList;
import java.util.HashMap;

public class DBAdapter {
    public static final String DATABASE_NAME = "tccd";
    static final String TABLE_POST = "post";
    static final String TABLE_NOTIF = "notification";
    static final String TABLE_PENDING = "pending";
    static final String TABLE_FRIEND = "friend";
    static final String TABLE_USER = "user";
    static final String ID_NOTIF = "_id";
    static final String ID_PENDING = "_id";
    static final String POST_CREATOR_NICK_NAME = "postcreatornickname";
    static final String USER_NICK_NAME = "usernickname";
    static final String NOTIF_ID = "notifid";
    static final String NOTIF_CONTENT = "notifcontent";
    static final String NOTIF_TIME = "notiftime";
    static final String NOTIF_STATUS = "notifstatus";
    static final String NOTIF_FAV = "notiffav";
    static final String PENDING_ID = "pendingid";
    static final String PENDING_STATUS ="pendingstatus";
    static final String FRIEND_NiCK_NAME ="friendnickname";
    static final String NOTIF_TYPE="notiftype";

    static Context context;
    DatabaseHelper DBHelper;

    static final String TAG = "DBAdapter";
    /**
     * SQL text for a notification table: an autoincrement integer key, a nullable text notifid,
     * required text content, time, status and favourite columns, and a required integer type.
     */
    static final String CREATE_TABLE_NOTIF =
            "create table " + TABLE_NOTIF +
                    " ("+ ID_NOTIF + " integer primary key autoincrement, " +
                    NOTIF_ID + " text, "+
                    NOTIF_CONTENT + " text not null, "+
                    NOTIF_TIME + " text not null, "+
                    NOTIF_STATUS + " text not null, "+
                    NOTIF_FAV + " text not null,"+
                    NOTIF_TYPE+ " integer not null"+
                    ");";
    /**
     * SQL text for a pending table with an autoincrement key and two nullable text columns for the
     * pending id and its status.
     */
    static final String CREATE_TABLE_PENDING =
            "create table " + TABLE_PENDING +
                    " ("+ ID_PENDING + " integer primary key autoincrement, " +
                    PENDING_ID + " text, "+
                    PENDING_STATUS + " text"+
                    ");";
    static final int DATABASE_VERSION = 1;
    SQLiteDatabase db;
    /**
     * The context is stored in a static field, so each new adapter replaces the context seen by
     * all instances. The helper comes from DatabaseHelper.getInstance, which is keyed by that
     * context.
     */
    public DBAdapter(Context ctx)
    {
        context = ctx;
        DBHelper = DatabaseHelper.getInstance(context);
    }

    /**
     * Must be called before any other method here, since every query and write goes through db.
     * Returning this lets a caller write new DBAdapter(ctx).open() in one expression.
     */
    public DBAdapter open() {
        db = DBHelper.getWritableDatabase();
        return this;
    }
    //***********************************************  通用数据库处理方法  *****************************************************
    //get table by order
    public Cursor dbGet(String table, String field, boolean isOrderByDESC) {
        Cursor c;
        if (isOrderByDESC) {
            c = db.query(table, null, null, null, null, null, field + " DESC");
        }else {
            c = db.query(table, null, null, null, null, null, field);
        }
        return c;
    }
    //get rows where field = value
    public Cursor dbGet(String table, String field, String value, String order, boolean isOrderByDESC) {
        Cursor c;
        c = db.query(table, null, field + "=?", new String[]{value}, null, null, order);
        return c;
    }
    //get rows where field1 = value1 and field2 = value2
    public Cursor dbGet(String table, String field1, String field2, String value1, String value2, String order, boolean isOrderByDESC) {
        Cursor c = db.query(table, null, field1 + "=? AND " + field2 + "=?", new String[]{value1, value2}, null, null, order);
        return c;
    }
    /**
     * SQLiteDatabase.insert returns the new row id, or -1 when the insert fails.
     */
    public long dbInsert(String table, ContentValues values) {
        return db.insert(table, null, values);
    }
    /**
     * Returns the number of rows changed, so 0 means no row had that key.
     */
    public int dbUpdate(String table, ContentValues values, String field, String value) {
        return db.update(table, values, field + "=?", new String[]{value});
    }
    public int dbUpdate(String table, ContentValues values, String field1, String value1, String field2, String value2) {
        return db.update(table, values, field1 + "=? AND " + field2 + "=?", new String[]{value1, value2});
    }
    public int dbDelete(String table, String field, String value) {
        return db.delete(table, field + "=?", new String[]{value});
    }
    /**
     * Deletes only the rows where both columns match, for example one member of one room.
     */
    public int dbDelete(String table, String field1, String value1, String field2, String value2) {
        return db.delete(table, field1 + "=? AND " + field2 + "=?", new String[]{value1, value2});
    }
    //*********************************** 通用数据库处理方法 End ****************************************************************

    //======================  好友模块, dbFriend and dbUser 数据处理 =============================
    DBFriend dbFriend = new DBFriend();
    DBUser dbUser = new DBUser();
    DBChat dbChat = new DBChat();
    DBChatRoom dbChatRoom = new DBChatRoom();
    DBMember dbMember = new DBMember();
    DBUserDetail dbUserDetail = new DBUserDetail();
    DBGroup dbGroup=new DBGroup();

    //================================ Friend ================================
    //根据ID 获取 Friend User 详情  dbFriend
    public ObjFriend friendsGetBy(String id) {
        ObjFriend f = null;
        String sql = "select "+ dbFriend.getFriendId()+","
                +dbUser.getUserName()+","+ dbUser.getUserNickName() +","
                +dbUser.getUserNickName()+","+dbUser.getUserImgurl() +","
                +dbFriend.getFriendPinYin()+","
                +dbFriend.getTableFriend()+"."+dbFriend.getUSER_ID()
                +" from " + dbFriend.getTableFriend()+" , "+ dbUser.getTableUser()
                + " where " + dbFriend.getFriendId() +"="+ dbUser.getUserLoginId()
                +" and "+ dbFriend.getFriendId()+"=?";
        Cursor cursor = db.rawQuery(sql, new String[]{id});
        // The id is treated as unique; if several rows match, only the first one read is mapped.
        if (cursor.moveToNext()) {
            f =  new ObjFriend();
            f.setFriend_id(cursor.getString(0));
            f.setLoginId(cursor.getString(0));
            f.setName(cursor.getString(1));
            f.setNickName(cursor.getString(3));
            f.setImgUrl(cursor.getString(4));
            f.setFriend_pinyin(cursor.getString(5));
            f.setUser_id(cursor.getString(6));
        }
        cursor.close();
        return f;
    }
    //根据User ID 获取 Friend User 详情  dbFriend
    public ObjFriend friendsGetByUserId(String id) {
        ObjFriend f = null;
        String sql = "select "+ dbFriend.getFriendId()+","
                +dbUser.getUserName()+","+ dbUser.getUserNickName() +","
                +dbUser.getUserNickName()+","+dbUser.getUserImgurl() +","
                +dbFriend.getFriendPinYin()+","
                +dbFriend.getTableFriend()+"."+dbFriend.getUSER_ID()
                +" from " + dbFriend.getTableFriend()+" , "+ dbUser.getTableUser()
                + " where " + dbFriend.getFriendId() +"="+ dbUser.getUserLoginId()
                +" and "+dbFriend.getTableFriend()+"."+dbFriend.getUSER_ID()+"=?";
        Cursor cursor = db.rawQuery(sql, new String[]{id});
        if (cursor.moveToNext()) {
            f =  new ObjFriend();
            f.setFriend_id(cursor.getString(0));
            f.setLoginId(cursor.getString(0));
            f.setName(cursor.getString(1));
            f.setNickName(cursor.getString(3));
            f.setImgUrl(cursor.getString(4));
            f.setFriend_pinyin(cursor.getString(5));
            f.setUser_id(cursor.getString(6));
        }
        cursor.close();
        return f;
    }
    // 获取 所有 Friend 好友列表，通过首字母排序  dbFriend
    public ArrayList<ObjFriend> friendsGet() {
        String sql = "select "+ dbFriend.getFriendId()+","
                +dbUser.getUserName()+","+ dbUser.getUserNickName() +","
                +dbUser.getUserNickName()+","+dbUser.getUserImgurl() +","
                +dbFriend.getFriendPinYin()+" from "
                +dbFriend.getTableFriend()+" , "+ dbUser.getTableUser()
                + " where "+ dbFriend.getFriendId() +"="+ dbUser.getUserLoginId()
                +" and "+ dbFriend.getFriendCurrentLoginId()+"=? order by "+ dbFriend.getFriendPinYin();
        ArrayList<ObjFriend> list = new ArrayList<ObjFriend>();
        Cursor cursor = db.rawQuery(sql, new String[]{GlobalVariables.LOGIN_ID});
        while (cursor.moveToNext()) {
            ObjFriend f =  new ObjFriend();
            f.setFriend_id(cursor.getString(0));
            f.setLoginId(cursor.getString(0));
            f.setName(cursor.getString(1));
            f.setNickName(cursor.getString(3));
            f.setImgUrl(cursor.getString(4));
            f.setFriend_pinyin(cursor.getString(5));
            list.add(f);
        }
        cursor.close();
        return list;
    }

    // 获取 所有 Friend 好友列表，通过首字母排序  dbFriend
    public Cursor friendsCursorGet() {
        String sql = "select "+ dbFriend.getFriendId()+","
                +dbUser.getUserName()+","+ dbUser.getUserNickName() +","
                +dbUser.getUserImgurl() +","+ dbFriend.getFriendPinYin()+","
                +dbFriend.getTableFriend()+"."+ dbFriend.getUSER_ID()
                +" from "+dbFriend.getTableFriend()+" , "+ dbUser.getTableUser()
                + " where "+ dbFriend.getFriendId() +"="+ dbUser.getUserLoginId()
                +" and "+ dbFriend.getFriendCurrentLoginId()+"=? order by "
                + dbFriend.getFriendPinYin();
        System.out.println(sql);
        Cursor cursor = db.rawQuery(sql, new String[]{GlobalVariables.LOGIN_ID});
        return cursor;
    }

    //好友及用户信息：不存在就插入，存在就更新
    public long friendsInsertOrUpdate(ObjFriend o) {
        db.beginTransaction();
        try {
            // An existing friend is detected through the join, so a friend row without a matching
            // user row is not found here and goes down the insert path.
            ObjFriend f =  friendsGetBy(o.getFriend_id());
            if (f != null) {
                dbUpdate(dbFriend.getTableFriend(), dbFriend.getValues(o), dbFriend.getFriendId(), o.getFriend_id());
            }else {
                db.insert(dbFriend.getTableFriend(), null, dbFriend.getValues(o));
            }
            // ObjFriend is passed where an ObjUser is expected, so the user row is written from
            // the friend's own user fields, keyed by the friend id used as login id.
            ObjUser u = userGet(o.getFriend_id());
            if (u != null) {
                userUpdate(o);
            }else {
                userInsert(o);
            }
            db.setTransactionSuccessful();
        }catch (Exception e) {
            e.printStackTrace();
            return 0;
        }finally {
            db.endTransaction();
        }

        return 1L;
    }

    //批量插入或更新好友
    public long friendsInsert(ArrayList<ObjFriend> list) {
        long res = 0L;
        for (ObjFriend o : list) {
            res += friendsInsertOrUpdate(o);
        }
        return res;
    }
    //更新好友及用户信息
    public int friendsUpdate(ObjFriend f) {
        db.beginTransaction();
        try {
            dbUpdate(dbFriend.getTableFriend(), dbFriend.getValues(f), dbFriend.getFriendId(), f.getFriend_id());
            dbUpdate(dbUser.getTableUser(), dbUser.getValues(f), dbUser.getUserLoginId(), f.getLoginId());
            db.setTransactionSuccessful();
        }catch (Exception e) {
            e.printStackTrace();
            return 0;
        }finally {
            db.endTransaction();
        }

        return 1;
    }

    //删除当前登录者的所有 Friend
    public int friendsDeleteAllByLoginId() {
        int i = dbDelete(dbFriend.getTableFriend(), dbFriend.getFriendCurrentLoginId(), GlobalVariables.LOGIN_ID);
        return i;
    }

    //将所有 Friend 删除
    public int friendsDeleteAll() {
        int i = db.delete(dbFriend.getTableFriend(), null, null);
        return i;
    }
    public int FriendDeleteById(String id) {
        int i = dbDelete(dbFriend.getTableFriend(), dbFriend.getFriendId(), id);
        return i;
    }

    public int GroupDeleteById(String id) {
        int i = dbDelete(dbGroup.getTableGroup(), dbGroup.getGroup_id(), id);
        return i;
    }

    //插入群组
    public long GroupInsertById(ObjGroup g) {
        return dbInsert(dbGroup.getTableGroup(),dbGroup.getValues(g));
    }

    //删除所有群组
    public int groupsDeleteAll() {
        return db.delete(dbGroup.getTableGroup(), null, null);
    }

    //===============  ObjGroup 对象的 表 处理=====================
    // 获取 群组 对象
    public ArrayList<ObjGroup> groupsGet() {
        // Lists all groups sorted by join time, ascending.
        ArrayList<ObjGroup> list  = dbGroup.getDBGroup(dbGet(dbGroup.getTableGroup(), dbGroup.getJoin_time(), false));
        return list;
    }
    // 批量插入群组
    public long groupsInsert(ArrayList<ObjGroup> list) {
        long res = 0;
        for (ObjGroup g : list) {
            res += dbInsert(dbGroup.getTableGroup(), dbGroup.getValues(g));
        }
        return res;
    }

    /**
     * The three group updates differ only in which ContentValues the helper builds, so only the
     * chosen columns change. Each is keyed by group id, and each returns the number of rows
     * changed.
     */
    public int updateGroupName(ObjGroup obj){
        return dbUpdate(dbGroup.getTableGroup(),dbGroup.updateGroupName(obj),dbGroup.getGroup_id(),obj.getGroup_id());
    }
    public int updateGroupAvator(ObjGroup obj){
        return dbUpdate(dbGroup.getTableGroup(),dbGroup.updateGroupAvator(obj),dbGroup.getGroup_id(),obj.getGroup_id());
    }
    public int updateGroupNameOrAvator(ObjGroup obj){
        return dbUpdate(dbGroup.getTableGroup(),dbGroup.updateGroupNameOrAvator(obj),dbGroup.getGroup_id(),obj.getGroup_id());
    }
    //===============  ObjUser 对象的 表 处理=====================
    // 根据对象ID 来获取 ObjUser 实体类
    public ObjUser userGet(String login_id) {
        ObjUser u = dbUser.getDBUser(dbGet(dbUser.getTableUser(), dbUser.getUserLoginId(), login_id,"", false));
        return u;
    }

    public long userInsert(ObjUser o) {
        return dbInsert(dbUser.getTableUser(),dbUser.getValues(o));
    }

    public int userUpdate(ObjUser o) {
        return dbUpdate(dbUser.getTableUser(), dbUser.getValues(o), dbUser.getUserLoginId(), o.getLoginId());
    }



    //===============  ObjUserDetail 对象的 表 处理=====================
    // 根据对象ID 来获取 ObjUserDetail 实体类
    public ObjUserDetail userDetailGet(String login_id) {
        ObjUserDetail u = dbUserDetail.getDBUserDetail(dbGet(dbUserDetail.getTableUserDetail(), dbUserDetail.getUserLoginId(), login_id,"", false));
        return u;
    }

    public long userDetailInsert(ObjUserDetail o) {
        return dbInsert(dbUserDetail.getTableUserDetail(),dbUserDetail.getValues(o));
    }

    public int userDetailUpdate(ObjUserDetail o) {
        return dbUpdate(dbUserDetail.getTableUserDetail(), dbUserDetail.getValues(o), dbUserDetail.getUserLoginId(), o.getLoginId());
    }


    //======================  聊天模块, dbChat 数据处理 =============================
    //获取最新一条消息
    public ObjChat getLastestChat(String friendId,String receiverId){
        String sql="select * from "+dbChat.getTableChat()+" where "+dbChat.getChatFriendId()+"=? and "
                +dbChat.getChatReceiverId()+"=? order by "
                +dbChat.getChatCreateTime()+" DESC limit 1";
        Cursor cursor=db.rawQuery(sql,new String[]{friendId,receiverId});
        return dbChat.getChat(cursor);
    }
    //根据页数 去加载数据
    public ArrayList<ObjChat> chatGetByPage(String friendId,String receiverId,int page){
        String sql="select * "+" from "+dbChat.getTableChat()+" where "+dbChat.getChatFriendId()+"=? and "
                +dbChat.getChatReceiverId()+"=? order by "
                +dbChat.getChatCreateTime()+" DESC limit 20 offset "+(page-1)*20;
        Cursor cursor=db.rawQuery(sql,new String[]{friendId,receiverId});
        return dbChat.getDBChat(cursor);
    }
    //获得 聊天信息
    public ArrayList<ObjChat> chatGet(String friendId, String receiverId) {
        return dbChat.getDBChat(dbGet(dbChat.getTableChat(), dbChat.getChatFriendId(), dbChat.getChatReceiverId(), friendId, receiverId, dbChat.getChatCreateTime(), false));
    }

    //根据chatKey 获取消息
    public ObjChat chatNewMessageIdGet(String chatKey){
        return dbChat.getChat(dbGet(dbChat.getTableChat(), dbChat.getChatKey(), chatKey, "", false));
    }

    public long chatInsert(ObjChat chat) {
        return dbInsert(dbChat.getTableChat(), dbChat.getValues(chat));
    }

    //更新消息
    public long chatUpdate(ObjChat chat){
        return dbUpdate(dbChat.getTableChat(),dbChat.getValues(chat),dbChat.getChatKey(),chat.getChatKey());
    }
    //更新状态
    public long chatUpdateStatus(ObjChat chat){
        // Writes only the status values built by the helper, so the other columns of the message
        // stay as they are.
        return dbUpdate(dbChat.getTableChat(),dbChat.getStatus(chat.getStatus()),dbChat.getChatKey(),chat.getChatKey());
    }
    //  删除消息
    public long chatDelete(String receiverId, String friendId) {
        // Removes every message of the conversation given by that receiver and friend pair.
        return dbDelete(dbChat.getTableChat(), dbChat.getChatReceiverId(), receiverId, dbChat.getChatFriendId(), friendId);
    }
    public int chatDeleteByKey(String chatKey) {
        return dbDelete(dbChat.getTableChat(), dbChat.getChatKey(), chatKey);
    }
    /**
     * Requires all three columns to equal their values. Like the other overloads, the direction is
     * taken from the order string, not from the flag.
     */
    public Cursor dbGet(String table, String field1, String field2, String field3,
                        String value1, String value2, String value3, String order,
                        boolean isOrderByDESC) {
        Cursor c;
        c = db.query(table, null, field1 + "=? AND " + field2 + "=? AND " + field3 + "=?", new String[]{value1, value2, value3}, null, null, order);
        return c;
    }
//======================  聊天模块, dbChat 数据处理 END =============================


    //======================  聊天室模块, dbChatRoom 数据处理 =============================
    // 根据Receiver ID(登陆者ID) 获得 所有 ObjChatRoom 的信息
    public ArrayList<ObjChatRoom> chatRoomGet(String receiverId) {
        // Lists the rooms of one login, most recently updated first.
        return dbChatRoom.getDBChatRoom(dbGet(dbChatRoom.getTableChatRoom(), dbChatRoom.getReceiverId(),receiverId, dbChatRoom.getUpdateTime() + " desc", true));
    }

    /**
     * @param isGroup 群聊单聊标志位(1表示群聊,0表示单聊)
     * @param receiverId 登陆者id
     */
    public ArrayList<ObjChatRoom> chatRoomGetByGroup(String receiverId,String isGroup) {
        // The isGroup string is bound as it is given, so only rows whose stored value equals "1"
        // or "0" match.
        return dbChatRoom.getDBChatRoom(dbGet(dbChatRoom.getTableChatRoom(), dbChatRoom.getReceiverId(),dbChatRoom.getIsGroup() ,receiverId,isGroup,dbChatRoom.getUpdateTime() + " desc", true));
    }
    //插入聊天室列表
    public long chatRoomsInsert(ArrayList<ObjChatRoom> list) {
        long res = 0L;
        for (ObjChatRoom room : list) {
            res += dbInsert(dbChatRoom.getTableChatRoom(), dbChatRoom.getValues(room));
        }
        return res;
    }

    //更新聊天室列表
    public long chatRoomsUpdate(ArrayList<ObjChatRoom> list) {
        long res = 0L;
        for (ObjChatRoom room : list) {
            res += dbUpdate(dbChatRoom.getTableChatRoom(), dbChatRoom.getValues(room), dbChatRoom.getReceiverId(), room.getReceiverId(), dbChatRoom.getChatRoomId(), room.getChatRoomId());
        }
        return res;
    }
    //更新群列表
    public long chatGroupRoomsUpdate(ArrayList<ObjChatRoom> list) {
        long res = 0L;
        for (ObjChatRoom room : list) {
            res += dbUpdate(dbChatRoom.getTableChatRoom(), dbChatRoom.getGroupValues(room), dbChatRoom.getReceiverId(), room.getReceiverId(),
                    dbChatRoom.getChatRoomId(), room.getChatRoomId());
        }
        return res;
    }
    //根据聊天室ID获取聊天室对象
    public ObjChatRoom chatRoomGetBy(String receiverId, String chatRoomId) {
        Cursor cursor = dbGet(dbChatRoom.getTableChatRoom(), dbChatRoom.getReceiverId(), dbChatRoom.getChatRoomId(), receiverId, chatRoomId, "", false);
        return dbChatRoom.getChatRoom(cursor);
    }
    //插入对象
    public long chatRoomInsert(ObjChatRoom r) {
        return dbInsert(dbChatRoom.getTableChatRoom(), dbChatRoom.getValues(r));
    }
    //删除对象
    public long chatRoomDelete(String chatRoomId, String receiverId) {
        return dbDelete(dbChatRoom.getTableChatRoom(), dbChatRoom.getReceiverId(), receiverId, dbChatRoom.getChatRoomId(), chatRoomId);
    }
    //删除对象
    public long chatRoomDeleteTrue(String chatRoomId, String receiverId) {
        return dbDelete(dbChatRoom.getTableChatRoom(), dbChatRoom.getReceiverId(), receiverId, dbChatRoom.getChatRoomId(), chatRoomId);
    }
    //根据login_id 删除所有
    public long chatRoomDeleteByLoginUsername(String receiverId) {
        return dbDelete(dbChatRoom.getTableChatRoom(), dbChatRoom.getReceiverId(), receiverId);
    }

    /**
     * The chatRoomUpdate* methods match on the receiver and room id pair. They differ only in the
     * ContentValues the helper builds, which decide the columns they change.
     */
    public int chatRoomUpdateMessage(ObjChatRoom obj){
        return dbUpdate(dbChatRoom.getTableChatRoom(),dbChatRoom.updateMessageAndTime(obj),dbChatRoom.getReceiverId(),obj.getReceiverId(),dbChatRoom.getChatRoomId(),obj.getChatRoomId());
    }
    public int chatRoomUpdateGroupName(ObjChatRoom obj){
        return dbUpdate(dbChatRoom.getTableChatRoom(),dbChatRoom.updateGroupName(obj),dbChatRoom.getReceiverId(),obj.getReceiverId(),dbChatRoom.getChatRoomId(),obj.getChatRoomId());
    }
    public int chatRoomUpdateGroupAvator(ObjChatRoom obj){
        return dbUpdate(dbChatRoom.getTableChatRoom(),dbChatRoom.updateGroupAvator(obj),dbChatRoom.getReceiverId(),obj.getReceiverId(),dbChatRoom.getChatRoomId(),obj.getChatRoomId());
    }
    //更新chatroom对应的数据
    public int chatRoomUpdate(ObjChatRoom obj){
        return dbUpdate(dbChatRoom.getTableChatRoom(),dbChatRoom.updateValues(obj),dbChatRoom.getReceiverId(),obj.getReceiverId(),dbChatRoom.getChatRoomId(),obj.getChatRoomId());
    }
    //更新聊天列表
    public int chatRoomWholeUpdate(ObjChatRoom obj){
        return dbUpdate(dbChatRoom.getTableChatRoom(),dbChatRoom.getValues(obj),dbChatRoom.getReceiverId(),obj.getReceiverId(),dbChatRoom.getChatRoomId(),obj.getChatRoomId());
    }
    public int chatRoomUpdateGroupMessage(ObjChatRoom obj){
        return dbUpdate(dbChatRoom.getTableChatRoom(),dbChatRoom.updateGroupMessage(obj),dbChatRoom.getReceiverId(),obj.getReceiverId(),dbChatRoom.getChatRoomId(),obj.getChatRoomId());
    }
    /**
     * The flags arrive as strings and are parsed with Integer.parseInt, so a null or non-numeric
     * value throws NumberFormatException before any update runs.
     */
    public int chatRoomUpdateIsDisplayOrRead(String receive_id, String chatRoomId, String isDisplay, String isRead, String isDisplayFlag){
        return dbUpdate(dbChatRoom.getTableChatRoom(),dbChatRoom.updateGroupIsDisplayOrRead(Integer.parseInt(isDisplay),Integer.parseInt(isRead),isDisplayFlag),dbChatRoom.getReceiverId(),receive_id,dbChatRoom.getChatRoomId(),chatRoomId);
    }

    /**
     * Parses deleteMessage and isDisplay to integers for the helper, so both must be numeric
     * strings.
     */
    public int chatRoomUpdateForDelete(String receive_id, String chatRoomId,String deleteMessage,String isDisplay){
        return dbUpdate(dbChatRoom.getTableChatRoom(),dbChatRoom.updateChatRoomForDelete(Integer.parseInt(deleteMessage),Integer.parseInt(isDisplay)),dbChatRoom.getReceiverId(),receive_id,dbChatRoom.getChatRoomId(),chatRoomId);
    }
    /**
     * Updates only the read flag, parsed from a numeric string, for one room of one login.
     */
    public int chatRoomUpdateIsRead(String receive_id, String chatRoomId,String isRead){
        return dbUpdate(dbChatRoom.getTableChatRoom(),dbChatRoom.updateGroupIsRead(Integer.parseInt(isRead)),dbChatRoom.getReceiverId(),receive_id,dbChatRoom.getChatRoomId(),chatRoomId);
    }

    //======================  聊天室模块, dbChatRoom 数据处理  END =============================

    //========================  成员表, dbMember 数据处理 =====================================
    // 插入成员
    public long groupMembersInsert(ArrayList<ObjMember> list) {
        long res = 0;
        for (ObjMember o : list) {
            res += dbInsert(dbMember.getTableMember(), dbMember.getValues(o));
        }
        return res;
    }
    //成员插入
    public long groupMemberInsert(ObjMember o) {
        long res = 0;
            res += dbInsert(dbMember.getTableMember(), dbMember.getValues(o));
        return res;
    }
    //删除成员
    public long groupMembersDeleteAll(String chatRoomId) {
        return dbDelete(dbMember.getTableMember(), dbChatRoom.getChatRoomId(), chatRoomId);
    }

    /**
     * Removes one member from one room. Other rooms that hold the same member are not touched.
     */
    public long groupMemberDelete(String chatRoomId, String memberId) {
        return dbDelete(dbMember.getTableMember(), dbMember.getChatRoomId(), chatRoomId, dbMember.getMemberId(), memberId);
    }

    //获取群组所有成员
    public ArrayList<ObjMember> getGroupMembers(String chatRoomId) {
        return dbMember.getGroupMembers(dbGet(dbMember.getTableMember(), dbMember.getChatRoomId(), chatRoomId, "", false));
    }

    //获取某个成员的对象
    public ObjMember getMember(String chatRoomId, String receiverId) {
        return dbMember.getObjMember(dbGet(dbMember.getTableMember(), dbMember.getChatRoomId(), dbMember.getMemberId(), chatRoomId, receiverId, "", false));
    }

    //插入成员
    public long memberInsert(ObjMember member) {
        return dbInsert(dbMember.getTableMember(), dbMember.getValues(member));
    }

    /**
     *
     * @param chatRoomId 群id
     * @param receiverId 退出者
     */
    public long memberDelete(String chatRoomId, String receiverId) {
        return dbDelete(dbMember.getTableMember(), dbMember.getChatRoomId(), chatRoomId, dbMember.getMemberId(), receiverId);
    }

    //========================  成员表, dbMember 数据处理  END=====================================
    //聊天室 所需要的 , 向用户的昵称、头像
    public HashMap<String ,ObjUser> getGroupMemberInfo(String chatRoomId) {
        HashMap<String, ObjUser> list = new HashMap<String, ObjUser>();
        String sql = "select * from user where loginid in(select memberId from member where chatroomid=?)";
        ObjUser user ;
        Cursor cursor = db.rawQuery(sql, new String[]{chatRoomId});
        while (cursor.moveToNext()) {
            user = new ObjUser();
            user.setNickName(cursor.getString(3));
            user.setImgUrl(cursor.getString(5));
            list.put(cursor.getString(4), user);
        }
        cursor.close();
        return list;
    }

    public void deleteAllNotif() {
        db.delete(TABLE_NOTIF, null, null);
    }

    public void deleteAllPending() {
        db.delete(TABLE_PENDING, null, null);
    }

    /**
     * Runs a fixed query: friends with a non-null name, sorted by name, followed by friends with a
     * null name. The caller must close the cursor.
     */
    public Cursor execSql(String sql) {
        sql = "select * from (select * from friend where friend_name is not null order by friend_name) t UNION all select * from friend where friend_name is null";
        Cursor cursor = db.rawQuery(sql, null);
        return cursor;
    }

    //获得当前群的所有成员对象
    public  ArrayList<ObjUser> getMembersByGroupId(String chatRoomId){
        ArrayList<ObjUser> list = new ArrayList<ObjUser>();
        String sql = "select * from user where loginid in(select memberId from member where chatroomid=?)";
        ObjUser user ;
        Cursor cursor = db.rawQuery(sql, new String[]{chatRoomId});
        while (cursor.moveToNext()) {
            user = new ObjUser();
            user.setLoginId(cursor.getString(1));
            user.setName(cursor.getString(2));
            user.setNickName(cursor.getString(3));
            user.setUser_id(cursor.getString(4));
            user.setImgUrl(cursor.getString(5));
            list.add(user);
        }
        cursor.close();
        return list;
    }

    //删除用户表
    public void deleteUser(){
            db.delete(dbUser.getTableUser(), null, null);
    }

    /**
     * 获取未读消息数
     * @param receiverId 登录者id
     */
    public long getNumberOfUnRead(String receiverId){
        String sql="select count(*) from chatroom where receiverid=? and isread=?";
        Cursor cursor=db.rawQuery(sql,new String[]{receiverId,0+""});
        long count=0l;
        if(cursor.moveToFirst()){
            count=cursor.getLong(0);
        }
        cursor.close();
        return count;
    }

    /**
     * 查询最近一条消息
     */
    public ObjChat queryTheLastMsg(){
        ObjChat chat=null;
        String sql="select * from chat order by createtime desc limit 1";
        Cursor cursor=db.rawQuery(sql,new String[]{});
        while(cursor.moveToNext()) {
            chat=new ObjChat();
            chat.setFriendId(cursor.getString(cursor.getColumnIndex("friendid")));
            chat.setReceiverId(cursor.getString(cursor.getColumnIndex("receiverid")));
            chat.setSenderId(cursor.getString(cursor.getColumnIndex("senderid")));
            chat.setMessage(cursor.getString(cursor.getColumnIndex("message")));
            // Long.parseLong throws if createtime is null or not numeric. Boolean.parseBoolean,
            // used for the flags below, gives true only for "true" in any case, and false for
            // anything else, including null.
            chat.setCreateTime(Long.parseLong(cursor.getString(cursor.getColumnIndex("createtime"))));
            chat.setIsReceive(Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("isreceive"))));
            chat.setLocalPath(cursor.getString(cursor.getColumnIndex("localpath")));
            chat.setIsDownLoad(Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("isDownLoad"))));
            chat.setChatKey(cursor.getString(cursor.getColumnIndex("chatkey")));
            chat.setStatus(cursor.getString(cursor.getColumnIndex("chatstatus")));
            chat.setShowTime(Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("chatshowtime"))));
        }
        // This closes the cursor only; the adapter's database stays open for later queries.
        cursor.close();
        return chat;
    }
}
