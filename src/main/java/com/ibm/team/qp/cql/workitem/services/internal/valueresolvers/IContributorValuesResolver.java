/*
 * Fixes IValuesResolver's value type to contributor handles for contributor resolvers.
 */
package com.ibm.team.qp.cql.workitem.services.internal.valueresolvers;

import com.ibm.team.repository.common.IContributorHandle;

public interface IContributorValuesResolver extends IValuesResolver<IContributorHandle> {
}
