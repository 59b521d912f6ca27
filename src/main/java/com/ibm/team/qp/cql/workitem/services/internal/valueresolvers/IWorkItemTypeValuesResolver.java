/*
 * Fixes IValuesResolver's value type to strings for work item type resolvers.
 */
package com.ibm.team.qp.cql.workitem.services.internal.valueresolvers;

public interface IWorkItemTypeValuesResolver extends IValuesResolver<String> {
}
