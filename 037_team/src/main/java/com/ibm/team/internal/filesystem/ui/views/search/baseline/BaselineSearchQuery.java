/*
 * Runs a baseline search against one repository and turns the matching handles into display
 * wrappers. The constructor fixes the result cap from the criteria or a system property.
 * fetchResult then builds server-side criteria with createQuery, asks the workspace manager for at
 * most that many baseline handles, and passes them to createWrappers. createWrappers fetches the
 * baselines and their components in two batched calls and keeps the order the search returned. The
 * listener hooks are empty, so this query registers nothing for change notification.
 */
package com.ibm.team.internal.filesystem.ui.views.search.baseline;

import com.ibm.team.filesystem.ui.wrapper.BaselineWrapper;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.repository.rcp.ui.internal.viewers.RepositoryQuery;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.client.internal.RepoFetcher;
import com.ibm.team.scm.common.IBaseline;
import com.ibm.team.scm.common.IBaselineHandle;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.dto.IBaselineSearchCriteria;
import com.ibm.team.scm.common.internal.util.ItemId;
import com.ibm.team.scm.common.internal.util.ItemLists;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.osgi.util.NLS;

public class BaselineSearchQuery extends RepositoryQuery<BaselineWrapper> {
    
    private static final int DEFAULT_MAX_TO_SHOW = 1024;
	private int maxToShow = DEFAULT_MAX_TO_SHOW;
    private BaselineSearchCriteria criteria;
	
    /**
     * Picks the cap in priority order: a positive getMaxResults wins, then the
     * SCM_MAX_BASELINE_QUERY_RESULTS system property, then the default of 1024. For example, a
     * property of "50" gives 50, and "0" or "-3" is logged and reset to 1024. A value of "abc" is
     * logged and leaves 1024, because parseInt throws before maxToShow is assigned.
     */
    private void initMaxToShow () {
    	String userDefinedMaxToShow = null;
    	if (criteria.getMaxResults() > 0) {
    		maxToShow = criteria.getMaxResults();
    	} else {
			userDefinedMaxToShow = System.getProperty("SCM_MAX_BASELINE_QUERY_RESULTS"); //$NON-NLS-1$
			if (userDefinedMaxToShow != null) {
				try {
					maxToShow = Integer.parseInt(userDefinedMaxToShow);
					// parseInt has already stored the value, so this reset is what undoes a zero
					// or negative setting.
					if (maxToShow <= 0) {
		    			maxToShow = DEFAULT_MAX_TO_SHOW;
						StatusUtil.log(this, NLS.bind(Messages.BaselineSearchQuery_badProperty, userDefinedMaxToShow, "SCM_MAX_BASELINE_QUERY_RESULTS")); //$NON-NLS-1$
					}
				} catch (NumberFormatException e) {
					StatusUtil.log(this, NLS.bind(Messages.BaselineSearchQuery_badProperty, userDefinedMaxToShow, "SCM_MAX_BASELINE_QUERY_RESULTS")); //$NON-NLS-1$
				}
			}
		}
    }

    
    BaselineSearchQuery(IOperationRunner operationRunner, BaselineSearchCriteria searchCriteria) {
        super(searchCriteria.getRepo(), operationRunner);
        this.criteria = searchCriteria;
        // Must run after criteria is assigned, since initMaxToShow reads it.
        initMaxToShow();
    }


    @Override
    protected List<BaselineWrapper> fetchResult(boolean needsRefresh, IProgressMonitor monitor) throws TeamRepositoryException {
        // The 100 units are split as 75 for the server search and 20 for building wrappers.
        SubMonitor progress = SubMonitor.convert(monitor, 100);

        IBaselineSearchCriteria criteria = createQuery();
        
        // maxToShow bounds how many handles the server search may return.
        List<IBaselineHandle> handles = SCMPlatform.getWorkspaceManager(getRepository()).findBaselines(criteria, maxToShow, progress.newChild(75));
        List<ItemId<IBaseline>> baselineIds = ItemLists.handlesToIds(handles);
        List<BaselineWrapper> nextResult = createWrappers(getRepository(), baselineIds, progress.newChild(20));

        return nextResult;
    }

