package com.ibm.team.scm.client.internal;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.client.IChangeHistory;
import com.ibm.team.scm.client.IChangeHistoryDescriptor;
import com.ibm.team.scm.common.IChangeHistoryEntryChange;
import com.ibm.team.scm.common.internal.ChangeHistoryEntry;
import com.ibm.team.scm.common.internal.ChangeHistoryHandle;
import com.ibm.team.scm.common.internal.ComponentHandle;
import com.ibm.team.scm.common.internal.dto.EraDescriptor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Client view of one era of a change history: its most recent entries and a link to the previous
 * era.
 */
public class ClientEraDescriptor implements IChangeHistoryDescriptor {

    /**
     * Keeps a descriptor of an era
     * @param descriptor
     * @param connection The connection used to fetch the previous era
     * @param component The component for which this change history applies
     */
    public ClientEraDescriptor(EraDescriptor descriptor, Connection connection, ComponentHandle component) {
        this.previous = descriptor.getPreviousEra();
        this.connection = connection;
        this.component = component;
        // Entries are wrapped once, in the order the descriptor lists them.
        this.entries = new ArrayList<IChangeHistoryEntryChange>(descriptor.getRecentEntries().size());
        for (ChangeHistoryEntry e : descriptor.getRecentEntries()) {
            this.entries.add(new ClientChangeSetEntry(e));
        }
    }

    /**
     * @see IChangeHistoryDescriptor#previousHistory()
     */
    public IChangeHistory previousHistory() throws TeamRepositoryException {
        // No previous era handle means there is no older history, so null is returned.
        if (previous == null)
            return null;
        // Builds a new proxy on every call; nothing is cached.
        final ClientChangeHistoryProxy previousEra = new ClientChangeHistoryProxy(connection, component, false);
        previousEra.setHistoryHandle(previous, false);
        return previousEra;
    }

    /**
     * @see IChangeHistoryDescriptor#recent()
     */
    public List<IChangeHistoryEntryChange> recent() throws TeamRepositoryException {
        // Read-only view; callers cannot change the entries.
        return Collections.unmodifiableList(entries);
    }

    /** The previous era's handle */
    private final ChangeHistoryHandle previous;
    private final Connection connection;
    /** The most recent entries in this era */
    private final List<IChangeHistoryEntryChange> entries;
    /** The component for which this change history applies */
    private final ComponentHandle component;

}
