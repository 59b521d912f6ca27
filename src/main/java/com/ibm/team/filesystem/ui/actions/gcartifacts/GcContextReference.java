package com.ibm.team.filesystem.ui.actions.gcartifacts;

import com.ibm.team.calm.foundation.common.linking.OSLCReference;

import java.net.URI;

/**
 * 
 * A URI reference for a global context. 
 * From the view of OSLC, this is a resource.
 * This is a terminology pun.
 *   
 */
public class GcContextReference extends OSLCReference {

	public GcContextReference(URI uri, String label) {
		super(uri, label);
	}

	/**
	 * Copies the URI and label from the given reference into a new global context reference.
	 */
	public GcContextReference(OSLCReference reference) {
		this(reference.getResourceURI(), reference.getLabel());
	}
}
