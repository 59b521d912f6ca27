/*
 * Extends the build definition wizard so that a new definition gets a default Ant build file path
 * and a platform property, both derived from the definition's template id.
 * initializeAutomationDefinition runs the superclass initialization, then reads the template id
 * from the context's definition and maps it to a script directory and a platform value from
 * IAutomationConstants. It fills the Ant build file only when that setting is empty and adds the
 * platform property only when none of that name exists. An existing definition gets only the
 * superclass initialization.
 */
package com.ibm.team.enterprise.automation.internal.ui.wizards;

import com.ibm.team.build.common.BuildItemFactory;
import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildProperty;
import com.ibm.team.build.internal.ui.wizards.builddefinition.NewBuildDefinitionWizard;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;

/**
 * Wizard to create a new Automation Build Definition using the provided Build Engine.
 * 
 */
public class NewAutomationDefinitionWizard extends NewBuildDefinitionWizard {

	public NewAutomationDefinitionWizard() {
		super();
	}

	public NewAutomationDefinitionWizard(IProjectAreaHandle projectArea) {
		super(projectArea);
	}

	public NewAutomationDefinitionWizard(ITeamRepository teamRepository) {
		super(teamRepository);
	}

	/**
	 * scriptXML is appended to the chosen script directory to form the build file path, and
	 * fileSystemPropertyname names the property that receives the platform value.
	 */
	protected void initializeAutomationDefinition(String scriptXML,
			String fileSystemPropertyname) throws IllegalArgumentException {
		if (getWizardContext().isExistingBuildDefinition()) {
			super.initializeBuildDefinition();
		} else {
			// Both branches run the superclass initialization; only a new definition then receives
			// the defaults below.
			super.initializeBuildDefinition();
			IBuildDefinition buildDefinition = this.getWizardContext()
					.getBuildDefinition();
			String buildFile = null;
			String fileSystemPropertyValue = null;
			IBuildProperty property = buildDefinition
					.getProperty("com.ibm.team.build.internal.template.id"); //$NON-NLS-1$
			if (property != null) {
				// Lowercasing makes the matches case-insensitive, since every id and suffix
				// compared below is lowercase.
				String propertyValue = property.getValue().toLowerCase();
				// Exact ids must be tested before the suffix fallbacks:
				// "com.ibm.team.enterprise.packaging.nonseq.zos" also ends with "zos" and would
				// otherwise get the plain enterprise path. With scriptXML "build.xml" it yields
				// "${BLD_TOOLKIT}/scripts/enterprise/packaging/build.xml" and the value "zos".
				if (propertyValue
						.equals("com.ibm.team.enterprise.packaging.nonseq.ibmi")) { //$NON-NLS-1$
					buildFile = new StringBuilder(
							IAutomationConstants.SCRIPT_PATH_PACKAGING).append(
							scriptXML).toString();
					fileSystemPropertyValue = IAutomationConstants.IBMI;
				} else if (propertyValue
						.equals("com.ibm.team.enterprise.deployment.nonseq.ibmi")) { //$NON-NLS-1$
					buildFile = new StringBuilder(
							IAutomationConstants.SCRIPT_PATH_DEPLOYMENT)
							.append(scriptXML).toString();
					fileSystemPropertyValue = IAutomationConstants.IBMI;
				} else if (propertyValue
						.equals("com.ibm.team.enterprise.packaging.nonseq.zos")) { //$NON-NLS-1$
					buildFile = new StringBuilder(
							IAutomationConstants.SCRIPT_PATH_PACKAGING).append(
							scriptXML).toString();
					fileSystemPropertyValue = IAutomationConstants.ZOS;
				} else if (propertyValue
						.equals("com.ibm.team.enterprise.deployment.nonseq.zos")) { //$NON-NLS-1$
					buildFile = new StringBuilder(
							IAutomationConstants.SCRIPT_PATH_DEPLOYMENT)
							.append(scriptXML).toString();
					fileSystemPropertyValue = IAutomationConstants.ZOS;
				} else if (propertyValue.endsWith(IAutomationConstants.ZOS)) {
					buildFile = new StringBuilder(
							IAutomationConstants.SCRIPT_PATH_ENTERPRISE)
							.append(scriptXML).toString();
					fileSystemPropertyValue = IAutomationConstants.ZOS;
				} else if (propertyValue.endsWith(IAutomationConstants.IBMI)) {
					buildFile = new StringBuilder(
							IAutomationConstants.SCRIPT_PATH_ENTERPRISE)
							.append(scriptXML).toString();
					fileSystemPropertyValue = IAutomationConstants.IBMI;
				} else if (propertyValue
						.endsWith(IAutomationConstants.LINUX_UNIX_WINDOWS)) {
					buildFile = new StringBuilder(
							IAutomationConstants.SCRIPT_PATH_ENTERPRISE)
							.append(scriptXML).toString();
					fileSystemPropertyValue = IAutomationConstants.LINUX_UNIX_WINDOWS;
				}
			}
			if (buildFile != null) {
				// The build file is set only when the Ant configuration element exists and its
				// build file value is empty (absent counts as ""), so a path already present is
				// never overwritten.
				if (buildDefinition
						.getConfigurationElement("com.ibm.team.build.ant") != null) { //$NON-NLS-1$
					String buildFileValue = buildDefinition
							.getConfigurationPropertyValue(
									"com.ibm.team.build.ant", //$NON-NLS-1$
									"com.ibm.team.build.ant.buildFile", //$NON-NLS-1$
									""); //$NON-NLS-1$
					if ("".equals(buildFileValue)) { //$NON-NLS-1$
						buildDefinition
								.setConfigurationProperty(
										"com.ibm.team.build.ant", //$NON-NLS-1$
										"com.ibm.team.build.ant.buildFile", //$NON-NLS-1$
										buildFile);
					}
				}
			}
			if (fileSystemPropertyValue != null) {
				IBuildProperty fileSystemProperty = buildDefinition
						.getProperty(fileSystemPropertyname);
				// An existing property of this name is kept with its current value, so a repeated
				// call adds no duplicate.
				if (fileSystemProperty == null) {
					fileSystemProperty = BuildItemFactory
							.createBuildProperty();
					// The property is created with generic editing turned off.
					fileSystemProperty.setGenericEditAllowed(false);
					fileSystemProperty.setName(fileSystemPropertyname);
					fileSystemProperty.setValue(fileSystemPropertyValue);
					buildDefinition.getProperties().add(fileSystemProperty);
				}
			}
		}
	}

}
