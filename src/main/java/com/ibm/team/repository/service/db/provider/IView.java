package com.ibm.team.repository.service.db.provider;

/**
 * A view of a schema of the database.
 */
public interface IView {
	public String getName();
}
