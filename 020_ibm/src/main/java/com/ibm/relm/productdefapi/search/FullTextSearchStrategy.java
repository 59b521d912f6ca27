/*
 * Runs a full-text query for one trimmed search string through the LQE SPARQL service and turns
 * each result row into a Hit made of graph, subject URI and score. The string is NFC-normalized
 * and escaped before it is formatted into the FULLTEXT_SEARCH query. Rows are dropped when the
 * subject is a blank node, when its URI can't be read, or when it equals one fixed type URI.
 * Callers are always asked to remove duplicates, and a system property decides whether duplicates
 * are compared by concept URI.
 */
package com.ibm.relm.productdefapi.search;

import com.hp.hpl.jena.query.QuerySolution;
import com.hp.hpl.jena.query.ResultSet;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.sparql.util.FmtUtils;
import com.ibm.relm.frontservice.MessageBoxException;
import com.ibm.relm.lqe.LqeSparqlService;
import com.ibm.relm.productdefapi.UnicodeUtils;
import com.ibm.relm.productdefapi.service.ple.BadResourceUriException;
import com.ibm.relm.rmps.frontservice.common.jfsclient.JfsException;
import com.ibm.relm.util.Check;
import com.ibm.relm.util.New;

import java.util.List;

/**
 * Searches for a single string by using full text search
 *
 */
public class FullTextSearchStrategy implements ArtifactPickerSearchStrategy {
    /**
     * Read once when the class loads; the comparison ignores case and defaults to true, so only a
     * value other than "true" turns it off.
     */
    private static final boolean FTS_BY_CONCEPT_URI = Boolean.TRUE.toString().equalsIgnoreCase(System.getProperty("com.ibm.relm.productdefapi.search.byconcepturi", "true"));

    private final String searchString;

    private FullTextSearchStrategy(String searchString) {
        this.searchString = searchString;
    }

    /**
     * The only work done is to pass the string through Check.notNull and trim it, so "  req " is
     * searched as "req".
     */
    public static FullTextSearchStrategy withInjectedWildcards(String searchString) {
        searchString = Check.notNull(searchString).trim();
        return new FullTextSearchStrategy(searchString);
    }

    @Override
    public List<Hit> fetchHits(LqeSparqlService lqe) {
        // NFC normalization runs before escaping, so composed and decomposed forms of the same
        // character produce the same query literal.
        String fulltextSqarql = Sparql.FULLTEXT_SEARCH.formatQuery(FmtUtils.stringEsc(UnicodeUtils.nfcNormalize(searchString)));
        try {
            ResultSet fullTextResultsSet = lqe.executeQueryXML(LqeSparqlService.QueryType.FULL_TEXT, fulltextSqarql);
            return extractHits(fullTextResultsSet);
        } catch (JfsException e) {
            // FUTURE determine a better exception type
            throw new MessageBoxException(MessageBoxException.Type.ERROR, e.toString(), e);
        }
    }

    private static List<Hit> extractHits(ResultSet resultSet) {
        List<Hit> hits = New.arrayList(50);
        while (resultSet.hasNext()) {
            QuerySolution solution = resultSet.next();

            RDFNode subjectNode = solution.get("subject");
            RDFNode graphNode = solution.get("graph");
            RDFNode scoreNode = solution.get("score");
            // A missing graph binding gives a Hit with a null graph rather than dropping the row.
            String graph = graphNode == null ? null : RdfUtil.getUri(graphNode);

            if (subjectNode.isAnon()) {
                continue;
            }
            String subject;
            try {
                subject = RdfUtil.getUri(subjectNode);
            } catch (BadResourceUriException e) {
                continue;
            }
            // skip the Rhapsody UML module type
            if ("http://galbenia.net/ns/dm/rhapsody/uml#Module".equals(subject)) {
                continue;
            }

            // The score binding is read as a float literal for every row that passes the filters
            // above.
            float score = scoreNode.asLiteral().getFloat();

            hits.add(new Hit(graph, subject, score));
        }
        return hits;
    }

    @Override
    public boolean wantsRemoveDuplicates() {
        return true;
    }        //Remove duplicated hits from the search result

    @Override
    public boolean checkDuplicatesByConceptUri() {
        return FTS_BY_CONCEPT_URI;
    }

}
