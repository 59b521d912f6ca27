package com.ibm.team.enterprise.zos.build.common.builddefinition;

/**
 * This interface defines the specific properties for the z/OS Job Output Publishing
 *
 */
public interface IJobOutputPublishingConfigurationElement {

    /**
     * Build configuration element id.
     */
    public static final String ELEMENT_ID = "com.ibm.teamz.build.joboutput.publishing"; //$NON-NLS-1$
    
    /**
     * Property name to enable publishing outputs.
     */
    public static final String PROPERTY_PUBLISH_OUTPUTS = "teamz.build.publishoutputs"; //$NON-NLS-1$

    /**
     * Property name to enable publishing outputs only if job returns with error.
     */
    public static final String PROPERTY_PUBLISH_OUTPUTS_FOR_ERROR_ONLY = "teamz.build.publishoutputs.erroronly"; //$NON-NLS-1$
    
}
