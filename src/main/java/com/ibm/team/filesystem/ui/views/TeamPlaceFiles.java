/*
 * Holds a repository together with a workspace connection and treats two instances as the same
 * when they point to the same workspace on the same repository.
 */
package com.ibm.team.filesystem.ui.views;

import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.scm.client.IWorkspaceConnection;

@SuppressWarnings("restriction")
public class TeamPlaceFiles {
    
    private ITeamRepository teamServer;
    private final IWorkspaceConnection workspace;

    public TeamPlaceFiles(ITeamRepository teamServer, IWorkspaceConnection workspace) {
        this.teamServer = teamServer;
        this.workspace = workspace;
    }

    public ITeamRepository getTeamServer() {
        return teamServer;
    }

    public IWorkspaceConnection getTeamPlace() {
        return workspace;
    }

    @Override
    public boolean equals(Object obj) {
    	// Equality needs the same repository URI and the same resolved workspace item id, so two
    	// separate connections to one stream on one server compare equal.
    	if (obj != null && obj instanceof TeamPlaceFiles) {
    		final TeamPlaceFiles other = (TeamPlaceFiles)obj;
    		if (this.teamServer.getRepositoryURI().equals(other.teamServer.getRepositoryURI()) &&
    				this.workspace.getResolvedWorkspace().sameItemId(other.workspace.getResolvedWorkspace())) {
    			return true;
    		}
    		return false;
    	}
    	return false;
    }

}
