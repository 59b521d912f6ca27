package com.ibm.team.workitem.common.internal.model;

import java.net.URL;

/**
 * An approval state or approval type: an identifier, a name shown to users and an icon.
 * Two elements of the same kind are equal when their identifiers are.
 */
public abstract class ApprovalElement {

	private final String fIdentifier;
	private final String fDisplayName;
	private final URL fIconURL;

	/**
	 * @param identifier the identifier, as stored in approvals and approval descriptors
	 * @param displayName the name as shown to users
	 * @param iconURL the URL of the icon, or null
	 */
	protected ApprovalElement(String identifier, String displayName, URL iconURL) {
		fIdentifier = identifier;
		fDisplayName = displayName;
		fIconURL = iconURL;
	}

	public String getIdentifier() {
		return fIdentifier;
	}

	public String getDisplayName() {
		return fDisplayName;
	}

	public URL getIconURL() {
		return fIconURL;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null || obj.getClass() != getClass()) {
			return false;
		}
		String other = ((ApprovalElement) obj).fIdentifier;
		return fIdentifier == null ? other == null : fIdentifier.equals(other);
	}

	@Override
	public int hashCode() {
		return fIdentifier == null ? 0 : fIdentifier.hashCode();
	}

	@Override
	public String toString() {
		return fIdentifier;
	}
}
