/*
 * Adds a package options section to the request-build dialog, with one checkbox that controls
 * whether the summary work item is opened. The section is hidden when created and is shown by
 * createSectionContent only for definitions that isPackageDefinition accepts. The checkbox starts
 * from the definition's openSummaryWorkItem property and is then overridden by a per-definition
 * preference if one was stored. Every click writes that preference back. applyProperties copies
 * the current choice into the definition it is given, so it depends on createSectionContent having
 * set openSummaryWorkItem first.
 */
package com.ibm.team.enterprise.packaging.ui;

import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildProperty;
import com.ibm.team.build.ui.dialogs.requestbuild.RequestBuildSection;
import com.ibm.team.build.ui.dialogs.requestbuild.RequestBuildSectionSite;
import com.ibm.team.enterprise.packaging.internal.ui.nls.Messages;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.Section;

public class PackagingOptionsRequestBuildSection extends RequestBuildSection {

	/**
	 * Template ids that isPackageDefinition accepts; the z/OS one is accepted only when the
	 * shiplist option is also true.
	 */
	private static final String ibmiDef = "com.ibm.team.enterprise.packaging.ibmi"; //$NON-NLS-1$
	private static final String zOSDef = "com.ibm.team.enterprise.packaging.zos"; //$NON-NLS-1$
	private static final String luwDef = "com.ibm.team.enterprise.packaging.luw"; //$NON-NLS-1$

	private static final String templateDefPropertyId = "com.ibm.team.build.internal.template.id"; //$NON-NLS-1$

	/**
	 * Version property that isPackageDefinition requires to compare above "3.0.0".
	 */
	private static final String versionProperty = "team.package.common.definition.version"; //$NON-NLS-1$

	private static final String shiplistProperty = "team.package.common.shiplist.option"; //$NON-NLS-1$

	private Composite fPackageOptionsComposite;


	// Option that determines whether to open the summary work item
	Button openSummaryWorkItemButton;

	/**
	 * The current checkbox choice; it stays null until createSectionContent runs for a package
	 * definition.
	 */
	Boolean openSummaryWorkItem;

	public PackagingOptionsRequestBuildSection(RequestBuildSectionSite site) {
		super(site);
	}

	@Override
	protected String getSectionName() {
		return Messages.PACKAGE_OPTIONS_SECTION_TITLE;
	}

	@Override
	public void createContent(Composite parent) {
		super.createContent(parent);

		// Don't display this section until we create something in createSectionContent
		((GridData)getSection().getLayoutData()).exclude= true;
		getSection().setVisible(false);
	}

	@Override
	protected void createSectionContent(Section section) {
		// createSectionContent may run more than once, so the previous composite is disposed and
		// the section keeps only the newest client.
		if (fPackageOptionsComposite != null && !fPackageOptionsComposite.isDisposed()) {
			fPackageOptionsComposite.dispose();
		}

		fPackageOptionsComposite = new Composite(section, SWT.NONE);
		fPackageOptionsComposite.setLayoutData(new GridData());
		GridLayout layout = new GridLayout(1, false);
		layout.marginLeft = 10;
		fPackageOptionsComposite.setLayout(layout);
		section.setClient(fPackageOptionsComposite);

		if (isPackageDefinition()) {
			// Show the section for package definitions
			((GridData)getSection().getLayoutData()).exclude= false;
			getSection().setVisible(true);

			openSummaryWorkItemButton = new Button(fPackageOptionsComposite, SWT.CHECK);
			openSummaryWorkItemButton.setText(Messages.OPEN_SUMMARY_WORK_ITEM);
			openSummaryWorkItemButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			// The definition property supplies the default, which loadPreference below may
			// replace.
			openSummaryWorkItem = Boolean.parseBoolean(getSite().getBuildDefinition()
					.getProperty("team.package.common.openSummaryWorkItem") //$NON-NLS-1$
					.getValue());
			openSummaryWorkItemButton.setSelection(openSummaryWorkItem);
			openSummaryWorkItemButton.addSelectionListener(getSummaryWorkItemListener());

		getSection().setExpanded(true);
		// This call sits inside the package-definition branch because it uses the checkbox, which
		// exists only there.
		loadPreference();
		}

	}

	private void loadPreference() {
		IBuildDefinition buildDefinitionWorkingCopy =
			(IBuildDefinition) getSite().getBuildDefinition().getWorkingCopy();
		// The key is "openSummaryWI" followed by the definition id, so each definition keeps its
		// own choice; the selection listener writes to the same key.
		String typeOpenSummary = PackagingUIPlugin.getDefault().getPreferenceStore().getString("openSummaryWI" + buildDefinitionWorkingCopy.getId());  //$NON-NLS-1$
		// The preference store returns an empty string for a preference that was never stored
		if (typeOpenSummary != null && !typeOpenSummary.isEmpty()) {
			openSummaryWorkItem = Boolean.parseBoolean(typeOpenSummary);
			openSummaryWorkItemButton.setSelection(openSummaryWorkItem);
		}
	}

	protected SelectionListener getSummaryWorkItemListener() {
		return new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				openSummaryWorkItem = openSummaryWorkItemButton.getSelection();
				// Writing under the key that loadPreference reads means the choice is restored the
				// next time the section opens for this definition.
				PackagingUIPlugin.getDefault().getPreferenceStore().setValue("openSummaryWI" +  ((IBuildDefinition) getSite().getBuildDefinition().getWorkingCopy()).getId(), openSummaryWorkItem.booleanValue()); //$NON-NLS-1$
			}
		};
	}

	@Override
	public void applyProperties(IBuildDefinition buildDefinition) {
		// Limited to package definitions, the only case in which createSectionContent set
		// openSummaryWorkItem.
		if( isPackageDefinition() ) {
					buildDefinition.setProperty("team.package.common.openSummaryWorkItem", Boolean.toString(openSummaryWorkItem.booleanValue())); //$NON-NLS-1$
		}
	}

	protected boolean isPackageDefinition() {
		boolean supportDefinition = false;

		IBuildDefinition buildDef = getSite().getBuildDefinition();
		if (buildDef != null) {
			IBuildProperty templateProperty = buildDef.getProperty(templateDefPropertyId);
			IBuildProperty shiplistOptionProperty = buildDef.getProperty(shiplistProperty);
			if (templateProperty != null && shiplistOptionProperty != null) {
				String templateId = templateProperty.getValue();
				String shiplistOption = shiplistOptionProperty.getValue();
				// The ibmi and luw ids pass whatever the shiplist value is. The z/OS id passes
				// only when the shiplist value parses as true: "true" passes, while "false" or any
				// other text fails.
				if ((templateId != null) && (templateId.equals(ibmiDef) || templateId.equals(luwDef) || (templateId.equals(zOSDef) && Boolean.parseBoolean(shiplistOption)))) {
					// The definition must also carry the packaging configuration element.
					if (buildDef.getConfigurationElement("com.ibm.team.enterprise.packaging") != null) { //$NON-NLS-1$
						IBuildProperty versionPropertyValue = buildDef.getProperty(versionProperty);
						if (versionPropertyValue != null) {
							String version = versionPropertyValue.getValue();
							if (version != null) {
								// Plain string comparison: "3.0.1" and "3.1" pass because their
								// first differing character is larger, while "3.0.0" itself gives
								// zero and fails.
								if(version.compareTo("3.0.0") > 0) { //$NON-NLS-1$
								// Only definitions newer than version 3.0.0 support this option
									supportDefinition = true;
								}
							}
						}
					}
				}
			}
		}
		return supportDefinition;
	}
}
