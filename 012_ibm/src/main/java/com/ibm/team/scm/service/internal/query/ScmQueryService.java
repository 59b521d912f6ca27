/*
 * Serves read-only repository queries for snapshots (baseline sets), baselines, components,
 * workspaces and streams, change sets, flows, locks, and component owners and visibilities. Most
 * public methods check their arguments before any transaction starts. They then pass an anonymous
 * runnable to runInTransaction, which supplies the ScmTransactionContext that the private search
 * helpers and the history-graph walks use. The list searches build a query-model predicate
 * together with a positional parameter list and run it through the server query service. They
 * check results with the read-access validator in batches, so callers see only items they may
 * read. Several searches clamp the requested limit to 512 and, when they stop early, report a
 * timestamp taken from the last returned item so the caller can continue from it.
 */
package com.ibm.team.scm.service.internal.query;

import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.internal.common.query.BaseProcessAreaQueryModel;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IContext;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IManagedItem;
import com.ibm.team.repository.common.IManagedItemHandle;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.RetryableDatabaseException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.Item;
import com.ibm.team.repository.common.model.ManagedItem;
import com.ibm.team.repository.common.model.query.BaseContributorQueryModel;
import com.ibm.team.repository.common.model.query.BaseManagedItemQueryModel;
import com.ibm.team.repository.common.query.IDataQuery;
import com.ibm.team.repository.common.query.IDataRow;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.IItemQueryPage;
import com.ibm.team.repository.common.query.ast.IDateTimeField;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.repository.common.query.ast.IQueryModel;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.service.IDataQueryResult;
import com.ibm.team.repository.service.IItemQueryResult;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.IServerQueryService;
import com.ibm.team.repository.service.ITransactionService;
import com.ibm.team.scm.common.FlowFlags;
import com.ibm.team.scm.common.IBaselineHandle;
import com.ibm.team.scm.common.IBaselineSet;
import com.ibm.team.scm.common.IBaselineSetHandle;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IRepositoryProgressMonitorHandle;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.dto.IBaselineSearchCriteria;
import com.ibm.team.scm.common.dto.IBaselineSetSearchCriteria;
import com.ibm.team.scm.common.dto.IChangeSetFlowReport;
import com.ibm.team.scm.common.dto.IChangeSetSearchCriteria;
import com.ibm.team.scm.common.dto.IComponentLockReport;
import com.ibm.team.scm.common.dto.IComponentSearchCriteria;
import com.ibm.team.scm.common.dto.IContributorDeferringScope;
import com.ibm.team.scm.common.dto.IGapFillingChangeSetsReportList;
import com.ibm.team.scm.common.dto.ILocateChangeSetsSearchCriteria;
import com.ibm.team.scm.common.dto.ILocateChangeSetsSearchResult;
import com.ibm.team.scm.common.dto.ILockSearchCriteria;
import com.ibm.team.scm.common.dto.ILockSearchResult;
import com.ibm.team.scm.common.dto.IReadScope;
import com.ibm.team.scm.common.dto.IStreamLockReport;
import com.ibm.team.scm.common.dto.ISynchronizationTimes;
import com.ibm.team.scm.common.dto.IVersionableLock;
import com.ibm.team.scm.common.dto.IWorkspaceSearchCriteria;
import com.ibm.team.scm.common.dto.QueryNodeExtendedAttrHelper;
import com.ibm.team.scm.common.internal.Baseline;
import com.ibm.team.scm.common.internal.ChangeSet;
import com.ibm.team.scm.common.internal.Component;
import com.ibm.team.scm.common.internal.ComponentEntry;
import com.ibm.team.scm.common.internal.ComponentEntryHandle;
import com.ibm.team.scm.common.internal.ComponentOwner;
import com.ibm.team.scm.common.internal.ComponentOwnerHandle;
import com.ibm.team.scm.common.internal.ConfigUtil;
import com.ibm.team.scm.common.internal.FlowEntry;
import com.ibm.team.scm.common.internal.IScmQueryService;
import com.ibm.team.scm.common.internal.ScmFactory;
import com.ibm.team.scm.common.internal.Workspace;
import com.ibm.team.scm.common.internal.WorkspaceHandle;
import com.ibm.team.scm.common.internal.dto.BaselineSearchCriteria;
import com.ibm.team.scm.common.internal.dto.BaselineSetSearchCriteria;
import com.ibm.team.scm.common.internal.dto.ChangeSetFlowReport;
import com.ibm.team.scm.common.internal.dto.ChangeSetSearchCriteria;
import com.ibm.team.scm.common.internal.dto.ComponentLocks;
import com.ibm.team.scm.common.internal.dto.ComponentSearchCriteria;
import com.ibm.team.scm.common.internal.dto.ContributorLocks;
import com.ibm.team.scm.common.internal.dto.DateRange;
import com.ibm.team.scm.common.internal.dto.FlowFilter;
import com.ibm.team.scm.common.internal.dto.ItemQueryResult;
import com.ibm.team.scm.common.internal.dto.LockSearchCriteria;
import com.ibm.team.scm.common.internal.dto.LockSearchResult;
import com.ibm.team.scm.common.internal.dto.NameFilter;
import com.ibm.team.scm.common.internal.dto.ProcessAreaScope;
import com.ibm.team.scm.common.internal.dto.ScmDtoFactory;
import com.ibm.team.scm.common.internal.dto.ScmQuery;
import com.ibm.team.scm.common.internal.dto.TeamAreaPrivateScope;
import com.ibm.team.scm.common.internal.dto.WorkspaceEnum;
import com.ibm.team.scm.common.internal.dto.WorkspaceLocks;
import com.ibm.team.scm.common.internal.dto.WorkspaceRefreshResult;
import com.ibm.team.scm.common.internal.dto.WorkspaceSearchCriteria;
import com.ibm.team.scm.common.internal.dto2.GenericQueryNode;
import com.ibm.team.scm.common.internal.query.BaseBaselineQueryModel;
import com.ibm.team.scm.common.internal.query.BaseBaselineSetQueryModel;
import com.ibm.team.scm.common.internal.query.BaseComponentEntryQueryModel;
import com.ibm.team.scm.common.internal.query.BaseComponentOwnerQueryModel;
import com.ibm.team.scm.common.internal.query.BaseComponentQueryModel;
import com.ibm.team.scm.common.internal.query.BaseSuspendedQueryModel;
import com.ibm.team.scm.common.internal.query.BaseWorkspaceQueryModel;
import com.ibm.team.scm.service.internal.AbstractScmService;
import com.ibm.team.scm.service.internal.ScmServiceInternal;
import com.ibm.team.scm.service.internal.ScmTransactionContext;
import com.ibm.team.scm.service.internal.db.metadata.graph.HistoryGraphNode;
import com.ibm.team.scm.service.internal.operations.FindGapFillingChangeSetsOperation;
import com.ibm.team.scm.service.internal.permissions.IScmReadAccessValidator;
import com.ibm.team.scm.service.internal.permissions.IVersionablePermissionProvider;
import com.ibm.team.scm.service.internal.permissions.ReadAccessUtils;
import com.ibm.team.scm.service.internal.permissions.VersionablePermissionsProvider;
import com.ibm.team.scm.service.internal.utils.ChangeSetUtils;
import com.ibm.team.scm.service.internal.utils.ComponentUtils;
import com.ibm.team.scm.service.internal.utils.FetchUtil;
import com.ibm.team.scm.service.internal.utils.HistoryGraphNodeCache;
import com.ibm.team.scm.service.internal.utils.HistoryGraphUtil;
import com.ibm.team.scm.service.internal.utils.Merger;
import com.ibm.team.scm.service.internal.utils.WorkspaceUtils;

import java.io.File;
import java.io.IOException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.Assert;

/**
 * Implements IScmQueryService on top of AbstractScmService, whose runInTransaction, assertLicense,
 * checkValidTransaction, getService and configuration lookups the query methods here rely on.
 */
@SuppressWarnings("restriction")
public class ScmQueryService extends AbstractScmService implements IScmQueryService {
    /**
     * Rejects a null criteria or a non-positive limit before opening a transaction, requires the
     * general read-access license, then runs searchForBaselineSets inside a transaction and
     * returns its ItemQueryResult unchanged.
     */
    public ItemQueryResult findBaselineSets(final IBaselineSetSearchCriteria criteria, final int maxResultSize, IRepositoryProgressMonitorHandle monitor) throws TeamRepositoryException {
        if (criteria == null)
            throw new TeamRepositoryException(new IllegalArgumentException());
        if (maxResultSize <= 0)
            throw new TeamRepositoryException(new IllegalArgumentException());
        assertLicense("com.ibm.team.scm.readaccess.general");
        return (ItemQueryResult)runInTransaction(true, new IScmTransactionContextRunnable() {
            public Object run(ScmTransactionContext rtc, IRepositoryProgressMonitorHandle monitor) throws TeamRepositoryException {
                return searchForBaselineSets(rtc, criteria, maxResultSize, monitor);
            }
        }, monitor);        
    }
  	/**
  	 * Builds one item query over snapshots from the optional workspace, process-area, date and
  	 * name parts of the criteria, runs it, and keeps only readable hits up to the clamped limit.
  	 * The result carries a continuation timestamp when hits were left over.
  	 */
  	protected ItemQueryResult searchForBaselineSets(ScmTransactionContext rtc,
	IBaselineSetSearchCriteria criteria, int maxResultSize,
	IRepositoryProgressMonitorHandle monitor)
			throws TeamRepositoryException {
		checkValidTransaction(6);
		
		BaseBaselineSetQueryModel.BaselineSetQueryModel root = BaseBaselineSetQueryModel.BaselineSetQueryModel.ROOT;
		IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(root);
		List<Object> parameters = new ArrayList<Object>();
		IPredicate filter = null;
		
		// Clamps the limit: a request for 1000 handles becomes 512, while a request for 20 stays
		// 20. The clamped value also sizes both buffers below and is the batch size used for read
		// checks.
		maxResultSize = Math.min(512, maxResultSize);
		
        // The interface is cast to its implementation class to reach the optional fields, so a
        // criteria object of any other class fails here with a ClassCastException.
        BaselineSetSearchCriteria crit = (BaselineSetSearchCriteria)criteria;
       
        IWorkspaceHandle ws = crit.getOptionalWorkspace();
 
        IScmReadAccessValidator validator = ReadAccessUtils.getFactory().getValidator(rtc);
        
        // Restricting to one workspace first requires read access to it, with an empty component
        // list, and then matches snapshots owned by that workspace. The handle is appended right
        // after its placeholder is created, which keeps the positional parameters in step with the
        // predicate.
        if (ws != null) {
            validator.checkReadAccess(ws, new IComponentHandle[0]);
            IPredicate subPredicate = root.owner()._eq(query.newItemHandleArg());
            filter = andPredicate(filter, subPredicate);
            parameters.add(ws);           
        }

        IProcessAreaHandle pArea = (IProcessAreaHandle) crit.getOptionalProcessArea();
        // Matches snapshots whose owner is a stream and whose owner's owner has the given process
        // area's item id. Only the item id is bound, so any state id on the handle plays no part.
        if (pArea != null) {
        	IPredicate p = root.owner().owner().itemId()._eq(query.newUUIDArg())
        		._and(root.owner().stream()._eq(true));
        	filter = andPredicate(filter, p);
        	parameters.add(pArea.getItemId());
        }
        
        DateRange range = crit.getOptionalDateRange();
        // Adds strict modified-after and modified-before bounds, so a snapshot modified exactly at
        // either instant is left out. A null range adds nothing.
        filter = filterDate(root, query, parameters, filter, range);

        NameFilter optionalNameFilter = crit.getOptionalNameFilter();
        // A null or empty pattern adds no name condition. Case-sensitive searches compare the
        // stored name. Case-insensitive ones compare the stored normalized name with the pattern
        // folded by getNormalizedName. Non-exact searches are prefix matches: the pattern "rel"
        // becomes the LIKE argument "rel%", with backslash as the escape character. The caller's
        // pattern is appended to, not escaped.
        if (optionalNameFilter != null && optionalNameFilter.getMatchPattern() != null && !optionalNameFilter.getMatchPattern().equals("")) {
            IPredicate itemNamePredicate = null;
            boolean isExact = optionalNameFilter.isExact();
            boolean ignoreCase = optionalNameFilter.isIgnoreCase();
            String name = optionalNameFilter.getMatchPattern();
            if (!ignoreCase) {
                if (!name.equals("")) {
                    if (isExact){
                        itemNamePredicate = root.name()._eq(query.newStringArg());
                        parameters.add(name);
                    }
                    else{
                        itemNamePredicate = root.name()._like(query.newStringArg(), '\\');
                        parameters.add(name + '%');
                    }
                }
            } else {
                name = getNormalizedName(name);
                if (!name.equals("")) {
                    if (isExact){
                        itemNamePredicate = root.normalizedName()._eq(query.newStringArg());
                        parameters.add(name);
                    }
                    else{
                        itemNamePredicate = root.normalizedName()._like(query.newStringArg(), '\\');
                        parameters.add(name + '%');
                    }
                }
            }
            filter = andPredicate(filter, itemNamePredicate);
        }
        
        query.filter(filter);
        
        // The sort key is the modification time, newest first unless oldest-first is requested.
        // createQueryResult reads the same field for the continuation timestamp, so the timestamp
        // marks where this ordering stopped.
        if (crit.isOldestFirst()){
            query.orderByAsc(root.modified());
        }
        else{
            query.orderByDsc(root.modified());
        }
        
        IServerQueryService qsvc = (IServerQueryService) rtc.service(IServerQueryService.class);
        
        // result holds readable handles up to the limit, and nextPage buffers raw query hits. Read
        // access is therefore checked one batch of maxResultSize handles at a time rather than
        // handle by handle.
        ArrayList<IBaselineSetHandle> result = new ArrayList<IBaselineSetHandle>(maxResultSize);
        List<IBaselineSetHandle> nextPage = new ArrayList<IBaselineSetHandle>(maxResultSize);
        
        boolean queryDone = false;
        IItemQueryResult page = qsvc.queryItems(query, parameters.toArray());
        
        // leaving early keeps queryDone false so the last timestamp is reported
        paging: try {
            boolean hasNext;
            // Each pass takes at most one hit. A batch is filtered when it reaches maxResultSize
            // or, once the query is exhausted, if any hits remain. Example with limit 3: A, B and
            // C fill a batch, B is unreadable, so result is [A, C]. Then D, E and F fill the next
            // batch, all readable, and 2 + 3 exceeds 3, so only D is added and the loop breaks
            // with [A, C, D].
            do{
                hasNext = page.hasNext();
                boolean doFilter;
                if (hasNext){
                    nextPage.add((IBaselineSetHandle) page.nextHandle());
                    doFilter = nextPage.size() == maxResultSize;
                }
                else{
                    doFilter = !nextPage.isEmpty();
                }
                if (doFilter){
                    List<IBaselineSetHandle> filtered = validator.filterForReadAccess(nextPage);
                    // A batch that brings result exactly to the limit does not break. Paging goes
                    // on, and the next non-empty filtered batch overflows, adds zero items through
                    // subList(0, 0) and breaks. Batches that filter down to nothing let the query
                    // run to its end.
                    if (filtered.size() + result.size() > maxResultSize){
                        result.addAll(filtered.subList(0,maxResultSize - result.size()));
                        break paging;
                    }
                    else{
                        result.addAll(filtered);
                        nextPage.clear();
                    }
                }
            } while (hasNext);
            // Reached only when the query runs out of hits, so createQueryResult leaves the last
            // timestamp unset.
            queryDone = true;
            
        } finally {
            // The query result is closed on every exit, including the labelled break and any
            // exception from the validator.
            page.close();
        }

        ItemQueryResult iqr = createQueryResult(rtc, result, queryDone);
        return iqr;
	}

