/*
 * Holds a client-side snapshot of a component's current configuration, built from a ComponentInfo
 * transfer object. The public constructor unpacks that object, wraps each raw state in a SyncTime
 * and passes everything to the private constructor. The private constructor stores the values and
 * turns each conflict report into a ConflictInfo, keyed by item id. A ConflictInfo keeps a
 * report's state ids and merge details in final fields and compares them by value. It can rebuild
 * a new ItemConflictReport, taking the component from the enclosing instance.
 */
package com.ibm.team.scm.client.internal;

import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.common.IBaselineHandle;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.ICurrentComponentInfo;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.dto.IItemConflictReport;
import com.ibm.team.scm.common.dto.ISyncTime;
import com.ibm.team.scm.common.internal.ChangeHistoryHandle;
import com.ibm.team.scm.common.internal.dto.ComponentInfo;
import com.ibm.team.scm.common.internal.dto.ItemConflictReport;
import com.ibm.team.scm.common.internal.dto.ScmDtoFactory;
import com.ibm.team.scm.common.internal.dto.SyncTime;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Keeps information about the component's current configuration.
 */
public class ClientCurrentComponentInfo extends ClientComponentInfo implements ICurrentComponentInfo {
    
    /**
     * Inner (non-static) class, so each instance is tied to the enclosing info, whose component it
     * reads when rebuilding a report.
     */
    protected class ConflictInfo {
        
        public ConflictInfo(ItemConflictReport conflict) {
            itemId = conflict.item().getItemId();
            itemType = conflict.item().getItemType();
            selected = conflict.getSelectedContributorStateId();
            proposed = conflict.getProposedContributorStateId();
            ancestor = conflict.getCommonAncestorStateId();
            original = conflict.getOriginalSelectedContributorStateId();
            previous = conflict.getPreviousStateId();
            // Copying into a new HashSet drops duplicates and order, and keeps later changes to
            // the report's list from altering this object's equality or hash.
            this.details = new HashSet<String>(conflict.getMergeDetails());
        }

        /**
         * Two infos are equal when the item id, item type, all five state ids (compared
         * null-safely) and the merge-detail sets all match.
         */
        public boolean equals(Object o) {
            if (o == this)
                return true;
            if (! (o instanceof ConflictInfo))
                return false;
            final ConflictInfo info = (ConflictInfo) o;
            if (! itemId.equals(info.itemId))
                return false;
            if (! itemType.equals(info.itemType))
                return false;
            if (!stateEquals(selected, info.selected))
                return false;
            if (!stateEquals(proposed, info.proposed))
                return false;
            if (!stateEquals(ancestor, info.ancestor))
                return false;
            if (!stateEquals(original, info.original))
                return false;
            if (!stateEquals(previous, info.previous))
                return false;
            if (! details.equals(info.details))
                return false;
            return true;
        }
        
        /**
         * Two nulls are equal, and a null never equals a non-null id; for example, null against
         * null gives true, while null against an id gives false.
         */
        private boolean stateEquals(UUID mine, UUID theirs) {
            if (mine == null && theirs == null)
                return true;
            if (mine == null)
                return false;
            return mine.equals(theirs);
        }
        
        /**
         * Sums the hashes of the id, four of the states and the details; type and previous state
         * are left out, which still gives equal objects equal hashes.
         */
        public int hashCode() {
            return itemId.hashCode() + getHash(selected) + getHash(proposed) + getHash(ancestor) + getHash(original) + getHash(details);
        }
        
        /**
         * The sum does not depend on iteration order, matching set equality; null entries add
         * nothing, and a null set adds a fixed constant.
         */
        private int getHash(Set<String> s) {
            if (s == null)
                return 144;
            int sum = 0;
            for (String ss : s) {
                if (ss != null)
                    sum = sum + ss.hashCode();
            }
            return sum;
        }
        
        private int getHash(UUID id) {
            if (id == null)
                return 6;
            return id.hashCode();
        }
        
        public ItemConflictReport toItemConflictReport() {
            // Builds a new report on each call, so callers can change it without touching this
            // info.
            ItemConflictReport report = ScmDtoFactory.eINSTANCE.createItemConflictReport();
            report.setCommonAncestorStateId(ancestor);
            report.setComponent(component);
            // The handle is rebuilt from the stored type and id, since this class keeps no handle
            // object.
            report.setItem((IVersionableHandle)itemType.createItemHandle(itemId, null));
            report.setOriginalSelectedContributorStateId(original);
            report.setPreviousStateId(previous);
            report.setProposedContributorStateId(proposed);
            report.setSelectedContributorStateId(selected);
            report.getMergeDetails().addAll(details);
            return report;
        }
        
