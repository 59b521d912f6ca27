/*
 * Represents one change set in the history of a versionable item, positioned by an era descriptor
 * and an index. The static factories fetch, or accept, the delivery info and change set, then
 * build the entry. When the change set touches the target item, the factories narrow that target
 * to its after state. getPrevious walks backwards by dropping the descriptor's last element and
 * rebuilding at index minus one, which fetches delivery data again for each step. Version id and
 * number are filled in through setters after construction, and the version id takes part in
 * equality.
 */
package com.ibm.team.internal.filesystem.ui.views.history.entries;

import com.ibm.team.filesystem.client.internal.era.DeliveryInfo;
import com.ibm.team.filesystem.client.internal.era.EraDescriptor;
import com.ibm.team.filesystem.client.internal.namespace.EraNamespace;
import com.ibm.team.filesystem.client.internal.namespace.IConfigurationWrapper;
import com.ibm.team.filesystem.client.internal.namespace.IItemContext;
import com.ibm.team.filesystem.client.internal.namespace.ItemNamespace;
import com.ibm.team.filesystem.client.internal.namespace.RepositoryNamespace;
import com.ibm.team.filesystem.common.internal.util.ChangeSetUtil;
import com.ibm.team.filesystem.ui.configuration.IHistoryEntry;
import com.ibm.team.filesystem.ui.item.Repositories;
import com.ibm.team.filesystem.ui.wrapper.AbstractFileSystemItemWrapper;
import com.ibm.team.filesystem.ui.wrapper.ChangeSetInContextWrapper;
import com.ibm.team.filesystem.ui.wrapper.ChangeSetWrapper;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.common.NullUtil;
import com.ibm.team.scm.common.IBaseline;
import com.ibm.team.scm.common.IChange;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.internal.util.ItemId;
import com.ibm.team.scm.common.internal.util.StateId;

import java.util.Date;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

public class VersionableHistoryEntry extends AbstractHistoryEntry {

    /**
     * Always set by the constructor; it also serves as the domain element and as the first adapter
     * source.
     */
    private ChangeSetWrapper changeSet;
    private int index;
    private IItemContext dynamicContext;
    private EraDescriptor descriptor;
    private boolean writable;
    private Object domainElement;

    private ItemNamespace staticContext;
    private ItemId<IContributor> deliveredBy;
    private Date deliveryDate;
    /**
     * Reported by hasSnapshot and passed along unchanged when getPrevious builds the predecessor.
     */
    private boolean isConfiguration;
    private AbstractFileSystemItemWrapper targetItem;

    /**
     * Set only through setVersionId; compared in equals and read by the version-id column.
     */
    private String versionId;
    private String versionNumber;

    /**
     * One null baseline handle shared by all instances, so the superclass's isBaseline is false
     * for every versionable entry.
     */
    private static ItemId<IBaseline> nullBaseline = ItemId
            .getNullItem(IBaseline.ITEM_TYPE);

    public VersionableHistoryEntry(EraDescriptor descriptor, IChangeSet changeSet,
            int index, IItemContext provider, ItemNamespace staticContext,
            AbstractFileSystemItemWrapper targetItem, ItemId<IContributor> deliveredBy,
            Date timestamp, boolean isWritable, boolean isConfiguration) {
        // The descriptor and provider are required, and the change set must be a shared item of
        // the descriptor's repository; anything else throws IllegalArgumentException before any
        // field is set.
        if (descriptor == null || provider == null) {
            throw new IllegalArgumentException();
        } else if(!Repositories.isSharedItem(descriptor.getRepository(), changeSet)) {
            throw new IllegalArgumentException();
        } else {
            // A repository namespace gets a repository-scoped wrapper, while any other namespace
            // gets a wrapper that keeps that namespace as its context.
            if (provider.getNamespace() instanceof RepositoryNamespace)
                this.changeSet = new ChangeSetWrapper(provider.getNamespace()
                        .getRepository(), changeSet);
            else
                this.changeSet = new ChangeSetInContextWrapper(provider.getNamespace(),
                        changeSet);
            this.index = index;
            this.dynamicContext = provider;
            this.descriptor = descriptor;
            this.targetItem = targetItem;
            this.domainElement = this.changeSet;
            this.staticContext = staticContext;
            this.deliveredBy = deliveredBy;
            this.deliveryDate = timestamp;
            this.writable = isWritable;
            this.isConfiguration = isConfiguration;
        }
    }

