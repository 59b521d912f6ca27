/*
 * Supplies the full-text indexer with execution sequences that changed or were archived in a time
 * window, and wraps each one as an ExecutionSequenceInformationArtifact. Both window methods first
 * check that the end is not before the start. They then build a distinct query on the service's
 * query model over a half-open [from, to) range of modified times. The two timestamps are bound in
 * the same order as their placeholders, results are capped at DEFAULT_RESULTLIMIT, and the rows go
 * to inherited helpers. Archived sequences are what it reports as deleted.
 */
package com.ibm.rational.test.lm.sequencer.service.internal;

import com.ibm.rational.test.lm.sequencer.common.IExecutionSequence;
import com.ibm.rational.test.lm.sequencer.common.model.query.BaseExecutionSequenceQueryModel;
import com.ibm.rational.test.lm.sequencer.service.IExecutionSequenceService;
import com.ibm.rational.test.lm.sequencer.service.rest.Messages;
import com.ibm.rqm.process.deployment.AbstractInformationIndexingParticipant;
import com.ibm.team.foundation.common.URIReference;
import com.ibm.team.fulltext.common.model.IInformationArtifact;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.IQuery;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.repository.service.IRepositoryItemService;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;

@SuppressWarnings("restriction")
public class ExecutionSequenceInformationIndexingParticipant extends
		AbstractInformationIndexingParticipant {

	/**
	 * Passed as the page size to runQuery in both window methods, while the result limit, not this
	 * value, bounds how many items come back.
	 */
	protected final static int ALL_ARTIFACTS_PAGESIZE = -1;

	/**
	 * Upper bound set on each window query, so a window with more matching items yields at most
	 * 500 of them.
	 */
	protected final static int DEFAULT_RESULTLIMIT = 500;
	
	@Override
	protected IInformationArtifact getItemArtifact(IItem itemHandle, IRepositoryItemService itemService) throws TeamRepositoryException {
		IExecutionSequence esi = null;
		ExecutionSequenceInformationArtifact esiArtifact = null;
		if ((itemHandle instanceof IExecutionSequence)
				&& (itemService != null) && (itemHandle != null)) {
			esi = (IExecutionSequence) itemHandle;
			esiArtifact = new ExecutionSequenceInformationArtifact(esi, itemService);
		}
		return esiArtifact;
	}

	@Override
	protected IItemType getItemType() {
		return IExecutionSequence.ITEM_TYPE;
	}
	
	@Override
	protected boolean isItemHandleInScope(IItemHandle itemHandle) {
		return (itemHandle instanceof IExecutionSequence);
	}

	@Override
	protected IPredicate getModifiedPredicate() {
		//not used
		return null;
	}

	@Override
	protected IPredicate getDeletedPredicate() {
		//not used 
		return null;
	}

	@Override
	protected IItemQuery getItemQuery() {
		//not used
		return null;
	}

	@Override
	public Collection<IInformationArtifact> getModifiedArtifacts(long from,
			long to) throws TeamRepositoryException {
		
		// The primitives are boxed here, so the null checks below always pass and only the
		// ordering test decides.
		Long modifiedFrom = from;
		Long modifiedTo = to;
		
		// sanity check the input
		if (modifiedFrom != null && modifiedTo != null && modifiedTo.compareTo(modifiedFrom) < 0) {
			// For example, from=1000, to=500 throws; from=1000, to=1000 passes but matches
			// nothing, because the range below is half-open.
			throw new TeamRepositoryException(Messages.getString("ExecutionSequenceRestService.4"));
		}
		
		// ROOT is the query model whose modified() and archived() attributes the predicates below
		// refer to.
		BaseExecutionSequenceQueryModel.ExecutionSequenceQueryModel bqArtifact = BaseExecutionSequenceQueryModel.ExecutionSequenceQueryModel.ROOT;
		// find a reference to a search service
		IExecutionSequenceService searchService = getService(IExecutionSequenceService.class);
	
		// create a query
		IQuery searchQuery = IItemQuery.FACTORY.newInstance(searchService.getQueryModel());
		// Holds the bound values in the same order as their newDateTimeArg placeholders are
		// created; swapping the two adds would bind each bound to the other comparison.
		ArrayList<Object> queryParamList = new ArrayList<Object>();
		
		// add a predicate to the query
		searchQuery.distinct();
	
		IPredicate searchPredicate = null;
		// Lower bound inclusive and upper bound exclusive, so consecutive windows such as [0,100)
		// and [100,200) report an item modified at 100 only once.
		searchPredicate = bqArtifact.modified()._gtOrEq(searchQuery.newDateTimeArg());
		queryParamList.add(new Timestamp(modifiedFrom.longValue()));
		searchPredicate = searchPredicate._and(bqArtifact.modified()._lt(searchQuery.newDateTimeArg()));
		queryParamList.add(new Timestamp(modifiedTo.longValue()));
		
		if (searchPredicate == null)
			return null;
	
		searchQuery.filter(searchPredicate);
	
		// execute the query, limiting results to no more than 500 items
		searchQuery.setResultLimit(DEFAULT_RESULTLIMIT);
		// getArtifacts is inherited and turns the returned rows into information artifacts.
		return getArtifacts(runQuery(searchQuery,queryParamList,ALL_ARTIFACTS_PAGESIZE));
	
	}

	@Override
	public Collection<URIReference> getDeletedArtifactReferences(long from,
			long to) throws TeamRepositoryException {
		
		// Boxed for the same ordering check as in getModifiedArtifacts; the null tests cannot
		// fail.
		Long deletedFrom = from;
		Long deletedTo = to;
		
		// sanity check the input
		if (deletedFrom != null && deletedTo != null && deletedTo.compareTo(deletedFrom) < 0) {
			throw new TeamRepositoryException(Messages.getString("ExecutionSequenceRestService.4"));
		}
		
		BaseExecutionSequenceQueryModel.ExecutionSequenceQueryModel bqArtifact = BaseExecutionSequenceQueryModel.ExecutionSequenceQueryModel.ROOT;
		// find a reference to a search service
		IExecutionSequenceService searchService = getService(IExecutionSequenceService.class);
	
		// create a query
		IQuery searchQuery = IItemQuery.FACTORY.newInstance(searchService.getQueryModel());
		ArrayList<Object> queryParamList = new ArrayList<Object>();
		
		// add a predicate to the query
		searchQuery.distinct();
	
		IPredicate searchPredicate = null;
		// Only archived sequences count as deletions; the flag is combined with the same half-open
		// modified-time window, so an archived sequence is reported in the window holding its
		// modified time.
		searchPredicate = bqArtifact.archived()._isTrue();
		searchPredicate = searchPredicate._and(bqArtifact.modified()._gtOrEq(searchQuery.newDateTimeArg()));
		queryParamList.add(new Timestamp(deletedFrom.longValue()));
		searchPredicate = searchPredicate._and(bqArtifact.modified()._lt(searchQuery.newDateTimeArg()));
		queryParamList.add(new Timestamp(deletedTo.longValue()));
		
		
		if (searchPredicate == null)
			return null;
	
		searchQuery.filter(searchPredicate);
	
		// execute the query, limiting results to no more than 500 items
		searchQuery.setResultLimit(DEFAULT_RESULTLIMIT);
		// Deletions are reported as URI references built from the item handles, not as full
		// artifacts.
		return getURIReferencesFromItemHandles(runQuery(searchQuery,queryParamList,ALL_ARTIFACTS_PAGESIZE));
	}

}
