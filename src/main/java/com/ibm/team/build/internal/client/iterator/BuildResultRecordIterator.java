/*
 * Walks the item handles of a paged query result and turns each into a build result record with
 * the requested properties. When the current page's handles run out, it fetches the next page from
 * the record client. The current page and its handle iterator are shared state that updatePosition
 * always replaces together, and hasNext and both next methods call it first. That way a caller
 * never sees an exhausted iterator while the query still has more pages. Single-record calls fetch
 * one record at a time, while the batch call gathers up to 512 handles, fetches them in one
 * request and drops null records.
 */
package com.ibm.team.build.internal.client.iterator;

import com.ibm.team.build.client.iterator.IBuildResultRecordIterator;
import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.common.model.IBuildResultHandle;
import com.ibm.team.build.internal.client.ITeamBuildRecordClient;
import com.ibm.team.build.internal.common.helper.ValidationHelper;
import com.ibm.team.build.internal.common.model.dto.IBuildResultRecord;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.query.IItemQueryPage;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.osgi.util.NLS;

/**
 * Iterates over a set of IBuildResultRecord results based on a query result.
 */
public class BuildResultRecordIterator implements IBuildResultRecordIterator {

    /**
     * Current page; replaced on each fetch, and size() reads its result size.
     */
    private IItemQueryPage fQueryPage;
    /**
     * Iterator over the handles of fQueryPage; always reassigned together with the page so it
     * never points into an older page.
     */
    private Iterator fQueryIterator;
    private final ITeamBuildRecordClient fRecordClient;
    private final String[] fProperties;

    /**
     * Backed by IItemQueryPage.EMPTY_RESULT with no properties, so hasNext is false unless that
     * page reports more pages.
     */
    public static IBuildResultRecordIterator getEmptyResultRecordIterator(ITeamRepository teamRepository) {
        return new BuildResultRecordIterator(teamRepository);
    }
    
    /**
     * Number of handles requested per fetch in updatePosition.
     */
    protected int fPageSize = 512;

	/**
	 * Construct the build record iterator. This should only be constructed on the client side.
	 * 
	 * @param queryPage
	 *            The client local query page that is used by the client to fetch more results. Contains the
	 *            query data and information to fetch the next available result set.
	 * @param properties
	 *            an array defining the properties to be computed for this the resulting build records.
	 */
	public BuildResultRecordIterator(ITeamRepository teamRepository, IItemQueryPage queryPage, String[] properties) {
		// All arguments are checked before any field is set; properties must be non-null with no
		// null elements.
		ValidationHelper.validateNotNull("teamRepository", teamRepository); //$NON-NLS-1$
		ValidationHelper.validateNotNull("queryPage", queryPage);
		ValidationHelper.validateNotNullElements("properties", properties);

		// Both page fetches and record lookups go through this client library.
		this.fRecordClient = (ITeamBuildRecordClient) teamRepository.getClientLibrary(ITeamBuildRecordClient.class);
		this.fProperties = properties;
		this.fQueryPage = queryPage;
		// Starts at the first handle of the given page; later pages arrive through updatePosition.
		this.fQueryIterator = this.fQueryPage.getItemHandles().iterator();
	}

