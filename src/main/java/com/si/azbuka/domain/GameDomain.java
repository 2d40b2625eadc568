package com.si.azbuka.domain;

/**
 * One row of a game chooser: the shown name and its icon resource.
 */
public class GameDomain {

	private final String name;
	/**
	 * Android resource id of the row's icon, stored as given.
	 */
	private final int imageID;

	public GameDomain(String name, int imageID) {
		this.name = name;
		this.imageID = imageID;
	}

	public String getName() {
		return name;
	}

	public int getImageID() {
		return imageID;
	}
}
