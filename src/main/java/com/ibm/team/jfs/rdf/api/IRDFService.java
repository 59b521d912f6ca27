package com.ibm.team.jfs.rdf.api;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Statement;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.concurrent.locks.ReadWriteLock;

/**
 * Contract for a store of RDF statements keyed by resource URI, wrapping an
 * implementation-specific provider. Every method that changes the store takes processingIsCurrent;
 * true means the caller needs no update scheduled for the change. These methods declare
 * TeamRepositoryException, while connect, disconnect, optimize and persist declare no checked
 * exception. The value from findLastProcessedTimestamp has no fixed meaning here, so callers
 * should compare it only with values from the same implementation.
 */
public interface IRDFService {

	/**
	 * Returns the implementation specific provider wrapped by this service.
	 * @see #connect()
	 */
	public abstract Object getProvider();

	/**
	 * Connect the provider.  This will prepare it to receive updates.
	 */
	public abstract void connect();

	/**
	 * Close and clean up the graph storage for the provider
	 */
	public abstract void disconnect();

	/**
	 * Creates a fresh model.
	 */
	public abstract Model createFreshModel();

	/**
	 *  Finds out when/if the RDF service has ever been updated previously.
	 *  The meaning of the returned value is dependent on the implementation of the
	 *  service.
	 * @return the last processed timestamp
	 */
	public abstract long findLastProcessedTimestamp();

	@Deprecated
	public abstract ReadWriteLock getOptimizationLock();

	/**
	 * Insert RDF statements into the RDF service/store
	 * @param uri to which the statements apply
	 * @param statements to insert
	 * @param processingIsCurrent true if there is no need to schedule an update 
	 */
	public abstract void insert(String uri, Model statements, boolean processingIsCurrent)
			throws TeamRepositoryException;

	/**
	 * Triggers an optimization of the service, if the implementation supports one.
	 * @see #getOptimizationLock()
	 */
	public abstract void optimize();

	/**
	 *  This method is called when a data snapshot is persisted
	 */
	public abstract void persist(long unixtime);

	/**
	 * Replace facts about a URI.
	 *
	 * @param uri to which the statements apply
	 * @param statements to replace
	 * @param processingIsCurrent true if there is no need to schedule an update
	 */
	public abstract void replace(String uri, Model statements, boolean processingIsCurrent)
			throws TeamRepositoryException;

	/**
	 * Make statements about a given uri.
	 * @param uri of the resource that these tags are about
	 * @param statement to supplement the resource with
	 * @param processingIsCurrent true if there is no need to schedule an update
	 * @return whether the statement was applied
	 */
	public abstract boolean tag(String uri, Statement statement, boolean processingIsCurrent)
			throws TeamRepositoryException;

	/**
	 * Reset the service/provider.
	 * @param processingIsCurrent true if there is no need to schedule an update 
	 */
	public abstract void reset(boolean processingIsCurrent)
			throws TeamRepositoryException;

	/**
	 * Delete statements about a given resource from the service/store
	 * @param uri about which to forget statements
	 * @param processingIsCurrent true if there is no need to schedule an update 
	 */
	public abstract void delete(String uri, boolean processingIsCurrent)
			throws TeamRepositoryException;

	/**
	 * Remove statements tagged about a reference.
	 * @param ref to forget all children
	 * @param uri to retain
	 * @param processingIsCurrent true if there is no need to schedule an update 
	 */
	public abstract void untagAllIncluding(String ref, String uri,
			boolean processingIsCurrent) throws TeamRepositoryException;

	/**
	 * Delete statements about all resources whose uri starts with the given prefix.
	 * @param prefix of the uris to delete
	 * @param processingIsCurrent true if there is no need to schedule an update
	 * @throws TeamRepositoryException
	 */
	public abstract void deleteAllPrefixedBy(String prefix, boolean processingIsCurrent) throws TeamRepositoryException;
	/**
	 * Predicate uri of sameAs
	 */
	public static final String PREDICATE_SAME_AS = "urn:com.ibm.team.repository.rdf.tyto.workAround/sameAs";

	/**
	 * The location of the index
	 */
	public abstract String getIndexLocation();

	/**
	 * The location of the index history
	 */

	public abstract String getIndexHistoryLocation();

}
