package com.cytenix.chatoa.activity;

import com.cytenix.chatoa.R;

/**
 * The icon sets of the file screens: drawable ids for the "..." row, folders and each kind of file.
 */
public class FileTheme {

	public static class BaseTheme {
		public int upfolder;
		public int folder;
		public int audioIcon;
		public int videoIcon;
		public int imageIcon;
		public int txtIcon;
		public int otherIcon;
	}

	public static class White extends BaseTheme {
		public White() {
			upfolder = R.drawable.file_upfolder;
			folder = R.drawable.file_folder;
			audioIcon = R.drawable.file_audio;
			videoIcon = R.drawable.file_video;
			imageIcon = R.drawable.file_image;
			txtIcon = R.drawable.file_txt;
			otherIcon = R.drawable.file_other;
		}
	}
}
