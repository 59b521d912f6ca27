package com.ibm.team.repository.service.db.provider;

/**
 * A column of a table of the database.
 */
public interface IColumn {
	public String getName();

	/**
	 * The type of the column as the database names it.
	 */
	public String getDbType();
}
