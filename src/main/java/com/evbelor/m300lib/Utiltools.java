package com.evbelor.m300lib;

/**
 * Checks on text sent to the scanner.
 */
public class Utiltools {

	/** True when the text holds only letters, digits and blanks. */
	public static boolean StringNumberLetterBlank(String str) {
		return str != null && str.matches("[A-Za-z0-9 ]*");
	}
}
