/*
 * Loads six XSLT templates, a parameter key list and a base system ID once, in the static
 * initializer, and renders element XML through them. Each render method picks the small template
 * when type is smallPreview and the large one for any other value. renderPreview removes the
 * default namespace declaration and parses the input with a namespace-aware SAX parser that
 * refuses external entities and DTDs. It passes every messages.properties key as a stylesheet
 * parameter and returns the transformed text.
 */
package com.ibm.team.process.internal.authoring.jfs.util;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.net.URL;
import java.util.Properties;

import javax.xml.XMLConstants;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.sax.SAXSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * Builds preview HTML for elements by applying XSLT templates.
 */
public class PreviewBuilder {
	protected static String practiceSmallPreviewTemplate = null;
	protected static String practiceLargePreviewTemplate = null;
	protected static String processDescriptionSmallPreviewTemplate = null;
	protected static String processDescriptionLargePreviewTemplate = null;
	protected static String practiceElementSmallPreviewTemplate = null;
	protected static String practiceElementLargePreviewTemplate = null;	
	
	protected static Properties parameters = null;
	
	/**
	 * The LineBreaks.xsl resource URL cut after the position found by lastIndexOf. It serves as
	 * the templates' system ID, so relative references inside them resolve next to that resource.
	 */
	protected static String resourceSystemID = null;

	static {
		parameters = new Properties();
		try {
			URL resUrl = ResourceUtil.class.getResource("/resources/LineBreaks.xsl");
			String urlPath = resUrl.toString();
			resourceSystemID = urlPath.substring(0, urlPath.lastIndexOf(47) + 1);
			practiceSmallPreviewTemplate = ResourceUtil.readFile("/resources/PracticeSmallPreview.xsl");
			practiceLargePreviewTemplate = ResourceUtil.readFile("/resources/PracticeLargePreview.xsl");
			processDescriptionSmallPreviewTemplate = ResourceUtil.readFile("/resources/ProcessDescriptionSmallPreview.xsl");
			processDescriptionLargePreviewTemplate = ResourceUtil.readFile("/resources/ProcessDescriptionLargePreview.xsl");
			practiceElementSmallPreviewTemplate = ResourceUtil.readFile("/resources/PracticeElementSmallPreview.xsl");
			practiceElementLargePreviewTemplate = ResourceUtil.readFile("/resources/PracticeElementLargePreview.xsl");
			// Only the keys of this file are used later; their values are fetched again through
			// Messages at render time.
			parameters.load(ResourceUtil.class.getResourceAsStream("messages.properties"));
		}
		catch (IOException e) {
		}
	}
	
	public static String renderPracticePreview(String elementXML, String type) {
		// type must not be null; any value other than smallPreview selects the large template.
		if (type.equals("smallPreview")) {
			return renderPreview(elementXML, practiceSmallPreviewTemplate);
		}
		return renderPreview(elementXML, practiceLargePreviewTemplate);
	}

	public static String renderProcessDescriptionPreview(String elementXML, String type) {
		if (type.equals("smallPreview")) {
			return renderPreview(elementXML, processDescriptionSmallPreviewTemplate);
		}
		return renderPreview(elementXML, processDescriptionLargePreviewTemplate);
	}

	public static String renderPracticeElementPreview(String elementXML, String type) {
		if (type.equals("smallPreview")) {
			return renderPreview(elementXML, practiceElementSmallPreviewTemplate);
		}
		return renderPreview(elementXML, practiceElementLargePreviewTemplate);
	}

	public static String renderPreview(String elementXML, String template) {
		try {
			/* Remove the default namespace declaration from the xml */
			elementXML = elementXML.replace("xmlns=\"http://galbenia.net/xmlns/prod/jazz/jtp/0.6/\"", ""); 

			StringWriter sw = new StringWriter();
			InputStream xslInput = new ByteArrayInputStream(template.getBytes("utf-8"));
			InputStream xmlInput = new ByteArrayInputStream(elementXML.getBytes("utf-8"));
			StreamSource xslSource = null;
			// The template is given the resource base as its system ID only if one was found at
			// class load.
			if ((resourceSystemID != null) && (resourceSystemID.length() != 0)) {
				xslSource = new StreamSource(xslInput, resourceSystemID);
			}
			SAXParserFactory parserFactory = SAXParserFactory.newInstance();
			parserFactory.setNamespaceAware(true);
			// Secure processing, plus turning off external general and parameter entities and
			// external DTD loading, limits parsing to the input string itself.
			parserFactory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
			parserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			parserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			parserFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			XMLReader xmlReader = parserFactory.newSAXParser().getXMLReader();
			SAXSource xmlSource = new SAXSource(xmlReader, new InputSource(xmlInput));
			Transformer transformer = null;
			TransformerFactory factory = TransformerFactory.newInstance();
			transformer = factory.newTransformer(xslSource);
			// Each key becomes a stylesheet parameter holding its localized text, e.g. key K
			// becomes parameter K set to Messages.getClientString(K).
			for (Object it : parameters.keySet()) {
				String paramName = (String) it;
				String paramValue = Messages.getClientString(paramName);
				transformer.setParameter(paramName, paramValue);
			}
			transformer.transform(xmlSource, new StreamResult(sw));
			sw.flush();
			String content = sw.getBuffer().toString();
			return content;
		}
		catch (Exception e) {
		}
		// Reached when any step above throws; the caller then gets the localized Error string in
		// place of rendered HTML.
		return Messages.getClientString("Error");
	}
}
