/*
 * Declares a lookup table of REST functors split by HTTP method: GET, PUT, POST, DELETE and HEAD
 * each get the same four operations. These register a functor under a URI, fetch one by exact URI,
 * list all registered ones, and select those matching a URI pattern. In RestFunctorRegistry each
 * HTTP method has its own store, so a functor put for GET is not seen by the POST lookups.
 */
package com.ibm.team.repository.service.rdf.api.services.registry;

import com.ibm.team.repository.service.rdf.api.services.IRestFunctor;

/**
 * A registry for RDF REST functors
 */
public interface IRestFunctorRegistry {

	public IRestFunctor[] getGetRestFunctorsAsArray();	

	public IRestFunctor getGetRestFunctor(String uri);

	/**
	 * Pattern selection is separate from the exact-URI lookup. The shown implementation tests the
	 * pattern against each functor's descriptor, not against the URIs the functors were registered
	 * under.
	 */
	public IRestFunctor[] getMatchingGetRestFunctors(String uriPattern);

	public void putGetRestFunctor(String uri, IRestFunctor servce);
	
	
	public IRestFunctor[] getPutRestFunctorsAsArray();

	public IRestFunctor getPutRestFunctor(String uri);

	public IRestFunctor[] getMatchingPutRestFunctors(String uriPattern);

	public void putPutRestFunctor(String uri, IRestFunctor servce);
	

	public IRestFunctor[] getPostRestFunctorsAsArray();

	public IRestFunctor getPostRestFunctor(String uri);

	public IRestFunctor[] getMatchingPostRestFunctors(String uriPattern);

	public void putPostRestFunctor(String uri, IRestFunctor servce);
	
	
	public IRestFunctor[] getDeleteRestFunctorsAsArray();

	public IRestFunctor getDeleteRestFunctor(String uri);

	public IRestFunctor[] getMatchingDeleteRestFunctors(String uriPattern);

	public void putDeleteRestFunctor(String uri, IRestFunctor servce);
	
	
	public IRestFunctor[] getHeadRestFunctorsAsArray();	

	public IRestFunctor getHeadRestFunctor(String uri);

	public IRestFunctor[] getMatchingHeadRestFunctors(String uriPattern);

	public void putHeadRestFunctor(String uri, IRestFunctor servce);
}
