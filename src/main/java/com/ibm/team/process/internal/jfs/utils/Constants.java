/*
 * Shared string constants for exchanging RDF/XML and related content: media types, XML namespace
 * prefixes and URIs, HTTP header names, query parameter keys, URL separators and two storage-area
 * XML templates. There is no state or logic here, so changing a value changes what is sent or
 * parsed wherever it is referenced.
 */
package com.ibm.team.process.internal.jfs.utils;

public interface Constants {
    //Content Types
    public static final String CONTENT_TYPE_RDF_XML = "application/rdf+xml";
    public static final String CONTENT_TYPE_HTML = "text/html";
    public static final String CONTENT_TYPE_XHTML = "application/xhtml+xml";
    public static final String CONTENT_TYPE_INDEX_SPEC = "application/net.galbenia.foundation.indexer+xml";

    //Namespace Prefixes
    public static final String PREFIX_RDF = "rdf";
    /**
     * Each PREFIX_ constant pairs with the NS_ URI of the same suffix, e.g. PREFIX_DC with NS_DC
     * and PREFIX_JFSCE with NS_JFSCE, so keep both sides of a pair in step when editing either.
     */
    public static final String PREFIX_DC = "dc";//DublinCore
    public static final String PREFIX_JFS = "jazz";
    public static final String PREFIX_JFSCE = "jce";
    public static final String PREFIX_ACTIVITY = "activity";

    //Namespaces
    public static final String NS_RDF = "http://www.w3.org/1999/02/22-rdf-syntax-ns#";
    public static final String NS_DC = "http://purl.org/dc/terms/";
    public static final String NS_JFS = "http://galbenia.net/xmlns/foundation/1.0/";
    public static final String NS_JFSCE = "http://galbenia.net/xmlns/foundation/1.0/change-event/";

    public static final String NS_ACTIVITY = "http://activitystrea.ms/spec/1.0/";

    // Properties

    public static final String QUERY_DEFAULT_PROP = "modified";

    public static final String NAME = "Name";

    // Headers
    public static final String SECURITY_CONTEXT_HEADER = "X-Jazz-Owning-Context";
    public static final String LAST_MODIFIED_USER = "Last-Modified-User";
    public static final String X_OAUTH_AUTHORIZATION_URL = "X-jazz-web-oauth-url";
    
    /**
     * Template with indexed placeholders: {0} is the label, {1} the index mode and {2} the
     * front-side URL. {2} appears before {1} in the text, so binding (L, M, U) gives label L,
     * frontsideURL U and indexMode M, because arguments are matched by index, not by their order
     * in the XML.
     */
    public static final String SERVICE_SA_RESOURCE_CONTENT =
            "<StorageArea xmlns=\"http://galbenia.net/xmlns/foundation/1.0/\"\n" +
            "    xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\"\n" +
            "    xmlns:rdfs=\"http://www.w3.org/2000/01/rdf-schema#\"\n" +
            "    rdf:about=\"\">\n" +
            "  <rdfs:label>{0}</rdfs:label>\n" +
            "  <frontsideURL>{2}</frontsideURL>\n" +
            "  <indexMode>{1}</indexMode>\n" +
            "</StorageArea>";
    
    /**
     * Same template without frontsideURL, keeping {0} and {1} at the same indexes, so callers can
     * bind the same first two arguments whichever variant they pick.
     */
    public static final String SERVICE_SA_RESOURCE_CONTENT_NO_FRONT_SIDE_URL =
            "<StorageArea xmlns=\"http://galbenia.net/xmlns/foundation/1.0/\"\n" +
            "    xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\"\n" +
            "    xmlns:rdfs=\"http://www.w3.org/2000/01/rdf-schema#\"\n" +
            "    rdf:about=\"\">\n" +
            "  <rdfs:label>{0}</rdfs:label>\n" +
            "  <indexMode>{1}</indexMode>\n" +
            "</StorageArea>";

    // Query
    public static final String QUERY_KEY_QUERY = "q";
    public static final String QUERY_KEY_NAMESPACE = "namespaces";
    public static final String QUERY_KEY_FTS = "search";
    public static final String QUERY_KEY_SPARQL = "sparql";

    public static final String TOKEN = "token";
    public static final String PAGE = "page";
    public static final String SIZE = "size";
    public static final String CONTEXT = "context";
    public static final String RESOURCE = "resource";

    /**
     * Separators for building URLs by hand: QM starts a query string and AMPERSAND joins
     * parameters, e.g. QM + "q=x" + AMPERSAND + "page=2" gives "?q=x&page=2".
     */
    public static final String AMPERSAND = "&";
    public static final String QM = "?";
    public static final String SEMI_COLON = ";";
}
