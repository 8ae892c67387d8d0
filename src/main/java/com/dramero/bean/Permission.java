/*
 * Plain holder filled field by field. Every field is public and mutable, and only the two times
 * are numbers, while even sort and isValid are text.
 */
package com.dramero.bean;

/**
 * One permission the server grants the signed-in user (restapi/permission/getMyPermission).
 */
public class Permission {
	public String id;
	public String name;
	public String parentId;
	public String layer;
	public String type;
	public String flag;
	public String resUrl;
	public String btnId;
	public String btnFun;
	public String icon;
	public String sort;
	public String isValid;
	public String description;
	public String cid;
	public long createTime;
	public long updateTime;
}
