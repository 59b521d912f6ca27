/*
 * Turns a SPARQL string into an ITripleQuery through one method.
 */
package com.ibm.team.repository.service.rdf.internal.tyto.query.model.ast;

public interface IQueryParser {

	public ITripleQuery parse(String sparql);
	
}
