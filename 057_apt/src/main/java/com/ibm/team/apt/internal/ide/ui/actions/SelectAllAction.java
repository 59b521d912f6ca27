/*
 * Selects every element in the plan view's viewer and ignores the selection passed to run. Its id
 * is set to the workbench's standard select-all action id.
 */
package com.ibm.team.apt.internal.ide.ui.actions;

import com.ibm.team.apt.internal.ide.ui.common.PlanViewModel;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;

import java.util.Collection;

import org.eclipse.ui.IWorkbenchSite;
import org.eclipse.ui.actions.ActionFactory;

public class SelectAllAction extends PlanViewModelAction<Object> {
    
    public SelectAllAction(IWorkbenchSite site, PlanViewModel planViewModel) {
        super(site, planViewModel, Object.class, ANY_NUMBER);
        setText(Messages.SelectAllAction_LABEL);
        setToolTipText(Messages.SelectAllAction_TOOLTIP);
        setId(ActionFactory.SELECT_ALL.getId());
    }

    public void run(Collection<IViewEntry<Object>> selectedEntries) {
        getPlanViewModel().getViewer().selectAll();
    }
}
