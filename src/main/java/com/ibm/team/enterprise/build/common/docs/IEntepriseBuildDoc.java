package com.ibm.team.enterprise.build.common.docs;

/**
 * 
 * A list of EBE documentation constants
 */
public interface IEntepriseBuildDoc {
	/**
	 * an empty String
	 */
	String EMPTY_STRING = "";

	/**
	 * an XMLFile extension
	 */
	String XML_EXTENSION = ".xml";

	/**
	 * the Linux File separate "/"
	 */
	String FILE_SEPARATOR = "/";

	/**
	 * colon
	 */
	String COLON = ":";

	/** prefix for xmlns in the namespace */
	String XMLNS_PREFIX = "xmlns";

	/** xmlns namespace */
	String XMLNS_NAMESPACE="http://www.w3.org/2000/xmlns/";
}