	/**
	 * Same strict date bounds as filterDate, but for queries rooted at ComponentOwner: the bound
	 * is the owned component's modified time, reached through the owner record. Start is added
	 * before end, matching the order the placeholders are created. A null range or bound leaves
	 * filter unchanged.
	 */
	private IPredicate filterDateByOwner(BaseComponentOwnerQueryModel.ComponentOwnerQueryModel root, IItemQuery query,
			List<Object> parameters, IPredicate filter, DateRange range) {
		if (range != null){
            Timestamp start = range.getStart();
            if (start != null){
                IPredicate subPredicate = root.component().modified()._gt(query.newDateTimeArg());
                filter = andPredicate(filter, subPredicate);
                parameters.add(start);
            }
            Timestamp end = range.getEnd();
            if (end != null){
                IPredicate subPredicate = root.component().modified()._lt(query.newDateTimeArg());
                filter = andPredicate(filter, subPredicate);
                parameters.add(end);
            }
		}
		return filter;
	}

	/**
	 * Adds strict modified-time bounds to any managed-item query model. For example, start 10:00
	 * and end 11:00 keep an item modified at 10:30 and drop items modified at exactly 10:00 or
	 * 11:00. Each bound appends one parameter right after its placeholder, and a null range
	 * returns filter as passed.
	 */
	private IPredicate filterDate(BaseManagedItemQueryModel root, IItemQuery query,
			List<Object> parameters, IPredicate filter, DateRange range){
		if (range != null){
            Timestamp start = range.getStart();
            if (start != null){
                IPredicate subPredicate = root.modified()._gt(query.newDateTimeArg());
                filter = andPredicate(filter, subPredicate);
                parameters.add(start);
            }
            Timestamp end = range.getEnd();
            if (end != null){
                IPredicate subPredicate = root.modified()._lt(query.newDateTimeArg());
                filter = andPredicate(filter, subPredicate);
                parameters.add(end);
            }
		}
		return filter;
	}
	
	/**
	 * Baseline variant that bounds creationDate rather than modified. It matches the creation-date
	 * ordering and continuation timestamp used by searchForBaselines, and its bounds are strict in
	 * the same way.
	 */
	private IPredicate filterCreationDate(BaseBaselineQueryModel.BaselineQueryModel root, IItemQuery query,
			List<Object> parameters, IPredicate filter, DateRange range){
		if (range != null){
            Timestamp start = range.getStart();
            if (start != null){
                IPredicate subPredicate = root.creationDate()._gt(query.newDateTimeArg());
                filter = andPredicate(filter, subPredicate);
                parameters.add(start);
            }
            Timestamp end = range.getEnd();
            if (end != null){
                IPredicate subPredicate = root.creationDate()._lt(query.newDateTimeArg());
                filter = andPredicate(filter, subPredicate);
                parameters.add(end);
            }
		}
		return filter;
	}
    
    /**
     * Like findBaselineSets, except that a component is mandatory because every baseline query is
     * scoped to one component. A null criteria, a non-positive limit or a missing component is
     * rejected before any transaction or license check.
     */
    public ItemQueryResult findBaselines(final IBaselineSearchCriteria criteria, final int maxResultSize, IRepositoryProgressMonitorHandle monitor) throws TeamRepositoryException {
        if (criteria == null)
            throw new TeamRepositoryException(new IllegalArgumentException());
        if (maxResultSize <= 0)
            throw new TeamRepositoryException(new IllegalArgumentException());
        if (criteria.getRequiredComponent() == null)
            throw new TeamRepositoryException(new IllegalArgumentException());
        assertLicense("com.ibm.team.scm.readaccess.general");
        return (ItemQueryResult)runInTransaction(true, new IScmTransactionContextRunnable() {
            public Object run(ScmTransactionContext rtc, IRepositoryProgressMonitorHandle monitor) throws TeamRepositoryException {
                return searchForBaselines(rtc, criteria, maxResultSize, monitor);
            }
        }, monitor);        
    }  
    
    /**
     * Searches baselines of one component, optionally narrowed by creator, creation date and name.
     * It orders by creation date and pages readable hits exactly as searchForBaselineSets does,
     * and it reports a creation-date timestamp when it stops early.
     */
    private ItemQueryResult searchForBaselines(ScmTransactionContext rtc, IBaselineSearchCriteria criteria, int maxResultSize, IRepositoryProgressMonitorHandle progress) throws TeamRepositoryException{
    	checkValidTransaction(6);
		
		BaseBaselineQueryModel.BaselineQueryModel root = BaseBaselineQueryModel.BaselineQueryModel.ROOT;
		IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(root);
		List<Object> parameters = new ArrayList<Object>();
		
		// Read access to the component is checked before anything is queried. The component handle
		// then becomes the first parameter, bound to the first placeholder in the filter.
		ReadAccessUtils.getFactory().getValidator(rtc).checkReadAccess(criteria.getRequiredComponent());

		IPredicate filter = root.component()._eq(query.newItemHandleArg());
		parameters.add(criteria.getRequiredComponent());
		
		maxResultSize = Math.min(512, maxResultSize);
		
        BaselineSearchCriteria crit = (BaselineSearchCriteria) criteria;

        // An empty creator list means no restriction. Otherwise a baseline's modifiedBy must be
        // one of the listed contributors, which createInListCondition expresses as one predicate
        // plus its own parameter values, appended in order.
        List<IContributorHandle> owners = crit.getFilterByCreatorOptional();
        
        if (!owners.isEmpty()) {
            QueryExpression condition = createInListCondition(query, root.modifiedBy(), owners);
            filter = andPredicate(filter, condition.predicate);
            parameters.addAll(condition.parameters);
        }

        DateRange range = crit.getOptionalDateRange();
        // Bounds creation time strictly, e.g. a baseline created exactly at the range start is
        // excluded.
        filter = filterCreationDate(root, query, parameters, filter, range);

        NameFilter optionalNameFilter = crit.getOptionalNameFilter();
        if (optionalNameFilter != null && optionalNameFilter.getMatchPattern() != null && !optionalNameFilter.getMatchPattern().equals("")) {
            IPredicate itemNamePredicate = null;
            boolean isExact = optionalNameFilter.isExact();
            boolean ignoreCase = optionalNameFilter.isIgnoreCase();
            String name = optionalNameFilter.getMatchPattern();
            // Case-sensitive names match the stored name, exact or as a prefix with "%" appended.
            // Case-insensitive names go through getNormalizedName and match the normalized column
            // the same two ways.
            if (!ignoreCase) {
                if (!name.equals("")) {
                    if (isExact){
                        itemNamePredicate = root.name()._eq(query.newStringArg());
                        parameters.add(name);
                    }
                    else{
                        itemNamePredicate = root.name()._like(query.newStringArg(), '\\');
                        parameters.add(name + '%');
                    }
                }
            } else {
            	if (!name.equals("")){
            		name = getNormalizedName(name);
	                if (isExact){
	                    itemNamePredicate = root.normalizedName()._eq(query.newStringArg());
	                    parameters.add(name);
	                }
	                else{
	                    itemNamePredicate = root.normalizedName()._like(query.newStringArg(), '\\');
	                    parameters.add(name + '%');
	                }
            	}
            }
            filter = andPredicate(filter, itemNamePredicate);
        }
        
        query.filter(filter);
        
        // Creation-date ordering, newest first by default. The continuation timestamp below uses
        // the same field, so it stays consistent with this sort.
        if (crit.isOldestFirst()){
            query.orderByAsc(root.creationDate());
        }
        else{
            query.orderByDsc(root.creationDate());
        }
    	
    	IServerQueryService qsvc = (IServerQueryService) rtc.service(IServerQueryService.class);
        
        ArrayList<IBaselineHandle> result = new ArrayList<IBaselineHandle>(maxResultSize);
        List<IBaselineHandle> nextPage = new ArrayList<IBaselineHandle>(maxResultSize);
        
        boolean queryDone = false;
        IItemQueryResult page = qsvc.queryItems(query, parameters.toArray());
        // The validator is taken from the same transaction context that the component check used
        // above.
        IScmReadAccessValidator validator = ReadAccessUtils.getFactory().getValidator(rtc);
        paging: try {
            boolean hasNext;
            do{
                hasNext = page.hasNext();
                boolean doFilter;
                if (hasNext){
                    nextPage.add((IBaselineHandle) page.nextHandle());
                    doFilter = nextPage.size() == maxResultSize;
                }
                else{
                    doFilter = !nextPage.isEmpty();
                }
                if (doFilter){
                    List<IBaselineHandle> filtered = validator.filterForReadAccess(nextPage);
                    if (filtered.size() + result.size() > maxResultSize){
                        result.addAll(filtered.subList(0,maxResultSize - result.size()));
                        break paging;
                    }
                    else{
                        result.addAll(filtered);
                        nextPage.clear();
                    }
                }
            } while (hasNext);
            queryDone = true;
            
        } finally {
            page.close();
        }

        // Builds the result by hand rather than through createQueryResult. When paging stopped
        // early, the last baseline is fetched and its creation date, matching this query's sort
        // key, becomes the timestamp a follow-up search can start from.
        ItemQueryResult iqr = ScmDtoFactory.eINSTANCE.createItemQueryResult();
        iqr.getItemHandles().addAll(result);
        if(!queryDone && result.size() > 0) {
            IItemHandle w = result.get(result.size()-1);
            Baseline baseline = (Baseline) rtc.fetchLatest(w);
            iqr.setLastTimestamp(baseline.getCreationDate());
        }
        
        return iqr;
        
    }
    
    /**
     * Collects the names of workspaces and streams owned by owner that the caller may read. Ids
     * come from a data query and become handles without state ids, and they are processed in
     * batches of 2048. Each batch is fetched, validated item by item, and the names of readable
     * items go into a HashSet. The set drops duplicate names and loses the name ordering of the
     * query, so the returned array has no defined order.
     */
    public String[] findWorkspaceNames(final IAuditableHandle owner, IRepositoryProgressMonitorHandle monitor) throws TeamRepositoryException {
    	final HashSet<String> result = new HashSet<String>();
    	runInTransaction(true, new IScmTransactionContextRunnable() {
            public Object run(ScmTransactionContext rtc, IRepositoryProgressMonitorHandle monitor) throws TeamRepositoryException {
    		    IServerQueryService querySvc = (IServerQueryService) rtc.service(IServerQueryService.class);
            	
    		    BaseWorkspaceQueryModel.WorkspaceQueryModel root = BaseWorkspaceQueryModel.WorkspaceQueryModel.ROOT;
    		    IDataQuery query = (IDataQuery) IDataQuery.FACTORY.newInstance(root);
            	query.select(root.itemId());
            	query.filter(root.owner()._eq(query.newItemHandleArg()));
            	query.orderByAsc(root.name());

            	ArrayList<IWorkspaceHandle> workspaceHandles = new ArrayList<IWorkspaceHandle>(2048);
                // The owner handle is the only parameter, bound to the single item-handle
                // placeholder in the filter.
                IDataQueryResult page = querySvc.queryData(query, new Object[] { owner });
                IScmReadAccessValidator validator = ReadAccessUtils.getFactory().getValidator(rtc);
                
                try {
                    boolean hasNext;
                    do{
                        hasNext = page.hasNext();
                        boolean doFilter;
                        if (hasNext){
                            IDataRow row = page.nextDataRow();
                            UUID itemId = row.getUUID(0);
                            // A handle built from the id alone, with a null state id, so
                            // fetchLatest below reads the current state of each workspace.
                            workspaceHandles.add((IWorkspaceHandle) IWorkspace.ITEM_TYPE.createItemHandle(itemId, null));
                            doFilter = workspaceHandles.size() == 2048;
                        }
                        else{
                            doFilter = !workspaceHandles.isEmpty();
                        }
                        if (doFilter){
                        	// The batch is fetched before validation because validateManagedItems
                        	// takes full items, not handles.
                        	List<Workspace> workspaces = rtc.fetchLatest(workspaceHandles);
                        	// validateManagedItems returns one flag per item in the same order, so
                        	// readAccess[i] belongs to workspaces.get(i).
                        	boolean[] readAccess = validator.validateManagedItems(workspaces.toArray(new IWorkspace[workspaces.size()]));
                        	for (int i = 0 ; i < readAccess.length ; i++){
                        		Workspace ws = workspaces.get(i);
                        		boolean read = readAccess[i];
                        		if (read)
                        			result.add(ws.getName());
                        	}
                            // The buffer is cleared for reuse. The do-while runs one extra pass
                            // after the last hit so that a final partial batch is still fetched
                            // and checked.
                            workspaceHandles.clear();
                        }
                    } while (hasNext);
                } finally {
                    page.close();
                }            	
            	return null;
            }
        }, monitor);        
    	return result.toArray(new String[result.size()]);    	
    }
    
    /**
     * Returns the distinct names of all components the caller may read. It uses the same 2048-item
     * batching, fetch and per-item validation as findWorkspaceNames, and likewise has no defined
     * order in the returned array.
     */
    public String[] findComponentNames(IRepositoryProgressMonitorHandle monitor) throws TeamRepositoryException {
        final Set<String> result = new HashSet<String>();
        runInTransaction(true, new IScmTransactionContextRunnable() {
            public Object run(ScmTransactionContext rtc, IRepositoryProgressMonitorHandle monitor) throws TeamRepositoryException {
                IServerQueryService querySvc = (IServerQueryService) rtc.service(IServerQueryService.class);
                
                BaseComponentQueryModel.ComponentQueryModel root = BaseComponentQueryModel.ComponentQueryModel.ROOT;
                IDataQuery query = (IDataQuery) IDataQuery.FACTORY.newInstance(root);
                query.select(root.itemId());
                query.orderByAsc(root.name());

                ArrayList<IComponentHandle> componentHandles = new ArrayList<IComponentHandle>(2048);
                // No filter and no parameters, so every component row is read and only the read
                // check below narrows the set.
                IDataQueryResult page = querySvc.queryData(query, new Object[] {  });
                IScmReadAccessValidator validator = ReadAccessUtils.getFactory().getValidator(rtc);
                
                try {
                    boolean hasNext;
                    do{
                        hasNext = page.hasNext();
                        boolean doFilter;
                        if (hasNext){
                            IDataRow row = page.nextDataRow();
                            UUID itemId = row.getUUID(0);
                            componentHandles.add((IComponentHandle) IComponent.ITEM_TYPE.createItemHandle(itemId, null));
                            doFilter = componentHandles.size() == 2048;
                        }
                        else{
                            doFilter = !componentHandles.isEmpty();
                        }
                        if (doFilter){
                            List<Component> components = rtc.fetchLatest(componentHandles);
                            boolean[] readAccess = validator.validateManagedItems(components.toArray(new IComponent[components.size()]));
                            for (int i = 0 ; i < readAccess.length ; i++){
                                Component comp = components.get(i);
                                boolean read = readAccess[i];
                                if (read)
                                    result.add(comp.getName());
                            }
                            componentHandles.clear();
                        }
                    } while (hasNext);
                } finally {
                    page.close();
                }              
                return null;
            }
        }, monitor);   
        return result.toArray(new String[result.size()]);     
    }

