/*
 * Action that cancels the in-place text editing session of the plan outline. It is built for
 * PlanItem entries with the ONE selection constant. When run, it does nothing unless the outline
 * has a current text editor.
 */
package com.ibm.team.apt.internal.ide.ui.editor;

import com.ibm.team.apt.internal.client.PlanItem;
import com.ibm.team.apt.internal.ide.ui.actions.PlanViewModelAction;
import com.ibm.team.apt.internal.ide.ui.common.PlanViewModel;
import com.ibm.team.apt.internal.ide.ui.widgets.outliner.Outline;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;

import java.util.Collection;

import org.eclipse.ui.IWorkbenchSite;

public class CancelEditSessionAction extends PlanViewModelAction<PlanItem> {

	protected CancelEditSessionAction(IWorkbenchSite site, PlanViewModel planViewModel) {
		super(site, planViewModel, PlanItem.class, ONE);
		setText(Messages.CancelEditSessionAction_LABEL);
	}
	
	@Override
	public void run(Collection<IViewEntry<PlanItem>> selectedEntries) {
		// The outline is reached through the plan view model's viewer, so it is the one belonging
		// to this action's model.
		Outline outline = getPlanViewModel().getViewer().getOutline();
		if (outline.getCurrentTextEditor() == null) {
			return;
		}
		outline.cancelEditSession();
	}
	
}
