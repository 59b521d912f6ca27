/*
 * Saves and restores a repository files view input in an Eclipse memento by storing its snapshot
 * id under a fixed child key. saveState returns the factory id that loadState checks before
 * rebuilding the input.
 */
package com.ibm.team.internal.filesystem.ui.views.repositoryfiles;

import com.ibm.team.filesystem.client.internal.snapshot.SnapshotId;
import com.ibm.team.filesystem.ui.inputs.RepositoryFilesViewInput;
import com.ibm.team.repository.rcp.ui.internal.utils.MementoUtil;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.ui.IMemento;

public class RepositoryFilesViewInputPersistence {
    private static final String SNAPSHOTID = "snapshotid"; //$NON-NLS-1$

    private static final String REPOSITORYFILESVIEWFACTORY_ID = "com.ibm.team.filesystem.ui.inputs.RepositoryFilesViewInput"; //$NON-NLS-1$

    public static Object loadState(IMemento memento, String factoryId) throws CoreException {
        // Any factory id other than this one yields null rather than an exception.
        if (factoryId.equals(REPOSITORYFILESVIEWFACTORY_ID)) {

            SnapshotId snapshot = MementoUtil.loadRequiredChild(memento, SNAPSHOTID, SnapshotId.class);


            return new RepositoryFilesViewInput(snapshot);
        }

        return null;
    }



    public static String saveState(RepositoryFilesViewInput toSave, IMemento memento) {
        SnapshotId snapshot = toSave.getSnapshot();
        MementoUtil.saveChild(memento, SNAPSHOTID, snapshot);
        return REPOSITORYFILESVIEWFACTORY_ID;
    }

}
