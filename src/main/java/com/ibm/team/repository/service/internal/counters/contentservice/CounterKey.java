/*
 * Identifies a counter by group, name and facet, replacing any null or empty part with "???". Keys
 * sort alphabetically by group, then name, then facet, and equality and hashing use the same three
 * fields.
 */
package com.ibm.team.repository.service.internal.counters.contentservice;

import com.ibm.team.repository.service.internal.counters.ICounter;

public class CounterKey implements Comparable {

	private final static String Default = "???";
	public final static String DefaultGroup = Default;
	public final static String DefaultName = Default;
	public final static String DefaultFacet = Default;
	
	private String group;
	private String name;
	private String facet;
	private int hashCode;
	
	public CounterKey(ICounter counter) {
		// Throws NullPointerException if counter is null, since the getters are called without a
		// check.
		this(counter.getGroup(), counter.getName(), counter.getFacet());
	}
	
	public CounterKey(String group, String name, String facet) {
		this.group  = isValidParameter(group)  ? group  : DefaultGroup;
		this.name   = isValidParameter(name)   ? name   : DefaultName;
		this.facet  = isValidParameter(facet)  ? facet  : DefaultFacet;
		// Computed once here; safe to cache because the three fields are never reassigned after
		// construction.
		this.hashCode = computeHashCode();
	}
	
	// compare will sort me in alpha order, group first, counter name second, facet last
	public int compareTo(Object object) { 
		
		// Anything that is not a CounterKey makes this cast throw ClassCastException.
		CounterKey that = (CounterKey) object;
		
		int rc = this.group.compareTo(that.getGroup());
		if (rc != 0)
			return rc;
		
		rc = this.name.compareTo(that.getName());
		if (rc != 0)
			return rc;
		
		rc = this.facet.compareTo(that.getFacet());
		if (rc != 0)
			return rc;
		
		return 0;
	}

	private int computeHashCode() {
		// Sums the three string hashes, so keys that are equal under equals always hash alike;
		// e.g. CounterKey(null, "x", "") hashes "x" plus twice the hash of "???", then multiplies
		// by 31.
		int hash = name.hashCode() + group.hashCode() + facet.hashCode();
		return (hash * 31);
	}

	public boolean equals(Object object) {
		
		if (object == this)
			return true;
		
		if (!(object instanceof CounterKey))
			return false;
		
		CounterKey that = (CounterKey) object;
		boolean result = that.getGroup().equals(this.getGroup()) &&
						 that.getName().equals(this.getName())   &&
						 that.getFacet().equals(this.getFacet());
		
		return result; 
	}

	public String getFacet() {
		return this.facet;
	}

	public String getGroup() {
		return this.group;
	}

	public String getName() {
		return this.name;
	}

	public int hashCode() {
		return hashCode;
	}
	
	private boolean isValidParameter(String parameter) {
		// Null and "" are both treated as missing, so either becomes the "???" default.
		if (parameter == null || parameter.length() == 0)
			return false;
		return true;
	}
	
}
