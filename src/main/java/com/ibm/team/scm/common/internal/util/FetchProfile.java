package com.ibm.team.scm.common.internal.util;

import java.util.Collections;
import java.util.Set;
import java.util.TreeSet;

/**
 * Which properties of items to fetch: all of them (a full profile) or a set of named ones. Profiles
 * are equal when they ask for the same properties.
 */
public final class FetchProfile {

	private final boolean full;

	private final Set<String> properties;

	private FetchProfile(boolean full, Set<String> properties) {
		this.full = full;
		this.properties = Collections.unmodifiableSet(properties);
	}

	/**
	 * @return a profile that asks for all properties
	 */
	public static FetchProfile createFullProfile() {
		return new FetchProfile(true, new TreeSet<String>());
	}

	/**
	 * @return a profile that asks for no properties
	 */
	public static FetchProfile createEmptyProfile() {
		return new FetchProfile(false, new TreeSet<String>());
	}

	/**
	 * @return whether this profile asks for all properties
	 */
	public boolean isFull() {
		return full;
	}

	/**
	 * @return the properties asked for; empty for a full profile, which asks for all of them
	 */
	public Set<String> getProperties() {
		return properties;
	}

	/**
	 * @return a profile that asks for what this one and the other ask for
	 */
	public FetchProfile merge(FetchProfile other) {
		if (full || other.full) {
			return createFullProfile();
		}
		Set<String> union = new TreeSet<String>(properties);
		union.addAll(other.properties);
		return new FetchProfile(false, union);
	}

	/**
	 * @return whether what the other profile asks for is part of what this one asks for
	 */
	public boolean contains(FetchProfile other) {
		if (full) {
			return true;
		}
		return !other.full && properties.containsAll(other.properties);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof FetchProfile)) {
			return false;
		}
		FetchProfile other = (FetchProfile) obj;
		return full == other.full && properties.equals(other.properties);
	}

	@Override
	public int hashCode() {
		return full ? 1 : properties.hashCode() * 31;
	}

	@Override
	public String toString() {
		return full ? "FetchProfile[full]" : "FetchProfile" + properties; //$NON-NLS-1$ //$NON-NLS-2$
	}
}
