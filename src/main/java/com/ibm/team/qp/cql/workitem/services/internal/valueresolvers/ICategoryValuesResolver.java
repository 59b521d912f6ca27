/*
 * Fixes IValuesResolver's value type to category handles for category resolvers.
 */
package com.ibm.team.qp.cql.workitem.services.internal.valueresolvers;

import com.ibm.team.workitem.common.model.ICategoryHandle;

public interface ICategoryValuesResolver extends IValuesResolver<ICategoryHandle> {
}
