/*
 * Action for a single selected plan item that shows or hides the details of its outline row in the
 * My Work view. The menu label is updated from the row's current state, and running the action
 * flips that state.
 */
package com.ibm.team.apt.internal.ide.ui.mywork;

import com.ibm.team.apt.internal.client.PlanItem;
import com.ibm.team.apt.internal.ide.ui.actions.PlanViewModelAction;
import com.ibm.team.apt.internal.ide.ui.common.PlanViewModel;
import com.ibm.team.apt.internal.ide.ui.common.model.EntryUtils;
import com.ibm.team.apt.internal.ide.ui.widgets.outliner.OutlineItem;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;

import java.util.Collection;

import org.eclipse.ui.IWorkbenchSite;

public class ExpandPlanningContolsAction extends
		PlanViewModelAction<PlanItem> {

	protected	ExpandPlanningContolsAction(IWorkbenchSite site,
			PlanViewModel planViewModel) {
		super(site, planViewModel, PlanItem.class, ONE);
		
		setId("com.ibm.team.apt.actions.myWork.expandPlanningTools"); //$NON-NLS-1$
	}

	@Override
	protected void updateAction(Collection<IViewEntry<PlanItem>> selectedEntries) {
		// Only the first selected entry is used. Rows that are not MyWorkOutlineItem are ignored
		// by the instanceof checks below, and so is a null lookup result.
		final IViewEntry<PlanItem> entry = EntryUtils.firstEntry(selectedEntries);
		final OutlineItem outlineItem = getPlanViewModel().getViewer().findOutlineItem(entry);
		if(outlineItem instanceof MyWorkOutlineItem) {
			// The label names the action that a click would do, so a row that already shows
			// details offers the hide label.
			setText(((MyWorkOutlineItem)outlineItem).isShowDetails() ? Messages.ExpandPlanningContolsAction_LABEL_HIDE : Messages.ExpandPlanningContolsAction_LABEL_SHOW);
		}
	}
	
	@Override
	public void run(Collection<IViewEntry<PlanItem>> selectedEntries) {
		final IViewEntry<PlanItem> entry = EntryUtils.firstEntry(selectedEntries);
		final OutlineItem outlineItem = getPlanViewModel().getViewer().findOutlineItem(entry);
		// Flips the row's flag.
		if(outlineItem instanceof MyWorkOutlineItem) {
			((MyWorkOutlineItem)outlineItem).setShowDetails(!((MyWorkOutlineItem)outlineItem).isShowDetails());
		}
	}

}
