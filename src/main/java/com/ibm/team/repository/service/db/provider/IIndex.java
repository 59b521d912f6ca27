package com.ibm.team.repository.service.db.provider;

/**
 * An index of a table of the database.
 */
public interface IIndex {
	public String getName();

	public ITable getTable();
}
