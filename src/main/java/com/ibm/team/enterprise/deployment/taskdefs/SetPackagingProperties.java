/*
 * Copies the application name, description, version and, for z/OS packaging templates, the script
 * from a packaging build definition into deployment project properties. doExecute first checks the
 * definition version property, then loads the definition through getPackageDefinition, using the
 * UUID held in a project property. Each value read from the definition passes through
 * substitutePropertyVariables, which expands ${name} to the project property env.name before it is
 * set and logged. The definition is fetched only when the version check passes.
 */
package com.ibm.team.enterprise.deployment.taskdefs;

import com.ibm.team.build.ant.task.AbstractTeamBuildTask;
import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;

import java.util.List;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.eclipse.osgi.util.NLS;

/**
 * An Ant task that sets Build properties from properties set on a zOS Packaging Build Definition
 */

public class SetPackagingProperties extends AbstractTeamBuildTask {
	
	/**
	 * These delimit the variables that substitutePropertyVariables resolves against env.-prefixed
	 * project properties.
	 */
	private static final String VARIABLE_START = "${"; //$NON-NLS-1$
	private static final String VARIABLE_END = "}"; //$NON-NLS-1$
	//properties to be set
	private static final String PACKAGE_DEFINITION_UUID = "team.deploy.common.packagedefinitionUUID"; //$NON-NLS-1$
	private static final String PACKAGE_VERSION_PROPERTY = "team.package.common.version"; //$NON-NLS-1$
	private static final String PACKAGE_APP_DESC_PROPERTY = "team.package.common.applicationDescription"; //$NON-NLS-1$
	private static final String PACKAGE_APP_NAME_PROPERTY = "team.package.common.applicationName"; //$NON-NLS-1$
	private static final String PACKAGE_ZOS_SCRIPT = "team.package.zos.script"; //$NON-NLS-1$
	//properties to set with values
	private static final String DEPLOY_VERSION_PROPERTY = "team.deploy.common.version"; //$NON-NLS-1$
	private static final String DEPLOY_APP_DESC_PROPERTY = "team.deploy.common.applicationDescription"; //$NON-NLS-1$
	private static final String DEPLOY_APP_NAME_PROPERTY = "team.deploy.common.applicationName"; //$NON-NLS-1$
	private static final String DEPLOY_ZOS_SCRIPT = "team.deploy.zos.script"; //$NON-NLS-1$
	//properties to check 
	private static final String DEPLOY_TEMPLATE_ID = "com.ibm.team.build.internal.template.id"; //$NON-NLS-1$
	private static final String DEPLOY_ZOS_PACKAGE = "com.ibm.team.enterprise.packaging.zos"; //$NON-NLS-1$
	private static final String DEPLOY_DEFINITION_VERSION_PROPERTY = "team.deploy.common.definition.version"; //$NON-NLS-1$
	private static final String DEPLOY_DEFINITION_VERSION_EXPECTED_VALUE = "3.0.1"; //$NON-NLS-1$

