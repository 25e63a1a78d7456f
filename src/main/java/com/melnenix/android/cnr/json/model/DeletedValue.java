/*
 * Holds one id from the "v" list of the Deleted block, read from the "-id" key.
 */
package com.melnenix.android.cnr.json.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class DeletedValue {
	private int id;
	
	public int getId() {
		return id;
	}
	
	@JsonProperty("-id")
	public void setId(int id) {
		this.id = id;
	}
}
