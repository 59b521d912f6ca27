/*
 * Shows a plan item's target iteration as a label with the iteration image, falling back to the
 * unassigned-target name when the item has no target.
 */
package com.ibm.team.apt.internal.ide.ui.mywork;

import com.ibm.team.apt.internal.client.PlanItem;
import com.ibm.team.apt.internal.ide.ui.widgets.outliner.CompositeGadget;
import com.ibm.team.process.common.IIteration;
import com.ibm.team.workitem.common.model.IWorkItem;

public class GMyWorkIteration extends GAbstractLabelButton {

    private final PlanItem fPlanItem;

    public GMyWorkIteration(CompositeGadget parent, PlanItem planItem) {
        super(parent, null, null);
        fPlanItem = planItem;
        setImage(((MyWorkResources)getOutlineResources()).getIterationImage());
        IIteration target = fPlanItem.getTarget();
        setLabel(target != null ? target.getLabel() : IWorkItem.UNASSIGNED_TARGET_NAME);
    }

}
