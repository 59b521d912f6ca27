/*
 * Ties a functor to a URI pattern and tests request URIs against it.
 */
package com.ibm.team.repository.service.rdf.api.services;

public interface IRestFunctorDescriptor {
	

	String getRestFunctorUri();
	
	public boolean matchesUriPattern(String uriPattern);

}
