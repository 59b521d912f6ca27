/*
 * Gives ARQ a new FilteredDescribeBNodeClosure on each create call, so no handler shares the state
 * set by start.
 */
package com.ibm.team.jis.lqe.dataset.tdb;

import com.hp.hpl.jena.sparql.core.describe.DescribeHandler;
import com.hp.hpl.jena.sparql.core.describe.DescribeHandlerFactory;

public class FilteredDescribeBNodeClosureFactory implements DescribeHandlerFactory {
    @Override
    public DescribeHandler create() {
        return new FilteredDescribeBNodeClosure();
    }
}
