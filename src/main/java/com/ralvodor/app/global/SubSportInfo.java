/*
 * Holds two lists, sub-sport names and ids, stored as the very lists passed in rather than copies.
 */
package com.ralvodor.app.global;

import java.util.ArrayList;

public class SubSportInfo {

	private ArrayList<String> subSportNames;
	private ArrayList<Integer> subSportIDs;

	public ArrayList<String> getSubSportNames() {
		return subSportNames;
	}
	
	public ArrayList<Integer> getSubSportIDs() {
		return subSportIDs;
	}

	public SubSportInfo(ArrayList<String> names, ArrayList<Integer> ids) {
		subSportNames = names;
		subSportIDs = ids;
	}

}
