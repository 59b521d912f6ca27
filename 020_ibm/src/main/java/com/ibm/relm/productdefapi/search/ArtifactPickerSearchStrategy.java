package com.ibm.relm.productdefapi.search;

import com.ibm.relm.lqe.LqeSparqlService;

import java.util.List;

/**
 * Strategy for fetching search hits for the artifact picker.
 *
 */
public interface ArtifactPickerSearchStrategy {
    List<Hit> fetchHits(final LqeSparqlService lqe);

    /**
     * Whether hits should be deduplicated, and if so, by concept URI.
     */
    boolean wantsRemoveDuplicates();

    boolean checkDuplicatesByConceptUri();
}
