package com.ibm.team.enterprise.build.common;

/**
 * Shared constants for generating a binary (e.g. Excel), JSON or XML document for a build map report, auto-edit report, or build definition report.
 * 
 */
public interface IEnterpriseBuildDoc {

	static final String EMPTY_STRING = ""; //$NON-NLS-1$
	static final String XML_EXTENSION = ".xml"; //$NON-NLS-1$
	/**
	 * A forward slash is used regardless of the host platform's file separator.
	 */
	static final String FILE_SEPARATOR = "/"; //$NON-NLS-1$
	static final String COLON = ":"; //$NON-NLS-1$
	static final String XMLNS_PREFIX = "xmlns"; //$NON-NLS-1$
	/**
	 * DOM requires this fixed namespace URI when creating xmlns attributes with setAttributeNS.
	 */
	static final String XMLNS_NAMESPACE = "http://www.w3.org/2000/xmlns/"; //$NON-NLS-1$

}
