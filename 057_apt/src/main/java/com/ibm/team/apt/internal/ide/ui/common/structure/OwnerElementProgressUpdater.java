/*
 * Decides which plan item changes mean the progress shown on owner groups has to be recalculated.
 * In progress mode the general ProgressUpdater rule applies; in any other mode only a change to
 * the item's state attribute counts. The mode is read from the view model's outline settings on
 * every call, so a mode switch applies from the next delta onward.
 */
package com.ibm.team.apt.internal.ide.ui.common.structure;

import com.ibm.team.apt.internal.client.IPlanAttributeDelta;
import com.ibm.team.apt.internal.client.IPlanElementDelta;
import com.ibm.team.apt.internal.client.PlanItem;
import com.ibm.team.apt.internal.common.ProgressMode;
import com.ibm.team.apt.internal.ide.ui.editor.outliner.IPlanOutlineSettings;

public class OwnerElementProgressUpdater extends ProgressUpdater<OwnerElement> {

    public OwnerElementProgressUpdater(AbstractJavaPlanModelTransformer transformer) {
        super(transformer, OwnerElement.class);
    }

    @Override
    protected boolean affectsFolderProgress(IPlanElementDelta delta) {
        if (getSettings().getProgressMode() == ProgressMode.PROGRESS) {
            return super.affectsFolderProgress(delta);
        } else {
            // outside of progress mode only state changes affect the folder progress
            for (IPlanAttributeDelta attributeDelta : delta.getAttributeDeltas()) {
                if (PlanItem.STATE.equals(attributeDelta.getAttribute())) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Assumes the view model's outline settings implement IPlanOutlineSettings; otherwise the cast
     * throws.
     */
    private IPlanOutlineSettings getSettings() {
        return (IPlanOutlineSettings) getTransformer().getViewModel().getOutlineSettings();
    }
}
