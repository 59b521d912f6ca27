package com.ibm.team.enterprise.ibmi.build.common.builddefinition;

/**
 * Contribution point identifiers for the IBM i AntBuild configuration element.
 */
public interface IAntConfigurationElement {
	/**
	 * IBM i Ant build definition dtd identifier
	 */
	public static final String ELEMENT_ID = "com.ibm.teamp.build.ant";     //$NON-NLS-1$

	/**
	 * Path to ANT home directory
	 */
	public static final String PROPERTY_ANT_HOME = "teamp.build.ant.antHome";   //$NON-NLS-1$

	/**
	 * Path to JAVA home directory
	 */
	public static final String PROPERTY_JAVA_HOME = "teamp.build.ant.javaHome";   //$NON-NLS-1$

	/**
	 * Arguments to build process
	 */
	public static final String PROPERTY_ANT_ARGS = "teamp.build.ant.antArgs";   //$NON-NLS-1$

	/**
	 * Arguments to JAVA for the build process
	 */
	public static final String PROPERTY_JAVA_VM_ARGS = "teamp.build.ant.javaVMArgs";   //$NON-NLS-1$

	/**
	 * Name of file to use as the build script
	 */
	public static final String PROPERTY_BUILD_FILE = "teamp.build.ant.buildFile";   //$NON-NLS-1$

	/**
	 * Name of the working directory
	 */
	public static final String PROPERTY_WORKING_DIR = "teamp.build.ant.workingDir";   //$NON-NLS-1$

	/**
	 * Build targets
	 */
	public static final String PROPERTY_BUILD_TARGETS = "teamp.build.ant.targets";   //$NON-NLS-1$

	/**
	 * Name of the properties file for the build
	 */
	public static final String PROPERTY_PROPERTIES_FILE = "teamp.build.ant.propertiesFile";   //$NON-NLS-1$

	/**
	 * Whether build maps are created
	 */
	public static final String PROPERTY_CREATE_BUILD_MAPS = "teamp.build.ant.createBuildMaps";

	/**
	 * Whether the generated build file is used
	 */
	public static final String PROPERTY_USE_GENERATED = "teamp.build.ant.useGeneratedBuildFile";

	/**
	 * Build order of the language definitions, encoded as &lt;uuid&gt;:&lt;Y/N&gt;
	 * tokens separated by ';'
	 */
	public static final String PROPERTY_BUILD_ORDER = "teamp.build.ant.buildOrder";

	/**
	 * Buildable subset flag
	 */
	public static final String PROPERTY_BUILDABLE_SUBSET = "teamp.build.ant.buildableSubset";
}
