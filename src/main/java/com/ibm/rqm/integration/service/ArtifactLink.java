package com.ibm.rqm.integration.service;

/**
 * A link of a resource to another: the relation, the target URI (absolute or relative to the
 * request) and the target's UUID where known.
 */
public class ArtifactLink {

	private String relation;

	private String linkTargetURI;

	private String uuid;

	public String getRelation() {
		return relation;
	}

	public void setRelation(String relation) {
		this.relation = relation;
	}

	public void setLinkTargetURI(String linkTargetURI) {
		this.linkTargetURI = linkTargetURI;
	}

	public String getUUID() {
		return uuid;
	}

	public void setUUID(String uuid) {
		this.uuid = uuid;
	}
}
