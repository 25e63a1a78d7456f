/*
 * Map from a string key to a list of User entries.
 */
package com.melnenix.android.cnr.test;

import java.util.ArrayList;
import java.util.HashMap;

public class Users extends HashMap<String, ArrayList<User>> {
	private static final long serialVersionUID = 1L;
}
