/*
 * Jackson-bindable first and last name pair; unknown JSON properties are ignored, and the
 * no-argument constructor starts both names as empty strings.
 */
package com.melnenix.android.cnr.test;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class User {
	private String firstname;
	private String lastname;

	public User() {
		this.firstname = "";
		this.lastname = "";
	}

	/**
	 * Stores the given values as they are, null included.
	 */
	public User(String firstName, String lastName) {
		super();
		this.firstname = firstName;
		this.lastname = lastName;
	}

	public String getFirstname() {
		return firstname;
	}

	public void setFirstname(String firstName) {
		this.firstname = firstName;
	}

	public String getLastname() {
		return lastname;
	}

	public void setLastname(String lastName) {
		this.lastname = lastName;
	}

}
