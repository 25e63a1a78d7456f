/*
 * One referential of an indicator, from its "Referential" array: type and comment from "-type" and
 * "-comment", and its links from the "Liaison" array, which stays null when absent.
 */
package com.melnenix.android.cnr.json.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

public class Referential
{
	private String type;
	private String comment;
	private ArrayList<Link> links;
	private int _ID;
	public String getType() {
		return type;
	}
	public @JsonProperty("-type") void setType(String type) {
		this.type = type;
	}
	
	public String getComment() {
		return comment;
	}
	public @JsonProperty("-comment") void setComment(String comment) {
		this.comment = comment;
	}
	
	public ArrayList<Link> getLinks() {
		return links;
	}
	
	public @JsonProperty("Liaison") void setLinks(ArrayList<Link> links) {
		this.links = links;
	}
}
