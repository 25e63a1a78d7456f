/*
 * Deserialisation target for one family: id, name, displayed and priority come from the "-id",
 * "-name", "-displayed" and "-priority" keys, and its indicators from the "Indicator" array.
 * Families arrive as the "Family" list of ROOT's data.
 */
package com.melnenix.android.cnr.json.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

public class Family 
{
	private int _id;
	private String name;
	private int displayed;
	private int priority;
	
	/**
	 * Stays null when the JSON has no "Indicator" key, so callers must check before iterating.
	 */
	private ArrayList<Indicator> listIndicators;
	
	public int get_id() {
		return _id;
	}
	public @JsonProperty("-id") void set_id(int _id) {
		this._id = _id;
	}
	
	public String getName() {
		return name;
	}
	public @JsonProperty("-name") void setName(String name) {
		this.name = name;
	}
	
	public int getDisplayed() {
		return displayed;
	}
	public @JsonProperty("-displayed") void setDisplayed(int displayed) {
		this.displayed = displayed;
	}
	
	public int getPriority() {
		return priority;
	}
	public @JsonProperty("-priority") void setPriority(int priority) {
		this.priority = priority;
	}
	
	public ArrayList<Indicator> getListIndicator() {
		return listIndicators;
	}
	public @JsonProperty("Indicator") void setListIndicator(ArrayList<Indicator> listIndicator) {
		listIndicators = listIndicator;
	}
}
