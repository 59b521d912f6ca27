/*
 * Records which change set was delivered, who delivered it and when, built from the SCM change
 * history entries. The static factory turns a history list into DeliveryInfo values, keeping only
 * entries that are change entries. A second helper pulls out their change set ids in the same
 * order. Equality and hashing use all three fields, so two values match only when the change set,
 * the deliverer and the timestamp all match.
 */
package com.ibm.team.filesystem.client.internal.era;

import com.ibm.team.repository.common.IContributor;
import com.ibm.team.scm.common.IChangeHistoryEntry;
import com.ibm.team.scm.common.IChangeHistoryEntryChange;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.internal.util.ItemId;
import com.ibm.team.scm.common.internal.util.NewCollection;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class DeliveryInfo {
	/**
	 * the changeset
	 */
	private ItemId<IChangeSet> changeSet;
	/**
	 * the creator of this revision
	 */
	private ItemId<IContributor> deliveredBy;
	/**
	 * the delivery time of the change
	 */
	private Date timestamp;
	
    public DeliveryInfo(IChangeHistoryEntryChange historyEntry) {
        // When the entry has no creator, the deliverer becomes the null contributor item rather
        // than null, so values built from history never hold a null deliverer.
        this(new ItemId<IChangeSet>(historyEntry.changeSet()), historyEntry.createdBy() != null ? new ItemId<IContributor>(historyEntry.createdBy()) : ItemId.getNullItem(IContributor.ITEM_TYPE), historyEntry.creationDate());
    }
	
	public DeliveryInfo(ItemId<IChangeSet> changeSet, ItemId<IContributor> deliveredBy, Date timestamp) {
		this.changeSet = changeSet;
		this.deliveredBy = deliveredBy;
		this.timestamp = timestamp;
	}

	public ItemId<IChangeSet> getChangeSet() {
        return changeSet;
    }

    public ItemId<IContributor> getDeliveredBy() {
        return deliveredBy;
    }
	
	public Date getDeliveryDate() {
		return timestamp;
	}
	
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Each field is folded in with the usual multiplier of 31, and a null field adds 0, which
        // keeps hashCode in line with equals treating two nulls as equal.
        result = prime * result + ((changeSet == null) ? 0 : changeSet.hashCode());
        result = prime * result + ((deliveredBy == null) ? 0 : deliveredBy.hashCode());
        result = prime * result + ((timestamp == null) ? 0 : timestamp.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        DeliveryInfo other = (DeliveryInfo)obj;
        if (changeSet == null) {
            if (other.changeSet != null)
                return false;
        } else if (!changeSet.equals(other.changeSet))
            return false;
        if (deliveredBy == null) {
            if (other.deliveredBy != null)
                return false;
        } else if (!deliveredBy.equals(other.deliveredBy))
            return false;
        if (timestamp == null) {
            if (other.timestamp != null)
                return false;
        } else if (!timestamp.equals(other.timestamp))
            return false;
        return true;
    }

    public static List<DeliveryInfo> createFromChangeHistory(List<? extends IChangeHistoryEntry> history) {
        // The capacity is set to the whole history size, but skipped entries can make the result
        // shorter; an empty history gives an empty list.
        List<DeliveryInfo> result = new ArrayList<DeliveryInfo>(history.size());
        for (IChangeHistoryEntry chg : history) {
            // Any other kind of history entry is dropped without notice.
            if (chg instanceof IChangeHistoryEntryChange) {
                result.add(new DeliveryInfo((IChangeHistoryEntryChange)chg));
            }
        }
        return result;
    }
    
    public static List<ItemId<IChangeSet>> getChangeSetList(List<DeliveryInfo> info) {
        List<ItemId<IChangeSet>> changeSets = NewCollection.arrayList();
        for (DeliveryInfo next : info) {
            // Adds one id per input in input order, and duplicates are kept.
            changeSets.add(next.getChangeSet());
        }
        return changeSets;
    }
    
    @Override
    public String toString() {
        StringBuilder b = new StringBuilder("DeliveryInfo(");
        // Prints only the change set UUID and the locale-formatted delivery time; the deliverer is
        // left out.
        b.append(changeSet.getItemUUID().getUuidValue());
        b.append(", ");
        b.append(timestamp.toLocaleString());
        b.append(")");
        
        return b.toString();
    }
}
