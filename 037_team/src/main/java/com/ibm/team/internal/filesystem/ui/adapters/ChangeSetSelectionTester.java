/*
 * Filters history entries, keeping those whose change-set id is in a given set, and reports one id
 * from that set as the selected change set. The single-id constructor wraps its argument in a
 * one-element set.
 */
package com.ibm.team.internal.filesystem.ui.adapters;

import com.ibm.team.filesystem.common.internal.util.ChangeSetUtil;
import com.ibm.team.filesystem.ui.configuration.IHistoryEntry;
import com.ibm.team.filesystem.ui.wrapper.ChangeSetWrapper;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.internal.util.ItemId;

import java.util.Collections;
import java.util.Set;

import org.eclipse.jface.viewers.IFilter;

public class ChangeSetSelectionTester implements IFilter, IChangeSetSelector {

    private Set<ItemId<IChangeSet>> selection;
    private ItemId<IChangeSet> visibleChangeSet;

    public ChangeSetSelectionTester(Set<ItemId<IChangeSet>> toSelect) {
        // The caller's set is stored without copying, so later changes to it affect select.
        this.selection = toSelect;
        if (toSelect.isEmpty()) {
            // An empty set yields the null change-set item rather than null.
            visibleChangeSet = ItemId.getNullItem(IChangeSet.ITEM_TYPE);
        } else {
            // With several ids, the first one in the set's iteration order becomes the visible
            // one, so the choice depends on the kind of set passed in.
            visibleChangeSet = toSelect.iterator().next();
        }
    }

    public ChangeSetSelectionTester(ItemId<IChangeSet> toSelect) {
        this(Collections.singleton(toSelect));
    }

    @Override
    public boolean select(Object object) {
        // Any object that is not an IHistoryEntry throws ClassCastException.
        IHistoryEntry entry = (IHistoryEntry) object;
        ChangeSetWrapper csw = entry.getChangeSet();
        // An entry with no change-set wrapper passes null to ChangeSetUtil.getChangeSet. The
        // result is then checked against the set like any other id.
        ItemId<IChangeSet> changeSet = ChangeSetUtil.getChangeSet(csw == null ? null : csw.getChangeSet());
        if (selection.contains(changeSet)) {
            return true;
        }
        return false;
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * com.ibm.team.internal.filesystem.ui.adapters.IChangeSetSelector#getSelectedChangeSet()
     */
    @Override
    public ItemId<IChangeSet> getSelectedChangeSet() {
        return visibleChangeSet;
    }

}
