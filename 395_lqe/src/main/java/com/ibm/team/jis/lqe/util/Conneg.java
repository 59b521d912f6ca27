/*
 * Maps media-type strings to the Lang enum, which names RDF serializations, SPARQL result-set
 * formats and SPARQL request bodies, and holds the Accept and Content-Type strings that query
 * endpoints advertise. One static HashMap, filled once in the static initializer, backs
 * contentTypeToLang. Matching is by exact string, so a value with parameters or different case,
 * such as "text/turtle; charset=utf-8", finds no entry.
 */
package com.ibm.team.jis.lqe.util;

import java.util.HashMap;
import java.util.Map;

/**
 * A utility for content negotiation
 */
public class Conneg {

	/**
	 * Type of language, may be RDF, Resultset or Sparql (query or update).
	 */
	public static enum Lang {
		RDFXML ("RDF/XML"),
		NTRIPLES ("N-TRIPLE"),
		N3 ("N3"),
		TURTLE ("TURTLE"),
		NQUADS ("NQUADS"),
		TRIG ("TRIG"),
		RS_XML ("RS_XML"),
		RS_JSON ("RS_JSON"),
		RS_CSV ("RS_CSV"),
		RS_TSV ("RS_TSV"),
		RS_TEXT ("RS_TEXT"),
		/**
		 * These two carry a null name, so getLang returns null for them, and callers needing a
		 * serializer name must handle that.
		 */
		SPARQL_QUERY (null),
		SPARQL_UPDATE (null),
    /**
     * The name is read from Jena's RIOT JSONLD language when this enum is initialized rather than
     * written out as a literal.
     */
    JSONLD (org.apache.jena.riot.Lang.JSONLD.getName());
		
		final String lang;
		
		private Lang(String lang) {
			this.lang = lang;
		}

		public String getLang() {
			return lang;
		}
	}
	
	public static String METHOD_GET = "GET";
	public static String METHOD_POST = "POST";
	
	public static String PARAM_QUERY = "query";
	public static String PARAM_DEFAULT_GRAPH_URI = "default-graph-uri";
	public static String PARAM_NAMED_GRAPH_URI = "named-graph-uri";
    
	public static String queryAsResultSetFaultTypes = "*/*";
	
	public static String queryAsResultSetInputTypes = "application/x-www-form-urlencoded";
	
	/**
	 * Quality values rank the choices: SPARQL XML results and plain XML at 1.0, JSON at 0.9, CSV
	 * at 0.8 and TSV at 0.7.
	 */
	public static String queryAsResultSetOutputTypes =
	    "application/sparql-results+xml;q=1.0, application/xml;q=1.0, application/sparql-results+json;q=0.9, application/json;q=0.9, text/csv;q=0.8, text/tab-separated-values;q=0.7";
	
	public static String queryAsModelFaultTypes = "*/*";
	
	public static String queryAsModelInputTypes = "application/x-www-form-urlencoded";
	
	/**
	 * The JSON-LD entry has no q parameter, so under HTTP rules it defaults to 1.0 and ties with
	 * RDF/XML.
	 */
	public static String queryAsModelOutputTypes = "application/rdf+xml;q=1.0, application/turtle;q=0.9, application/n-triples;q=0.8,application/ld+json";
	
	public static String feedOutputTypes = "application/atom+xml";
	
	public static final String contentTypeTextAny = "text/*";
	
	public static final String contentTypeAppAny = "application/*";
	
	public static final String contentTypeAnyAny = "*/*";
    
	private static Map<String, Lang> mapContentTypeToLang = new HashMap<String, Lang>();
	
	static {
    	
		mapContentTypeToLang.put(contentTypeAnyAny, Lang.RDFXML);
        mapContentTypeToLang.put(contentTypeAppAny, Lang.RDFXML);
        mapContentTypeToLang.put(contentTypeTextAny, Lang.NTRIPLES);
		
        mapContentTypeToLang.put("text/rdf+n3", Lang.N3);
        mapContentTypeToLang.put("application/n3", Lang.N3);
        mapContentTypeToLang.put("text/n3", Lang.N3);
        
        mapContentTypeToLang.put("application/turtle", Lang.TURTLE);
        mapContentTypeToLang.put("text/turtle", Lang.TURTLE);
        mapContentTypeToLang.put("application/x-turtle", Lang.TURTLE);
        mapContentTypeToLang.put("application/ld+json", Lang.JSONLD);
        
        mapContentTypeToLang.put("application/rdf+xml", Lang.RDFXML);
        mapContentTypeToLang.put("application/xml", Lang.RDFXML);
        
        mapContentTypeToLang.put("text/plain", Lang.NTRIPLES);
        mapContentTypeToLang.put("application/n-triples", Lang.NTRIPLES);
        mapContentTypeToLang.put("text/plain", Lang.NTRIPLES);
        
        mapContentTypeToLang.put("text/trig", Lang.NQUADS);
        mapContentTypeToLang.put("application/n-quads", Lang.NQUADS);
        mapContentTypeToLang.put("text/trig", Lang.NQUADS);
        mapContentTypeToLang.put("application/n-quads", Lang.NQUADS);
        
        mapContentTypeToLang.put("application/sparql-results+xml", Lang.RS_XML);
        // This put replaces the earlier RDFXML entry for the same key, so
        // contentTypeToLang("application/xml") returns RS_XML.
        mapContentTypeToLang.put("application/xml", Lang.RS_XML);
        
        mapContentTypeToLang.put("application/sparql-results+json", Lang.RS_JSON);
        mapContentTypeToLang.put("application/json", Lang.RS_JSON);
        
        mapContentTypeToLang.put("text/csv", Lang.RS_CSV);
        mapContentTypeToLang.put("text/tab-separated-values", Lang.RS_TSV);
        
        mapContentTypeToLang.put("application/sparql-query", Lang.SPARQL_QUERY);
        mapContentTypeToLang.put("application/sparql-update", Lang.SPARQL_UPDATE);
		
	}
    
    /**
     * Convert a content-type to a language
     * @param contentType the content type to look up
     * @return the matching language, or null if the content type is unknown
     */
	public static Lang contentTypeToLang(String contentType) {
		// Returns null for any string not put in the static block, including null itself, since
		// HashMap accepts a null key and simply has no entry for it.
		return mapContentTypeToLang.get(contentType);
	}
}
