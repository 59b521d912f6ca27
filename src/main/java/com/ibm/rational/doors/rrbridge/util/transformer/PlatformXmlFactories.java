/*
 * Creates the JAXP and StAX factories that the transformers use. These are a DOM builder factory
 * set to reject DOCTYPE declarations, default StAX input and output factories, and Transformer
 * objects taken from one shared TransformerFactory. The static block gives the shared factory an
 * indent width once, whereas newTransformerFactory returns a fresh factory without that setting.
 * newStandardStringOuputTransformer builds on newTransformer and adds indented XML output
 * properties.
 */
package com.ibm.rational.doors.rrbridge.util.transformer;

import com.ibm.rational.doors.rrbridge.logging.Logger;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerFactory;

public class PlatformXmlFactories {

	private static TransformerFactory transformerFactory = TransformerFactory.newInstance();
	private static Logger logger;
	static {
		initTransformerFactory(transformerFactory);
	}

	private static void initTransformerFactory(TransformerFactory factory) { 
		try {
		    // Some implementations reject this attribute with IllegalArgumentException, a
		    // RuntimeException, which is caught here so class loading still completes.
		    factory.setAttribute("indent-number", 4);
		}
		catch (RuntimeException e) {
			logger.debug("Platform does not support: indent-number");
		}

	}

	public static TransformerFactory newTransformerFactory() {
		TransformerFactory factory = TransformerFactory.newInstance();
		return factory;
	}	
	
	public static DocumentBuilderFactory newDocumentBuilderFactory() {
        DocumentBuilderFactory documentFactory = DocumentBuilderFactory.newInstance();

        // With this feature on, any input that carries a DOCTYPE fails to parse with a
        // SAXException, so no entities declared in one can be expanded.
        final String FEATURE = "http://apache.org/xml/features/disallow-doctype-decl";
        try
        {
            documentFactory.setFeature(FEATURE, true);
            documentFactory.setXIncludeAware(false);
        } 
        catch (ParserConfigurationException e)
        {
        	logger.info("ParserConfigurationException was thrown. The feature '" + FEATURE + "' is not supported by your XML processor.");
        }
		// enable XML namespaces, of which none are used in DRML - effectively
		// making this redundant
		documentFactory.setNamespaceAware(true);	
		return documentFactory;
	}
	
	public static XMLInputFactory newXmlInputFactory() {
		return XMLInputFactory.newInstance();
	}
	
	public static XMLOutputFactory newXmlOutputFactory() {
		return XMLOutputFactory.newInstance();
	}

	public static Transformer newTransformer() {
		try {
			return newTransformer(transformerFactory);
		} catch (TransformerConfigurationException e) {
			logger.error(e.getMessage());
			// Callers receive null instead of an exception when the shared factory cannot create a
			// transformer.
			return null;
		}
	}

	public static Transformer newTransformer(TransformerFactory factory)
			throws TransformerConfigurationException {
		try {
			Transformer transformer = factory.newTransformer();
			return transformer;
		} catch (TransformerConfigurationException e) {
			throw e;
		}
	}
	
	public static Transformer newStandardStringOuputTransformer() {
		Transformer transformer = newTransformer();
		try {
			// If one property throws, those set before it stay in effect and the later ones are
			// skipped.
			transformer.setOutputProperty("indent", "yes");
			transformer.setOutputProperty(OutputKeys.METHOD, "xml");
			transformer.setOutputProperty(OutputKeys.MEDIA_TYPE, "text/xml");
		}
		catch (RuntimeException e) {
			logger.debug("Platform error: " + e.getMessage());
		}
		return transformer;
	}	
}
