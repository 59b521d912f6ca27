/*
 * Base collector whose two callbacks both return true, so processing continues for every model and
 * every select result.
 */
package com.ibm.team.jfs.sdk.query;

import com.hp.hpl.jena.rdf.model.Model;

public abstract class DefaultSparqlCollector implements ISparqlCollector {

    @Override
    public boolean acceptModel(Model model) {
        return true;
    }

    @Override
    public boolean acceptResult(ISparqlSelectResult result) {
        return true;
    }
}
