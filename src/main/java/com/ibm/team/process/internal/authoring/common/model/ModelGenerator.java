package com.ibm.team.process.internal.authoring.common.model;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;
import org.xml.sax.XMLReader;

/**
 * Parses XML text into an AbstractModel with a SAX reader whose handler delegates each element to
 * the model's builders. Parse problems are handed to the model instead of escaping from generate.
 */
public class ModelGenerator {

    private static final String SAX_PROPERTIES_SCHEMA_LOCATION = "http://apache.org/xml/properties/schema/external-schemaLocation"; //$NON-NLS$

    private static final String SAX_FEATURES_VALIDATION_SCHEMA= "http://apache.org/xml/features/validation/schema"; //$NON-NLS$

    private static final String SAX_FEATURES_VALIDATION = "http://xml.org/sax/features/validation"; //$NON-NLS$

    /**
     * Indicates whether or not the SAX parser used to parse a document
     * should include "xmlns" attributes with element node model elements.
     *
     * @value A <code>Boolean<code> that should be <code>true</code> to include "xmlns" attributes (the default is <code>false</code>)
     */
    public final static String SAX_FEATURES_INCLUDE_XMLNS_ATTRIBUTE = "http://xml.org/sax/features/namespace-prefixes"; //$NON-NLS$

    /**
     * Created lazily and set back to null when the last directive is cleared, so null means no
     * directive is set.
     */
    private Map<Object,Object> fDirectives;

    private AbstractModel fModel;

    public ModelGenerator(AbstractModel model) {
        super();
        fModel = model;
    }

    /**
     * Sets a directive on this model generator.
     * The value may be <code>null</code> to clear a prior setting.
     *
     * @param directive
     * @param value
     */
    public void setDirective(Object directive, Object value){
        // A null value removes the directive and is never stored.
        if (value == null){
            if (fDirectives != null) {
                fDirectives.remove(directive);
                if (fDirectives.isEmpty())
                    fDirectives = null;
            }
        }else{
            if(fDirectives == null){
                fDirectives = new HashMap<Object,Object>();
            }
            fDirectives.put(directive, value);
        }
    }

    /**
     * Returns the value of a directive that was set on this model generator
     * or <code>null</code> if there is no such directive.
     *
     * @param directive
     */
    public Object getDirective(Object directive){
        if(fDirectives == null){
            return null;
        }
        return fDirectives.get(directive);
    }

    /**
     * @return the map of directives for this model generator, or <code>null</code> if no directive is set.
     * Clients should not modify the returned value.
     */
    private Map<Object,Object> getDirectives(){
        return fDirectives;
    }

    /**
     * Generate the XML model.
     *
     * @param textToParse
     */
    public void generate(String textToParse)  {
        // Wrap it in a stream and an input source
        Reader stream = new StringReader(textToParse);
        InputSource inputSource = new InputSource(stream);

        try {
            ModelHandler handler = new ModelHandler(getModel());
            // The map is passed as it is, and is null when no directive is set.
            handler.setDirectives(getDirectives());
            XMLReader reader = getXMLReader();
            // Now configure the xml parser and parse the stream
            reader.setContentHandler(handler);
            reader.setEntityResolver(handler);
            reader.setErrorHandler(handler);
            reader.setDTDHandler(handler);
            // Only the presence of this directive matters, not its value.
            reader.setFeature(SAX_FEATURES_INCLUDE_XMLNS_ATTRIBUTE, getDirective(ElementBuilderDirectives.INCLUDE_XMLNS_ATTRIBUTE) != null);
            // The presence of USE_SCHEMA switches validation on, and its value is used as the
            // schema location string.
            enableValidation(getDirective(ElementBuilderDirectives.USE_SCHEMA) != null, reader, (String)getDirective(ElementBuilderDirectives.USE_SCHEMA));
            reader.parse(inputSource);
        } catch (SAXException x) {
            // Every handled failure goes to the model, so generate returns normally in these
            // cases.
            getModel().error(x);
        } catch (UnsupportedEncodingException x) {
            getModel().error(x);
        } catch(IOException x){
            getModel().error(x);
        }
    }

    /**
     * Switches SAX validation and, where the parser supports it, XML Schema validation. When
     * disabling, the schema location property is reset to null.
     */
    public static void enableValidation(boolean enable, XMLReader parser, String schemaLocations) throws SAXNotRecognizedException, SAXNotSupportedException {

        //enable validation
        parser.setFeature(SAX_FEATURES_VALIDATION, enable);

        // XML Schema feature for support which is optional for SAX 2.0
        // and some 2.0 parsers will not recognize it - in which case we
        // will fall back to DTD validation alone
        try {
            parser.setFeature(SAX_FEATURES_VALIDATION_SCHEMA, enable);

            String value = enable ? schemaLocations : null;
            parser.setProperty(SAX_PROPERTIES_SCHEMA_LOCATION, value);
        } catch (SAXNotRecognizedException e) {
            // If the schema feature or property is not recognized, validation is turned off
            // altogether. SAXNotSupportedException still propagates to the caller.
            parser.setFeature(SAX_FEATURES_VALIDATION, false);
        }
    }

    private AbstractModel getModel() {
        return fModel;
    }

    /**
     * Builds a namespace-aware reader with external general and parameter entities disabled and
     * secure processing on. Returns null if the factory rejects a feature or cannot create a
     * parser, so callers must check the result.
     */
    public static XMLReader getXMLReader() {
        try {
            // Create the factory and set up for namespaces
            SAXParserFactory nsParserFactory = SAXParserFactory.newInstance();
            //Turn off XML external entity processing and turn on secure processing
            nsParserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS$ //$NON-NLS2$
            nsParserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS$
            nsParserFactory.setFeature(javax.xml.XMLConstants.FEATURE_SECURE_PROCESSING, true);
            // Required because every builder matches on namespace URI plus local name.
            nsParserFactory.setNamespaceAware(true);
            
            // Create the parser and get a reader
            SAXParser nsParser = nsParserFactory.newSAXParser();
            return nsParser.getXMLReader();
        } catch (SAXException | ParserConfigurationException e) {
            // if we can't get the reader, all parsing will fail
        }
        return null;
    }
}
