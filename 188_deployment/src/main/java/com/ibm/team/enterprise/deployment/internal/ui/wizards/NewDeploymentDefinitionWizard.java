/*
 * Wizard that creates deployment definitions. Its factory overrides plug in the deployment context
 * and pages, and each page receives the context returned by getWizardContext().
 * initializeBuildDefinition first sets the deploy builder id and the deploy.xml script through the
 * shared automation helper. For a new definition, not a copy, it then adds a non-editable
 * definition version property when missing, appends a JVM option to the Ant configuration, and,
 * for templates whose id contains "nonseq", appends a cleanup listener to the Ant arguments.
 */
package com.ibm.team.enterprise.deployment.internal.ui.wizards;

import com.ibm.team.build.common.BuildItemFactory;
import com.ibm.team.build.common.model.IBuildConfigurationElement;
import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildProperty;
import com.ibm.team.build.common.model.IConfigurationProperty;
import com.ibm.team.build.internal.ui.wizards.builddefinition.AdditionalConfigPage;
import com.ibm.team.build.internal.ui.wizards.builddefinition.BuildTemplateSelectionPage;
import com.ibm.team.build.internal.ui.wizards.builddefinition.ProcessAreaSelectionPage;
import com.ibm.team.build.internal.ui.wizards.builddefinition.WizardContext;
import com.ibm.team.enterprise.automation.internal.ui.wizards.NewAutomationDefinitionWizard;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;

public class NewDeploymentDefinitionWizard extends NewAutomationDefinitionWizard {

	/**
	 * Initialize a new build definition wizard.
	 *
	 */
	public NewDeploymentDefinitionWizard() {
		setWindowTitle(Messages.NewDeploymentWizard_WIZARD_TITLE);
	}

	/**
	 * Initialize a new build definition wizard
	 * using the specified project area.
	 *
	 * @param projectArea
	 *        The specified project area.
	 */
	public NewDeploymentDefinitionWizard(IProjectAreaHandle projectArea) {
		super(projectArea);
		setWindowTitle(Messages.NewDeploymentWizard_WIZARD_TITLE);
	}

	public NewDeploymentDefinitionWizard(ITeamRepository teamRepo) {
		super(teamRepo);
		setWindowTitle(Messages.NewDeploymentWizard_WIZARD_TITLE);
	}

	@Override
	protected BuildTemplateSelectionPage createBuildTemplateSelectionPage() {
		return new DeploymentTemplatePage(getWizardContext());
	}

	@Override
	protected AdditionalConfigPage createAdditionalConfigPage() {
		return new DeploymentAdditionalConfigPage(
			com.ibm.team.build.internal.ui.wizards.builddefinition.Messages.NewBuildDefinitionWizard_ADDITIONAL_TITLE,
        	getWizardContext());
	}

	/**
	 * Returns the deployment context, which supplies the existing-definition filter and the
	 * default name suggestion.
	 */
	@Override
	protected WizardContext createWizardContext() {
		return new DeploymentWizardContext(this);
	}

	protected ProcessAreaSelectionPage createProcessAreaSelectionPage() {
		return new DeploymentProcessAreaSelectionPage(getWizardContext());
	}

	/*
    	(non-Javadoc)

    	@see
    	com.ibm.team.build.internal.ui.wizards.builddefinition.NewBuildDefinitionWizard
    	#initializeBuildDefinition()
	 */

	@Override
	protected void initializeBuildDefinition() throws IllegalArgumentException {
		
		String builderId = "team.deploy.common.filesystem"; //$NON-NLS-1$
		String fileName = "deploy.xml"; //$NON-NLS-1$

		// The shared automation setup runs for both new and copied definitions; every step below
		// is skipped for copies, so a copied definition keeps its own properties.
		initializeAutomationDefinition( fileName, builderId );
		
		if (!getWizardContext().isExistingBuildDefinition()) {

			IBuildDefinition buildDefinition = getWizardContext().getBuildDefinition();
			
			// A definition that already carries the version property keeps its value; otherwise
			// one with value 4.0 is added, with generic editing turned off.
			IBuildProperty defVersionProp = buildDefinition.getProperty("team.deploy.common.definition.version"); //$NON-NLS-1$
			
			if (defVersionProp == null) {
				defVersionProp = BuildItemFactory.createBuildProperty();
				defVersionProp.setGenericEditAllowed(false);
				defVersionProp.setName("team.deploy.common.definition.version"); //$NON-NLS-1$
				defVersionProp.setValue("4.0"); //$NON-NLS-1$
				buildDefinition.getProperties().add(defVersionProp);
			}
			
			// This step expects the definition to contain the Ant configuration element, because
			// the element is dereferenced directly.
			IBuildConfigurationElement antConfigElement = buildDefinition.getConfigurationElement("com.ibm.team.build.ant"); //$NON-NLS-1$

			IConfigurationProperty javaVMArgs = antConfigElement.getConfigurationProperty("com.ibm.team.build.ant.javaVMArgs"); //$NON-NLS-1$
			IConfigurationProperty antArgsProperty =  antConfigElement.getConfigurationProperty("com.ibm.team.build.ant.antArgs"); //$NON-NLS-1$
			if (javaVMArgs != null){
				String value = javaVMArgs.getValue();
				
				// A separating space is added only when text already exists: "-Xmx512m" becomes
				// "-Xmx512m -Xquickstart", and an empty value becomes "-Xquickstart".
				if (value.length() != 0){
				 value = value + " ";	//$NON-NLS-1$
				}
				value = value +  "-Xquickstart"; //$NON-NLS-1$

				javaVMArgs.setValue(value);
			}	
			
			IBuildProperty template = buildDefinition.getProperty("com.ibm.team.build.internal.template.id"); //$NON-NLS-1$
			
			if (template != null) {
				// Only templates whose id contains "nonseq" get the cleanup listener, appended to
				// the Ant arguments with the same spacing rule as the JVM option.
				if (template.getValue().contains("nonseq")) { //$NON-NLS-1$
					if (antArgsProperty != null) {
						String value = antArgsProperty.getValue();
						
						if (value.length() != 0){
						 value = value + " ";	//$NON-NLS-1$
						}
						value = value +  "-listener com.ibm.team.enterprise.deployment.toolkit.DeploymentCleanupListener"; //$NON-NLS-1$

						antArgsProperty.setValue(value);
					}				
				}
			}
		}
	}
}
