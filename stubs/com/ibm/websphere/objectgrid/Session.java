// Stand-in for the application server's data grid API com.ibm.websphere.objectgrid (no registry serves it).
package com.ibm.websphere.objectgrid;

/**
 * A unit of work on a grid: its maps are read and written inside a transaction.
 */
public interface Session {

	int TRANSACTION_READ_UNCOMMITTED = 1, TRANSACTION_READ_COMMITTED = 2, TRANSACTION_REPEATABLE_READ = 4;

	void begin() throws ObjectGridException;

	void commit() throws ObjectGridException;

	void rollback() throws ObjectGridException;

	boolean isTransactionActive();

	ObjectMap getMap(String name) throws ObjectGridException;

	void setTransactionIsolation(int level);

	/** The most seconds a transaction may take; 0 for no limit. */
	void setTransactionTimeout(int seconds);

	void close();
}
