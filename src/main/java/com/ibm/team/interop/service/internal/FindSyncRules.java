/*
 * Looks up sync rules in the repository through item queries built on the sync rule query model,
 * and picks which rule should synchronize a given repository item or external object. Each finder
 * builds a fresh query, adds a filter with matching arguments and runs it through
 * findSyncRuleHandles, which wraps the server query service in a ServerQueryResult. The two
 * findBest methods first check whether the initial rule applies as it is. If it does not, they
 * fetch every rule of the relevant project area through findSyncRulesForProjectArea and narrow
 * them down, returning one rule, returning null, or throwing when several rules or none fit.
 */
package com.ibm.team.interop.service.internal;

import com.ibm.team.interop.common.IExternalRepositoryConnectionHandle;
import com.ibm.team.interop.common.ISyncRule;
import com.ibm.team.interop.common.ISyncRuleHandle;
import com.ibm.team.interop.common.internal.ExternalProxy;
import com.ibm.team.interop.common.internal.ExternalState;
import com.ibm.team.interop.common.internal.SyncRule;
import com.ibm.team.interop.common.internal.query.BaseSyncRuleQueryModel;
import com.ibm.team.interop.service.internal.utils.ServerQueryResult;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.IRepositoryItemService;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Queries for sync rules and selection of the sync rule that applies
 * to an item or external object.
 *
 */
public class FindSyncRules extends AbstractInteropSynchronize {

	public FindSyncRules(InteropService s) {
		super(s);
	}

	/**
	 * Every query in this class is built on the root of the sync rule query model, so all filters
	 * use its properties.
	 */
	private BaseSyncRuleQueryModel.SyncRuleQueryModel queryModel(){
		return BaseSyncRuleQueryModel.SyncRuleQueryModel.ROOT;
	}
	
	/**
	 * A new query is made for each lookup, because filter() sets the query's filter and a shared
	 * query would keep the previous one.
	 */
	private IItemQuery newQuery() {
		return (IItemQuery) IItemQuery.FACTORY.newInstance(queryModel());
	}
	
	public ISyncRule findSyncRule(String name) throws TeamRepositoryException {

		if (name == null || name.length() == 0)
			throw new IllegalArgumentException("name cannot be null or empty"); //$NON-NLS-1$

		ISyncRuleHandle h = findSyncRuleHandle(name);
		if (h == null) {
			return null;
		}
		// A null handle returns null earlier, so only an existing rule is fetched here, with all
		// of its properties.
		ISyncRule lock = (ISyncRule) itemService().fetchItem(h, IRepositoryItemService.COMPLETE);
		return lock;
	}


	public ISyncRuleHandle[] findSyncRulesByExternalTypeName(String typeName)
		throws TeamRepositoryException
	{
		if (typeName == null || typeName.length() == 0)
			throw new IllegalArgumentException("typeName cannot be null or empty"); //$NON-NLS-1$

		IItemQuery q = newQuery();
		// The type name is matched with a like predicate, not equality, so the query service
		// treats the argument as a pattern.
		q.filter(queryModel().externalTypeName()._like(q.newStringArg()));
		List<ISyncRuleHandle> syncRuleHandles = findSyncRuleHandles(q, new Object[] { typeName }).toList();
		return syncRuleHandles.toArray(new ISyncRuleHandle[syncRuleHandles.size()]);
	}

	
	public ISyncRuleHandle[] findSyncRulesByExternalRepository(
			IExternalRepositoryConnectionHandle handle)
			throws TeamRepositoryException {
		IItemQuery q = newQuery();
		IPredicate filter;
		Object[] queryArgs;
		// A null handle is not rejected: it selects the rules that have no external repository
		// set, and then the query takes no parameters.
		if (handle == null) {
			filter = queryModel().externalRepository()._isNull();
			queryArgs = IQueryService.EMPTY_PARAMETERS;
		} else {
			filter = queryModel().externalRepository()._eq(q.newItemHandleArg());
			queryArgs = new Object[] { handle };
		}
		q.filter(filter);
		List<ISyncRuleHandle> syncRuleHandles = findSyncRuleHandles(q, queryArgs).toList();
		return syncRuleHandles.toArray(new ISyncRuleHandle[syncRuleHandles.size()]);
	}

	
	public ISyncRuleHandle[] findSyncRulesByProjectArea(IProjectAreaHandle projectAreaHandle)
			throws TeamRepositoryException {
        List<ISyncRuleHandle> syncRuleHandles = findSyncRulesForProjectArea(projectAreaHandle);
	    return syncRuleHandles.toArray(new ISyncRuleHandle[syncRuleHandles.size()]);
	}

