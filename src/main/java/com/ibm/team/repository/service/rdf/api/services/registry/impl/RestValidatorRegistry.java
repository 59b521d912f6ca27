/*
 * Keeps REST validators in five independent hash maps, one per HTTP method, each keyed by the URI
 * given at registration. A validator is stored with the put method for its HTTP method. It can be
 * read back by exact URI, as an array copy of all validators for that method, or by a pattern
 * scan. In that scan, each validator is asked directly whether it matches the pattern, rather than
 * going through a descriptor as the functor registry does. Each HTTP method's map is read and
 * written only by its own four methods.
 */
package com.ibm.team.repository.service.rdf.api.services.registry.impl;

import com.ibm.team.repository.service.rdf.api.services.IRestValidator;
import com.ibm.team.repository.service.rdf.api.services.registry.IRestValidatorRegistry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RestValidatorRegistry implements IRestValidatorRegistry {

	@Override
	public IRestValidator getGetRestValidator(String uri) {
		// Returns null when no validator was registered under exactly this URI, as HashMap.get
		// does for a missing key.
		return restGetValidators.get(uri);
	}

    @Override
	public IRestValidator[] getGetRestValidatorsAsArray() {

		// Builds a new array from the map's current values, so it reflects registrations made up
		// to this call only; element order follows HashMap iteration and is unspecified.
		return restGetValidators.values().toArray(new IRestValidator[0]);

	}

	@Override
	public void putGetRestValidator(String uri, IRestValidator servce) {
		// A later registration for an already used URI overwrites the earlier validator, so at
		// most one validator per URI is kept for each HTTP method.
		restGetValidators.put(uri,servce);
	}

	@Override
	public IRestValidator getPostRestValidator(String uri) {
		return restPostValidators.get(uri);
	}

    @Override
	public IRestValidator[] getPostRestValidatorsAsArray() {

		return restPostValidators.values().toArray(new IRestValidator[0]);
	}

	@Override
	public void putPostRestValidator(String uri, IRestValidator servce) {
		restPostValidators.put(uri,servce);
	}

	@Override
	public IRestValidator getDeleteRestValidator(String uri) {
		return restDeleteValidators.get(uri);
	}

    @Override
	public IRestValidator[] getDeleteRestValidatorsAsArray() {

		return restDeleteValidators.values().toArray(new IRestValidator[0]);

	}

	@Override
	public void putDeleteRestValidator(String uri, IRestValidator servce) {
		restDeleteValidators.put(uri,servce);
	}

	@Override
	public IRestValidator getPutRestValidator(String uri) {
		return restPutValidators.get(uri);
	}

    @Override
	public IRestValidator[] getPutRestValidatorsAsArray() {

		return restPutValidators.values().toArray(new IRestValidator[0]);

	}

	@Override
	public void putPutRestValidator(String uri, IRestValidator servce) {
		restPutValidators.put(uri,servce);
	}

	@Override
	public IRestValidator getHeadRestValidator(String uri) {
		return restHeadValidators.get(uri);
	}
	
    @Override
	public IRestValidator[] getHeadRestValidatorsAsArray() {

		return restHeadValidators.values().toArray(new IRestValidator[0]);

	}

	@Override
	public void putHeadRestValidator(String uri, IRestValidator servce) {
		restHeadValidators.put(uri,servce);
	}

	@Override
	public IRestValidator[] getMatchingGetRestValidators(String uriPattern) {
		
		// Starting capacity 10 is a sizing hint only; more matches simply grow the list.
		List<IRestValidator> lst = new ArrayList<IRestValidator>(10);
		for (IRestValidator rf: restGetValidators.values()) {
			// The pattern is passed to the validator itself, so the map keys play no part. Every
			// GET validator is checked, and one registered under several URIs appears once per
			// registration.
			if (rf.matchesUriPattern(uriPattern)) {
				lst.add(rf);
			}
		}

		// A pattern that matches nothing gives an empty array, not null.
		return lst.toArray(new IRestValidator[0]);
	}

	@Override
	public IRestValidator[] getMatchingHeadRestValidators(String uriPattern) {
		
		List<IRestValidator> lst = new ArrayList<IRestValidator>(10);
		for (IRestValidator rf: restHeadValidators.values()) {
			if (rf.matchesUriPattern(uriPattern)) {
				lst.add(rf);
			}
		}

		return lst.toArray(new IRestValidator[0]);
	}
	
	@Override
	public IRestValidator[] getMatchingPostRestValidators(String uriPattern) {
		
		List<IRestValidator> lst = new ArrayList<IRestValidator>(10);
		for (IRestValidator rf: restPostValidators.values()) {
			if (rf.matchesUriPattern(uriPattern)) {
				lst.add(rf);
			}
		}

		return lst.toArray(new IRestValidator[0]);
	}

	@Override
	public IRestValidator[] getMatchingPutRestValidators(String uriPattern) {
		
		List<IRestValidator> lst = new ArrayList<IRestValidator>(10);
		for (IRestValidator rf: restPutValidators.values()) {
			if (rf.matchesUriPattern(uriPattern)) {
				lst.add(rf);
			}
		}

		return lst.toArray(new IRestValidator[0]);
	}

	@Override
	public IRestValidator[] getMatchingDeleteRestValidators(String uriPattern) {
		
		List<IRestValidator> lst = new ArrayList<IRestValidator>(10);
		// Same scan as the other matching methods but over the DELETE map only, so validators
		// registered for other HTTP methods are never returned here.
		for (IRestValidator rf: restDeleteValidators.values()) {
			if (rf.matchesUriPattern(uriPattern)) {
				lst.add(rf);
			}
		}

		return lst.toArray(new IRestValidator[0]);
	}
	
	
	/**
	 * One map per HTTP method, each keyed by registration URI and filled only through the matching
	 * put method.
	 */
	private Map<String,IRestValidator> restGetValidators = new HashMap<String,IRestValidator>(10);
	private Map<String,IRestValidator> restPutValidators = new HashMap<String,IRestValidator>(10);
	private Map<String,IRestValidator> restDeleteValidators = new HashMap<String,IRestValidator>(10);
	private Map<String,IRestValidator> restPostValidators = new HashMap<String,IRestValidator>(10);
	private Map<String,IRestValidator> restHeadValidators = new HashMap<String,IRestValidator>(10);
}
