/*
 * Holds one update's timestamp, text, link, and counts of comments and related items. The strings
 * start empty and the User is made up front for callers to fill in place, so no getter returns
 * null unless a setter was given null.
 */
package com.ralvodor.app.updates;

import com.ralvodor.app.global.User;

/**
 * One row of the recent updates.
 */
public class Update {
	private String timestamp = "";
	private String text = "";
	private String link = "";
	private int numComments;
	private int numRelated;
	private final User user = new User();

	public String getTimestamp() { return timestamp; }
	public void setTimestamp(String timestamp) { this.timestamp = timestamp; }
	public String getText() { return text; }
	public void setText(String text) { this.text = text; }
	public String getLink() { return link; }
	public void setLink(String link) { this.link = link; }
	public int getNumComments() { return numComments; }
	public void setNumComments(int numComments) { this.numComments = numComments; }
	public int getNumRelated() { return numRelated; }
	public void setNumRelated(int numRelated) { this.numRelated = numRelated; }
	public User getUser() { return user; }
}
