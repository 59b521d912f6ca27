package com.ibm.team.enterprise.build.common;

import com.ibm.team.build.common.model.BuildPhase;

/**
 * IEnterpriseGatewayConfigurationElement defines the build properties used for Enterprise builds that
 * use the zSystems Gateway to trigger builds.
 *
 */
public interface IEnterpriseGatewayConfigurationElement {

	/**
	 * This literal matches the interface's fully qualified name but is not derived from it. Moving
	 * or renaming the interface does not update it.
	 */
	public static final String ELEMENT_ID = "com.ibm.team.enterprise.build.common.IEnterpriseGatewayConfigurationElement"; //$NON-NLS-1$

	/**
	 * Gateway settings are not tied to any particular build phase.
	 */
	public static final BuildPhase BUILD_PHASE = BuildPhase.UNSPECIFIED;

	/**
	 * zSystems Gateway User Account number
	 */
	public static final String PROPERTY_GATEWAY_ACCOUNTNUM = "team.enterprise.gateway.acctnum"; //$NON-NLS-1$

	/**
	 * Enable use of zSystems Gateway.  Valid values are true and false.  Default is false.
	 */
	public static final String PROPERTY_GATEWAY_ENABLED = "team.enterprise.gateway.enabled"; //$NON-NLS-1$

	/**
	 * zSystems Gateway Group id
	 */
	public static final String PROPERTY_GATEWAY_GROUPID = "team.enterprise.gateway.groupid"; //$NON-NLS-1$

	/**
	 * zSystems Gateway Proc Name
	 */
	public static final String PROPERTY_GATEWAY_PROCNAME = "team.enterprise.gateway.procname"; //$NON-NLS-1$

	/**
	 * zSystems Gateway Region Size
	 */
	public static final String PROPERTY_GATEWAY_REGIONSZ = "team.enterprise.gateway.regionsz"; //$NON-NLS-1$

	/**
	 * zSystems Gateway STEPLIB.  Set to your steplibs, separated by commas
	 */
	public static final String PROPERTY_GATEWAY_STEPLIB = "team.enterprise.gateway.steplib"; //$NON-NLS-1$

	/**
	 * Boolean toggle for Gateway debug.
	 */
	public static final String PROPERTY_GATEWAY_DEBUG = "team.enterprise.gateway.debug"; //$NON-NLS-1$

	/**
	 * Boolean toggle for Gateway trace.
	 */
	public static final String PROPERTY_GATEWAY_TRACE = "team.enterprise.gateway.trace"; //$NON-NLS-1$

	/**
	 * Set to 47 to capture Gateway RTC logging. 
	 */
	public static final String PROPERTY_GATEWAY_DEBUG_SET = "team.enterprise.gateway.debug.set"; //$NON-NLS-1$

	/**
	 * Boolean toggle for Gateway PZX.
	 */
	public static final String PROPERTY_GATEWAY_ISPZXENV = "team.enterprise.gateway.ispzxenv"; //$NON-NLS-1$

	/**
	 * zSystems Gateway Loglevel (0-6)
	 */
	public static final String PROPERTY_GATEWAY_LOGLEVEL = "team.enterprise.gateway.loglevel"; //$NON-NLS-1$

	/**
	 * Set RTC gateway assembler logging.  Need 47 as well to collect logs.
	 */
	public static final String DEBUG_GATEWAY_LOGLEVEL = "47"; //$NON-NLS-1$

	/**
	 * Set RTC gateway PING.  
	 */
	public static final String PROPERTY_GATEWAY_PING = "team.enterprise.gateway.ping"; //$NON-NLS-1$

}
