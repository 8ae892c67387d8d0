/*
 * Plain holder for a role's name and id.
 */
package com.dramero;

public class Role {
	/** 角色名 */
	public String roleName;
	/** 角色ID */
	public String roleId;
}