    public boolean hasSnapshot() {
        return isConfiguration;
    }

    public boolean hasChangeSemantics() {
        return true;
    }

    public static VersionableHistoryEntry constructEntry(EraDescriptor descriptor,
            int index, IItemContext dynamicContext,
            AbstractFileSystemItemWrapper targetItem, boolean isWritable,
            boolean hasSnapshot, IProgressMonitor monitor)
            throws TeamRepositoryException {
        // Allots four units of work, and each fetch below consumes one.
        SubMonitor progress = SubMonitor.convert(monitor, 4);
        // Both the delivery and the change set are fetched at position 0 of the descriptor.
        DeliveryInfo delivery = descriptor.fetchDelivery(0, progress.newChild(1));
        IChangeSet changeSet = descriptor.fetchChangeSet(0, true, progress
                .newChild(1));

        return createEntry(descriptor, index, dynamicContext, targetItem, isWritable,
                hasSnapshot, delivery, changeSet);
    }

    public static VersionableHistoryEntry createEntry(EraDescriptor descriptor,
            int index, IItemContext dynamicContext,
            AbstractFileSystemItemWrapper targetItem, boolean isWritable,
            boolean hasSnapshot, DeliveryInfo delivery, IChangeSet changeSet) {
        // When the context has a versionable tree and no target item is given, the entry is built
        // without a target.
        IConfigurationWrapper snapshot = dynamicContext.getVersionableTree();

        if (snapshot != null && targetItem == null) {
            return new VersionableHistoryEntry(descriptor, changeSet, index,
                    dynamicContext, EraNamespace.create(descriptor), null, delivery
                            .getDeliveredBy(), delivery.getDeliveryDate(), isWritable,
                    hasSnapshot);
        } else {
            IChange change = null;
            // A target survives only if the change set holds a change for its item.
            if (changeSet != null && targetItem != null) {
                change = ChangeSetUtil.getChangeFor(changeSet, targetItem.getItem());
            }
            if (change != null) {
                // The new wrapper points at the change's after state under the original full name,
                // in the dynamic namespace. The entry therefore shows the item as this change left
                // it.
                StateId afterState = ChangeSetUtil.getAfterState(change);
                AbstractFileSystemItemWrapper newWrapper = AbstractFileSystemItemWrapper
                        .newWrapper(afterState, targetItem.getFQName(), dynamicContext
                                .getNamespace());
                return new VersionableHistoryEntry(descriptor, changeSet, index,
                        dynamicContext, EraNamespace.create(descriptor), newWrapper,
                        delivery.getDeliveredBy(), delivery.getDeliveryDate(), isWritable,
                        hasSnapshot);
            }
            // There is no change for the target, or there is neither a target nor a tree, so the
            // entry gets no target item and hasTargetItem is false.
            return new VersionableHistoryEntry(descriptor, changeSet, index,
                    dynamicContext, EraNamespace.create(descriptor), null, delivery
                            .getDeliveredBy(), delivery.getDeliveryDate(), isWritable,
                    hasSnapshot);
        }
    }

    public ItemId<IContributor> getDeliveredBy() {
        return deliveredBy;
    }

    public ItemId<IContributor> getCreatedBy() {
        if (changeSet == null)
            return ItemId.getNullItem(IContributor.ITEM_TYPE);
        else
            return ChangeSetUtil.getAuthor(changeSet.getChangeSet());
    }

    public ChangeSetWrapper getChangeSet() {
        return changeSet;
    }

    public int getIndex() {
        return index;
    }

    public Date getDeliveryTime() {
        return deliveryDate;
    }

    /**
     * Uses the change set's last change date; Date(0), the epoch, stands in when there is no
     * change set.
     */
    public Date getCreationTime() {
        if (changeSet == null)
            return new Date(0);
        else
            return changeSet.getChangeSet().getLastChangeDate();
    }

    public IItemContext getDynamicContext() {
        return dynamicContext;
    }

