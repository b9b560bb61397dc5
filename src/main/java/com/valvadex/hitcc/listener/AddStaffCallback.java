package com.valvadex.hitcc.listener;

/** Told by a staff tab once staff were added to the order. */
public interface AddStaffCallback {
	void AddStaffSucces();
}
