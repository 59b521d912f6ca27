/*
 * Groups plan items by iteration, and moves an adopted item into that iteration by setting the
 * iteration as the item's target.
 */
package com.ibm.team.apt.internal.ide.ui.common.structure;

import com.ibm.team.apt.internal.client.PlanElement;
import com.ibm.team.apt.internal.client.PlanItem;
import com.ibm.team.process.common.IIteration;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;

import org.eclipse.core.runtime.IProgressMonitor;

public class IterationElement extends AbstractItemElement {

    /**
     * May be null; the label then falls back to the unplanned message, and the element handle
     * passed to the superclass is null.
     */
    private final IIteration fIteration;

    public IterationElement(IIteration iteration) {
        super((iteration != null) ? iteration.getItemHandle() : null);
        fIteration = iteration;
    }
    
    public IIteration getIteration() {
        return fIteration;
    }
    
    @Override
    public String getId() {
        return fIteration.getId();
    }

    @Override
    public String getLabel() {
        if (fIteration != null) {
            // An archived iteration's label is wrapped in the archived message.
            if (fIteration.isArchived())
                return NLS.bind(Messages.IterationElement_ARCHIVED, fIteration.getLabel());
            return fIteration.getLabel();
        }
        return Messages.IterationElement_UNPLANNED; 
    }
    
    /**
     * A plan item may join an iteration only if that iteration has a deliverable; other elements,
     * and plan items that pass this check, defer to the inherited check.
     */
    public boolean canAdopt(PlanElement toAdopt, IViewEntry<GroupElement> groupEntry) {
        if (toAdopt instanceof PlanItem && !fIteration.hasDeliverable())
            return false;
        return super.canAdopt(toAdopt, groupEntry);
    }

    /**
     * Only PlanItems are adopted; besides taking the iteration as target, the item also stops
     * being marked as new.
     */
    public boolean adopt(PlanElement toAdopt, IViewEntry<? extends GroupElement> groupEntry, IProgressMonitor monitor) {
        if (!(toAdopt instanceof PlanItem))
            return false;
        ((PlanItem) toAdopt).setTarget(fIteration);
        ((PlanItem) toAdopt).markAsNewItem(false);
        return true;
    }

}
