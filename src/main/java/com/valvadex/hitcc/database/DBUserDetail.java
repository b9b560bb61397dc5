/*
 * Maps user-detail records between a SQLite table, a Cursor and ContentValues. The create
 * statement defines an autoincrement _id column followed by nine text columns, with loginid
 * unique. getDBUserDetail reads those columns by position, and getValues writes them by name using
 * the same constants the getters expose. The column order in CREATE_TABLE_USER_DETAIL must stay in
 * step with the indexes 1 to 9 read from the cursor.
 */
package com.valvadex.hitcc.database;

import android.content.ContentValues;
import android.database.Cursor;

import com.valvadex.hitcc.model.ObjUserDetail;

public class DBUserDetail {

    final String TABLE_USER_DETAIL = "userdetail";

    final String ID_USER_DETAIL = "_id";
    final String USER_LOGIN_ID = "loginid";
    final String USER_TYPE = "usertype";
    final String USER_EMPLOYEE_NO = "useremployeeno";
    final String USER_EMAIL = "useremail";
    final String USER_TEL = "usertel";
    final String USER_POSTAL = "userpostal";
    final String USER_DATEOFBIRTH = "userbirth";
    final String USER_ADDRESS = "address";
    final String USER_GENDER = "gender";


    /**
     * Because loginid is declared unique, a second row with a login id already stored violates the
     * constraint instead of adding a duplicate.
     */
    final String CREATE_TABLE_USER_DETAIL = "create table "
            + TABLE_USER_DETAIL
            + " ("
            + ID_USER_DETAIL + " integer primary key autoincrement, "
            + USER_LOGIN_ID + " text unique, "
            + USER_TYPE + " text, "
            + USER_EMPLOYEE_NO + " text, "
            + USER_EMAIL + " text, "
            + USER_TEL + " text, "
            + USER_POSTAL + " text, "
            + USER_DATEOFBIRTH + " text, "
            + USER_ADDRESS + " text, "
            +USER_GENDER + " text);";


    /**
     * Walks the cursor forward from its current position and builds a fresh object for each row,
     * so only the last row's values are returned. It returns null when no row is left to read.
     * Index 0 is _id and is skipped, so indexes 1 to 9 hold only if the cursor carries all table
     * columns in table order, as a query with a null projection gives.
     */
    public ObjUserDetail getDBUserDetail(Cursor cursor){
        ObjUserDetail objUserDetail = null;

        while (cursor.moveToNext()){
            objUserDetail = new ObjUserDetail();
            objUserDetail.setLoginId(cursor.getString(1));
            objUserDetail.setUserType(cursor.getString(2));
            objUserDetail.setEmployeeNo(cursor.getString(3));
            objUserDetail.setEmail(cursor.getString(4));
            objUserDetail.setTelephone(cursor.getString(5));
            objUserDetail.setPostal(cursor.getString(6));
            objUserDetail.setDateOfBirth(cursor.getString(7));
            objUserDetail.setAddress(cursor.getString(8));
            objUserDetail.setGender(cursor.getString(9));
        }

        return objUserDetail;
    }

    /**
     * Leaves out _id, so the table assigns that value itself on insert. Each value is keyed by the
     * same column name that the getters below return.
     */
    public ContentValues getValues(ObjUserDetail user){
        ContentValues values = new ContentValues();

        values.put(getUserLoginId(), user.getLoginId());		      //login id
        values.put(getUserType(), user.getUserType());                 //user type
        values.put(getEmployeeNo(), user.getEmployeeNo());             //user employee no
        values.put(getUserEmail(), user.getEmail());                //user email
        values.put(getUserTel(), user.getTelephone());                //user tel
        values.put(getUserPostal(), user.getPostal());                //user postal
        values.put(getUserDateofbirth(), user.getDateOfBirth());    //user birth
        values.put(getAddress(), user.getAddress());                //user address
        values.put(getGender(), user.getGender());                  //user gender


        return values;

    }


    /**
     * Returns the statement that DatabaseHelper runs in both onCreate and onUpgrade.
     */
    public String getCreateTableUserDetail() {
        return CREATE_TABLE_USER_DETAIL;
    }

    public String getTableUserDetail() {
        return TABLE_USER_DETAIL;
    }

    public String getUserLoginId() {
        return USER_LOGIN_ID;
    }

    public String getUserType() {
        return USER_TYPE;
    }

    public String getEmployeeNo() {
        return USER_EMPLOYEE_NO;
    }

    public String getUserEmail() {
        return USER_EMAIL;
    }

    public String getUserTel() {
        return USER_TEL;
    }

    public String getUserPostal() {
        return USER_POSTAL;
    }

    public String getUserDateofbirth() {
        return USER_DATEOFBIRTH;
    }

    public String getAddress() {
        return USER_ADDRESS;
    }

    public String getGender() {
        return USER_GENDER;
    }
}
