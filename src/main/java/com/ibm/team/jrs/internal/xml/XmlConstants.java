/*
 * Holds the namespace URIs, prefixes, element names and XPath strings used when reading JRS feed
 * documents; the XPath strings use the atom, jrs and jrsv prefixes, which must be bound in the
 * namespace context they are compiled with.
 */
package com.ibm.team.jrs.internal.xml;

/**
 * This interface defines various constants used by the JRS XML support code. 
 */
public interface XmlConstants {

	String NS_JRS = "http://galbenia.net/xmlns/v0.6";
	String NS_JRS_VALIDATION = "http://galbenia.net/xmlns/validation/v0.6";
	String NS_ATOM = "http://www.w3.org/2005/Atom";
	String NS_APP = "http://www.w3.org/2007/app";
	
	String PREFIX_JRS = "jrs";
	String PREFIX_JRS_VALIDATION = "jrsv";
	String PREFIX_ATOM = "atom";
	
	/**
	 * Matches entries only in documents whose elements carry no namespace, unlike XPATH_ENTRY
	 * below.
	 */
	String XPATH_ENTRY_UNQUALIFIED = "/feed/entry";
	String XPATH_ENTRY = "/atom:feed/atom:entry";
	String XPATH_ACCEPTS = "/atom:feed/jrsv:accepts";
	
	// Collections
	String XPATH_MEMBER_NAMING_POLICY = "/atom:feed/jrs:memberNamingPolicy";
	String XPATH_JURISDICTION_MGMT = "/atom:feed/jrs:jurisdictionManagement";
	/**
	 * Paths starting with ./ are relative, so they are evaluated against a node that has already
	 * been selected, such as an entry or a validation rule.
	 */
	String XPATH_ENTRY_PATH = "./jrs:entryPath";
	String XPATH_MEDIA_PATH = "./jrs:mediaPath";
	String XPATH_CLASH_POLICY = "./jrs:clashPolicy";
	
	// Validator
	String XPATH_VALIDATION = "/atom:feed/jrsv:validation";
	String XPATH_RULE = "./jrsv:rule";
	String XPATH_FOR_TYPE = "./jrsv:forType";
	String XPATH_ROOT_ELEMENT = "./jrsv:rootElement";
	String XPATH_XSD_VALIDATION = "./jrsv:xsdValidate";
	String FEED = "feed";
	String ENTRY = "entry";
	String SCHEME = "scheme";
	String TRUE = "true";
	/**
	 * Built by appending a fragment to the validation namespace, giving an identifier of the form
	 * namespace#rootElement.
	 */
	String VALIDATOR_ROOT_ELEMENT = NS_JRS_VALIDATION + "#rootElement";
	String VALIDATOR_XSD = NS_JRS_VALIDATION + "#xsdValidate";
	
}
