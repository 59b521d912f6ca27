package com.ibm.team.enterprise.deployment.internal.ui.editors.common;

import com.ibm.team.enterprise.automation.internal.ui.editors.common.ICommonPackagingConfigurationElement;

/**
 * Common Deployment element, containing the properties that define a common element
 * that will be used for team publish on z and non-z systems.
 */
public interface IDeploymentConfigurationElement extends ICommonPackagingConfigurationElement {

    /**
     * Element ID for build phase.
     */
    public static String ELEMENT_ID = "com.ibm.team.enterprise.deployment"; //$NON-NLS-1$

    /**
     * Element ID for non-sequential build phase.
     */
    public static String ELEMENT_ID_NON_SEQ = "com.ibm.team.enterprise.deployment.nonseq"; //$NON-NLS-1$

    //////////////////////////////////////////////////////////////////////////////////////////
    // The following properties belong to the rule element.
    //////////////////////////////////////////////////////////////////////////////////////////

    /**
     * Comma-delimited list of actions for deployment {e.g. "load, deploy", "rollback", etc... }
     */
    public static final String PROPERTY_DEPLOY_ACTION = "team.deploy.common.action"; //$NON-NLS-1$

    /**
     * Name of the deployment application definition {e.g. BLUAPP1}.
     */
    public static final String PROPERTY_APPLICATION_NAME = "team.deploy.common.applicationName"; //$NON-NLS-1$

    /**
     * Description of the deployment application {e.g. My Great Application}.
     */
    public static final String PROPERTY_APPLICATION_DESCRIPTION = "team.deploy.common.applicationDescription"; //$NON-NLS-1$

    /**
     * The version of the deployment (e.g. version1).
     */
    public static final String PROPERTY_VERSION = "team.deploy.common.version"; //$NON-NLS-1$

    /**
     * Indicates whether load module and dbrm members should be removed from the deployment file.
     */
    public static final String PROPERTY_COMPLETE_PACKAGE = "team.deploy.common.isCompletePackage"; //$NON-NLS-1$

    /**
     * Path and name of the optional json file used to resolve the remote paths used by team deploy.
     */
    public static final String PROPERTY_RESTORE_MAPPING_LIST = "team.deploy.common.restoreMappingList"; //$NON-NLS-1$

    /**
     * Path to the optional json file used to resolve the remote paths used by team deploy.
     */
    public static final String PROPERTY_RESOLVE_MAPPING_PATH = "team.deploy.common.restoreMappingPath"; //$NON-NLS-1$

    /**
     * Root directory of the deployment package on the local file share {e.g. build id}.
     */
    public static final String PROPERTY_LOCAL_PACKAGE_ROOT = "team.deploy.common.localPackageRoot.dir"; //$NON-NLS-1$

    /**
     * Root directory of the deployment package on the remote zFS/OEM {e.g. test, prod, some-system}.
     */
    public static final String PROPERTY_REMOTE_PACKAGE_ROOT = "team.deploy.common.remotePackageRoot.dir"; //$NON-NLS-1$

    /**
     * The path to the pre processing command used for a load action. This can be a 
     * jython script or a command file.
     */
    public static final String PROPERTY_LOAD_PRECOMMAND = "team.deploy.common.load.preCommand"; //$NON-NLS-1$

    /**
     * The path to the post processing command used for a load action. This can be a 
     * jython script or a command file.
     */
    public static final String PROPERTY_LOAD_POSTCOMMAND = "team.deploy.common.load.postCommand"; //$NON-NLS-1$

    /**
     * The path to the pre processing command used for a deploy action. This can be a 
     * jython script or a command file.
     */
    public static final String PROPERTY_DEPLOY_PRECOMMAND = "team.deploy.common.deploy.preCommand"; //$NON-NLS-1$

    /**
     * The path to the post processing command used for a deploy action. This can be a 
     * jython script or a command file.
     */
    public static final String PROPERTY_DEPLOY_POSTCOMMAND = "team.deploy.common.deploy.postCommand"; //$NON-NLS-1$

    /**
     * The path to the pre processing command used for a rollback action. This can be a 
     * jython script or a command file.
     */
    public static final String PROPERTY_ROLLBACK_PRECOMMAND = "team.deploy.common.rollback.preCommand"; //$NON-NLS-1$

    /**
     * The path to the post processing command used for a rollback action. This can be a 
     * jython script or a command file.
     */
    public static final String PROPERTY_ROLLBACK_POSTCOMMAND = "team.deploy.common.rollback.postCommand"; //$NON-NLS-1$

    /**
     * Boolean property to allow multiple rollbacks.
     */
    public static final String PROPERTY_ROLLBACK_MULTIPLE = "team.deploy.common.rollback.multipleAllowed"; //$NON-NLS-1$

    /**
     * Integer property specifying the maximum number of deployments to keep after 
     * reaching this limit.
     */
    public static final String PROPERTY_ROLLBACK_MAXIMUM = "team.deploy.common.rollback.maximumKeep"; //$NON-NLS-1$

    /**
     * This property contains the physical file restore method.
     */
    public static final String PROPERTY_DEPLOY_IBMI_RESTORE_PF_METHOD = "team.deploy.ibmi.pfRestoreMethod"; //$NON-NLS-1$

    /**
     * The user command used to restore physical files.
     */
    public static final String PROPERTY_DEPLOY_IBMI_RESTORE_PF_USRCMD = "team.deploy.ibmi.pfRestoreUsrCmd"; //$NON-NLS-1$

    /**
     * Do not delete the PF when replacing the OBJ during deployment.
     */
    public static final String PROPERTY_IBMI_SAVE_PF_ROLLBACK = "team.deploy.ibmi.savePfForRollback"; //$NON-NLS-1$

