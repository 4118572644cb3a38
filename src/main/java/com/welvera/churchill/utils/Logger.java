/*
 * Sends tag and message to Gdx.app.log once the application exists, otherwise prints "tag:
 * message" to standard output.
 */
package com.welvera.churchill.utils;

import com.badlogic.gdx.Gdx;

/**
 * Writes the game's debug lines to the libGDX log, or to standard output before libGDX is up.
 */
public class Logger {

	public static void log(String tag, String message) {
		if (Gdx.app != null) {
			Gdx.app.log(tag, message);
		} else {
			System.out.println(tag + ": " + message);
		}
	}
}
