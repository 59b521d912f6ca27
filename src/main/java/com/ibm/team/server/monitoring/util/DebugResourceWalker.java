/*
 * A resource visitor that prints each resource's hash code and string form to standard output and
 * returns true.
 */
package com.ibm.team.server.monitoring.util;

import com.ibm.team.server.monitoring.resources.IResourceVisitor;
import com.ibm.team.server.monitoring.resources.IVisitableResource;

public class DebugResourceWalker implements IResourceVisitor {

	@Override
	public boolean visit(IVisitableResource resource) {
		System.out.println("  Child Resource: " + resource.hashCode() + " type: " + resource.toString());
		return true;
	}

}