    /**
     * Searches components by optional owners, name and modification date. Owner filtering switches
     * the whole query to ComponentOwner records, whose component handles are then extracted before
     * the read check. The paging, clamping and continuation timestamp follow
     * searchForBaselineSets.
     */
    private ItemQueryResult searchForComponents(ScmTransactionContext rtc, IComponentSearchCriteria criteria, int maxResultSize,
            IRepositoryProgressMonitorHandle progress) throws TeamRepositoryException {
        checkValidTransaction(6);
        
        BaseComponentQueryModel.ComponentQueryModel root = BaseComponentQueryModel.ComponentQueryModel.ROOT;
        ComponentSearchCriteria crit = (ComponentSearchCriteria)criteria;
        BaseComponentOwnerQueryModel.ComponentOwnerQueryModel ownerRoot = BaseComponentOwnerQueryModel.ComponentOwnerQueryModel.ROOT;
        
        
        maxResultSize = Math.min(maxResultSize, 512);

        List<IAuditableHandle> owners = crit.getFilterByOwnerOptional();
        List<Object> parameters = new ArrayList<Object>();
        IItemQuery query = null;
        IPredicate filter = null;
        
        // With owners given, the query runs over ComponentOwner records, which link a component to
        // its owner. Name and date conditions and the ordering then go through getRoot to the
        // linked component. Without owners the query runs directly on components.
        boolean byOwner = !owners.isEmpty();
        if (byOwner){
            query = (IItemQuery) IItemQuery.FACTORY.newInstance(ownerRoot);
            QueryExpression condition = createInListCondition(query, ownerRoot.owner(), owners);
            filter = andPredicate(filter, condition.predicate);
            parameters.addAll(condition.parameters);
        }
        else{
            query = (IItemQuery) IItemQuery.FACTORY.newInstance(root);
        }

        if (crit.getOptionalNameFilter() != null ){
            if (crit.getOptionalNameFilter().getMatchPattern() != null && !crit.getOptionalNameFilter().getMatchPattern().equals("")) {
                boolean isExact = crit.getOptionalNameFilter().isExact();
                boolean ignoreCase = crit.getOptionalNameFilter().isIgnoreCase();
                String name = crit.getOptionalNameFilter().getMatchPattern();
                if (!ignoreCase) {
                    if (!name.equals("")) {
                        IPredicate subPredicate = null;
                        if (isExact){
                            // getRoot returns the component reached through the owner record when
                            // byOwner is set, so the same name predicate works for both query
                            // roots.
                            subPredicate = getRoot(byOwner, root, ownerRoot).name()._eq(query.newStringArg());
                            parameters.add(name);
                        }
                        else{
                        	subPredicate = getRoot(byOwner, root, ownerRoot).name()._like(query.newStringArg(), '\\');
                        	parameters.add(name + '%');
                        }
                        filter = andPredicate(filter, subPredicate);
                    }
                } else {
                	// Case-insensitive names are folded with getNormalizedName and matched against
                	// the normalized column, exactly or as a prefix with "%" appended.
                	if (!name.equals("")){
                		name = getNormalizedName(name);
                		IPredicate subPredicate = null;
		                if (isExact){
		                	subPredicate = getRoot(byOwner, root, ownerRoot).normalizedName()._eq(query.newStringArg());
		                    parameters.add(name);
		                }
		                else{
		                	subPredicate = getRoot(byOwner, root, ownerRoot).normalizedName()._like(query.newStringArg(), '\\');
		                	parameters.add(name + '%');
		                }
                		filter = andPredicate(filter, subPredicate); 
                	}	
                }
            }
        }
        
        DateRange range = crit.getOptionalDateRange();
        // Date bounds must use the owner-rooted helper when the query root is ComponentOwner.
        // filterDate only accepts a managed-item model, which the owner root is not.
        if (byOwner){
            filter = filterDateByOwner(ownerRoot, query, parameters, filter, range);
        }
        else{
            filter = filterDate(root, query, parameters, filter, range);
        }
        
        IDateTimeField modified = getRoot(byOwner, root, ownerRoot).modified();
        if (crit.isOldestFirst()){
            query.orderByAsc(modified);
        }
        else{
            query.orderByDsc(modified);
        }
        
        // With no owner, name or date condition the filter stays null. The query is then left
        // unfiltered and returns every component, newest first, up to the limit.
        if (filter != null)
        	query.filter(filter);
        
        IServerQueryService qsvc = (IServerQueryService) rtc.service(IServerQueryService.class);
        
        ArrayList<IComponentHandle> result = new ArrayList<IComponentHandle>(maxResultSize);
        // Typed as IItemHandle because the hits are ComponentOwner handles in the owner case and
        // component handles otherwise.
        ArrayList<IItemHandle> nextPage = new ArrayList<IItemHandle>(maxResultSize);
        
        boolean queryDone = false;
        IItemQueryResult page = qsvc.queryItems(query, parameters.toArray());
        IScmReadAccessValidator validator = ReadAccessUtils.getFactory().getValidator(rtc);
        
        paging: try {
            boolean hasNext;
            do{
                
                hasNext = page.hasNext();
                boolean doFilter;
                if (hasNext){
                    nextPage.add((IItemHandle) page.nextHandle());
                    doFilter = nextPage.size() == maxResultSize;
                }
                else{
                    doFilter = !nextPage.isEmpty();
                }
                if (doFilter){
                    List<IComponentHandle> itemHandles;
                    if (byOwner){
                        // Owner records are fetched only to read their component. The resulting
                        // component handles keep the order of the batch, so the sort order is
                        // preserved through the read check.
                        List<ComponentOwner> componentOwners = rtc.fetchLatest(nextPage);
                        itemHandles = new ArrayList<IComponentHandle>(componentOwners.size());
                        for (ComponentOwner o : componentOwners){
                            itemHandles.add(o.getComponent());
                        }
                    }
                    else{
                        // the query runs on the component root, so the page holds component handles
                        itemHandles = (ArrayList<IComponentHandle>) (ArrayList<?>) nextPage; 
                    }
                    // The read check is done on components, not on owner records, so visibility
                    // follows each component's own permissions.
                    List<IComponentHandle> filtered = validator.filterForReadAccess(itemHandles);
                    if (filtered.size() + result.size() > maxResultSize){
                        result.addAll(filtered.subList(0,maxResultSize - result.size()));
                        break paging;
                    }
                    else{
                        result.addAll(filtered);
                        nextPage.clear();
                    }
                }
            } while (hasNext);
            queryDone = true;
            
        } finally {
            page.close();
        }

        ItemQueryResult iqr = createQueryResult(rtc, result, queryDone);
        return iqr;
    }
    
    
    
    /**
     * Chooses which component model receives name, date and ordering conditions: the component
     * behind the owner record when querying ComponentOwner, or the component root itself
     * otherwise.
     */
    private BaseComponentQueryModel.ComponentQueryModel getRoot(boolean byOwner, BaseComponentQueryModel.ComponentQueryModel root,
			BaseComponentOwnerQueryModel.ComponentOwnerQueryModel ownerRoot){
    	return byOwner ? ownerRoot.component() : root;
    }

    /**
     * Applies the usual null-criteria and positive-limit checks, then runs searchForComponents
     * inside a transaction.
     */
    public ItemQueryResult findComponents(final IComponentSearchCriteria criteria, final int maxResultSize, IRepositoryProgressMonitorHandle monitor) throws TeamRepositoryException {
        if (criteria == null)
            throw new TeamRepositoryException(new IllegalArgumentException());
        if (maxResultSize <= 0)
            throw new TeamRepositoryException(new IllegalArgumentException());
        
        return (ItemQueryResult)runInTransaction(true, new IScmTransactionContextRunnable() {
            public Object run(ScmTransactionContext rtc, IRepositoryProgressMonitorHandle monitor) throws TeamRepositoryException {
                return searchForComponents(rtc, criteria, maxResultSize, monitor);
            }
        }, monitor);        
    }
    
    
    /**
     * Checks the criteria and limit, then runs searchForWorkspaces inside a transaction. The
     * progress handle given by the caller becomes the transaction's monitor.
     */
    public ItemQueryResult findWorkspaces(final IWorkspaceSearchCriteria criteria, final int maxResultSize, IRepositoryProgressMonitorHandle progress) throws TeamRepositoryException {
        if (criteria == null)
            throw new TeamRepositoryException(new IllegalArgumentException());
        if (maxResultSize <= 0)
            throw new TeamRepositoryException(new IllegalArgumentException());
        
        return (ItemQueryResult)runInTransaction(true, new IScmTransactionContextRunnable() {
            public Object run(ScmTransactionContext rtc, IRepositoryProgressMonitorHandle monitor) throws TeamRepositoryException {
                return searchForWorkspaces(rtc, criteria, maxResultSize, monitor);
            }
        }, progress);
    }
    
    /**
     * Finds readable workspaces and streams whose component entry history contains the given
     * change set, narrowed further by the workspace criteria. The limit is clamped to 512 in the
     * helper.
     */
    public ItemQueryResult findWorkspacesForChangeset(final IChangeSetHandle changeSet, final IWorkspaceSearchCriteria additionalWorkspaceFilter,
            final int expectedMaximumResultSize, IRepositoryProgressMonitorHandle repoMonitor) throws TeamRepositoryException {
        if (changeSet == null)
            throw new TeamRepositoryException(new IllegalArgumentException());
        if (additionalWorkspaceFilter == null)
            throw new TeamRepositoryException(new IllegalArgumentException());
        if (expectedMaximumResultSize <= 0)
            throw new TeamRepositoryException(new IllegalArgumentException());

        return (ItemQueryResult) runInTransaction(true, new IScmTransactionContextRunnable() {
            public Object run(ScmTransactionContext rtc, IRepositoryProgressMonitorHandle monitor) throws TeamRepositoryException {
                return searchForWorkspacesForChangeset(rtc, changeSet, additionalWorkspaceFilter, expectedMaximumResultSize);
            }
        }, repoMonitor);
    }
    
    /**
     * Finds readable workspaces and streams that contain the given component, narrowed further by
     * the workspace criteria. Arguments are checked before the transaction starts.
     */
    public ItemQueryResult findWorkspacesForComponent(final IComponentHandle component, final IWorkspaceSearchCriteria additionalWorkspaceFilter,
            final int expectedMaximumResultSize, IRepositoryProgressMonitorHandle repoMonitor) throws TeamRepositoryException {
        if (component == null)
            throw new TeamRepositoryException(new IllegalArgumentException());
        if (additionalWorkspaceFilter == null)
            throw new TeamRepositoryException(new IllegalArgumentException());
        if (expectedMaximumResultSize <= 0)
            throw new TeamRepositoryException(new IllegalArgumentException());

        return (ItemQueryResult) runInTransaction(true, new IScmTransactionContextRunnable() {
            public Object run(ScmTransactionContext rtc, IRepositoryProgressMonitorHandle monitor) throws TeamRepositoryException {
                return searchForWorkspacesForComponent(rtc, component, additionalWorkspaceFilter, expectedMaximumResultSize);
            }

        }, repoMonitor);
    }
    
    
    /**
     * Queries component entries for the component, with the workspace criteria applied to each
     * entry's workspace. It then fetches and validates workspaces one at a time until the clamped
     * limit is reached.
     */
    private ItemQueryResult searchForWorkspacesForComponent(ScmTransactionContext rtc, IComponentHandle component, IWorkspaceSearchCriteria additionalWorkspaceFilter,
            int expectedMaximumResultSize) throws TeamRepositoryException {
        checkValidTransaction(6);
        
        IScmReadAccessValidator validator = ReadAccessUtils.getFactory().getValidator(rtc);
        
        validator.checkReadAccess(component);
        
        IServerQueryService queryService = (IServerQueryService) rtc.service(IServerQueryService.class);
        
        BaseComponentEntryQueryModel.ComponentEntryQueryModel ceroot = BaseComponentEntryQueryModel.ComponentEntryQueryModel.ROOT;
        int maxResultSize = Math.min(expectedMaximumResultSize, 512);
        
        // Building the criteria on the component-entry root makes reduceToWorkspace navigate to
        // each entry's workspace. Kind, owner, flow, date and name conditions and the
        // modified-time ordering therefore all apply to that workspace.
        ItemQuery queryResult = createSearchCriteriaQuery(additionalWorkspaceFilter, validator, ceroot, (IItemQuery) IItemQuery.FACTORY.newInstance(ceroot));
        
        // The component condition is added after all criteria conditions, and the component handle
        // is appended after every criteria parameter. This matches the order in which its
        // placeholder was created.
        IPredicate filter = andPredicate(queryResult.filter, ceroot.component()._eq(queryResult.query.newItemHandleArg()));
		queryResult.parms.add(component);
		
        queryResult.query.filter(filter);
        
        List<IWorkspaceHandle> result = new ArrayList<IWorkspaceHandle>();
        IItemQueryResult page = queryService.queryItems(queryResult.query,
                queryResult.parms.toArray(new Object[queryResult.parms.size()]));
        Timestamp last = null;
        try {
            // Each entry and then its workspace are fetched individually. An unreadable workspace
            // is skipped and does not count toward the limit.
            while (page.hasNext()) {
                ComponentEntryHandle ceh = (ComponentEntryHandle) page.nextHandle();
                ComponentEntry ce = (ComponentEntry) rtc.fetchLatest(ceh);
                IWorkspace ws = (IWorkspace) rtc.fetchLatest(ce.getWorkspace());
                if (validator.validateManagedItem(ws)) {
                    result.add(ce.getWorkspace());
                    // When the limit is reached, this workspace's modified time becomes the
                    // continuation timestamp and the scan stops. If the entries run out first, the
                    // timestamp stays null, meaning nothing is left.
                    if (result.size() == maxResultSize) {
                        last = (Timestamp) ws.modified();
                        break;
                    }
                }
            }
        } finally {
            page.close();
        }
        ItemQueryResult r = ScmDtoFactory.eINSTANCE.createItemQueryResult();
        r.setLastTimestamp(last);
        r.getItemHandles().addAll(result);
        return r;
    }
    
    /**
     * Like searchForWorkspacesForComponent, but only entries for the change set's component
     * qualify, and only when walking the entry's history graph reaches a node for that change set.
     */
    private ItemQueryResult searchForWorkspacesForChangeset(ScmTransactionContext rtc, IChangeSetHandle changeSet, IWorkspaceSearchCriteria additionalWorkspaceFilter,
            int expectedMaximumResultSize) throws TeamRepositoryException {
        checkValidTransaction(6);        

        IScmReadAccessValidator validator = ReadAccessUtils.getFactory().getValidator(rtc);
        
        // Read access to the change set is required. It is then fetched to learn its component,
        // which narrows the entry query.
        validator.checkReadAccess(new IChangeSetHandle[] { changeSet });

        ChangeSet cs = (ChangeSet)rtc.fetchLatest(changeSet);
        
        IServerQueryService queryService = (IServerQueryService) rtc.service(IServerQueryService.class);
        
        BaseComponentEntryQueryModel.ComponentEntryQueryModel ceroot = BaseComponentEntryQueryModel.ComponentEntryQueryModel.ROOT;
        int maxResultSize = Math.min(expectedMaximumResultSize, 512);
        
        ItemQuery queryResult = createSearchCriteriaQuery(additionalWorkspaceFilter, validator, ceroot, (IItemQuery) IItemQuery.FACTORY.newInstance(ceroot));
        
        IPredicate filter = andPredicate(queryResult.filter, ceroot.component()._eq(queryResult.query.newItemHandleArg()));
		// The change set's component fills the last placeholder, after the criteria parameters.
		queryResult.parms.add(cs.getComponent());
		
        queryResult.query.filter(filter);
        
        List<IWorkspaceHandle> result = new ArrayList<IWorkspaceHandle>();
        IItemQueryResult page = queryService.queryItems(queryResult.query,
                queryResult.parms.toArray(new Object[queryResult.parms.size()]));
        Timestamp last = null;
        try {
            outer : while (page.hasNext()) {
                ComponentEntryHandle ceh = (ComponentEntryHandle) page.nextHandle();
                ComponentEntry ce = (ComponentEntry) rtc.fetchLatest(ceh);

                // The walk starts from the entry's current history node and stops at the first
                // node naming the change set.
                String hash = ce.getHistoryGraphNode();
                Merger.ScmIterator<HistoryGraphNode> iterator = rtc.getHistoryGraphNodeIterator(hash);
                try {
                    while (iterator.hasNext(100)) {
                        HistoryGraphNode next = iterator.next(1);
                        // On a match the workspace is validated and, if readable, recorded.
                        // continue outer then moves on to the next entry, so each entry
                        // contributes at most once, and the inner finally still closes its
                        // iterator.
                        if (cs.getItemId().equals(next.getChangeSetId())) {
                            IWorkspace ws = (IWorkspace) rtc.fetchLatest(ce.getWorkspace());
                            if (validator.validateManagedItem(ws)) {
                                result.add(ce.getWorkspace());
                                // When the result reaches the limit, that workspace's modified
                                // time is kept as the last timestamp.
                                if (result.size() == maxResultSize) {
                                    last = (Timestamp) ws.modified();
                                }
                            }
                            continue outer;
                        }
                    }
                } finally {
                    iterator.close();
                }
            }
        } finally {
            page.close();
        }
        ItemQueryResult r = ScmDtoFactory.eINSTANCE.createItemQueryResult();
        r.setLastTimestamp(last);
        r.getItemHandles().addAll(result);
        return r;
    }

