/*
 * Holds a push notification's id, its type and the ids of its related and parent items, all as
 * strings. The type is kept as text, not as a number.
 */
package com.valvadex.hitcc.job.model;

public class ObjPushNotif {
    private String id;
    public String getId() { return id; }
    public void setId(String v) { id = v; }
    private String type;
    public String getType() { return type; }
    public void setType(String v) { type = v; }
    private String idRelated;
    public String getIdRelated() { return idRelated; }
    public void setIdRelated(String v) { idRelated = v; }
    private String idParent;
    public String getIdParent() { return idParent; }
    public void setIdParent(String v) { idParent = v; }
}
