/*
 * Fixes IValuesResolver's value type to work item handles for work item resolvers.
 */
package com.ibm.team.qp.cql.workitem.services.internal.valueresolvers;

import com.ibm.team.workitem.common.model.IWorkItemHandle;

public interface IWorkItemValuesResolver extends IValuesResolver<IWorkItemHandle> {
}