    /**
     * Runs the same workspace search as findWorkspaces and, in the same transaction, refreshes
     * each found workspace with WorkspaceUtils.refresh. The returned array is parallel to the
     * found handles, and the search's continuation timestamp is not passed back.
     */
    public WorkspaceRefreshResult[] findWorkspacesRefreshResults(final IWorkspaceSearchCriteria criteria, final int maxResultSize,
            IRepositoryProgressMonitorHandle progress) throws TeamRepositoryException {
        if (criteria == null)
            throw new TeamRepositoryException(new IllegalArgumentException());
        if (maxResultSize <= 0)
            throw new TeamRepositoryException(new IllegalArgumentException());
        assertLicense("com.ibm.team.scm.readaccess.general");
        return (WorkspaceRefreshResult[]) runInTransaction(true, new IScmTransactionContextRunnable() {
            public Object run(ScmTransactionContext rtc, IRepositoryProgressMonitorHandle monitor) throws TeamRepositoryException {
                ItemQueryResult r = searchForWorkspaces(rtc, criteria, maxResultSize, monitor);
                IWorkspaceHandle[] handles = (IWorkspaceHandle[]) r.getItemHandles().toArray(new IWorkspaceHandle[r.getItemHandles().size()]);
                WorkspaceRefreshResult[] result = new WorkspaceRefreshResult[handles.length];
                int i = 0;
                for (IWorkspaceHandle h : handles) {
                    result[i++] = WorkspaceUtils.refresh(h, null, null, true, rtc);
                }
                return result;
            }
        }, progress);
    }
    
    /**
     * Carries a partly built item query from createSearchCriteriaQuery to its callers: the query
     * with its ordering set, the parameters in placeholder order, and the combined filter, which
     * is not yet applied. Callers may add predicates and append matching parameters before calling
     * query.filter themselves. filter is null when no criterion applied.
     */
    protected static class ItemQuery {
        public IItemQuery query;
        public List<Object> parms;
        public IPredicate filter;
        
        public ItemQuery(IItemQuery query, List<Object> parameters, IPredicate filter) {
            this.query = query;
            parms = parameters;
            this.filter = filter;
        }
    }
    
    /**
     * Builds the criteria query on the workspace root, applies its filter when there is one, and
     * pages readable hits in batches of the clamped limit. It returns the same kind of result as
     * the other paged searches.
     */
    private ItemQueryResult searchForWorkspaces(ScmTransactionContext rtc, IWorkspaceSearchCriteria criteria, int maxResultSize,
            IRepositoryProgressMonitorHandle progress) throws TeamRepositoryException {
        checkValidTransaction(6);

        maxResultSize = Math.min(maxResultSize, 512);
        
        IScmReadAccessValidator validator = ReadAccessUtils.getFactory().getValidator(rtc);

        BaseWorkspaceQueryModel.WorkspaceQueryModel root = BaseWorkspaceQueryModel.WorkspaceQueryModel.ROOT;
        ItemQuery queryResult = createSearchCriteriaQuery(criteria, validator, root, (IItemQuery) IItemQuery.FACTORY.newInstance(root));
        
        // A null filter is not applied, so criteria with no conditions return all workspaces and
        // streams, up to the limit, ordered by modification time.
        if (queryResult.filter != null)
            queryResult.query.filter(queryResult.filter);

        IServerQueryService qsvc = (IServerQueryService) rtc.service(IServerQueryService.class);

        ArrayList<IWorkspaceHandle> result = new ArrayList<IWorkspaceHandle>(maxResultSize);
        ArrayList<IWorkspaceHandle> nextPage = new ArrayList<IWorkspaceHandle>(maxResultSize);

        boolean queryDone = false;
        IItemQueryResult page = qsvc.queryItems(queryResult.query, queryResult.parms.toArray());

        paging: try {
            boolean hasNext;
            do {
                hasNext = page.hasNext();
                boolean doFilter;
                if (hasNext) {
                    nextPage.add((IWorkspaceHandle) page.nextHandle());
                    doFilter = nextPage.size() == maxResultSize;
                } else {
                    doFilter = !nextPage.isEmpty();
                }
                if (doFilter) {
                    List<IWorkspaceHandle> filtered = validator.filterForReadAccess(nextPage);
                    if (filtered.size() + result.size() > maxResultSize) {
                        result.addAll(filtered.subList(0, maxResultSize - result.size()));
                        break paging;
                    } else {
                        result.addAll(filtered);
                        nextPage.clear();
                    }
                }
            } while (hasNext);
            queryDone = true;
        } finally {
            page.close();
        }

        ItemQueryResult iqr = createQueryResult(rtc, result, queryDone);
        
        return iqr;
    }

    /**
     * Translates workspace search criteria into predicates over the workspace model, or over each
     * component entry's workspace via reduceToWorkspace. It covers kind, owners, flow target,
     * modification date, item name and owner name, and sets the modified-time ordering. The result
     * is returned unapplied in an ItemQuery.
     */
    protected ItemQuery createSearchCriteriaQuery(IWorkspaceSearchCriteria criteria, IScmReadAccessValidator validator, IQueryModel origRoot, IItemQuery query) throws TeamRepositoryException {
        BaseWorkspaceQueryModel.WorkspaceQueryModel root=reduceToWorkspace(origRoot);
        List<Object> parameters = new ArrayList<Object>();
        IPredicate filter = null;

        WorkspaceSearchCriteria crit = (WorkspaceSearchCriteria)criteria;
        
        boolean matchWorkspaces=true;
        boolean matchStreams=true;
          
        // STREAMS keeps only streams and WORKSPACES only non-stream workspaces, while any other
        // kind adds no stream condition. The two flags record which kinds remain possible, so the
        // owner-name filter below targets only the matching owner types.
        if(crit.getKind().equals(WorkspaceEnum.STREAMS_LITERAL)){
            filter=andPredicate(filter,root.stream()._isTrue());
            matchWorkspaces=false;
        }
        else
            if(crit.getKind().equals(WorkspaceEnum.WORKSPACES_LITERAL)){
                filter=andPredicate(filter,root.stream()._isFalse());
                matchStreams=false;
            }
        
        List<IAuditableHandle> owners = crit.getFilterByOwnerOptional();
        if (!owners.isEmpty()) {
            // An empty owner list adds nothing. Otherwise the owner must be one of the given
            // handles, and the in-list parameters are appended together in the order
            // createInListCondition produced them.
            QueryExpression condition = createInListCondition(query, root.owner(), owners);
            filter = andPredicate(filter, condition.predicate);
            parameters.addAll(condition.parameters);
        }
        
        FlowFilter optionalFlowFilter = crit.getOptionalFlowFilter();
        // Matches workspaces with a flow entry whose target is the given workspace and whose flags
        // equal the requested kind exactly. Reading the target must be allowed. The handle is
        // added before the integer kind, the same order as their two placeholders.
        if (optionalFlowFilter != null){
        	int kind = optionalFlowFilter.getFlowKind();
        	IWorkspaceHandle flow = (IWorkspaceHandle) optionalFlowFilter.getTarget();
        	
        	validator.checkReadAccess(flow, new IComponentHandle[0]);
        	
			IPredicate subPredicate = root.flows().targetWorkspace()._eq(query.newItemHandleArg())
				._and(root.flows().flags()._eq(query.newIntegerArg()));
			filter = andPredicate(filter, subPredicate);
			
            parameters.add(flow);
            parameters.add(kind);
        }

        DateRange range = crit.getOptionalDateRange();
        // Strict modified-time bounds on the workspace. When the root is a component entry, this
        // is the entry's workspace's modified time.
        filter = filterDate(root, query, parameters, filter, range);

        NameFilter optionalNameFilter = crit.getOptionalNameFilter();
        NameFilter optionalOwnerNameFilter=crit.getOptionalOwnerNameFilter();
  
        IPredicate itemNamePredicate = null;
        IPredicate ownerNamePredicate = null;
     
        // The item-name predicate is only built here and combined with the owner-name predicate
        // further down. Matching is exact or a "%"-suffixed prefix, on the stored name or on the
        // normalized name when case is ignored.
        if (optionalNameFilter != null && optionalNameFilter.getMatchPattern() != null && !optionalNameFilter.getMatchPattern().equals("")) {

            boolean isExact = optionalNameFilter.isExact();
            boolean ignoreCase = optionalNameFilter.isIgnoreCase();
            String name = optionalNameFilter.getMatchPattern();
            
            if (!name.equals("")){
            
            	if (!ignoreCase) {
            		if (isExact){
            			itemNamePredicate = root.name()._eq(query.newStringArg());
            			parameters.add(name);
            		}
            		else{
            			itemNamePredicate = root.name()._like(query.newStringArg(), '\\');
            			parameters.add(name + '%');
            		}
            	} else {
            		String thisName = getNormalizedName(name);
            		if (isExact){
            			itemNamePredicate = root.normalizedName()._eq(query.newStringArg());
            			parameters.add(thisName);
            		}
            		else{
            			itemNamePredicate = root.normalizedName()._like(query.newStringArg(), '\\');
            			parameters.add(thisName + '%');
            		}
            	}
            }
        }
     
        // A workspace's owner is read as a contributor and a stream's owner as a process area.
        // When both kinds are possible, the two name tests are joined with OR, and each needs its
        // own parameter, which is why the value is added twice.
        if (optionalOwnerNameFilter != null && optionalOwnerNameFilter.getMatchPattern() != null && !optionalOwnerNameFilter.getMatchPattern().equals("")) {

            boolean isExact = optionalOwnerNameFilter.isExact();
            String name = optionalOwnerNameFilter.getMatchPattern();
     
            if (!name.equals("")){
               	// In the case-insensitive branch isExact is not consulted. Owner names are always
               	// compared as prefixes with _ignoreCaseLike on the stored name, e.g. the pattern
               	// "dev" becomes "dev%".
               	boolean ignoreCase = optionalOwnerNameFilter.isIgnoreCase();
	            if (!ignoreCase) {
	            		if (isExact){        	
	            			if (matchWorkspaces && matchStreams){          		
	            				ownerNamePredicate = ((BaseContributorQueryModel.ContributorQueryModel) root.owner()._target(BaseContributorQueryModel.ContributorQueryModel.ROOT)).name()._eq(query.newStringArg())
	            											._or(((BaseProcessAreaQueryModel.ProcessAreaQueryModel) root.owner()._target(BaseProcessAreaQueryModel.ProcessAreaQueryModel.ROOT)).name()._eq(query.newStringArg()));
	            				parameters.add(name);
	            				parameters.add(name);
	            			}
	    			        else if (matchWorkspaces){
	            				ownerNamePredicate = ((BaseContributorQueryModel.ContributorQueryModel) root.owner()._target(BaseContributorQueryModel.ContributorQueryModel.ROOT)).name()._eq(query.newStringArg());
	            				parameters.add(name);
	    			        }
	    			        else if (matchStreams){
	    			        	ownerNamePredicate = ((BaseProcessAreaQueryModel.ProcessAreaQueryModel) root.owner()._target(BaseProcessAreaQueryModel.ProcessAreaQueryModel.ROOT)).name()._eq(query.newStringArg());
	    			        	parameters.add(name);
	    			        }
	            		}	
	            		else
	            		{
			    			if (matchWorkspaces && matchStreams){
			    				ownerNamePredicate = ((BaseContributorQueryModel.ContributorQueryModel) root.owner()._target(BaseContributorQueryModel.ContributorQueryModel.ROOT)).name()._like(query.newStringArg(), '\\')
			    					._or(((BaseProcessAreaQueryModel.ProcessAreaQueryModel) root.owner()._target(BaseProcessAreaQueryModel.ProcessAreaQueryModel.ROOT)).name()._like(query.newStringArg(), '\\'));
			    				parameters.add(name + '%');
			    				parameters.add(name + '%');
			    			}
			    			else if (matchWorkspaces){
			    				ownerNamePredicate = ((BaseContributorQueryModel.ContributorQueryModel) root.owner()._target(BaseContributorQueryModel.ContributorQueryModel.ROOT)).name()._like(query.newStringArg(), '\\');
			    				parameters.add(name + '%');
			    			}
			    			else if (matchStreams){
			    				ownerNamePredicate = ((BaseProcessAreaQueryModel.ProcessAreaQueryModel) root.owner()._target(BaseProcessAreaQueryModel.ProcessAreaQueryModel.ROOT)).name()._like(query.newStringArg(), '\\');
			    				parameters.add(name + '%');
			    			}
	            		}
             	}	
	            else{	            	
	            	if (matchWorkspaces && matchStreams){            	
		    			ownerNamePredicate = ((BaseContributorQueryModel.ContributorQueryModel) root.owner()._target(BaseContributorQueryModel.ContributorQueryModel.ROOT)).name()._ignoreCaseLike(query.newStringArg(),'\\')
		    				._or(((BaseProcessAreaQueryModel.ProcessAreaQueryModel) root.owner()._target(BaseProcessAreaQueryModel.ProcessAreaQueryModel.ROOT)).name()._ignoreCaseLike(query.newStringArg(),'\\'));
		    			parameters.add(name + '%');
		    			parameters.add(name + '%');
	            	}
			        else if (matchWorkspaces){
			        	ownerNamePredicate = ((BaseContributorQueryModel.ContributorQueryModel) root.owner()._target(BaseContributorQueryModel.ContributorQueryModel.ROOT)).name()._ignoreCaseLike(query.newStringArg(),'\\');
			        	parameters.add(name + '%');
			        }
			        else if (matchStreams){
			        	ownerNamePredicate = ((BaseProcessAreaQueryModel.ProcessAreaQueryModel) root.owner()._target(BaseProcessAreaQueryModel.ProcessAreaQueryModel.ROOT)).name()._ignoreCaseLike(query.newStringArg(),'\\');
			        	parameters.add(name + '%');
			        }
	            } 	
            }
        }
        
        // When both name filters are present, nameUnion decides whether a workspace must match
        // either one (OR) or both (AND), and the pair is then ANDed with the other conditions. For
        // example, with union, item name "main" and owner name "build", a workspace named "main-x"
        // with any owner matches, and so does any workspace whose owner's name starts with
        // "build".
        if ( ownerNamePredicate != null && itemNamePredicate != null){
        	
        	IPredicate newPredicate = null;
        	if(crit.isNameUnion()){       		
                newPredicate = orPredicate(ownerNamePredicate, itemNamePredicate);     		
        	}
        	else{
                newPredicate = andPredicate(ownerNamePredicate, itemNamePredicate);     		
        	}      
            filter = andPredicate(filter, newPredicate);      	
        }
        else if ( ownerNamePredicate != null){     
            filter = andPredicate(filter, ownerNamePredicate);
        }
        else if ( itemNamePredicate != null ){
            filter = andPredicate(filter, itemNamePredicate);
        }
        
        // Ordered by the workspace's modified time. The continuation timestamps of the callers
        // come from the same field.
        if (crit.isOldestFirst()){
            query.orderByAsc(root.modified());
        }
        else{
            query.orderByDsc(root.modified());
        }
        
        ItemQuery queryResult = new ItemQuery(query, parameters, filter);
        return queryResult;
    }

    /**
     * Returns the workspace model for the two roots used in this class: a workspace root as is, or
     * a component entry's workspace. Any other model throws IllegalStateException.
     */
    private BaseWorkspaceQueryModel.WorkspaceQueryModel reduceToWorkspace(IQueryModel root) {
        if (root instanceof BaseWorkspaceQueryModel.WorkspaceQueryModel)
            return (BaseWorkspaceQueryModel.WorkspaceQueryModel) root;
        if (root instanceof BaseComponentEntryQueryModel.ComponentEntryQueryModel)
            return ((BaseComponentEntryQueryModel.ComponentEntryQueryModel)root).workspace();
        throw new IllegalStateException();
    }

    /**
     * Folds a name through upper case to lower case, both in the English locale, so the result
     * does not depend on the server's default locale. For example, "MyStream" gives "mystream",
     * and "ß" becomes "SS" and then "ss". Case-insensitive searches compare this value with the
     * normalizedName column.
     */
    protected String getNormalizedName(String name) {
    	return name.toUpperCase(Locale.ENGLISH).toLowerCase(Locale.ENGLISH);
    }
    /**
     * Wraps the handles in an ItemQueryResult. When paging stopped early and at least one handle
     * was returned, it fetches the last handle and uses its modified time as the continuation
     * timestamp. A completed or empty search leaves the timestamp unset.
     */
    private ItemQueryResult createQueryResult(ScmTransactionContext rtc,
            List<? extends IItemHandle> result, boolean queryDone)
            throws TeamRepositoryException {
        ItemQueryResult iqr = ScmDtoFactory.eINSTANCE.createItemQueryResult();
        iqr.getItemHandles().addAll(result);
        if(!queryDone && result.size() > 0) {
            IItemHandle w = result.get(result.size()-1);
            Item workspace = rtc.fetchLatest(w);
            iqr.setLastTimestamp(workspace.getModified());
        }
        return iqr;
    }
    
