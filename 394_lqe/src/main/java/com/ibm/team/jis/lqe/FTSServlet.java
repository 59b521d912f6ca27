/*
 * Reuses SparqlServlet unchanged, except that isFTSEnabled always returns true.
 */
package com.ibm.team.jis.lqe;

public class FTSServlet extends SparqlServlet {

	private static final long serialVersionUID = 1L;

	@Override
	protected boolean isFTSEnabled() {
		return true;
	}
}
