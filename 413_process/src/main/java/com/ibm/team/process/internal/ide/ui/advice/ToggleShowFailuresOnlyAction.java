/*
 * A view action delegate whose check state switches the team advisor view's failures-only mode on
 * and off.
 */
package com.ibm.team.process.internal.ide.ui.advice;

import org.eclipse.jface.action.IAction;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.actions.ActionDelegate;

public class ToggleShowFailuresOnlyAction extends ActionDelegate implements IViewActionDelegate {

    private TeamAdvisorView fView;
    private IAction fAction;

    public void run(IAction action) {
        fView.setShowFailuresOnly(action.isChecked());
    }

    public void init(IViewPart view) {
        fView = (TeamAdvisorView) view;
        // The check mark is synced from the view only if init(IAction) has already stored the
        // action.
        if (fAction != null) {
            fAction.setChecked(fView.isShowFailuresOnly());
        }
    }

    public void init(IAction action) {
        fAction = action;
    }

}
