/*
 * Holds two optional concept sets, ignored and internal, and answers membership questions against
 * them. A null set matches no concept, while a null concept passed to isConceptIgnored or
 * isConceptInternal always counts as a match.
 */
package com.ibm.team.repository.service.vvc;

import java.util.Collection;
import java.util.Set;

public class ConceptFilters {
    private final Set<String> ignoredConcepts;
    private final Set<String> internalConcepts;

    public ConceptFilters(Set<String> ignoredConcepts, Set<String> internalConcepts) {
        this.ignoredConcepts = ignoredConcepts;
        this.internalConcepts = internalConcepts;
    }

    public boolean isConceptIgnored(String concept) {
        if (concept == null) {
            return true;
        }
        // A null set means nothing is ignored, e.g. isConceptIgnored("x") returns false.
        if (ignoredConcepts == null) {
            return false;
        }
        return ignoredConcepts.contains(concept);
    }

    public boolean isConceptInternal(String concept) {
        if (concept == null) {
            return true;
        }
        if (internalConcepts == null) {
            return false;
        }
        return internalConcepts.contains(concept);
    }

    public int numberOfIgnoredConcepts() {
        return ignoredConcepts == null ? 0 : ignoredConcepts.size();
    }

    public int numberOfInternalConcepts() {
        return internalConcepts == null ? 0 : internalConcepts.size();
    }

    /**
     * Returns false for a null internal set even when concepts is empty; with a set present, an
     * empty collection gives true.
     */
    public boolean areAllConceptsInternal(Collection<String> concepts) {
        if (internalConcepts == null) {
            return false;
        }
        return internalConcepts.containsAll(concepts);
    }
}
