package com.ibm.rdm.fronting.server.common;

import org.eclipse.osgi.util.NLS;

/**
 * The texts of this package. An object of this class, with its fields filled from the bundle in the
 * locale of the request being served, is given by RRSNLS.getNLS(CommonMessages.class).
 */
public class CommonMessages extends NLS {

	public static final String BUNDLE_NAME = "com.ibm.rdm.fronting.server.common.commonMessages"; //$NON-NLS-1$

	private CommonMessages() {
	}

	public String MultiRequestInvalidMethod;
	public String OSLC20ServiceDescriptor_10;
	public String OSLC20ServiceDescriptor_11;
	public String OSLC20ServiceDescriptor_12;
	public String OSLC20ServiceDescriptor_14;
	public String OSLC20ServiceDescriptor_18;
	public String OSLC20ServiceDescriptor_19;
	public String OSLC20ServiceDescriptor_3;
	public String OSLC20ServiceDescriptor_5;
	public String OSLC20ServiceDescriptor_7;
	public String OSLC20ServiceDescriptor_9;
	public String PathTrasversal_Vulnerability;
	public String PathTrasversal_Vulnerability_EmptyFile;
	public String PathTrasversal_Vulnerability_Request_Log;
	public String Review_Created_By;
	public String SafeUrl_Vulnerability_Exception_Log;
	public String SafeUrl_Vulnerability_Request_Log;
}