        /** Item id */
        private final UUID itemId;
        /** Selected state */
        private final UUID selected;
        /** Proposed state */
        private final UUID proposed;
        /** Common ancestor state */
        private final UUID ancestor;
        /** Original selected state */
        private final UUID original;
        /** Previous state */
        private final UUID previous;
        /** Item type */
        private final IItemType itemType;
        /** Merge details */
        private final Set<String> details;
        
    }

    public ClientCurrentComponentInfo(ComponentInfo entry) {
        // The stored count is the DTO index plus one, so an index of 0 gives 1 base in history.
        this(entry.getDeliveredBy(), entry.getDeliveryDate(), entry.getBasis(),
                entry.getIndex() + 1L,
                new SyncTime(entry.getConfigurationState()), new SyncTime(entry.getChangeHistoryState()),
                entry.getComponent(), entry.getChangehistory(), entry.getConflicts(), new SyncTime(entry.getLockState()), 
                entry.getAcceptQueueSize(), entry.getPendingPortsListTime(), entry.getCurrentPortTime());
    }
    
    private ClientCurrentComponentInfo(IContributorHandle deliveredBy, Date deliveryDate, IBaselineHandle basis,
            long numBasesInHistory, ISyncTime configurationTime, ISyncTime changeHistoryTime, 
            IComponentHandle component, ChangeHistoryHandle changeHistory,
            List<IItemConflictReport> conflicts, ISyncTime lockTime, long numPendingPorts, ISyncTime pendingPortsListTime,
            ISyncTime currentPortTime) {
        super(deliveredBy, deliveryDate, basis);
        this.numBasesInHistory = numBasesInHistory;
        this.configurationTime = configurationTime;
        this.changeHistoryTime = changeHistoryTime;
        this.lockTime = lockTime;
        this.component = component;
        this.changeHistory = changeHistory;
        this.numPendingPorts = numPendingPorts;
        this.pendingPortsTime = pendingPortsListTime;
        this.currentPortTime = currentPortTime;
        // Sizing by count / 0.75 lets all entries fit under the default load factor without a
        // rehash; for example, 3 conflicts give an initial capacity of 4, and none gives 0.
        this.conflicts = new HashMap<UUID, ConflictInfo>((int)(conflicts.size() / 0.75));
        for (IItemConflictReport conflict : conflicts) {
            // Each report must be an ItemConflictReport; any other IItemConflictReport
            // implementation fails here with ClassCastException.
            final ConflictInfo info = new ConflictInfo((ItemConflictReport)conflict);
            // Keyed by item id, so a later report for the same item replaces an earlier one.
            this.conflicts.put(info.itemId, info);
        }
    }

    /**
     * @return the number of bases in this component's history
     */
    public long numBasisInHistory() {
        return numBasesInHistory;
    }

    /**
     * @see ICurrentComponentInfo#configurationTime()
     */
    public ISyncTime configurationTime() {
        return configurationTime;
    }


    /**
     * @see ICurrentComponentInfo#changeHistoryTime()
     */
    public ISyncTime changeHistoryTime() {
        return changeHistoryTime;
    }

    /**
     * @return a reference to the change history
     */
    public ChangeHistoryHandle getChangeHistory() {
        return changeHistory;
    }

    /**
     * @return the component associated with this state
     */
    public IComponentHandle getComponent() {
        return component;
    }
    
    /**
     * @return the conflicts, keyed by item id
     */
    public Map<UUID,ConflictInfo> getConflicts() {
        // Returns the live map, so changes made by a caller show up in this info.
        return conflicts;
    }

    /**
     * @see ICurrentComponentInfo#lockTime()
     */
    public ISyncTime lockTime() {
        return lockTime;
    }

    /**
     * @see ICurrentComponentInfo#pendingPortsTime()
     */
    public ISyncTime pendingPortsTime() {
        return pendingPortsTime;
    }

    /**
     * @see ICurrentComponentInfo#currentPortTime()
     */
    public ISyncTime currentPortTime() {
        return currentPortTime;
    }

    /**
     * @return the number of pending ports
     */
    public long numPendingPorts() {
        return numPendingPorts;
    }

    /** The number of basis in this component's history */
    private final long numBasesInHistory;
    /** The configuration time */
    private final ISyncTime configurationTime;
    /** The change history time */
    private final ISyncTime changeHistoryTime;
    /** The lock time */
    private final ISyncTime lockTime;
    /** The time of the pending ports list */
    private ISyncTime pendingPortsTime;
    /** The time of the current port */
    private ISyncTime currentPortTime;
    /** The component for which this change history applies */
    private final IComponentHandle component;
    /** The change history for this component */
    private final ChangeHistoryHandle changeHistory;
    /** Any existing conflicts, keyed by item id */
    private final Map<UUID,ConflictInfo> conflicts;
    /** The number of pending ports */
    private final long numPendingPorts;

}
