package com.ibm.team.datawarehouse.service;

import java.sql.Connection;

import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * Runs work on a connection to a data warehouse database, inside a transaction.
 */
public interface ITransactionRunner {

	/**
	 * The work to run: it is handed the connection of the transaction.
	 */
	public interface IRunnable {
		/**
		 * @param connection the connection of the transaction
		 * @return what the work yields, handed back by read or write
		 */
		public Object run(Connection connection) throws TeamRepositoryException;
	}

	/**
	 * Runs work that only reads.
	 * 
	 * @return what the runnable returned
	 */
	public Object read(IRunnable runnable) throws TeamRepositoryException;

	/**
	 * Runs work that writes; the transaction is committed when the runnable returns.
	 * 
	 * @return what the runnable returned
	 */
	public Object write(IRunnable runnable) throws TeamRepositoryException;
}
