/*
 * One named link of a referential, from the "Liaison" array: its name comes from "-name" and its
 * dated values from the "Valeurs" array, left null when that key is missing.
 */
package com.melnenix.android.cnr.json.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

public class Link
{
	private String name;
	private ArrayList<ReferentialValue> referentialValues;
	
	public String getName() {
		return name;
	}
	public @JsonProperty("-name") void setName(String name) {
		this.name = name;
	}
	
	public ArrayList<ReferentialValue> getReferentialValues() {
		return referentialValues;
	}
	
	public @JsonProperty("Valeurs") void setReferentialValues(ArrayList<ReferentialValue> referentialValues) {
		this.referentialValues = referentialValues;
	}
}
