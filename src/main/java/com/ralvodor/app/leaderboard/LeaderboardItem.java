/*
 * Holds a row's place and points, with a User made empty up front, so getUser never returns null
 * and callers fill that user in place.
 */
package com.ralvodor.app.leaderboard;

import com.ralvodor.app.global.User;

/**
 * One row of the leaderboard.
 */
public class LeaderboardItem {
	private int place;
	private int points;
	private final User user = new User();

	public int getPlace() { return place; }
	public void setPlace(int place) { this.place = place; }
	public int getPoints() { return points; }
	public void setPoints(int points) { this.points = points; }
	public User getUser() { return user; }
}
