package com.ibm.team.process.internal.common.model;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

import javax.xml.XMLConstants;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Parses XML text into a model: a namespace-aware SAX parser whose events go to the builders that
 * the model's root builder hands out. Problems are reported to the model, not thrown.
 */
public class ModelGenerator {

	private static final String FEATURE_VALIDATION = "http://xml.org/sax/features/validation"; //$NON-NLS-1$
	private static final String FEATURE_SCHEMA_VALIDATION = "http://apache.org/xml/features/validation/schema"; //$NON-NLS-1$
	private static final String PROPERTY_SCHEMA_LOCATION = "http://apache.org/xml/properties/schema/external-schemaLocation"; //$NON-NLS-1$

	private final AbstractModel fModel;
	private final Map<Object, Object> fDirectives = new HashMap<Object, Object>();

	public ModelGenerator(AbstractModel model) {
		fModel = model;
	}

	/**
	 * Sets a directive for the builders; a null value clears it.
	 */
	public void setDirective(Object directive, Object value) {
		if (value == null) {
			fDirectives.remove(directive);
		} else {
			fDirectives.put(directive, value);
		}
	}

	public Object getDirective(Object directive) {
		return fDirectives.get(directive);
	}

	/**
	 * Parses the text into the model.
	 */
	public void generate(String textToParse) {
		Handler handler = new Handler();
		handler.fContext.setDirectives(fDirectives);
		handler.fContext.setText(textToParse);
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(true);
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
			factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
			XMLReader reader = factory.newSAXParser().getXMLReader();
			reader.setContentHandler(handler);
			reader.setErrorHandler(handler);
			reader.setEntityResolver(handler);
			reader.setDTDHandler(handler);
			String schemaLocations = (String) getDirective(ElementBuilderDirectives.USE_SCHEMA);
			if (schemaLocations != null) {
				reader.setFeature(FEATURE_VALIDATION, true);
				try {
					reader.setFeature(FEATURE_SCHEMA_VALIDATION, true);
					reader.setProperty(PROPERTY_SCHEMA_LOCATION, schemaLocations);
				} catch (SAXNotRecognizedException e) {
					// a parser without schema support does not validate
					reader.setFeature(FEATURE_VALIDATION, false);
				}
				try {
					// secure processing bars every schema location; the ones named here are to be read
					reader.setProperty(XMLConstants.ACCESS_EXTERNAL_SCHEMA, "all"); //$NON-NLS-1$
				} catch (SAXNotRecognizedException | SAXNotSupportedException e) {
					// a parser without the restriction reads them anyway
				}
			}
			reader.parse(new InputSource(new StringReader(textToParse)));
		} catch (ParserConfigurationException e) {
			fModel.fatalError(e);
		} catch (SAXException e) {
			if (e == handler.fFatalError) {
				fModel.fatalError(e);
			} else {
				fModel.error(e);
			}
		} catch (IOException e) {
			fModel.error(e);
		}
	}

	/**
	 * Hands the SAX events to the builders: the builder of each open tag stays on a stack until the
	 * tag ends.
	 */
	private class Handler extends DefaultHandler {
		final BuildContext fContext = new BuildContext(fModel);
		ModelParsingException fFatalError;
		private final Stack<AbstractElementBuilder> fBuilders = new Stack<AbstractElementBuilder>();
		private AbstractElementBuilder fCurrentBuilder = new AbstractElementBuilder() {
			public boolean handlesElement(String uri, String localName, String qName) {
				return false;
			}
			public AbstractElementBuilder childStart(String uri, String localName, String qName, Attributes attributes, BuildContext context) throws SAXParseException {
				AbstractElementBuilder rootBuilder = fModel.getRootBuilder();
				if (rootBuilder.handlesElement(uri, localName, qName)) {
					return rootBuilder;
				}
				return super.childStart(uri, localName, qName, attributes, context);
			}
		};

		public void setDocumentLocator(Locator locator) {
			fContext.setLocator(locator);
		}

		public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
			AbstractElementBuilder next = fCurrentBuilder.childStart(uri, localName, qName, attributes, fContext);
			if (next == null) {
				throw new ModelParsingException("Unexpected element: " + qName, fContext); //$NON-NLS-1$
			}
			fBuilders.push(fCurrentBuilder);
			fCurrentBuilder = next;
			fCurrentBuilder.start(uri, localName, qName, attributes, fContext);
		}

		public void endElement(String uri, String localName, String qName) throws SAXException {
			fCurrentBuilder.end(uri, localName, fContext);
			fCurrentBuilder = fBuilders.pop();
			fCurrentBuilder.childEnd(uri, localName, qName, fContext);
		}

		public void characters(char[] ch, int start, int length) throws SAXException {
			fCurrentBuilder.characters(ch, start, length, fContext);
		}

		public void warning(SAXParseException e) {
			fModel.warning(new ModelParsingException(e, fContext.getCurrentModelElement()));
		}

		public void error(SAXParseException e) {
			fModel.error(new ModelParsingException(e, fContext.getCurrentModelElement()));
		}

		public void fatalError(SAXParseException e) throws SAXException {
			// reported to the model by generate, which the parse ends in
			fFatalError = new ModelParsingException(e, fContext.getCurrentModelElement());
			throw fFatalError;
		}
	}
}
