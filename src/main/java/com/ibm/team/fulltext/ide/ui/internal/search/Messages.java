/*
 * Holds the texts of the full-text search page and its result page. The static block calls
 * NLS.initializeMessages, which fills each public static String field from the bundle by matching
 * the key with the same name as the field. Renaming a field therefore also means renaming its key
 * in the properties files. A field that has no key is given a text from NLS that reports the
 * missing key.
 */
package com.ibm.team.fulltext.ide.ui.internal.search;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {

    /**
     * This is the base name of the properties files: messages.properties in this package, plus its
     * locale variants.
     */
    private static final String BUNDLE_NAME = "com.ibm.team.fulltext.ide.ui.internal.search.messages"; //$NON-NLS-1$

    /**
     * Fields starting with ArtifactSearchPage_ are the texts of the page where the search is
     * entered.
     */
    public static String ArtifactSearchPage_CONTAINING_TEXT;

    public static String ArtifactSearchPage_INVALID_PHRASE_SEARCH;

    public static String ArtifactSearchPage_LIMIT_SEARCH_TO;

    public static String ArtifactSearchPage_OPTIONS;

    public static String ArtifactSearchPage_REPOSITORY;

    public static String ArtifactSearchPage_SEARCH_HINTS;

    public static String ArtifactSearchPage_SELECT_LOGGED_IN_REPOSITORY;

    public static String ArtifactSearchPage_SELECT_REPOSITORY;

    /**
     * Fields starting with ArtifactSearchResultPage_ are the texts of the page that shows the
     * results.
     */
    public static String ArtifactSearchResultPage_COLLAPSE_ALL;

    public static String ArtifactSearchResultPage_COPY_NAME;

    public static String ArtifactSearchResultPage_DETAILS;

    public static String ArtifactSearchResultPage_EXPAND_ALL;

    public static String ArtifactSearchResultPage_FILTER_BY_RESULTS;

    public static String ArtifactSearchResultPage_FILTER_BY_SCORE;

    public static String ArtifactSearchResultPage_FILTER_DISABLED;

    public static String ArtifactSearchResultPage_FILTER_QUERY_RESULTS;

    public static String ArtifactSearchResultPage_FILTER_RESULTS;

    public static String ArtifactSearchResultPage_FIND_SIMILAR_ARTIFACTS;

    public static String ArtifactSearchResultPage_FIND_SIMILAR_ARTIFACTS_OF_SAME_TYPE;

    public static String ArtifactSearchResultPage_JAZZ_TEXT_SEARCH;

    public static String ArtifactSearchResultPage_NAME;

    public static String ArtifactSearchResultPage_NO_ADDITIONAL_INFO;

    /**
     * The zero, one and many cases of filtered matches each have their own key, so each can be
     * worded separately.
     */
    public static String ArtifactSearchResultPage_N_MATCHES_FILTERED;

    public static String ArtifactSearchResultPage_ONE_MATCH_FILTERED;

    public static String ArtifactSearchResultPage_OPEN;

    public static String ArtifactSearchResultPage_OPENING_ARTIFACT;

    public static String ArtifactSearchResultPage_OPEN_NEXT_ARTIFACT;

    public static String ArtifactSearchResultPage_OPEN_PREVIOUS_ARTIFACT;

    public static String ArtifactSearchResultPage_PERMISSION_DENIED;

    public static String ArtifactSearchResultPage_REMOVE_FILTERS;

    public static String ArtifactSearchResultPage_SCORE;

    /**
     * These keys name the score thresholds 25, 50 and 75.
     */
    public static String ArtifactSearchResultPage_SCORE_GT_25;

    public static String ArtifactSearchResultPage_SCORE_GT_50;

    public static String ArtifactSearchResultPage_SCORE_GT_75;

    public static String ArtifactSearchResultPage_SCORE_VAL;

    public static String ArtifactSearchResultPage_SEARCHING_FOR_ARTIFACTS;

    public static String ArtifactSearchResultPage_SHOW_FILTER_BOX;

    /**
     * These keys name the result limits 100, 20 and 50.
     */
    public static String ArtifactSearchResultPage_SHOW_MAX_100_RESULTS;

    public static String ArtifactSearchResultPage_SHOW_MAX_20_RESULTS;

    public static String ArtifactSearchResultPage_SHOW_MAX_50_RESULTS;

    public static String ArtifactSearchResultPage_SHOW_NUMERICAL_SCORE;

    public static String ArtifactSearchResultPage_TYPE;

    public static String ArtifactSearchResultPage_ZERO_MATCHES_FILTERED;


    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    /**
     * Nothing creates an instance of this class; only its static fields are read.
     */
    private Messages() {
    }
}
