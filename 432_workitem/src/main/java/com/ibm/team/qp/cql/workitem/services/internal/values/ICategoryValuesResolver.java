package com.ibm.team.qp.cql.workitem.services.internal.values;

import com.ibm.team.workitem.common.model.ICategoryHandle;

/**
 * Resolve a list of labels or Identifiers to {@link ICategory} items
 */
public interface ICategoryValuesResolver extends IValuesResolver<ICategoryHandle> {

}
