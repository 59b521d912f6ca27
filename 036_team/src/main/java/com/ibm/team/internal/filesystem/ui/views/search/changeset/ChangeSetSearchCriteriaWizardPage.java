/*
 * Wizard page on which the user edits change set search criteria. The constructor only stores the
 * initial input and the mnemonic generator; createBody builds the criteria part from them and ties
 * the page's message to the part's validation status.
 */
package com.ibm.team.internal.filesystem.ui.views.search.changeset;

import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.repository.rcp.ui.internal.databinding.DatabindingUtil;
import com.ibm.team.repository.rcp.ui.operations.JobRunner;
import com.ibm.team.repository.rcp.ui.parts.WidgetToolkit;
import com.ibm.team.repository.rcp.ui.utils.MnemonicGenerator;
import com.ibm.team.repository.rcp.ui.utils.WidgetFactoryContext;
import com.ibm.team.repository.rcp.ui.wizards.BaseWizardPage;

import org.eclipse.swt.widgets.Composite;

public class ChangeSetSearchCriteriaWizardPage extends BaseWizardPage {

	/**
	 * Null until createBody runs, so getSearchCriteria and addToHistory need the page's controls
	 * to have been created first.
	 */
	private ChangeSetSearchCriteriaPart part; 

	private ChangeSetSearchCriteriaPart.Input initialInput;
	private MnemonicGenerator mnemonics;
	
	public ChangeSetSearchCriteriaWizardPage(String pageName) {
		// Defaults to empty criteria and the standard wizard-page mnemonics.
		this(pageName, new ChangeSetSearchCriteriaPart.Input(), MnemonicGenerator.forWizardPage());
	}

	public ChangeSetSearchCriteriaWizardPage(String pageName, ChangeSetSearchCriteriaPart.Input input, MnemonicGenerator mnemonics) {
		super(pageName, Messages.ChangeSetSearchCriteriaWizardPage_pageTitle, null);
		this.mnemonics = mnemonics;
		this.initialInput = input;
		setDescription(Messages.ChangeSetSearchCriteriaWizardPage_pageDescription);
	}

	protected void createBody(Composite parent) {
		WidgetFactoryContext context = WidgetFactoryContext.create(WidgetToolkit.createSwtToolkit(), mnemonics, 
				new JobRunner(false), new JobRunner(true));
		part = new ChangeSetSearchCriteriaPart(parent, context, initialInput);
		// Keeps the page message in step with the part's validation status, so problems in the
		// entered criteria appear as the page's message.
		DatabindingUtil.bindMessage(this, part.getValidationStatus());
	}

	public ChangeSetSearchCriteriaPart.Input getSearchCriteria() {
		return part.getResult();
	}
	
	public void addToHistory() {
		part.addToHistory();
	}

}
