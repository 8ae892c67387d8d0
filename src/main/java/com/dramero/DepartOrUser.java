package com.dramero;

/**
 * One row of the organisation tree: the id of a department or of a user.
 */
public class DepartOrUser {
	private String id;
	private boolean isDepart;

	public DepartOrUser() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public boolean getIsDepart() {
		return isDepart;
	}

	public void setIsDepart(boolean isDepart) {
		this.isDepart = isDepart;
	}
}
