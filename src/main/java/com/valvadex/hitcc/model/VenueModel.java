package com.valvadex.hitcc.model;

/** Stand-in bean written from its callers: a venue from the venue list API (Gson; field names are the JSON keys). */
public class VenueModel {

	private String venue_id;
	private String venue_name;
	/** "1" checked, "0" not, null if never set. */
	private String isCheck;

	public String getVenue_id() {
		return venue_id;
	}

	public String getVenue_name() {
		return venue_name;
	}

	public String getIsCheck() {
		return isCheck;
	}

	public void setIsCheck(String isCheck) {
		this.isCheck = isCheck;
	}

}
