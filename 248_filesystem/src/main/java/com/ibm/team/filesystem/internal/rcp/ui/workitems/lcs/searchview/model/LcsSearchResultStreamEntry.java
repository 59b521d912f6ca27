/*
 * Narrows a workspace entry to streams only. The superclass stores the workspace and its wrapper,
 * and this constructor throws when the workspace is not a stream. getStream and the
 * TeamPlaceWrapper adapter read back what the superclass keeps.
 */
package com.ibm.team.filesystem.internal.rcp.ui.workitems.lcs.searchview.model;

import com.ibm.team.filesystem.ui.wrapper.TeamPlaceWrapper;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.scm.common.IWorkspace;

public class LcsSearchResultStreamEntry extends LcsSearchResultAbstractWorkspaceEntry {
    public LcsSearchResultStreamEntry(ITeamRepository repo, IWorkspace stream) {
        super(repo, stream);
        
        // The stream flag is checked after the superclass has taken the workspace, and a
        // non-stream workspace still ends in IllegalArgumentException.
        if (!stream.isStream()) {
            throw new IllegalArgumentException();
        }
    }
    
    public IWorkspace getStream() {
        return getWorkspace();
    }
    
    public TeamPlaceWrapper getStreamWrapper() {
    	// Returns null when the superclass wrapper is of another type, so callers must check the
    	// result.
    	return getWrapper() instanceof TeamPlaceWrapper ? (TeamPlaceWrapper)getWrapper() : null;
    }

    /* (non-Javadoc)
     * @see com.ibm.team.filesystem.internal.rcp.ui.workitems.lcs.searchview.model.LcsSearchResultEntry#getAdapter(java.lang.Class)
     */
    @SuppressWarnings("unchecked")
	@Override
    public Object getAdapter(Class clazz) {
    	// With no TeamPlaceWrapper available, the request goes to the superclass instead of
    	// returning null here.
    	if (clazz == TeamPlaceWrapper.class && getStreamWrapper() != null) {
    		return getStreamWrapper();
    	}
        return super.getAdapter(clazz);
    }
}
