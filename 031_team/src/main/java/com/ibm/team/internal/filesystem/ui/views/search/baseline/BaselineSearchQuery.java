/*
 * Runs a baseline search against the repository named in a BaselineSearchCriteria and returns the
 * matches as BaselineWrapper objects. The constructor fixes the result limit from the criteria or
 * a system property. fetchResult turns the criteria into a server query through createQuery and
 * asks the workspace manager for up to maxToShow baseline handles. createWrappers then fetches
 * those baselines and their components and pairs them. Progress is split so the search takes 75 of
 * 100 units and the wrapping takes 20.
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

@SuppressWarnings("restriction")
public class BaselineSearchQuery extends RepositoryQuery<BaselineWrapper> {

    /**
     * Specifies the maximum amount of items to display in the search query results
     * if neither the search criteria nor the system property provide a valid value.
     */
    private static final int DEFAULT_MAX_TO_SHOW = 1024;
    private int maxToShow = DEFAULT_MAX_TO_SHOW;
    
    private BaselineSearchCriteria criteria;
    
    /**
     * The criteria's own limit wins when set and is used as is. Otherwise
     * SCM_MAX_BASELINE_QUERY_RESULTS is read: "50" gives 50, while "0", "-3" or "abc" log a
     * message and leave 1024.
     */
    private void initMaxToShow () {
        String userDefinedMaxToShow = null;  	
       if (criteria.isMaxResultsSet()) {
    	   maxToShow = criteria.getMaxResults();
       } else {
           userDefinedMaxToShow = System.getProperty("SCM_MAX_BASELINE_QUERY_RESULTS"); //$NON-NLS-1$
            if (userDefinedMaxToShow != null) {
                try {
                    maxToShow = Integer.parseInt(userDefinedMaxToShow);
                    if (maxToShow <= 0) {
                        maxToShow = DEFAULT_MAX_TO_SHOW;
                        StatusUtil.log(this, NLS.bind(Messages.BaselineSearchQuery_badProperty, userDefinedMaxToShow, "SCM_MAX_BASELINE_QUERY_RESULTS")); //$NON-NLS-1$
                    }
                }
                catch (NumberFormatException e) {
                    StatusUtil.log(this, NLS.bind(Messages.BaselineSearchQuery_badProperty, userDefinedMaxToShow, "SCM_MAX_BASELINE_QUERY_RESULTS")); //$NON-NLS-1$
                }
            }
        }  
    }
    
    /**
     * criteria must be assigned before initMaxToShow, which reads it.
     */
    BaselineSearchQuery(IOperationRunner operationRunner, BaselineSearchCriteria searchCriteria) {
        super(searchCriteria.getRepo(), operationRunner);
        criteria = searchCriteria;
        initMaxToShow();
    }

    @Override
    protected List<BaselineWrapper> fetchResult(boolean needsRefresh, IProgressMonitor monitor)
            throws TeamRepositoryException {
        SubMonitor progress = SubMonitor.convert(monitor, 100);
       
        IBaselineSearchCriteria criteria = createQuery();
        
        // The server returns at most maxToShow handles. The local criteria here shadows the field.
        List<IBaselineHandle> handles =  SCMPlatform.getWorkspaceManager(getRepository()).findBaselines(criteria, maxToShow, progress.newChild(75));
    	List<ItemId<IBaseline>> baselineIds = ItemLists.handlesToIds(handles);
    	List<BaselineWrapper> nextResult = createWrappers(getRepository(), baselineIds, progress.newChild(20));
        
        return nextResult;
        
    }

    /**
     * Fetches the baselines, then each distinct component once, since the HashSet drops repeats.
     * Wrappers follow the order of baselineIds, and any baseline or component missing from the
     * fetched maps is skipped, so the list can be shorter than the ids.
     */
    private static List<BaselineWrapper> createWrappers(ITeamRepository repo, List<ItemId<IBaseline>> baselineIds,
            IProgressMonitor monitor) throws TeamRepositoryException {

        SubMonitor progress = SubMonitor.convert(monitor, 50);

        List<BaselineWrapper> nextResult = new ArrayList<BaselineWrapper>();

        // fetch baselines
        Map<ItemId<IBaseline>, IBaseline> fetchedBaselines = RepoFetcher
                .fetchCurrents(repo, baselineIds, progress.newChild(40));

        // find component ids
        Set<ItemId<IComponent>> componentIds = new HashSet<ItemId<IComponent>>();
        for (IBaseline next : fetchedBaselines.values()) {
            componentIds.add(new ItemId<IComponent>(next.getComponent()));
        }

        // fetch components
        Map<ItemId<IComponent>, IComponent> fetchedComponents = RepoFetcher
                .fetchCurrents(repo, componentIds, false, progress.newChild(10));

        // build wrapper list
        for (ItemId<IBaseline> next : baselineIds) {

            IBaseline fetchedBaseline = fetchedBaselines.get(next);
            if (fetchedBaseline == null) {
                continue; // baseline was not fetched; skip it
            }

            ItemId<IComponent> componentId = new ItemId<IComponent>(fetchedBaseline.getComponent());
            IComponent fetchedComponent = fetchedComponents.get(componentId);
            if (fetchedComponent == null) {
                continue; // component was not fetched; skip it
            }

            BaselineWrapper wrapper = new BaselineWrapper(repo, fetchedBaseline, fetchedComponent);
            nextResult.add(wrapper);
        }

        return nextResult;
    }

    /**
     * Copies each set criteria field into a new server query and leaves unset fields out. A
     * non-empty name is trimmed and wrapped in wildcards: "rel" becomes "*rel*", or "rel*" when
     * searching by prefix, and "*rel" becomes "*rel*". Whitespace-only text trims to "" and ends
     * up as "*".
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
    	
    	if (criteria.getCreatedBy() != null && criteria.getCreatedBy().toHandle() != null){
    		result.getFilterByCreatorOptional().add((IContributorHandle) criteria.getCreatedBy().toHandle());    		
    	}

    	String fullText = criteria.getFullText();
        if (fullText == null || fullText.equals("")) {
        	// do nothing
        } else { 
        	fullText = fullText.trim();
        	if (criteria.isSearchByNamePrefix() || fullText.startsWith("*")) {
        		// do nothing more
        	} else {
        		fullText = "*" + fullText;
        	}
        	
        	if (fullText.endsWith("*")) {  
            	//do nothing
        	} else  {
        		fullText = fullText + "*";		
        	}
        	
        	// Case sensitivity decides which of the two partial-name setters receives the pattern.
        	if (criteria.isCaseSensitive()) {
        		result.setPartialName(fullText);
        	} else {
        		result.setPartialNameIgnoreCase(fullText);
        	}              
        }  	
    	return result;  
    }

    @Override
    protected void attachListeners() {

    }

    @Override
    protected void detachListeners() {

    }

    public String getName() {
        return Messages.BaselineSearchQuery_0; 
    }
}
