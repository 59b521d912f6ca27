package com.ibm.team.repository.service.db.provider;

/**
 * A statement of the database that creates or drops an index.
 */
public interface IIndexStatement {

	/**
	 * The SQL of the statement.
	 */
	public String getStatement();
}
