/*
 * Connects the team navigator's ConnectedProjectAreaRegistry to ClientLinkDetectorHelper. The
 * constructor adds a listener to the registry and installs this object as the helper's connection
 * state manager, so the helper's project-area queries are answered from the registry. Registry
 * events of types 0, 1 and 2 are passed to the helper along with their repository. dispose removes
 * the listener.
 */
package com.ibm.team.workitem.rcp.ui.internal;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.rcp.ui.teamnavigator.ConnectedProjectAreaRegistry;
import com.ibm.team.process.rcp.ui.teamnavigator.IConnectedProjectAreaRegistryChangeEvent;
import com.ibm.team.process.rcp.ui.teamnavigator.IConnectedProjectAreaRegistryListener;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.workitem.client.internal.ClientLinkDetectorHelper;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Keeps track of connections and disconnections to a project area in team navigator
 * this allows the link detector to only connect project areas in the team navigator.
 * 
 */
public class LinkDetectorConnectionManager implements ClientLinkDetectorHelper.IConnectionStateManager {

    /**
     * Kept so that dispose removes the same listener instance the constructor added.
     */
    private ProjectAreaListener fListener;

    public LinkDetectorConnectionManager() {
        fListener = new ProjectAreaListener();

        ConnectedProjectAreaRegistry.getDefault().addListener(fListener);
        ClientLinkDetectorHelper.getInstance().setConnectionStateManager(this);
    }

    /* (non-Javadoc)
     * @see com.ibm.team.workitem.client.internal.ClientLinkDetectorHelper.IConnectionStateManager#getConnectedProjectAreas(com.ibm.team.repository.client.ITeamRepository)
     */
    public List<? extends IProjectAreaHandle> getConnectedProjectAreas(ITeamRepository repository) {
        // Answers come straight from the registry at call time; nothing is cached here.
        return ConnectedProjectAreaRegistry.getDefault().getConnectedProjectAreas(repository);
    }
    
    /* (non-Javadoc)
     * @see com.ibm.team.workitem.client.internal.ClientLinkDetectorHelper.IConnectionStateManager#getConnectedProjectAreas(com.ibm.team.repository.client.ITeamRepository, org.eclipse.core.runtime.IProgressMonitor)
     */
    public List<? extends IProjectAreaHandle> getConnectedProjectAreas(ITeamRepository repository, IProgressMonitor monitor) {
        // The monitor is not used; the registry lookup takes none.
        return getConnectedProjectAreas(repository);
    }

    /* (non-Javadoc)
     * @see com.ibm.team.workitem.client.internal.ClientLinkDetectorHelper.IConnectionStateManager#getProjectAreaName(com.ibm.team.process.common.IProjectAreaHandle)
     */
    public String getProjectAreaName(IProjectAreaHandle handle) {
        return ConnectedProjectAreaRegistry.getDefault().getProjectAreaName(handle);
    }

    public void dispose() {
        ConnectedProjectAreaRegistry.getDefault().removeListener(fListener);
    }
    
    /**
     * Static, so it holds no reference to the manager and reports straight to the helper
     * singleton.
     */
    private static class ProjectAreaListener implements IConnectedProjectAreaRegistryListener {
        public void connectedProjectAreaRegistryChanged(IConnectedProjectAreaRegistryChangeEvent changeEvent) {
            // Events of any other type are dropped without notifying the helper.
            if (changeEvent.getType() == 0
                    || changeEvent.getType() == 1
                    || changeEvent.getType() == 2) {
                ClientLinkDetectorHelper.getInstance().connectionEventOccurred(changeEvent.getTeamRepository());
            }
        }
    }
}
