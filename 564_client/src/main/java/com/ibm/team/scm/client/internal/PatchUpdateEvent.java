/*
 * Carries, as a workspace event with a fixed event type string, two read-only sets of component
 * UUIDs: components whose current patch has changes and components with pending changes in the
 * accept queue. The constructor wraps each set in an unmodifiable view, so receivers cannot alter
 * them, though later changes to the caller's sets still show through.
 */
package com.ibm.team.scm.client.internal;

import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.client.events.IPatchUpdateEvent;

import java.util.Collections;
import java.util.Set;

public class PatchUpdateEvent extends WorkspaceEvent implements IPatchUpdateEvent {

    private static final long serialVersionUID = 1L;

    private final Set<UUID> componentsWithPendingPortsChanges;
    private final Set<UUID> componentsWithCurrentPortChanges;

    /**
     * The current set comes before the pending set here, the reverse of the field order, so
     * callers must keep the argument order straight.
     */
    public PatchUpdateEvent(FlowNodeConnection eventSource, Set<UUID> componentsWithCurrentPortChanges, Set<UUID> componentsWithPendingPortsChanges) {
        super(eventSource, "com.ibm.team.scm.PatchUpdate"); //$NON-NLS-1$
        this.componentsWithCurrentPortChanges = Collections.unmodifiableSet(componentsWithCurrentPortChanges);
        this.componentsWithPendingPortsChanges = Collections.unmodifiableSet(componentsWithPendingPortsChanges);
    }

    @Override
    public Set<UUID> getComponentsWithAcceptQueueChanges() {
        return componentsWithPendingPortsChanges;
    }

    @Override
    public Set<UUID> getComponentsWithCurrentPatchChanges() {
        return componentsWithCurrentPortChanges;
    }

}
