/*
 * Checkable action that mirrors and toggles the show-details flag of the section it is given.
 * updateAction copies the section's flag into the checked state, and run flips the flag; the
 * selected plan items are not used.
 */
package com.ibm.team.apt.internal.ide.ui.mywork;

import com.ibm.team.apt.internal.client.PlanItem;
import com.ibm.team.apt.internal.ide.ui.actions.PlanViewModelAction;
import com.ibm.team.apt.internal.ide.ui.common.PlanViewModel;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;

import java.util.Collection;

import org.eclipse.ui.IWorkbenchSite;

public class ShowDetailsAction extends PlanViewModelAction<PlanItem>  {

	private final AbstractPlanItemViewerSection fSection;
	
	protected ShowDetailsAction(IWorkbenchSite site, PlanViewModel planViewModel, AbstractPlanItemViewerSection section) {
		super(site, planViewModel, PlanItem.class, ONE);
		fSection= section;
		setId("com.ibm.team.apt.actions.myWork.showDetails"); //$NON-NLS-1$
		setText(Messages.ShowDetailsAction_LABEL);
	}
	
	@Override
	protected void updateAction(Collection<IViewEntry<PlanItem>> selection) {
		// The checked state is read from the section each time, so it matches the flag even if
		// something else changed it.
		setChecked(fSection.isShowDetails());
	}
	
	@Override
	public void run(Collection<IViewEntry<PlanItem>> selection) {
		// The selection is ignored, and each run inverts the section's current setting.
		fSection.showDetails(!fSection.isShowDetails());
	}
}
