/*
 * Shared string constants: the text encoding, the OSLC core version header and its 2.0 value, and
 * names for the event receiver, compare provider, discovery and explorer services.
 */
package com.ibm.team.vvc.sdk.core.models.internal;

public interface IConstants {
	public static final String TEXT_ENCODING = "UTF-8"; //$NON-NLS-1$
	public static final String OSLC_CORE_VERSION_HEADER = "OSLC-Core-Version";	//$NON-NLS-1$
	public static final String OSLC_CORE_VERSION_2 = "2.0"; //$NON-NLS-1$
	public static final String VVC_EVENT_RECEIVER_SERVICE = "vvcEventReceiver"; //$NON-NLS-1$
	public static final String VVC_COMPARE_PROVIDER_SERVICE = "vvcCompareProvider"; //$NON-NLS-1$
	public static final String DISCOVERY = "discovery"; //$NON-NLS-1$
	public static final String EXPLORER_FRONTING_NAME = "explore"; //$NON-NLS-1$
}
