/*
 * Holds the messages of a help block, read from its "Message" array; the list stays null when that
 * key is absent.
 */
package com.melnenix.android.cnr.json.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

public class Help
{
	 private ArrayList<Message> listmessages;
	 
	 public ArrayList<Message> getListmessages() {
	  return listmessages;
	 }
	 
	 public @JsonProperty(value="Message") void setListmessages(ArrayList<Message> listmessages) {
	  this.listmessages = listmessages;
	 }
}
