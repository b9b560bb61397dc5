/*
 * Carries a notification's id, content, status and favourite flag as strings, its time as a long,
 * and its type and deletion state as ints, each with a getter and setter. A new object starts with
 * readyDel 0 and delete false. The delete flag is separate from readyDel, and nothing here keeps
 * the two in step.
 */
package com.valvadex.hitcc.job.model;

/** A job notification as kept in the local table; readyDel is 0 normal, 1 in edit mode, 2 marked for deletion. */
public class ObjNotif {
    private String ID, content, status, fav;
    private long time;
    private int type, readyDel;
    private boolean delete;
    public String getID() { return ID; }
    public void setID(String v) { ID = v; }
    public String getContent() { return content; }
    public void setContent(String v) { content = v; }
    public String getStatus() { return status; }
    public void setStatus(String v) { status = v; }
    public String getFav() { return fav; }
    public void setFav(String v) { fav = v; }
    public long getTime() { return time; }
    public void setTime(long v) { time = v; }
    public int getType() { return type; }
    public void setType(int v) { type = v; }
    public int getReadyDel() { return readyDel; }
    public void setReadyDel(int v) { readyDel = v; }
    public boolean getDelete() { return delete; }
    public void setDelete(boolean v) { delete = v; }
}
