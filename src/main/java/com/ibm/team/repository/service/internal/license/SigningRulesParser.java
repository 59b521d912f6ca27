/*
 * Parses the signing rules XML into rules that expose a single public key read from the publicKey
 * element. The XML is validated against the key-signing-rules.xsd schema resource that sits next
 * to this class.
 */
package com.ibm.team.repository.service.internal.license;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.internal.util.PublicKeyParser;

import java.io.IOException;
import java.net.URL;
import java.security.PublicKey;
import java.util.HashMap;
import java.util.Map;

import javax.xml.xpath.XPathConstants;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

public class SigningRulesParser extends AbstractSchemaBasedXMLParser<IKeySigningRules> {
    private static final String SIGNING_PREFIX = "s"; //$NON-NLS-1$
    private static final String SIGNING_NS_URI = "http://www.ibm.com/team/license/signing_rules"; //$NON-NLS-1$

    public SigningRulesParser() {
        super(createNamespaceMap());
    }

    /**
     * Binds the s prefix used in the XPath below to the signing rules namespace. Only the root
     * element is qualified; the publicKey child is matched without a namespace.
     */
    private static Map<String, String> createNamespaceMap() {
        Map<String, String> nsMap = new HashMap<String, String>(2);
        nsMap.put(SIGNING_PREFIX, SIGNING_NS_URI);
        return nsMap;
    }

    @Override
    protected TeamRepositoryException createParseFailedException(SAXException ex) {
        return new TeamRepositoryException("The license signing rules file failed to be parsed.", ex);
    }

    @Override
    protected URL getSchema() {
        return getClass().getResource("key-signing-rules.xsd");
    }

    @Override
    protected IKeySigningRules parse(Document dom) throws TeamRepositoryException, IOException {
        Element e = (Element) evaluateXPath(dom, "/s:signingRules/publicKey", XPathConstants.NODE);
        // The element's text is handed to PublicKeyParser, and the resulting key is captured by
        // the returned anonymous rules object.
        String base64PublicKey = e.getTextContent();
        try {
            PublicKeyParser parser = new PublicKeyParser();
            final PublicKey publicKey = parser.getPublicKeyFromString(base64PublicKey);
            return new IKeySigningRules() {
                public PublicKey getSigningKey() {
                    return publicKey;
                }

            };
        } catch (TeamRepositoryException ex) {
            // A key parse failure is rewrapped with a message naming the signing file, and the
            // original is kept as the cause.
            throw new TeamRepositoryException("The public key could not be created from the definition in the signing file.", ex);
        }
    }

}
