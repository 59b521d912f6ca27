/*
 * Source-side project move handler for interop items: sync rules, external repository connections,
 * external proxies and external states, plus the sync info type supplied by the internal interop
 * service. preProjectMove suspends synchronization for the moved project areas before items are
 * processed. The analysis helpers walk sync rules and proxies through FullHistoryQueryIterator and
 * add report items for references that leave the moved areas and for contributor sync rule count
 * problems. getItemsToCopy returns every handled type, while getItemsToDelete leaves out external
 * repository connections and contributor sync rules. Each service comes from its setter-injected
 * field when that field is set, and otherwise from getService.
 */
package com.ibm.team.interop.service.projectmove;

import com.ibm.team.interop.client.rest.IRestExternalRepositoryConnection;
import com.ibm.team.interop.client.rest.InteropClientException;
import com.ibm.team.interop.common.IExternalProxy;
import com.ibm.team.interop.common.IExternalRepositoryConnection;
import com.ibm.team.interop.common.IExternalState;
import com.ibm.team.interop.common.IPropertyMapping;
import com.ibm.team.interop.common.ISyncRule;
import com.ibm.team.interop.common.ISyncRuleHandle;
import com.ibm.team.interop.common.service.IInteropService;
import com.ibm.team.interop.service.internal.IInternalInteropService;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.common.ITeamArea;
import com.ibm.team.projectmove.analysisreport.IReportItem;
import com.ibm.team.projectmove.analysisreport.ProjectMoveAnalysisReportFactory;
import com.ibm.team.projectmove.handler.AbstractProjectMoveSourceHandler;
import com.ibm.team.projectmove.internal.handler.ItemHandleDTO;
import com.ibm.team.projectmove.internal.handler.RepositoryIterator;
import com.ibm.team.projectmove.internal.projectmovedto.ItemCopyStatus;
import com.ibm.team.projectmove.service.IProjectMoveHelperService;
import com.ibm.team.projectmove.util.TargetServerAccessor;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.IServerQueryService;
import com.ibm.team.repository.service.oauth.IOAuthConsumerService;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * InteropProjectMoveSourceHandler handles moving Interop item types 
 * such as ISyncRule, IExternalProxy, IExternalRepositoryConnection, 
 * and IExternalState.
 */
public class InteropProjectMoveSourceHandler extends AbstractProjectMoveSourceHandler {
	
	/**
	 * Holds four types in a fixed order: sync rule, external repository connection, external
	 * proxy, external state. Every copy or delete list starts from this list.
	 */
	private static final List<IItemType> ITEM_TYPES;
	
	static {
		List<IItemType> itemTypes = Arrays.asList(
    			ISyncRule.ITEM_TYPE, 
    			IExternalRepositoryConnection.ITEM_TYPE, 
    			IExternalProxy.ITEM_TYPE,
    			IExternalState.ITEM_TYPE
    	);
		
		// Because the list is unmodifiable, getItemTypesToCopy and getItemTypesToDelete copy it
		// into a new ArrayList before adding the sync info type.
		ITEM_TYPES = Collections.unmodifiableList(itemTypes);
	}

	/**
	 * Optional overrides set through the public setters; when a field is null, its private getter
	 * looks the service up through getService on every call instead.
	 */
	private IRepositoryItemService fRepositoryItemService;
	private IServerQueryService fServerQueryService;
	private IProjectMoveHelperService fProjectMoveHelperService;
	private IInteropService fInteropService;
	private IInternalInteropService fInternalInteropService;
	private IOAuthConsumerService fOAuthConsumerService;
	
	/**
	 * Constructor
	 */
	public InteropProjectMoveSourceHandler() {
		// No setup is needed here, because every service is resolved lazily by the getters.
		return;
	}

	/**
	 * Initialization to be performed before processing the items of the project areas.  Suspends
	 * synchronization for the project areas being moved.
	 */
	public IStatus preProjectMove(List<IItemHandle> projectAreasToBeMoved, String targetRepositoryURL) throws TeamRepositoryException {
		// Synchronization is suspended for exactly the areas being moved, keyed to the target URL,
		// so later steps can read interop items that are no longer being synchronized.
		try {
			getInternalInteropService().suspendSynchronization(projectAreasToBeMoved, targetRepositoryURL);
			return createOKStatus();
		} catch (Exception e) {
			// Any exception, checked or runtime, becomes an ERROR status with getName() as the
			// plugin id and an empty message instead of being thrown, so the caller must check the
			// returned status.
			return new Status(IStatus.ERROR, getName(), "");
		}
	}

