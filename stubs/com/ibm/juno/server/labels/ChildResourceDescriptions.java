// Stand-in for the outside REST and serialisation library com.ibm.juno (no registry serves it).
package com.ibm.juno.server.labels;

import java.util.Collections;
import java.util.LinkedList;
import java.util.Map;

import com.ibm.juno.server.RestRequest;
import com.ibm.juno.server.RestServlet;

/**
 * The child resources of a servlet, each with its description.
 */
public class ChildResourceDescriptions extends LinkedList<ResourceDescription> {
	private static final long serialVersionUID = 1L;

	public ChildResourceDescriptions(RestServlet servlet, RestRequest req, boolean sort) {
		for (Map.Entry<String,RestServlet> e : servlet.getChildResources().entrySet())
			add(new ResourceDescription(req, e.getKey(), e.getValue().getDescription(req.getLocale())));
		if (sort)
			Collections.sort(this);
	}
}
