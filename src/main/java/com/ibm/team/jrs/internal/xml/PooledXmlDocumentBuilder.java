/*
 * Parses XML from an input source, file, stream or URI into XmlDocument wrappers using pooled DOM
 * builders. The factory is set to be namespace-aware, non-coalescing and non-validating. Each
 * builder the pool creates gets an EmptyEntityResolver before use.
 */
package com.ibm.team.jrs.internal.xml;

import com.ibm.team.jfs.app.xml.DocumentBuilderPool;
import com.ibm.team.jfs.app.xml.util.EmptyEntityResolver;
import com.ibm.team.jfs.app.xml.util.XmlDocument;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class PooledXmlDocumentBuilder {

		private DocumentBuilderPool pool;
		
		public PooledXmlDocumentBuilder() {
			DocumentBuilderFactory domFactory = DocumentBuilderFactory.newInstance();
	        domFactory.setNamespaceAware(true); // never forget this!	      
	        domFactory.setCoalescing(false);
	        domFactory.setValidating(false);

	        // Overriding the creation hook means every pooled builder, not just the first, has the
	        // resolver set.
	        pool = new DocumentBuilderPool(domFactory) {

				@Override
				protected DocumentBuilder createNewDocumentBuilder() throws ParserConfigurationException {
					DocumentBuilder ret = super.createNewDocumentBuilder();
					ret.setEntityResolver(new EmptyEntityResolver());
					return ret;
				}
	        	
	        };
			
		}
		
		/**
		 * Every parse overload hands its input to the pool and wraps the resulting DOM Document;
		 * parse errors from the pool pass to the caller as they are.
		 */
		public XmlDocument parse(InputSource inputSource) throws ParserConfigurationException, IOException, SAXException {
			Document doc = pool.parse(inputSource);
			return new XmlDocument(doc);
		}
	
		public XmlDocument parse(File file) throws ParserConfigurationException, IOException, SAXException {
			Document doc = pool.parse(file);
			return new XmlDocument(doc);
		}

		public XmlDocument parse(InputStream inputStream) throws ParserConfigurationException, IOException, SAXException {
			Document doc = pool.parse(inputStream);
			return new XmlDocument(doc);
		}		
	
	
		public XmlDocument parse(String uri) throws ParserConfigurationException, IOException, SAXException {
			Document doc = pool.parse(uri);
			return new XmlDocument(doc);
		}
	
		/**
		 * The system id lets the parser resolve relative references in a stream that has no
		 * location of its own.
		 */
		public XmlDocument parse(InputStream inputStream, String systemId) throws ParserConfigurationException, IOException, SAXException {
			Document doc = pool.parse(inputStream, systemId);
			return new XmlDocument(doc);
		}
	
		
	}
