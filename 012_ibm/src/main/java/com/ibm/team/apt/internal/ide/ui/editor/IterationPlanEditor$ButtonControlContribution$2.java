/*
 * Runs the contribution's delegate action whenever its button is selected, whether by a normal
 * click or by a default selection such as pressing Enter.
 */
package com.ibm.team.apt.internal.ide.ui.editor;

import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;

class IterationPlanEditor$ButtonControlContribution$2 implements SelectionListener {
    final IterationPlanEditor.ButtonControlContribution contribution;

    IterationPlanEditor$ButtonControlContribution$2(IterationPlanEditor.ButtonControlContribution _contribution) {
        contribution = _contribution;
    }

    /**
     * Both callbacks do the same work, so either kind of selection triggers one run.
     */
    public void widgetDefaultSelected(SelectionEvent e) {
        contribution.fDelegate.run();
    }

    public void widgetSelected(SelectionEvent e) {
        contribution.fDelegate.run();
    }
}