    /**
     * A null base means there is no condition yet, so the new predicate starts the chain, and
     * later calls conjoin onto it. Most filters in this class are built by repeated calls that
     * start from null.
     */
    private IPredicate andPredicate(IPredicate base, IPredicate newPredicate) {
        if (base == null)
            return newPredicate;
        return base._and(newPredicate);
    }
    
    /**
     * OR counterpart of andPredicate. A null base returns the new predicate as is.
     */
    private IPredicate orPredicate(IPredicate base, IPredicate newPredicate) {
        if (base == null)
            return newPredicate;
        return base._or(newPredicate);
    }

    final static protected UUID[] EMPTY_ARRAY = new UUID[0];
    
    /**
     * Returns refresh results for workspaces and streams whose owner has the scope's item id and
     * whose name starts with namePattern, as a case-sensitive LIKE prefix. An empty pattern
     * matches all of that owner's workspaces. Workspaces for which refresh returns null are
     * dropped, so the array can be shorter than the list of ids found.
     */
    public WorkspaceRefreshResult[] findAllWorkspaces(final IAuditableHandle scopeHandle, final String namePattern, IRepositoryProgressMonitorHandle monitor) throws TeamRepositoryException {
        
        if (scopeHandle == null)
            throw new TeamRepositoryException(new IllegalArgumentException());
        if (namePattern == null)
            throw new TeamRepositoryException(new IllegalArgumentException());
        
        checkValidTransaction(3);    

        Object finalResult = runInTransaction(true, new IScmTransactionContextRunnable() {
            public Object run(ScmTransactionContext rtc, IRepositoryProgressMonitorHandle monitor) throws TeamRepositoryException {
                
                BaseWorkspaceQueryModel.WorkspaceQueryModel wqm = BaseWorkspaceQueryModel.WorkspaceQueryModel.ROOT;
                IDataQuery query = (IDataQuery) IDataQuery.FACTORY.newInstance(wqm);
                query.select(wqm.itemId());
                // The scope is matched by item id and the name by prefix, using two positional
                // parameters that the params array gives in the same order.
                query.filter(wqm.owner().itemId()._eq(query.newUUIDArg())._and(wqm.name()._like(query.newStringArg(), '\\')));
                Object params[] = { scopeHandle.getItemId(), namePattern + '%'};                
                
                ArrayList<IWorkspaceHandle> data = new ArrayList<IWorkspaceHandle>();
                // All ids are collected and the query is closed before any refresh runs, so
                // refresh work is not done while the query result is open.
                IDataQueryResult page = rtc.service(IServerQueryService.class).queryData(query, params);
                try {
                    while (page.hasNext()) {
                        WorkspaceHandle handle = ScmFactory.eINSTANCE.createWorkspaceHandle();
                        handle.setItemId(page.nextDataRow().getUUID(0));
                        handle.setStateId(null);
                        data.add(handle);
                    }
                } finally {
                    page.close();
                }
                
                List<WorkspaceRefreshResult> result = new ArrayList<WorkspaceRefreshResult>(data.size());
                for (IWorkspaceHandle wh : data) {
                    WorkspaceRefreshResult r = WorkspaceUtils.refresh(wh, null, null, true, rtc);
                    if (r != null)
                        result.add(r);
                }
                return result.toArray(new WorkspaceRefreshResult[result.size()]);
            }
        }, monitor);
        
        return (WorkspaceRefreshResult[])finalResult;
    }
    
    /**
     * Returns the workspaces that internalFindFlows finds for flag value 2, i.e. those whose flow
     * table targets workspaceHandle with that flag.
     */
    public IWorkspaceHandle[] findWorkspaceDeliverFlows(final IWorkspaceHandle workspaceHandle, IRepositoryProgressMonitorHandle monitor) throws TeamRepositoryException {
        
        if (workspaceHandle == null)
            throw new TeamRepositoryException(new IllegalArgumentException());
        
        checkValidTransaction(3);    
        
        Object finalResult = runInTransaction(true, new IScmTransactionContextRunnable() {
            public Object run(ScmTransactionContext rtc, IRepositoryProgressMonitorHandle monitor) throws TeamRepositoryException {
                
                IWorkspaceHandle[] result = internalFindFlows(workspaceHandle,false, rtc);               
                
                return result;
            }
        }, monitor);
        
        return (IWorkspaceHandle[])finalResult;
    }

    /**
     * Returns the distinct workspaces having a flow entry that targets workspaceHandle with flags
     * exactly 1 when forAccept is set, or 2 otherwise. distinct keeps one row per workspace id
     * when the join over flow entries yields several. The handles carry only an item id.
     */
    private WorkspaceHandle[] internalFindFlows(IWorkspaceHandle workspaceHandle, boolean forAccept, ScmTransactionContext rtc) throws TeamRepositoryException{
        BaseWorkspaceQueryModel.WorkspaceQueryModel wqm = BaseWorkspaceQueryModel.WorkspaceQueryModel.ROOT;
        IDataQuery query = (IDataQuery) IDataQuery.FACTORY.newInstance(wqm);
        query.select(wqm.itemId());
        query.distinct();
        query.filter(wqm.flows().targetWorkspace().itemId()._eq(query.newUUIDArg())._and(wqm.flows().flags()._eq(query.newIntegerArg())));
        int key = forAccept ? 1 : 2;
        Object params[] = { workspaceHandle.getItemId(), key};       
        
        ArrayList<WorkspaceHandle> resultList = new ArrayList<WorkspaceHandle>();
        IDataQueryResult page = rtc.service(IServerQueryService.class).queryData(query, params);
        try {
            while (page.hasNext()) {
                WorkspaceHandle other = ScmFactory.eINSTANCE.createWorkspaceHandle(); 
                other.setItemId(page.nextDataRow().getUUID(0));
                resultList.add(other);
            }
        } finally {
            page.close();
        }
        
        WorkspaceHandle[] result = new WorkspaceHandle[resultList.size()];
        resultList.toArray(result);
        return result;
    }
    
    /**
     * Returns the workspaces that internalFindFlows finds for flag value 1. It has the same null
     * check and transaction handling as findWorkspaceDeliverFlows.
     */
    public IWorkspaceHandle[] findWorkspaceAcceptFlows(final IWorkspaceHandle workspaceHandle, IRepositoryProgressMonitorHandle monitor) throws TeamRepositoryException {
        
        if (workspaceHandle == null)
            throw new TeamRepositoryException(new IllegalArgumentException());
        
        checkValidTransaction(3);    

        Object finalResult = runInTransaction(true, new IScmTransactionContextRunnable() {
            public Object run(ScmTransactionContext rtc, IRepositoryProgressMonitorHandle monitor) throws TeamRepositoryException {

                IWorkspaceHandle[] result = internalFindFlows(workspaceHandle,true,rtc);
                                             
                return result;
            }
        }, monitor);
        
        return (IWorkspaceHandle[])finalResult;
    }
    
    /**
     * Unlike the other workspace searches, returns a query page from IQueryService sized by
     * pageSize, clamped to 512, rather than a list already checked for read access. The pattern is
     * used exactly as given for case-insensitive LIKE, with no "%" appended, so the caller
     * supplies any wildcards.
     */
    @Override
    public IItemQueryPage findWorkspacesByName(final String namePattern,
            final boolean matchWorkspaces, final boolean matchStreams,
            final boolean matchOwners, int pageSize,
            IRepositoryProgressMonitorHandle monitor) throws TeamRepositoryException{
        
        if (namePattern == null) {
            throw new TeamRepositoryException(new IllegalArgumentException("namePattern must not be null")); //$NON-NLS-1$
        }
        if (!matchWorkspaces && !matchStreams) {
            throw new TeamRepositoryException(new IllegalArgumentException("either matchWorkspaces or matchStreams must be true (or both)")); //$NON-NLS-1$
        }
        if (pageSize <= 0) {
            throw new TeamRepositoryException(new IllegalArgumentException("pageSize must be positive")); //$NON-NLS-1$
        }
        checkValidTransaction(3);
        
        final int adjustedPageSize = Math.min(pageSize, 512);
        
        Object finalResult = runInTransaction(true, new IScmTransactionContextRunnable() {
            public Object run(ScmTransactionContext rtc, IRepositoryProgressMonitorHandle monitor) throws TeamRepositoryException {
                IQueryService queryService = (IQueryService)rtc.service(IQueryService.class);

                BaseWorkspaceQueryModel.WorkspaceQueryModel wqm = BaseWorkspaceQueryModel.WorkspaceQueryModel.ROOT;
                IItemQuery query = (IItemQuery)IItemQuery.FACTORY.newInstance(wqm);
                List<Object> params = new ArrayList<Object>(3);

                IPredicate ownersFilter = null;
                // With matchOwners, a workspace also matches when its owner's name fits the
                // pattern: contributor owners when workspaces are wanted, process-area owners when
                // streams are. These placeholders are created before the name placeholder, so with
                // all three flags set params holds the pattern three times, for contributor,
                // process area, then name.
                if (matchOwners) {
                    if (matchWorkspaces) {
                       	ownersFilter = ((BaseContributorQueryModel.ContributorQueryModel) wqm.owner()._target(BaseContributorQueryModel.ContributorQueryModel.ROOT)).name()
                    					._ignoreCaseLike(query.newStringArg(), '\\');
	                	params.add(namePattern);
	                }
                    if (matchStreams) {
                        IPredicate sOwnersFilter = ((BaseProcessAreaQueryModel.ProcessAreaQueryModel) wqm.owner()._target(BaseProcessAreaQueryModel.ProcessAreaQueryModel.ROOT)).name()
                                                    ._ignoreCaseLike(query.newStringArg(), '\\');
                        params.add(namePattern);
                        if (ownersFilter == null){
                            ownersFilter = sOwnersFilter;
                        }
                        else {
                            ownersFilter = ownersFilter._or(sOwnersFilter);
                        }
                    }
                }
                
                IPredicate filter = null;
                // A kind restriction is added only when exactly one of the two kinds is requested.
                // The constructor check above already rules out both being false.
                if (matchWorkspaces && !matchStreams) {
                    filter = wqm.stream()._isFalse();
                    
                } else if (!matchWorkspaces && matchStreams) {
                    filter = wqm.stream()._isTrue();
                }
                
                IPredicate nameFilter = wqm.name()._ignoreCaseLike(query.newStringArg(), '\\');
                params.add(namePattern);
                
                // The combined filter reads (name LIKE p OR owner LIKE p) AND the stream
                // restriction. With no owner test and no restriction, only the name test remains.
                IPredicate combined = (ownersFilter == null ? nameFilter : nameFilter._or(ownersFilter));
                if (filter == null) {
                    filter = combined;
                } else {
                    filter = filter._and(combined);
                }
                query.filter(filter);

                return queryService.queryItems(query, params.toArray(), adjustedPageSize);
            }
        }, monitor);
        
        return (IItemQueryPage)finalResult;
    }
    
    /**
     * Finds change sets matching the criteria, optionally scoped to a baseline's history or a
     * workspace's component histories. It returns at most min(maxResults, 512) handles, all
     * readable by the caller.
     */
    @Override
    public IChangeSetHandle[] findChangeSets(final IChangeSetSearchCriteria criteria, int maxResults,
            final ISynchronizationTimes[] syncTimes, IRepositoryProgressMonitorHandle monitor) throws TeamRepositoryException {
        if (maxResults < 1)
            throw new TeamRepositoryException(new IllegalArgumentException());
        
        if (criteria == null)
            throw new TeamRepositoryException(new IllegalArgumentException());
        
        ChangeSetSearchCriteria c = (ChangeSetSearchCriteria)criteria;
        // Baseline and workspace scopes are mutually exclusive.
        if (c.getBaseline() != null && c.getWorkspace() != null)
            throw new TeamRepositoryException(new IllegalArgumentException());
        
        // A search for intermediates of an item may not also filter by change type or by a
        // non-empty name. A change type of -1 is the only value accepted with that flag.
        if (c.getSearchIntermediatesForItem() && (c.getChangeType() != -1 || (c.getName() != null && c.getName().length() != 0)))
            throw new TeamRepositoryException(new IllegalArgumentException());
        
        checkValidTransaction(3);
        checkSyncTimes(syncTimes);
        
        assertLicense("com.ibm.team.scm.readaccess.general");
        
        final int maximum = Math.min(512, maxResults);
        
        return (IChangeSetHandle[])runInTransaction(true, new IScmTransactionContextRunnable<IChangeSetHandle[]>() {
            public Object run(final ScmTransactionContext rtc, IRepositoryProgressMonitorHandle monitor) throws TeamRepositoryException {
                ScmServiceInternal.validateSync(syncTimes, rtc);
                IScmReadAccessValidator validator = ReadAccessUtils.getFactory().getValidator(rtc);
                
                List<Merger.ScmIteratorProvider<HistoryGraphNode>> iteratorProviders = new ArrayList<Merger.ScmIteratorProvider<HistoryGraphNode>>();
                ChangeSetSearchCriteria cr = (ChangeSetSearchCriteria)criteria;
                
                // A change type of 0 returns an empty array at once, before any history is read.
                if (cr.getChangeType() == 0)
                    return new IChangeSetHandle[0];
 
                // An empty or inverted time window, e.g. after 10:00 and before 10:00, also
                // returns empty at once.
                if (cr.getModifiedAfter() != null && cr.getModifiedBefore() != null && cr.getModifiedAfter().compareTo(cr.getModifiedBefore()) >= 0)
                    return new IChangeSetHandle[0];
                
                // Baseline scope: the baseline must be readable. If a component is also given, it
                // must be the baseline's own component, or the result is empty. The iterator is
                // created lazily over the baseline's history graph.
                if (cr.getBaseline() != null) {
                    try{
                        final Baseline b = validator.checkReadAccess(cr.getBaseline());
                        if (cr.getComponent() != null && !b.getComponent().sameItemId(cr.getComponent()))
                            return new IChangeSetHandle[0];
                        iteratorProviders.add(new Merger.ScmIteratorProvider<HistoryGraphNode>() {
                            public Merger.ScmIterator<HistoryGraphNode> getScmIterator() throws TeamRepositoryException {
                                return rtc.getHistoryGraphNodeIterator(b.getHistoryGraphNode());
                            }});
                    } catch (ItemNotFoundException e) {
                        return new IChangeSetHandle[0];
                    }
                } else if (cr.getWorkspace() != null) {
                    // Workspace scope without a component: every component entry of the workspace
                    // supplies its history. A workspace with no entries returns empty.
                    if (cr.getComponent() == null) {
                        validator.checkReadAccess(cr.getWorkspace(), new IComponentHandle[0]);
                        Collection<ComponentEntryHandle> entries =
                            WorkspaceUtils.findComponentEntriesForWorkspace(cr.getWorkspace(), rtc);
                        if (entries.isEmpty())
                            return new IChangeSetHandle[0];
                        List<ComponentEntry> e = rtc.fetchLatest(new ArrayList<ComponentEntryHandle>(entries));
                        // Providers are added from the last fetched entry to the first, so the
                        // chained provider visits the entries in reverse of the fetched order.
                        for (int i = e.size()-1 ; i >= 0 ; i--) {
                        	final ComponentEntry entry = e.get(i);
                            iteratorProviders.add(new Merger.ScmIteratorProvider<HistoryGraphNode>() {
                                public Merger.ScmIterator<HistoryGraphNode> getScmIterator() throws TeamRepositoryException {
                                    return rtc.getHistoryGraphNodeIterator(entry.getHistoryGraphNode());
                            }});
                        }
                    }
                    else {
                        // Workspace scope with a component: read access covers that component in
                        // the workspace, and only its entry's history is searched. A component
                        // absent from the workspace gives an empty result.
                        validator.checkReadAccess(cr.getWorkspace(), new IComponentHandle[] { cr.getComponent() });
                        final ComponentEntry e = WorkspaceUtils.findComponentEntryForComponentInWorkspace(
                            cr.getWorkspace(), cr.getComponent(), rtc);
                        if (e == null)
                            return new IChangeSetHandle[0];
                        iteratorProviders.add(new Merger.ScmIteratorProvider<HistoryGraphNode>() {
                            public Merger.ScmIterator<HistoryGraphNode> getScmIterator() throws TeamRepositoryException {
                                return rtc.getHistoryGraphNodeIterator(e.getHistoryGraphNode());
                            }});
                    }
                } else if (cr.getComponent() != null) {
                    ReadAccessUtils.getFactory().getValidator(rtc).checkReadAccess(cr.getComponent());
                }
                
                final Merger.ScmIteratorProvider<HistoryGraphNode> chainedProviders;
                if (iteratorProviders.isEmpty()) {
                    chainedProviders = null;
                } else {
                    Merger.ScmIteratorProvider[] iterators = iteratorProviders.toArray(new Merger.ScmIteratorProvider[iteratorProviders.size()]);
                    // Several providers are merged into one by Merger.chainIteratorProviders so
                    // that the mediator sees a single history source.
                    chainedProviders = Merger.chainIteratorProviders(iterators);
                }
                
                final ArrayList<IChangeSetHandle> result = new ArrayList<IChangeSetHandle>(maximum);
                ArrayList<IChangeSetHandle> nextPage = new ArrayList<IChangeSetHandle>(maximum);

                // The mediator receives the clamped maximum, and the iterator is closed in the
                // finally block whatever happens.
                final Merger.ScmIterator<IChangeSetHandle> it = rtc.getScmMediator().findChangeSets(cr, chainedProviders, maximum);
                try {
                    // remaining counts down the hits buffered in the current batch. At zero, or at
                    // the end, the batch is filtered and remaining resets to maximum. Example with
                    // maximum 2: hits X and Y, Y unreadable, give result [X]. Then Z and W, both
                    // readable, would exceed 2, so only Z is added and the loop ends with [X, Z].
                    int remaining = maximum;
                    for (;;) {
                        boolean hasNext = it.hasNext(remaining);

                        boolean doFilter;
                        if (hasNext) {
                            nextPage.add(it.next(remaining));
                            doFilter = --remaining == 0;
                        } else {
                            doFilter = !nextPage.isEmpty();
                        }
                        if (doFilter) {
                            // Read access is checked per batch. Unreadable change sets are dropped
                            // silently rather than reported.
                            List<IChangeSetHandle> filtered = validator.filterForReadAccess(nextPage);
                            if (filtered.size() + result.size() > maximum) {
                                result.addAll(filtered.subList(0,maximum - result.size()));
                                break;
                            }
                            else {
                                result.addAll(filtered);
                                nextPage.clear();
                                remaining = maximum;
                            }
                        }
                        
                        if (!hasNext)
                            break;
                    }
                } finally {
                    it.close();
                }
                
                return result.toArray(new IChangeSetHandle[result.size()]);
            }
        }, monitor);
    }
    
