package com.ibm.team.enterprise.build.extensions.common;

import com.ibm.team.build.common.model.BuildPhase;

/**
 * The list of constants for Build Definition.
 */

public interface IBuildDefinitionConstantsEE {

	/** The Build Definition element ID for the build files preprocessor, com.ibm.teamz.build.preprocess.buildfiles */
	public static final String ANTZ_BUILDFILES_ELEMENT_ID = "com.ibm.teamz.build.preprocess.buildfiles"; //$NON-NLS-1$
	
	/** The build phase of the build files preprocessor element */
	public static final BuildPhase ANTZ_BUILDFILES_BUILD_PHASE = BuildPhase.PRE_BUILD;
	
	/**
	 * Build Definition ID for build template com.ibm.teamz.build.antz
	 */
	public static final String ANTZ_TEMPLATE_ID = "com.ibm.teamz.build.antz"; //$NON-NLS-1$
	/** The Build Definition ID for Jazz-based source, com.ibm.teamz.build.fileagentjazzscm */
	public static final String ANTZ_JAZZSCM_ELEMENT_ID = "com.ibm.teamz.build.fileagentjazzscm"; //$NON-NLS-1$

	/** The attribute to specify for which platform(s) to fetch the source. */
	public static final String ANTZ_PROPERTY_FETCH_DESTINATION = "teamz.scm.fetchDestination"; //$NON-NLS-1$

	/** The UUID of the build workspace */
	public static final String ANTZ_PROPERTY_WORKSPACE_UUID = "teamz.scm.workspaceUUID"; //$NON-NLS-1$

	/**
	 * This is the Deployment Build Definition Id.
	 * <p>
	 * This build template will deploy outputs.
	 * </p>
	 */
	public static final String DEPLOYMENT_BUILD_IBMI_TEMPLATE_ID = "com.ibm.team.enterprise.deployment.ibmi"; //$NON-NLS-1$

	/**
	 * This is the non-sequential IBM i Build Definition Id.
	 */
	public static final String DEPLOYMENT_BUILD_IBMI_TEMPLATE_ID_NOSEQ = "com.ibm.team.enterprise.deployment.nonseq.ibmi"; //$NON-NLS-1$

	/**
	 * This is the Deployment Build Definition Id.
	 * <p>
	 * This build template will deploy Unix outputs.
	 * </p>
	 */
	public static final String DEPLOYMENT_BUILD_UNIX_TEMPLATE_ID = "com.ibm.team.enterprise.deployment.luw"; //$NON-NLS-1$
	
	/**
	 * This is the Deployment Build Definition Id.
	 * <p>
	 * This build template will deploy zOS outputs.
	 * </p>
	 */
	public static final String DEPLOYMENT_BUILD_ZOS_TEMPLATE_ID = "com.ibm.team.enterprise.deployment.zos"; //$NON-NLS-1$
	
	/**
	 * This is the internal non-sequential zOS Deployment Build Definition Id.
	 * <p>
	 * This build template will deploy zOS artifacts.
	 * </p>
	 */
	public static final String DEPLOYMENT_BUILD_ZOS_TEMPLATE_ID_NONSEQ = "com.ibm.team.enterprise.deployment.nonseq.zos"; //$NON-NLS-1$
		
	/**
	 * This is the Packaging Build Definition Id.
	 * <p>
	 * This build template will package outputs for IBM i.
	 * </p>
	 */
	public static final String PACKAGING_BUILD_IBMI_TEMPLATE_ID = "com.ibm.team.enterprise.packaging.ibmi"; //$NON-NLS-1$

	/**
	 * This is the non-sequential IBM i Packaging Build Definition Id.
	 */
	public static final String PACKAGING_BUILD_IBMI_TEMPLATE_ID_NOSEQ = "com.ibm.team.enterprise.packaging.nonseq.ibmi"; //$NON-NLS-1$

	/**
	 * This is the Packaging Build Definition Id.
	 * <p>
	 * This build template will package outputs for Unix.
	 * </p>
	 */
	public static final String PACKAGING_BUILD_UNIX_TEMPLATE_ID = "com.ibm.team.enterprise.packaging.luw"; //$NON-NLS-1$

	/**
	 * This is the Packaging Build Definition Id.
	 * <p>
	 * This build template will package outputs for zOS.
	 * </p>
	 */
	public static final String PACKAGING_BUILD_ZOS_TEMPLATE_ID = "com.ibm.team.enterprise.packaging.zos"; //$NON-NLS-1$

	/**
	 * This is the non-sequential zOS Packaging Build Definition Id.
	 * <p>
	 * This build template will package outputs for zOS.
	 * </p>
	 */
	public static final String PACKAGING_BUILD_ZOS_TEMPLATE_ID_NONSEQ = "com.ibm.team.enterprise.packaging.nonseq.zos"; //$NON-NLS-1$
		
	/**
	 * This is the Promotion Build Definition Id.
	 * <p>
	 * This build template will promote outputs for IBM i.
	 * </p>
	 */
	public static final String PROMOTION_BUILD_IBMI_TEMPLATE_ID = "com.ibm.team.enterprise.promotion.ibmi"; //$NON-NLS-1$

	/**
	 * This is the Promotion Build Definition Id.
	 * <p>
	 * This build template will promote outputs for zOS.
	 * </p>
	 */
	public static final String PROMOTION_BUILD_ZOS_TEMPLATE_ID = "com.ibm.team.enterprise.promotion.zos"; //$NON-NLS-1$

	/** Optional. The label or name of the package. */
	public static final String DEPLOYMENT_COMMON_PACKAGE_LABEL = "team.deploy.common.packageLabel"; //$NON-NLS-1$

	/**
	 * Deploy Build Property team.deploy.common.rollback.multiRollbackCapable the
	 * maximum multirollback level supported by the build definition.
	 */
	public static final String DEPLOYMENT_COMMON_ROLLBACK_MULTIROLLBACKCAPABLE = "team.deploy.common.rollback.multiRollbackCapable";

	/**
	 * Packaging Build Property team.package.common.workItemPackaging.
	 */
	public static final String PACKAGING_WORK_ITEM_PACKAGING = "team.package.common.workItemPackaging"; //$NON-NLS-1$

	/**
	 * Packaging Build Property
	 * team.enterprise.packaging.deleteObsoleteOutputs controls whether obsolete files
	 * are deleted from the package directory.
	 */
	public static final String PACKAGING_DELETE_OBSOLETE_OUTPUTS = "team.enterprise.packaging.deleteObsoleteOutputs"; //$NON-NLS-1$

	/**
	 * Promotion build property
	 * <p>
	 * The build property to specify the type of filesystem for a promotion.
	 * </p>
	 */
	public static final String PROMOTION_FILE_SYSTEM_PROPERTY_NAME = "team.promotion.filesystem"; //$NON-NLS-1$

	/**
	 * Promotion build property that holds the user ID for a promotion. The constant is only the
	 * property name; the user ID is the value given to that property.
	 */
	public static final String PROMOTION_USER_ID = "team.enterprise.promotion.promotionUserId"; //$NON-NLS-1$

	/** The Build Definition element ID for the dependency build files preprocessor, com.ibm.team.enterprise.build.preprocess.buildfiles */
	public static final String DEPENDENCY_BUILDFILES_ELEMENT_ID = "com.ibm.team.enterprise.build.preprocess.buildfiles"; //$NON-NLS-1$
	
	/** The build phase of the dependency build files preprocessor element */
	public static final BuildPhase DEPENDENCY_BUILDFILES_BUILD_PHASE = BuildPhase.PRE_BUILD;
}
