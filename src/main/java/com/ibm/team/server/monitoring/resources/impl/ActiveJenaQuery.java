/*
 * Represents one SPARQL query as a monitored resource keyed by the given string, with type
 * "SPARQL" and a default category of "SPARQL Query" returned through getDefaultCategory.
 */
package com.ibm.team.server.monitoring.resources.impl;

import com.ibm.team.server.monitoring.resources.IActiveJenaQuery;

public class ActiveJenaQuery extends ActiveResource implements IActiveJenaQuery {

    private static final long serialVersionUID = 1L;
    private static final String DEFAULT_CATEGORY = "SPARQL Query";

    ActiveJenaQuery(String key) {
        super(key);
    }

    public String getType() {
        return "SPARQL";
    }

    @Override
    protected String getDefaultCategory() {
        return DEFAULT_CATEGORY;
    }

}
