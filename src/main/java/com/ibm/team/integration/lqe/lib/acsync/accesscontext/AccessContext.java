package com.ibm.team.integration.lqe.lib.acsync.accesscontext;

/**
 * An access context of an application: the URI of its resource, the id of the context and
 * whether its resources are public (readable by everyone).
 */
public class AccessContext {

	private final String uri;
	private final String contextId;
	private final boolean isPublic;

	public AccessContext(String uri, String contextId, boolean isPublic) {
		this.uri = uri;
		this.contextId = contextId;
		this.isPublic = isPublic;
	}

	public String getUri() {
		return uri;
	}

	public String getContextId() {
		return contextId;
	}

	public boolean isPublic() {
		return isPublic;
	}
}
