/*
 * Fixes IValuesResolver's value type to deliverable handles for deliverable resolvers.
 */
package com.ibm.team.qp.cql.workitem.services.internal.valueresolvers;

import com.ibm.team.workitem.common.model.IDeliverableHandle;

public interface IDeliverableValuesResolver extends IValuesResolver<IDeliverableHandle> {
}
