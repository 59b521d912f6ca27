package com.ibm.team.rtc.trs.common;

import com.ibm.team.repository.common.TeamRepositoryException;

public interface ITrsService {

	int MAX_ITEMS_PER_REQUEST = 2048;
	/**
	 * The only deleteMode values the delete methods document. Any other int is outside their
	 * contract.
	 */
	int DEFAULT_DELETE = 0;
	int FORCE_DELETE = 1;
	/**
	 * A sentinel ETag held as an ordinary string, so it must not equal any real ETag value.
	 */
	String NO_ETAG = "NO_ETAG";


	IChangeLogEntryHandle[] addChanges(String feedId, IChangeLogEntry[] changeLogEntry) throws TeamRepositoryException;

	IBaseEntryHandle[] updateBase(String feedId, IBaseEntry[] baseEntry) throws TeamRepositoryException;

	/**
	 * Entries are paged by their sequence number. Pass the last sequence seen to read onward, at
	 * most maxItems at a time.
	 */
	IChangeLogEntry[] queryChangeLogEntries(String feedId, long afterSequence, int maxItems) throws TeamRepositoryException;

	IBaseEntry fetchBaseEntry(String feedId, String resourceUri) throws TeamRepositoryException;

	IBaseEntry[] fetchBaseEntries(String feedId, String[] resourceUris) throws TeamRepositoryException;

	IValidationResultHandle saveValidationResult(String feedId, IValidationResult result) throws TeamRepositoryException;

	void updateValidationEntry(IValidationResultHandle result, IValidationEntry entry) throws TeamRepositoryException;


	/**
	 * <p>
	 * Delete zero or more {@link IValidationResult} from storage.
	 * </p>
	 * 
	 * @param results
	 *            the {@link IValidationResult}s to delete.
	 * @param deleteMode
	 * 		      The mode to use for deleting the entry.  This must be one of {@link #DEFAULT_DELETE} or
	 *            {@link #FORCE_DELETE}.
	 * @return an array of handles for each {@link IValidationResult} deleted.
	 * @throws TeamRepositoryException
	 */
	IValidationResultHandle[] deleteValidationResults(IValidationResultHandle[] results, int deleteMode) throws TeamRepositoryException;

	/**
	 * Delete some base entries from the repository.
	 * 
	 * @param baseEntries
	 *            the base entries to delete.
	 * @param deleteMode
	 * 		      The mode to use for deleting the entry.  This must be one of {@link #DEFAULT_DELETE} or
	 *            {@link #FORCE_DELETE}.
	 * @throws TeamRepositoryException
	 */
	void deleteBaseEntries(IBaseEntryHandle[] baseEntries, int deleteMode) throws TeamRepositoryException;
}
