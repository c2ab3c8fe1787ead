package com.ralvodor.app.track;

import java.util.HashMap;

// String-to-string map of tick properties sent to the server
public class Properties extends HashMap<String, String> {

	/**
	 * HashMap is Serializable, so a fixed version ID is declared.
	 */
	private static final long serialVersionUID = 4583400819661113499L;	
}
