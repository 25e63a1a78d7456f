/*
 * One help message read from "-id" and "-content"; unlike the other model ids, its id is kept as a
 * String.
 */
package com.melnenix.android.cnr.json.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class Message 
{
	private String _id;
	private String content;
	
	public String get_id() {
		return _id;
	}
	public @JsonProperty("-id") void set_id(String _id) {
		this._id = _id;
	}
	
	public String getContent() {
		return content;
	}
	
	public @JsonProperty("-content") void setContent(String content) {
		this.content = content;
	}
}
