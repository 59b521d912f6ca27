package com.ibm.team.lpa.tests.util;

import com.ibm.team.lpa.tests.common.TestConfig;

public class LpaUriConstants
{
	private LpaUriConstants()
	{
		// Do nothing
	}
	
	
	/**
	 * Read once at class load. It must stay declared above the URIs below, since static fields
	 * initialise in textual order.
	 */
	private static final String LPA_FRONTSIDE_URI = TestConfig.INSTANCE.getLpaFrontsideUrl();
	
	/**
	 * Constant for the LPA Frontside projects uri.
	 */		
	public static final String LPA_PROJECTS_URI = LPA_FRONTSIDE_URI + "/projects";		 //$NON-NLS-1$
	
	/**
	 * Constant for the LPA Frontside whoami uri.
	 */
	public static final String LPA_WHOAMI_URI = LPA_FRONTSIDE_URI + "/whoami"; 			//$NON-NLS-1$
	
	/**
	 * Constant for the LPA Frontside Templates uri.
	 */
	public static final String LPA_TEMPLATES_URI = LPA_FRONTSIDE_URI + "/templates";		//$NON-NLS-1$
}
