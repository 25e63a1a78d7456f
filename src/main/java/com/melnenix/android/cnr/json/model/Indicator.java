/*
 * Deserialisation target for one indicator inside a family's "Indicator" array. Scalar attributes
 * come from hyphen-prefixed keys, several named differently from their fields, and three child
 * arrays supply its dated values ("Value"), scales ("Scale") and referentials ("Referential").
 * Numeric attributes such as selected, type, indexationgazole and decimales are kept as the plain
 * ints given, with no range checks.
 */
package com.melnenix.android.cnr.json.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

public class Indicator
{
	private int _id;
	private String name;
	private String shortdesc;
	private String unit;
	private int selected;
	private int type;
	private int indexationgazole;
	private int decimales;
	private String desc;
	private int priority;
	
	/**
	 * Each of the three child lists stays null when its key is absent from the JSON, rather than
	 * becoming empty.
	 */
	private ArrayList<IndicatorValue> indicator_values;
	private ArrayList<Scale> scales;
	private ArrayList<Referential> referentials;
	
	
	public ArrayList<IndicatorValue> getIndicator_value() {
		return indicator_values;
	}
	/**
	 * Each "Value" element becomes an IndicatorValue, whose date setter parses the string.
	 */
	public @JsonProperty(value="Value") void setIndicator_value(ArrayList<IndicatorValue> indicator_value) {
		this.indicator_values = indicator_value;
	}
	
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
	
	public String getShortdesc() {
		return shortdesc;
	}
	/**
	 * The key is "-short", not "-shortdesc", so renaming the field does not change what is read.
	 */
	public @JsonProperty("-short") void setShortdesc(String shortdesc) {
		this.shortdesc = shortdesc;
	}
	
	public String getUnit() {
		return unit;
	}
	public @JsonProperty("-unit") void setUnit(String unit) {
		this.unit = unit;
	}
	
	public int getSelected() {
		return selected;
	}
	public @JsonProperty("-selected") void setSelected(int selected) {
		this.selected = selected;
	}
	
	public int getType() {
		return type;
	}
	public @JsonProperty("-type") void setType(int type) {
		this.type = type;
	}
	
	public int getIndexationgazole() {
		return indexationgazole;
	}
	public @JsonProperty("-indexationgazole") void setIndexationgazole(int indexationgazole) {
		this.indexationgazole = indexationgazole;
	}
	
	public int getPriority() {
		return priority;
	}
	public @JsonProperty("-priority") void setPriority(int priority) {
		this.priority = priority;
	}
	
	public int getDecimales() {
		return decimales;
	}
	public @JsonProperty("-decimales") void setDecimales(int decimales) {
		this.decimales = decimales;
	}
	
	public String getDesc() {
		return desc;
	}
	/**
	 * Read from "-description"; the field and accessor names use desc instead.
	 */
	public @JsonProperty("-description") void setDesc(String desc) {
		this.desc = desc;
	}
	
	public ArrayList<Scale> getScale() {
		return scales;
	}
	
	public @JsonProperty(value="Scale") void setScale(ArrayList<Scale> scale) {
		this.scales = scale;
	}
	
	public ArrayList<Referential> getReferential() {
		return referentials;
	}
	
	public @JsonProperty(value="Referential") void setReferential(ArrayList<Referential> referential) {
		this.referentials = referential;
	}
	
}
