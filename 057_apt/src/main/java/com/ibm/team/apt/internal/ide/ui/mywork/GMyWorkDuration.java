/*
 * Shows one duration attribute of a plan item as a button label, formatted with the plan's
 * duration format, and attaches a drop-down action for that same attribute.
 */
package com.ibm.team.apt.internal.ide.ui.mywork;

import com.ibm.team.apt.internal.client.AttributeNotAvailableException;
import com.ibm.team.apt.internal.client.IPlanningAttributeIdentifier;
import com.ibm.team.apt.internal.client.PlanItem;
import com.ibm.team.apt.internal.ide.ui.common.gadgets.DurationDropDownAction;
import com.ibm.team.apt.internal.ide.ui.widgets.outliner.CompositeGadget;
import com.ibm.team.workitem.common.model.Duration;
import com.ibm.team.workitem.common.model.DurationFormat;

public class GMyWorkDuration extends GAbstractLabelButton {

    public GMyWorkDuration(CompositeGadget parent, final PlanItem planItem, final IPlanningAttributeIdentifier durationAttribute) {
        super(parent);
        setImage(((MyWorkResources)getOutlineResources()).getDurationImage());
        final DurationFormat durationFormat = ((MyWorkResources)getOutlineResources()).getDurationFormat(planItem.getPlan());
        Duration currentDuration = Duration.UNSPECIFIED;
        // When the attribute is not available the exception is swallowed, so the label shows the
        // formatted Duration.UNSPECIFIED instead.
        try {
            currentDuration = (Duration) planItem.getAttributeValue(durationAttribute);
        } catch (AttributeNotAvailableException e) {}
        setLabel(durationFormat.format(currentDuration));
        setAction(new DurationDropDownAction(planItem, durationAttribute));
        // An original estimate marked as fixed cannot be edited here, so the button is disabled;
        // every other attribute leaves it enabled.
        if (PlanItem.ORIGINAL_ESTIMATE.equals(durationAttribute) && planItem.getDuration().isOriginalEstimateFixed()) {
            setEnabled(false);
        }
    }
}
