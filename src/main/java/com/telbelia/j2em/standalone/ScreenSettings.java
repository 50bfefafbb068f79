package com.telbelia.j2em.standalone;

/**
 * The "screen" section of /game-info.json
 */
final class ScreenSettings {

	int width;
	int height;
	int scale;
	float[] scanlines;
}