    /**
     * Returns true when the item, or the sync rule it leads back to, belongs to a project area
     * outside projectAreasToBeMoved. For example, a sync rule whose project area is not in the
     * list yields true, and one whose area is in the list yields false. Types other than the three
     * handled below always yield false.
     */
    public boolean isItemAssociatedWithProjectAreas(IItem item, List<IItemHandle> projectAreasToBeMoved)
    		throws TeamRepositoryException {
        IItemType itemType = item.getItemType();

        // A sync rule is reported when it belongs to a project area that is not being moved.
        // Proxies and external states are checked through their sync rule.
        if (itemType.equals(ISyncRule.ITEM_TYPE)) {

            ISyncRule syncRule = (ISyncRule) item;
            IProjectAreaHandle projectArea = syncRule.getProjectArea();
            // A sync rule with no project area is never reported.
            if (projectArea != null) {
            	if (!containsItemHandle(projectAreasToBeMoved, projectArea)) {
            		return true;
            	}
            }
        } else if (itemType.equals(IExternalProxy.ITEM_TYPE)) {
        	// A proxy is judged by its sync rule, which is fetched completely and run through the
        	// sync rule branch.
        	IItem syncRule = getRepositoryItemService().fetchItem(((IExternalProxy)item).getSyncRuleHandle(), IRepositoryItemService.COMPLETE);
        	return isItemAssociatedWithProjectAreas(syncRule, projectAreasToBeMoved);
        } else if (itemType.equals(IExternalState.ITEM_TYPE)) {
        	// An external state is resolved to its proxy, which then passes through the proxy
        	// branch to reach its sync rule. That makes two levels of recursion.
        	IItem ep = getInteropService().findProxybyExternalState((IExternalState)item);
        	return isItemAssociatedWithProjectAreas(ep, projectAreasToBeMoved);
        }
        
        return false;
    }
    
    /**
     * Analyze a single item to see if it is associated with the project areas in this move operation.
     * @param item The item to analyze.
     * @param reportItems The list of analysis report items to add the generated report item to.
     * @param projectAreasToBeMoved The projectAreasToBeMoved list to use for the analysis.
     * @param severity From ProjectMoveAnalysisReportFactory: an integer value identifying a severity level
     * @param typeName1 The type name of the referenced item.
     * @param typeName2 The type name of the referencing item.
     * @param id1 The id of the referenced item.
     * @param id2 The id of the referencing item.
     * @throws TeamRepositoryException
     */
    private void analyzeItem(IItem item, List<IReportItem> reportItems, List<IItemHandle> projectAreasToBeMoved, int severity, String typeName1, String typeName2, String id1, String id2) throws TeamRepositoryException {
    	// A report item is added only when the referenced item lies outside the moved areas. The
    	// message names the referenced item first and the referencing item second.
    	if (isItemAssociatedWithProjectAreas(item, projectAreasToBeMoved)) {
    		IReportItem reportItem = ProjectMoveAnalysisReportFactory.createReportItem(severity);
    		reportItem.setDescription(NLS.bind("{0} ''{1}'', which is not in any moved project area, is referenced by {2} ''{3}''", typeName1, new Object[]{id1, typeName2, id2}));
    		reportItems.add(reportItem);
    	}
    }

