package com.ibm.team.qp.cql.workitem.services.internal.values;

import com.ibm.team.repository.common.IContributorHandle;

/**
 * 
 * Resolve a list of labels or Identifiers to {@link IContributor} items
 */
public interface IContributorValuesResolver extends IValuesResolver<IContributorHandle> {

}
