package com.ibm.rdm.fronting.server.common.query;

import java.util.ArrayList;
import java.util.List;

/**
 * A described resource: its URI (or blank node label) and its property values.
 */
public class DescribeResult {

	private final String aboutResourceURL;
	private final boolean node;
	private final List<DescribeEntry> entries = new ArrayList<DescribeEntry>();

	/**
	 * @param aboutResourceURL
	 *            the URI of the resource, or the label of a blank node
	 * @param node
	 *            whether it is a blank node
	 */
	DescribeResult(String aboutResourceURL, boolean node) {
		this.aboutResourceURL = aboutResourceURL;
		this.node = node;
	}

	void add(DescribeEntry entry) {
		entries.add(entry);
	}

	/** @return the URI of the resource, or the label of a blank node */
	public String getAboutResourceURL() {
		return aboutResourceURL;
	}

	/** @return whether the resource is a blank node */
	public boolean isNode() {
		return node;
	}

	/** @return all the property values */
	public List<DescribeEntry> getDescribeEntryList() {
		return entries;
	}

	/** @return the first value of the property with the local name (in any namespace), or null */
	public DescribeEntry getFirstDescribeEntry(String name) {
		return getFirstDescribeEntryNS(name, null);
	}

	/** @return the first value of the property with the local name and namespace, or null */
	public DescribeEntry getFirstDescribeEntryNS(String name, String namespace) {
		DescribeEntry[] found = getDescribeEntriesNS(name, namespace);
		return found == null ? null : found[0];
	}

	/**
	 * @return the values of the property with the local name (in any namespace); null where there
	 *         are none
	 */
	public DescribeEntry[] getDescribeEntries(String name) {
		return getDescribeEntriesNS(name, null);
	}

	/**
	 * @param namespace
	 *            the namespace; null for any
	 * @return the values of the property with the local name and namespace; null where there are
	 *         none
	 */
	public DescribeEntry[] getDescribeEntriesNS(String name, String namespace) {
		List<DescribeEntry> found = new ArrayList<DescribeEntry>();
		for (DescribeEntry entry : entries) {
			if (name.equals(entry.getName()) && (namespace == null || namespace.equals(entry.getNamespace()))) {
				found.add(entry);
			}
		}
		return found.isEmpty() ? null : found.toArray(new DescribeEntry[found.size()]);
	}
}
