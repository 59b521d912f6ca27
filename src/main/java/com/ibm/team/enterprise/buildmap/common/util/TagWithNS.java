package com.ibm.team.enterprise.buildmap.common.util;

/**
 * Class TagWithNS - A tag name together with its namespace
 */
final class TagWithNS {
    // attributes
    private Namespace fNamespace;
    private String    fTagName;
    
    /** Constructor.
     * 
     * @param namespace
     * @param tagName
     */
    TagWithNS(Namespace namespace, String tagName) {
        fNamespace = namespace;
        fTagName   = tagName;
    }
    
	/**
	 * Returns the namespace of this tag
	 * 
	 * @return the namespace of this tag
	 */
	String getNamespace() {
		// A null namespace is not rejected in the constructor. It fails here with
		// NullPointerException on first use.
		return fNamespace.getNamespace();
	}
	
	/**
	 * Returns the namespace prefix of this tag 
	 * 
	 * @return the namespace prefix of this tag
	 */
	String getPrefix() {
		// Same null rule as getNamespace: it fails here rather than at construction.
		return fNamespace.getPrefix();
	}
	
	/**
	 * Returns the tag name alone
	 * 
	 * @return the tag name alone
	 */
	String getTagName() {
		return fTagName;
	}
}