    /**
     * Analyze the sync rules of the moved project areas for references to sync rules outside them
     * and for problems with contributor sync rules.
     * @param reportItems The list of analysis report items to add the generated report item to.
     * @param projectAreasToBeMoved The projectAreasToBeMoved list to use for the analysis.
     * @throws TeamRepositoryException
     */
    private void analyzeSyncRulesInProjects(List<IReportItem> reportItems, List<IItemHandle> projectAreasToBeMoved) throws TeamRepositoryException {
    	// Only the sync rules of the moved project areas are walked here. Rules they reference by
    	// name can come from anywhere and are checked against the moved areas one at a time.
    	RepositoryIterator<IItemHandle> iterator = new WrappedItemIterator(
        		new FullHistoryQueryIterator(getServerQueryService(), getProjectMoveHelperService(), Collections.singletonList(ISyncRule.ITEM_TYPE), projectAreasToBeMoved)
        		);
    	
    	// TreeSets hold names rather than items, so two contributor rules with the same name count
    	// once.
    	Set<String> contributorRulesUsed = new TreeSet<String>();
    	Set<String> contributorRulesDefined = new TreeSet<String>();
    	
        while (iterator.hasNext()) {
            ISyncRule syncRule = (ISyncRule) getRepositoryItemService().fetchItem((IItemHandle) iterator.next(), IRepositoryItemService.COMPLETE);
            IItemType syncRuleItemType = syncRule.getSyncItemType();
            // A rule with a null sync item type is not counted as a contributor rule.
            if (syncRuleItemType != null && syncRuleItemType.equals(IContributor.ITEM_TYPE)) {
            	contributorRulesDefined.add(syncRule.getName());
            }
            for (Iterator i = syncRule.getPropertyMappings().iterator(); i.hasNext(); ) {
            	IPropertyMapping map = (IPropertyMapping)i.next();
            	String refSyncRuleName = map.getReferenceSyncRule();
            	// Mappings whose reference name is null or empty have no sync rule reference and
            	// are skipped.
            	if (refSyncRuleName != null && !refSyncRuleName.equals("")) {
            		// The referenced rule is found by name alone through the interop service, not
            		// restricted to the moved areas.
            		ISyncRule refSyncRule = getInteropService().findSyncRule(refSyncRuleName);
            		int severity = 2;
            		IItemType refSyncRuleItemType = refSyncRule.getSyncItemType();
            		// Contributor rules used are recorded whether or not the referenced rule lies
            		// inside the moved areas.
            		if (refSyncRuleItemType != null && refSyncRuleItemType.equals(IContributor.ITEM_TYPE)) {
            			contributorRulesUsed.add(refSyncRuleName);
            		}
            		String syncRuleTypeName = ISyncRule.ITEM_TYPE.getName();
            		// Both the referenced and the referencing item are sync rules, so the same
            		// type name fills both slots of the message.
            		analyzeItem(refSyncRule, reportItems, projectAreasToBeMoved, severity, syncRuleTypeName, syncRuleTypeName, refSyncRuleName, syncRule.getName());
            	}
            }
        }
        
        // Detect errors in Contributor sync rule validation
        if (contributorRulesDefined.size() == 0) {
			// Exactly one of these three checks can report, in this order. For example, with no
			// contributor rule defined, only the first fires. With rules A and B defined, only the
			// second fires. With only A defined but A and B referenced, the third fires.
			IReportItem reportItem = ProjectMoveAnalysisReportFactory.createReportItem(1);
			reportItem.setDescription("There is no contributor sync rule in a project areas to be moved");
			reportItems.add(reportItem);
        } else if (contributorRulesDefined.size() > 1) {
			IReportItem reportItem = ProjectMoveAnalysisReportFactory.createReportItem(1);
			reportItem.setDescription("More than one contributor rule was found in the project areas to be moved. In general, there should be only one contributor sync rule among project areas");
			reportItems.add(reportItem);
        } else if (contributorRulesUsed.size() > 1) {
			IReportItem reportItem = ProjectMoveAnalysisReportFactory.createReportItem(1);
			reportItem.setDescription("More than one contributor rule was referenced. In general, there should be only one contributor sync rule among project areas");
			reportItems.add(reportItem);
        }
    }

