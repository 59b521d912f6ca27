/*
 * Workbench action on plan items that ends the outline's current inline edit session, and does
 * nothing when no text editor is open in the outline.
 */
package com.ibm.team.apt.internal.ide.ui.editor;

import com.ibm.team.apt.internal.client.PlanItem;
import com.ibm.team.apt.internal.ide.ui.actions.PlanViewModelAction;
import com.ibm.team.apt.internal.ide.ui.common.PlanViewModel;
import com.ibm.team.apt.internal.ide.ui.widgets.outliner.Outline;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;

import java.util.Collection;

import org.eclipse.ui.IWorkbenchSite;

public class StopEditSessionAction extends PlanViewModelAction<PlanItem> {
	
	protected StopEditSessionAction(IWorkbenchSite site, PlanViewModel planViewModel) {
		super(site, planViewModel, PlanItem.class, ONE);
	}

	@Override
	public void run(Collection<IViewEntry<PlanItem>> selectedEntries) {
		final Outline outline= getPlanViewModel().getViewer().getOutline();
		// Without an active text editor there is no edit session to end, so the action returns
		// early instead of calling stopEditSession.
		if (outline.getCurrentTextEditor() == null) {
			return;
		}
		
		outline.stopEditSession();
	}
}
