// Stand-in for the outside REST and serialisation library com.ibm.juno (no registry serves it).
package com.ibm.juno.server.labels;

import com.ibm.juno.core.dto.Link;
import com.ibm.juno.server.RestRequest;

/**
 * A named sub-resource and what it is, for pages that list what lies under a resource.
 */
public class ResourceDescription implements Comparable<ResourceDescription> {

	private final Link name;
	private final String description;

	/** A sub-resource at a path under the request's URI. */
	public ResourceDescription(RestRequest req, String path, String description) {
		String uri = req.getRequestURI();
		this.name = new Link(path, uri.endsWith("/") ? uri + path : uri + '/' + path);
		this.description = description;
	}

	/** A sub-resource at a path relative to the page that lists it. */
	public ResourceDescription(String name, String description) {
		this.name = new Link(name, name);
		this.description = description;
	}

	public Link getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	@Override
	public int compareTo(ResourceDescription o) {
		return name.compareTo(o.name);
	}
}
