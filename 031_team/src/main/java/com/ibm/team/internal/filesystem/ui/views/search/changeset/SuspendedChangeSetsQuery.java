/*
 * Lists the suspended change sets of one component, each wrapped as a
 * ContributorPlaceChangeSetWrapper with the component hidden. fetchResult reads the component's
 * suspended change set handles from the workspace manager and fetches them in a single step. It
 * does not refresh the workspace manager first. The listener registered under "suspended" nets out
 * change sets both added and removed in one event. It calls update() only if a remaining change
 * set belongs to this component. Both the fetch and the listener read the component given to the
 * constructor.
 */
package com.ibm.team.internal.filesystem.ui.views.search.changeset;

import com.ibm.team.filesystem.ui.wrapper.ContributorPlaceChangeSetWrapper;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.util.IListener;
import com.ibm.team.repository.client.util.PropertyChangeEvent;
import com.ibm.team.repository.common.IFetchResult;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.ui.internal.viewers.RepositoryQuery;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.scm.client.IWorkspaceManager;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IComponent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

public class SuspendedChangeSetsQuery extends RepositoryQuery<ContributorPlaceChangeSetWrapper> {

    /**
     * Both fetchResult and the listener read this field, and the listener calls sameItemId on it.
     */
    private IComponent component;

    private IListener listener = new IListener() {
        @SuppressWarnings("unchecked")
        public void handleEvents(List events) {
            for (Object obj : events) {
                if (obj instanceof PropertyChangeEvent) {
                    PropertyChangeEvent event = (PropertyChangeEvent) obj;
                    if (event.getProperty().equals("suspended")) { //$NON-NLS-1$
                        /* Collect the changesets that were added to and removed from the
                         * suspended set. If an item appears in both lists, remove it from
                         * both since there is no real change.
                         */
                        Set<IChangeSet> added = new HashSet<IChangeSet>();
                        for (Object addedObj : (Collection) event.getNewValue()) {
                            if (addedObj instanceof IChangeSet) {
                                IChangeSet addedCS = (IChangeSet) addedObj;
                                added.add(addedCS);
                            }
                        }
                        
                        Set<IChangeSet> removed = new HashSet<IChangeSet>();
                        for (Object removedObj : (Collection) event.getOldValue()) {
                            if (removedObj instanceof IChangeSet) {
                                IChangeSet removedCS = (IChangeSet) removedObj;
                                removed.add(removedCS);
                            }
                        }
                        
                        // Iterate over the items removed and check if each one was added
                        for (Iterator<IChangeSet> idIt = removed.iterator(); idIt.hasNext();) {
                            IChangeSet removedCId = idIt.next();
                            // Example: removed {X, Y} and added {X} leave removed {Y} and added
                            // {}. Only Y is then tested against this component.
                            boolean contained = added.remove(removedCId);
                            if (contained) {
                                idIt.remove();
                            }
                        }
                        
                        // Now, we want to check if this component was either suspended or unsuspended
                        // somewhere in the set of items
                        boolean needsUpdate = false;
                        
                        // The loops do not stop early. Once any remaining change set matches this
                        // component by item ID, needsUpdate stays true.
                        for (IChangeSet addCS : added) {
                            if (component.sameItemId(addCS.getComponent())) {
                                needsUpdate = true;
                            }
                        }
                        
                        for (IChangeSet removeCS : removed) {
                            // A resumed change set counts too, because it leaves this component's
                            // suspended list.
                            if (component.sameItemId(removeCS.getComponent())) {
                                needsUpdate = true;
                            }
                        }
                        
                        // Events that only touch other components' change sets skip update()
                        // entirely.
                        if (needsUpdate) {
                            update();
                        }
                    }
                }
            }
        }
    };

    public SuspendedChangeSetsQuery(ITeamRepository repository, IComponent component, IOperationRunner operationRunner) {
        super(repository, operationRunner);
        this.component = component;
    }

    @Override
    protected void attachListeners() {
        // detachListeners must remove this same listener instance under the same key.
        SCMPlatform.getWorkspaceManager(getRepository()).addGenericListener("suspended", listener); //$NON-NLS-1$
    }

    @Override
    protected void detachListeners() {
        SCMPlatform.getWorkspaceManager(getRepository()).removeGenericListener("suspended", listener); //$NON-NLS-1$
    }

    @Override
    protected List<ContributorPlaceChangeSetWrapper> fetchResult(boolean needsRefresh, IProgressMonitor monitor) throws TeamRepositoryException {
        // The whole 100 units go to the single fetch below.
        SubMonitor progress = SubMonitor.convert(monitor, 100);
        IWorkspaceManager wsm = SCMPlatform.getWorkspaceManager(getRepository());

        // Returns handles only for this component's suspended change sets, which are fetched in
        // full next.
        List<IChangeSetHandle> csHandles = wsm.suspendedChangeSets(component);

        // fetch the suspended change sets of the component
        IFetchResult result = getRepository().itemManager().fetchCompleteItemsPermissionAware(csHandles,
                0, progress.newChild(100));

        List retrieved = result.getRetrievedItems();

        List<ContributorPlaceChangeSetWrapper> rv = new ArrayList<ContributorPlaceChangeSetWrapper>(retrieved.size());
        for (Object obj : retrieved) {
            if (obj instanceof IChangeSet) {
                // Every result comes from this one component, so each wrapper hides the component.
                ContributorPlaceChangeSetWrapper wrapped = new ContributorPlaceChangeSetWrapper(getRepository(), (IChangeSet) obj, true);
                wrapped.setHideComponent(true);
                rv.add(wrapped);
            }
        }

        return rv;
    }

    @Override
    public String getName() {
        // Returns the same message as the components query, so the two queries show the same name.
        return Messages.ComponentsWithSuspendedChangeSetsQuery_queryName;
    }

}
