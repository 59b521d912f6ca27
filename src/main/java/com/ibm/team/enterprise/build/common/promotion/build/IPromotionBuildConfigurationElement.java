package com.ibm.team.enterprise.build.common.promotion.build;

/**
 * The z/OS configuration element, whose keys also serve as the generic names. Callers pass these
 * keys to PromotionBuildPropertyFactory. When the definition is an IBM i promotion, the factory
 * swaps ELEMENT_ID and the eight "teamz.build.ant." keys for their IBM i equivalents. Every other
 * key here, such as PROPERTY_ZOS_SCRIPT or PROPERTY_SKIP_TIMESTAMP_CHECK, has no entry in that map
 * and is used unchanged. A new key here that needs a different IBM i name must also be added to
 * the factory's map.
 */
public interface IPromotionBuildConfigurationElement extends ICommonPromotionBuildConfigurationElement {

    /**
     * The element id in the BuildDefinition that contains configuration of any kind.
     */
    public static final String ELEMENT_ID = "com.ibm.team.enterprise.promotion.build"; //$NON-NLS-1$

    /**
     * Property name for the Build File containing the ANT script to run
     */
    public static final String PROPERTY_BUILD_FILE =  "teamz.build.ant.buildFile"; //$NON-NLS-1$

    /**
     * Property name for the Build Targets to execute in the Build File
     */
    public static final String PROPERTY_BUILD_TARGETS =  "teamz.build.ant.buildTarget"; //$NON-NLS-1$

    /**
     * Property name for the location of ANT_HOME
     */
    public static final String PROPERTY_ANTHOME =  "teamz.build.ant.antHome"; //$NON-NLS-1$

    /**
     * Optional property name for the arguments to pass to ANT upon execution
     */
    public static final String PROPERTY_ANTARGS =  "teamz.build.ant.antArgs"; //$NON-NLS-1$

    /**
     * Property name for the location of JAVA_HOME
     */
    public static final String PROPERTY_JAVAHOME =  "teamz.build.ant.javaHome"; //$NON-NLS-1$

    /**
     * Property name for the arguments to pass to JVM upon execution
     */
    public static final String PROPERTY_JAVAARGS =  "teamz.build.ant.javaVMArgs"; //$NON-NLS-1$

    /**
     * Property name for the ANT properties file
     */
    public static final String PROPERTY_PROPFILE =  "teamz.build.ant.propertiesFile"; //$NON-NLS-1$

    /**
     * Property name for the location of the Working Directory
     */
    public static final String PROPERTY_WORKINGDIR =  "teamz.build.ant.workingDir"; //$NON-NLS-1$

    /**
     * Property name for the zOS script to invoke for submitting jobs and transferring data sets
     */
    public static final String PROPERTY_ZOS_SCRIPT = "team.promotion.zos.script"; //$NON-NLS-1$

    /**
     * Property name for the pds temporary work area.  A high-level qualifier used to
     * stage data sets used during promotion.
     */
    public static final String PROPERTY_TEMPORARY_PDS_PREFIX = "team.promotion.zos.tempPdsPrefix"; //$NON-NLS-1$

    /**
     * Property name for skipping the check that target is newer than source.
     */
    public static final String PROPERTY_SKIP_TIMESTAMP_CHECK = "com.ibm.team.enterprise.promotion.skipTimestampCheck"; //$NON-NLS-1$
    
    /**
     * Property to create snapshot upon completion of ant script.
     */
    public static final String PROPERTY_CREATE_SNAPSHOT = "com.ibm.team.enterprise.promotion.createSnapshot"; //$NON-NLS-1$
    
    /**
     * Property to promote source only
     */
    public static final String PROPERTY_WI_PROMOTION_SOURCE_ONLY =  "com.ibm.team.enterprise.promotion.workitem.sourceonly"; //$NON-NLS-1$
    
	/**
	 * A boolean property indicating whether children of work items should be included in a work item promotion.
	 */
    public static final String PROPERTY_WI_PROMOTION_INCLUDE_CHILDREN = "com.ibm.team.enterprise.promotion.workitem.include.children"; //$NON-NLS-1$
    
	/**
	 * A boolean property indicating whether Change Sets affecting copybooks and that are allowed to be promoted but have not passed validation 
	 * for impacted artifacts, should be promoted.
	 */
    public static final String PROPERTY_WI_PROMOTION_IGNORE_CHANGES = "com.ibm.team.enterprise.promotion.workitem.ignore.changes"; //$NON-NLS-1$

    /**
     * Work item key for ignoring validation errors on impacted files. The next constant is its
     * "decide" counterpart, following the same pairing as the other "workitem." and
     * "workitem.decide." keys.
     */
    public static final String PROPERTY_WI_PROMOTION_IGNORE_VALIDATION_ERROR_FOR_IMPACTED_FILES = "com.ibm.team.enterprise.promotion.workitem.ignore.validation.error.for.impacted.files"; //$NON-NLS-1$

    public static final String PROPERTY_WI_PROMOTION_DECIDE_IGNORE_VALIDATION_ERROR_FOR_IMPACTED_FILES = "com.ibm.team.enterprise.promotion.workitem.decide.ignore.validation.error.for.impacted.files"; //$NON-NLS-1$

	/**
	 * A boolean property indicating whether or not we want to include impacted work items in a work item promotion.
	 */
    public static final String PROPERTY_WI_PROMOTION_INCLUDE_IMPACTED = "com.ibm.team.enterprise.promotion.workitem.include.impacted"; //$NON-NLS-1$

	/**
	 * A boolean property indicating whether the Work Item should be part of a fetch to promotion or from promotion to approve or investigate.
	 */
    public static final String PROPERTY_WI_PROMOTION_DECIDE_IN_PROMOTION = "com.ibm.team.enterprise.promotion.workitem.decide.in.promotion"; //$NON-NLS-1$

	/**
	 * A boolean property indicating whether or not we want to include children work items in a work item promotion.
	 */
    public static final String PROPERTY_WI_PROMOTION_DECIDE_INCLUDE_CHILDREN = "com.ibm.team.enterprise.promotion.workitem.decide.include.children"; //$NON-NLS-1$

	/**
	 * A boolean property indicating whether Change Sets affecting copybooks and that are allowed to be promoted but have not passed validation 
	 * for impacted artifacts, should be promoted.
	 */
    public static final String PROPERTY_WI_PROMOTION_DECIDE_IGNORE_CHANGES = "com.ibm.team.enterprise.promotion.workitem.decide.ignore.changes"; //$NON-NLS-1$

    /**
     * The "decide" counterpart of PROPERTY_WI_PROMOTION_INCLUDE_IMPACTED.
     */
    public static final String PROPERTY_WI_PROMOTION_DECIDE_INCLUDE_IMPACTED = "com.ibm.team.enterprise.promotion.workitem.decide.include.impacted"; //$NON-NLS-1$


    /**
     * Three promotion type strings that share the "com.ibm.team.enterprise.promotion.type." prefix
     * and differ only in the suffix: both, wi and comp.
     */
    public static final String PROPERTY_PROMOTION_TYPE_BOTH = "com.ibm.team.enterprise.promotion.type.both"; //$NON-NLS-1$

    public static final String PROPERTY_PROMOTION_TYPE_WI = "com.ibm.team.enterprise.promotion.type.wi"; //$NON-NLS-1$

    public static final String PROPERTY_PROMOTION_TYPE_COMP = "com.ibm.team.enterprise.promotion.type.comp"; //$NON-NLS-1$
}
