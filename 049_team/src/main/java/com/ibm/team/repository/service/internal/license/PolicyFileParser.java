/*
 * Parses license policy XML from a stream into ServerLicensePolicy or ContributorLicensePolicy
 * objects. Each public entry point first builds a DOM with namespaces enabled and validation
 * against the license-policy.xsd resource beside this class. DOCTYPE declarations are refused, and
 * every parser warning, error or fatal error aborts the parse as a TeamRepositoryException. The
 * document is then queried with XPath, with the prefix p bound to the license namespace through
 * PolicyNamespaceContext. The queries read the details element's attributes, the shared
 * description, product and required-bundle data, the type-specific fields and, last, the operation
 * rules under /p:policy/rules. Only constants live on the class, so one instance can parse many
 * streams in turn.
 */
package com.ibm.team.repository.service.internal.license;

import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.internal.nls.Messages;

import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.Iterator;

import javax.xml.XMLConstants;
import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.Duration;
import javax.xml.datatype.XMLGregorianCalendar;
import javax.xml.namespace.NamespaceContext;
import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.eclipse.osgi.service.resolver.VersionRange;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class PolicyFileParser {
    // Elements
    private final static String  ELEMENT_OPERATION              = "operation";               //$NON-NLS-1$
    /**
     * Names of the child elements under rules that addRules turns into rules; other names are
     * skipped.
     */
    private final static String  ELEMENT_OPERATION_PATTERN      = "operationPattern";        //$NON-NLS-1$

    // Attributes
    private final static String  ATTRIBUTE_ID                   = "id";                      //$NON-NLS-1$
    /**
     * Attribute names read from calDetails, serverDetails, the rule elements,
     * compatibleServerEdition and requiredBundle.
     */
    private final static String  ATTRIBUTE_ID_PATTERN           = "idPattern";               //$NON-NLS-1$
    private final static String  ATTRIBUTE_INHERITS_FROM        = "inheritFrom";             //$NON-NLS-1$
    private final static String  ATTRIBUTE_ALLOW                = "allow";                   //$NON-NLS-1$
    private final static String  ATTRIBUTE_CAL_TYPE             = "calType";                 //$NON-NLS-1$
    private final static String  ATTRIBUTE_PRODUCT_NAME         = "productName";             //$NON-NLS-1$
    private final static String  ATTRIBUTE_EDITION_NAME         = "editionName";             //$NON-NLS-1$
    private final static String  ATTRIBUTE_VARIANT_NAME         = "variantName";             //$NON-NLS-1$
    private final static String  ATTRIBUTE_DESCRIPTION          = "description";             //$NON-NLS-1$
    private final static String  ATTRIBUTE_BUYURL               = "buyURL";                  //$NON-NLS-1$
    private final static String  ATTRIBUTE_INFOURL              = "infoURL";                 //$NON-NLS-1$
    private final static String  ATTRIBUTE_PURCHASE_ID          = "purchaseId";              //$NON-NLS-1$
    private final static String  ATTRIBUTE_MAX_CALS             = "maxCALs";                 //$NON-NLS-1$
    private final static String  ATTRIBUTE_MAX_USERS            = "maxUsers";                //$NON-NLS-1$
    private final static String  ATTRIBUTE_INCLUDED_CALS        = "includedCALs";            //$NON-NLS-1$
    private final static String  ATTRIBUTE_MAX_EVALUATION_CALS  = "maxEvaluationCALs";       //$NON-NLS-1$
    private final static String  ATTRIBUTE_VERSION              = "version";                 //$NON-NLS-1$
    private final static String  ATTRIBUTE_DEFAULT              = "default";                 //$NON-NLS-1$
    private final static String  ATTRIBUTE_FUNCTIONAL           = "functional";              //$NON-NLS-1$
    private final static String  ATTRIBUTE_FLOATING             = "floating";                //$NON-NLS-1$
    private final static String  ATTRIBUTE_COUNTED_IN_SERVER_LIMIT   = "countedInServerLimit";

    /**
     * Contributor entry point: the document must contain /p:policy/calDetails, or a
     * TeamRepositoryException reports that it is not a contributor policy.
     */
    public ContributorLicensePolicy parseContributorPolicy(InputStream input) throws TeamRepositoryException, IOException {
        Document document = parseStream(input);
        return parserContributorPolicyDocument(document);
    }

    /**
     * Server entry point: the document must contain /p:policy/serverDetails, or a
     * TeamRepositoryException reports that it is not a server policy.
     */
    public ServerLicensePolicy parseServerPolicy(InputStream input) throws TeamRepositoryException, IOException {
        Document document = parseStream(input);
        return parserServerPolicyDocument(document);
    }

    private Document parseStream(InputStream input) throws TeamRepositoryException, IOException {
        DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();
        builderFactory.setNamespaceAware(true);
        SchemaFactory schemaFactory = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);

        try {
            // The schema is resolved relative to this class's package, so structural errors stop
            // the parse before any XPath query runs.
            Schema schema = schemaFactory.newSchema(getClass().getResource("license-policy.xsd")); //$NON-NLS-1$
            builderFactory.setSchema(schema);

            DocumentBuilder builder;
            try {
                // Uploaded policies must not declare a DOCTYPE (no external entities)
                builderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true); //$NON-NLS-1$
                builder = builderFactory.newDocumentBuilder();
            }
            catch (ParserConfigurationException e) {
                throw new InternalRepositoryException(Messages.getServerString("PolicyFileParser.XmlParserCouldNotBeCreated"), e); //$NON-NLS-1$
            }

            // Every callback rethrows, so even a warning ends the parse; the resulting
            // SAXException is caught below and reported as an invalid policy file.
            builder.setErrorHandler(new ErrorHandler() {
                public void warning(SAXParseException exception) throws SAXException {
                    throw exception;
                }

                public void fatalError(SAXParseException exception) throws SAXException {
                    throw exception;
                }

                public void error(SAXParseException exception) throws SAXException {
                    throw exception;
                }
            });

            Document document = builder.parse(input);
            return document;
        }
        catch (SAXException e) {
            throw new TeamRepositoryException(Messages.getClientString("PolicyFileParser.InvalidPolicyFile"), e); //$NON-NLS-1$
        }
        catch (IOException e) {
            // IOException is rethrown unchanged, so read failures stay distinct from format
            // errors.
            throw e;
        }
    }

    /**
     * Builds a fresh XPath with the p prefix bound for each query. Every path passed in is a
     * constant of this class, so an expression error is reported as InternalRepositoryException
     * rather than as a bad policy.
     */
    private Object evaluateXPath(Node node, String path, QName returnType) throws InternalRepositoryException {
        XPathFactory xPathfactory = XPathFactory.newInstance();
        XPath xPath = xPathfactory.newXPath();

        xPath.setNamespaceContext(new PolicyNamespaceContext());
        try {
            return xPath.evaluate(path, node, returnType);
        }
        catch (XPathExpressionException e) {
            throw new InternalRepositoryException("An XPath query failed to evaluate", e); //$NON-NLS-1$
        }
    }

    /**
     * The calDetails id and calType attributes become the policy's id and name. Only the root
     * policy element carries the p prefix; unprefixed steps such as calDetails match elements in
     * no namespace, per XPath.
     */
    private ContributorLicensePolicy parserContributorPolicyDocument(Document doc) throws TeamRepositoryException {
        Element contribDetails = (Element) evaluateXPath(doc, "/p:policy/calDetails", XPathConstants.NODE); //$NON-NLS-1$
        if (contribDetails == null) {
            throw new TeamRepositoryException(Messages.getClientString("PolicyFileParser.NotAContributorPolicy")); //$NON-NLS-1$
        }
        String id = getAttribute(contribDetails, ATTRIBUTE_ID);
        String name = getAttribute(contribDetails, ATTRIBUTE_CAL_TYPE);

        ContributorLicensePolicy policy = new ContributorLicensePolicy(id, name);
        extractCommonAttributes(contribDetails, policy);

        String purchaseId = getAttribute(contribDetails, ATTRIBUTE_PURCHASE_ID);
        // A missing purchaseId falls back to the policy id, so id="x" with no purchaseId gives the
        // purchase id "x".
        if (purchaseId == null) {
            purchaseId = id;
        }
        policy.setPurchaseId(purchaseId);

        // Optional fields
        String maxContributorsString = getAttribute(contribDetails, ATTRIBUTE_MAX_CALS);
        policy.setMaxUsers(maxContributorsString);
        String freeContributorsString = getAttribute(contribDetails, ATTRIBUTE_INCLUDED_CALS);
        policy.setFreeUsers(freeContributorsString);
        String maxEvalContributorsString = getAttribute(contribDetails, ATTRIBUTE_MAX_EVALUATION_CALS);
        policy.setMaxEvaluationUsers(maxEvalContributorsString);
        String inheritsRules = getAttribute(contribDetails, ATTRIBUTE_INHERITS_FROM);
        if (inheritsRules != null) {
            policy.setInhertFrom(inheritsRules);
        }

        String defaultValue = getAttribute(contribDetails, ATTRIBUTE_DEFAULT);
        // Boolean.parseBoolean yields true only for "true" in any letter case, so a missing
        // attribute (null) or any other text gives false; the same holds for functional,
        // countedInServerLimit and floating below.
        policy.setDefault(Boolean.parseBoolean(defaultValue));

        String functionalValue = getAttribute(contribDetails, ATTRIBUTE_FUNCTIONAL);
        policy.setFunctional(Boolean.parseBoolean(functionalValue));

        String coutedInServerLimitValue = getAttribute(contribDetails, ATTRIBUTE_COUNTED_IN_SERVER_LIMIT);
        policy.setCountedInServerLimit(Boolean.parseBoolean(coutedInServerLimitValue));

        String floatingValue = getAttribute(contribDetails, ATTRIBUTE_FLOATING);
        policy.setFloating(Boolean.parseBoolean(floatingValue));

        // Each compatibleServerEdition child adds its id in document order; a child without an id
        // adds null.
        NodeList compatibleServers = (NodeList) evaluateXPath(doc, "/p:policy/calDetails/compatibleServerEdition", //$NON-NLS-1$
                                                              XPathConstants.NODESET);
        for (int i = 0; i < compatibleServers.getLength(); i++) {
            Element compatibleServer = (Element) compatibleServers.item(i);

            String serverId = getAttribute(compatibleServer, ATTRIBUTE_ID);
            policy.addCompatibleServer(serverId);
        }

        addRules(policy, doc);
        return policy;
    }

    /**
     * Reads the attributes shared by both policy kinds, each null when absent, then adds one
     * RequiredBundle per requiredBundle child of the given details element.
     */
    private void extractCommonAttributes(Element policyDetails, LicensePolicy policy) throws InternalRepositoryException {
        String description = getAttribute(policyDetails, ATTRIBUTE_DESCRIPTION);
        policy.setDescription(description);

        String productName = getAttribute(policyDetails, ATTRIBUTE_PRODUCT_NAME);
        policy.setProductName(productName);

        String editionName = getAttribute(policyDetails, ATTRIBUTE_EDITION_NAME);
        policy.setEditionName(editionName);

        String variantName = getAttribute(policyDetails, ATTRIBUTE_VARIANT_NAME);
        policy.setVariantName(variantName);

        String buyURL = getAttribute(policyDetails, ATTRIBUTE_BUYURL);
        policy.setBuyURL(buyURL);

        String infoURL = getAttribute(policyDetails, ATTRIBUTE_INFOURL);
        policy.setInfoURL(infoURL);

        NodeList nodes = (NodeList) evaluateXPath(policyDetails, "./requiredBundle", //$NON-NLS-1$
                                                  XPathConstants.NODESET);
        for (int i = 0; i < nodes.getLength(); i++) {
            Element requiredBundleElement = (Element) nodes.item(i);

            // Element.getAttribute is used here rather than the null-returning helper; per DOM it
            // gives an empty string for a missing attribute.
            String bundleId = requiredBundleElement.getAttribute(ATTRIBUTE_ID);
            String bundleVersionPattern = requiredBundleElement.getAttribute(ATTRIBUTE_VERSION);

            // The version text is read by the OSGi VersionRange parser, which accepts range syntax
            // such as [1.0,2.0).
            VersionRange range = new VersionRange(bundleVersionPattern);
            RequiredBundle requiredBundle = new RequiredBundle(bundleId, range);
            policy.addRequiredBundle(requiredBundle);
        }
    }

    /**
     * Server policies take id and maxUsers from serverDetails, then an optional trial license from
     * an expirationDate or expirationPeriod child.
     */
    private ServerLicensePolicy parserServerPolicyDocument(Document doc) throws TeamRepositoryException {
        Element serverDetails = (Element) evaluateXPath(doc, "/p:policy/serverDetails", XPathConstants.NODE); //$NON-NLS-1$
        if (serverDetails == null) {
            throw new TeamRepositoryException(Messages.getClientString("PolicyFileParser.NotAServerPolicy")); //$NON-NLS-1$
        }
        String id = getAttribute(serverDetails, ATTRIBUTE_ID);

        ServerLicensePolicy policy = new ServerLicensePolicy(id);
        extractCommonAttributes(serverDetails, policy);

        String maxContributorsString = getAttribute(serverDetails, ATTRIBUTE_MAX_USERS);
        policy.setMaxUsers(maxContributorsString);

        DatatypeFactory datatypeFactory;
        try {
            // Failing to create the datatype factory is a server configuration problem, so it is
            // reported as an internal error rather than as a bad file.
            datatypeFactory = DatatypeFactory.newInstance();
        }
        catch (DatatypeConfigurationException e) {
            throw new InternalRepositoryException(Messages.getServerString("PolicyFileParser.XMLDatatypeFactoryCreationFailed"), e); //$NON-NLS-1$
        }

        Node expirationDateNode = (Node) evaluateXPath(serverDetails, "./expirationDate", XPathConstants.NODE); //$NON-NLS-1$
        if (expirationDateNode != null) {
            // The text is parsed in XML Schema date/time lexical form and converted through
            // GregorianCalendar to a java.util.Date.
            XMLGregorianCalendar calendar = datatypeFactory.newXMLGregorianCalendar(expirationDateNode.getTextContent());
            Date date = calendar.toGregorianCalendar().getTime();
            policy.setLicense(new DateBasedTrialLicense(id, date));
        }

        // If both children are present, setLicense is called twice, with the period-based license
        // second.
        Node expirationPeriodNode = (Node) evaluateXPath(serverDetails, "./expirationPeriod", XPathConstants.NODE); //$NON-NLS-1$
        if (expirationPeriodNode != null) {
            // newDuration takes an xsd:duration string; for example, P30D is thirty days.
            Duration duration = datatypeFactory.newDuration(expirationPeriodNode.getTextContent());
            policy.setLicense(new DurationBasedTrialLicense(id, duration));
        }

        addRules(policy, doc);
        return policy;
    }

    /**
     * Rules are always read from the document root, not from the details element. Each child of
     * /p:policy/rules is visited in document order. An operation element gives an OperationRule
     * from id and allow, an operationPattern element gives an OperationPatternRule from idPattern
     * and allow, and any other element is skipped, so rule order follows the file.
     */
    private void addRules(LicensePolicy policy, Document document) throws TeamRepositoryException {
        NodeList nodeList = (NodeList) evaluateXPath(document, "/p:policy/rules/*", //$NON-NLS-1$
                                                     XPathConstants.NODESET);
        for (int i = 0; i < nodeList.getLength(); i++) {
            Element node = (Element) nodeList.item(i);

            if (ELEMENT_OPERATION.equals(node.getNodeName())) {
                String id = getAttribute(node, ATTRIBUTE_ID);
                String allow = getAttribute(node, ATTRIBUTE_ALLOW);
                policy.addOperationRule(new OperationRule(id, Boolean.parseBoolean(allow)));
            }
            else if (ELEMENT_OPERATION_PATTERN.equals(node.getNodeName())) {
                String idPattern = getAttribute(node, ATTRIBUTE_ID_PATTERN);
                String allow = getAttribute(node, ATTRIBUTE_ALLOW);
                policy.addOperationRule(new OperationPatternRule(idPattern, Boolean.parseBoolean(allow)));
            }
        }
    }

    /**
     * Returns null when the attribute is absent, unlike Element.getAttribute, which returns an
     * empty string. Callers rely on null to spot missing optional values such as purchaseId and
     * inheritFrom.
     */
    private String getAttribute(Element element, String attribute) {
        Attr attributeNode = element.getAttributeNode(attribute);
        if (attributeNode == null) {
            return null;
        }
        return attributeNode.getValue();
    }

    enum PolicyType {
        CONTRIBUTOR,
        SERVER
    }

    /**
     * Binds only the prefix p to the license namespace for the XPath queries; any other prefix
     * maps to the empty string, which XPath treats as no namespace.
     */
    public class PolicyNamespaceContext implements NamespaceContext {
        private static final String PREFIX = "p";

        private static final String URI    = "http://www.ibm.com/team/license"; //$NON-NLS-1$

        @Override
        public String getNamespaceURI(String prefix) {
            if (prefix.equals(PREFIX)) {
                return URI;
            }
            return ""; //$NON-NLS-1$
        }

        @Override
        public String getPrefix(String namespace) {
            if (namespace.equals(URI)) {
                return PREFIX;
            }
            return null;
        }

        @Override
        public Iterator getPrefixes(String namespace) {
            return null;
        }

    }
}
