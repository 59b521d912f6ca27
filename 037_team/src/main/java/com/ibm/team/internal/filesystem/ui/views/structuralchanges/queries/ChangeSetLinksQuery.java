/*
 * Lists what one change set is linked to: first the repository items reached through work item
 * links, then the OSLC links, each wrapped for display. A listener registered in the constructor
 * watches link save and delete events. When the changed link's source is this change set, it
 * refreshes the query, and dispose unregisters it. fetchResult resolves the link targets to item
 * handles and fetches those items in one call. It pairs each item with its link by item id, then
 * appends the OSLC links grouped by repository once their details are fetched.
 */
package com.ibm.team.internal.filesystem.ui.views.structuralchanges.queries;

import com.ibm.team.filesystem.rcp.core.internal.oslc.OslcLinkWrapper;
import com.ibm.team.filesystem.ui.wrapper.ChangeSetLinkWrapper;
import com.ibm.team.filesystem.ui.wrapper.ChangeSetWrapper;
import com.ibm.team.foundation.rcp.core.IModelAccessor;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.links.client.ILinkEvent;
import com.ibm.team.links.client.ILinkManager;
import com.ibm.team.links.common.ILink;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.util.IListener;
import com.ibm.team.repository.common.IFetchResult;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.rcp.ui.internal.viewers.RepositoryQuery;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.scm.client.internal.ClientProviderFactory;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.internal.util.NewCollection;
import com.ibm.team.scm.common.links.ChangeSetLinks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Fetch Rational Team Concert work items and oslc links under the given change set
 */
public class ChangeSetLinksQuery extends RepositoryQuery<IModelAccessor> {
	
	private ChangeSetWrapper wrapper;
	/**
	 * The constructor uses this one listener for both event kinds, and dispose removes it from
	 * both and then clears the field.
	 */
	private IListener listener = new IListener() {
		@Override
		public void handleEvents(List eventsUnknown) {
			for (Object object : eventsUnknown) {
				if(object instanceof ILinkEvent) {
					ILinkEvent event = (ILinkEvent)object;
					ILink link = event.getLink();
					Object ref = link.getSourceRef().resolve();
					if(wrapper.getChangeSet().sameItemId((IItemHandle)ref)) {
						refresh();
					}
				}
			}

		}
	};
	
    public ChangeSetLinksQuery(ITeamRepository repository, ChangeSetWrapper wrapper, IOperationRunner runner) {
        super(repository, runner);
        this.wrapper = wrapper;
        ILinkManager linkManager = (ILinkManager)repository.getClientLibrary(ILinkManager.class);
        // Saving or deleting a link leads to the same check and the same refresh.
        linkManager.addGenericListener("com.ibm.team.links.LinkDeletedEvent", listener);
        linkManager.addGenericListener("com.ibm.team.links.LinkSaveEvent", listener);
    }
	
	@Override
	public synchronized void dispose() {
        ITeamRepository repository = wrapper.getRepository();
        ILinkManager linkManager = (ILinkManager)repository.getClientLibrary(ILinkManager.class);
        linkManager.removeGenericListener("com.ibm.team.links.LinkDeletedEvent", listener);
        linkManager.removeGenericListener("com.ibm.team.links.LinkSaveEvent", listener);
        listener = null;
		super.dispose();
	}
    
    @Override
    protected List<IModelAccessor> fetchResult(boolean needsRefresh, IProgressMonitor monitor) throws TeamRepositoryException {
    	IChangeSet changeSet = wrapper.getChangeSet();
    	List<IModelAccessor> result = NewCollection.arrayList();
    	ITeamRepository changeSetRepo = wrapper.getRepository();
		// Only links of the work item change-set type are found here; OSLC links are gathered
		// separately on the next lines.
		List<ILink> links = ChangeSetLinks.findLinks(new ClientProviderFactory(changeSetRepo), wrapper.getChangeSet(), new String[]{"com.ibm.team.filesystem.workitems.change_set"}, monitor);	

		Set<OslcLinkWrapper> calmLinks = OslcLinkWrapper.fetchScmCalmLinkWrappers(changeSetRepo, Collections.singletonList(changeSet), monitor);
		Map<ITeamRepository, Set<OslcLinkWrapper>> calmLinksByRepo = OslcLinkWrapper.sortByBestRepository(calmLinks);
    	
		List<IItemHandle> reasonHandles = new ArrayList<IItemHandle>();
		// Maps each target item id to its link so that the fetched items, which come back without
		// their link, can be paired with it again.
		Map<UUID, ILink> itemAndLink = new HashMap<UUID, ILink>();
		for (ILink link : links) {
			Object ref = link.getTargetRef().resolve();
			// Targets that do not resolve to an item handle are left out and produce no entry.
			if (ref instanceof IItemHandle) {
				reasonHandles.add((IItemHandle) ref);
				itemAndLink.put(((IItemHandle) ref).getItemId(), link);
			}
		}
		IFetchResult fetchedLinks = changeSetRepo.itemManager().fetchCompleteItemsPermissionAware(reasonHandles, 0, monitor);
		// Only retrieved objects that are IItem become entries, and each one gets the link
		// recorded for its id.
		for (Object item : fetchedLinks.getRetrievedItems()) {
			if (item instanceof IItem) {
				ILink link = itemAndLink.get(((IItem) item).getItemId());
				result.add(new ChangeSetLinkWrapper(changeSetRepo, (IItem) item, link));
			}
		}
		
        // OSLC entries follow all the item entries, grouped by the repository that
        // sortByBestRepository chose. Details are fetched per repository before that repository's
        // wrappers are added.
        Set<Map.Entry<ITeamRepository, Set<OslcLinkWrapper>>> entrySet = calmLinksByRepo.entrySet();
        for (Map.Entry<ITeamRepository, Set<OslcLinkWrapper>> entry : entrySet) {
            ITeamRepository repo = entry.getKey();
            OslcLinkWrapper.fetchDetails(repo, entry.getValue(), monitor);
            // This loop variable shadows the wrapper field, so inside the loop wrapper is the OSLC
            // link, not the change set. The raw List cast lets these wrappers go into the
            // IModelAccessor result list.
            for (OslcLinkWrapper wrapper : entry.getValue()) {
                ((List) result).add(wrapper);
            }
        }
        
		return result;
	}

	@Override
	public String getName() {
		return Messages.ChangeSetLinksQuery_0; 
	}

	@Override
	protected void attachListeners() {
	}

	@Override
	protected void detachListeners() {
	}

}
