/*
 * Reads a model document's version from the version attribute on its root element, and gives
 * migrators one shared way to do it. The version can come from a parsed DOM document or from raw
 * XML text. For raw text, a SAX pass stops at the first start element, so no DOM is built. Both
 * paths report a missing or empty version as FIRST_VERSION, "0". Subclasses declare the source
 * versions they accept through getMigratableVersions.
 */
package com.ibm.team.process.internal.authoring.common.migration;

import com.ibm.team.process.internal.authoring.common.model.ModelGenerator;
import com.ibm.team.process.internal.authoring.common.utils.StringUtils;

import java.io.IOException;
import java.io.StringReader;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * AbstractMigrator provides basic implementation for Migrators that can
 * be used by future migrators.
 * 
 */
public abstract class AbstractMigrator implements IMigrator {
    /**
     * Version reported for any document whose root version attribute fails StringUtils.isEmpty,
     * that is, an unversioned document.
     */
    static final String FIRST_VERSION               = "0"; //$NON-NLS-1$
    
    /**
     * Indicates which versions of the xml model (IAuthorableXXX) this Migrator can migrate.
     * 
     * @return The versions this Migrator can migrate from or null
     */
    protected String[] getMigratableVersions() {
        // The base default declares no source versions; FirstMigrator and FirstReverseMigrator
        // each override it with one version.
        return null;
    }
    
    
    
    /* (non-Javadoc)
     * @see com.ibm.team.process.internal.authoring.common.migration.IMigrator#getVersion(org.w3c.dom.Document)
     */
    public String getVersion(Document doc) {
        Element docRoot = doc.getDocumentElement();
        // A document with no root element is reported as an illegal argument instead of failing
        // later on a null root.
        if (docRoot == null) {
            throw new IllegalArgumentException("No document element"); //$NON-NLS-1$
        }
        // DOM getAttribute returns an empty string, not null, when the attribute is absent, so an
        // absent attribute also falls through to FIRST_VERSION.
        String version = docRoot.getAttribute("version"); //$NON-NLS-1$
        return StringUtils.isEmpty(version) ? FIRST_VERSION : version;
    }
    
    /* (non-Javadoc)
     * @see com.ibm.team.process.internal.authoring.common.migration.IMigrator#getVersion(java.lang.String)
     */
    public String getVersion(String xml) {
        final XMLReader reader = ModelGenerator.getXMLReader();
        // A one-element array lets the anonymous handler pass its result out, since captured
        // locals must be effectively final.
        final String[] versionHolder = new String[1];
        DefaultHandler handler = new DefaultHandler() {
            @Override
            public void startElement(String uri, String localName,
                                    String qName, Attributes attributes)
                    throws SAXException {
            	// Only a first element in the fixed namespace is searched; any other first element
            	// ends the parse with no version.
            	if ("http://galbenia.net/xmlns/prod/jazz/jtp/0.6/".equals(uri) && attributes != null) { //$NON-NLS-1$
            		int len = attributes.getLength();
            		for (int i = 0; i < len; i++) {
            			if ("version".equals(attributes.getLocalName(i))) { //$NON-NLS-1$
            				String nsUri = attributes.getURI(i);
            				if (nsUri == null  || nsUri.length() == 0 || "http://galbenia.net/xmlns/prod/jazz/jtp/0.6/".equals(uri)) { //$NON-NLS-1$
            					versionHolder[0] = attributes.getValue(i);
        					}
            				// Thrown whether or not a value was stored, so the parse stops at the
            				// first attribute named version.
            				throw new SAXException();
            			}
            		}
            	}
                // A first element without a version attribute also ends the parse here, so at most
                // one start element is handled.
                throw new SAXException();
            } 
        };
        
        try {
            reader.setContentHandler(handler);
            reader.setErrorHandler(handler);
            reader.setEntityResolver(handler);
            reader.setDTDHandler(handler);
            // With prefix attributes off, xmlns declarations are not reported in the attribute
            // list the loop walks.
            reader.setFeature("http://xml.org/sax/features/namespace-prefixes", false); //$NON-NLS-1$
            ModelGenerator.enableValidation(false, reader, null);
            // The SAXException thrown by the handler is the normal way this parse ends, so the
            // catch below is expected.
            reader.parse(new InputSource(new StringReader(xml)));
        } catch (IOException e) {
            // This shouldn't occur
        } catch (SAXException e) {
            // Migration check forces an exception
        }
        String version = versionHolder [0];
        // If no version attribute was reached, for example because the first element is in another
        // namespace, the holder is still null and "0" is returned.
        return StringUtils.isEmpty(version) ? FIRST_VERSION : version;
    }
}
