/*
 * Checkable action that mirrors and toggles the section's recent-news flag. updateAction copies
 * the section's isShowRecentNews value into the checked state, and run inverts it; the selected
 * plan items play no part.
 */
package com.ibm.team.apt.internal.ide.ui.mywork;

import com.ibm.team.apt.internal.client.PlanItem;
import com.ibm.team.apt.internal.ide.ui.actions.PlanViewModelAction;
import com.ibm.team.apt.internal.ide.ui.common.PlanViewModel;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;

import java.util.Collection;

import org.eclipse.ui.IWorkbenchSite;

public class ShowRecentNewsAction extends PlanViewModelAction<PlanItem>  {

	private final AbstractPlanItemViewerSection fSection;
	
	protected ShowRecentNewsAction(IWorkbenchSite site, PlanViewModel planViewModel, AbstractPlanItemViewerSection section) {
		super(site, planViewModel, PlanItem.class, ONE);
		fSection= section;
		setId("com.ibm.team.apt.actions.myWork.showNews"); //$NON-NLS-1$
		setText(Messages.ShowRecentNewsAction_LABEL);
	}
	
	@Override
	protected void updateAction(Collection<IViewEntry<PlanItem>> selection) {
		// The checked state comes from the section rather than from the action, so it stays
		// correct when the flag is set elsewhere.
		setChecked(fSection.isShowRecentNews());
	}
	
	@Override
	public void run(Collection<IViewEntry<PlanItem>> selection) {
		// The selection is ignored, and each run turns the section's recent-news display on if it
		// was off and off if it was on.
		fSection.showRecentNews(!fSection.isShowRecentNews());
	}
}