    public ISyncRuleHandle[] findSyncRulesByExternalTypeNameAndProjectArea(String typeName,
            IProjectAreaHandle projectAreaHandle)
            throws TeamRepositoryException {

        // Unlike the other arguments, a null project area is allowed below and selects the rules
        // without a project area.
        if (typeName == null || typeName.length() == 0) {
            throw new IllegalArgumentException("typeName cannot be null or empty");
        }

        IItemQuery q = newQuery();
        IPredicate filter;
        Object[] queryArgs;
        filter = queryModel().externalTypeName()._like(q.newStringArg());
        if (projectAreaHandle == null) {
            filter = filter._and(queryModel().projectArea()._isNull());
            queryArgs = new Object[] { typeName };
        } else {
            filter = filter._and(queryModel().projectArea()._eq(q.newItemHandleArg()));
            // Arguments bind in the order their placeholders were created: the type name first,
            // then the project area handle.
            queryArgs = new Object[] { typeName, projectAreaHandle };
        }
        q.filter(filter);
        List<ISyncRuleHandle> syncRuleHandles = findSyncRuleHandles(q, queryArgs).toList();
        return syncRuleHandles.toArray(new ISyncRuleHandle[syncRuleHandles.size()]);
    }	
	
	public ISyncRuleHandle[] getAllSyncRules()
		throws TeamRepositoryException
	{
		// No filter is set, so every sync rule is returned, and null is passed in place of a
		// parameter array.
		IItemQuery q = newQuery();
		List<ISyncRuleHandle> syncRuleHandles = findSyncRuleHandles(q, null).toList();
		return syncRuleHandles.toArray(new ISyncRuleHandle [syncRuleHandles.size()]);	
	}
	
	/**
	 * Return the first syncRule handle that matches the given name,
	 * or null if there is none.
	 */
	public ISyncRuleHandle findSyncRuleHandle(String name)
		throws TeamRepositoryException
	{
		IItemQuery q = newQuery();
		// Names are compared for equality; if several rules share a name, the query service's
		// order decides which one first() returns.
		q.filter(queryModel().name()._eq(q.newStringArg()));
		ServerQueryResult<ISyncRuleHandle> r = new ServerQueryResult<ISyncRuleHandle>
			(serverQueryService(), q, new Object[] { name });
		return r.first();		
	}

    public List<ISyncRuleHandle> findSyncRulesForProjectArea(IProjectAreaHandle projectAreaHandle)
            throws TeamRepositoryException {
        
        IItemQuery q = newQuery();        
        IPredicate filter;
        Object[] queryArgs;
        // A null project area gives the rules with no project area, not all rules; the findBest
        // methods depend on this when the initial rule has none.
        if (projectAreaHandle == null) {
            filter = queryModel().projectArea()._isNull();
            queryArgs = IQueryService.EMPTY_PARAMETERS;
        } else {
            filter = queryModel().projectArea()._eq(q.newItemHandleArg());
            queryArgs = new Object[] { projectAreaHandle };
        }
        q.filter(filter);
        return findSyncRuleHandles(q, queryArgs).toList();        
    }    
	
	/**
	 * Get a ServerQueryResult for syncRule handles that match the given query.
	 */
	public ServerQueryResult<ISyncRuleHandle> findSyncRuleHandles(IItemQuery q, Object[] parameters)
		throws TeamRepositoryException
	{
		// The result is returned unread, and each caller picks first() or toList() from it.
		ServerQueryResult<ISyncRuleHandle> r = new ServerQueryResult<ISyncRuleHandle>(serverQueryService(), q, parameters);
		return r;
	}

