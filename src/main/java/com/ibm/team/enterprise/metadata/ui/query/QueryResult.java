/*
 * Holds the select results of a query along with a total count; both fields are public, and result
 * starts as null.
 */
package com.ibm.team.enterprise.metadata.ui.query;

import com.ibm.team.enterprise.rdf.query.common.select.result.SelectResult;

import java.util.List;

public class QueryResult {
    public List<SelectResult> result = null;

    public int totalResults = 0;
}
