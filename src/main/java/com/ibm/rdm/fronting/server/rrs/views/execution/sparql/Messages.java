package com.ibm.rdm.fronting.server.rrs.views.execution.sparql;

import org.eclipse.osgi.util.NLS;

/**
 * The texts of this package. An object of this class, with its fields filled from the bundle in the
 * locale of the request being served, is given by RRSNLS.getNLS(Messages.class).
 */
public class Messages extends NLS {

	public static final String BUNDLE_NAME = "com.ibm.rdm.fronting.server.rrs.views.execution.sparql.messages"; //$NON-NLS-1$

	private Messages() {
	}

	public String QueryUtil_11;
	public String QueryUtil_7;
	public String QueryUtil_8;
	public String QueryUtil_9;
	public String SparqlFragment_0;
	public String SparqlFragment_1;
	public String SparqlFragment_2;
	public String SparqlFragment_3;
}
