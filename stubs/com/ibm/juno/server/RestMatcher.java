// Stand-in for the outside REST and serialisation library com.ibm.juno (no registry serves it).
package com.ibm.juno.server;

/**
 * Decides whether a REST method answers a request that its path and HTTP method already fit.
 */
public abstract class RestMatcher {

	public abstract boolean matches(RestRequest req);
}
