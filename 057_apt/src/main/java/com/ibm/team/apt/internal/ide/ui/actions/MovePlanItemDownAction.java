/*
 * Moves the selected plan entry down by delegating to the current move policy; the ONE length mode
 * makes the base action enable it only when exactly one visible entry is selected and the policy's
 * canMoveDown accepts that entry.
 */
package com.ibm.team.apt.internal.ide.ui.actions;

import com.ibm.team.apt.internal.ide.ui.ImagePool;
import com.ibm.team.apt.internal.ide.ui.common.PlanViewModel;
import com.ibm.team.apt.internal.ide.ui.common.model.EntryUtils;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;

import java.util.Collection;

import org.eclipse.ui.IWorkbenchSite;

public class MovePlanItemDownAction extends MovePlanItemAction<Object> {

    public MovePlanItemDownAction (final IWorkbenchSite site, final PlanViewModel planViewModel) {
        super(site, planViewModel, Object.class, ONE);
        setImageDescriptor(ImagePool.ITEM_MOVE_DOWN_ENABLED);
        setDisabledImageDescriptor(ImagePool.ITEM_MOVE_DOWN_DISABLED);
        setText(Messages.MovePlanItemDownAction_LABEL);
        setToolTipText(Messages.MovePlanItemDownAction_TOOLTIP);
    }

    @Override
    protected boolean checkElement(final IViewEntry<Object> selectedEntry) {
        return getMovePolicy().canMoveDown(selectedEntry);
    }

    @Override
    public void run(final Collection<IViewEntry<Object>> selectedEntries) {
        // The ONE length mode leaves one entry in the collection, the same entry canMoveDown was
        // asked about when the selection last changed.
        getMovePolicy().moveDown(EntryUtils.firstEntry(selectedEntries));
    }

}
