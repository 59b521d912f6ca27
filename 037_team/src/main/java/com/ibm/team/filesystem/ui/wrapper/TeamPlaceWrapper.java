/*
 * Adds stream lock queries to a place wrapper, reading the lock state and owner from the wrapped
 * workspace and matching the owner id against the logged-in contributor. isStreamLockedByMe
 * decides whether getStreamLockOwnerLabel shows the fixed message for the current user or the
 * owner name stored on the workspace.
 */
package com.ibm.team.filesystem.ui.wrapper;

import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.scm.common.IWorkspace;

public class TeamPlaceWrapper extends AbstractPlaceWrapper {

    protected TeamPlaceWrapper(ITeamRepository repo, IWorkspace workspace) {
        super(repo, workspace);
    }
    
    /**
     * @return whether the wrapped stream is locked
     */
    public boolean isLocked() {
    	IWorkspace workspace = getWorkspace();
    	return workspace.isLocked();
    }

    public String getStreamLockOwnerLabel() {
    	// need to do an extra look up when isStreamLockedByMe is false
    	if(isStreamLockedByMe()) {
    		return Messages.TeamPlaceWrapper_owner_me;
    	}
    	IWorkspace workspace = getWorkspace();
    	return workspace.getLockOwnerName();
    }	
    
    public boolean isStreamLockedByMe() {
    	// prevent extra lookup 
    	if(!isLocked()) {
    		return false;
    	}
    	ITeamRepository repo = getRepository();
    	IContributor loggedInContributor = repo.loggedInContributor();
    	// With nobody logged in, the stream cannot be locked by the current user.
    	if(loggedInContributor == null) {
    		return false;
    	}
    	IWorkspace workspace = getWorkspace();
    	// Matches only when the contributor's UUID value equals the lock owner id stored on the
    	// workspace.
    	return loggedInContributor.getItemId().getUuidValue().equals(workspace.getLockOwnerItemID());
    }
}
