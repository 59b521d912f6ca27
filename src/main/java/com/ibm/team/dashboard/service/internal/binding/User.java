/*
 * Reads the foaf:name of a user area document once, at construction, and returns that stored
 * string from getName afterwards.
 */
package com.ibm.team.dashboard.service.internal.binding;

import net.galbenia.ajax.internal.util.XmlExtractor;
import net.galbenia.ajax.internal.util.XmlNamespaceContext;

import org.w3c.dom.Document;

/**
 * Representation of the user's user area document.
 */
public class User {
	   
    final static XmlNamespaceContext NAMESPACES = new XmlNamespaceContext(new String[] {
            "foaf", "http://xmlns.com/foaf/0.1/",
            "rdf", "http://www.w3.org/1999/02/22-rdf-syntax-ns#",
            });

    final static XmlExtractor<String> NAME=
        XmlExtractor.stringExtractor("rdf:Description/foaf:name", NAMESPACES);
	
    final String name;
    
    public User(Document doc) {
        // The path is evaluated from the Document node, so rdf:Description must be the root
        // element for a name to be found; later document edits are not reflected.
        name = NAME.extract(doc);
    }
    
    public String getName() {
        return name;
    }
}
