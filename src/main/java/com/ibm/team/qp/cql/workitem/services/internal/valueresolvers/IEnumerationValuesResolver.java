/*
 * Fixes IValuesResolver's value type to enumeration literal identifiers; EnumerationValuesResolver
 * implements it.
 */
package com.ibm.team.qp.cql.workitem.services.internal.valueresolvers;

import com.ibm.team.workitem.common.model.ILiteral;
import com.ibm.team.workitem.common.model.Identifier;

public interface IEnumerationValuesResolver extends IValuesResolver<Identifier<? extends ILiteral>> {
}
