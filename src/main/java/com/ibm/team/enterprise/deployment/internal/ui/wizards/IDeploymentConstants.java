package com.ibm.team.enterprise.deployment.internal.ui.wizards;

/**
 * Contains the generic package properties.
 */
public interface IDeploymentConstants {

    /**
     * Same string as IDeploymentConfigurationElement.ELEMENT_ID, and ELEMENT_ID_NON_SEQ also
     * starts with it, so both element IDs match this prefix. Changing one value without the other
     * breaks that match.
     */
    public static final String DEPLOYMENT_TEMPLATE_ID_PREFIX = "com.ibm.team.enterprise.deployment"; //$NON-NLS-1$

    /** The name of the deployment file. */
    public static final String DEPLOYMENT_XML = "deploy.xml"; //$NON-NLS-1$

	/**
     * A package element property that contains the file system this package
     * definition is applicable to.
     */
    public static final String DEPLOYMENT_FILE_SYSTEM_PROPERTY_NAME = "team.deploy.common.filesystem"; //$NON-NLS-1$
    
    /** 
     * Property that holds the deploy definition version
     */
    public static final String DEPLOYMENT_DEFINITION_VERSION_PROPERTY_NAME = "team.deploy.common.definition.version"; //$NON-NLS-1$
 
    /** 
     * The current deploy definition version value
     */
    public static final String DEPLOYMENT_DEFINITION_VERSION_PROPERTY_VALUE = "4.0"; //$NON-NLS-1$

    /** 
     * Property that holds the Build actual remote package root 
*/
    public static final String DEPLOYMENT_REMOTE_ROOT_DIR = "team.package.common.packageRoot.dir"; //$NON-NLS-1$

    /** 
     * Property that holds the work item option
     */
    public static final String DEPLOYMENT_WORK_ITEM_OPTION = "team.package.common.workitem.option"; //$NON-NLS-1$
    
    /**
     * The ID for this packaging plug-in.
     */
    public static final String PACKAGE_PLUGIN_ID = "com.ibm.team.enterprise.deployment.ui"; //$NON-NLS-1$
}
