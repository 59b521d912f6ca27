/*
 * Pairs a tag name with a Namespace and exposes that namespace's string and prefix through
 * delegating getters; the Namespace must be non-null for those getters to work.
 */
package com.ibm.team.enterprise.internal.dependencyset.service.utils;

public class TagWithNS {
	private Namespace fNamespace;
	private String fTagName;

	public TagWithNS(Namespace namespace, String tagName) {
		this.fNamespace = namespace;
		this.fTagName = tagName;
	}

	public String getNamespace() {
		return fNamespace.getNamespace();
	}

	public String getPrefix() {
		return fNamespace.getPrefix();
	}

	public String getTagName() {
		return fTagName;
	}

}
