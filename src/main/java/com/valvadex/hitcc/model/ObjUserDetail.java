/*
 * Carries the logged-in user's profile as plain Strings, with one getter and one setter per field
 * and no validation or formatting of any value.
 */
package com.valvadex.hitcc.model;

/**
 * Stand-in bean written from its callers: the logged-in user's profile (local DB).
 * The fields the profile screens dereference on a fresh object start as "".
 */
public class ObjUserDetail {

	/**
	 * loginId, userType and employeeNo have no default, so on a fresh object they read null,
	 * unlike the fields below.
	 */
	private String loginId;
	private String userType;
	private String employeeNo;
	/**
	 * A setter given null stores null, so the empty default only holds for a field that was never
	 * set.
	 */
	private String email = "";
	private String telephone = "";
	private String dateOfBirth = "";
	private String postal = "";
	private String address = "";
	private String gender = "";

	public String getLoginId() {
		return loginId;
	}

	public void setLoginId(String loginId) {
		this.loginId = loginId;
	}

	public String getUserType() {
		return userType;
	}

	public void setUserType(String userType) {
		this.userType = userType;
	}

	public String getEmployeeNo() {
		return employeeNo;
	}

	public void setEmployeeNo(String employeeNo) {
		this.employeeNo = employeeNo;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getTelephone() {
		return telephone;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

	public String getDateOfBirth() {
		return dateOfBirth;
	}

	public void setDateOfBirth(String dateOfBirth) {
		this.dateOfBirth = dateOfBirth;
	}

	public String getPostal() {
		return postal;
	}

	public void setPostal(String postal) {
		this.postal = postal;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

}
