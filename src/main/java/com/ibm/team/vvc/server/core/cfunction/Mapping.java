/*
 * Pairs a concept URI with a version URI under a ConfPoint, and renders the pair as "concept ->
 * version".
 */
package com.ibm.team.vvc.server.core.cfunction;

class Mapping {

	ConfPoint confPoint;
	String conceptUri;
	String versionUri;

	Mapping(ConfPoint confPoint, String conceptUri, String versionUri) {
		this.confPoint = confPoint;
		this.conceptUri = conceptUri;
		this.versionUri = versionUri;
	}

	public String toString() {
		return conceptUri + " -> " + versionUri;
	}

}
