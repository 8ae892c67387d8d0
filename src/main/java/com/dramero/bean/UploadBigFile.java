package com.dramero.bean;

/**
 * Resume data of a chunked upload, keyed by the MD5 of the file's content.
 */
public class UploadBigFile {
	public String hashcode;
	public String filepath;
	public String filename;
	public String guid;
	public int blockcount;
	public int blockpos;
}
