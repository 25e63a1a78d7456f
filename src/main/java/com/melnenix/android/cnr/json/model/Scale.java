/*
 * One scale of an indicator, from its "Scale" array: a name from "-name" and a month count from
 * "-nbMonths".
 */
package com.melnenix.android.cnr.json.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class Scale
{
	private String name;
	private int nbMonths;
	
	public String getName() {
		return name;
	}
	public @JsonProperty("-name") void setName(String name) {
		this.name = name;
	}
	
	public int getNbMonths() {
		return nbMonths;
	}
	public @JsonProperty("-nbMonths")  void setNbMonths(int nbMonths) {
		this.nbMonths = nbMonths;
	}
}
