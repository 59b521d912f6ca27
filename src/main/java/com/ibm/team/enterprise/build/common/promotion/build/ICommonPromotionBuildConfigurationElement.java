package com.ibm.team.enterprise.build.common.promotion.build;

/**
 * Property keys shared by the z/OS and IBM i promotion elements, which both extend this interface.
 * PromotionBuildPropertyFactory has no IBM i mapping for any of these keys, so they are used
 * unchanged on both platforms.
 */
public interface ICommonPromotionBuildConfigurationElement {

    /**
     * Property name for the source definition containing the list of system definition operations to perform
     * to promote from outside of SCM.
     */
    public static final String PROPERTY_SOURCE_DEFINITION = "team.enterprise.promotion.sourceDefinition"; //$NON-NLS-1$

    /**
     * Property name for the target definition containing the list of system definition operations to perform
     * to promote from outside of SCM.
     */
    public static final String PROPERTY_TARGET_DEFINITION = "team.enterprise.promotion.targetDefinition"; //$NON-NLS-1$

    /**
     * Property name for the list of components that can be promoted by this build definition.
     */
    public static final String PROPERTY_COMPONENT_LIST = "team.enterprise.promotion.componentList"; //$NON-NLS-1$

    /**
     * Property name for the destination path for outputs from the build.
     */
    public static final String PROPERTY_DESTINATION_PATH = "team.enterprise.promotion.destinationPath"; //$NON-NLS-1$

    /**
     * Property name for the source build result used to promote from outside of SCM.
     */
    public static final String PROPERTY_SOURCE_BUILD_RESULT = "team.enterprise.promotion.sourceBuildResult"; //$NON-NLS-1$

}