    /**
     * For each given change set, reports which flow targets of workspaceHandle, restricted to
     * flows matching flowFlags, contain it in the history of their entry for the change set's
     * component. The reports come back in the order of the input handles.
     */
    public IChangeSetFlowReport[] findWhereChangeSetsHaveFlowed(final IWorkspaceHandle workspaceHandle, final int flowFlags,
            final IChangeSetHandle[] changeSetHandles, final ISynchronizationTimes[] syncTimes, IRepositoryProgressMonitorHandle monitor) throws TeamRepositoryException {
        checkValidTransaction(3);
        
        if (workspaceHandle == null)
            throw new TeamRepositoryException(new IllegalArgumentException());
        
        // Flags must pass FlowFlags.isValid. The null and empty checks on the handle array follow,
        // and all of these run before any transaction.
        if (!FlowFlags.isValid(flowFlags))
            throw new TeamRepositoryException(new IllegalArgumentException());
        
        if (changeSetHandles == null || changeSetHandles.length == 0)
            throw new TeamRepositoryException(new IllegalArgumentException());
 
        for (IChangeSetHandle csh : changeSetHandles)
            if (csh == null)
                throw new TeamRepositoryException(new IllegalArgumentException());
        
        checkSyncTimes(syncTimes);
        
        return (IChangeSetFlowReport[])runInTransaction(true, new ScmTransactionRunnable<ChangeSetFlowReport[]>() {
            public ChangeSetFlowReport[] run(final ScmTransactionContext rtc, IRepositoryProgressMonitorHandle monitor) throws TeamRepositoryException {
                // Change sets are grouped by their component id, and components maps each of those
                // ids to a plain component handle for the entry lookup below.
                Map<UUID, List<ChangeSet>> csByComponent = ChangeSetUtils.organizeChangeSetHandles(changeSetHandles, rtc);
                Map<UUID, IComponentHandle> components = new HashMap<UUID, IComponentHandle>();
                for (UUID key : csByComponent.keySet()) components.put(key, (IComponentHandle) IComponent.ITEM_TYPE.createItemHandle(key,null));
                
                IScmReadAccessValidator validator = ReadAccessUtils.getFactory().getValidator(rtc);
                validator.checkReadAccess(workspaceHandle, new IComponentHandle[0]);
                Workspace workspace = (Workspace) rtc.fetchLatest(workspaceHandle);
                
                rtc.addWorkspaceTimeDependency(workspace);
                
                // Sizing the map at count / 0.75 lets it hold every flow target under HashMap's
                // default 0.75 load factor without resizing; e.g. 6 flows give an initial capacity
                // of 8.
                Map<UUID,IWorkspaceHandle> potentialCandidates = new HashMap<UUID,IWorkspaceHandle>((int)(workspace.getFlows().size() / 0.75));
                
                for (FlowEntry flowEntry : workspace.getFlows()) {
                    // Flags are tested as a bit mask, so a flow counts when its flags share any
                    // bit with flowFlags; e.g. flags 3 against flowFlags 2 qualifies, flags 1
                    // against 2 does not. Targets are keyed by item id, so repeated targets
                    // collapse.
                    if ((flowEntry.getFlags() & flowFlags) == 0) continue; 
                    IWorkspaceHandle targetWorkspace = flowEntry.getTargetWorkspace();
                    potentialCandidates.put(targetWorkspace.getItemId(), targetWorkspace);
                }

                if (potentialCandidates.isEmpty())
                    return emptySearchResult(changeSetHandles, flowFlags);
                
                int initialSize = (int)(potentialCandidates.size() / 0.75);
                
                Map<UUID,IWorkspaceHandle> candidates = new HashMap<UUID,IWorkspaceHandle>(initialSize);
                Map<UUID,ComponentEntry> componentEntries = new HashMap<UUID,ComponentEntry>(initialSize); 
                Map<UUID,Set<UUID>> componentToEntries = new HashMap<UUID,Set<UUID>>(initialSize);
                Map<UUID,String> entryToGraphNodeHash = new HashMap<UUID,String>();
                Map<String,UUID> historyToEntryId = new HashMap<String,UUID>();
                final Map<String,Merger.ScmIteratorProvider<HistoryGraphNode>> iteratorProviders = new HashMap<String,Merger.ScmIteratorProvider<HistoryGraphNode>>();
                
                Collection<IComponentHandle> componentList = components.values();
                // Only targets holding an entry for at least one of the components become
                // candidates. Each entry is recorded by component, by id, and by history-node
                // hash.
                for (IWorkspaceHandle candidate : potentialCandidates.values()) {
                    Collection<ComponentEntry> entries = WorkspaceUtils.findComponentEntriesForComponentsInWorkspace(
                        candidate, componentList, rtc);
                    if (entries.isEmpty())
                        continue;
                    for (ComponentEntry ce : entries) {
                        rtc.addChangeHistoryTimeDependency(ce);
                        UUID componentId = ce.getComponent().getItemId();
                        Set<UUID> getByComponentId = componentToEntries.get(componentId);
                        if (getByComponentId == null) {
                            getByComponentId = new HashSet<UUID>();
                            componentToEntries.put(componentId, getByComponentId);
                        }
                        UUID entryId = ce.getItemId();
                        getByComponentId.add(entryId);
                        componentEntries.put(entryId, ce);
                        final String hash = ce.getHistoryGraphNode();
                        entryToGraphNodeHash.put(entryId, hash);
                        historyToEntryId.put(hash, entryId);
                        // Providers are keyed by history-node hash, so entries that share the same
                        // hash share one provider.
                        iteratorProviders.put(hash, new Merger.ScmIteratorProvider<HistoryGraphNode>() {
                            public Merger.ScmIterator<HistoryGraphNode> getScmIterator() throws TeamRepositoryException {
                                return rtc.getHistoryGraphNodeIterator(hash);
                            }});
                    }
                    UUID candidateId = candidate.getItemId();
                    candidates.put(candidateId, candidate);
                }
                
                // If no flow target holds any of the components, every change set gets an empty
                // report.
                if (candidates.isEmpty())
                    return emptySearchResult(changeSetHandles, flowFlags);
                
                ChangeSetFlowReport[] result = new ChangeSetFlowReport[changeSetHandles.length];
                Map<UUID,ChangeSetFlowReport> resultByChangeSetId = new HashMap<UUID,ChangeSetFlowReport>();
                
                // One report is made per input handle, in input order, and each is indexed by
                // change set id so that matches found per component can be attached directly.
                for (int i = 0 ; i < changeSetHandles.length ; i++) {
                    ChangeSetFlowReport report = ScmDtoFactory.eINSTANCE.createChangeSetFlowReport();
                    result[i] = report;
                    report.setChangeSet(changeSetHandles[i]);
                    report.setFlowType(flowFlags);
                    resultByChangeSetId.put(changeSetHandles[i].getItemId(), report);
                }
                
                for (UUID componentId : components.keySet()) {
                    List<ChangeSet> changeSetsForThisComponent = csByComponent.get(componentId);
                    
                    Set<UUID> entries = componentToEntries.get(componentId);
                    Set<UUID> changeSetsForComponent = ConfigUtil.getItemIds(changeSetsForThisComponent);
                    // A fresh HistoryGraphNodeCache is shared across all entries of one component,
                    // so history nodes read for one target's entry can be reused for another's.
                    HistoryGraphNodeCache cache = new HistoryGraphNodeCache();
                    
                    for (UUID componentEntryId : entries) {
                        String hash = entryToGraphNodeHash.get(componentEntryId);
                        Merger.ScmIteratorProvider<HistoryGraphNode> iteratorProvider = iteratorProviders.get(hash);
                        
                        // Returns the ids, from changeSetsForComponent, that appear in this
                        // entry's history. Each one found adds the entry's workspace to that
                        // change set's report.
                        Set<UUID> found = HistoryGraphUtil.findHGNsForIterator(iteratorProvider, changeSetsForComponent, cache); 
                        
                        if (!found.isEmpty()) {
                            ComponentEntry ce = componentEntries.get(componentEntryId);
                            for (UUID changeSetId : found) {
                                ChangeSetFlowReport report = resultByChangeSetId.get(changeSetId);
                                report.getWorkspaces().add(ce.getWorkspace());
                            }
                        }
                    }
                }
                
                return result;
            }

            // Builds one report per input handle, in input order, carrying the change set and flow
            // flags but no workspaces. It is used when no flow target qualifies.
            private ChangeSetFlowReport[] emptySearchResult(final IChangeSetHandle[] changeSetHandles, final int flowFlags) {
                int length = changeSetHandles.length;
                ChangeSetFlowReport[] result = new ChangeSetFlowReport[length];
                for (int i = 0 ; i < length ; i++) {
                    result[i] = ScmDtoFactory.eINSTANCE.createChangeSetFlowReport();
                    result[i].setChangeSet(changeSetHandles[i]);
                    result[i].setFlowType(flowFlags);
                }
                return result;
            }
        }, monitor);       
    }
    
    /**
     * Returns the owner of each component, in the same order as the input. Null handles and
     * repeated component ids are rejected before the transaction, and read access to every
     * component is required.
     */
    public IAuditableHandle[] findComponentOwners(final IComponentHandle[] components, IRepositoryProgressMonitorHandle repoMonitor) 
        throws TeamRepositoryException {
        
        if (components == null || components.length == 0)
            throw new TeamRepositoryException(new IllegalArgumentException());
        
        Set<UUID> componentIds = new HashSet<UUID>(components.length);
        for (IComponentHandle ch : components) {
            if (ch == null)
                throw new TeamRepositoryException(new IllegalArgumentException());
            if (!componentIds.add(ch.getItemId()))
                throw new TeamRepositoryException(new IllegalArgumentException());
        }
        
        assertLicense("com.ibm.team.scm.readaccess.general");
        
        return (IAuditableHandle[]) runInTransaction(true, new ScmTransactionRunnable<IAuditableHandle[]>() {
            public Object run(ScmTransactionContext rtc, IRepositoryProgressMonitorHandle monitor) throws TeamRepositoryException {
                
                for (IComponentHandle c : components)
                    ReadAccessUtils.getFactory().getValidator(rtc).checkReadAccess(c);
                
                List<ComponentOwnerHandle> componentOwners = ComponentUtils.findOwners(components, rtc);
                List<ComponentOwner> owners = FetchUtil.fetchAllLatest(componentOwners, rtc);
                // Owner records are indexed by component id because findOwners and the fetch need
                // not return them in input order. The loop below restores the input order.
                Map<UUID,ComponentOwner> byCompId = new HashMap<UUID,ComponentOwner>((int)(owners.size() / 0.75));
                for (ComponentOwner owner : owners)
                    byCompId.put(owner.getComponent().getItemId(), owner);
                List<IAuditableHandle> result = new ArrayList<IAuditableHandle>(owners.size());
                for (IComponentHandle comp : components) {
                    result.add(byCompId.get(comp.getItemId()).getOwner());
                }
                
                return result.toArray(new IAuditableHandle[result.size()]);
            }
        }, repoMonitor);
    }
    
    /**
     * Returns each component's custom read context in input order, after the same null, duplicate
     * and read-access checks as findComponentOwners.
     */
    public UUID[] findComponentVisibilities(final IComponentHandle[] components, IRepositoryProgressMonitorHandle repoMonitor) 
        throws TeamRepositoryException {
        
        if (components == null || components.length == 0)
            throw new TeamRepositoryException(new IllegalArgumentException());
        
        Set<UUID> componentIds = new HashSet<UUID>(components.length);
        for (IComponentHandle ch : components) {
            if (ch == null)
                throw new TeamRepositoryException(new IllegalArgumentException());
            if (!componentIds.add(ch.getItemId()))
                throw new TeamRepositoryException(new IllegalArgumentException());
        }
        
        return (UUID[]) runInTransaction(true, new ScmTransactionRunnable<IAuditableHandle[]>() {
            public Object run(ScmTransactionContext rtc, IRepositoryProgressMonitorHandle monitor) throws TeamRepositoryException {
                for (IComponentHandle c : components)
                    ReadAccessUtils.getFactory().getValidator(rtc).checkReadAccess(c);
                
                List<ComponentOwnerHandle> componentOwners = ComponentUtils.findOwners(components, rtc);
                List<ComponentOwner> owners = FetchUtil.fetchAllLatest(componentOwners, rtc);
                Map<UUID,ComponentOwner> byCompId = new HashMap<UUID,ComponentOwner>((int)(owners.size() / 0.75));
                for (ComponentOwner owner : owners)
                    byCompId.put(owner.getComponent().getItemId(), owner);
                List<UUID> result = new ArrayList<UUID>(owners.size());
                for (IComponentHandle comp : components) {
                    // A component without a custom context reports IContext.PUBLIC, so the array
                    // holds no null entries.
                    UUID customContext = byCompId.get(comp.getItemId()).getCustomContext();
                    if (customContext == null)
                        customContext = IContext.PUBLIC;
                    result.add(customContext);
                }
                
                return result.toArray(new UUID[result.size()]);
            }
        }, repoMonitor);
    }
    
