package com.ibm.team.enterprise.zos.build.common.builddefinition;

/**
 * Some build property definitions for the Ant build framework translator.
 */
public interface IAntzConfigurationElement extends ICommonBuildConfigurationElement {
    
    /**
     * Build configuration element id.
     */
    public static final String ELEMENT_ID = "com.ibm.teamz.build.ant"; //$NON-NLS-1$

    /**
     * Property name for MVS path to Ant.
     */
    public static final String PROPERTY_ANT_HOME = "teamz.build.ant.antHome"; //$NON-NLS-1$

    /**
     * Property name for MVS path to Java.
     */
    public static final String PROPERTY_JAVA_HOME = "teamz.build.ant.javaHome"; //$NON-NLS-1$

    /**
     * Property for MVS buildfile / script object
     */
    public static final String PROPERTY_BUILD_FILE = "teamz.build.ant.buildFile"; //$NON-NLS-1$

    /**
     * Property name for build targets to execute.
     */
    public static final String PROPERTY_BUILD_TARGETS = "teamz.build.ant.targets"; //$NON-NLS-1$
    
    /**
     * Property name for ant arguments to pass.
     */
    public static final String PROPERTY_ANT_ARGS = "teamz.build.ant.antArgs"; //$NON-NLS-1$
    
    /**
     * Property name for java arguments to pass.
     */
    public static final String PROPERTY_JAVA_VM_ARGS = "teamz.build.ant.javaVMArgs"; //$NON-NLS-1$

    /**
     * Property name for ant working directory.
     */
    public static final String PROPERTY_WORKING_DIR = "teamz.build.ant.workingDir"; //$NON-NLS-1$
    
    /**
     * Property name to indicate if ant build should create build maps.
     */
    public static final String PROPERTY_CREATE_BUILD_MAPS = "teamz.build.ant.createBuildMaps"; //$NON-NLS-1$
    
    /**
     * Property name for MVS ant properties file.
     */
    public static final String PROPERTY_PROPERTIES_FILE = "teamz.build.ant.propertiesFile"; //$NON-NLS-1$
    
    /**
     * Property name for USE_GENERATED to indicate if the xml buildFile should be 
     * overwritten by a generated buildFile.
     */
    public static final String PROPERTY_USE_GENERATED = "teamz.build.ant.useGeneratedBuildFile"; //$NON-NLS-1$
 
    /**
     * Property name for the buildOrder to indicate the UUID(s) of the files 
     * to be primarily sorted by.  First UUID has priority over the others in 
     * the list.
     */
    public static final String PROPERTY_BUILD_ORDER = "teamz.build.ant.buildOrder"; //$NON-NLS-1$
    
    /**
     * Property name for the buildableSubset to indicate which files should be
     * included in the build list.
     */
    public static final String PROPERTY_BUILDABLE_SUBSET = "teamz.build.ant.buildableSubset"; //$NON-NLS-1$
    
}
