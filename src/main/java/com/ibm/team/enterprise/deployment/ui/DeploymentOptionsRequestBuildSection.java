package com.ibm.team.enterprise.deployment.ui;

import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildProperty;
import com.ibm.team.build.ui.dialogs.requestbuild.RequestBuildSection;
import com.ibm.team.build.ui.dialogs.requestbuild.RequestBuildSectionSite;
import com.ibm.team.enterprise.deployment.internal.ui.nls.Messages;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.widgets.Section;

/**
 * Request-dialog section holding deployment options. It stays hidden and excluded from layout
 * unless the definition qualifies as a deployment definition.
 */
public class DeploymentOptionsRequestBuildSection extends RequestBuildSection {

	private static final String ibmiDef = "com.ibm.team.enterprise.deployment.ibmi"; //$NON-NLS-1$
	private static final String zOSDef = "com.ibm.team.enterprise.deployment.zos"; //$NON-NLS-1$
	private static final String luwDef = "com.ibm.team.enterprise.deployment.luw"; //$NON-NLS-1$
	private static final String zOSDef_NONSEQ = "com.ibm.team.enterprise.deployment.nonseq.zos"; //$NON-NLS-1$
	private static final String templateDefPropertyId = "com.ibm.team.build.internal.template.id"; //$NON-NLS-1$

	private static final String versionProperty = "team.deploy.common.definition.version";

	private Composite fDeploymentOptionsComposite;
	
	Button openSummaryWorkItemButton;
	
	Boolean openSummaryWorkItem;

	public DeploymentOptionsRequestBuildSection(RequestBuildSectionSite site) {
		super(site);
	}

	@Override
	protected String getSectionName() {
		return Messages.DEPLOYMENT_OPTIONS_SECTION_TITLE;
	}

	@Override
	public void createContent(Composite parent) {
		super.createContent(parent);
		((GridData) getSection().getLayoutData()).exclude = true;
		getSection().setVisible(false);
	}

	@Override
	protected void createSectionContent(Section section) {
		// Content can be built again. The old composite is disposed first so the section never
		// holds two.
		if (fDeploymentOptionsComposite != null && !fDeploymentOptionsComposite.isDisposed()) {
			fDeploymentOptionsComposite.dispose();
		}
		fDeploymentOptionsComposite = new Composite(section, SWT.NONE);
		GridData data = new GridData();
		fDeploymentOptionsComposite.setLayoutData(data);
		GridLayout layout = new GridLayout(1, false);
		layout.marginLeft = 10;
		fDeploymentOptionsComposite.setLayout(layout);
		section.setClient(fDeploymentOptionsComposite);

		// only display the deployment options section if we have the right type of
		// build definition
		if (isDeploymentDefinition() == true) {
			((GridData) getSection().getLayoutData()).exclude = false;
			getSection().setVisible(true);
			
			openSummaryWorkItemButton = new Button(fDeploymentOptionsComposite, SWT.CHECK);
			openSummaryWorkItemButton.setText(Messages.OPEN_SUMMARY_WORK_ITEM);
			openSummaryWorkItemButton.setLayoutData(new GridData(GridData.GRAB_HORIZONTAL | GridData.FILL_HORIZONTAL));
			
			IBuildDefinition def = getSite().getBuildDefinition();
			// parseBoolean gives true only for "true" in any case. Any other value leaves the box
			// unchecked.
			openSummaryWorkItem = Boolean.parseBoolean(def.getProperty("team.deploy.common.openSummaryWorkItem").getValue()); //$NON-NLS-1$
			openSummaryWorkItemButton.setSelection(openSummaryWorkItem);
			
			openSummaryWorkItemButton.addSelectionListener(getSummaryWorkItemListener());
			
			getSection().setExpanded(true);
		}
	}
	
	/**
	 * Creates listener for the open summary work item checkbox.
	 */
	protected SelectionListener getSummaryWorkItemListener() {
		return new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The field tracks the checkbox, so applyProperties writes the state the user last
				// chose.
				openSummaryWorkItem = openSummaryWorkItemButton.getSelection();
			}
		};
	}

	@Override
	public void applyProperties(IBuildDefinition buildDefinition) {
		// Same test as in createSectionContent, so the property is written only when the checkbox
		// was built and the field set.
		if (isDeploymentDefinition()) {
			buildDefinition.setProperty("team.deploy.common.openSummaryWorkItem", Boolean.toString(openSummaryWorkItem)); //$NON-NLS-1$
		}
		
	}

	/**
	 * Evaluate whether we have a deployment definition or not. A deployment definition must have 3 things:
	 * 1. a template id property ("com.ibm.team.build.internal.template.id") equal to one of the 4 values in this file.
	 * 2. a configuration element "com.ibm.team.enterprise.deployment".
	 * 3. a "version" property (team.deploy.common.definition.version) greater than 3.0.0.
	 * If all 3 conditions are met, then we return true.
	 * @return whether the site's build definition is a deployment definition
	 */
	protected boolean isDeploymentDefinition() {
		IBuildDefinition buildDef = getSite().getBuildDefinition();
		if (buildDef != null) {
			IBuildProperty property = buildDef.getProperty(templateDefPropertyId);
			if (property != null) {
				String templateId = property.getValue();
				if (templateId != null) {
					if ((templateId.equals(ibmiDef) || templateId.equals(luwDef) || templateId.equals(zOSDef) || templateId.equals(zOSDef_NONSEQ)) &&
							buildDef.getConfigurationElement("com.ibm.team.enterprise.deployment") != null) { //$NON-NLS-1$
						// this is a sequential or non-sequential deploy definition
						property = buildDef.getProperty(versionProperty);
						if (property != null) {
							String version = property.getValue();
							if (version != null) {
								// only versions after 3.0.0
								int intval = version.compareTo("3.0.0");
								if (intval > 0) {
									return true;
								}
							}
						}
					}

				}
			}
		}
		return false;
	}
}
