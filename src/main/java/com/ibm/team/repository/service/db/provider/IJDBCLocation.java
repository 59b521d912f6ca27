package com.ibm.team.repository.service.db.provider;

import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * Where a database is, read from a location string of the form its provider knows.
 */
public interface IJDBCLocation {

	/**
	 * Reads the parts of the location from the string.
	 */
	public void parseLocationString(String location) throws TeamRepositoryException;

	/**
	 * A string that names this database and no other.
	 */
	public String getUniqueLocationString() throws TeamRepositoryException;

	public void setCaseSensitive(boolean caseSensitive);
}
