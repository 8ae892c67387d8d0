package com.dramero.util;

import com.dramero.ChatSDK;

import java.io.File;
import java.util.UUID;

/**
 * Folders of the signed-in user's images and files, and ids of uploads. The folders lie in the
 * user's company folder on external storage (<ext>/TCXLIFE/OA/<user>/<cId>/image/ and .../file/),
 * or in the app's own files folder while external storage is missing. Each path ends with a
 * separator.
 */
public class FileUtils {
	public static String genFileId() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	public static String getExistOrCreateImageDir() {
		return getExistOrCreateDir("image");
	}

	public static String getExistOrCreateFileDir() {
		return getExistOrCreateDir("file");
	}

	private static String getExistOrCreateDir(String name) {
		String base = ChatSDK.Instance().existOrCreateDBDir();
		File dir = base.isEmpty() ? new File(ChatSDK.Instance().getContext().getFilesDir(), name)
				: new File(base, name);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir.getAbsolutePath() + File.separator;
	}
}
