/*
 * Wraps a work item query model in a query context whose query is created from that model by the
 * data query factory.
 */
package com.ibm.team.qp.data.queries.internal;

import com.ibm.team.qp.transport.IServiceProvider;
import com.ibm.team.repository.common.query.IDataQuery;
import com.ibm.team.workitem.common.internal.model.query.BaseWorkItemQueryModel;

public class WorkItemItemQueryContext extends WorkItemQueryContext {
    public WorkItemItemQueryContext(BaseWorkItemQueryModel.WorkItemQueryModel model, IServiceProvider serviceProvider) {
        // The query is built from the same model that is passed in, so the context's model and
        // query cannot diverge.
        super(model, IDataQuery.FACTORY.newInstance(model), serviceProvider);
    }
}
