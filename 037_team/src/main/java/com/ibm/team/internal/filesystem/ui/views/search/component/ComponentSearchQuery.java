/*
 * Runs a component search as a self-updating result set. fetchResult resolves the owner filter
 * through the base class, asks the workspace manager for matching component handles, then loads
 * the current components through a shared fetcher and wraps each one. Listeners on that fetcher
 * and on component, owner and visibility topics call update() only when an event adds or removes
 * something. attachListeners and detachListeners register and remove these listeners in mirrored
 * order around the base class.
 */
package com.ibm.team.internal.filesystem.ui.views.search.component;

import com.ibm.team.filesystem.client.internal.LoggingHelper;
import com.ibm.team.filesystem.rcp.core.internal.FilteredFetcher;
import com.ibm.team.filesystem.rcp.core.internal.ItemChangeEvent;
import com.ibm.team.filesystem.ui.wrapper.ComponentWrapper;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.views.search.workspace.OwnerSearchQuery;
import com.ibm.team.process.rcp.ui.teamnavigator.IConnectedProjectAreaRegistry;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.util.IListener;
import com.ibm.team.repository.client.util.IPropertyChangeEvent;
import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.common.IChangeListener;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.scm.client.IWorkspaceManager;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.dto.IComponentSearchCriteria;
import com.ibm.team.scm.common.internal.util.ItemId;
import com.ibm.team.scm.common.internal.util.ItemLists;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.core.databinding.observable.Realm;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

public class ComponentSearchQuery extends OwnerSearchQuery {

    private ComponentSearchCriteria criteria;
    /**
     * Refreshes only if some event has no before state or no after state, meaning an item appeared
     * or vanished. A batch of pure modifications leaves the result as it is, and one such event is
     * enough to stop scanning.
     */
    private IChangeListener<FilteredFetcher,List<ItemChangeEvent>> listener = new IChangeListener<FilteredFetcher,List<ItemChangeEvent>>() {
    	public void changed(FilteredFetcher source, List<ItemChangeEvent> property) {
    		boolean refresh = false;
    		for (ItemChangeEvent event : property) {
    			if (event.getAfterState() == null || event.getBeforeState() == null) {
    				refresh = true;
    				break;
    			}
    		}
    		if (refresh) {
    			update();
    		}
    	}
    };
    
    /**
     * Applies the same rule to workspace manager events: a null old or new value triggers one
     * update for the whole batch.
     */
    private IListener genericListener = new IListener() {
        public void handleEvents(List events) {
            boolean refresh = false;
            for (Iterator it = events.iterator(); it.hasNext();) {
                IPropertyChangeEvent event = (IPropertyChangeEvent) it.next();
                if (event.getNewValue() == null || event.getOldValue() == null) {
                    refresh = true;
                    break;
                }
            }
            if (refresh) {
                update();
            }
        }
     };
    
    /**
     * Created per query and reused by each fetch, so needsRefresh decides whether cached
     * components are used.
     */
    private FilteredFetcher componentFetcher;

	public ComponentSearchQuery(ITeamRepository repository, IOperationRunner runner, ComponentSearchCriteria searchCriteria, IConnectedProjectAreaRegistry registry) {
        super(Realm.getDefault(), repository, runner, searchCriteria.getOwnedBy(), registry);
        this.criteria = searchCriteria;
        componentFetcher = new FilteredFetcher(repository);
    }

    /**
     * Returns ComponentWrapper objects for the current criteria. A server error during the search
     * returns an empty list instead of throwing.
     */
    protected List fetchResult(boolean needsRefresh,
            IProgressMonitor monitor) throws TeamRepositoryException {
        // Progress is split 30 for resolving owners, 50 for the search and 20 for loading the
        // components.
        SubMonitor progress = SubMonitor.convert(monitor, 100);
        ITeamRepository repo = getRepository();
        IWorkspaceManager workspaceManager = SCMPlatform.getWorkspaceManager(repo);
		
        final Set<ItemId<? extends IAuditable>> owners = computeOwners(needsRefresh, progress.newChild(30));
        List<IComponentHandle> componentHandles = null;
        try {
	        // ALL_OWNERS is compared by reference as a marker value. Any other set, even an empty
	        // one, leads to the owner-filtered search.
	        if (owners != ALL_OWNERS) {
	        	componentHandles = new ArrayList<IComponentHandle>();
	        	SubMonitor loopProgress = progress.newChild(50).setWorkRemaining(10);
	        	IComponentSearchCriteria crit = IComponentSearchCriteria.FACTORY.newInstance();
	        	crit.setPartialName(criteria.getStartsWith());
	        	for (ItemId<? extends IAuditable> owner : owners) {
	        		// Null entries and null items are left out of the owner filter.
	        		if(owner != null && !owner.isNull()){
		        		IAuditableHandle ownerHandle = (IAuditableHandle) owner.toHandle();
		        		crit.getFilterByOwnerOptional().add(ownerHandle);
	        		}
	        	}
        		// Integer.MAX_VALUE asks for every match, with no cap on the result size.
        		componentHandles.addAll(workspaceManager.findComponents(crit, Integer.MAX_VALUE, loopProgress.newChild(10)));
	        } else {
	        	// With no owner restriction, only the name prefix is sent.
	        	componentHandles = workspaceManager.findComponents(criteria.getStartsWith(), null, false, progress.newChild(50));
	        }
        } catch (TeamRepositoryException e) {
            LoggingHelper.log("com.ibm.team.filesystem.ide.ui", e); //$NON-NLS-1$
            return Collections.EMPTY_LIST;
        }
        // Wrappers are built from the fetcher's map values, so their order follows that map and
        // not the search result.
        List<ItemId<IComponent>> componentItemIds = ItemLists.handlesToIds(componentHandles);
        Collection<IComponent> fetchedComponents = componentFetcher.fetchCurrents(componentItemIds, needsRefresh, progress.newChild(20)).values();
        List<ComponentWrapper> componentWrappers = new ArrayList<ComponentWrapper>();
        for (IComponent next : fetchedComponents) {
            componentWrappers.add(new ComponentWrapper(repo, next));
        }
        return componentWrappers;
    }

    /**
     * This query's listeners are attached before the base class's own. detachListeners removes
     * them in reverse.
     */
    @Override
    protected void attachListeners() {
        componentFetcher.addListener(IComponent.ITEM_TYPE, listener);
        SCMPlatform.getWorkspaceManager(getRepository()).addGenericListener("components", genericListener); //$NON-NLS-1$ 
        SCMPlatform.getWorkspaceManager(getRepository()).addGenericListener("component_owner", genericListener); //$NON-NLS-1$
        SCMPlatform.getWorkspaceManager(getRepository()).addGenericListener("component_visibility", genericListener); //$NON-NLS-1$
        super.attachListeners();
    }

    /**
     * Calls the base class first, mirroring the order in attachListeners.
     */
    @Override
	protected void detachListeners() {
		super.detachListeners();
        componentFetcher.removeListener(IComponent.ITEM_TYPE, listener);
        SCMPlatform.getWorkspaceManager(getRepository()).removeGenericListener("components", genericListener); //$NON-NLS-1$ 
        SCMPlatform.getWorkspaceManager(getRepository()).removeGenericListener("component_owner", genericListener); //$NON-NLS-1$
        SCMPlatform.getWorkspaceManager(getRepository()).removeGenericListener("component_visibility", genericListener); //$NON-NLS-1$
    }

	public String getName() {
        return Messages.ComponentSearchQuery_queryName;
    }

}
