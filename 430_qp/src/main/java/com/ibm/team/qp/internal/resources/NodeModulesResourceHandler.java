/*
 * Serves bundle files under "node_modules/" through the contextual file handler.
 */
package com.ibm.team.qp.internal.resources;

public class NodeModulesResourceHandler extends AbstractContextualResourceHandler {

	@Override
	public String getContext() {
		return "node_modules"; //$NON-NLS-1$
	}
}
