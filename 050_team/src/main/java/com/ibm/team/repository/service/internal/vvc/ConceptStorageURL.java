/*
 * Holds a concept URL and a storage URL in two public mutable fields, but equals and hashCode look
 * only at the concept URL, so two instances with the same concept and different storage count as
 * one key in hash-based collections.
 */
package com.ibm.team.repository.service.internal.vvc;

public class ConceptStorageURL {
    
    public String storageURL;
    public String conceptURL;

    public ConceptStorageURL(String concept, String storage) {
        this.storageURL = storage;
        this.conceptURL = concept;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Storage is left out of the hash to match equals; a null concept hashes to 31 * 1 + 0 =
        // 31.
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
