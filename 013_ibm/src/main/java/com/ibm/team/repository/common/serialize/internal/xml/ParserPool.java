package com.ibm.team.repository.common.serialize.internal.xml;

import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

/**
 * A general purpose ParserPool. This class offers a pool of parsers that can be
 * used for reading data. NOTE: There is some parser
 * initialization cost when an instance of this class is first used JVM wide.
 * Applications that reference this class should have a means to defer class
 * initialization when desirable.
 */
public class ParserPool {

    /**
     * Built during class initialization. A RuntimeException from the constructor surfaces as
     * ExceptionInInitializerError.
     */
    public static final ParserPool INSTANCE = new ParserPool();

    /**
     * Holds released builders for reuse. It is not bounded.
     */
    private List freeList;

    private DocumentBuilderFactory builderFactory;

    /**
     * Constructor
     */
    private ParserPool() {
        super();
        freeList = new ArrayList();
        builderFactory = DocumentBuilderFactory.newInstance();
        builderFactory.setNamespaceAware(true);
        builderFactory.setValidating(false);
        builderFactory.setCoalescing(true);
        builderFactory.setIgnoringComments(true);
        builderFactory.setExpandEntityReferences(true);

        try {
	        // Loading of external general and parameter entities is turned off and secure
	        // processing is turned on. A parser that rejects any of these features cannot be
	        // constructed.
	        builderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
	        builderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
	        builderFactory.setFeature("http://javax.xml.XMLConstants/feature/secure-processing", true); //$NON-NLS-1$
        } catch (ParserConfigurationException e) {
        	// This should never happen as the JAXP parser should support these features
        	// Also, we can't throw a checked exception because components can call this
        	// class from clinit so we just wrap this in a runtime exception
        	throw new RuntimeException(e);
        }
    }
    
    public synchronized DocumentBuilder obtainDocumentBuilder() {
        // Return a free parser if we have any
        if (!freeList.isEmpty()) {
            // A pooled builder is removed from the list, so each caller holds it alone until it is
            // released.
            return (DocumentBuilder) freeList.remove(0);
        }
        // no free parsers to hand out.
        // Allocate a new one.
        try {
			return builderFactory.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
            // We shouldn't get this. The parser configurations set above
            // all map to actual parser implementation behaviors. So there
            // isn't anything the client of this class could do to prevent
			// this from happening in the first place.
            
    		// We then wrap this in a runtime exception in case components 
    		// are calling this from clinit.
			throw new RuntimeException(e);
		}        
    }

    public synchronized void releaseParser(DocumentBuilder documentBuilder) {
        // Rejecting null keeps obtainDocumentBuilder from ever handing out null.
        if (documentBuilder == null) {
            throw new IllegalArgumentException();
        }
        freeList.add(documentBuilder);
    }
}
