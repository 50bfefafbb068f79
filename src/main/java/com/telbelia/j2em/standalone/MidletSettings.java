package com.telbelia.j2em.standalone;

/**
 * The "midlet" section of /game-info.json
 */
final class MidletSettings {

	String title;
	String icon;
	String name;
	String launcher;
}
