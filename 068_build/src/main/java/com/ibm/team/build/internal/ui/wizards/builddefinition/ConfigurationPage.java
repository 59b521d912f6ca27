package com.ibm.team.build.internal.ui.wizards.builddefinition;

import com.ibm.team.build.common.builddefinition.IBuildDefinitionTemplate;
import com.ibm.team.build.internal.ui.editors.builddefinition.ConfigurationEditingControl;
import com.ibm.team.build.internal.ui.editors.builddefinition.IConfigurationListener;

import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.PlatformUI;

/**
 * Base for the wizard pages that pick configuration element ids with a
 * ConfigurationEditingControl. The available and selected lists are reloaded only when the wizard
 * context's build template changes.
 */
public abstract class ConfigurationPage extends WizardPage {

	protected final WizardContext fWizardContext;
	protected IBuildDefinitionTemplate fBuildTemplate;
	private List<String> fAvailableElementIds;
	private List<String> fSelectedElementIds;
	private boolean fAllowReordering;
	protected ConfigurationEditingControl fConfigurationControl;
	
	/**
	 * Constructor
	 * @param title Page title
	 * @param wizardContext Wizard context
	 * @param allowReordering Allow the user to reorder the selected configuration items
	 */
	public ConfigurationPage(String title, WizardContext wizardContext, boolean allowReordering) {
		// The page name is the class name, so every subclass instance gets the same page name.
		super(ConfigurationPage.class.getName());
		setTitle(title);
		fWizardContext = wizardContext;
		fAllowReordering = allowReordering;
		
		
	}
	
	/**
	 * Get the page description
	 * @param buildTemplate Currently selected build template
	 * @return Page description
	 */
	protected abstract String getPageDescription(IBuildDefinitionTemplate buildTemplate);
	
	/**
	 * Get the available element ids for this page
	 * @return List of available element ids
	 */
	protected abstract List<String> getAvailableElementIds();
	
	/**
	 * Get the selected element ids for this page
	 * @return List of selected element ids
	 */
	protected abstract List<String> getSelectedElementIds();
	
	@Override
	public void createControl(Composite parent) {
		fConfigurationControl = new ConfigurationEditingControl(parent, fAllowReordering);
		fConfigurationControl.addListener(getConfigurationListener());
		setControl(fConfigurationControl.getControl());
		Dialog.applyDialogFont(fConfigurationControl.getControl());
	}
	
	private IConfigurationListener getConfigurationListener() {
		return new IConfigurationListener() {
			public void configurationChanged() {
				// Re-evaluate the Next and Finish buttons whenever the user changes the selection.
				getContainer().updateButtons();
			}
		};
	}
	
	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		
		// Always complete; whether Finish is enabled is decided by the wizard's canFinish.
		setPageComplete(true);
		
		// Reference comparison, so user edits in the control survive moving back and forth until a
		// different template is chosen. This also runs when the page is hidden, and it needs
		// createControl to have run first.
		if(fBuildTemplate != fWizardContext.getBuildTemplate()) {
			fAvailableElementIds = getAvailableElementIds();
			fSelectedElementIds = getSelectedElementIds();
			fBuildTemplate = fWizardContext.getBuildTemplate();
			setDescription(getPageDescription(fBuildTemplate));
			fConfigurationControl.initialize(fAvailableElementIds, fSelectedElementIds);	
		}
		
		if(visible) {		
			PlatformUI.getWorkbench().getHelpSystem().setHelp(getControl(), getHelpId());
		}
	
	}
	
	/**
	 * Get the help id for this page
	 * @return Help context id
	 */
	public abstract String getHelpId();

}
