/*
 * Holds the vocabulary strings used to build SPARQL text: short prefixes and namespace IRIs, local
 * names, prefixed names made by joining a prefix to a local name, and bare variable names. The
 * prefixed names resolve only in a query that declares matching PREFIX lines. The discovery and
 * check-auth names are joined to a full namespace IRI instead, so they are absolute IRIs. One
 * value is built from a non-final ServletConstants field, so initializing this class also
 * initializes that one.
 */
package com.ibm.team.integration.reporting.common.constants;

public class SPARQLStrings {
	/**
	 * The private prefixes all end in a colon, so each FULL_ value is simply prefix plus local
	 * name: DCTERMS_PREFIX and TITLE give dcterms:title.
	 */
	private static final String DCTERMS_PREFIX = "dcterms:";
	public static final String GW_PREFIX = "gw:";
	private static final String RDF_PREFIX = "rdf:";
	private static final String RDFSCHEMA_PREFIX = "rdfs:";
	private static final String OSLC_PREFIX = "oslc:";
	public final static String DCTERMS_URL = "http://purl.org/dc/terms/";
	public final static String RDF_URL = "http://www.w3.org/1999/02/22-rdf-syntax-ns#";
	public final static String RDFSCHEMA_URL = "http://www.w3.org/2000/01/rdf-schema#";
	public final static String XSD_URL = "http://www.w3.org/2001/XMLSchema#";
	public final static String XPATHFUNCTION_URL = "http://www.w3.org/2005/xpath-functions#";
	public final static String OSLC_URL = "http://open-services.net/ns/core#";

	public final static String JAZZ_DISCOVERY_1 = "http://galbenia.net/xmlns/prod/jazz/discovery/1.0/";
	public final static String JAZZ_FUNDATION_1 = "http://galbenia.net/xmlns/foundation/1.0/";
	
	public final static String TYPE = "type";
	public final static String TITLE = "title";
	public final static String DESCRIPTION = "description";
	public final static String IDENTIFIER = "identifier";
	public final static String CREATOR = "creator";
	public final static String CREATED = "created";
	public final static String MODIFIED = "modified";
	public final static String TAG = "tag";
	public final static String LABEL = "label";

	public final static String FULL_GATEWAY = GW_PREFIX + "Gateway";
	public final static String FULL_TYPE = RDF_PREFIX+TYPE;
    public final static String FULL_NEXT_IDENTIFIER = GW_PREFIX+"nextIdentifier";
    public final static String FULL_TITLE = DCTERMS_PREFIX+TITLE;
    public final static String FULL_DESCRIPTION = DCTERMS_PREFIX+DESCRIPTION;
    public final static String FULL_IDENTIFIER = DCTERMS_PREFIX+IDENTIFIER;
    public final static String FULL_CREATOR = DCTERMS_PREFIX+CREATOR;
    public final static String FULL_CREATED = DCTERMS_PREFIX+CREATED;
    public final static String FULL_MODIFIED = DCTERMS_PREFIX+MODIFIED;
		public final static String FULL_MODIFIEDBY = GW_PREFIX+"modifiedBy";
    public final static String FULL_IN_GATEWAY = GW_PREFIX+"inGateway";
    /**
     * OAUTH_ENABLED_ATTR is a final compile-time constant, so this is folded to gw:oauthEnabled
     * when compiled.
     */
    public final static String FULL_Endpoint_OAUTH_ENABLED = GW_PREFIX+ServletConstants.OAUTH_ENABLED_ATTR;
    public final static String FULL_Endpoint_OAUTH_CONSUMER_KEY = GW_PREFIX+"oauthConsumerKey";
    public final static String FULL_Endpoint_OAUTH_CONSUMER_SECRET = GW_PREFIX+"oauthConsumerSecret";
    public final static String FULL_Endpoint_OAUTH_CLIENT_SECRET = GW_PREFIX+"oauthClientSecret";
    /**
     * This value and FULL_Endpoint_JAUTH_CHECK_AUTH_URI are joined to a full namespace IRI rather
     * than a prefix, so they are absolute IRIs and must sit in angle brackets inside SPARQL text,
     * not be written as prefixed names.
     */
    public final static String FULL_Endpoint_SERVICE_DISCOVERY = JAZZ_DISCOVERY_1+"discovery";
    
    public final static String FULL_Endpoint_OAUTH_REQUEST_TOKEN_URI = OSLC_PREFIX+"oauthRequestTokenURI";
    public final static String FULL_Endpoint_AUTHORIZATION_URI = OSLC_PREFIX+"authorizationURI";
    public final static String FULL_Endpoint_OAUTH_ACCESS_TOKEN_URI = OSLC_PREFIX+"oauthAccessTokenURI";
    public final static String FULL_Endpoint_JAUTH_CHECK_AUTH_URI = JAZZ_FUNDATION_1 + "jauthCheckAuthUrl";

    public final static String FULL_Endpoint_REGISTRY = GW_PREFIX+"registry";
    public final static String FULL_Endpoint_AUTH_TYPE = GW_PREFIX+"authType";
    public final static String FULL_LABEL = RDFSCHEMA_PREFIX+LABEL;

    /**
     * SHORT_EVERYONE_OWNERSHIP is not final, so this is computed once when the class initializes,
     * giving gw:PublicUser; reassigning that field later leaves this value unchanged.
     */
    public final static String FULL_EVERYONE_OWNERSHIP = GW_PREFIX+ServletConstants.SHORT_EVERYONE_OWNERSHIP;
	
    /**
     * The _VAR names carry no leading ? or $ marker, and IDENTIFIER_VAR holds the same text as
     * IDENTIFIER.
     */
    public static final String RESOURCE_VAR = "resource";	
	public static final String PRODICATE_VAR = "predicate";
	public static final String OBJECT_VAR = "object";
	
	public static final String VARIABLE_NAME_VAR = "variable_name";
	
	public static final String ENDPOINT_URL_VAR = "endpointUrl";
	
	public static final String COUNT_VAR = "count";
	public static final String VARIABLE_VAR = "variable";	
	
	public static final String QUERY_URL_VAR = "queryUrl";
	public static final String IDENTIFIER_VAR = "identifier";
	public static final String SPARQL_QUERY_VAR = "sparqlQuery";
	public static final String SPARQL_QUERY_TEMP_VAR = "sparqlTemplate";

	
}
