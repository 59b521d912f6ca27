/*
 * Marker type for a query's from part, adding no methods.
 */
package com.ibm.team.repository.service.rdf.internal.tyto.query.model.ast;

public interface IFromQueryPart extends IQueryPart {

}
