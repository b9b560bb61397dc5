/*
 * Holds only a list number, as a read-only string.
 */
package com.valvadex.hitcc.model;

public class AttendanceListModel {
    private String list_number;
    public String getList_number() { return list_number; }
}