    /**
     * Describes each owner's read scope as an IReadScope, after the same null, duplicate, license
     * and read-access checks as findComponentOwners.
     */
    public IReadScope[] findDetailedComponentVisibilities(final IComponentHandle[] components, IRepositoryProgressMonitorHandle repoMonitor) 
            throws TeamRepositoryException {
        
            if (components == null || components.length == 0)
                throw new TeamRepositoryException(new IllegalArgumentException());
            
            Set<UUID> componentIds = new HashSet<UUID>(components.length);
            for (IComponentHandle ch : components) {
                if (ch == null)
                    throw new TeamRepositoryException(new IllegalArgumentException());
                if (!componentIds.add(ch.getItemId()))
                    throw new TeamRepositoryException(new IllegalArgumentException());
            }
            
            assertLicense("com.ibm.team.scm.readaccess.general");
            
            return (IReadScope[]) runInTransaction(true, new ScmTransactionRunnable<IAuditableHandle[]>() {
                public Object run(ScmTransactionContext rtc, IRepositoryProgressMonitorHandle monitor) throws TeamRepositoryException {
                        
                    for (IComponentHandle c : components)
                        ReadAccessUtils.getFactory().getValidator(rtc).checkReadAccess(c);

                    List<ComponentOwnerHandle> componentOwners = ComponentUtils.findOwners(components, rtc);
                    List<ComponentOwner> owners = FetchUtil.fetchAllLatest(componentOwners, rtc);
                    
                    // One scope per fetched owner record, in the order FetchUtil returns them.
                    IReadScope[] visibilities = new IReadScope[owners.size()];
                    for (int i = 0; i < visibilities.length; ++i) { 
                        ComponentOwner owner = owners.get(i);
                        Object o;
                        // Read-permission mode 0 with a contributor owner maps the custom context:
                        // null gives public, CUSTOM_PRIVATE gives private, and any other id is
                        // treated as a project-area id for a deferring scope. Mode 0 with any
                        // other owner gives a process-area scope, mode 1 gives a team-area private
                        // scope, and other modes give an unknown scope.
                        if (owner.getReadPermissionMode() == 0) {
                            if (owner.getOwner() instanceof IContributorHandle) {
                                UUID context = owner.getCustomContext();
                                if (context == null) {
                                    o = IReadScope.FACTORY.createPublicScope(); 
                                } else if (context.equals(ReadAccessUtils.CUSTOM_PRIVATE)) {
                                    o = IReadScope.FACTORY.createPrivateScope();
                                } else {
                                    IContributorDeferringScope privateScope = (IContributorDeferringScope) IReadScope.FACTORY.createContributorDeferringScope();
                                    IProjectAreaHandle paHandle = (IProjectAreaHandle) IProjectArea.ITEM_TYPE.createItemHandle(context, null);
                                    privateScope.setScope(paHandle);
                                    o = privateScope;
                                }
                            } else {
                                ProcessAreaScope procScope = (ProcessAreaScope) IReadScope.FACTORY.createProcessAreaScope();
                                procScope.setProcessArea(owner.getOwner());
                                o = procScope;
                            }
                        } else if (owner.getReadPermissionMode() == 1){
                            TeamAreaPrivateScope privateVis = (TeamAreaPrivateScope) IReadScope.FACTORY.createTeamAreaPrivateScope();
                            privateVis.setTeamArea(owner.getOwner());
                            o = privateVis;
                        } else {
                            o = IReadScope.FACTORY.createUnknownScope();
                        }
                        visibilities[i] = (IReadScope) o;
                    }
                    
                    return visibilities;
                }
            }, repoMonitor);
        }

    /**
     * The configured value can only raise the limit: a missing value or one at or below 512 gives
     * 512, while 1000 gives 1000.
     */
    private int getMaxPageSizeForLocks(){ 
        Integer maxPageSizeForLocks = getIntegerConfigProperty("max.locks.returned.in.query");
        if (maxPageSizeForLocks != null && maxPageSizeForLocks > 512)
        	return maxPageSizeForLocks.intValue();
        return 512;
    }

