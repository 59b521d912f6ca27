package com.ibm.team.enterprise.promotion.common.build;

/**
 * IBM i counterparts of IZosGenericBuildProperties. PromotionBuildPropertyFactory maps only
 * PROPERTY_PREVIEW_BUILD from its z/OS id to this one. The other ids here are used under these
 * names as they stand.
 */
public interface IIBMiGenericBuildProperties {
    /*
     * This is the property that contains the name of the build result that we run the preview promotion against
     */
    public static final String PROPERTY_PREVIEW_BUILD = "team.enterprise.build.dependency.previewBuild"; //$NON-NLS-1$

    public static final String PROPERTY_PRE_COMMAND = "team.enterprise.promotion.ibmi.preCommand"; //$NON-NLS-1$

    public static final String PROPERTY_POST_COMMAND = "team.enterprise.promotion.ibmi.postCommand"; //$NON-NLS-1$

    public static final String PROPERTY_SET_ASP = "team.enterprise.ibmi.setASP"; //$NON-NLS-1$

    public static final String PROPERTY_ASP_NAME = "team.enterprise.ibmi.ASPName"; //$NON-NLS-1$
}
