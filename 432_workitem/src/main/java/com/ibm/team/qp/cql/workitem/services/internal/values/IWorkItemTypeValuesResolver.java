package com.ibm.team.qp.cql.workitem.services.internal.values;

/**
 * 
 * Resolve a list of labels or Identifiers to WorkItemTypes
 */
public interface IWorkItemTypeValuesResolver extends IValuesResolver<String> {

}
