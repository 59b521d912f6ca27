package com.ibm.team.enterprise.promotion.common.build;

/**
 * IPromotionBuildConfigurationElement - System z Promotion Build Configuration Element Interface
 * 		Specific to Promotion Build Configuration information
 */
public interface IPromotionBuildConfigurationElement extends ICommonPromotionBuildConfigurationElement {

	/**
	 * Callers pass this id and the z/OS ids below even for IBM i builds.
	 * PromotionBuildPropertyFactory maps this id and the eight Ant ids to their IBM i forms. The
	 * ids after the Ant ones have no mapping and are used unchanged for both platforms.
	 */
	public static final String ELEMENT_ID = "com.ibm.team.enterprise.promotion.build"; //$NON-NLS-1$

	/*
	 * This is the property that contains the name of the file containing the ANT build script
	 */
	public static final String PROPERTY_BUILD_FILE = "teamz.build.ant.buildFile"; //$NON-NLS-1$

	/*
	 * This is the property that contains the targets to be executed by Ant
	 */
	public static final String PROPERTY_BUILD_TARGETS = "teamz.build.ant.buildTarget"; //$NON-NLS-1$

	/*
	 * This is the property that contains the ANT_HOME that should be used to execute the build.
	 */
	public static final String PROPERTY_ANTHOME = "teamz.build.ant.antHome"; //$NON-NLS-1$

	/*
	 * This is the property that contains arguments pass to Ant when executing the build.
	 */
	public static final String PROPERTY_ANTARGS = "teamz.build.ant.antArgs"; //$NON-NLS-1$

	/*
	 * This is the property that contains the JAVA_HOME that should be used to execute the build.
	 */
	public static final String PROPERTY_JAVAHOME = "teamz.build.ant.javaHome"; //$NON-NLS-1$

	/*
	 * This is the property that contains arguments pass to the Java VM when executing the build.
	 */
	public static final String PROPERTY_JAVAARGS = "teamz.build.ant.javaVMArgs"; //$NON-NLS-1$

	/*
	 * This is the property that contains the name of the file containing properties for the ANT build script
	 */
	public static final String PROPERTY_PROPFILE = "teamz.build.ant.propertiesFile"; //$NON-NLS-1$

	/*
	 * This is the property that contains the working directory used for executing instructions in the Ant build file.
	 */
	public static final String PROPERTY_WORKINGDIR = "teamz.build.ant.workingDir"; //$NON-NLS-1$

	/*
	 * This is the property that contains the script name to run
	 */
	public static final String PROPERTY_ZOS_SCRIPT = "team.promotion.zos.script"; //$NON-NLS-1$
	
	/*
	 * This is the property that controls whether the timestamp check is skipped.
	 */
	public static final String PROPERTY_SKIP_TIMESTAMP_CHECK = "com.ibm.team.enterprise.promotion.skipTimestampCheck"; //$NON-NLS-1$

	/**
	 * Not in any PromotionBuildPropertyFactory map, so IBM i builds read it under this same id.
	 */
	public static final String PROPERTY_CREATE_SNAPSHOT = "com.ibm.team.enterprise.promotion.createSnapshot"; //$NON-NLS-1$

	/*
	 * This is the property that contains the flag indicating whether or
	 * not to compare work items when performing a promotion.
	 */
	public static final String PROPERTY_WI_PROMOTION_SOURCE_ONLY = "com.ibm.team.enterprise.promotion.workitem.sourceonly"; //$NON-NLS-1$
	/**
	 * The work item flags share one prefix, and the "decide" group mirrors the first group. None
	 * are mapped for IBM i.
	 */
	public static final String PROPERTY_WI_PROMOTION_INCLUDE_CHILDREN = "com.ibm.team.enterprise.promotion.workitem.include.children"; //$NON-NLS-1$
	public static final String PROPERTY_WI_PROMOTION_IGNORE_CHANGES = "com.ibm.team.enterprise.promotion.workitem.ignore.changes"; //$NON-NLS-1$
	public static final String PROPERTY_WI_PROMOTION_INCLUDE_IMPACTED = "com.ibm.team.enterprise.promotion.workitem.include.impacted"; //$NON-NLS-1$
	public static final String PROPERTY_WI_PROMOTION_DECIDE_IN_PROMOTION = "com.ibm.team.enterprise.promotion.workitem.decide.in.promotion"; //$NON-NLS-1$
	public static final String PROPERTY_WI_PROMOTION_DECIDE_INCLUDE_CHILDREN = "com.ibm.team.enterprise.promotion.workitem.decide.include.children"; //$NON-NLS-1$
	public static final String PROPERTY_WI_PROMOTION_DECIDE_IGNORE_CHANGES = "com.ibm.team.enterprise.promotion.workitem.decide.ignore.changes"; //$NON-NLS-1$
	public static final String PROPERTY_WI_PROMOTION_DECIDE_INCLUDE_IMPACTED = "com.ibm.team.enterprise.promotion.workitem.decide.include.impacted"; //$NON-NLS-1$
	
	/**
	 * The three promotion type ids are not in any factory map and resolve to themselves on both
	 * platforms.
	 */
	public static final String PROPERTY_PROMOTION_TYPE_BOTH = "com.ibm.team.enterprise.promotion.type.both"; //$NON-NLS-1$
	public static final String PROPERTY_PROMOTION_TYPE_WI = "com.ibm.team.enterprise.promotion.type.wi"; //$NON-NLS-1$
	public static final String PROPERTY_PROMOTION_TYPE_COMP = "com.ibm.team.enterprise.promotion.type.comp"; //$NON-NLS-1$
}
