/*
 * Lists the components of one workspace as wrappers, loading them through a workspace connection
 * that is created on the first fetch and then kept in a field. Once the connection exists,
 * attachListeners registers a listener for its "components" property and detachListeners removes
 * it; both do nothing while the connection is still null. The listener calls update() when a
 * component is added to or removed from the same workspace, so a later fetch sees the new set. A
 * missing license, a deleted workspace or an item that is not found each yield an empty list
 * rather than an error.
 */
package com.ibm.team.filesystem.ui.queries;

import com.ibm.team.filesystem.ui.wrapper.WorkspaceComponentWrapper;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.util.WorkspaceUtil;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.util.IListener;
import com.ibm.team.repository.client.util.PropertyChangeEvent;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.LicenseNotGrantedException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.ui.internal.viewers.RepositoryQuery;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IWorkspace;

import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

abstract class AbstractWorkspaceComponentsQuery<T extends WorkspaceComponentWrapper> extends RepositoryQuery<T> {

    private final IWorkspace fWorkspace;
    private IWorkspaceConnection fWorkspaceConnection;

    /**
     * Reacts only to property events from a workspace connection whose resolved workspace has the
     * same item id as fWorkspace.
     */
    private IListener fComponentChangeListener = new IListener() {

        public void handleEvents(List events) {
            boolean shouldUpdate = false;
            for(Object o : events) {
                if (!(o instanceof PropertyChangeEvent)) {
                    continue;
                }
                PropertyChangeEvent event = (PropertyChangeEvent) o;
                if (!(event.getObject() instanceof IWorkspaceConnection)) {
                    continue;
                }
                IWorkspaceConnection wc = (IWorkspaceConnection) event.getObject();
                if (event.getProperty() != "components") {
                    continue;
                }
                if (wc.getResolvedWorkspace().sameItemId(fWorkspace)) {
                    // An add is a component handle as the new value with no old value, and a
                    // remove is the reverse. A change with both values set is ignored, and one
                    // qualifying event is enough to call update() once.
                    if ((event.getNewValue() != null && event.getNewValue() instanceof IComponentHandle && event.getOldValue() == null) ||
                         (event.getOldValue() != null && event.getOldValue() instanceof IComponentHandle && event.getNewValue() == null)) {
                        shouldUpdate = true;
                        break; // no need to go through the rest of the change events.
                    }

                }
            }
            if (shouldUpdate) {
                update();
            }
        }
    };

    public AbstractWorkspaceComponentsQuery(ITeamRepository repo, IWorkspace workspace, IOperationRunner runner) {
        super(repo, runner);
        fWorkspace = workspace;
    }

  public String getName() {
    return Messages.WorkspaceComponentsQuery_0;
  }

    @Override
    protected void attachListeners() {
        if (fWorkspaceConnection != null) {
            fWorkspaceConnection.addGenericListener("components", fComponentChangeListener);
        }
    }

    @Override
    protected void detachListeners() {
        if (fWorkspaceConnection != null) {
            fWorkspaceConnection.removeGenericListener("components", fComponentChangeListener);
        }
    }

    protected List<WorkspaceComponentWrapper> fetchFlatResult(boolean shouldRefresh, IProgressMonitor monitor) throws TeamRepositoryException {
        List<WorkspaceComponentWrapper> children;
        ITeamRepository repo = getRepository();
        SubMonitor progress = SubMonitor.convert(monitor, 100);
        try {
            // The connection is created only once. If the license is not granted it stays null, so
            // the next fetch tries again.
            if (fWorkspaceConnection == null) {
                try {
                    fWorkspaceConnection = (IWorkspaceConnection)SCMPlatform.
                        getWorkspaceManager(repo).
                        getWorkspaceConnection(fWorkspace, progress.newChild(25));
                    attachListeners();
                } catch (LicenseNotGrantedException ex) {
                    return Collections.emptyList();
                }
            }
            // Progress is split 25/25/50 over 100 ticks for connecting, refreshing and loading
            // wrappers. setWorkRemaining keeps the totals right when connecting or refreshing is
            // skipped.
            progress.setWorkRemaining(75);
            if (shouldRefresh) {
                fWorkspaceConnection.refresh(progress.newChild(25));
            }
            progress.setWorkRemaining(50);

            if(WorkspaceUtil.isDeleted(fWorkspaceConnection)) {
                return Collections.emptyList();
            }
            children = WorkspaceUtil.getComponentWrappers(fWorkspaceConnection, progress.newChild(50 ));
        } catch (ItemNotFoundException e) {
            children = Collections.emptyList();
        }
        return children;
    }
}