    /**
     * Analyze the external proxies of the moved project areas for references to sync rules and
     * linked items outside them.
     * @param reportItems The list of analysis report items to add the generated report item to.
     * @param projectAreasToBeMoved The projectAreasToBeMoved list to use for the analysis.
     * @throws TeamRepositoryException
     */
    private void analyzeExternalProxiesInProjects(List<IReportItem> reportItems, List<IItemHandle> projectAreasToBeMoved) throws TeamRepositoryException {
    	// Only proxies of the moved project areas are walked. For each proxy, both its sync rule
    	// and its linked target item are checked.
    	RepositoryIterator<IItemHandle> iterator = new WrappedItemIterator(
        		new FullHistoryQueryIterator(getServerQueryService(), getProjectMoveHelperService(), Collections.singletonList(IExternalProxy.ITEM_TYPE), projectAreasToBeMoved)
        		);
        while (iterator.hasNext()) {
            IExternalProxy ep = (IExternalProxy) getRepositoryItemService().fetchItem((IItemHandle) iterator.next(), IRepositoryItemService.COMPLETE);
        	// The sync rule is fetched completely because its name and, later, the linked item's
        	// process area both need the full rule.
        	ISyncRule syncRule = (ISyncRule) getRepositoryItemService().fetchItem(ep.getSyncRuleHandle(), IRepositoryItemService.COMPLETE);
        	
        	int severity = 2;
        	
    		// Severity 2 matches the severity used for outside sync rule references in
    		// analyzeSyncRulesInProjects.
    		analyzeItem(syncRule, reportItems, projectAreasToBeMoved, severity, ISyncRule.ITEM_TYPE.getName(), IExternalProxy.ITEM_TYPE.getName(), syncRule.getName(), ep.getItemId().toString());

    		// A proxy with no target item gets only the sync rule check above.
    		IItemHandle itemHandle = getInteropService().getTargetItem(ep);
    		if (itemHandle != null) {
        		IItemType itemType = itemHandle.getItemType();
        		// Contributor items are not checked here.
        		if (!itemType.equals(IContributor.ITEM_TYPE)) {
            		IProjectAreaHandle pah = null;
            		// The process area of the linked item is resolved through the proxy's sync
            		// rule.
            		IProcessArea pa = getInternalInteropService().getLinkedItemProcessArea(syncRule, itemHandle);
            		// A team area is reduced to its project area, because the moved list holds
            		// project area handles. Any other process area is cast directly to a project
            		// area handle.
            		if (pa instanceof ITeamArea) {
            			pah = (pa).getProjectArea();
            		} else {
            			pah = (IProjectAreaHandle) pa;
            		}
            		
            		// A null project area is not reported. Otherwise the linked item is reported
            		// when its project area is outside the moved list, and the message names it by
            		// item id.
            		if (pah != null && !containsItemHandle(projectAreasToBeMoved, pah)) {
                		IReportItem reportItem = ProjectMoveAnalysisReportFactory.createReportItem(2);
                		reportItem.setDescription(
                			NLS.bind("{0} ''{1}'', which is not in any moved project area, is referenced by {2} ''{3}''",
                			itemHandle.getItemType().getName(), new Object[]{itemHandle.getItemId(), IExternalProxy.ITEM_TYPE.getName(), ep.getItemId().toString()}));
                		reportItems.add(reportItem);
        	    	}
        		}
    		}
        }
    }

	/**
	 * The REST client is built for the target URL through the shared factory, with an accessor
	 * wrapped around the OAuth consumer service.
	 */
	private List<IRestExternalRepositoryConnection> getAllExternalRepositoryConnectionOnTarget(String targetRepositoryURL) throws TeamRepositoryException {
		IInteropRestClientForProjectMove client = IInteropRestClientConnectionFactoryForProjectMove.CONNECTION_FACTORY.getConnection(
				targetRepositoryURL, new TargetServerAccessor(getOAuthService())
		);
		
		// InteropClientException is rethrown as a TeamRepositoryException, so callers handle a
		// single exception type.
		try {
			return client.getAllExternalRepositoryConnections();
		} catch (InteropClientException e) {
			throw new TeamRepositoryException(e);
		}
	}
	
	/**
	 * Two connections count as equivalent only when both the connection info strings and the
	 * target user id against the source username are equal. Other fields are ignored.
	 */
	private boolean equivalentExternalRepositoryConnection(IRestExternalRepositoryConnection t, IExternalRepositoryConnection s) {
		if (t.getConnectionInfo().equals(s.getConnectionInfo()) && t.getUserId().equals(s.getUsername())) {
			return true;
		}
		
		return false;
	}

