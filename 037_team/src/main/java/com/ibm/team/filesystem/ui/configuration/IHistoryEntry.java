/*
 * Declares one entry of an item's history. It gives the owning repository, who created and
 * delivered the entry and when, its change set and target item, an optional baseline, the static
 * namespace and dynamic context, and a way to step back to the previous entry.
 */
package com.ibm.team.filesystem.ui.configuration;

import com.ibm.team.filesystem.client.internal.namespace.IItemContext;
import com.ibm.team.filesystem.client.internal.namespace.ItemNamespace;
import com.ibm.team.filesystem.ui.wrapper.AbstractFileSystemItemWrapper;
import com.ibm.team.filesystem.ui.wrapper.ChangeSetWrapper;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.common.IBaseline;
import com.ibm.team.scm.common.internal.util.ItemId;

import java.util.Date;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Extends raw Comparable, so each implementation defines how entries are ordered.
 */
public interface IHistoryEntry extends Comparable {

    ITeamRepository getRepository();

    ItemId<IContributor> getDeliveredBy();

    ItemId<IContributor> getCreatedBy();

    Date getDeliveryTime();

    Date getCreationTime();

    ChangeSetWrapper getChangeSet();

    AbstractFileSystemItemWrapper getTargetItem();

    boolean hasSnapshot();

    boolean hasTargetItem();

    boolean hasConnection();

    boolean isWritable();

    boolean hasChangeSemantics();

    ItemNamespace getStaticNamespace();

    IItemContext getDynamicContext();

    /**
     * Fetches the previous history entry.
     * @param progress progress monitor
     * @return the previous history entry
     * @throws TeamRepositoryException
     */
    IHistoryEntry getPrevious(IProgressMonitor progress) throws TeamRepositoryException;

    int getIndex();

    /**
     * The baseline as a handle, alongside getBaseline for the baseline object itself.
     */
    ItemId<IBaseline> getBaselineHandle();

    IBaseline getBaseline();

    boolean isBaseline();

    boolean isConflictPoint();

    Object getDomainElement();
}
