/*
 * Pairs a venue id with its name, both plain strings with getters and setters and no checks.
 */
package com.valvadex.hitcc.job.model;

public class ObjectVenue {
    private String venue_id;
    public String getVenue_id() { return venue_id; }
    public void setVenue_id(String v) { venue_id = v; }
    private String venue_Name;
    public String getVenue_Name() { return venue_Name; }
    public void setVenue_Name(String v) { venue_Name = v; }
}
