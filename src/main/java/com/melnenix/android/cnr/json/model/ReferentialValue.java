/*
 * One dated value of a link, read from "-id", "-date" and "-val"; its date is normalised to the
 * first day of its month.
 */
package com.melnenix.android.cnr.json.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ReferentialValue {
	private int _id;
	private Date date;
	private float valeur;
	
	public int get_id() {
		return _id;
	}
	public @JsonProperty("-id") void set_id(int _id) {
		this._id = _id;
	}
	
	public Date getDate() {
		return date;
	}
	public @JsonProperty("-date") void setDate(String date) {
		this.date = ReferentialValue.stringToDate(date);
	}
	
	public float getValeur() {
		return valeur;
	}
	
	public @JsonProperty("-val") void setValeur(float valeur) {
		this.valeur = valeur;
	}
	
	public static Date stringToDate(String sDate) 
	{
		Date d = null;
		try {
			final SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy");
		    final ParsePosition pos = new ParsePosition(0);
		    // Returns null on a mismatch; Calendar.setTime then throws a NullPointerException that
		    // the catch below turns into a null result.
		    d = formatter.parse(sDate, pos);
		    //     1st day of the month, hour = 0:00:00
		    final Calendar calendar = Calendar.getInstance();
		    calendar.setTime(d);
		    // Parsing already yields midnight, so "15-03-2012" becomes 1 March 2012 00:00:00.000
		    // local time, and all dates within one month map to the same Date.
		    calendar.set(Calendar.DAY_OF_MONTH, 1);
		    calendar.set(Calendar.HOUR, 0);
		    calendar.set(Calendar.MINUTE, 0);
		    calendar.set(Calendar.SECOND, 0);
		    calendar.set(Calendar.MILLISECOND, 0);
		    d = calendar.getTime();	   
		   } 
		catch (RuntimeException e) 
		{
			e.printStackTrace();
		}
		   return d;
	}
}
