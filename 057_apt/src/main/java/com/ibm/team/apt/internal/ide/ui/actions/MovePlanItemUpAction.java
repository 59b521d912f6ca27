/*
 * Moves the selected plan entry up through the move policy taken from the outline settings; the
 * base action enables it only when exactly one visible entry is selected and the policy's
 * canMoveUp accepts it.
 */
package com.ibm.team.apt.internal.ide.ui.actions;

import com.ibm.team.apt.internal.ide.ui.ImagePool;
import com.ibm.team.apt.internal.ide.ui.common.PlanViewModel;
import com.ibm.team.apt.internal.ide.ui.common.model.EntryUtils;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;

import java.util.Collection;

import org.eclipse.ui.IWorkbenchSite;

public class MovePlanItemUpAction extends MovePlanItemAction<Object> {

    public MovePlanItemUpAction(final IWorkbenchSite site,  final PlanViewModel planViewModel) {
        super(site, planViewModel, Object.class, ONE);
        setImageDescriptor(ImagePool.ITEM_MOVE_UP_ENABLED);
        setDisabledImageDescriptor(ImagePool.ITEM_MOVE_UP_DISABLED);
        setText(Messages.MovePlanItemUpAction_LABEL);
        setToolTipText(Messages.MovePlanItemUpAction_TOOLTIP);
    }

    @Override
	protected boolean checkElement(final IViewEntry<Object> selectedEntry) {
        return getMovePolicy().canMoveUp(selectedEntry);
    }

    @Override
    public void run(final Collection<IViewEntry<Object>> selectedEntries) {
        // Because of the ONE length mode the collection holds a single entry, the one canMoveUp
        // approved when the selection last changed.
        getMovePolicy().moveUp(EntryUtils.firstEntry(selectedEntries));
    }

}
