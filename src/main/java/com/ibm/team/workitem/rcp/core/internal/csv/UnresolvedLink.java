/*
 * Immutable pair of a target id string and an IEndPointDescriptor, stored as given.
 */
package com.ibm.team.workitem.rcp.core.internal.csv;

import com.ibm.team.links.common.registry.IEndPointDescriptor;

public class UnresolvedLink {
	private final String fTargetLinkId;
	private final IEndPointDescriptor fDescriptor;

	public static UnresolvedLink create(String id, IEndPointDescriptor descriptor) {
		return new UnresolvedLink(id, descriptor);
	}

	/**
	 * Builds an instance whose getId returns null, so callers of getId must handle null.
	 */
	public static UnresolvedLink createEmpty(IEndPointDescriptor descriptor) {
		return new UnresolvedLink(null, descriptor);
	}

	/**
	 * Public as well, so the factories are not the only way to build one.
	 */
	public UnresolvedLink(String id, IEndPointDescriptor descriptor) {
		fTargetLinkId= id;
		fDescriptor= descriptor;
	}

	public String getId() {
		return fTargetLinkId;
	}

	public IEndPointDescriptor getDescriptor() {
		return fDescriptor;
	}
}
