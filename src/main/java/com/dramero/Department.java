/*
 * A mutable bean with a no-argument constructor and getter/setter pairs; nothing is validated, so
 * text fields stay null and departOrder stays 0 until set.
 */
package com.dramero;

/**
 * A department of the company's organisation tree.
 */
public class Department {
	private String departId;
	private String departName;
	private String departDesc;
	/**
	 * Holds another department's id as plain text; the bean does not check that the department
	 * exists or that the links form no cycle.
	 */
	private String parentDepartId;
	private int departOrder;

	public Department() {
	}

	public String getDepartId() {
		return departId;
	}

	public void setDepartId(String departId) {
		this.departId = departId;
	}

	public String getDepartName() {
		return departName;
	}

	public void setDepartName(String departName) {
		this.departName = departName;
	}

	public String getDepartDesc() {
		return departDesc;
	}

	public void setDepartDesc(String departDesc) {
		this.departDesc = departDesc;
	}

	public String getParentDepartId() {
		return parentDepartId;
	}

	public void setParentDepartId(String parentDepartId) {
		this.parentDepartId = parentDepartId;
	}

	public int getDepartOrder() {
		return departOrder;
	}

	public void setDepartOrder(int departOrder) {
		this.departOrder = departOrder;
	}
}
