/*
 * Immutable description of one sport: its handle, title, numeric id, a tick class name, a track
 * Class and three optional feature flags.
 */
package com.ralvodor.app.global;

public class SportInfo {

	private int _sportId;
	private String _handle;
	private String _tickClass;
	private Class<?> _trackClass;
	private String _title;
	private Boolean _supportsConditions;
	private Boolean _supportsDepth;
	private Boolean _supportsTricks;
	
	public String getHandle() {
		return _handle;
	}
	public int getSportId() {
		return _sportId;
	}
	public String getTickClass() {
		return _tickClass;
	}
	public Class<?> getTrackClass() {
		return _trackClass;
	}
	public Boolean getSupportsConditions() {
		return _supportsConditions;
	}
	public Boolean getSupportsDepth() {
		return _supportsDepth;
	}
	public Boolean getSupportsTricks() {
		return _supportsTricks;
	}
	public String getTitle() {
		return _title;
	}
	
	/**
	 * This constructor leaves the three feature flags null; because the getters return Boolean
	 * objects, callers that unbox them get a NullPointerException unless they check for null
	 * first.
	 */
	public SportInfo(String handle, String title, int sportId, String tickClass,
			Class<?> trackClass) {
		_handle = handle;
		_title = title;
		_sportId = sportId;
		_tickClass = tickClass;
		_trackClass = trackClass;
	}
	
	public SportInfo(String handle, String title, int sportId, String tickClass,
			Class<?> trackClass, Boolean supportsConditions, Boolean supportsDepth,
			Boolean supportsTricks) {
		// Reuses the shorter constructor for the common fields, then sets the flags, which may
		// themselves be null.
		this(handle, title, sportId, tickClass, trackClass);
		_supportsConditions = supportsConditions;
		_supportsDepth = supportsDepth;
		_supportsTricks = supportsTricks;
	}
}
