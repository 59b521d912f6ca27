/*
 * Gives ARQ a new ReducedDescribeHandler on each create call, so each handler keeps its own
 * fields.
 */
package com.ibm.team.jfs.rdf.internal.jena.describe;

import com.hp.hpl.jena.sparql.core.describe.DescribeHandler;
import com.hp.hpl.jena.sparql.core.describe.DescribeHandlerFactory;

public class ReducedDescribeHandlerFactory implements DescribeHandlerFactory {

	@Override
	public DescribeHandler create() {
		return new ReducedDescribeHandler();
	}
}
