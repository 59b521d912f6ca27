/*
 * Groups query attributes under one namespace, which is resolved from a short prefix key when the
 * object is built.
 */
package com.ibm.team.enterprise.metadata.ui.query.dialog;

import com.ibm.team.enterprise.metadata.query.common.IAttribute;

import java.util.ArrayList;
import java.util.List;

public class AttributeNamespace {

	private String namespace;
	private List<IAttribute> attributes;

	public AttributeNamespace(String namespace) {
		this.attributes = new ArrayList<IAttribute>();
		this.namespace = convertPrefixToNamespace(namespace);
	}

	/**
	 * Matching ignores case, so "PREFIXSCM" maps too. Any other id, including an empty string, is
	 * returned unchanged, and a null id throws NullPointerException.
	 */
	public static String convertPrefixToNamespace(String namespaceId) {
		if (namespaceId.equalsIgnoreCase("prefixScm")) {
			return "http://www.ibm.com/xmlns/prod/rational/rtc/metadata/sourcefile/scm/";
		} else if (namespaceId.equalsIgnoreCase("prefixDep")) {
			return "http://www.ibm.com/xmlns/prod/rational/rtc/metadata/sourcefile/dependency/";
		} else if (namespaceId.equalsIgnoreCase("prefixDef")) {
			return "http://www.ibm.com/xmlns/prod/rational/rtc/metadata/sourcefile/scanner/default/";
		} else {
			return namespaceId;
		}
	}

	public String getNamespace() {
		return namespace;
	}

	public void addAttribute(IAttribute metadataAttribute) {
		attributes.add(metadataAttribute);
	}

	public IAttribute[] getAttributes() {
		// Builds a new array on each call, in insertion order, so callers can change it without
		// touching the stored list. Duplicates are kept, since addAttribute never checks for them.
		return attributes.toArray(new IAttribute[0]);
	}
}
