package com.dramero.bean;

/**
 * Resume data of a large download, keyed by its url.
 */
public class DownloadBigFile {
	public String url;
	public String filepath;
	public String filename;
	public int blockcount;
	public int blockpos;
	public long fileSize;
}
