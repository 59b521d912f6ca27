/*
 * Gives ARQ a new TdbDescribeHandler on every create call, so each describe run gets its own
 * fields from start.
 */
package com.ibm.team.jfs.rdf.internal.jena.tdb.describe;

import com.hp.hpl.jena.sparql.core.describe.DescribeHandler;
import com.hp.hpl.jena.sparql.core.describe.DescribeHandlerFactory;

public class TdbDescribeHandlerFactory implements DescribeHandlerFactory
{

	@Override
	public DescribeHandler create()
	{
		return new TdbDescribeHandler();
	}

}
