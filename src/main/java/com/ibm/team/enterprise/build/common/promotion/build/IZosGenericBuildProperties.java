package com.ibm.team.enterprise.build.common.promotion.build;

/**
 * z/OS generic build keys. Only PROPERTY_PREVIEW_BUILD has an IBM i replacement in
 * PromotionBuildPropertyFactory.
 */
public interface IZosGenericBuildProperties {

    /**
     * Property name for enabling or disabling preview build
     */
    public static final String PROPERTY_PREVIEW_BUILD = "teamz" + ".build.dependency.previewBuild"; //$NON-NLS-1$ //$NON-NLS-2$
    
    /**
     * Property name for the build label prefix.
     */
    public static final String PROPERTY_BUILD_LABEL_PREFIX =  "buildLabelPrefix"; //$NON-NLS-1$
}