	/**
	 * Copies all five types returned by getItemTypesToCopy. Through FullHistoryQueryIterator,
	 * external repository connections are fetched as every connection in the repository, not only
	 * those of the moved areas.
	 */
	public RepositoryIterator<ItemHandleDTO> getItemsToCopy(List<IItemHandle> projectAreasMoved) throws TeamRepositoryException{
		return new FullHistoryQueryIterator(getServerQueryService(), getProjectMoveHelperService(), getItemTypesToCopy(), projectAreasMoved);
	}
	
	/**
	 * Proxies, external states and sync info items are returned first, and non-contributor sync
	 * rules follow. External repository connections are never returned.
	 */
	public RepositoryIterator<IItemHandle> getItemsToDelete(List<IItemHandle> projectAreasMoved) throws TeamRepositoryException {
		RepositoryIterator<IItemHandle> iter = new WrappedItemIterator(
    		new FullHistoryQueryIterator(getServerQueryService(), getProjectMoveHelperService(), getItemTypesToDelete(), projectAreasMoved)
    		);
		
		// Sync rules are walked with their own iterator, so each one can be fetched and its type
		// checked before it is handed out.
		RepositoryIterator<IItemHandle> syncRuleIterator = new WrappedItemIterator(
    		new FullHistoryQueryIterator(getServerQueryService(), getProjectMoveHelperService(), Collections.singletonList(ISyncRule.ITEM_TYPE), projectAreasMoved)
    		);
		
    	// An iterator that wraps around two separate iterators.
		return new RepositoryIterator<IItemHandle>() {
    		// Relies on hasNext having been called first, because only hasNext advances
    		// syncRuleIterator and sets syncRuleToDelete. Returns null when nothing has been
    		// staged.
    		public IItemHandle next() throws TeamRepositoryException {
    			if (iter.hasNext()) {
    				return (IItemHandle)iter.next();
    			} else if (syncRuleToDelete != null) {
    				return syncRuleToDelete;
    			} 
    			return null;
    		}
    		
    		// Holds the sync rule that the last successful hasNext staged once the first iterator
    		// was exhausted.
    		private ISyncRuleHandle syncRuleToDelete = null;
    		
    		// While the first iterator has items, its hasNext decides the answer. After that, each
    		// call consumes one sync rule and, if that rule is a contributor rule, at most one
    		// more. The consumed rule is staged for next.
    		public boolean hasNext() throws TeamRepositoryException {
    			if (iter.hasNext()) {
    				return true;
    			} 
    			// Contributor sync rules are not deleted from the source.
    			if (syncRuleIterator.hasNext()) {
    				ISyncRule syncRule = (ISyncRule) getRepositoryItemService().fetchItem((IItemHandle) syncRuleIterator.next(), IRepositoryItemService.COMPLETE);
                    IItemType syncRuleItemType = syncRule.getSyncItemType();
        			// A null sync item type counts as non-contributor, so such a rule is deleted.
        			if (syncRuleItemType == null || !syncRuleItemType.equals(IContributor.ITEM_TYPE)) {
            			syncRuleToDelete = syncRule;
        				return true;
        			} else { // for contributor item sync rule, skip it
        				// After one contributor rule is skipped, the next handle from the iterator
        				// is staged as is, without being fetched or checked.
        				if (syncRuleIterator.hasNext()) {
            				syncRuleToDelete = (ISyncRuleHandle)syncRuleIterator.next();
            				return true;
        				}
        			}
    			}
            	return false;
    		}
    	};
	}

	/**
	 * Returns a new mutable list of five types: the four in ITEM_TYPES, in their order, followed
	 * by the sync info type from the internal interop service.
	 */
	public List<IItemType> getItemTypesToCopy() throws TeamRepositoryException{
		IItemType syncInfoItemType = getInternalInteropService().getSyncInfoItemType();
		// Return all interop item types described above as well as the sync info item type
		List<IItemType> allTypes = new ArrayList<IItemType>();
		// Copied into a new list because ITEM_TYPES is unmodifiable and the sync info type is
		// added next.
		allTypes.addAll(ITEM_TYPES);
		allTypes.add(syncInfoItemType);
		return allTypes;
	}

