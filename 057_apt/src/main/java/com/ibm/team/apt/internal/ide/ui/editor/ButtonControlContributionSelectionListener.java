/*
 * Forwards both plain and default SWT selection of a button to its contribution's fDelegate.run(),
 * so a click and a default selection (such as Enter) trigger the same action.
 */
package com.ibm.team.apt.internal.ide.ui.editor;

import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;

class ButtonControlContributionSelectionListener implements SelectionListener {

    /**
     * Read on every selection event, so the listener acts on whatever delegate the contribution
     * holds at that moment.
     */
    final IterationPlanEditor.ButtonControlContribution contribution;

    ButtonControlContributionSelectionListener(IterationPlanEditor.ButtonControlContribution contribution) {
        this.contribution = contribution;
    }

    public void widgetDefaultSelected(SelectionEvent e) {
        contribution.fDelegate.run();
    }

    public void widgetSelected(SelectionEvent e) {
        contribution.fDelegate.run();
    }
}
