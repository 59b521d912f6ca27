/*
 * Declares a lookup table of REST validators split by HTTP method: GET, PUT, POST, DELETE and HEAD
 * each offer the same operations. These register a validator under a URI, fetch one by exact URI,
 * list all registered ones, and select those matching a URI pattern. In RestValidatorRegistry each
 * HTTP method keeps a separate store, so registering a validator for PUT leaves the GET, POST,
 * DELETE and HEAD lookups unchanged.
 */
package com.ibm.team.repository.service.rdf.api.services.registry;

import com.ibm.team.repository.service.rdf.api.services.IRestValidator;

/**
 * A registry for RDF REST Validators
 */

public interface IRestValidatorRegistry {

	public IRestValidator[] getGetRestValidatorsAsArray();	

	public IRestValidator getGetRestValidator(String uri);

	/**
	 * The shown implementation asks each validator itself whether it matches the pattern, so
	 * validators registered under different URIs can all be returned for one pattern.
	 */
	public IRestValidator[] getMatchingGetRestValidators(String uriPattern);

	public void putGetRestValidator(String uri, IRestValidator servce);
	
	
	public IRestValidator[] getPutRestValidatorsAsArray();

	public IRestValidator getPutRestValidator(String uri);

	public IRestValidator[] getMatchingPutRestValidators(String uriPattern);

	public void putPutRestValidator(String uri, IRestValidator servce);
	

	public IRestValidator[] getPostRestValidatorsAsArray();

	public IRestValidator getPostRestValidator(String uri);

	public IRestValidator[] getMatchingPostRestValidators(String uriPattern);

	public void putPostRestValidator(String uri, IRestValidator servce);
	
	
	public IRestValidator[] getDeleteRestValidatorsAsArray();

	public IRestValidator getDeleteRestValidator(String uri);

	public IRestValidator[] getMatchingDeleteRestValidators(String uriPattern);

	public void putDeleteRestValidator(String uri, IRestValidator servce);
	
	
	public IRestValidator[] getHeadRestValidatorsAsArray();	

	public IRestValidator getHeadRestValidator(String uri);

	public IRestValidator[] getMatchingHeadRestValidators(String uriPattern);

	public void putHeadRestValidator(String uri, IRestValidator servce);
}
