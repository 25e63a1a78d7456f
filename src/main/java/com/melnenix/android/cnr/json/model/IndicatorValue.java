/*
 * One dated indicator value, filled by Jackson from "-id", "-date" and "-value" or built directly
 * by the three-argument constructor.
 */
package com.melnenix.android.cnr.json.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

public class IndicatorValue
{
	private int _id;
	private Date date;
	private float value;
	
	public IndicatorValue(int _id, Date date, float value)
	{
		this._id = _id;
		this.date = date;
		this.value = value;
	}
	
	public IndicatorValue()
	{
		
	}
	
	public int get_id() {
		return _id;
	}
	public @JsonProperty("-id") void set_id(int _id) {
		this._id = _id;
	}
	
	public Date getDate() {
		return date;
	}
	/**
	 * Parses the JSON text into the stored Date.
	 */
	public @JsonProperty("-date") void setDate(String date) {
		this.date = IndicatorValue.stringToDate(date);
	}
	
	public float getValue() {
		return value;
	}
	public @JsonProperty("-value") void setValue(float value) {
		this.value = value;
	}
	
	 public static Date stringToDate(String sDate) {
		   Date d = null;
		   try {
		    final SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy");
		    final ParsePosition pos = new ParsePosition(0);
		    // This parse form returns null on a mismatch instead of throwing; "15-03-2012" becomes
		    // 15 March 2012 at midnight local time, and since the formatter is lenient by default
		    // "31-02-2012" rolls over to 2 March 2012.
		    d = formatter.parse(sDate, pos);
		   } catch (RuntimeException e) {
		    e.printStackTrace();
		   }
		   return d;
		 }
	 
	  
}
