/*
 * Holds what the lock dialog needs: the repository, the workspaces to show and preselect, the lock
 * or unlock flag, and the file names. Each value is fixed in the constructor and has no setter.
 */
package com.ibm.team.filesystem.ide.ui.internal.dialogs.lock;

import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IWorkspaceHandle;

import java.util.Collections;
import java.util.List;

public class LockDialogInput {

    private ITeamRepository repo;
    /**
     * Filled from the rootWorkspaces argument and stored by reference, so callers share this list.
     */
    private List<IWorkspaceConnection> initialShown;
    private List<IWorkspaceHandle> initialSelection;
    /**
     * When true, LockDialog shows the lock title and message; when false, the unlock ones.
     */
    private boolean lock;
    private List<String> fileNames;

    public LockDialogInput(ITeamRepository repo, List<IWorkspaceConnection> rootWorkspaces,
            List<IWorkspaceHandle> initialSelection, boolean lock, List<String> fileNames) {
        super();
        this.repo = repo;
        this.initialShown = rootWorkspaces;
        this.initialSelection = initialSelection;
        this.lock = lock;
        // A null list becomes an immutable empty list, so getFileNames never returns null; the
        // other arguments are kept as passed, null included.
        if(fileNames == null){
            fileNames = Collections.emptyList();
        }
        this.fileNames = fileNames;
    }

    public ITeamRepository getRepository() {
        return repo;
    }

    public List<IWorkspaceConnection> getInitialShown() {
        return initialShown;
    }

    public boolean isLock() {
        return lock;
    }

    public List<String> getFileNames() {
        return fileNames;
    }

    public List<IWorkspaceHandle> getInitialSelection() {
        return initialSelection;
    }
}
