package com.ibm.team.repository.service.db.provider;

/**
 * A table that a schema provider describes with the logical name the repository knows it by,
 * beside its name in the database.
 */
public interface IEnhancedTable extends ITable {

	public String getLogicalName();
}
