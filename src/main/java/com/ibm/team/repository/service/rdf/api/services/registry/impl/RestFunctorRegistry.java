/*
 * Keeps REST functors in five independent hash maps, one per HTTP method, each keyed by the URI
 * the functor was registered under. Callers register a functor with the put method for its HTTP
 * method, then retrieve it by exact URI, as a snapshot array of all values, or by pattern. For
 * pattern lookups, the code loops over every functor registered for that method and asks its
 * descriptor whether it matches. No call order is required: lookups before any registration simply
 * find nothing.
 */
package com.ibm.team.repository.service.rdf.api.services.registry.impl;

import com.ibm.team.repository.service.rdf.api.services.IRestFunctor;
import com.ibm.team.repository.service.rdf.api.services.registry.IRestFunctorRegistry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RestFunctorRegistry implements IRestFunctorRegistry {

	@Override
	public IRestFunctor getGetRestFunctor(String uri) {
		// Exact key lookup, so a URI that was never registered yields null rather than an
		// exception; callers must check for null before using the result.
		return restGetFunctors.get(uri);
	}

    @Override
	public IRestFunctor[] getGetRestFunctorsAsArray() {

		// Copies the current values into a fresh array, so later registrations do not change an
		// array already returned; HashMap gives no ordering, so callers should not depend on
		// element order.
		return restGetFunctors.values().toArray(new IRestFunctor[0]);

	}

	@Override
	public void putGetRestFunctor(String uri, IRestFunctor servce) {
		// Registering a second functor under the same URI replaces the first, since HashMap.put
		// overwrites the value for an existing key.
		restGetFunctors.put(uri,servce);
	}

	@Override
	public IRestFunctor getPostRestFunctor(String uri) {
		return restPostFunctors.get(uri);
	}

    @Override
	public IRestFunctor[] getPostRestFunctorsAsArray() {

		return restPostFunctors.values().toArray(new IRestFunctor[0]);

	}

	@Override
	public void putPostRestFunctor(String uri, IRestFunctor servce) {
		restPostFunctors.put(uri,servce);
	}

	@Override
	public IRestFunctor getDeleteRestFunctor(String uri) {
		return restDeleteFunctors.get(uri);
	}

    @Override
	public IRestFunctor[] getDeleteRestFunctorsAsArray() {

		return restDeleteFunctors.values().toArray(new IRestFunctor[0]);

	}

	@Override
	public void putDeleteRestFunctor(String uri, IRestFunctor servce) {
		restDeleteFunctors.put(uri,servce);
	}

	@Override
	public IRestFunctor getPutRestFunctor(String uri) {
		return restPutFunctors.get(uri);
	}

    @Override
	public IRestFunctor[] getPutRestFunctorsAsArray() {

		return restPutFunctors.values().toArray(new IRestFunctor[0]);

	}

	@Override
	public void putPutRestFunctor(String uri, IRestFunctor servce) {
		restPutFunctors.put(uri,servce);
	}

	@Override
	public IRestFunctor getHeadRestFunctor(String uri) {
		return restHeadFunctors.get(uri);
	}
	
    @Override
	public IRestFunctor[] getHeadRestFunctorsAsArray() {

		return restHeadFunctors.values().toArray(new IRestFunctor[0]);

	}

	@Override
	public void putHeadRestFunctor(String uri, IRestFunctor servce) {
		restHeadFunctors.put(uri,servce);
	}

	@Override
	public IRestFunctor[] getMatchingGetRestFunctors(String uriPattern) {
		
		// The 10 is only an initial capacity; the list grows as needed.
		List<IRestFunctor> lst = new ArrayList<IRestFunctor>(10);
		for (IRestFunctor rf: restGetFunctors.values()) {
			// Matching is decided by the functor's descriptor, not by the map key, so every
			// registered GET functor is tested, one by one. If one functor object was registered
			// under two URIs, it is added twice.
			if (rf.getRestFunctorDescriptor().matchesUriPattern(uriPattern)) {
				lst.add(rf);
			}
		}

		// With no matches this returns a zero-length array, never null, so callers can iterate the
		// result directly.
		return lst.toArray(new IRestFunctor[0]);
	}

	@Override
	public IRestFunctor[] getMatchingHeadRestFunctors(String uriPattern) {
		
		List<IRestFunctor> lst = new ArrayList<IRestFunctor>(10);
		for (IRestFunctor rf: restHeadFunctors.values()) {
			if (rf.getRestFunctorDescriptor().matchesUriPattern(uriPattern)) {
				lst.add(rf);
			}
		}

		return lst.toArray(new IRestFunctor[0]);
	}
	
	@Override
	public IRestFunctor[] getMatchingPostRestFunctors(String uriPattern) {
		
		List<IRestFunctor> lst = new ArrayList<IRestFunctor>(10);
		for (IRestFunctor rf: restPostFunctors.values()) {
			if (rf.getRestFunctorDescriptor().matchesUriPattern(uriPattern)) {
				lst.add(rf);
			}
		}

		return lst.toArray(new IRestFunctor[0]);
	}

	@Override
	public IRestFunctor[] getMatchingPutRestFunctors(String uriPattern) {
		
		List<IRestFunctor> lst = new ArrayList<IRestFunctor>(10);
		for (IRestFunctor rf: restPutFunctors.values()) {
			if (rf.getRestFunctorDescriptor().matchesUriPattern(uriPattern)) {
				lst.add(rf);
			}
		}

		return lst.toArray(new IRestFunctor[0]);
	}

	@Override
	public IRestFunctor[] getMatchingDeleteRestFunctors(String uriPattern) {
		
		List<IRestFunctor> lst = new ArrayList<IRestFunctor>(10);
		for (IRestFunctor rf: restDeleteFunctors.values()) {
			if (rf.getRestFunctorDescriptor().matchesUriPattern(uriPattern)) {
				lst.add(rf);
			}
		}

		return lst.toArray(new IRestFunctor[0]);
	}
	
	
	/**
	 * Each map holds one HTTP method's functors keyed by registration URI; the capacity of 10 is
	 * just a sizing hint for HashMap.
	 */
	private Map<String,IRestFunctor> restGetFunctors = new HashMap<String,IRestFunctor>(10);
	private Map<String,IRestFunctor> restPutFunctors = new HashMap<String,IRestFunctor>(10);
	private Map<String,IRestFunctor> restDeleteFunctors = new HashMap<String,IRestFunctor>(10);
	private Map<String,IRestFunctor> restPostFunctors = new HashMap<String,IRestFunctor>(10);
	private Map<String,IRestFunctor> restHeadFunctors = new HashMap<String,IRestFunctor>(10);
}
