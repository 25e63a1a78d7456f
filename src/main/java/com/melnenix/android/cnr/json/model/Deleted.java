/*
 * Deserialisation target for a block listing removed families, indicators and values by id,
 * reached through the "Deleted" key of ROOT's data. Each of the three keys holds a wrapper whose
 * single-letter key ("f", "i", "v") carries the list of id records.
 */
package com.melnenix.android.cnr.json.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

public class Deleted {
	/**
	 * Wrappers start as empty objects, so the getters return non-null unless a setter is called
	 * with null; their inner lists stay null until their key is read.
	 */
	private Families families = new Families();
	private Indicators indicators = new Indicators();
	private Values values = new Values();
	
	public Families getFamilies() {
		return families;
	}
	
	@JsonProperty("Families")
	public void setFamilies(Families families) {
		this.families = families;
	}
	
	public Indicators getIndicators() {
		return indicators;
	}
	
	@JsonProperty("Indicators")
	public void setIndicators(Indicators indicators) {
		this.indicators = indicators;
	}
	
	public Values getValues() {
		return values;
	}
	
	@JsonProperty("Values")
	public void setValues(Values values) {
		this.values = values;
	}
	
	public static class Families {
		private ArrayList<DeletedFamily> fs;
		
		public ArrayList<DeletedFamily> getFs() {
			return fs;
		}
		
		@JsonProperty("f")
		public void setFs(ArrayList<DeletedFamily> fs) {
			this.fs = fs;
		}
	}
	
	public static class Indicators {
		private ArrayList<DeletedIndicator> is;
		
		public ArrayList<DeletedIndicator> getIs() {
			return is;
		}
		
		@JsonProperty("i")
		public void setIs(ArrayList<DeletedIndicator> is) {
			this.is = is;
		}
	}
	
	public static class Values {
		private ArrayList<DeletedValue> vs;
		
		public ArrayList<DeletedValue> getVs() {
			return vs;
		}
		
		@JsonProperty("v")
		public void setVs(ArrayList<DeletedValue> vs) {
			this.vs = vs;
		}
	}
}
