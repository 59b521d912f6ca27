/*
 * Maps a prefix to a URI string through one method.
 */
package com.ibm.team.repository.service.rdf.internal.tyto.query.model.ast;

public interface IPrefixResolver {
	
	public String resolveUri(String prefix);
	
}
