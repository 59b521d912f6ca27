/*
 * Marker for filter pieces of a where clause; it declares no methods.
 */
package com.ibm.team.repository.service.rdf.internal.tyto.query.model.ast;

public interface IFilterSubPart extends IWhereQuerySubPart {

}
