/*
 * A where-clause sub part that is itself a complete query.
 */
package com.ibm.team.repository.service.rdf.internal.tyto.query.model.ast;

public interface ITripleQuerySubPart extends IWhereQuerySubPart, ITripleQuery {

}
