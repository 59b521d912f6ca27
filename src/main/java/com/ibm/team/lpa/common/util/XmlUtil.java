/*
 * Builds, parses and serializes XML DOM documents with shared, hardened factories, and rewrites
 * DOM trees in place. Two walks do the rewriting, and both visit every attribute and
 * character-data node below a starting node. One walk replaces %key tokens with localized messages
 * from ClientMessages. The other maps each value through ServerRenameUtil between JPI and public
 * URIs. Both factories are set up once in the static initializer before any method runs.
 */
package com.ibm.team.lpa.common.util;

import com.ibm.team.jfs.app.resource.format.IRdfJPIMappingService;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Attr;
import org.w3c.dom.CharacterData;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class XmlUtil {

    /**
     * Group 1 is the key without the percent sign. In "see %a.b now", group 1 is "a.b", because
     * the space ends the character class.
     */
    private static final Pattern NLS_IDENTIFIER_PATTERN = Pattern
            .compile("%([a-zA-Z_][\\w\\d_\\-\\.$]*)"); //$NON-NLS-1$

    /**
     * Shared by parse and getNewXMLDoc, each of which asks it for a fresh DocumentBuilder, so the
     * static settings apply to every document.
     */
    private static final DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory
            .newInstance();

    private static final TransformerFactory transformerFactory = TransformerFactory.newInstance();

    // Disallow use of external entities; secure processing limits entity
    // expansion.
    static {

        try {
            docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
            docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
            docBuilderFactory.setFeature(
                    "http://javax.xml.XMLConstants/feature/secure-processing", true); //$NON-NLS-1$
        } catch (ParserConfigurationException e) {
            // Turning the checked exception into a RuntimeException makes class initialization
            // fail, so no method runs with a factory that lacks these features.
            throw new RuntimeException(e);
        }
        // Without namespace awareness, parsed elements and attributes would carry no namespace
        // URIs.
        docBuilderFactory.setNamespaceAware(true);
        try {
            // indent-number is an implementation-specific attribute; if the transformer rejects
            // it, output is still indented at the implementation's default width.
            transformerFactory.setAttribute("indent-number", "4"); //$NON-NLS-1$ //$NON-NLS-2$
        } catch (IllegalArgumentException e) {
            // Can't do anything special to increase indent...
        }
    }

    /**
     * A Transformer created without a stylesheet is an identity copy, so the result is the whole
     * document as indented text with a UTF-8 encoding declaration.
     */
    public static String xmlDocToString(Document xmlDoc) throws TransformerException {
        Source source = new DOMSource(xmlDoc);
        StringWriter stringWriter = new StringWriter();
        Result result = new StreamResult(stringWriter);
        Transformer transformer = transformerFactory.newTransformer();
        transformer.setOutputProperty(OutputKeys.INDENT, "yes"); //$NON-NLS-1$
        transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8"); //$NON-NLS-1$
        transformer.transform(source, result);
        return stringWriter.getBuffer().toString();
    }
    
    public static Document parse(InputStream is)
            throws ParserConfigurationException, SAXException, IOException {
        return docBuilderFactory.newDocumentBuilder().parse(is);
    }
    
    public static Document getNewXMLDoc() throws ParserConfigurationException {
        return docBuilderFactory.newDocumentBuilder().newDocument();
    }
    
    /**
     * Wraps the single locale so that message lookup sees an enumeration containing only that
     * locale.
     */
    public static void convertNLSKeys(Node n, Object receiver, String bundleName, Locale locale, String prefix) {
        convertNLSKeys(n, receiver, bundleName,  new SimpleLocaleEnumerationHelper(locale), prefix);
    }
    
    /**
     * Works in place and depth-first: the attributes of n first, then each child. A Document node
     * has null attributes, so it can be passed as the root.
     */
    public static void convertNLSKeys(Node n, Object receiver, String bundleName, LocaleEnumerationHelper locales, String prefix) {
        NamedNodeMap attrs = n.getAttributes();
        if (attrs != null) {
            for (int i = 0; i < attrs.getLength(); i++) {
                Attr attr = (Attr) attrs.item(i);
                String newValue = convertNLSAttributeValue(attr.getValue(), receiver, bundleName, locales, prefix);
                attr.setValue(newValue);
            }
        }
        NodeList nl = n.getChildNodes();
        for (int i = 0; i < nl.getLength(); i++) {
            Node child = nl.item(i);
            // CharacterData covers text, CDATA and comment nodes, so %keys inside comments are
            // replaced too.
            if (child instanceof CharacterData) {
                String newValue = convertNLSTextValue(((CharacterData)child).getData(), receiver, bundleName, locales, prefix);
                ((CharacterData)child).setData(newValue);
            } else if (child instanceof Element) {
                convertNLSKeys(child, receiver, bundleName, locales, prefix);
            }
        }
    }
    
    /**
     * Works word by word on single spaces; only a word that begins with % is looked up, with the %
     * stripped. For example, "%title x" becomes the message for "title" followed by " x".
     */
    private static String convertNLSAttributeValue(String value, Object receiver, String bundleName, LocaleEnumerationHelper locales, String prefix) {
        if(value.indexOf('%') != -1) {
            String[] values = value.split(" "); //$NON-NLS-1$
            StringBuffer newValue = new StringBuffer();
            for (int j = 0; j < values.length; j++) {
                if (values[j].charAt(0) == '%') {
                    newValue.append(ClientMessages.getString(receiver, bundleName, values[j].substring(1), locales.getLocaleEnumeration(), prefix));
                } else {
                    newValue.append(values[j]);
                }
                if (j < (values.length - 1)) {
                    newValue.append(" "); //$NON-NLS-1$
                }
            }
            return newValue.toString();
        }
        return value;
    }
    
    /**
     * Replaces the first match and then rescans the new string from the start. Replacement text
     * that contains a %key is therefore also expanded, and the loop ends only when no match
     * remains.
     */
    private static String convertNLSTextValue(String value, Object receiver, String bundleName, LocaleEnumerationHelper locales, String prefix) {
        Matcher matcher = NLS_IDENTIFIER_PATTERN.matcher(value);
        while (matcher.find()) {
            StringBuffer newValue = new StringBuffer(value);
            String replacement = ClientMessages.getString(receiver, bundleName, matcher.group(1), locales.getLocaleEnumeration(), prefix);
            newValue.replace(matcher.start(), matcher.end(), replacement);
            value = newValue.toString();
            matcher = NLS_IDENTIFIER_PATTERN.matcher(value);
        }
        return value;
    }
    
    
    /**
     * A new enumeration is built on each call, because an Enumeration can be walked only once.
     */
    private static Enumeration<Locale> createLocalesEnumeration(Locale locale) {
        // create the enumeration for the `locale`
        Set<Locale> singleton = Collections.singleton(locale);
        Enumeration<Locale> enumeration = Collections.enumeration(singleton);
        return enumeration;
    }
    
    /**
     * Any other direction, null included, leaves the tree untouched.
     */
    public static void convertRenamedServerReferences(Node n,
            IRdfJPIMappingService.MappingDirection direction) {
        if(IRdfJPIMappingService.MappingDirection.TO_JPI == direction) {
            convertRenamedServerReferences(n, PUBLIC_TO_JPI_CONVERT_HELPER);
        } else if(IRdfJPIMappingService.MappingDirection.TO_URL == direction) {
            convertRenamedServerReferences(n, JPI_TO_PUBLIC_CONVERT_HELPER);
        }
    }
    
    /**
     * Uses the same traversal as convertNLSKeys, but passes every attribute value and
     * character-data value whole to the helper.
     */
    private static void convertRenamedServerReferences(Node n,
            ConvertRenamedServerReferencesHelper helper) {
        NamedNodeMap attrs = n.getAttributes();
        if (attrs != null) {
            for (int i = 0; i < attrs.getLength(); i++) {
                Attr attr = (Attr) attrs.item(i);
                String newValue = helper.updateValue(attr.getValue());
                attr.setValue(newValue);
            }
        }
        NodeList nl = n.getChildNodes();
        for (int i = 0; i < nl.getLength(); i++) {
            Node child = nl.item(i);
            if (child instanceof CharacterData) {
                String newValue = helper.updateValue(((CharacterData) child).getData());
                ((CharacterData)child).setData(newValue);
            } else if (child instanceof Element) {
                convertRenamedServerReferences(child, helper);
            }
        }
    }
    
    private interface ConvertRenamedServerReferencesHelper {
        public String updateValue(String value);
    }
    
    /**
     * Each value creates a new ServerRenameUtil, which fetches its mapping services from the
     * current LPAServiceContext; a value that fails to map comes back unchanged.
     */
    private static final ConvertRenamedServerReferencesHelper JPI_TO_PUBLIC_CONVERT_HELPER = new ConvertRenamedServerReferencesHelper() {
        @Override
        public String updateValue(String value) {
            return new ServerRenameUtil().getPublicUri(value);
        }
    };
    
    private static final ConvertRenamedServerReferencesHelper PUBLIC_TO_JPI_CONVERT_HELPER = new ConvertRenamedServerReferencesHelper() {
        @Override
        public String updateValue(String value) {
            return new ServerRenameUtil().getJpiUrl(value);
        }
    };
    
    
    /**
     * Lets callers supply the locales for message lookup; each call to getLocaleEnumeration is
     * made per key, so it should return a fresh enumeration.
     */
    public abstract static class LocaleEnumerationHelper {
        public abstract Enumeration<Locale> getLocaleEnumeration();
    }
    
    private static class SimpleLocaleEnumerationHelper extends LocaleEnumerationHelper {
        private Locale locale;
        
        public SimpleLocaleEnumerationHelper(Locale locale) {
            this.locale = locale;
        }

        @Override
        public Enumeration<Locale> getLocaleEnumeration() {
            return createLocalesEnumeration(locale);
        }
        
    }
}
