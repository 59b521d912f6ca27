package com.ibm.team.enterprise.promotion.common.build;

/**
 * Common property ids used by Promotion build configuration elements.
 */
public interface ICommonPromotionBuildConfigurationElement {

    /**
     * The property id of the source definition property. Source definition should contain connection information to a
     * deployment source system.
     */
    public static final String PROPERTY_SOURCE_DEFINITION = "team.enterprise.promotion.sourceDefinition"; //$NON-NLS-1$

    /**
     * The property id of the target definition property. Target definition should contain connection information to a
     * deployment destination system.
     */
    public static final String PROPERTY_TARGET_DEFINITION = "team.enterprise.promotion.targetDefinition"; //$NON-NLS-1$

    /**
     * The property id of the component list property.
     */
    public static final String PROPERTY_COMPONENT_LIST = "team.enterprise.promotion.componentList"; //$NON-NLS-1$

    /**
     * The property id of the desination path property. The source of the build will be deployed to the destination
     * path.
     */
    public static final String PROPERTY_DESTINATION_PATH = "team.enterprise.promotion.destinationPath"; //$NON-NLS-1$

    /**
     * The property id of the source build result property.
     */
    public static final String PROPERTY_SOURCE_BUILD_RESULT = "team.enterprise.promotion.sourceBuildResult"; //$NON-NLS-1$
}
