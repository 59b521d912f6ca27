/*
 * Runs a stored SPARQL query through LqeSparqlService and turns the named resources in its result
 * rows into picker hits. fetchHits fills in the query's parameters, executes it as a REGULAR query
 * and passes the ResultSet to extractHits. extractHits gives each hit a falling score and a depth
 * within its row. The SPARQL text and parameter map are set at construction and only read
 * afterwards, so fetchHits can be called repeatedly.
 */
package com.ibm.relm.productdefapi.search;

import com.hp.hpl.jena.query.QuerySolution;
import com.hp.hpl.jena.query.ResultSet;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.ibm.relm.frontservice.MessageBoxException;
import com.ibm.relm.lqe.LqeSparqlService;
import com.ibm.relm.rmps.frontservice.common.jfsclient.JfsException;
import com.ibm.relm.util.New;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class QuerySearchStrategy implements ArtifactPickerSearchStrategy {
    
    private final String                sparql;
    private Map<String, Object>         parameterValues;
    
    public QuerySearchStrategy(final String sparql, final Map<String, Object> parameterValues) {
        this.sparql = sparql;
        // A null map stays null and is passed as null to replaceQueryParameters; any other map is
        // wrapped read-only.
        this.parameterValues = (parameterValues == null) ? null : Collections.unmodifiableMap(New.hashMap(parameterValues));
    }
    
    @Override
    public List<Hit> fetchHits(LqeSparqlService lqe) {
        try {
            final String expandedSparql = LqeSparqlService.replaceQueryParameters(sparql, parameterValues);
            final ResultSet results = lqe.executeQueryXML(LqeSparqlService.QueryType.REGULAR, expandedSparql);
            return extractHits(results);
        }
        catch (final JfsException e) {
            // Query failures surface as an ERROR message box carrying the exception text and the
            // original cause.
            throw new MessageBoxException(MessageBoxException.Type.ERROR, e.toString(), e);
        }
    }

    private static List<Hit> extractHits(final ResultSet resultSet) {
        final List<Hit> hits = New.arrayList(50);
        // Each added hit takes the current score and then lowers it by one, so the first hit
        // across all rows scores 100000, the next 99999, and so on.
        int currentScore = 100000;
        final Set<String> seenUris = New.hashSet();
        
        while (resultSet.hasNext()) {
            final QuerySolution solution = resultSet.next();
            // "score" should drop off by one unit per candidate.
            // "depth" should be constant per variable.
            int depth = -1;
            for (final String varName : resultSet.getResultVars()) {
                final RDFNode valueNode = solution.get(varName);
                if (valueNode != null && valueNode.isResource() && !valueNode.isAnon()) {
                    // Depth counts only non-anonymous resource columns in this row, starting at 0.
                    // It rises before the duplicate check, so a skipped column still uses up its
                    // depth.
                    ++depth;
                    final String subjectOrGraph = valueNode.asResource().getURI();
                    // A repeat is dropped only when it is the row's first resource. For example,
                    // rows (X,Y) then (X,Z) give X at depth 0, Y at 1, then Z at 1, while the
                    // second X is skipped.
                    if (seenUris.contains(subjectOrGraph) && depth == 0) {
                        continue;
                    }
                    seenUris.add(subjectOrGraph);
                    hits.add(new Hit(subjectOrGraph, subjectOrGraph, currentScore--, depth));
                }
            }
        }
        
        return hits;
    }

    @Override
    public boolean wantsRemoveDuplicates() {
        return false;
    }
    
    @Override
    public boolean checkDuplicatesByConceptUri() {
        return false;
    }
    
}
