/*
 * Holds a sport id and a class, both set by the constructor.
 */
package com.ralvodor.app.global;

public class DelegateObj {
	public int sportId;
	public Class<?> cls;
	
	public DelegateObj(int sportId, Class<?> cls) {
		this.cls = cls;
		this.sportId = sportId;
	}
}
