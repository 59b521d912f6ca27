package com.ibm.team.enterprise.build.common.promotion.build;

/**
 * IBM i configuration element. ELEMENT_ID and the eight ant keys are what
 * PromotionBuildPropertyFactory puts in place of the same-named
 * IPromotionBuildConfigurationElement fields. A class that implements both interfaces must qualify
 * these fields with the interface name, because the names clash. The restore keys below use the
 * "team.promotion.ibmi." prefix and have no z/OS mapping.
 */
public interface IIBMiPromotionBuildConfigurationElement extends ICommonPromotionBuildConfigurationElement {

    /**
     * The element id in the BuildDefinition that contains configuration of any kind.
     */
    public static final String ELEMENT_ID = "com.ibm.team.enterprise.ibmi.promotion.build"; //$NON-NLS-1$

    /**
     * Property name for the Build File containing the ANT script to run
     */
    public static final String PROPERTY_BUILD_FILE =  "team.enterprise.promotion.ant.buildFile"; //$NON-NLS-1$

    /**
     * Property name for the Build Targets to execute in the Build File
     */
    public static final String PROPERTY_BUILD_TARGETS =  "team.enterprise.promotion.ant.buildTarget"; //$NON-NLS-1$

    /**
     * Property name for the location of ANT_HOME
     */
    public static final String PROPERTY_ANTHOME =  "team.enterprise.promotion.ant.antHome"; //$NON-NLS-1$

    /**
     * Optional property name for the arguments to pass to ANT upon execution
     */
    public static final String PROPERTY_ANTARGS =  "team.enterprise.promotion.ant.antArgs"; //$NON-NLS-1$

    /**
     * Property name for the location of JAVA_HOME
     */
    public static final String PROPERTY_JAVAHOME =  "team.enterprise.promotion.ant.javaHome"; //$NON-NLS-1$

    /**
     * Property name for the arguments to pass to JVM upon execution
     */
    public static final String PROPERTY_JAVAARGS =  "team.enterprise.promotion.ant.javaVMArgs"; //$NON-NLS-1$

    /**
     * Property name for the ANT properties file
     */
    public static final String PROPERTY_PROPFILE =  "team.enterprise.promotion.ant.propertiesFile"; //$NON-NLS-1$

    /**
     * Property name for the location of the Working Directory
     */
    public static final String PROPERTY_WORKINGDIR =  "team.enterprise.promotion.ant.workingDir"; //$NON-NLS-1$
    
    /**
     * Property name for the method used to restore physical files during promotion.
     */
    public static final String PROPERTY_PROMOTION_IBMI_RESTORE_PF_METHOD = "team.promotion.ibmi.pfRestoreMethod";

    /**
     * Property name for promotion user command. The command used by the Promotion
     * Task to restore objects from the logical promote file.  
     */
    public static final String PROPERTY_PROMOTION_IBMI_RESTORE_PF_USRCMD = "team.promotion.ibmi.pfRestoreCommand";
	
    
    /**
     * The allowed values for PROPERTY_PROMOTION_IBMI_RESTORE_PF_METHOD.
     */
    public static final String RESTORE_PF_METHOD_REPLACE = "REPLACE";
    
    public static final String RESTORE_PF_METHOD_MIGRATE = "MIGRATE";
    
    /**
     * USRCMD goes with PROPERTY_PROMOTION_IBMI_RESTORE_PF_USRCMD, the user command for restoring
     * objects. The &-variables below are the substitution tokens defined for IBM i promotion.
     */
    public static final String RESTORE_PF_METHOD_USRCMD  = "USRCMD";
     
    /*
     * Substitution variable for source library
     */
    public static final String SUBST_VAR_FROMLIB = "&S"; 
    
    /*
     * Substitution variable for target library
     */
    public static final String SUBST_VAR_TOLIB   = "&D"; 
    
     /*
     * Substitution variable for temporary name
     */
    public static final String SUBST_VAR_TEMPNAME = "&W";
    
     /* Substitution variable for object name
     */
    public static final String SUBST_VAR_OBJNAME = "&N"; 
     
     /* Substitution variable for object type
     */
    public static final String SUBST_VAR_OBJTYPE = "&T";
     
    /* Substitution variable for object attribute
     */
    public static final String SUBST_VAR_OBJATTR = "&A";
}