    /**
     * Returns the locks held in the given streams and components, optionally for one contributor
     * and certain versionables. Locks are grouped as stream, component, contributor and
     * versionable, keeping only what the caller may read. The count of distinct versionables is
     * limited and the result is marked over limit when more remain.
     */
    public ILockSearchResult findLocks(final ILockSearchCriteria criteria, final int maxResults,
            IRepositoryProgressMonitorHandle monitor) throws TeamRepositoryException {
        if (criteria == null)
            throw new TeamRepositoryException(new IllegalArgumentException());
        if (maxResults < 1)
            throw new TeamRepositoryException(new IllegalArgumentException());

        assertLicense("com.ibm.team.scm.readaccess.general");
        
        // every handle given as a stream must refer to an existing stream
        
        LockSearchCriteria crit = (LockSearchCriteria)criteria;
        if (!crit.getStreams().isEmpty()) {
            // Fetches the given stream handles together. A null slot means that handle was not
            // found, and index tracks which handle to name in the exception. An item that is not a
            // stream is rejected.
            IItem[] streams = getRepositoryItemServiceForScm().fetchItems((IItemHandle[]) crit.getStreams().toArray(new IWorkspaceHandle[crit.getStreams().size()]), null);
            int index = 0;
            for (IItem s : streams) {
                if (s == null)
                    throw new ItemNotFoundException((IWorkspaceHandle) crit.getStreams().get(index));
                else if (!((IWorkspace)s).isStream())
                    throw new TeamRepositoryException(new IllegalArgumentException());
                index++;
            }
        }
        
        // The transaction type is read once, before the retry loop. A RetryableDatabaseException
        // repeats the whole search only when that type is 1 and is rethrown otherwise.
        ITransactionService txnSvc = (ITransactionService) getService(ITransactionService.class);
        int txnType = txnSvc.currentTransactionType();
        for (;;) {
            try {
                return (ILockSearchResult)runInTransaction(true, new IScmTransactionContextRunnable<ILockSearchResult>() {
                    public Object run(ScmTransactionContext rtc, IRepositoryProgressMonitorHandle monitor) throws TeamRepositoryException {

                        // Duplicate handles in the criteria are tolerated and collapsed by item
                        // id. Each remaining stream and component must be readable.
                        List<IWorkspaceHandle> streams = new ArrayList<IWorkspaceHandle>(ConfigUtil.tableForItemsTolerateDuplicates(criteria.getStreams()).values());
                        List<IComponentHandle> components = new ArrayList<IComponentHandle>(ConfigUtil.tableForItemsTolerateDuplicates(criteria.getComponents()).values());

                        IScmReadAccessValidator validator = ReadAccessUtils.getFactory().getValidator(rtc);
                        for (IWorkspaceHandle s : streams) validator.checkReadAccess(s, new IComponentHandle[0]);
                        for (IComponentHandle c : components) validator.checkReadAccess(c);

                        // Only the versionables' item ids are passed to the mediator.
                        UUID[] versionableItemIds = (UUID[]) ConfigUtil.tableForItemsTolerateDuplicates(criteria.getVersionables()).keySet().toArray(new UUID[ConfigUtil.tableForItemsTolerateDuplicates(criteria.getVersionables()).keySet().size()]);

                        IContributorHandle contributor = criteria.getContributor();

                        // Maps nested as stream id, then component id, then contributor id, then
                        // versionable id to handle. A versionable is counted once per contributor
                        // inside a component of a stream.
                        HashMap<UUID,HashMap<UUID,HashMap<UUID,HashMap<UUID,IVersionableHandle>>>> workspaceMap = new HashMap<UUID,HashMap<UUID,HashMap<UUID,HashMap<UUID,IVersionableHandle>>>>();

                        rtc.checkCancelled(monitor);

                        int maximum = Math.min(maxResults, getMaxPageSizeForLocks());

                        int remaining = maximum;
                        boolean hasMore = false;

                        // The mediator is asked for one more than maximum, and the same figure is
                        // passed to hasNext and next below.
                        Merger.ScmIterator<IStreamLockReport> it = rtc.getScmMediator().findLocks(streams, components, contributor, versionableItemIds, maximum+1);
                        try {
                            outer : for (; it.hasNext(maximum+1); ) {
                                IStreamLockReport slr = it.next(maximum+1);
                                Collection<IComponentLockReport> clr = slr.getComponentLocks();
                                // Components are listed first and the stream last, so access[i]
                                // lines up with clr's order for components and the final flag
                                // belongs to the stream.
                                ArrayList<IManagedItemHandle> toCheck = new ArrayList<IManagedItemHandle>(1 + clr.size());
                                for (IComponentLockReport r : clr) {
                                    toCheck.add(r.getComponent());
                                }
                                toCheck.add(slr.getStream());
                                IManagedItem[] items = new IManagedItem[toCheck.size()];
                                // Items are fetched in chunks of 2048 and written into items at
                                // their original positions, so the array stays parallel to
                                // toCheck.
                                for (int i = 0; i < items.length; i += 2048) {
                                    int top = Math.min(i + 2048, items.length);
                                    List<ManagedItem> latest = rtc.fetchLatest(toCheck.subList(i, top));
                                    int idx = i;
                                    for (ManagedItem item : latest) items[idx++] = item;
                                }

                                boolean[] access = validator.validateManagedItems(items);

                                // A report for an unreadable stream is skipped entirely.
                                if (!access[items.length-1]) continue;

                                HashMap<UUID,HashMap<UUID,HashMap<UUID,IVersionableHandle>>> componentMap = workspaceMap.get(slr.getStream().getItemId());

                                int j = 0;
                                for (IComponentLockReport r : clr) {
                                    if (access[j++]) {
                                        Collection<IVersionableLock> vls = r.getLocks();
                                        if (!vls.isEmpty()) {
                                            if (componentMap == null) {
                                                // Once remaining is zero, any lock that would need a
                                                // new map or a new versionable sets hasMore and ends
                                                // the scan. Locks on versionables already recorded
                                                // are still accepted.
                                                if (remaining == 0) {
                                                    hasMore = true;
                                                    break outer;
                                                }
                                                componentMap = new HashMap<UUID, HashMap<UUID, HashMap<UUID, IVersionableHandle>>>();
                                                workspaceMap.put(slr.getStream().getItemId(), componentMap);
                                            }
                                            HashMap<UUID, HashMap<UUID, IVersionableHandle>> userMap = componentMap.get(r.getComponent().getItemId());
                                            if (userMap == null) {
                                                if (remaining == 0) {
                                                    hasMore = true;
                                                    break outer;
                                                }
                                                userMap = new HashMap<UUID, HashMap<UUID, IVersionableHandle>>();
                                                componentMap.put(r.getComponent().getItemId(), userMap);
                                            }
                                            for (IVersionableLock vl : vls) {
                                                HashMap<UUID, IVersionableHandle> versionableMap = userMap.get(vl.getContributor().getItemId());
                                                if (versionableMap == null) {
                                                    if (remaining == 0) {
                                                        hasMore = true;
                                                        break outer;
                                                    }
                                                    versionableMap = new HashMap<UUID, IVersionableHandle>();
                                                    userMap.put(vl.getContributor().getItemId(), versionableMap);
                                                }
                                                if (remaining == 0) {
                                                    if (!versionableMap.containsKey(vl.getVersionable().getItemId())) {
                                                        hasMore = true;
                                                        break outer;
                                                    }
                                                }
                                                else{
                                                    // put returns null only for a versionable not yet
                                                    // recorded for this contributor, so repeats do not
                                                    // use up the limit. Example with maximum 2: locks on
                                                    // v1, v1 and v2 fill it, and a later lock on v3 sets
                                                    // hasMore.
                                                    if (versionableMap.put(vl.getVersionable().getItemId(), vl.getVersionable()) == null)
                                                        remaining--;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        } finally {
                            it.close();
                        }

                        // The nested maps are turned into DTOs. Workspace, component and
                        // contributor handles are rebuilt from ids without state ids.
                        LockSearchResult result = ScmDtoFactory.eINSTANCE.createLockSearchResult();
                        result.setOverLimit(hasMore);

                        List<WorkspaceLocks> wls = result.getStreamReports();
                        for (Map.Entry<UUID,HashMap<UUID,HashMap<UUID,HashMap<UUID,IVersionableHandle>>>> wsEntry : workspaceMap.entrySet()) {
                            UUID wsId = wsEntry.getKey();
                            HashMap<UUID, HashMap<UUID, HashMap<UUID, IVersionableHandle>>> cmpMap = wsEntry.getValue();
                            IWorkspaceHandle wsh = (IWorkspaceHandle) IWorkspace.ITEM_TYPE.createItemHandle(wsId, null);
                            WorkspaceLocks wl = ScmDtoFactory.eINSTANCE.createWorkspaceLocks();
                            wl.setWorkspace(wsh);
                            List<ComponentLocks> cls = wl.getComponentLocks();
                            for (Map.Entry<UUID, HashMap<UUID, HashMap<UUID, IVersionableHandle>>> cmpEntry : cmpMap.entrySet()) {
                                UUID cmpId = cmpEntry.getKey();
                                HashMap<UUID, HashMap<UUID, IVersionableHandle>> contributorMap = cmpEntry.getValue();
                                IComponentHandle cmph = (IComponentHandle) IComponent.ITEM_TYPE.createItemHandle(cmpId, null);
                                ComponentLocks cl = ScmDtoFactory.eINSTANCE.createComponentLocks();
                                cl.setComponent(cmph);
                                List<ContributorLocks> uls = cl.getContributorLocks();

                                List<IVersionableHandle> allComponentVersionables = new ArrayList<IVersionableHandle>();
                                for (Map.Entry<UUID, HashMap<UUID, IVersionableHandle>> ulEntry : contributorMap.entrySet()) {
                                    HashMap<UUID, IVersionableHandle> itemMap = ulEntry.getValue();
                                    allComponentVersionables.addAll(itemMap.values());
                                }

                                IVersionablePermissionProvider vpp = VersionablePermissionsProvider.createFor(rtc);
                                // Read permission is checked once per component for all of its
                                // locked versionables. validation[i] belongs to
                                // allComponentVersionables.get(i).
                                boolean[] validation = vpp.validateForRead(rtc, cmph, allComponentVersionables.toArray(new IVersionableHandle[allComponentVersionables.size()]));

                                Set<UUID> inaccessible = new HashSet<UUID>();
                                for (int i = 0; i < validation.length; i++) {
                                    boolean accessible = validation[i];
                                    if (!accessible) {
                                        inaccessible .add(allComponentVersionables.get(i).getItemId());
                                    }
                                }

                                for (Map.Entry<UUID, HashMap<UUID, IVersionableHandle>> ulEntry : contributorMap.entrySet()) {
                                    UUID contributorId = ulEntry.getKey();
                                    HashMap<UUID, IVersionableHandle> itemMap = ulEntry.getValue();
                                    IContributorHandle ch = (IContributorHandle) IContributor.ITEM_TYPE.createItemHandle(contributorId, null);
                                    ContributorLocks ul = ScmDtoFactory.eINSTANCE.createContributorLocks();
                                    ul.setContributor(ch);

                                    for (IVersionableHandle vh : itemMap.values()) {
                                        // A lock on a versionable the caller cannot read is
                                        // hidden, unless the lock is held by the logged-in
                                        // contributor.
                                        if (inaccessible.contains(vh.getItemId()) && !contributorId.equals(rtc.getLoggedInContributor().getItemId())) {
                                            continue;
                                        } else {
                                            ul.getVersionables().add(vh);
                                        }
                                    }

                                    // Empty contributor, component and stream groups are left out,
                                    // so the result never holds an empty grouping.
                                    if (!ul.getVersionables().isEmpty())
                                        uls.add(ul);
                                }
                                if (!uls.isEmpty())
                                    cls.add(cl);
                            }
                            if (!cls.isEmpty())
                                wls.add(wl);
                        }

                        return result;
                    }
                }, monitor);
            } catch (RetryableDatabaseException e) {
                if (txnType != 1)
                    throw e;
                continue;
            }
        }

    }
    
    /**
     * Collects the flow targets of workspaceHandle as lock-search streams and delegates to
     * findLocks. It uses the same retry rule on RetryableDatabaseException, based on the
     * transaction type read before the loop.
     */
    public ILockSearchResult findLocksInFlowTargets(final IWorkspaceHandle workspaceHandle,
            IRepositoryProgressMonitorHandle monitor) throws TeamRepositoryException {
        if (workspaceHandle == null)
            throw new TeamRepositoryException(new IllegalArgumentException());
        
        ITransactionService txnSvc = (ITransactionService) getService(ITransactionService.class);
        int txnType = txnSvc.currentTransactionType();
        for (;;) {
            try {
                return (ILockSearchResult)runInTransaction(true, new IScmTransactionContextRunnable<ILockSearchResult>(){
                    public Object run(ScmTransactionContext rtc, IRepositoryProgressMonitorHandle monitor) throws TeamRepositoryException {
                        IScmReadAccessValidator validator = ReadAccessUtils.getFactory().getValidator(rtc);
                        validator.checkReadAccess(workspaceHandle, new IComponentHandle[0]);
                        Workspace w = (Workspace)rtc.fetchLatest(workspaceHandle);
                        List<FlowEntry> flows = w.getFlows();
                        ILockSearchCriteria criteria = ILockSearchCriteria.FACTORY.newInstance();
                        for (FlowEntry flow : flows) {
                            IWorkspaceHandle targetWorkspace = flow.getTargetWorkspace();
                            criteria.getStreams().add(targetWorkspace);
                        }
                        
                        rtc.checkCancelled(monitor);
                        
                        // Integer.MAX_VALUE is clamped by findLocks to the configured lock page
                        // size, so this call can still report over limit. findLocks also checks
                        // that each target is a stream.
                        return findLocks(criteria, Integer.MAX_VALUE, monitor);
                    }
                }, monitor);
            } catch (RetryableDatabaseException e) {
                if (txnType != 1)
                    throw e;
                continue;
            }
        }
    }
    
    /**
     * Returns every snapshot that includes at least one baseline of comp, after a license check
     * and a read check on the component.
     */
    public IBaselineSetHandle[] findBaselineSetsUsing(final IComponentHandle comp, IRepositoryProgressMonitorHandle progress) throws TeamRepositoryException {
        if (comp == null)
            throw new TeamRepositoryException(new IllegalArgumentException());
        assertLicense("com.ibm.team.scm.readaccess.general");
        return (IBaselineSetHandle[])runInTransaction(true, new IScmTransactionContextRunnable() {
            public Object run(ScmTransactionContext rtc, IRepositoryProgressMonitorHandle monitor) throws TeamRepositoryException {
                ReadAccessUtils.getFactory().getValidator(rtc).checkReadAccess(comp);
                return internalFindBaselineSetsUsing(rtc, comp, monitor);
            }            
        }, progress);
    }
    
    /**
     * Counts the baselines of comp with a single count query. The one row returned holds the count
     * in column 0.
     */
    private long countBaselinesForComponent(IComponentHandle comp) throws TeamRepositoryException 
    {
        BaseBaselineQueryModel.BaselineQueryModel m = BaseBaselineQueryModel.BaselineQueryModel.ROOT;
        IDataQuery q = (IDataQuery) IDataQuery.FACTORY.newInstance(m);
        q.filter(m.component()._eq(q.newItemHandleArg()));
        q.select(q.count());
        IServerQueryService qsvc = (IServerQueryService) getService(IServerQueryService.class);
        IDataQueryResult result = qsvc.queryData(q, new Object[]{comp});
        try {
            return result.nextDataRow().getLong(0);
        } finally {
            result.close();
        }
    }
    
    /**
     * Adds the id of every baseline of comp as a key with a null value. The map is used only as a
     * set for membership tests.
     */
    private void populateBaselinesForComponent(Map<UUID, UUID> baselinesUuids, IComponentHandle comp) throws TeamRepositoryException 
    {
        BaseBaselineQueryModel.BaselineQueryModel m = BaseBaselineQueryModel.BaselineQueryModel.ROOT;
        IDataQuery q = (IDataQuery) IDataQuery.FACTORY.newInstance(m);
        q.filter(m.component()._eq(q.newItemHandleArg()));
        q.select(m.itemId());
        IServerQueryService qsvc = (IServerQueryService) getService(IServerQueryService.class);
        IDataQueryResult result = qsvc.queryData(q, new Object[]{comp});
        try {
            while (result.hasNext()) {
                IDataRow row = result.nextDataRow();
                UUID uuid = row.getUUID(0);
                baselinesUuids.put(uuid, null);
            }
        } finally {
            result.close();
        }
    }

    /**
     * Scans every snapshot in the repository and keeps those referring to any baseline of comp.
     * Baseline ids are held in a disk-backed map sized from their count, so large components do
     * not have to be kept in memory. The backing temp file is removed whatever the outcome.
     */
    public IBaselineSetHandle[] internalFindBaselineSetsUsing(ScmTransactionContext rtc, IComponentHandle comp, IRepositoryProgressMonitorHandle progress) throws TeamRepositoryException {
        long blCount = countBaselinesForComponent(comp);
        
        File backing;
        try {
            backing = File.createTempFile("findBaselineSetsUsing", ".dbhm");
        } catch (IOException e) {
            throw new TeamRepositoryException(e);
        }
        
        UuidDiskBackedHashMap baselineUuids = null;
        try {
            // Capacity comes from the baseline count with a 0.99 load factor, and the map is
            // filled before the snapshot scan starts.
            baselineUuids = new UuidDiskBackedHashMap(blCount, 0.99, backing);
            populateBaselinesForComponent(baselineUuids, comp);
            
            rtc.checkCancelled(progress);
            
            BaseBaselineSetQueryModel.BaselineSetQueryModel m = BaseBaselineSetQueryModel.BaselineSetQueryModel.ROOT;
            IDataQuery q = (IDataQuery) IDataQuery.FACTORY.newInstance(m);
            q.select(m.itemId());
            IServerQueryService qsvc = (IServerQueryService) getService(IServerQueryService.class);
            IDataQueryResult result = qsvc.queryData(q, new Object[0]);
            
            IRepositoryItemService itemService = getRepositoryItemServiceForScm();
            
            ArrayList<IBaselineSetHandle> snapshots = new ArrayList<IBaselineSetHandle>();
            
            try {
                while (result.hasNext()) {
                    rtc.checkCancelled(progress);
                    List<IItemHandle> handles = new ArrayList<IItemHandle>(2048);
                    // Snapshot ids are read in batches of up to 2048, with cancellation checked
                    // before each batch. Each batch is fetched complete so its baseline list is
                    // available.
                    for (int i = 0 ; i < 2048 && result.hasNext() ; i++) {
                        IDataRow row = result.nextDataRow();
                        UUID uuid = row.getUUID(0);
                        handles.add(IBaselineSet.ITEM_TYPE.createItemHandle(uuid, null));
                    }
                    IItem[] toWalk = itemService.fetchItems(handles.toArray(new IItemHandle[0]), IRepositoryItemService.COMPLETE);
                    for (IItem item : toWalk) {
                        IBaselineSet ss = (IBaselineSet) item;
                        for (IBaselineHandle blHandle : ss.getBaselines()) {
                            // A snapshot is kept on its first matching baseline, and the break
                            // stops it from being added twice.
                            if (baselineUuids.containsKey(blHandle.getItemId())) {
                                snapshots.add(ss);
                                break;
                            }
                        }
                    }
                }
            } finally {
                result.close();
            }
            
            return snapshots.toArray(new IBaselineSetHandle[0]);
        } finally {
            // A failure to close the map is swallowed so that the temp file is still deleted.
            if (baselineUuids != null)
                try {
                    baselineUuids.close();
                } catch (IOException e) {
                }
            backing.delete();
        }
    }
    
    /**
     * Returns the contributors who have suspended change sets in comp, after a license check and a
     * read check on the component.
     */
    public IContributorHandle[] findContributorsWithSuspendedChangesIn(final IComponentHandle comp, IRepositoryProgressMonitorHandle progress) throws TeamRepositoryException {
        if (comp == null)
            throw new TeamRepositoryException(new IllegalArgumentException());
        assertLicense("com.ibm.team.scm.readaccess.general");
        return (IContributorHandle[])runInTransaction(true, new IScmTransactionContextRunnable() {
            public Object run(ScmTransactionContext rtc, IRepositoryProgressMonitorHandle monitor) throws TeamRepositoryException {
                ReadAccessUtils.getFactory().getValidator(rtc).checkReadAccess(comp);
                return internalFindContributorsWithSuspendedChangesIn(rtc, comp, monitor);
            }            
        }, progress);
    }

    /**
     * Selects the distinct contributor ids of suspended entries whose change set belongs to comp,
     * and turns them into handles without state ids.
     */
    private IContributorHandle[] internalFindContributorsWithSuspendedChangesIn(ScmTransactionContext rtc, IComponentHandle comp, IRepositoryProgressMonitorHandle progress) throws TeamRepositoryException {
        BaseSuspendedQueryModel.SuspendedQueryModel m = BaseSuspendedQueryModel.SuspendedQueryModel.ROOT;
        IDataQuery q = (IDataQuery) IDataQuery.FACTORY.newInstance(m);
        q.filter(m.changeSet().component()._eq(q.newItemHandleArg()));
        q.select(m.contributor().itemId()).distinct();
        IServerQueryService qsvc = (IServerQueryService) getService(IServerQueryService.class);
        
        IDataQueryResult result = qsvc.queryData(q, new Object[]{ comp });
        try {
            List<IContributorHandle> contribs = new ArrayList<IContributorHandle>(100);
            while (result.hasNext()) {
                IDataRow row = result.nextDataRow();
                contribs.add((IContributorHandle) IContributor.ITEM_TYPE.createItemHandle(row.getUUID(0), null));
            }
            return contribs.toArray(new IContributorHandle[contribs.size()]);
        } finally {
            result.close();
        }
    }
    
    /**
     * Returns the readable workspaces and streams that contain comp, after a license check and a
     * read check on the component.
     */
    public IWorkspaceHandle[] findWorkspacesUsing(final IComponentHandle comp, IRepositoryProgressMonitorHandle progress) throws TeamRepositoryException {
        if (comp == null)
            throw new TeamRepositoryException(new IllegalArgumentException());
        assertLicense("com.ibm.team.scm.readaccess.general");
        return (IWorkspaceHandle[])runInTransaction(true, new IScmTransactionContextRunnable() {
            public Object run(ScmTransactionContext rtc, IRepositoryProgressMonitorHandle monitor) throws TeamRepositoryException {
                ReadAccessUtils.getFactory().getValidator(rtc).checkReadAccess(comp);
                return internalFindWorkspacesUsing(rtc, comp, monitor);
            }            
        }, progress);
    }
    
    /**
     * Lists the workspace of every component entry for comp and keeps those the caller may read.
     * The result is returned as a workspace handle array typed as Object.
     */
    protected Object internalFindWorkspacesUsing(ScmTransactionContext rtc, IComponentHandle comp, IRepositoryProgressMonitorHandle progress) throws TeamRepositoryException {
        BaseComponentEntryQueryModel.ComponentEntryQueryModel m = BaseComponentEntryQueryModel.ComponentEntryQueryModel.ROOT;
        IDataQuery q = (IDataQuery) IDataQuery.FACTORY.newInstance(m);
        q.filter(m.component()._eq(q.newItemHandleArg()));
        q.select(m.workspace().itemId());
        IServerQueryService qsvc = (IServerQueryService) getService(IServerQueryService.class);
        IDataQueryResult result = qsvc.queryData(q, new Object[]{ comp });
        try {
            List<IWorkspaceHandle> workspaces = new ArrayList<IWorkspaceHandle>(100);
            while (result.hasNext()) {
                IDataRow row = result.nextDataRow();
                workspaces.add((IWorkspaceHandle)IWorkspace.ITEM_TYPE.createItemHandle(row.getUUID(0),null));
            }
            IScmReadAccessValidator validator = ReadAccessUtils.getFactory().getValidator(rtc);
            workspaces = validator.filterForReadAccess(workspaces);
            return workspaces.toArray(new IWorkspaceHandle[workspaces.size()]);
        } finally {
            result.close();
        }                
    }
    
    
    /**
     * Reports whether any element of the list is null. An empty list gives false.
     */
    private boolean containsNull(List<? extends IItemHandle> h) {
    	for (IItemHandle i : h) {
    		if (null == i) {
    			return true;
    		}
    	}
		return false;
	}
     
    /**
     * Validates the locate request: 1 to 256 non-null change sets, and at least one non-null
     * workspace, snapshot or baseline, with at most 512 of those in total. The search itself runs
     * in a LocateChangeSetsOperation inside a transaction.
     */
    public ILocateChangeSetsSearchResult[] findLocateChangeSets(final ILocateChangeSetsSearchCriteria scope, IRepositoryProgressMonitorHandle monitor)
            throws TeamRepositoryException {
        if (scope == null) {
            throw new TeamRepositoryException(new IllegalArgumentException());
        }
        if (scope.getChangeSets().isEmpty()) {
            throw new TeamRepositoryException(new IllegalArgumentException());
        }
        if (containsNull(scope.getChangeSets())) {
            throw new TeamRepositoryException(new IllegalArgumentException());
        }
        if (scope.getChangeSets().size() > 256) {
        	throw new TeamRepositoryException(new IllegalArgumentException());
        }
        if (scope.getWorkspaces().isEmpty() && scope.getSnapshots().isEmpty() && scope.getBaselines().isEmpty()) {
        	throw new TeamRepositoryException(new IllegalArgumentException());
        }
        if (containsNull(scope.getWorkspaces()) || containsNull(scope.getSnapshots()) || containsNull(scope.getBaselines())) {
        	throw new TeamRepositoryException(new IllegalArgumentException());
        }
        if (scope.getWorkspaces().size() + scope.getSnapshots().size() + scope.getBaselines().size() > 512) {
        	throw new TeamRepositoryException(new IllegalArgumentException());
        }
        assertLicense("com.ibm.team.scm.readaccess.general");
        checkValidTransaction(3);
        return (ILocateChangeSetsSearchResult[])runInTransaction(true, new IScmTransactionContextRunnable() {
            public Object run(ScmTransactionContext rtc, IRepositoryProgressMonitorHandle monitor) throws TeamRepositoryException {
                return new LocateChangeSetsOperation(rtc, scope).run(monitor);
            }
        }, monitor);
    }
    
    /**
     * Requires a workspace and a non-empty array of distinct, non-null change sets. The gap
     * analysis runs in a FindGapFillingChangeSetsOperation inside a transaction.
     */
    public IGapFillingChangeSetsReportList findChangeSetsToAcceptToFillGap(final IWorkspaceHandle workspaceHandle, 
            final IChangeSetHandle[] changeSetsToAccept,
            IRepositoryProgressMonitorHandle monitor) throws TeamRepositoryException {
        
        if (workspaceHandle == null)
            throw new TeamRepositoryException(new IllegalArgumentException("workspace must not be null")); //$NON-NLS-1$
        
        if (changeSetsToAccept == null || changeSetsToAccept.length == 0)
            throw new TeamRepositoryException(new IllegalArgumentException("change sets must not be null or empty")); //$NON-NLS-1$
        
        Set<UUID> seen = new HashSet<UUID>();

        for (IChangeSetHandle cs : changeSetsToAccept) {
            if (cs == null)
                throw new TeamRepositoryException(new IllegalArgumentException("change set must not be null")); //$NON-NLS-1$
            if (!seen.add(cs.getItemId()))
                throw new TeamRepositoryException(new IllegalArgumentException("do not pass in duplicate change sets")); //$NON-NLS-1$
        }
        
        return (IGapFillingChangeSetsReportList) runInTransaction(true, new IScmTransactionContextRunnable() {
            public Object run(ScmTransactionContext rtc, IRepositoryProgressMonitorHandle monitorHandle) throws TeamRepositoryException {
                return new FindGapFillingChangeSetsOperation(rtc, workspaceHandle, changeSetsToAccept).run(monitorHandle);
            }
        }, monitor);
    }

	/**
	 * A null node tree fails Assert.isNotNull with an unchecked exception. The tree is converted
	 * to an ScmQuery before the transaction, and ExtendedAttributeQueryOperations runs it with the
	 * given size limit.
	 */
	public IVersionableHandle[] findVersionablesQuery(final GenericQueryNode nodes, final int maxQuerySize, IRepositoryProgressMonitorHandle monitor) throws TeamRepositoryException {
		Assert.isNotNull(nodes);
		final ScmQuery query = QueryNodeExtendedAttrHelper.toScmQuery(nodes);
		
		return (IVersionableHandle [])runInTransaction(true, new IScmTransactionContextRunnable() {
            public Object run(ScmTransactionContext rtc, IRepositoryProgressMonitorHandle monitor) throws TeamRepositoryException {
                return ExtendedAttributeQueryOperations.executeQuery(query, rtc, maxQuerySize, monitor);
            }
        }, monitor); 
	}
}
