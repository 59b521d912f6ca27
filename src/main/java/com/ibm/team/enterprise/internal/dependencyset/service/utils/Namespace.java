/*
 * Immutable pairing of a namespace string with its prefix.
 */
package com.ibm.team.enterprise.internal.dependencyset.service.utils;

public final class Namespace {
	
	private String fNamespace;
   	private String fPrefix;
   
	public Namespace(String namespace, String prefix) {
		this.fNamespace = namespace;
		this.fPrefix = prefix;
	}

	public String getNamespace() {
		return fNamespace;
	}

	public String getPrefix() {
		return fPrefix;
	}

}
