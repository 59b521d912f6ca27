/*
 * A dimension identified by its URI, lowercased at construction, so equals and hashCode match ids
 * regardless of case.
 */
package com.ibm.team.vvc.server.core.cfunction;

class Dimension {

	private final String id;

	Dimension(String id) {
		this.id = id.toLowerCase();
	}

	@Override
	public String toString() {
		return "Dimension:" + id;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj instanceof Dimension && ((Dimension) obj).id.equals(this.id)) {
			return true;
		}
		return false;
	}

	@Override
	public int hashCode() {
		return id.hashCode();
	}

}
