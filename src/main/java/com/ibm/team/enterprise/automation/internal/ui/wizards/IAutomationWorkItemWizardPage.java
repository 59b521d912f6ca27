package com.ibm.team.enterprise.automation.internal.ui.wizards;

import org.eclipse.swt.widgets.Composite;

/**
 * 
 *         Interface of all referenced content objects: ContentProvider, LabelProvider, Validator,
 *         Wizard Pages and Wizards
 */
public interface IAutomationWorkItemWizardPage {

	/**
	 * Creates the content of the upper area of the wizard's workitem creation page.
	 * 
	 * @param parent
	 *            contained composite for the control
	 */
	public void createCustomContentUpper(Composite parent);

	/**
	 * Creates the content of the lower area of the wizard's page
	 * 
	 * @param parent
	 *            contained composite for the control
	 */
	public void createCustomContentLower(Composite parent);

	/**
	 * Get the element's id of the current page
	 * 
	 * @return the element's ID
	 */
	public String getConfigurationElementID();

	/**
	 * Get the description text for the current wizard page
	 * 
	 */
	public String getDialogDescription();

	/**
	 * Get the finish label for the current wizard page
	 * 
	 */
	public String getDialogFinishLabel();

	/**
	 * Get the title text for the current wizard page
	 * 
	 */
	public String getDialogTitle();

	/**
	 * Get the common content provider of the wizard page
	 * 
	 * @return the common content provider
	 */
	public AbstractWorkItemTableContentProvider getCommonContentProvider();

	/**
	 * Get the common label provider of the wizard page
	 * 
	 * @return the common label provider
	 */
	public AbstractWorkItemTableLabelProvider getCommonLabelProvider();

	/**
	 * Get the work item chooser of the wizard
	 * 
	 * @return the work item chooser
	 */
	public AbstractWorkItemChooser getWorkItemChooser();

}
