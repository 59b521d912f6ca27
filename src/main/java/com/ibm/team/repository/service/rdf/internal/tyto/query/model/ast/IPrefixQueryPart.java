/*
 * Marker type for a query's prefix part, adding no methods.
 */
package com.ibm.team.repository.service.rdf.internal.tyto.query.model.ast;

public interface IPrefixQueryPart extends IQueryPart {

}
