package com.ibm.team.repository.service.db.provider;

import java.util.List;

/**
 * The primary key of a table of the database.
 */
public interface IPrimaryKey {
	public String getName();

	public ITable getTable();

	public List<? extends IColumn> getColumns();
}