    public SyncRule findBestSyncRuleForItem(SyncRule initialSyncRule, IItemHandle itemHandle, boolean isNestedSync)
            throws TeamRepositoryException {
        
        // A rule with no item manager has no way to test applicability, so it is used unchanged
        // and no query runs.
        if (initialSyncRule.getItemManager() == null || initialSyncRule.getItemManager().length() == 0) {
            return initialSyncRule;
        }
        
        // For a nested sync the linked process area is never looked up, so the project area stays
        // null and the initial rule's own project area is searched.
        IProcessArea itemProcessArea = isNestedSync ? null : interopService().getLinkedItemProcessArea(initialSyncRule, itemHandle);
        IProjectAreaHandle projectAreaHandle = itemProcessArea == null ? null : itemProcessArea.getProjectArea();

        // The initial rule is kept early only when the item is in the rule's own project area, or
        // that area is unknown, and the rule either has no type qualifier or its item manager
        // accepts the item.
        if (projectAreaHandle == null || projectAreaHandle.sameItemId(initialSyncRule.getProjectArea())) {
            if (initialSyncRule.getSyncItemTypeQualifier() == null
                    || initialSyncRule.getSyncItemTypeQualifier().length() == 0) {
                return initialSyncRule;
            }
            if (getItemManager(initialSyncRule.getItemManager()).syncRuleApplies(initialSyncRule, itemHandle)) {
                return initialSyncRule;
            }
        }
        // With no project area from the item, the search falls back to the initial rule's project
        // area, which may itself be null.
        if (projectAreaHandle == null) {
            projectAreaHandle = initialSyncRule.getProjectArea();
        }
        List<ISyncRuleHandle> syncRuleHandles = findSyncRulesForProjectArea(projectAreaHandle);
        List<SyncRule> typeMatches = new ArrayList<SyncRule>();
        List<SyncRule> typeQualifierMatches = new ArrayList<SyncRule>();
        // The candidates can include the initial rule itself; each one is fully fetched, so the
        // cost grows with the number of rules in the project area.
        for (ISyncRuleHandle syncRuleHandle: syncRuleHandles) {
            SyncRule syncRule = (SyncRule)itemService().fetchItem(syncRuleHandle, IRepositoryItemService.COMPLETE);
            if (syncRule.getSyncItemType() != itemHandle.getItemType()) {
                continue;
            }
            typeMatches.add(syncRule);
            // A rule counts as a qualifier match only if it has both a type qualifier and an item
            // manager, and that manager accepts the item.
            if (syncRule.getSyncItemTypeQualifier() != null
                    && syncRule.getSyncItemTypeQualifier().length() != 0
                    && syncRule.getItemManager() != null
                    && syncRule.getItemManager().length() != 0
                    && getItemManager(syncRule.getItemManager()).syncRuleApplies(syncRule, itemHandle)) {
                typeQualifierMatches.add(syncRule);                
            }
        }
        // if exactly one type/typeQualifier match, choose that one
        if (typeQualifierMatches.size() == 1) {
            return typeQualifierMatches.get(0);
        }
        // if exactly one type match, choose that one
        if (typeMatches.size() == 1) {
            // This is reached when the qualifier matches are not exactly one. For example, three
            // type matches and no qualifier match go on to the error, while one type match whose
            // qualifier rejected the item is still returned.
            return typeMatches.get(0);
        }
        // if multiple type matches, throw informative error
        if (typeMatches.size() > 1) {
            StringBuilder sb = new StringBuilder();
            // The error lists the qualifier matches when there are several, and otherwise all type
            // matches. For example, with rules A and B both qualifier matches among three type
            // matches, the message names just A and B.
            List<SyncRule> matches = typeQualifierMatches.size() > 1 ? typeQualifierMatches : typeMatches;
            for (SyncRule syncRule : matches) {
                if (sb.length() > 0) {
                    sb.append(' ');
                }
                sb.append(syncRule.getName());
            }
            throw new TeamRepositoryException(
                NLS.bind(Messages.getServerString("InteropService.ERROR_MULTIPLE_SYNCRULES_APPLY"), //$NON-NLS-1$
                    sb.toString()));                                        
        }
        // With no type match at all, a nested sync treats the missing rule as an error, while a
        // top-level sync returns null.
        if (isNestedSync) {
            throw new TeamRepositoryException(
                    NLS.bind(Messages
                            .getServerString("InteropService.ERROR_REF_SYNC_RULE_NOT_APPLICABLE_FOR_ITEM"), //$NON-NLS-1$
                            initialSyncRule.getName()));            
        }
        return null;
    }

