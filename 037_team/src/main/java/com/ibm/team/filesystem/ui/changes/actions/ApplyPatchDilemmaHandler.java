package com.ibm.team.filesystem.ui.changes.actions;

import com.ibm.team.filesystem.client.internal.namespace.ItemLocator;
import com.ibm.team.filesystem.client.internal.patches.CreatePatchDilemmaHandler;
import com.ibm.team.filesystem.rcp.core.patches.Patch;
import com.ibm.team.scm.common.IChangeSet;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.OperationCanceledException;

/**
 * Callbacks for applying content as a patch after an accept fails. Every method is abstract, so an
 * implementation must handle each case.
 */
public abstract class ApplyPatchDilemmaHandler {

    /**
     * Handle a patch being applied after an accept attempt failed prematurely.
     *
     * Implementor should do something with the newly created patch(es)
     *
     * @param newPatches newly created patches
     */
    public abstract void patchApplied(Collection<Patch> newPatches);

    /**
     * Called if the patch failed to create.
     *
     * Implementor should do something like inform the user that this is a bad thing
     *
     * @throws OperationCanceledException if the reported failure cannot be recovered from
     */
    public abstract void reportInvalidPatch() throws OperationCanceledException;

    /**
     * Called if a duplicate change is uncovered.
     *
     * Implementor should do something like inform the user that this is a bad thing
     *
     * @throws OperationCanceledException if the reported failure cannot be recovered from
     */
    public abstract void duplicateChangeFound() throws OperationCanceledException;

    /**
     * Report that there was no change sets for the accept operation.
     * All other work may have suceeded.  e.g. no incoming candidates which are
     * needed for patch creation.
     */
    public abstract void reportNothingToDo();

    public abstract CreatePatchDilemmaHandler getCreatePatchHandler();

    /**
     * Report a missing change set
     */
    public abstract int changeSetNotFound(List<ItemLocator<IChangeSet>> changeSetLocators,
        Map<ItemLocator<IChangeSet>, IChangeSet> changeSetLocatorToChangeSet,
        Set<ItemLocator<IChangeSet>> missingChangeSetLocators);

    public enum OverlappingChangeResult { CLOSE, APPEND }

    public abstract void reportUnmergedRelatedArtifacts();
}
