/*
 * A reference to a resource, named by the URI string getURI returns.
 */
package com.ibm.team.workitem.web.model.links.reference;

public interface IURIReference extends IReference {
	
	public String getURI();
	
}
