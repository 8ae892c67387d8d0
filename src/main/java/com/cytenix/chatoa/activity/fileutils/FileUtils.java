/*
 * Maps a file name to a type code from the text after its last dot. The text is lowercased with
 * Locale.ROOT, so "IMG.JPG" matches jpg whatever the device locale.
 */
package com.cytenix.chatoa.activity.fileutils;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Sorts a file name by its extension for the file screens' icons.
 */
public class FileUtils {

	private static final List<String> AUDIO = Arrays.asList("mp3", "amr", "wav", "wma", "aac", "m4a", "ogg", "flac", "mid");
	private static final List<String> VIDEO = Arrays.asList("mp4", "3gp", "avi", "rm", "rmvb", "wmv", "mkv", "mov", "flv", "mpg", "mpeg");
	private static final List<String> IMAGE = Arrays.asList("jpg", "jpeg", "png", "gif", "bmp", "webp");
	private static final List<String> TEXT = Arrays.asList("txt", "log", "xml", "json", "csv", "ini", "htm", "html");

	/**
	 * @return 1 audio, 2 video, 3 image, 4 text, 5 any other file
	 */
	public static int getFileType(String fileName) {
		int dot = fileName.lastIndexOf('.');
		// A name with no dot gives an empty extension and so 5. "a.tar.gz" yields "gz", and a name
		// ending in a dot also yields an empty extension.
		String ext = dot < 0 ? "" : fileName.substring(dot + 1).toLowerCase(Locale.ROOT);
		if (AUDIO.contains(ext)) {
			return 1;
		} else if (VIDEO.contains(ext)) {
			return 2;
		} else if (IMAGE.contains(ext)) {
			return 3;
		} else if (TEXT.contains(ext)) {
			return 4;
		}
		return 5;
	}
}