	/**
	 * Starts from the same five types as the copy list and removes two of them, leaving external
	 * proxy, external state and sync info.
	 */
	private List<IItemType> getItemTypesToDelete() {
		IItemType syncInfoItemType = getInternalInteropService().getSyncInfoItemType();
		// Return all interop item types described above as well as the sync info item type
		List<IItemType> allTypes = new ArrayList<IItemType>();
		allTypes.addAll(ITEM_TYPES);
		allTypes.add(syncInfoItemType);
		
		// External repository connections are not deleted; sync rules are handled separately.
		allTypes.remove(IExternalRepositoryConnection.ITEM_TYPE);
		// List.remove(Object) drops the first equal element. Each type appears once here, so both
		// removals take effect.
		allTypes.remove(ISyncRule.ITEM_TYPE);
		
		return allTypes;
	}

	/**
	 * Passes straight through to the superclass, as do the next two overrides, so interop items
	 * receive the default copy and additional-content handling.
	 */
	@Override
	public void postCopyItemToTarget(IItem sourceItem, ItemCopyStatus copyStatus, boolean isCurrent, Object context, String targetRepositoryURL) throws TeamRepositoryException{
		super.postCopyItemToTarget(sourceItem, copyStatus, isCurrent, context, targetRepositoryURL);
	}
	
	@Override
	public IItem preCopyItemToTarget(IItem item, boolean isCurrent, Object context, List<IItemHandle> projectAreasMoved, String targetRepositoryURL) throws TeamRepositoryException {
		return super.preCopyItemToTarget(item, isCurrent, context, projectAreasMoved, targetRepositoryURL);
	}
	
	@Override
	public void sendAdditionalContentToTarget(IItem item, boolean isCurrent, Object context, List<IItemHandle> projectAreasMoved, OutputStream additionalContent) throws TeamRepositoryException {
		super.sendAdditionalContentToTarget(item, isCurrent, context, projectAreasMoved, additionalContent);
	}

    /**
     * Matches by item id through sameItemId, not by object identity or state, so any handle to the
     * same item counts. An empty list returns false.
     */
    public boolean containsItemHandle(List<? extends IItemHandle> items, IItemHandle handle) {
        for (IItemHandle item : items) {
            if (item.sameItemId(handle)) {
                return true;
            }
        }
        return false;
    }
    
	public void setRepositoryItemService(IRepositoryItemService itemService) {
		fRepositoryItemService = itemService;
	}

	/**
	 * This and the getters below return the injected field when it is set, and otherwise fetch the
	 * service from getService on each call without storing it.
	 */
	private IRepositoryItemService getRepositoryItemService() {
		if (fRepositoryItemService != null) {
			return fRepositoryItemService;
		}
		return (IRepositoryItemService) getService(IRepositoryItemService.class);
	}

	public void setServerQueryService(IServerQueryService serverQueryService) {
		fServerQueryService = serverQueryService;
	}

	private IServerQueryService getServerQueryService() {
		if (fServerQueryService != null) {
			return fServerQueryService;
		}
		return (IServerQueryService) getService(IServerQueryService.class);
	}

	public void setProjectMoveHelperService(IProjectMoveHelperService projectMoveHelperService) {
		fProjectMoveHelperService = projectMoveHelperService;
	}

	private IProjectMoveHelperService getProjectMoveHelperService() {
		if (fProjectMoveHelperService != null) {
			return fProjectMoveHelperService;
		}
		return (IProjectMoveHelperService) getService(IProjectMoveHelperService.class);
	}
	
	public void setInteropService(IInteropService interopService) {
		fInteropService = interopService;
	}

	private IInteropService getInteropService() {
		if (fInteropService != null) {
			return fInteropService;
		}
		return (IInteropService) getService(IInteropService.class);
	}

	public void setInternalInteropService(IInternalInteropService interopService) {
		fInternalInteropService = interopService;
	}

	private IInternalInteropService getInternalInteropService() {
		if (fInternalInteropService != null) {
			return fInternalInteropService;
		}
		return (IInternalInteropService) getService(IInternalInteropService.class);
	}

	public void setOAuthService(IOAuthConsumerService oAuthService) {
		fOAuthConsumerService = oAuthService;
	}

	private IOAuthConsumerService getOAuthService() {
		if (fOAuthConsumerService != null) {
			return fOAuthConsumerService;
		}
		return (IOAuthConsumerService) getService(IOAuthConsumerService.class);
	}	
}