    /**
     * Publish flag to be used during build to indicate whether a cumulative deploy manifest should
     * be generated and published to the package root on the file share.
     */
    public static final String PROPERTY_PUBLISH_CUMULATIVE_DEPLOY = "team.deploy.common.publishCumulativeDeploy"; //$NON-NLS-1$

    /**
     * Publish flag to be used during build to indicate whether an incremental deploy manifest should
     * be generated and published to the package root on the file share.
     */
    public static final String PROPERTY_PUBLISH_DELTA_DEPLOY = "team.deploy.common.publishDeltaDeploy"; //$NON-NLS-1$

    /**
     * Publish flag to be used during build to indicate whether a roll back manifest should
     * be generated and published to the package root on the file share.
     */
    public static final String PROPERTY_PUBLISH_ROLLBACK_MANIFEST = "team.deploy.common.publishRollbackManifest"; //$NON-NLS-1$

    /**
     * The name and location of the load method to be used to load the deployment
     * to the remote package root.
     */
    public static final String PROPERTY_LOAD_METHOD = "team.deploy.common.loadMethod"; //$NON-NLS-1$

    /**
     * The FTP host name.
     */
    public static final String PROPERTY_FTP_HOSTNAME = "team.deploy.common.load.ftp.hostname"; //$NON-NLS-1$

    /**
     * The FTP user id.
     */
    public static final String PROPERTY_FTP_USERID = "team.deploy.common.load.ftp.userid"; //$NON-NLS-1$

    /**
     * The name of the file containing the FTP password.
     */
    public static final String PROPERTY_FTP_PASSWORD = "team.deploy.common.load.ftp.passwordFile"; //$NON-NLS-1$

    /**
     * The user id used to access the remote system in specified format.
     */
    public static final String PROPERTY_CD_REMOTE_USER_ID = "team.deploy.common.load.cd.remoteUserId"; //$NON-NLS-1$

    /**
     * The file name containing the password for the userid in a specified format.
     */
    public static final String PROPERTY_CD_REMOTE_PASSWORD = "team.deploy.common.load.cd.remotePassword"; //$NON-NLS-1$

    /**
     * The node name in specified format.
     */
    public static final String PROPERTY_CD_REMOTE_NODE_NAME = "team.deploy.common.load.cd.nodeName"; //$NON-NLS-1$

    /**
     * The local IP address.
     */
    public static final String PROPERTY_CD_LOCAL_IP = "team.deploy.common.load.cd.localIp"; //$NON-NLS-1$

    /**
     * The local port specification.
     */
    public static final String PROPERTY_CD_LOCAL_PORT = "team.deploy.common.load.cd.localPort"; //$NON-NLS-1$

    /**
     * The user id to authenticate against the User Registry in specified format.
     */
    public static final String PROPERTY_CD_LOCAL_USER_ID = "team.deploy.common.load.cd.localUserId"; //$NON-NLS-1$

    /**
     * The password to authenticate against the User Registry in specified format.
     */
    public static final String PROPERTY_CD_LOCAL_PASSWORD = "team.deploy.common.load.cd.localPassword"; //$NON-NLS-1$

    /**
     * The flag indicating whether the z/OS Packaging properties - returned from the Packaging Engine -
     * are to be used instead of the optionally configured properties.
     */
    public static final String PROPERTY_CD_PACKAGING_BUILD_AGENT_SETTINGS = "team.deploy.common.load.cd.packaging.useBuildAgentSettings."; //$NON-NLS-1$

    /**
     * The flag indicating whether the z/OS Deployment properties - returned from the Packaging Engine -
     * are to be used instead of the optionally configured properties.
     */
    public static final String PROPERTY_CD_DEPLOYMENT_BUILD_AGENT_SETTINGS = "team.deploy.common.load.cd.deployment.useBuildAgentSettings."; //$NON-NLS-1$

    /**
     * 	ID of the associated package definition element.
     */
    public static final String PROPERTY_PACKAGE_DEFINITION_UUID = "team.deploy.common.packagedefinitionUUID"; //$NON-NLS-1$

    /**
     * The name and location of the z/OS deploy script to be used to deploy
     * a z/OS Deployment Plan.
     */
    public static final String PROPERTY_ZOS_SCRIPT = "team.deploy.zos.script"; //$NON-NLS-1$

    /**
     * Property that holds the IBM i library used as the intermediate library you use for save files
     */
    public static final String PROPERTY_IBMI_SAVEFILE_LIBRARY = "team.deploy.ibmi.intermediateSaveFileLibrary"; //$NON-NLS-1$

    /**
     * Property that holds the LUW runtime root directory used for luw deployment scripts (bash only)
     */
    public static final String PROPERTY_LUW_RUNTIMEROOT_DIR = "team.deploy.luw.runtimeRoot.dir"; //$NON-NLS-1$

    /**
     * Property that holds the Open Summary work item flag.
     */
    public static final String PROPERTY_OPEN_SUMMARY_WORKITEM = "team.deploy.common.openSummaryWorkItem"; //$NON-NLS-1$

    /**
     * Property in deploy.xml that corresponds to the SET ASP option for SAVRST IBM i actions 
     */
    public static final String PROPERTY_SET_ASP = "team.enterprise.ibmi.setASP"; //$NON-NLS-1$

    /**
     * Property in deploy.xml that corresponds to IASP name used for SAVRST IBM i actions 
     */
    public static final String PROPERTY_ASP_NAME = "team.enterprise.ibmi.ASPName"; //$NON-NLS-1$

}