    /**
     * Read through the dynamic context on each call rather than stored.
     */
    public ITeamRepository getRepository() {
        return dynamicContext.getNamespace().getRepository();
    }

    /**
     * Uses the descriptor and index, which equals also requires to match, so equal entries always
     * hash alike.
     */
    public int hashCode() {
        return descriptor.hashCode() + index;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (o == null || o.getClass() != VersionableHistoryEntry.class) {
            return false;
        }

        VersionableHistoryEntry other = (VersionableHistoryEntry) o;

        if (other.index != index) {
            return false;
        }
        // Target, context and version id must also match, while the change set, dates and
        // deliverer are not compared.
        if (!other.descriptor.equals(descriptor)) {
            return false;
        }
        if (!NullUtil.equals(targetItem, other.targetItem)) {
            return false;
        }
        if (!NullUtil.equals(dynamicContext, other.dynamicContext)) {
            return false;
        }
        if (!NullUtil.equals(versionId, other.versionId)) {
            return false;
        }

        // Everything matches - they are equal
        return true;
    }

    /**
     * Index difference, as in the baseline entry: indexes 4 and 7 give -3. Other entry types fall
     * back to delivery-time order.
     */
    public int compareTo(Object o) {
        if (o instanceof VersionableHistoryEntry) {
            VersionableHistoryEntry nextEntry = (VersionableHistoryEntry) o;
            return index - nextEntry.index;
        }
        return super.compareTo(o);
    }

    public IHistoryEntry getPrevious(IProgressMonitor monitor)
            throws TeamRepositoryException {
        // One unit goes to trimming the descriptor and nine to rebuilding the entry, which
        // performs two fetches.
        SubMonitor progress = SubMonitor.convert(monitor, 10);
        EraDescriptor previousDescriptor = descriptor
                .discardLast(progress.newChild(1));
        // A null or empty trimmed descriptor ends the chain, so the oldest entry's predecessor is
        // null.
        if (previousDescriptor == null || previousDescriptor.isEmpty())
            return null;
        // For an entry at index 5, the predecessor is built at index 4. It gets this entry's
        // target item and the same writable and snapshot flags.
        return constructEntry(previousDescriptor, index - 1, dynamicContext, targetItem,
                writable, isConfiguration, progress.newChild(9));
    }

    public AbstractFileSystemItemWrapper getTargetItem() {
        return targetItem;
    }

    public ItemNamespace getStaticNamespace() {
        return staticContext;
    }

    public boolean hasTargetItem() {
        if (targetItem != null)
            return true;
        else
            return false;
    }

    public boolean isWritable() {
        return writable;
    }

    public boolean hasConnection() {
        // Connected if either the static namespace or the dynamic context's namespace has a
        // connection, and false only when both lack one.
        if (!getStaticNamespace().hasConnection()
                && !getDynamicContext().getNamespace().hasConnection())
            return false;
        return true;
    }

    public Object getDomainElement() {
        return domainElement;
    }

    public ItemId<IBaseline> getBaselineHandle() {
        return nullBaseline;
    }

    public IBaseline getBaseline() {
        return null;
    }

    public void setVersionId(String versionId) {
        this.versionId = versionId;
    }

    public String getVersionId() {
        return versionId;
    }
    
    public void setVersionNumber(String versionNumber) {
        this.versionNumber = versionNumber;
    }
    
    public String getVersionNumber() {
        return versionNumber;
    }

    /**
     * Adapters from the change set wrapper take precedence, and PlatformObject's default lookup is
     * the fallback.
     */
    @Override
    public Object getAdapter(Class adapter) {
        Object adapted = changeSet.getAdapter(adapter);
        if (adapted != null)
            return adapted;
        else
            return super.getAdapter(adapter);
    }

    /**
     * True only when there is a target item, the change set holds a change for it, and the
     * descriptor marks that change's after state as a conflict point.
     */
    public boolean isConflictPoint() {
        if (targetItem != null) {
            ChangeSetWrapper csw = getChangeSet();
            if (csw != null) {
                IChange change = ChangeSetUtil.getChangeFor(csw.getChangeSet(),
                        targetItem.getItem());
                if (change != null) {
                    return descriptor.isConflictPoint(change.afterState());
                }
            }
        }
        return false;
    }
}
