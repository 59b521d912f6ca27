package com.ibm.team.qp.cql.workitem.services.internal.values;

import com.ibm.team.workitem.common.model.IDeliverableHandle;

/**
 * 
 * Resolve a list of labels or Identifiers to {@link IDeliverable} items
 */
public interface IDeliverableValuesResolver extends IValuesResolver<IDeliverableHandle> {

}
