/*
 * Declares a query template filled in through a loader when the class initializes, alongside
 * string constants for error codes and merge option keys.
 */
package com.ibm.team.vvc.server.core.services.internal.deliver;

import com.ibm.team.vvc.server.common.services.query.QTemplate;
import com.ibm.team.vvc.server.common.util.QueryTemplateLoader;

public class ChangesetFunctions {

    /**
     * Nothing in this class assigns this field directly; the static block below hands this class
     * to the loader.
     */
    public static QTemplate getAllChangesetsForSpace;

    // Loads the query templates declared in this class
    static {
        QueryTemplateLoader.load(ChangesetFunctions.class);
	}

    static final String WEB_ERROR_CANNOT_LOCK_NON_PARTIAL_CHANGESETS = "CANNOT_LOCK_NON_PARTIAL_CHANGESETS";
    static final String WEB_ERROR_CONFLICTS_REMAIN_NON_PARTIAL_CHANGESETS = "CONFLICTS_REMAIN_NON_PARTIAL_CHANGESETS";

    /**
     * Package-private like the other constants, so only code in this package can refer to them.
     */
    static final String MERGE_OPTIONS_APPLY_COMPELTED_CHANGESETS_ONLY="applyCompletedChangesets";
    static final String MERGE_OPTIONS_APPLY_PARTIAL_CHANGESETS="applyPartialChangesets";

    static final String MERGE_OPTIONS_COMPARE_ONLY="compareOnly";

}