	/**
	 *
	 */
	public SetPackagingProperties() {
		// Do nothing.
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.team.build.ant.task.AbstractTeamBuildTask#collectAntAttributes(java.util.List)
	 */
	protected void collectAntAttributes(@SuppressWarnings("rawtypes") List antAttributes) {
		// Do nothing.
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.build.ant.task.AbstractTeamBuildTask#doExecute()
	 */
	protected void doExecute() throws Exception {
		Project proj = getProject();
		String prop;

		String versionCheckSet = proj.getProperty(DEPLOY_DEFINITION_VERSION_PROPERTY); 
		// This is a lexicographic String comparison, not a numeric one: "3.0.1" and "3.1" pass,
		// but "10.0" fails because '1' sorts before '3'. When the property is absent, nothing is
		// set or logged.
		if (versionCheckSet != null && versionCheckSet.compareTo(DEPLOY_DEFINITION_VERSION_EXPECTED_VALUE) >=0) {

			proj.log(Messages.SetPackagingProperties_SETTING_PROPERTIES_LOG_MESSAGE); 

			// The definition is fetched once, and every read below takes its values from this same
			// item.
			IBuildDefinition packageDef = getPackageDefinition(getTeamRepository());


			prop = substitutePropertyVariables(packageDef.getProperty(PACKAGE_APP_NAME_PROPERTY).getValue(), proj);
			proj.setProperty(DEPLOY_APP_NAME_PROPERTY, prop);
			proj.log(DEPLOY_APP_NAME_PROPERTY + " = " + prop); //$NON-NLS-1$

			prop = substitutePropertyVariables(packageDef.getProperty(PACKAGE_APP_DESC_PROPERTY).getValue(), proj);
			proj.setProperty(DEPLOY_APP_DESC_PROPERTY, prop);
			proj.log(DEPLOY_APP_DESC_PROPERTY + " = " + prop);  //$NON-NLS-1$

			prop = substitutePropertyVariables(packageDef.getProperty(PACKAGE_VERSION_PROPERTY).getValue(), proj);
			proj.setProperty(DEPLOY_VERSION_PROPERTY, prop);
			proj.log(DEPLOY_VERSION_PROPERTY + " = " + prop); //$NON-NLS-1$

			// Only when the definition's template id equals the z/OS packaging id is the script
			// property copied into team.deploy.zos.script.
			if (packageDef.getProperty(DEPLOY_TEMPLATE_ID).getValue().equals(DEPLOY_ZOS_PACKAGE)){
				prop = substitutePropertyVariables(packageDef.getProperty(PACKAGE_ZOS_SCRIPT).getValue(), proj);
				proj.setProperty(DEPLOY_ZOS_SCRIPT, prop);
				proj.log(DEPLOY_ZOS_SCRIPT + " = " + prop); //$NON-NLS-1$
			}
		}
	}

	private String substitutePropertyVariables(String property, Project proj) throws BuildException {
		String prop = property;
		// Each pass replaces the first "${" and rescans from the start, so a substituted value
		// that itself contains "${" is expanded again. For example, "app-${BUILD}-x" with
		// env.BUILD set to "7" becomes "app-7-x". An unset env property is appended by
		// StringBuffer as the text "null".
		while (prop.contains(VARIABLE_START)) {
			int startIndex = prop.indexOf(VARIABLE_START);
			int endIndex;
			if (startIndex != -1) {
				endIndex = prop.indexOf(VARIABLE_END, startIndex);
				// error out if the end bracket is missing
				if (endIndex != -1) {
					StringBuffer newPropertyValue = new StringBuffer();
					newPropertyValue.append(prop.substring(0, startIndex));
					// Adding 2 skips the two characters of "${", so only the name between the
					// brackets gets the "env." prefix.
					newPropertyValue.append(proj.getProperty("env."+prop.substring(startIndex+2, endIndex)));
					if (prop.length() > endIndex + 1) {
						newPropertyValue.append(prop.substring(endIndex + 1));
					}
					prop = newPropertyValue.toString();
				} else {
					// The message quotes the original input, not the partly substituted string.
					throw new BuildException (NLS.bind(Messages.SetPackagingProperties_MISSING_BRACKET_DURING_PROPERTY_SUBSTITUTION_ERROR_MESSAGE, property)); 
				}
			}
		}
		return prop;
	}

	private IBuildDefinition getPackageDefinition(ITeamRepository teamRepository) throws TeamRepositoryException {

		UUID packageUUID = null;
		try {
			// A malformed UUID value throws IllegalArgumentException, which is swallowed here,
			// leaving packageUUID null.
			packageUUID = UUID.valueOf(getProject().getProperty(PACKAGE_DEFINITION_UUID));
		} catch (IllegalArgumentException e) {
		}
		IItem item = null;

		IBuildDefinitionHandle packageDefHandle = 
			(IBuildDefinitionHandle) IBuildDefinition.ITEM_TYPE.createItemHandle(packageUUID, null);

		try {
			// The fetch uses the inherited getTeamRepository() rather than the teamRepository
			// parameter.
			item = getTeamRepository().itemManager().fetchCompleteItem(packageDefHandle, 1, getProgressMonitor());
		} catch (ItemNotFoundException e) {			
			// ignored, the item stays null
		}
		if (item instanceof IBuildDefinitionHandle) {
			// nothing is done here
		}
		
		// When the item is not found, item stays null and this method returns null.
		return (IBuildDefinition) item;
	}
}
