package com.ibm.team.dashboard.service.internal.binding;

import net.galbenia.ajax.internal.util.XmlExtractor;

import org.w3c.dom.Node;

/**
 * A name-value pair under a preference element of a widget in a page. 
 */
public class Preference {

	/**
	 * Both paths are relative to a jw:Preference node.
	 */
	final static XmlExtractor<String> NAME=
		XmlExtractor.stringExtractor("jw:name", Dashboard.NAMESPACES);
	/**
	 * The value comes from the rdf:resource attribute of jw:definition, not from element text.
	 */
	final static XmlExtractor<String> VALUE= 
		XmlExtractor.stringExtractor("jw:definition/@rdf:resource", Dashboard.NAMESPACES);
	
	final Node node;
	
	/**
	 * Leaves node null. Any lookup then runs against a null node.
	 */
	Preference() {
	    this(null);
	}
	
	Preference(Node n) {
	    node = n;
	}
	
	/**
	 * Returns the jw:name in a preference.
	 * 
	 * @return the name string
	 */
	public String getName() {
    	return NAME.extract(node);
    }
	
	/**
	 * Returns the jw:definition resource in a preference.
	 * 
	 * @return the value string
	 */
	public String getValue() {
    	return VALUE.extract(node);
    }
	
}
