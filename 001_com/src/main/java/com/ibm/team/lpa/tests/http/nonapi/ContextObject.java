/*
 * Holds a context's URI, name and description, plus a mutable list of DomainObject entries added
 * one at a time; contexts sort by name.
 */
package com.ibm.team.lpa.tests.http.nonapi;

import java.util.ArrayList;
import java.util.List;

public class ContextObject implements Comparable<ContextObject> {
	
	/**
	 * Shared placeholder with a null URI and description; its fixed name lets it take part in
	 * name-based sorting.
	 */
	public final static ContextObject UNRESOLVED_CONTEXT = new ContextObject(null, "-Unresolved Context-", null);
	private String uri;
	private List<DomainObject> domains = new ArrayList<DomainObject>();
	private String name;
	private String description;

	public ContextObject(String uri, String name, String description) {
		this.uri = uri;
		this.name = name;
		this.description = description;
	}
	
	public String getUri() {
		return uri;
	}

	public void addDomain(DomainObject domain) {
		domains.add(domain);
	}

	public List<DomainObject> getDomains() {
		return domains;
	}

	public int compareTo(ContextObject o) {
		return name.compareTo(o.getName());
	}

	public String getName() {
		return name;
	}
}
