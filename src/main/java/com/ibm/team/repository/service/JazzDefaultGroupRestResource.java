package com.ibm.team.repository.service;

import com.ibm.juno.server.RestRequest;
import com.ibm.juno.server.annotation.RestMethod;
import com.ibm.juno.server.annotation.RestResource;
import com.ibm.juno.server.labels.ChildResourceDescriptions;

/**
 * An abstract JazzRestResource implementation for collections, grouping nodes.
 * Superclass to avoid hundreds or thousands of children showing up in
 * the resources root.  This allows the browse service to be divided
 * into sub collections.
 * 
 * This is similar to JazzDefaultRestResource in that they both return
 * the OPTIONS and "media type rules".  However the root of their API is
 * handled differently.  This one makes your descendants appear as
 * children of /, even though they may not be.  JazzDefaultRestResource
 * requires that you add your own two lines of code to provide the methods
 * on the root descriptor . 
 *
 */
@RestResource(
		messages="nls/messages"
)
public abstract class JazzDefaultGroupRestResource extends JazzDefaultRestResource {

	private static final long serialVersionUID = 1L;

	
	/**
	 * GET on the root lists the child resources. Descendants therefore appear as children of /
	 * without each subclass adding its own root method.
	 */
	@RestMethod(name="GET", path="/")
	public ChildResourceDescriptions getChildren(RestRequest req) {
		return new ChildResourceDescriptions(this, req, true);
	}

}
