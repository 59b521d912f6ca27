/*
 * A NamedModelUpdate carrying an RDF patch string together with before and after ETags and an
 * optional createdFrom value. Its patch flag is always set. The replace flag is set only when
 * createdFrom is present, and the delete flag is never set. Equality and hashing extend the base
 * fields with all four strings.
 */
package com.ibm.team.integration.lqe.lib.dataset;

import com.hp.hpl.jena.rdf.model.Model;

public class NamedModelPatch extends NamedModelUpdate {

    private final String patchString;
    /**
     * Any of these may be null, and equals and hashCode treat null as a distinct value.
     */
    private final String beforeEtag, afterEtag, createdFrom;

    public String getBeforeEtag() {
        return beforeEtag;
    }

    public String getAfterEtag() {
        return afterEtag;
    }

    public String getPatchString() {
        return patchString;
    }

    public String getCreatedFrom() {
        return createdFrom;
    }

    public NamedModelPatch(String graphURI, Model m, NamedModelUpdateListener callbackLink, String rdfPatchString, String beforeEtag,
        String afterEtag, String createdFrom) {
        // For example, createdFrom "x" gives isPatch true and isReplace true, while a null
        // createdFrom gives isPatch true and isReplace false.
        super(graphURI, m, callbackLink, false, createdFrom != null, true);
        this.patchString = rdfPatchString;
        this.beforeEtag = beforeEtag;
        this.afterEtag = afterEtag;
        this.createdFrom = createdFrom;
    }

    /**
     * Folds the four strings into the base hash with multiplier 31, using 0 for null, so patches
     * that are equal under equals hash alike.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = super.hashCode();
        result = prime * result + ((afterEtag == null) ? 0 : afterEtag.hashCode());
        result = prime * result + ((beforeEtag == null) ? 0 : beforeEtag.hashCode());
        result = prime * result + ((createdFrom == null) ? 0 : createdFrom.hashCode());
        result = prime * result + ((patchString == null) ? 0 : patchString.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        // super.equals already compares class and the three flags, so this check runs before any
        // string comparison.
        if (!super.equals(obj))
            return false;
        if (getClass() != obj.getClass())
            return false;
        NamedModelPatch other = (NamedModelPatch) obj;
        // Each string is compared null-safely: two nulls match, and null against a value does not.
        if (afterEtag == null) {
            if (other.afterEtag != null)
                return false;
        } else if (!afterEtag.equals(other.afterEtag))
            return false;
        if (beforeEtag == null) {
            if (other.beforeEtag != null)
                return false;
        } else if (!beforeEtag.equals(other.beforeEtag))
            return false;
        if (createdFrom == null) {
            if (other.createdFrom != null)
                return false;
        } else if (!createdFrom.equals(other.createdFrom))
            return false;
        if (patchString == null) {
            if (other.patchString != null)
                return false;
        } else if (!patchString.equals(other.patchString))
            return false;
        return true;
    }

}
