/*
 * Builds the restore-mapping page of the packaging build-definition wizard. The page's title and
 * description switch between IBM i and z/OS text depending on the template id. It lays out a
 * two-column grid and hands that grid to the inherited createRestoreMappingControl to fill. It
 * also adds a label above the mapping content and supplies a help context id.
 */
package com.ibm.team.enterprise.packaging.internal.ui.wizards;

import com.ibm.team.enterprise.automation.internal.ui.wizards.AbstractAutomationRestoreMappingWizardPage;
import com.ibm.team.enterprise.packaging.internal.ui.nls.Messages;
import com.ibm.team.enterprise.packaging.ui.PackagingUIPlugin;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * Restore mapping wizard page for a packaging build definition.
 */
public class PackagingRestoreMappingWizardPage extends AbstractAutomationRestoreMappingWizardPage {

	/**
	 * Read only in createMappingContent; a null id would throw there at the contains call.
	 */
	private final String templateId;

	public PackagingRestoreMappingWizardPage(Shell parent,
			IPackagingWizardConfiguration config, String templateId) {
		super(parent, config);
		this.templateId = templateId;
		setImageDescriptor(PackagingUIPlugin.getImageDescriptor("icons/wizban/packagesummary_wizban.gif")); //$NON-NLS-1$
	}

	@Override
	public void createMappingContent(Composite parent) {
		// The check is a plain case-sensitive substring test, so an id such as
		// "com.ibm.team.enterprise.packaging.ibmi" picks the IBM i text and any id without "ibmi"
		// falls back to z/OS.
		boolean ibmi = this.templateId.contains("ibmi");
		if (ibmi) {
			setTitle(Messages.PackagingRestoreMappingWizardPage_TITLE_IBMi);
			setDescription(Messages.PackagingRestoreMappingWizardPage_DESCRIPTION_IBMi);
		} else {
			setTitle(Messages.PackagingRestoreMappingWizardPage_TITLE_zOS);
			setDescription(Messages.PackagingRestoreMappingWizardPage_DESCRIPTION_zOS);
		}
			
		Composite treeComposite = new Composite(parent, SWT.NONE);
		// Two columns with 5-pixel margins on each side; the grab on both axes lets the mapping
		// control take up the spare space in the page.
		treeComposite.setLayout(GridLayoutFactory.fillDefaults().numColumns(2).margins(5, 5).create());
		treeComposite.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());
 		createRestoreMappingControl(treeComposite);
	}
	
	@Override
	public void setMessageText(Composite parent) {
		Label treeLabel = new Label(parent, SWT.NONE);
		treeLabel.setText(Messages.PackageWorkItemSummaryWizardPage_SUMMARYTREE_LABEL);

		treeLabel.setLayoutData(GridDataFactory.fillDefaults().create());

	}

	@Override
	protected String getHelpText() {
		// Help context id returned to the inherited help support.
		return "com.ibm.team.build.ui.wizard_enterprise_package_workitem_summary"; //$NON-NLS-1$
	}
}
