/*
 * Holds the header names and media type strings used for query requests, plus case-insensitive
 * tests of a header value against them.
 */
package com.ibm.team.repository.service.rdf.utils;

public class HeaderUtils {
	public static final String APPLICATION_ATOM_XML = "application/atom+xml";
	public static final String APPLICATION_SPARQL = "application/sparql";
	public static final String APPLICATION_ANY = "*/*";

	public static final String HEADER_QUERY = "query";
	public static final String HEADER_ACCEPTS = "Accepts";
	public static final String CONTENT_TYPE = "Content-Type";
	public static final String CHARSET = "charset";
	public static final String UTF8 = "utf-8";
	public static final String HEADER_NAME = "name";
	public static final String HEADER_EXECUTE = "execute";
	public static final String LOCATION = "location";

	public static boolean isSparqlApp(String header)  {
		return APPLICATION_SPARQL.equalsIgnoreCase(header);
	}

	/**
	 * The wildcard type also counts as Atom. Values are compared whole, so one carrying parameters
	 * such as a charset suffix does not match, and a null header gives false.
	 */
	public static boolean isAtomApp(String header) {
		return APPLICATION_ATOM_XML.equalsIgnoreCase(header)
				|| APPLICATION_ANY.equalsIgnoreCase(header);
	}
	public static boolean isAnyApp(String header) {
		return APPLICATION_ANY.equalsIgnoreCase(header);
	}

	public static boolean isUTF8(String charsetName) {
		return "utf-8".equalsIgnoreCase(charsetName);
	}

}
