/*
 * Supplies deployment wording for the inherited process area selection page. Each override returns
 * a fixed string from this package's Messages bundle, so the superclass keeps all layout and
 * behavior while these methods set its title, description, area label, create options and
 * empty-list text.
 */
package com.ibm.team.enterprise.deployment.internal.ui.wizards;

import com.ibm.team.build.internal.ui.wizards.builddefinition.ProcessAreaSelectionPage;
import com.ibm.team.build.internal.ui.wizards.builddefinition.WizardContext;

public class DeploymentProcessAreaSelectionPage extends ProcessAreaSelectionPage {

	public DeploymentProcessAreaSelectionPage(WizardContext context) {
		super(context);
	}

	protected String getDescriptionText() {
		return Messages.DeploymentInitialPage_WIZARD_DESCRIPTION;
	}

	protected String getTitleText() {
		return Messages.DeploymentInitialPage_WIZARD_TITLE;
	}

	protected String getProcessAreaLabel() {
		return Messages.DeploymentInitialPage_PROCESS_AREA_LABEL;	
	}

	protected String getCreateScratchText() {
		return Messages.DeploymentInitialPage_CREATE_SCRATCH;
	}

	protected String getCreateCopyText() {
		return Messages.DeploymentInitialPage_CREATE_COPY;
	}

	/**
	 * Uses the deployment wording in place of the inherited text shown when no existing definition
	 * is found.
	 */
	protected String getNoBuildFoundText() {
		return Messages.InitialPage_NO_DEPLOYMENT_FOUND;
	}

}