    public SyncRule findBestSyncRuleForExternalObject(SyncRule initialSyncRule, URI uri, ExternalProxy proxy,
            ExternalState xstate, boolean isNestedSync) throws TeamRepositoryException {
        
        // A rule with no external manager cannot be tested against the URI, so it is returned
        // unchanged.
        if (initialSyncRule.getExternalManager() == null || initialSyncRule.getExternalManager().length() == 0) {
            return initialSyncRule;
        }
               
        IItemHandle itemHandle = interopService().getLinkedItemHandle(proxy);
        // The process area is only looked up when the proxy has a linked item and this is not a
        // nested sync; otherwise the project area stays null.
        IProcessArea itemProcessArea = isNestedSync ? null : (itemHandle == null ? null : interopService().getLinkedItemProcessArea(initialSyncRule, itemHandle));
        IProjectAreaHandle projectAreaHandle = itemProcessArea == null ? null : itemProcessArea.getProjectArea();
        
        // The applicability checks receive the state map from the last external state, or null
        // when no state was given.
        Map<String, Object> lastState = xstate == null ? null : xstate.getState();
        
        // This branch is empty on purpose: when the linked item is in another project area, the
        // initial rule is not tested and the generic search below runs.
        if (projectAreaHandle != null && !projectAreaHandle.sameItemId(initialSyncRule.getProjectArea()))
            // fall back to the generic search
            ;
        else if (getExternalManager(initialSyncRule.getExternalManager()).syncRuleApplies(initialSyncRule, uri, lastState)) {
            return initialSyncRule;
        }
        
        if (projectAreaHandle == null) {
            projectAreaHandle = initialSyncRule.getProjectArea();
        }
        List<ISyncRuleHandle> syncRuleHandles = findSyncRulesForProjectArea(projectAreaHandle);

        List<SyncRule> foundSyncRules = new ArrayList<SyncRule>();

        // There is no pre-filter by type here: every rule with an external manager that accepts
        // the URI and last state is collected.
        for (ISyncRuleHandle syncRuleHandle : syncRuleHandles) {
            SyncRule syncRule = (SyncRule) itemService().fetchItem(syncRuleHandle, IRepositoryItemService.COMPLETE);

            if (syncRule.getExternalManager() != null
                    && syncRule.getExternalManager().length() != 0
                    && getExternalManager(initialSyncRule.getExternalManager()).syncRuleApplies(syncRule, uri, lastState)) {
                foundSyncRules.add(syncRule);
            }
        }
        // Exactly one match is returned, several matches throw an error naming them all separated
        // by spaces, and none gives an error for a nested sync or null otherwise.
        if (foundSyncRules.size() == 1) {
            return foundSyncRules.get(0);
        } else if (foundSyncRules.size() > 1) {
            StringBuilder sb = new StringBuilder();
           for (SyncRule syncRule : foundSyncRules) {
                if (sb.length() > 0) {
                    sb.append(' ');
                }
                sb.append(syncRule.getName());
            }
            throw new TeamRepositoryException(
                    NLS.bind(Messages.getServerString("InteropService.ERROR_MULTIPLE_SYNCRULES_APPLY"), //$NON-NLS-1$
                            sb.toString()));

        } else if (isNestedSync) {
            throw new TeamRepositoryException(
                    NLS
                            .bind(
                                    Messages
                                            .getServerString("InteropService.ERROR_REF_SYNC_RULE_NOT_APPLICABLE_FOR_EXTERNAL_OBJECT"), //$NON-NLS-1$
                                    initialSyncRule.getName()));
        }
        return null;
    }
}
