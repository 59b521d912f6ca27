package com.ibm.team.jfs.app.util.jpimapping;

/**
 * A mapping of a source URI to a target URI (as of a server rename or a moved resource), for the
 * application framework. The pair itself is the one the query engine's rename support keeps:
 * public final sourceUri, targetUri and derived, equal by their URIs.
 */
public class URIPair extends com.ibm.team.jis.lqe.maintenance.rename.URIPair {

	private static final long serialVersionUID = 1L;

	public URIPair(String sourceUri, String targetUri) {
		super(sourceUri, targetUri);
	}

	public URIPair(String sourceUri, String targetUri, boolean derived) {
		super(sourceUri, targetUri, derived);
	}
}
