/*
 * Wizard page that shows one include or exclude shiplist editor for the definition chosen in the
 * wizard configuration. Its createMappingContent override sets the title and description from the
 * shiplist type, then builds a two-column grid holding an IncludeExcludeShiplistComposite bound to
 * the chosen definition's working copy. The same type string goes to the composite, so one class
 * serves both lists.
 */
package com.ibm.team.enterprise.packaging.internal.ui.wizards;

import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.enterprise.automation.internal.ui.wizards.AbstractAutomationIncludeShiplistWizardPage;
import com.ibm.team.enterprise.packaging.ui.PackagingUIPlugin;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class PackagingIncludeShiplistWizardPage extends AbstractAutomationIncludeShiplistWizardPage {
	private IPackagingWizardConfiguration configuration;
	protected IncludeExcludeShiplistComposite includeShipComposite;
	private String shiplistType;

	/**
	 * shipType is stored as given and later both selects the page title and is passed to the
	 * composite.
	 */
	public PackagingIncludeShiplistWizardPage(Shell parent,
			IPackagingWizardConfiguration configuration, String shipType) {
		super(parent, configuration);
		setImageDescriptor(PackagingUIPlugin.getImageDescriptor("icons/wizban/packagesummary_wizban.gif")); //$NON-NLS-1$
		this.shiplistType = shipType;		
		this.configuration = configuration;
	}

	@Override
	public void createMappingContent(Composite parent) {
		// Title and description are set only in these two branches; any other shiplist type leaves
		// whatever the page already had.
		if(this.shiplistType == "include") {
			setTitle(com.ibm.team.enterprise.packaging.internal.ui.nls.Messages.PackagingIncludeShiplistWizardPage_INCLUDE_TITLE);
			setDescription(com.ibm.team.enterprise.packaging.internal.ui.nls.Messages.PackagingIncludeShiplistWizardPage_INCLUDE_DESCRIPTION);
		} else if(this.shiplistType == "exclude") {
			setTitle(com.ibm.team.enterprise.packaging.internal.ui.nls.Messages.PackagingIncludeShiplistWizardPage_EXCLUDE_TITLE);
			setDescription(com.ibm.team.enterprise.packaging.internal.ui.nls.Messages.PackagingIncludeShiplistWizardPage_EXCLUDE_DESCRIPTION);
		}

		Composite treeComposite = new Composite(parent, SWT.NONE);
		treeComposite.setLayout(GridLayoutFactory.fillDefaults().numColumns(2).margins(5, 5).create());
		treeComposite.setLayoutData(GridDataFactory.fillDefaults().grab(true, true).create());

		createIncludeShipControl(treeComposite);
	}
	
	public void createIncludeShipControl(Composite parent) {
		// The composite edits the working copy, not the stored definition, so the configuration
		// must already hold a chosen definition before this page is built.
		IBuildDefinition fBuildDefinitionWorkingCopy = (IBuildDefinition) configuration.getChosenDefinition().getWorkingCopy();
		includeShipComposite = new IncludeExcludeShiplistComposite(parent, this, null, fBuildDefinitionWorkingCopy, shiplistType);
		// The composite gets a preferred width of 400 while -1 leaves the height to its computed
		// size; it still grabs spare space in both directions.
		includeShipComposite.setLayoutData(GridDataFactory.fillDefaults().hint(400, -1).grab(true, true).create());
	}

	@Override
	public void setMessageText(Composite parent) {
		Label treeLabel = new Label(parent, SWT.NONE);
		treeLabel.setText(com.ibm.team.enterprise.packaging.internal.ui.nls.Messages.PackageWorkItemSummaryWizardPage_SUMMARYTREE_LABEL);
		treeLabel.setLayoutData(GridDataFactory.fillDefaults().create());
	}

	@Override
	protected String getHelpText() {
		return "com.ibm.team.build.ui.wizard_enterprise_package_workitem_summary"; //$NON-NLS-1$
	}
	
	public IncludeExcludeShiplistComposite getIncludeShipComposite() {
		return includeShipComposite;
	}
	
	@Override
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		
		// The composite is shown only when the page becomes visible and the composite exists and
		// is not disposed, so a call before createMappingContent or after disposal does not touch
		// it.
		if (visible && includeShipComposite != null && !includeShipComposite.isDisposed()) {
			includeShipComposite.setVisible(visible);
		}
	}
}
