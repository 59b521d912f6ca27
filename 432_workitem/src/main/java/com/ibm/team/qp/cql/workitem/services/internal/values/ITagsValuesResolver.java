package com.ibm.team.qp.cql.workitem.services.internal.values;

/**
 * 
 * Resolve a list of labels or Identifiers to Tags
 */
public interface ITagsValuesResolver extends IValuesResolver<String> {

}
