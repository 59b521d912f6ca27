/*
 * Shared constant values for the UI code.
 */
package com.ibm.team.enterprise.common.ui.util;

public interface IConstants {
	public static final String EMPTY = ""; //$NON-NLS-1$
	
	/**
	 * Number of entries shown on one build report page unless configured otherwise.
	 */
	public static final int BUILD_REPORT_DEFAULT_PAGE_SIZE = 500;
	
	public static final String DEFAULT_ISPF_GATEWAY = "/etc/jazz/ccm/startispf.sh"; //$NON-NLS-1$

	public static final String DIALOG_SETTINGS_ISPF_GATEWAY_SCRIPT = "dialogSettingsIspfGatewayScript"; //$NON-NLS-1$

}
