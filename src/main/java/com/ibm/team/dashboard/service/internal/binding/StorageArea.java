/*
 * Reads the frontside URL, label and history mode of a storage area document. Each getter runs its
 * own XPath extractor against the document's root element, which the constructor captures once.
 */
package com.ibm.team.dashboard.service.internal.binding;

import net.galbenia.ajax.internal.util.XmlExtractor;
import net.galbenia.ajax.internal.util.XmlNamespaceContext;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Representation of the dashboard's storage area document.
 */
public class StorageArea {
	   
    /**
     * The rdfs prefix is bound to the same URI as rdf, so LABEL matches a label element in the RDF
     * syntax namespace.
     */
    final static XmlNamespaceContext NAMESPACES = new XmlNamespaceContext(new String[] {
            "jfs", "http://galbenia.net/xmlns/foundation/1.0/",
            "rdfs", "http://www.w3.org/1999/02/22-rdf-syntax-ns#",
            "rdf", "http://www.w3.org/1999/02/22-rdf-syntax-ns#",
            });

    final static XmlExtractor<String> FRONTSIDE_URL = XmlExtractor.stringExtractor("jfs:frontsideURL", NAMESPACES);

    final static XmlExtractor<String> LABEL = XmlExtractor.stringExtractor("rdfs:label", NAMESPACES);

    final static XmlExtractor<String> HISTORY_MODE = XmlExtractor.stringExtractor("jfs:historyMode", NAMESPACES);
    
    /**
     * Taken from the document at construction; every getter queries only beneath this element.
     */
    final Element rootElement;
    
    public StorageArea(Document doc) {
        rootElement = doc.getDocumentElement();
    }
    
    public String getFrontsideURL() {
        return FRONTSIDE_URL.extract(rootElement);
    }
    
    public String getLabel() {
        return LABEL.extract(rootElement);
    }
	
    public String getHistoryMode() {
    	return HISTORY_MODE.extract(rootElement);
    }
}
