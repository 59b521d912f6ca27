package com.ibm.team.jis.lqe.maintenance.rename;

import java.io.Serializable;

/**
 * Helper class to store both a source and target URIs
 */
public class URIPair implements IURIPair, Serializable {

	/**
	 * Pairs are Serializable. Changing this value makes previously serialized pairs unreadable.
	 */
	private static final long serialVersionUID = 5245022282853206933L;
	public final String sourceUri;
	
	public final String targetUri;

	public final boolean derived;
	
	/**
	 * URIPair constructor, the source and target uri can not be null
	 * 
	 * @param sourceUri sourceUri
	 * @param targetUri targetUri
	 */
	public URIPair(String sourceUri, String targetUri) {
		this(sourceUri, targetUri, false);		
	}

	/**
	 * URIPair constructor, the source and target uri can not be null
	 * 
	 * @param sourceUri sourceUri
	 * @param targetUri targetUri
	 * @param derived derived
	 */
	public URIPair(String sourceUri, String targetUri, boolean derived) {
		// Both URIs are non-null for instances built through these constructors. The null branches
		// in hashCode and equals therefore never apply to them.
		if (sourceUri == null) {
			throw new IllegalArgumentException("sourceUri can not be null");
		}
		
		if (targetUri == null) {
			throw new IllegalArgumentException("targetUri can not be null");
		}
		this.sourceUri = sourceUri;
		this.targetUri = targetUri;
		
		this.derived = derived;
	}
	

	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		// hashCode and equals ignore derived. A derived pair and a plain pair with the same URIs
		// are equal, and a Set keeps only one of them.
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((sourceUri == null) ? 0 : sourceUri.hashCode());
		result = prime * result
				+ ((targetUri == null) ? 0 : targetUri.hashCode());
		return result;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		URIPair other = (URIPair) obj;
		if (sourceUri == null) {
			if (other.sourceUri != null)
				return false;
		} else if (!sourceUri.equals(other.sourceUri))
			return false;
		if (targetUri == null) {
			if (other.targetUri != null)
				return false;
		} else if (!targetUri.equals(other.targetUri))
			return false;
		return true;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		// Derived pairs print as "a ->(D) b" so they can be told apart in logs.
		if (derived) {
			return sourceUri + " ->(D) " + targetUri;  //$NON-NLS-1$
		} else {
			return sourceUri + " -> " + targetUri;  //$NON-NLS-1$			
		}
	}
	
	
	@Override
	public String getSource() {
		return sourceUri;
	}
	
	@Override
	public String getTarget() {
		return targetUri;
	}
	
	@Override
	public boolean getDerived() {
		return derived;
	}
	
	


}
