/*
 * Groups the lockable resources for one target URI under a fixed RDF type, and defines the strings
 * "lock" and "unlock" as API callback names. The resource list starts empty, and getResources
 * returns that list itself rather than a copy.
 */
package com.ibm.team.vvc.shared.core.models.deliver;

import com.ibm.team.vvc.shared.common.rdf.RdfPersistentCollection;
import com.ibm.team.vvc.shared.common.rdf.RdfPersistentUri;
import com.ibm.team.vvc.shared.core.models.AbstractModel;

import java.util.ArrayList;
import java.util.List;

public class LockableResourceList extends AbstractModel {

	@RdfPersistentUri("http://www.w3.org/1999/02/22-rdf-syntax-ns#type")
	public static final String TYPE = "http://galbenia.net/ns/vvc/deliver#LockableResourcesList";
	public static final String API_CALLBACK_LOCK = "lock";
	public static final String API_CALLBACK_UNLOCK = "unlock";
	
	@RdfPersistentCollection(property = "http://galbenia.net/ns/vvc/deliver#LockableResources", contentType = LockableResource.class)
	private List<LockableResource> resources = new ArrayList<LockableResource>();
	
	@RdfPersistentUri("http://galbenia.net/ns/vvc/deliver#target")
	private String targetUri;

	public List<LockableResource> getResources() {
		return resources;
	}

	/**
	 * Keeps the given list as is, so later changes to the caller's list show here, and a null
	 * argument makes getResources return null.
	 */
	public void setResources(List<LockableResource> resources) {
		this.resources = resources;
	}

	public String getTargetUri() {
		return targetUri;
	}

	public void setTargetUri(String targetUri) {
		this.targetUri = targetUri;
	}
}
