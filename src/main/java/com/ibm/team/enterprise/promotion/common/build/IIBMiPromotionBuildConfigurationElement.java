package com.ibm.team.enterprise.promotion.common.build;

/**
 * IIBMiPromotionBuildConfigurationElement - Interface to IBM i Build Configuration Property information.
 */
public interface IIBMiPromotionBuildConfigurationElement extends ICommonPromotionBuildConfigurationElement {

	/**
	 * PromotionBuildPropertyFactory treats an element with exactly this id as IBM i and swaps the
	 * z/OS Ant ids for the ids below. The z/OS ELEMENT_ID also maps to this value for IBM i build
	 * definitions, so changing it breaks both lookups.
	 */
	public static final String ELEMENT_ID = "com.ibm.team.enterprise.ibmi.promotion.build"; //$NON-NLS-1$

	/*
	 * This is the property that contains the name of the file containing the ANT build script
	 */
	public static final String PROPERTY_BUILD_FILE = "team.enterprise.promotion.ant.buildFile"; //$NON-NLS-1$

	/*
	 * This is the property that contains the targets to be executed by Ant
	 */
	public static final String PROPERTY_BUILD_TARGETS = "team.enterprise.promotion.ant.buildTarget"; //$NON-NLS-1$

	/*
	 * This is the property that contains the ANT_HOME that should be used to execute the build.
	 */
	public static final String PROPERTY_ANTHOME = "team.enterprise.promotion.ant.antHome"; //$NON-NLS-1$

	/*
	 * This is the property that contains arguments pass to Ant when executing the build.
	 */
	public static final String PROPERTY_ANTARGS = "team.enterprise.promotion.ant.antArgs"; //$NON-NLS-1$

	/*
	 * This is the property that contains the JAVA_HOME that should be used to execute the build.
	 */
	public static final String PROPERTY_JAVAHOME = "team.enterprise.promotion.ant.javaHome"; //$NON-NLS-1$

	/*
	 * This is the property that contains arguments pass to the Java VM when executing the build.
	 */
	public static final String PROPERTY_JAVAARGS = "team.enterprise.promotion.ant.javaVMArgs"; //$NON-NLS-1$

	/*
	 * This is the property that contains the name of the file containing properties for the ANT build script
	 */
	public static final String PROPERTY_PROPFILE = "team.enterprise.promotion.ant.propertiesFile"; //$NON-NLS-1$

	/*
	 * This is the property that contains the working directory used for executing instructions in the Ant build file.
	 */
	public static final String PROPERTY_WORKINGDIR = "team.enterprise.promotion.ant.workingDir"; //$NON-NLS-1$
    
	/*
	 * This is the property that represents the restore of IBM i physical files method (REPLACE, MIGRATE, or USRCMD)
	 */
	public static final String PROPERTY_PROMOTION_IBMI_RESTORE_PF_METHOD = "team.promotion.ibmi.pfRestoreMethod"; //$NON-NLS-1$
	
	/*
	 * This is the property that represents the restore of IBM i physical files user command
	 */
	public static final String PROPERTY_PROMOTION_IBMI_RESTORE_PF_USRCMD = "team.promotion.ibmi.pfRestoreCommand"; //$NON-NLS-1$
	
	/*
	 * These constants specify the restore of IBM i physical files method values (REPLACE, MIGRATE, or USRCMD)
	 */
	public static final String RESTORE_PF_METHOD_REPLACE = "REPLACE"; //$NON-NLS-1$
	/**
	 * These three strings are the values held by PROPERTY_PROMOTION_IBMI_RESTORE_PF_METHOD. They
	 * are compared as written, so their case matters.
	 */
	public static final String RESTORE_PF_METHOD_MIGRATE = "MIGRATE"; //$NON-NLS-1$
	public static final String RESTORE_PF_METHOD_USRCMD = "USRCMD"; //$NON-NLS-1$
	
	/*
	 * These constants specify the substitution variables used in the restore of 
	 * IBM i physical files user command
	 */
	public static final String SUBST_VAR_FROMLIB = "&S"; //$NON-NLS-1$
	/**
	 * Each variable is "&" plus one letter. They are tokens placed in the
	 * PROPERTY_PROMOTION_IBMI_RESTORE_PF_USRCMD command text.
	 */
	public static final String SUBST_VAR_TOLIB   = "&D"; //$NON-NLS-1$
	public static final String SUBST_VAR_TEMPNAME= "&W"; //$NON-NLS-1$
	public static final String SUBST_VAR_OBJNAME = "&N"; //$NON-NLS-1$
	public static final String SUBST_VAR_OBJTYPE = "&T"; //$NON-NLS-1$
	public static final String SUBST_VAR_OBJATTR = "&A"; //$NON-NLS-1$
	
}
