package com.ibm.team.calm.foundation.common.oslc;

/**
 * A version of the OSLC specifications, named by the identifier that the OSLC-Core-Version HTTP
 * header carries ("1.0", "2.0", or "*" for any). Two versions are equal when their identifiers
 * are.
 */
public class Version {

	private final String fIdentifier;

	/**
	 * @param identifier the version's identifier, as in the OSLC-Core-Version header
	 */
	public Version(String identifier) {
		if (identifier == null) {
			throw new IllegalArgumentException("identifier must not be null"); //$NON-NLS-1$
		}
		fIdentifier = identifier;
	}

	/**
	 * @return the identifier, as in the OSLC-Core-Version header
	 */
	public String getIdentifier() {
		return fIdentifier;
	}

	@Override
	public int hashCode() {
		return fIdentifier.hashCode();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof Version)) {
			return false;
		}
		return fIdentifier.equals(((Version) obj).fIdentifier);
	}

	@Override
	public String toString() {
		return fIdentifier;
	}
}
