/*
 * Holds only string constants, adding nothing callable to the interface it extends. One constant
 * names the extension point. The rest are property keys for an Ant build, a z/OS script, timestamp
 * and snapshot switches, work item promotion options and three promotion types. Code that reads
 * these settings must pass the exact key strings, since nothing here maps or checks them.
 */
package com.ibm.team.enterprise.promotion.common.build;

/**
 * A IPromotionBuildConfigurationElement represents a contribution to the Eclipse 
 * extension registry, namely the Element of the plugin.xml, i.e. 
 * 
 * <extension point="com.ibm.team.enterprise.promotion.build">
 *    ....
 * </extension>
 * 
 * The configuration element allows extensions to the element
 * or attributes of the extension.
 */
public interface IPromotionBuildConfigurationElement extends ICommonPromotionBuildConfigurationElement  {
	/**
	 * Same string as the extension point id in the plugin.xml example above, so lookups by this
	 * constant find that contribution.
	 */
	public static final String ELEMENT_ID = "com.ibm.team.enterprise.promotion.build"; //$NON-NLS-1$
	
	/**
	 * The eight Ant keys share the prefix "teamz.build.ant."; the targets key ends in the singular
	 * "buildTarget" despite the plural constant name.
	 */
	public static final String PROPERTY_BUILD_FILE = "teamz.build.ant.buildFile"; //$NON-NLS-1$
	public static final String PROPERTY_BUILD_TARGETS = "teamz.build.ant.buildTarget"; //$NON-NLS-1$
	public static final String PROPERTY_ANTHOME = "teamz.build.ant.antHome"; //$NON-NLS-1$
	public static final String PROPERTY_ANTARGS = "teamz.build.ant.antArgs"; //$NON-NLS-1$
	public static final String PROPERTY_JAVAHOME = "teamz.build.ant.javaHome"; //$NON-NLS-1$
	public static final String PROPERTY_JAVAARGS = "teamz.build.ant.javaVMArgs"; //$NON-NLS-1$
	public static final String PROPERTY_PROPFILE = "teamz.build.ant.propertiesFile"; //$NON-NLS-1$
	public static final String PROPERTY_WORKINGDIR = "teamz.build.ant.workingDir"; //$NON-NLS-1$
	
	/**
	 * Starts with "team.promotion", unlike every other key here, so it must be matched exactly as
	 * written.
	 */
	public static final String PROPERTY_ZOS_SCRIPT = "team.promotion.zos.script";
	
	/**
	 * These two switches and the keys below sit under "com.ibm.team.enterprise.promotion.".
	 */
	public static final String PROPERTY_SKIP_TIMESTAMP_CHECK = "com.ibm.team.enterprise.promotion.skipTimestampCheck";
	public static final String PROPERTY_CREATE_SNAPSHOT = "com.ibm.team.enterprise.promotion.createSnapshot";
	
	public static final String PROPERTY_WI_PROMOTION_SOURCE_ONLY = "com.ibm.team.enterprise.promotion.workitem.sourceonly";
	public static final String PROPERTY_WI_PROMOTION_INCLUDE_CHILDREN = "com.ibm.team.enterprise.promotion.workitem.include.children";
	public static final String PROPERTY_WI_PROMOTION_IGNORE_CHANGES = "com.ibm.team.enterprise.promotion.workitem.ignore.changes";
	public static final String PROPERTY_WI_PROMOTION_IGNORE_VALIDATION_ERROR_FOR_IMPACTED_FILES = "com.ibm.team.enterprise.promotion.workitem.ignore.validation.error.for.impacted.files";
	/**
	 * Differs from the key above only by the inserted "decide." segment.
	 */
	public static final String PROPERTY_WI_PROMOTION_DECIDE_IGNORE_VALIDATION_ERROR_FOR_IMPACTED_FILES = "com.ibm.team.enterprise.promotion.workitem.decide.ignore.validation.error.for.impacted.files";
	public static final String PROPERTY_WI_PROMOTION_INCLUDE_IMPACTED = "com.ibm.team.enterprise.promotion.workitem.include.impacted";
	
	/**
	 * Indicate if the user can promote just work items, just components or both work items and components.
	 */
	public static final String PROPERTY_WI_PROMOTION_DECIDE_IN_PROMOTION="com.ibm.team.enterprise.promotion.workitem.decide.in.promotion";
	/**
	 * Each "decide" key matches a key declared earlier with "decide." inserted after "workitem.":
	 * include.children, ignore.changes and include.impacted.
	 */
	public static final String PROPERTY_WI_PROMOTION_DECIDE_INCLUDE_CHILDREN="com.ibm.team.enterprise.promotion.workitem.decide.include.children";
	public static final String PROPERTY_WI_PROMOTION_DECIDE_IGNORE_CHANGES="com.ibm.team.enterprise.promotion.workitem.decide.ignore.changes";
	public static final String PROPERTY_WI_PROMOTION_DECIDE_INCLUDE_IMPACTED="com.ibm.team.enterprise.promotion.workitem.decide.include.impacted";
	
	/**
	 * The three type keys differ only in the last segment: both, wi and comp.
	 */
	public static final String PROPERTY_PROMOTION_TYPE_BOTH="com.ibm.team.enterprise.promotion.type.both";
	public static final String PROPERTY_PROMOTION_TYPE_WI="com.ibm.team.enterprise.promotion.type.wi";
	public static final String PROPERTY_PROMOTION_TYPE_COMP="com.ibm.team.enterprise.promotion.type.comp";
	
}
