/*
 * Mirrors an action's enabled state onto a toolbar contribution's button: each ENABLED property
 * change sets the button's enabled flag from the event's new value.
 */
package com.ibm.team.apt.internal.ide.ui.editor;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;

class IterationPlanEditor$ButtonControlContribution$1 implements IPropertyChangeListener {
    final IterationPlanEditor.ButtonControlContribution contribution;

    IterationPlanEditor$ButtonControlContribution$1(IterationPlanEditor.ButtonControlContribution _contribution) {
        contribution = _contribution;
    }

    public void propertyChange(PropertyChangeEvent event) {
        // The button may not exist yet; events arriving before it is created are dropped and are
        // not replayed later.
        if (contribution.fButton == null)
            return;
        if (!IAction.ENABLED.equals(event.getProperty()))
            return;
        contribution.fButton.setEnabled((Boolean) event.getNewValue());
    }
}
