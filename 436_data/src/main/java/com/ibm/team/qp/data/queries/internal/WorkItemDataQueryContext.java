/*
 * Wraps a work item query model in a query context whose query is created from that model by the
 * item query factory.
 */
package com.ibm.team.qp.data.queries.internal;

import com.ibm.team.qp.transport.IServiceProvider;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.workitem.common.internal.model.query.BaseWorkItemQueryModel;

public class WorkItemDataQueryContext extends WorkItemQueryContext {
    public WorkItemDataQueryContext(BaseWorkItemQueryModel.WorkItemQueryModel model, IServiceProvider serviceProvider) {
        // The factory builds the query from the same model that is passed in, so model and query
        // always match.
        super(model, IItemQuery.FACTORY.newInstance(model), serviceProvider);
    }
}
