/*
 * Wraps a string id as a planning attribute identifier whose equality and hash depend only on that
 * id.
 */
package com.ibm.team.apt.internal.client;

public class PlanningAttributeIdentifier implements IPlanningAttributeIdentifier {

	private final String fId;

	protected PlanningAttributeIdentifier(String id) {
		fId= id;
	}
	
	public static IPlanningAttributeIdentifier create(String id) {
		return new PlanningAttributeIdentifier(id);
	}

	public String getId() {
		return fId;
	}

	@Override
	public int hashCode() {
		final int prime= 31;
		int result= 1;
		// A null id hashes to 31; any other id hashes to 31 plus the id's own hash.
		result= prime * result + ((fId == null) ? 0 : fId.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Compares against any IPlanningAttributeIdentifier implementation through getId, not just
		// this class; two null ids count as equal.
		if (false == (obj instanceof IPlanningAttributeIdentifier))
			return false;
		IPlanningAttributeIdentifier other= (IPlanningAttributeIdentifier) obj;
		if (fId == null) {
			if (other.getId() != null)
				return false;
		} else if (!fId.equals(other.getId()))
			return false;
		return true;
	}

	
}
