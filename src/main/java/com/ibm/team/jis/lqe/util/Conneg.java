/*
 * Gathers HTTP method names, SPARQL protocol parameter names and ranked media type lists for
 * SPARQL result set and RDF model queries. It also maps a media type string to a Lang value. The
 * mapping is a static table, filled once when the class loads and afterwards only read through
 * contentTypeToLang.
 */
package com.ibm.team.jis.lqe.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Helper class for specifying Content-Negotiation details.
 */
public class Conneg {


    public static String METHOD_GET = "GET";
    public static String METHOD_POST = "POST";

    // SPARQL Query
    public static String PARAM_QUERY = "query";
    public static String PARAM_DEFAULT_GRAPH_URI = "default-graph-uri";
    public static String PARAM_NAMED_GRAPH_URI = "named-graph-uri";

    // SPARQL ResultSet Query (SELECT)
    public static String queryAsResultSetFaultTypes = "*/*";
    public static String queryAsResultSetInputTypes = "application/x-www-form-urlencoded";
    /**
     * The q values rank the types for content negotiation: the XML forms at 1.0 come before JSON
     * at 0.9, then CSV at 0.8 and tab-separated values at 0.7.
     */
    public static String queryAsResultSetOutputTypes = "application/sparql-results+xml;q=1.0, application/xml;q=1.0, application/sparql-results+json;q=0.9, application/json;q=0.9, text/csv;q=0.8, text/tab-separated-values;q=0.7";

    // SPARQL Model Query (CONSTRUCT, DESCRIBE)
    public static String queryAsModelFaultTypes = "*/*";
    public static String queryAsModelInputTypes = "application/x-www-form-urlencoded";
    /**
     * RDF/XML at 1.0 is preferred over Turtle at 0.9 and N-Triples at 0.8.
     */
    public static String queryAsModelOutputTypes = "application/rdf+xml;q=1.0, application/turtle;q=0.9, application/n-triples;q=0.8";

    public static String feedOutputTypes = "application/atom+xml";

    // Common content types
    public static final String contentTypeTextAny = "text/*";
    public static final String contentTypeAppAny = "application/*";
    public static final String contentTypeAnyAny = "*/*";

    /**
     * Each constant carries a format name string. SPARQL_QUERY and SPARQL_UPDATE carry none, so
     * getLang returns null for those two.
     */
    public enum Lang {
        RDFXML("RDF/XML"), 
        NTRIPLES("N-TRIPLE"), 
        N3("N3"), 
        TURTLE("TURTLE"), 
        NQUADS("NQUADS"), 
        TRIG("TRIG"), 
        RS_XML("RS_XML"),
        RS_JSON("RS_JSON"),
        RS_CSV("RS_CSV"),
        RS_TSV("RS_TSV"),
        RS_TEXT("RS_TEXT"),
        SPARQL_QUERY(null),
        SPARQL_UPDATE(null);

        final String lang;

        private Lang(String lang) {
            this.lang = lang;
        }

        public String getLang() {
            return lang;
        }
    }

    /**
     * Keyed by the exact media type string. The map is private and written only in the static
     * block below.
     */
    private static Map<String, Lang> mapContentTypeToLang = new HashMap<String, Lang>();

    static {
        // RDF model content types
        mapContentTypeToLang.put(contentTypeAnyAny, Lang.RDFXML);
        // Wildcards fall back to a default: any type or any application type gives RDFXML, and any
        // text type gives NTRIPLES.
        mapContentTypeToLang.put(contentTypeAppAny, Lang.RDFXML);
        mapContentTypeToLang.put(contentTypeTextAny, Lang.NTRIPLES);
        mapContentTypeToLang.put("text/rdf+n3", Lang.N3);
        mapContentTypeToLang.put("application/n3", Lang.N3);
        mapContentTypeToLang.put("text/n3", Lang.N3);
        mapContentTypeToLang.put("application/turtle", Lang.TURTLE);
        mapContentTypeToLang.put("text/turtle", Lang.TURTLE);
        mapContentTypeToLang.put("application/x-turtle", Lang.TURTLE);
        mapContentTypeToLang.put("application/rdf+xml", Lang.RDFXML);
        mapContentTypeToLang.put("application/xml", Lang.RDFXML);
        mapContentTypeToLang.put("text/plain", Lang.NTRIPLES);
        mapContentTypeToLang.put("application/n-triples", Lang.NTRIPLES);
        mapContentTypeToLang.put("text/plain", Lang.NTRIPLES);
        mapContentTypeToLang.put("text/trig", Lang.NQUADS);
        mapContentTypeToLang.put("application/n-quads", Lang.NQUADS);
        mapContentTypeToLang.put("text/trig", Lang.NQUADS);
        mapContentTypeToLang.put("application/n-quads", Lang.NQUADS);
        // SPARQL result set content types
        mapContentTypeToLang.put("application/sparql-results+xml", Lang.RS_XML);
        // A later put with an existing key overwrites the earlier entry, so application/xml ends
        // up as RS_XML rather than RDFXML. Keys put twice with the same value leave the table
        // unchanged.
        mapContentTypeToLang.put("application/xml", Lang.RS_XML);
        mapContentTypeToLang.put("application/sparql-results+json", Lang.RS_JSON);
        mapContentTypeToLang.put("application/json", Lang.RS_JSON);
        mapContentTypeToLang.put("text/csv", Lang.RS_CSV);
        mapContentTypeToLang.put("text/tab-separated-values", Lang.RS_TSV);
        // SPARQL request content types
        mapContentTypeToLang.put("application/sparql-query", Lang.SPARQL_QUERY);
        mapContentTypeToLang.put("application/sparql-update", Lang.SPARQL_UPDATE);
    }

    /**
     * The lookup is exact and case-sensitive, with no parameter stripping. So
     * text/turtle;charset=utf-8, Text/Turtle and any type missing from the table all return null.
     * A null argument also returns null, because no null key is ever stored.
     */
    public static Lang contentTypeToLang(String contentType) {
        return mapContentTypeToLang.get(contentType);
    }

}
