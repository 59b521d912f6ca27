package com.ibm.team.enterprise.build.common;

import com.ibm.team.build.common.model.BuildPhase;

/**
 * <p>
 * Constants for the configuration element used to configure additional 
 * output publishing by the file host build agent.
 * </p>
 * 
 */
public interface IOutputPublishingConfigurationElement {

	/**
	 * As in the SCM element, the ID is this interface's qualified name written out as a literal.
	 */
	public static final String ELEMENT_ID = "com.ibm.team.enterprise.build.common.IOutputPublishingConfigurationElement"; //$NON-NLS-1$

	/**
	 * UNSPECIFIED ties this element to no single build phase, unlike the SCM element's PRE_BUILD.
	 */
	public static final BuildPhase BUILD_PHASE = BuildPhase.UNSPECIFIED;

	public static final String PROPERTY_PUBLISH_OUTPUTS = "team.enterprise.build.publishoutputs"; //$NON-NLS-1$
	
    public static final String PROPERTY_PUBLISH_OUTPUTS_FOR_ERROR_ONLY = "team.enterprise.build.publishoutputs.erroronly"; //$NON-NLS-1$

    public static final String PROPERTY_PUBLISH_LOGS_AS_ZIPS = "team.enterprise.build.publishoutputs.successfulLogsAsZips"; //$NON-NLS-1$

    public static final String PROPERTY_PUBLISH_BATCH_SIZE = "team.enterprise.build.publishoutputs.batchsize"; //$NON-NLS-1$

	public static final int PUBLISH_DEFAULT_BATCH_SIZE = 10;
}
