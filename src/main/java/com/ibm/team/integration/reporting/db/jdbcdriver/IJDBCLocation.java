package com.ibm.team.integration.reporting.db.jdbcdriver;

import com.ibm.team.integration.reporting.db.exception.DbAccessException;

/**
 * A JDBC location taken apart into its named values (address, schema, password ...).
 */
public interface IJDBCLocation {

	/**
	 * Whether names and values are matched with regard to case.
	 */
	public void setCaseSensitive(boolean caseSensitive);

	/**
	 * Takes the given location apart into the location's values.
	 */
	public void parseLocationString(String location) throws DbAccessException;
}
