/*
 * Top-level deserialisation target whose one "DATA" object carries the request date and base100 as
 * raw strings, the help block, the deleted-id block and the families.
 */
package com.melnenix.android.cnr.json.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

public class ROOT {
	/**
	 * Starts as an empty DATA so getData is non-null even when the JSON lacks a "DATA" key; a JSON
	 * null would still replace it.
	 */
	private DATA data = new DATA();
	
	public DATA getData() {
		return data;
	}
	
	public @JsonProperty(value="DATA") void setData(DATA data) {
		this.data = data;
	}
	
	public static class DATA {
		/**
		 * Stored unparsed, unlike the value dates, which are converted to Date on read.
		 */
		private String requestDate;
		private String base100;
		private Help help;
		private Deleted deleted;
		
		public Deleted getDeleted() {
			return deleted;
		}
		
		public @JsonProperty(value="Deleted") void setDeleted(Deleted deleted) {
			this.deleted = deleted;
		}
		
		private ArrayList<Family> families;
		
		public String getRequestDate() {
			return requestDate;
		}
		
		public @JsonProperty("-requestDate") void setRequestDate(String requestDate) {
			this.requestDate = requestDate;
		}
		
		public String getBase100() {
			return base100;
		}
		
		public @JsonProperty("-base100") void setBase100(String base100) {
			this.base100 = base100;
		}
		
	 	public Help getHelp() {
	  		return help;
	 	}
	 	
	 	public @JsonProperty(value="Help") void setHelp(Help help) {
		  this.help = help;
	 	}
	 	
	 	public ArrayList<Family> getFamilies() {
	  		return families;
	 	}
	 	
	 	public @JsonProperty(value="Family") void setFamilies(ArrayList<Family> families) {
	  		this.families = families;
	 	}
	}
}
