/*
 * Declares string keys and fixed values for one build configuration element: its identifier, the
 * BUILD phase it is tied to, and property names for launching Ant, choosing a generated script,
 * failing on errors, and pre- and post-build commands. Holds no state or logic; the keys are read
 * by other code.
 */
package com.ibm.team.enterprise.ibmi.build.common;

import com.ibm.team.build.common.model.BuildPhase;

/**
 * TeamP ANT build configuration element's constants
 */
public interface IIBMiAntConfigurationElement {

	/** Element identifier */
	public static final String ELEMENT_ID = "com.ibm.teami.build.iant"; //$NON-NLS-1$

	/** The phase when this invokes the ANT script to perform a build.  */
	public static final BuildPhase BUILD_PHASE = BuildPhase.BUILD;
	
	/**
	 * These nine keys share the com.ibm.team.build.ant prefix, while the keys below use
	 * com.ibm.teami.build.ant, so the two groups cannot collide.
	 */
	public static final String PROPERTY_ANT_ARGS = "com.ibm.team.build.ant.antArgs";
    public static final String PROPERTY_INCLUDE_TOOLKIT = "com.ibm.team.build.ant.includeToolkit";
    public static final String PROPERTY_ANT_HOME = "com.ibm.team.build.ant.antHome";
    public static final String PROPERTY_BUILD_FILE = "com.ibm.team.build.ant.buildFile";
    public static final String PROPERTY_BUILD_TARGETS = "com.ibm.team.build.ant.targets";
    public static final String PROPERTY_JAVA_HOME = "com.ibm.team.build.ant.javaHome";
    public static final String PROPERTY_JAVA_VM_ARGS = "com.ibm.team.build.ant.javaVMArgs";
    public static final String PROPERTY_WORKING_DIR = "com.ibm.team.build.ant.workingDir";
    public static final String PROPERTY_PROPERTIES_FILE = "com.ibm.team.build.ant.propertiesFile";
    
    public static final String PROPERTY_USE_GENERATED_SCRIPT = "com.ibm.teami.build.ant.generated";
    /**
     * Key is the generated-script key plus ".loadDirectory", keeping related settings grouped
     * under one name.
     */
    public static final String PROPERTY_GENERATED_LOAD_DIRECTORY = "com.ibm.teami.build.ant.generated.loadDirectory";
    
    public static final String PROPERTY_FAIL_ON_ERROR = "com.ibm.teami.build.ant.failOnError";
    /**
     * Level key extends the failOnError key with ".level", pairing a flag with its threshold.
     */
    public static final String PROPERTY_FAIL_ON_ERROR_LEVEL = "com.ibm.teami.build.ant.failOnError.level";
    
    /**
     * The ".icmd" segment makes these command-level keys distinct from the failOnError pair above,
     * so each can be set separately.
     */
    public static final String PROPERTY_FAIL_ON_ERROR_COMMAND = "com.ibm.teami.build.ant.icmd.failOnError";
    public static final String PROPERTY_FAIL_ON_ERROR_LEVEL_COMMAND = "com.ibm.teami.build.ant.icmd.failOnError.level";

    /**
     * A pre-IBuild command to launch prior to running the build
     */
    public static final String PROPERTY_PRE_BUILD_COMMAND = "teami.preBuildCommand";
	
	/**
	 * A post-IBuild command to launch after running the build
	 */
	public static final String PROPERTY_POST_BUILD_COMMAND = "teami.postBuildCommand";
}
