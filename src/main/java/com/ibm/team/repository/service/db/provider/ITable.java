package com.ibm.team.repository.service.db.provider;

import java.util.List;

/**
 * A table of a schema of the database.
 */
public interface ITable {
	public String getName();

	public ISchema getSchema();

	public List<? extends IColumn> getColumns();

	public List<? extends IIndex> getIndices();
}
