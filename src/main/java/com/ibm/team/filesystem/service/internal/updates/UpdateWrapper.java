/*
 * Adapts an IItemUpdateReport to IUpdateWrapper. The item, states and components come straight
 * from the report, while the move, modify and move/modify-detail checks always answer false.
 */
package com.ibm.team.filesystem.service.internal.updates;

import com.ibm.team.filesystem.service.internal.changes.IUpdateWrapper;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.dto.IItemUpdateReport;

public class UpdateWrapper implements IUpdateWrapper {

    private IItemUpdateReport update;

    public UpdateWrapper(IItemUpdateReport update) {
        this.update = update;
    }

    /**
     * These answers are fixed rather than read from the report, so callers always treat this
     * update as neither a move nor a modification.
     */
    public boolean hasMoveModifyDetails() {
        return false;
    }

    public boolean isModify() {
        return false;
    }

    public boolean isMove() {
        return false;
    }

    public IVersionableHandle getItem() {
        return update.item();
    }

    public IVersionableHandle getAfterState() {
        return update.getNewCurrentState();
    }

    public IVersionableHandle getBeforeState() {
        return update.getPreviousState();
    }

    public IComponentHandle getComponent() {
        return update.getComponent();
    }

    public IComponentHandle getPriorComponent() {
        return update.getPriorComponent();
    }

}
