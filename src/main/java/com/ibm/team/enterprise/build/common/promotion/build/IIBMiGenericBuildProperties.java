package com.ibm.team.enterprise.build.common.promotion.build;

/**
 * IBM i build property keys. PromotionBuildPropertyFactory substitutes PROPERTY_PREVIEW_BUILD for
 * IZosGenericBuildProperties.PROPERTY_PREVIEW_BUILD on IBM i definitions. The other keys here have
 * no z/OS counterpart and are read as they are.
 */
public interface IIBMiGenericBuildProperties {

    /**
     * Property name for enabling or disabling preview build
     */
    public static final String PROPERTY_PREVIEW_BUILD = "team.enterprise" + ".build.dependency.previewBuild"; //$NON-NLS-1$ //$NON-NLS-2$

    /**
     * Property name indicating the executable containing a list of pre-commands to execute
     * prior to the component processing step.
     */
    public static final String PROPERTY_PRE_COMMAND = "team.enterprise.promotion.ibmi.preCommand";

    /**
     * Property name indicating the executable containing a list of post-commands to execute after
     * completion of the component processing step.
     */
    public static final String PROPERTY_POST_COMMAND = "team.enterprise.promotion.ibmi.postCommand";

    /**
     * Property name for setting the ASP
     */
    public static final String PROPERTY_SET_ASP = "team.enterprise.ibmi.setASP"; //$NON-NLS-1$

    /**
     * Property name for the ASP name
     */
    public static final String PROPERTY_ASP_NAME = "team.enterprise.ibmi.ASPName"; //$NON-NLS-1$

}
