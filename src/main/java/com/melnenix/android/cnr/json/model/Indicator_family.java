/*
 * Pairs a family id with an indicator id; unlike the other model classes, its setters carry no
 * JSON key annotations.
 */
package com.melnenix.android.cnr.json.model;

public class Indicator_family {
	private int family_id;
	private int indicator_id;
	
	public int getFamily_id() {
		return family_id;
	}
	public void setFamily_id(int family_id) {
		this.family_id = family_id;
	}
	public int getIndicator_id() {
		return indicator_id;
	}
	public void setIndicator_id(int indicator_id) {
		this.indicator_id = indicator_id;
	}
}
