/*
 * Presents an item conflict report through IUpdateWrapper: the after state is the proposed
 * contributor state, the before state is the common ancestor state, both component getters return
 * the report's single component, and the wrapper never reports a move, a modify or move-modify
 * details.
 */
package com.ibm.team.filesystem.service.internal.conflicts;

import com.ibm.team.filesystem.service.internal.changes.IUpdateWrapper;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.dto.IItemConflictReport;

public class ConflictWrapper implements IUpdateWrapper {

    /**
     * Set only by the constructor, and every state getter reads it directly, so a null report
     * makes those getters throw NullPointerException.
     */
    private IItemConflictReport conflict;

    public IVersionableHandle getItem() {
		return conflict.item();
	}

    public ConflictWrapper(IItemConflictReport conflict) {
        this.conflict = conflict;
    }

    public IVersionableHandle getAfterState() {
        return conflict.getProposedContributorState();
    }

    public IVersionableHandle getBeforeState() {
        return conflict.getCommonAncestorState();
    }


    public IComponentHandle getComponent() {
        return conflict.getComponent();
    }
    
    public IComponentHandle getPriorComponent() {
        return conflict.getComponent();
    }
    
    public boolean hasMoveModifyDetails() {
        return false;
    }

    public boolean isModify() {
        return false;
    }

    public boolean isMove() {
        return false;
    }
}
