// Stand-in for the outside REST and serialisation library com.ibm.juno (no registry serves it).
package com.ibm.juno.server.converters;

import com.ibm.juno.server.RestRequest;

/**
 * Changes what a REST method returned before it is serialised.
 */
public interface RestConverter {

	Object convert(RestRequest req, Object o) throws Exception;
}
