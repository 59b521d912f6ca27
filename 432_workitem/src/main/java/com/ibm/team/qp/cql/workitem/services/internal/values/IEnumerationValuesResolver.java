package com.ibm.team.qp.cql.workitem.services.internal.values;

import com.ibm.team.workitem.common.model.ILiteral;
import com.ibm.team.workitem.common.model.Identifier;

/**
 * Resolve a list of labels or Identifiers to {@link ILiteral}
 *
 */
public interface IEnumerationValuesResolver extends IValuesResolver<Identifier<? extends ILiteral>> {

}
