/*
 * Wraps one snapshot as a search result entry tied to a repository. The constructor rejects a null
 * snapshot and builds its RawSnapshotWrapper once, so getWrapper and getAdapter hand out that same
 * wrapper each time. getAdapter resolves the wrapper, the snapshot, the snapshot's item handle or
 * a fresh repository files view input, and passes any other class to the superclass.
 */
package com.ibm.team.filesystem.internal.rcp.ui.workitems.lcs.searchview.model;

import com.ibm.team.filesystem.client.internal.snapshot.BaselineSetId;
import com.ibm.team.filesystem.ui.inputs.RepositoryFilesViewInput;
import com.ibm.team.filesystem.ui.wrapper.RawSnapshotWrapper;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.scm.common.IBaselineSet;

public class LcsSearchResultSnapshotEntry extends LcsSearchResultSearchTargetEntry {
    private IBaselineSet fSnapshot;
    private RawSnapshotWrapper fWrapper;
    
    public LcsSearchResultSnapshotEntry(ITeamRepository repo, IBaselineSet snapshot) {
        super(repo);

        // A null snapshot is refused because getModelInstance and getAdapter dereference fSnapshot
        // without further checks.
        if (snapshot == null) {
            throw new IllegalArgumentException();
        }

        fSnapshot = snapshot;
        // Built once here, so every later getWrapper or adapter call returns this same wrapper.
        fWrapper = new RawSnapshotWrapper(fSnapshot);
    }
    
    public IBaselineSet getSnapshot() {
        return fSnapshot;
    }
    
    public RawSnapshotWrapper getWrapper() {
        return fWrapper;
    }
    
    /* (non-Javadoc)
     * @see com.ibm.team.filesystem.internal.rcp.ui.workitems.lcs.searchview.model.LcsSearchResultEntry#getModelInstance()
     */
    @Override
    public Object getModelInstance() {
        return fSnapshot;
    }

    /* (non-Javadoc)
     * @see com.ibm.team.filesystem.internal.rcp.ui.workitems.lcs.searchview.model.LcsSearchResultEntry#getAdapter(java.lang.Class)
     */
    @SuppressWarnings("unchecked")
    @Override
    public Object getAdapter(Class clazz) {
        if (clazz == RawSnapshotWrapper.class) {
            return fWrapper;
        }

        if (clazz == IBaselineSet.class) {
            return fSnapshot;
        }
        
        if (clazz == IItemHandle.class) {
            return fSnapshot.getItemHandle();
        }
        
        if (clazz == RepositoryFilesViewInput.class) {
        	// A new input is created on each request, pairing the repository held by the
        	// superclass with this snapshot.
        	return new RepositoryFilesViewInput(BaselineSetId.create(getRepository(), fSnapshot));
        }

        // Any class not matched above, such as ITeamRepository, is resolved by the superclass.
        return super.getAdapter(clazz);
    }
}