	private static List<BaselineWrapper> createWrappers(
			ITeamRepository repo, List<ItemId<IBaseline>> baselineIds, IProgressMonitor monitor)
			throws TeamRepositoryException {
		// Of the 50 units, 40 go to fetching baselines and 10 to fetching their components.
		SubMonitor progress = SubMonitor.convert(monitor, 50);
        List<BaselineWrapper> nextResult = new ArrayList<BaselineWrapper>();
        
        //now we have handles, find the baselines
        Map<ItemId<IBaseline>, IBaseline> fetchedBaselines = RepoFetcher.fetchCurrents(repo, baselineIds, progress.newChild(40));
        // A set, so baselines that share a component cause that component to be fetched only once.
        Set<ItemId<IComponent>> componentIds = new HashSet<ItemId<IComponent>>();
        for (IBaseline next : fetchedBaselines.values()) {
			componentIds.add(new ItemId<IComponent>(next.getComponent()));
		}
        Map<ItemId<IComponent>, IComponent> fetchedComponents = RepoFetcher.fetchCurrents(repo, componentIds, false, progress.newChild(10));
        // return results in the same order as we found them
        for (ItemId<IBaseline> next : baselineIds) {
        	IBaseline fetchedBaseline = fetchedBaselines.get(next);
        	// Baselines or components missing from the fetched maps are skipped silently, so the
        	// result can be shorter than the handle list.
        	if (fetchedBaseline == null) continue;
        	ItemId<IComponent> componentId = new ItemId<IComponent>(fetchedBaseline.getComponent());
        	IComponent fetchedComponent = fetchedComponents.get(componentId);
        	if (fetchedComponent == null) continue;
        	BaselineWrapper wrapper = new BaselineWrapper(repo, fetchedBaseline, fetchedComponent);
            nextResult.add(wrapper);
        }
		return nextResult;
	}


    /**
     * Copies each criterion the user set into fresh server criteria; a null criterion leaves that
     * dimension unconstrained.
     */
    private IBaselineSearchCriteria createQuery() {
        IBaselineSearchCriteria result = IBaselineSearchCriteria.FACTORY.newInstance();
        
        if (criteria.getComponent() != null) {
        	result.setComponentRequired((IComponentHandle) criteria.getComponent().toHandle());
        }
        if (criteria.getModifiedAfter() != null) {
        	result.setModifiedAfterOptional(criteria.getModifiedAfter());
        }
        if (criteria.getModifiedBefore() != null) {
        	result.setModifiedBeforeOptional(criteria.getModifiedBefore());
        }
        // The creator is added only when it also yields a non-null handle.
        if (criteria.getCreatedBy() != null && criteria.getCreatedBy().toHandle() != null) {
        	result.getFilterByCreatorOptional().add((IContributorHandle)criteria.getCreatedBy().toHandle());
        }
		
		String fullText = criteria.getFullText();
		// Trims the text and makes sure it has a leading and a trailing wildcard. For example, "
		// rel 1 " becomes "*rel 1*" and "*abc" becomes "*abc*". Whitespace-only text trims to ""
		// and ends up as "*".
		if ((fullText != null) && (!fullText.equals(""))) { //$NON-NLS-1$
			fullText = fullText.trim();
			if (!fullText.startsWith("*")) //$NON-NLS-1$
				fullText = "*" + fullText; //$NON-NLS-1$
			if (!fullText.endsWith("*")) //$NON-NLS-1$
				fullText = fullText + "*"; //$NON-NLS-1$
			result.setPartialName(fullText);
		} 
		
        return result;
    }


    @Override
    protected void attachListeners() {
    }

    
    @Override
    protected void detachListeners() {
    }


    @Override
    public String getName() {
        return Messages.BaselineSearchQuery_0;
    }

}
