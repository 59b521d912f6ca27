package com.ibm.rdm.fronting.server.rrs.views.execution.grid;

import org.eclipse.osgi.util.NLS;

/**
 * The texts of this package. An object of this class, with its fields filled from the bundle in the
 * locale of the request being served, is given by RRSNLS.getNLS(Messages.class).
 */
public class Messages extends NLS {

	public static final String BUNDLE_NAME = "com.ibm.rdm.fronting.server.rrs.views.execution.grid.messages"; //$NON-NLS-1$

	private Messages() {
	}

	public String GridViewExecutor_0;
	public String GridViewExecutor_11;
	public String GridViewExecutor_13;
	public String GridViewExecutor_15;
	public String GridViewExecutor_17;
	public String GridViewExecutor_2;
	public String GridViewExecutor_4;
	public String GridViewExecutor_5;
	public String GridViewExecutor_6;
}
