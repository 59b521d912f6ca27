package com.ibm.team.reports.ide.ui.internal.nodes;

import com.ibm.team.reports.common.IReportQueryDescriptor;

/**
 * A query node 
 */
public class QueryNode extends CoreNode {

    /**
     * Creates a new query node
     * 
     * @param query the query
     */
    public QueryNode(IReportQueryDescriptor query) {
        super(query);
    }
    
    @Override
    public IReportQueryDescriptor getDescriptor() {
        // This cast holds because the only constructor takes a query descriptor.
        return (IReportQueryDescriptor)super.getDescriptor();
    }
    
}
