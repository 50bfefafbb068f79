/*
 * Loads the game settings from the classpath resource /game-info.json into one shared instance
 * holding midlet, screen and keymap settings. The JSON is parsed in the private constructor on the
 * first getInstance call, and nothing rereads it afterwards. Each section is applied only when its
 * object exists in the JSON. The fields are package-private and mutable, so other code in the
 * package can overwrite them after loading.
 */
package com.telbelia.j2em.standalone;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public final class GameConfig {

	MidletSettings midlet;
	ScreenSettings screen;
	HashMap<String, String> keymap;

	private static GameConfig instance = null;

	/**
	 * If the constructor throws, instance stays null and the next call parses the resource again.
	 */
	public static GameConfig getInstance() {
		if (GameConfig.instance == null) {
			GameConfig.instance = new GameConfig();
		}

		return GameConfig.instance;
	}

	private GameConfig() {
		this.midlet = new MidletSettings();
		this.screen = new ScreenSettings();
		this.keymap = new HashMap<>();

		JSONObject root = new JSONObject(new JSONTokener(new InputStreamReader(this.getClass().getResourceAsStream("/game-info.json"), StandardCharsets.UTF_8)));

		JSONObject topic = root.optJSONObject("midlet");

		if (topic != null) {
			this.midlet.title = topic.optString("title", null);
			this.midlet.icon = topic.optString("icon", null);

			this.midlet.name = topic.optString("name", null);

			// The name is required only when a "midlet" section exists; a missing or JSON-null
			// name aborts loading.
			if (this.midlet.name == null) {
				throw new NullPointerException("midlet.name can't be null");
			}

			this.midlet.launcher = topic.optString("launcher", null);
		}

		topic = root.optJSONObject("screen");

		if (topic != null) {
			this.screen.width = topic.optInt("width", 240);
			this.screen.height = topic.optInt("height", 320);
			this.screen.scale = topic.optInt("scale", 2);

			// A "scanlines" value that is not an array is ignored; array elements that are not
			// numbers become NaN, the default of optFloat.
			JSONArray arr = topic.opt("scanlines") instanceof JSONArray ? (JSONArray) topic.opt("scanlines") : null;

			if (arr != null) {
				this.screen.scanlines = new float[arr.length()];

				for (int i = 0; i < arr.length(); i++) {
					this.screen.scanlines[i] = arr.optFloat(i);
				}
			}
		}

		topic = root.optJSONObject("keymap");

		if (topic != null) {
			// Values that are not strings are stored as their string form, for example 5 becomes
			// "5".
			for (String key : topic.keySet()) {
				this.keymap.put(key, topic.optString(key));
			}
		}
	}
}
