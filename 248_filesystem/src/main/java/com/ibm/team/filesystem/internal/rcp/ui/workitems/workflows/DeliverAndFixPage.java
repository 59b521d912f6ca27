/*
 * Supplies the deliver-and-fix review page: it chooses the page title and message from whether
 * work items will be resolved and whether several work items are involved, sets the reviewer
 * picker's wording, and reports the resolve choice back to the wizard.
 */
package com.ibm.team.filesystem.internal.rcp.ui.workitems.workflows;

import com.ibm.team.filesystem.internal.rcp.ui.workitems.Messages;
import com.ibm.team.repository.client.ITeamRepository;

public class DeliverAndFixPage extends CommonReviewPage {

	private boolean resolve;
	protected DeliverAndFixPage(ITeamRepository repo, boolean resolve, boolean multipleWorkitems) {
		super(repo, getWizardPageTitle(resolve), getWizardPageMessage(resolve, multipleWorkitems), Messages.DeliverAndFixPage_2, Messages.DeliverAndFixPage_3, Messages.DeliverAndFixPage_4, Messages.DeliverAndFixPage_6, true, multipleWorkitems);
		this.resolve = resolve;
	}
	
	private static String getWizardPageMessage(boolean resolve, boolean multipleWorkitems) {
		if (resolve) {
			// Four message variants: resolving or not, crossed with one or several work items.
			return multipleWorkitems ? Messages.DeliverAndFixPage_1 : Messages.DeliverAndFixPage_1a;
		} else {
			return multipleWorkitems ? Messages.DeliverAndFixPage_7 : Messages.DeliverAndFixPage_8;
		}
	}
	
	private static String getWizardPageTitle(boolean resolve) {
		return resolve ? Messages.DeliverAndFixPage_0: Messages.DeliverAndFixPage_9;
	}
	
	@Override
	protected String getApprovalPickerDialogTitle() {
		return Messages.DeliverAndFixPage_SelectVerifierTitle;
	}
	
	@Override
	protected String getApprovalPickerDialogMessage() {
		return Messages.DeliverAndFixPage_SelectVerifierMessage;
	}

	public boolean getShouldResolveWorkItems() {
		return resolve;
	}

}
