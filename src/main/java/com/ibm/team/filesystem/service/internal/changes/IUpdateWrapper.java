/*
 * Exposes one versionable update: the item, its before and after state handles, its current and
 * prior component, and flags for move and modify details.
 */
package com.ibm.team.filesystem.service.internal.changes;

import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IVersionableHandle;

public interface IUpdateWrapper {

    IVersionableHandle getItem();

    IVersionableHandle getBeforeState();

    IVersionableHandle getAfterState();

    IComponentHandle getComponent();

    IComponentHandle getPriorComponent();

    boolean hasMoveModifyDetails();

    boolean isModify();

    boolean isMove();

}
