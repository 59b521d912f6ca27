/*
 * Base for actions that reorder plan entries; getMovePolicy reads the policy from the view model's
 * outline settings on every call, so subclasses use the current setting.
 */
package com.ibm.team.apt.internal.ide.ui.actions;

import com.ibm.team.apt.internal.ide.ui.common.PlanViewModel;
import com.ibm.team.apt.internal.ide.ui.common.structure.ItemMovePolicy;

import org.eclipse.ui.IWorkbenchSite;

public abstract class MovePlanItemAction<T> extends PlanViewModelAction<T> {

    protected MovePlanItemAction(final IWorkbenchSite site, final PlanViewModel planViewModel, final Class<T> type, final LengthMode mode) {
        super(site, planViewModel, type, mode);
    }

    protected ItemMovePolicy getMovePolicy() {
        return getPlanViewModel().getOutlineSettings().getItemMovePolicy();
    }

}
