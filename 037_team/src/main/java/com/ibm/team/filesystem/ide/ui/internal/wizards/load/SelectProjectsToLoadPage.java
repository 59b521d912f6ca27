package com.ibm.team.filesystem.ide.ui.internal.wizards.load;

import com.ibm.team.internal.filesystem.ui.Messages;

import org.eclipse.swt.widgets.Composite;

/**
 * Wizard page to specify the projects to load.
 *
 */
public class SelectProjectsToLoadPage extends SelectItemsToLoadPage {

	/**
	 * Create a new Page.
	 * @param input the model to which to bind
	 */
	public SelectProjectsToLoadPage(LoadWizardInput input) {
		// Passing true places the copy file area inside an expandable twistie. The page has no
		// title image.
		super(SelectProjectsToLoadPage.class.getName(), Messages.SelectProjectsToLoadPage_pageTitle, null, input, true);
		setDescription(Messages.SelectProjectsToLoadPage_pageDescription);
	}

	/**
	 * @see com.ibm.team.filesystem.ide.ui.internal.wizards.load.SelectItemsToLoadPage#getCopyFileAreaComboDescription()
	 */
	@Override
	protected String getCopyFileAreaComboDescription() {
		return Messages.SelectProjectsToLoadPage_CopyFileAreaPickerDescription;
	}

	/**
	 * @see com.ibm.team.filesystem.ide.ui.internal.wizards.load.SelectItemsToLoadPage#createItemSelectionPart(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	protected SelectItemsToLoadPart createItemSelectionPart(Composite composite) {
		// The wizard container serves as the runnable context for the part.
		return new SelectProjectsToLoadPart(composite, getInput(), getContainer());
	}
}
