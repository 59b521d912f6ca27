package com.ibm.team.enterprise.promotion.common.build;

/**
 * PROPERTY_PREVIEW_BUILD is a key in the factory's build definition map and becomes the IBM i id
 * for IBM i builds. PROPERTY_BUILD_LABEL_PREFIX has no mapping and is always used as is.
 */
public interface IZosGenericBuildProperties {
    /*
     * This is the property that contains the name of the build result that we run the preview promotion against
     */
    public static final String PROPERTY_PREVIEW_BUILD = "teamz.build.dependency.previewBuild"; //$NON-NLS-1$	

    /*
     * This is the name of the build label prefix parameter.
     */
    public static final String PROPERTY_BUILD_LABEL_PREFIX = "buildLabelPrefix";
}
