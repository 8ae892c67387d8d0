package com.dramero.bean;

/**
 * A like on a work-circle post.
 */
public class Praise {
	public String name;
	public String userId;
}
