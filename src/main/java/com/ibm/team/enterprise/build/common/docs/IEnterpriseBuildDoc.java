package com.ibm.team.enterprise.build.common.docs;

/**
 * Interface for common constants used in build documents service.
 *   
 * This interface is not intended to be implemented or extended
 * by clients.
 */
public interface IEnterpriseBuildDoc {
	
	public static final String EMPTY_STRING=""; //$NON-NLS-N$
	public static final String XML_EXTENSION=".xml"; //$NON-NLS-N$
	public static final String FILE_SEPARATOR="/"; //$NON-NLS-N$
	public static final String COLON=":"; //$NON-NLS-N$
	public static final String XMLNS_PREFIX="xmlns"; //$NON-NLS-N$
	/**
	 * This is the reserved DOM namespace URI bound to the xmlns prefix. Namespace declaration
	 * attributes must be created in this namespace.
	 */
	public static final String XMLNS_NAMESPACE="http://www.w3.org/2000/xmlns/"; //$NON-NLS-N$

}
