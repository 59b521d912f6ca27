/*
 * Resolves a qualified name to a full string through one method.
 */
package com.ibm.team.repository.service.rdf.internal.tyto.query.model.ast;

public interface IUriResolver {
	
	public String resolveQName(String qName);
	
}
