package com.ibm.team.repository.service;

import org.eclipse.emf.ecore.EObject;

import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * Runs work in transactions of the repository and tells what transaction the current thread is
 * in.
 */
public interface ITransactionService {

	/**
	 * Runs the work in the current transaction, or in a new one when the thread is in none.
	 */
	public <T> T runInTransaction(boolean readOnly, ITransactionRunnable<T> runnable) throws TeamRepositoryException;

	/**
	 * Runs the work in a transaction of its own, apart from the one the thread may be in.
	 */
	public <T> T runInNewTransaction(boolean readOnly, ITransactionRunnable<T> runnable) throws TeamRepositoryException;

	/**
	 * Runs the work in a transaction that reads what other transactions have not committed yet.
	 */
	public <T> T runReadUncommittedTransaction(ITransactionRunnable<T> runnable) throws TeamRepositoryException;

	/**
	 * The type of the transaction the current thread is in.
	 */
	public int currentTransactionType();

	/**
	 * Checks that the current thread is in a transaction of one of the types of the mask.
	 */
	public void checkValidTransaction(int expectedTransactionType);

	/**
	 * Runs the task of the component, with the parameters, once the outermost transaction of the
	 * current thread has ended.
	 */
	public void executeTaskAfterCurrentOutermostTransaction(String componentId, String taskId, EObject[] parameters);
}
