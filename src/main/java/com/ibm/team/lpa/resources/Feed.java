/*
 * A feed, known only by its URI and label as a resource handle.
 */
package com.ibm.team.lpa.resources;

public class Feed extends ResourceHandle {
	public Feed(String uri, String label) {
		super(uri, label);
	}
	
}