	/**
	 * Used only by getEmptyResultRecordIterator; unlike the public constructor, nothing is
	 * validated here.
	 */
	private BuildResultRecordIterator(ITeamRepository teamRepository) {
		this.fRecordClient = (ITeamBuildRecordClient) teamRepository.getClientLibrary(ITeamBuildRecordClient.class);
		this.fProperties = new String[0];
		this.fQueryPage = IItemQueryPage.EMPTY_RESULT;
		this.fQueryIterator = this.fQueryPage.getItemHandles().iterator();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.team.build.client.iterator.IBuildResultRecordIterator#hasNext()
	 */
	@Override
	public synchronized boolean hasNext() throws TeamRepositoryException {
		// hasNext takes no monitor, so any page fetch here runs with a null one.
		updatePosition(null);
		return fQueryIterator.hasNext();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.team.build.client.iterator.IBuildResultRecordIterator#next(org.eclipse.core.runtime.IProgressMonitor)
	 */
	@Override
	public synchronized IBuildResultRecord next(IProgressMonitor progressMonitor) throws TeamRepositoryException {
		// A null monitor is replaced so the cancel check and the downstream calls need no null
		// handling.
		if (progressMonitor == null) {
			progressMonitor = new NullProgressMonitor();
		}
		if (progressMonitor.isCanceled()) {
			throw new OperationCanceledException();
		}
		updatePosition(progressMonitor);
		if (this.fQueryIterator.hasNext()) {
			// Fetches exactly one record per call; returns null instead of throwing once the query
			// is exhausted.
			return getBuildResultRecord((IItemHandle) this.fQueryIterator.next(), progressMonitor);
		}
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.team.build.client.iterator.IBuildResultRecordIterator#next(int,
	 * org.eclipse.core.runtime.IProgressMonitor)
	 */
	@Override
	public synchronized IBuildResultRecord[] next(int numRecords, IProgressMonitor progressMonitor)
			throws TeamRepositoryException {
		// Batches are capped at 512; for example, a request for 600 throws
		// IllegalArgumentException with the limit bound into the localized message.
		if (numRecords > 512) {
			throw new IllegalArgumentException(NLS.bind(
					Messages.BuildResultRecordIterator_MAX_RECORD_ITERATION_EXCEEDED,
					Integer.valueOf(512)));
		}
		if (progressMonitor == null) {
			progressMonitor = new NullProgressMonitor();
		}
		ArrayList<IItemHandle> itemHandles = new ArrayList<IItemHandle>();
		// May stop early on cancel or exhaustion; for example, with 3 handles left and numRecords
		// 10, at most 3 records come back.
		for (int idx = 0; idx < numRecords; idx++) {
			if (progressMonitor.isCanceled()) {
				break;
			}
			updatePosition(progressMonitor);
			if (!fQueryIterator.hasNext()) {
				break;
			}
			itemHandles.add((IItemHandle) this.fQueryIterator.next());
		}
		// Handles already taken from the iterator stay consumed when cancellation throws here.
		if (progressMonitor.isCanceled()) {
			throw new OperationCanceledException();
		}
		return getBuildResultRecords(itemHandles, progressMonitor);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.team.build.client.iterator.IBuildResultRecordIterator#size()
	 */
	@Override
	public int size() {
		// Reports the result size of whichever page is current.
		return (this.fQueryPage == null) ? 0 : this.fQueryPage.getResultSize();
	}

	private void updatePosition(IProgressMonitor progressMonitor) throws TeamRepositoryException {
		// A loop rather than a single check, because a fetched page can itself be empty while
		// further pages remain.
		while (!this.fQueryIterator.hasNext() && this.fQueryPage.hasNext()) {
			// The current page's token and next start position identify where the query continues.
			this.fQueryPage = (IItemQueryPage) this.fRecordClient.fetchPage(this.fQueryPage.getToken(), this.fQueryPage
					.getNextStartPosition(), this.fPageSize, progressMonitor);
			this.fQueryIterator = this.fQueryPage.getItemHandles().iterator();
		}
	}

	private IBuildResultRecord[] getBuildResultRecords(ArrayList<IItemHandle> itemHandles,
			IProgressMonitor progressMonitor) throws TeamRepositoryException {
		IBuildResultHandle[] resultHandles = new IBuildResultHandle[itemHandles.size()];
		for (int idx = 0; idx < resultHandles.length; idx++) {
			// Each handle is rebuilt as a build result handle from its item id alone, with a null
			// state id.
			resultHandles[idx] = (IBuildResultHandle) IBuildResult.ITEM_TYPE.createItemHandle(itemHandles.get(idx)
					.getItemId(), null);
		}
		// The whole batch is resolved in one client request.
		IBuildResultRecord[] records = this.fRecordClient.getBuildResultRecords(resultHandles, this.fProperties,
				progressMonitor);
		// Null records are removed from the array prior to returning to the client.
		LinkedList<IBuildResultRecord> nonNullRecords = new LinkedList<IBuildResultRecord>();
		for (IBuildResultRecord buildResultRecord : records) {
			if (buildResultRecord != null) {
				nonNullRecords.add(buildResultRecord);
			}
		}
		// With no nulls, the client's array is returned as is; otherwise a compacted array is
		// returned, for example 4 records from 5 handles when one is null.
		if (records.length == nonNullRecords.size()) {
			return records;
		}
		return nonNullRecords.toArray(new IBuildResultRecord[nonNullRecords.size()]);
	}

	private IBuildResultRecord getBuildResultRecord(IItemHandle itemHandle, IProgressMonitor progressMonitor)
			throws TeamRepositoryException {
		IBuildResultHandle buildResultHandle = (IBuildResultHandle) IBuildResult.ITEM_TYPE.createItemHandle(
				itemHandle.getItemId(), null);
		// Single-handle counterpart of getBuildResultRecords, using the same properties.
		return this.fRecordClient.getBuildResultRecord(buildResultHandle, this.fProperties, progressMonitor);
	}
}
