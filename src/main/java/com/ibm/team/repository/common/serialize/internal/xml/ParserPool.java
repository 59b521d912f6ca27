/*
 * Keeps one shared, namespace-aware, non-validating DocumentBuilderFactory and a free list of
 * DocumentBuilders, so parsers are reused across parses instead of being built each time. A caller
 * takes a builder from obtainDocumentBuilder and hands it back through releaseParser. Both methods
 * synchronize on the singleton INSTANCE, which guards the shared free list between threads.
 */
package com.ibm.team.repository.common.serialize.internal.xml;

import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

public class ParserPool {
	public static final ParserPool INSTANCE = new ParserPool();
	
	private List freeList = new ArrayList();
	private DocumentBuilderFactory builderFactory;
	
	private ParserPool() {
		builderFactory = DocumentBuilderFactory.newInstance();
		
		builderFactory.setNamespaceAware(true);
		builderFactory.setValidating(false);
		builderFactory.setCoalescing(true);
		builderFactory.setIgnoringComments(true);
		builderFactory.setExpandEntityReferences(true);
		// Keep external entities and DTDs from being resolved
		setFeatureIfSupported("http://xml.org/sax/features/external-general-entities", false);
		setFeatureIfSupported("http://xml.org/sax/features/external-parameter-entities", false);
		setFeatureIfSupported("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		builderFactory.setXIncludeAware(false);
	}
	
	private void setFeatureIfSupported(String feature, boolean value) {
		try {
			builderFactory.setFeature(feature, value);
		} catch (ParserConfigurationException e) {
			// Feature not supported by this parser implementation.
		}
	}
	
	public synchronized DocumentBuilder obtainDocumentBuilder() {
		// Reuses the first returned builder when one is free; otherwise a new one is built, and a
		// configuration failure surfaces as an unchecked RuntimeException.
		if (! freeList.isEmpty()) {
			return (DocumentBuilder) freeList.remove(0);
		} 
		
		try {
			return builderFactory.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			throw new RuntimeException(e);
		} 
	}
	
	public synchronized void releaseParser(DocumentBuilder documentBuilder) {
		if (documentBuilder == null) {
			// Null is rejected here so the free list never holds an entry that
			// obtainDocumentBuilder would later hand out as a builder.
			throw new IllegalArgumentException();
		}
		
		freeList.add(documentBuilder);
	}
}
