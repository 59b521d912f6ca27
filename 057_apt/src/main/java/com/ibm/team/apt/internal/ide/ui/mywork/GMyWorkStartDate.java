/*
 * Shows when a plan item will start, from its place in the plan's item sequence: now for the first
 * item, after the preceding item otherwise, and not available when the item is outside the
 * sequence. The attached action throws on every run, because a fixed start date cannot be set.
 */
package com.ibm.team.apt.internal.ide.ui.mywork;

import com.ibm.team.apt.internal.client.ItemSequenceManager;
import com.ibm.team.apt.internal.client.PlanItem;
import com.ibm.team.apt.internal.ide.ui.widgets.outliner.CompositeGadget;

import java.text.MessageFormat;
import java.util.NoSuchElementException;

import org.eclipse.jface.action.Action;

public class GMyWorkStartDate extends GAbstractLabelButton {

    private class StartDateAction extends Action {
        public StartDateAction() {
        }

        @Override
        public void run() {
            // setting a fixed start date is not available
            throw new UnsupportedOperationException("Setting a fixed start date is not supported"); //$NON-NLS-1$
        }
    }

    private final PlanItem fPlanItem;

    public GMyWorkStartDate(CompositeGadget parent, PlanItem planItem) {
        super(parent);
        fPlanItem = planItem;
        setLabel(getStartDateLabel());
        setAction(new StartDateAction());
    }

    private String getStartDateLabel() {
        // One-element array so the anonymous Runnable can write the result; it starts as the
        // not-specified message, which is what remains if the lookup throws
        // NoSuchElementException.
        final String[] startDateLabel = new String[] { Messages.GMyWorkStartDate_DATE_NOT_SPECIFIED };
        final ItemSequenceManager sequenceManager = fPlanItem.getSequenceManager();
        // The index and the neighbouring item are read under the sequence manager's lock, so both
        // come from the same state of the sequence.
        sequenceManager.executeLocked(new Runnable() {
            @Override
            public void run() {
                try {
                    int itemIndex = sequenceManager.getIndexOf(fPlanItem);
                    if (itemIndex == 0) {
                        startDateLabel[0] = Messages.GMyWorkStartDate_DATE_NOW;
                    } else if (itemIndex > 0) {
                        // Example: for index 3 the label names the id of the item at index 2, the
                        // one scheduled just before it.
                        PlanItem successor = sequenceManager.getAt(itemIndex - 1);
                        startDateLabel[0] = MessageFormat.format(Messages.GMyWorkStartDate_DATE_AFTER_ITEM, successor.getId());
                    } else {
                        // item is not part of the sequence
                        startDateLabel[0] = Messages.GMyWorkStartDate_DATE_NAT_AVAILABLE;
                        // A negative index means the item is not in the sequence; besides the
                        // label, the button is disabled.
                        setEnabled(false);
                    }
                } catch (NoSuchElementException e) {
                    // ignore
                }
            }
        });
        return startDateLabel[0];
    }

}
