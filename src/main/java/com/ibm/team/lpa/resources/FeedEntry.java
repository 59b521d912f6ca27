/*
 * A single feed entry, held as a resource handle with URI and label.
 */
package com.ibm.team.lpa.resources;

public class FeedEntry extends ResourceHandle {

	public FeedEntry(String uri, String label) {
		super(uri, label);
	}
	
}
