package com.ibm.team.enterprise.ibmi.build.common.builddefinition;

/**
 * Contribution point identifiers for the Dependency Ant Build configuration
 * element. It uses the same properties as the
 * {@link IAntConfigurationElement}.
 */
public interface IDependencyBuildConfigurationElement {

    /**
     * Identifier of the dependency build definition configuration element.
     */
    public static final String ELEMENT_ID = "com.ibm.teamp.build.dependency"; //$NON-NLS-1$

    /**
     * Identifier of the dependency build template.
     */
    public static final String TEMPLATE_ID = "com.ibm.teamp.build.dependency.template"; //$NON-NLS-1$

    /**
     * These property keys repeat the strings in IAntConfigurationElement, so one stored value is
     * read under either interface. Change a key in both places or the two definitions stop sharing
     * it.
     */
    public static final String PROPERTY_ANT_HOME = "teamp.build.ant.antHome"; //$NON-NLS-1$

    public static final String PROPERTY_ANT_ARGS = "teamp.build.ant.antArgs"; //$NON-NLS-1$

    public static final String PROPERTY_JAVA_VM_ARGS = "teamp.build.ant.javaVMArgs"; //$NON-NLS-1$

    public static final String PROPERTY_JAVA_HOME = "teamp.build.ant.javaHome"; //$NON-NLS-1$

    public static final String PROPERTY_BUILD_FILE = "teamp.build.ant.buildFile"; //$NON-NLS-1$

    public static final String PROPERTY_WORKING_DIR = "teamp.build.ant.workingDir"; //$NON-NLS-1$

    public static final String PROPERTY_BUILD_TARGETS = "teamp.build.ant.targets"; //$NON-NLS-1$

    public static final String PROPERTY_PROPERTIES_FILE = "teamp.build.ant.propertiesFile"; //$NON-NLS-1$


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
