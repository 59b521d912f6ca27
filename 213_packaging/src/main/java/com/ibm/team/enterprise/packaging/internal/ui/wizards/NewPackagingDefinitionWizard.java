/*
 * Builds the wizard for new packaging definitions by reusing the automation definition wizard and
 * swapping in packaging context, template, additional-config and process-area pages through its
 * factory hooks. After the base initialization, a new definition also gets a fixed
 * definition-version property and an extra JVM flag for Ant. Templates whose id contains "nonseq"
 * also get a cleanup listener on the Ant command line. Definitions based on an existing one skip
 * these additions.
 */
package com.ibm.team.enterprise.packaging.internal.ui.wizards;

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

/**
 * The Packaging build definition wizard
 *
 */
public class NewPackagingDefinitionWizard extends NewAutomationDefinitionWizard {

	/**
	 * Each constructor sets the packaging window title after the superclass constructor runs, so
	 * it replaces any title set there.
	 */
	public NewPackagingDefinitionWizard(){
		super();
		this.setWindowTitle(com.ibm.team.enterprise.packaging.internal.ui.nls.Messages.NewPackagingWizard_WIZARD_TITLE);
	}
	
	public NewPackagingDefinitionWizard(IProjectAreaHandle parentArea){
		super(parentArea);
		this.setWindowTitle(com.ibm.team.enterprise.packaging.internal.ui.nls.Messages.NewPackagingWizard_WIZARD_TITLE);
	}
	
	public NewPackagingDefinitionWizard(ITeamRepository repository){
		super(repository);
		this.setWindowTitle(com.ibm.team.enterprise.packaging.internal.ui.nls.Messages.NewPackagingWizard_WIZARD_TITLE);
	}
	
	@Override
	protected WizardContext createWizardContext() {
		return new PackagingWizardContext(this);
	}
	
	@Override
	protected BuildTemplateSelectionPage createBuildTemplateSelectionPage() {
		return new PackagingTemplatePage(getWizardContext());
	}

	@Override
	protected AdditionalConfigPage createAdditionalConfigPage() {
		return new PackagingAdditionalConfigPage(com.ibm.team.build.internal.ui.wizards.builddefinition.Messages.NewBuildDefinitionWizard_ADDITIONAL_TITLE, getWizardContext());
	}
	
	@Override
	protected ProcessAreaSelectionPage createProcessAreaSelectionPage() {
		return new PackagingProcessAreaSelectionPage(getWizardContext());
	}
	
	@Override
	protected void initializeBuildDefinition() throws IllegalArgumentException {
		// Base setup runs first so the properties and configuration elements read below reflect
		// its result.
		initializeAutomationDefinition("package.xml",
				"team.package.common.filesystem"); //$NON-NLS-1$

		// Only new definitions are changed; an existing definition keeps its version and
		// arguments, and the appends below are not repeated on it.
		if (!getWizardContext().isExistingBuildDefinition()) {

			    IBuildDefinition buildDefinition = getWizardContext()
						.getBuildDefinition();
			    
				IBuildProperty definitionVersionProperty = buildDefinition
						.getProperty("team.package.common.definition.version"); //$NON-NLS-1$
				
				// The version property is added only when absent, so a value the template already
				// supplies is kept; it is marked as not open to generic editing.
				if (definitionVersionProperty == null) {
					definitionVersionProperty = BuildItemFactory
							.createBuildProperty();
					definitionVersionProperty.setGenericEditAllowed(false);
					definitionVersionProperty
							.setName("team.package.common.definition.version"); //$NON-NLS-1$
					definitionVersionProperty.setValue("4.0"); //$NON-NLS-1$
	
					buildDefinition.getProperties().add(definitionVersionProperty);
				}

			    IBuildConfigurationElement antConfig = buildDefinition
						.getConfigurationElement("com.ibm.team.build.ant"); //$NON-NLS-1$

				IConfigurationProperty vmProperty = antConfig
						.getConfigurationProperty("com.ibm.team.build.ant.javaVMArgs"); //$NON-NLS-1$
				
				IConfigurationProperty antArgsProperty = antConfig
						.getConfigurationProperty("com.ibm.team.build.ant.antArgs"); //$NON-NLS-1$
				
				if (vmProperty != null) {
					String vmArgs = vmProperty.getValue();
					// A space is added only when arguments already exist: "-Xmx512m" becomes
					// "-Xmx512m -Xquickstart", while an empty value becomes just "-Xquickstart".
					if (vmArgs.length() != 0) {
						vmArgs += " "; //$NON-NLS-1$
					}

					vmArgs += "-Xquickstart"; //$NON-NLS-1$

					vmProperty.setValue(vmArgs);
				}

				// Non-sequential Only
				IBuildProperty template = buildDefinition
						.getProperty("com.ibm.team.build.internal.template.id"); //$NON-NLS-1$
				
				// The template id is matched by substring, so any id containing "nonseq"
				// qualifies, and the Ant args property must exist; the same space rule applies as
				// for the JVM arguments.
				if (template != null && template.getValue().contains("nonseq") && antArgsProperty != null) {
					String antArgs = antArgsProperty.getValue();
					if (antArgs.length() != 0) {
						antArgs += " "; //$NON-NLS-1$
					}
					
					antArgs += "-listener com.ibm.team.enterprise.packaging.toolkit.PackageCleanupListener";
					
					antArgsProperty.setValue(antArgs);
				}
		}
	}
}
