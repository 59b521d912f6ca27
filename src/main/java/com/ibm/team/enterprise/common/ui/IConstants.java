/*
 * Shared UI constants: the default build report page size, an empty string, a default ISPF gateway
 * script path and a dialog settings key.
 */
package com.ibm.team.enterprise.common.ui;

/**
 * Program Model UI constants
 * 
 *
 */
public interface IConstants {
	public static final int BUILD_REPORT_DEFAULT_PAGE_SIZE = 500;
	public final static String EMPTY = "";  //$NON-NLS-1$

	public static final String DEFAULT_ISPF_GATEWAY = "/etc/jazz/ccm/startispf.sh"; //$NON-NLS-1$
	public final static String DIALOG_SETTINGS_ISPF_GATEWAY_SCRIPT = "dialogSettingsIspfGatewayScript"; //$NON-NLS-1$
}
