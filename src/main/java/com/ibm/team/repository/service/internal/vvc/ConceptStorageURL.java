/*
 * Pairs a concept URL with a storage URL; equality and hashing use the concept URL alone.
 */
package com.ibm.team.repository.service.internal.vvc;

public class ConceptStorageURL {
	
	public String storageURL;
	public String conceptURL;
	
	public ConceptStorageURL(String concept, String storage) {
		this.storageURL = storage;
		this.conceptURL = concept;
	}

	/**
	 * storageURL is left out here and in equals, so two instances with the same concept but
	 * different storage are equal, and a HashSet keeps only the first one added. A null conceptURL
	 * hashes to 31 * 1 + 0 = 31.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((conceptURL == null) ? 0 : conceptURL.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!(obj instanceof ConceptStorageURL))
			return false;
		ConceptStorageURL other = (ConceptStorageURL) obj;
		if (conceptURL == null) {
			if (other.conceptURL != null)
				return false;
		} else if (!conceptURL.equals(other.conceptURL))
			return false;
		return true;
	}
	
}
