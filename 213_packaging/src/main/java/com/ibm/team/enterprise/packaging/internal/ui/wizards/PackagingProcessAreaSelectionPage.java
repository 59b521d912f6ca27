/*
 * Reuses the generic process-area selection page and overrides only its text hooks, so the title,
 * description, process area label, the create-from-scratch and create-copy choices, and the
 * no-definition message all speak of packaging. Everything else about the page's behaviour is
 * inherited unchanged from ProcessAreaSelectionPage.
 */
package com.ibm.team.enterprise.packaging.internal.ui.wizards;

import com.ibm.team.build.internal.ui.wizards.builddefinition.ProcessAreaSelectionPage;
import com.ibm.team.build.internal.ui.wizards.builddefinition.WizardContext;

public class PackagingProcessAreaSelectionPage extends ProcessAreaSelectionPage {

	public PackagingProcessAreaSelectionPage(WizardContext context) {
		super(context);
	}

	@Override
	protected String getDescriptionText() {
		return com.ibm.team.enterprise.packaging.internal.ui.nls.Messages.PackagingInitialPage_WIZARD_DESCRIPTION;
	}

	@Override
	protected String getTitleText() {
		return com.ibm.team.enterprise.packaging.internal.ui.nls.Messages.PackagingInitialPage_WIZARD_TITLE;
	}
	
	@Override
	protected String getProcessAreaLabel(){
		return com.ibm.team.enterprise.packaging.internal.ui.nls.Messages.PackagingInitialPage_PROCESS_AREA_LABEL;
	}
	
	@Override
	protected String getCreateScratchText(){
		return com.ibm.team.enterprise.packaging.internal.ui.nls.Messages.PackagingInitialPage_CREATE_SCRATCH;
	}
	
	@Override
	protected String getCreateCopyText(){
		return com.ibm.team.enterprise.packaging.internal.ui.nls.Messages.PackagingInitialPage_CREATE_COPY;
	}
	
	/**
	 * Replaces the base page's no-build-found text with the packaging wording.
	 */
	@Override
	protected String getNoBuildFoundText(){
		return com.ibm.team.enterprise.packaging.internal.ui.nls.Messages.InitialPage_NO_PACKAGE_FOUND;
	}
	
	

}
