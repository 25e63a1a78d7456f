package com.melnenix.android.cnr.test;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class User {
	private String firstnam;
	private String lastname;

	public User() {
		this.firstnam = "";
		this.lastname = "";
	}

	public User(String firstName, String lastName) {
		super();
		this.firstnam = firstName;
		this.lastname = lastName;
	}

	public String getFirstname() {
		return firstnam;
	}

	public void setFirstname(String firstName) {
		this.firstnam = firstName;
	}

	public String getLastname() {
		return lastname;
	}

	public void setLastname(String lastName) {
		this.lastname = lastName;
	}

}
