/*
 * Parses XML text into an AbstractModel with a namespace-aware SAX reader whose content, entity,
 * error and DTD callbacks all go to a new ModelHandler for that model. Directives set beforehand
 * are handed to the handler. They also decide whether xmlns attributes are reported and whether
 * schema validation runs against given schema locations. Failures are not thrown to the caller:
 * SAX and I/O exceptions are passed to the model's error method.
 */
package com.ibm.team.process.internal.authoring.jfs.model;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;
import org.xml.sax.XMLReader;

public class ModelGenerator {

    private static final String SAX_PROPERTIES_SCHEMA_LOCATION = "http://apache.org/xml/properties/schema/external-schemaLocation"; //$NON-NLS-1$
    private static final String SAX_FEATURES_VALIDATION_SCHEMA = "http://apache.org/xml/features/validation/schema"; //$NON-NLS-1$
    private static final String SAX_FEATURES_VALIDATION = "http://xml.org/sax/features/validation"; //$NON-NLS-1$
    public static final String SAX_FEATURES_INCLUDE_XMLNS_ATTRIBUTE = "http://xml.org/sax/features/namespace-prefixes"; //$NON-NLS-1$


    private AbstractModel fModel;
    /**
     * Null whenever no directive is set, because setDirective drops the map once its last entry is
     * removed; generate then hands null directives to the handler.
     */
    private Map             fDirectives;

    public ModelGenerator(AbstractModel model) {
        fModel = model;
    }

    public void setDirective(Object directive, Object value) {
        // A null value means remove, so null is never stored; for example,
        // setDirective(USE_SCHEMA, null) turns schema validation off for the next generate call.
        if (value == null) {
            if (fDirectives != null) {
                fDirectives.remove(directive);
                if (fDirectives.isEmpty()) {
                    fDirectives = null;
                }
            }
        } else {
            if (fDirectives == null) {
                fDirectives = new HashMap();
            }
            fDirectives.put(directive, value);
        }
    }

    public Object getDirective(Object directive) {
        if (fDirectives == null) {
            return null;
        }
        return fDirectives.get(directive);
    }

    private Map getDirectives() {
        return fDirectives;
    }

    public void generate(String textToParse) {
        Reader stream = new StringReader(textToParse);
        InputSource inputSource = new InputSource(stream);
        try {
            // A new handler per call, so the builder stack and build context of one parse do not
            // carry into the next, while the model object is reused.
            ModelHandler handler = new ModelHandler(getModel());
            handler.setDirectives(getDirectives());
            XMLReader reader = getXMLReader();
            reader.setContentHandler(handler);
            reader.setEntityResolver(handler);
            reader.setErrorHandler(handler);
            reader.setDTDHandler(handler);
            // Any non-null directive value turns the feature on; the value itself is not read.
            reader.setFeature(SAX_FEATURES_INCLUDE_XMLNS_ATTRIBUTE, getDirective(ElementBuilderDirectives.INCLUDE_XMLNS_ATTRIBUTE) != null); //if true, attribute xmlns:* will be included
            // One directive both enables validation and supplies the schema locations: a non-null
            // string value turns validation on and becomes the external schema location property.
            enableValidation(getDirective(ElementBuilderDirectives.USE_SCHEMA) != null, reader, (String)getDirective(ElementBuilderDirectives.USE_SCHEMA));
            reader.parse(inputSource);

        } catch (SAXException x) {
            getModel().error(x);
        } catch (UnsupportedEncodingException x) {
            getModel().error(x);
        } catch (IOException x) {
            getModel().error(x);
        }
    }

    public static void enableValidation(boolean enable, XMLReader parser, String schemaLocations) throws SAXNotRecognizedException, SAXNotSupportedException {
        // General validation is set before the schema feature, so if the parser does not recognise
        // the schema feature or property, the catch below can switch it back off.
        parser.setFeature(SAX_FEATURES_VALIDATION, enable);
        try {
            parser.setFeature(SAX_FEATURES_VALIDATION_SCHEMA, enable);
            if (enable) {
                parser.setProperty(SAX_PROPERTIES_SCHEMA_LOCATION, schemaLocations);
            }
            else {
                // Clears a schema location left by an earlier call on the same reader.
                parser.setProperty(SAX_PROPERTIES_SCHEMA_LOCATION, null);
            }
        } catch (SAXNotRecognizedException e) {
            parser.setFeature(SAX_FEATURES_VALIDATION, false);
        }
    }

    private AbstractModel getModel() {
        return fModel;
    }


    public static XMLReader getXMLReader() {
    	try {
    		// A new factory per call; namespace awareness is needed because the builders match
    		// elements by namespace URI and local name.
    		SAXParserFactory nsParserFactory = SAXParserFactory.newInstance();
    		nsParserFactory.setNamespaceAware(true);
    		disableExternalEntities(nsParserFactory);
    		return nsParserFactory.newSAXParser().getXMLReader();
    	} catch (SAXException e) {
    		// Configuration failures yield null rather than an exception.
    		return null;
    	} catch (ParserConfigurationException e) {
    		return null;
    	}
    }

    /**
     * Keeps the parser from resolving external entities where the parser supports it.
     */
    private static void disableExternalEntities(SAXParserFactory factory) {
    	// Each feature is set on its own inside the loop, so a parser that rejects one still gets
    	// the other switched off.
    	String[] features = {
    			"http://xml.org/sax/features/external-general-entities", //$NON-NLS-1$
    			"http://xml.org/sax/features/external-parameter-entities" //$NON-NLS-1$
    	};
    	for (String feature : features) {
    		try {
    			factory.setFeature(feature, false);
    		} catch (ParserConfigurationException e) {
    			// feature not supported by this parser
    		} catch (SAXException e) {
    			// feature not supported by this parser
    		}
    	}
    }

}
