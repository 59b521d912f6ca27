/*
 * Represents one baseline in a history list or, when no baseline is given, a placeholder entry
 * that falls back to delivery data and fixed message strings. Entries link backwards through a
 * previous entry that can be reset after construction, and baseline entries order among themselves
 * by index. The entry carries no change set or target item, and it reports itself as read-only,
 * connected and having a snapshot. Its static namespace comes from the baseline, or is an empty
 * namespace for the stored component when there is none.
 */
package com.ibm.team.internal.filesystem.ui.views.history.entries;

import com.ibm.team.filesystem.client.internal.namespace.BaselineNamespace;
import com.ibm.team.filesystem.client.internal.namespace.EraNamespace;
import com.ibm.team.filesystem.client.internal.namespace.IItemContext;
import com.ibm.team.filesystem.client.internal.namespace.ItemNamespace;
import com.ibm.team.filesystem.common.internal.util.ItemUtil;
import com.ibm.team.filesystem.ui.configuration.IHistoryEntry;
import com.ibm.team.filesystem.ui.wrapper.BaselineWrapper;
import com.ibm.team.filesystem.ui.wrapper.ChangeSetWrapper;
import com.ibm.team.filesystem.ui.wrapper.FileItemWrapper;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.common.IBaseline;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.internal.util.ItemId;

import java.util.Date;

import org.eclipse.core.runtime.IProgressMonitor;

public class BaselineHistoryEntry extends AbstractHistoryEntry {

    private IBaseline theBaseline;
    private IHistoryEntry previous;
    private ITeamRepository repository;
    private IItemContext dynamicContext;
    private int index;
    private ItemId<IContributor> deliveredBy;
    private ItemId<IContributor> createdBy;
    private int baselineID;
    private Date deliveryDate;
    private ItemId<IComponent> component;

    /**
     * The repository is read from the dynamic context's namespace, so dynamicContext must be
     * non-null. With a null baseline, the creator falls back to deliveredBy and baselineID stays
     * 0.
     */
    public BaselineHistoryEntry(IItemContext dynamicContext, IBaseline theBaseline, IHistoryEntry previous,
            ItemId<IContributor> deliveredBy, Date deliveryTime, ItemId<IComponent> component, int index) {
        this.theBaseline = theBaseline;
        this.previous = previous;
        repository = dynamicContext.getNamespace().getRepository();
        this.dynamicContext = dynamicContext;
        this.index = index;
        this.deliveredBy = deliveredBy;
        this.deliveryDate = deliveryTime;
        if (theBaseline != null) {
            this.createdBy = ItemUtil.getCreator(theBaseline);
            this.baselineID = theBaseline.getId();
        } else {
            this.createdBy = deliveredBy;
        }
        this.component = component;
    }

    /**
     * Treats the baseline's creator and creation date as the deliverer and delivery time; the
     * baseline must be non-null because it is read before delegating.
     */
    public BaselineHistoryEntry(IItemContext dynamicContext, IBaseline baseline, BaselineHistoryEntry prev, int index) {
        this(dynamicContext, baseline, prev, ItemUtil.getCreator(baseline), baseline.getCreationDate(), ItemUtil.getComponent(baseline), index);
    }

    @Override
    public ItemId<IContributor> getDeliveredBy() {
        return deliveredBy;
    }

    @Override
    public ItemId<IContributor> getCreatedBy() {
        return createdBy;
    }

    @Override
    public ChangeSetWrapper getChangeSet() {
        return null;
    }

    public boolean hasChangeSemantics() {
        return false;
    }

    public Object getDomainElement() {
        return theBaseline;
    }

    public IItemContext getDynamicContext() {
        return dynamicContext;
    }

    /**
     * Without a baseline the name is a fixed message string instead of a baseline label.
     */
    public String getName() {
        if (theBaseline != null) {
            return BaselineWrapper.getLabel(theBaseline);
        } else {
            return Messages.BaselineHistoryEntry_0;
        }
    }

    public String getBaselineDescription() {
        if (theBaseline != null) {
            return theBaseline.getComment();
        } else {
            return Messages.BaselineHistoryEntry_1;
        }
    }

    public int getBaselineID() {
        return baselineID;
    }

    public IHistoryEntry getPrevious(IProgressMonitor monitor) throws TeamRepositoryException {
        return previous;
    }

    public void setPrevious(IHistoryEntry previous) {
        this.previous = previous;
    }

    public ITeamRepository getRepository() {
        return repository;
    }

    /**
     * The stored component is used only here, to scope the empty era namespace when there is no
     * baseline.
     */
    public ItemNamespace getStaticNamespace() {
        if (theBaseline == null) {
            return EraNamespace.createEmptyNamespace(repository, component);
        }
        return BaselineNamespace.create(repository, ItemId.<IBaseline> forItem(theBaseline));
    }

    public FileItemWrapper getTargetItem() {
        return null;
    }

    /**
     * Two baseline entries compare by index difference, so indexes 3 and 5 give -2 and the lower
     * index sorts first; any other type defers to the superclass.
     */
    @Override
    public int compareTo(Object o) {
        if (o instanceof BaselineHistoryEntry) {
            BaselineHistoryEntry nextEntry = (BaselineHistoryEntry) o;
            return index - nextEntry.index;
        }
        return super.compareTo(o);
    }

    @Override
    public Date getDeliveryTime() {
        return deliveryDate;
    }

    /**
     * A null baseline yields the delivery date. A baseline without a creation date yields the
     * current time, so that result can differ from call to call.
     */
    @Override
    public Date getCreationTime() {
        if (theBaseline == null) {
            return deliveryDate;
        }
        Date result = this.theBaseline.getCreationDate();
        return result != null ? result : new Date();
    }

    @Override
    public boolean hasConnection() {
        return true;
    }

    @Override
    public boolean hasSnapshot() {
        return true;
    }

    @Override
    public boolean hasTargetItem() {
        return false;
    }

    @Override
    public boolean isWritable() {
        return false;
    }

    @Override
    public int getIndex() {
        return index;
    }

    /**
     * Returns a typed null item handle rather than null when there is no baseline, so callers
     * always get a handle.
     */
    @Override
    public ItemId<IBaseline> getBaselineHandle() {
        if (theBaseline == null) {
            return ItemId.<IBaseline>getNullItem(IBaseline.ITEM_TYPE);
        }
        return ItemId.<IBaseline> forItem(this.theBaseline);
    }

    public IBaseline getBaseline() {
        return this.theBaseline;
    }
    
    @Override
    public boolean isConflictPoint() {
        return false;
    }
    
}
