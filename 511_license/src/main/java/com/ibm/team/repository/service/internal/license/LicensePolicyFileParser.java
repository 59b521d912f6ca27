package com.ibm.team.repository.service.internal.license;

import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.internal.license.nls.Messages;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.Duration;
import javax.xml.datatype.XMLGregorianCalendar;
import javax.xml.xpath.XPathConstants;

import org.eclipse.osgi.service.resolver.VersionRange;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * A parser for license policy files.
 *
 * @param <T>
 *            the type of the policy
 */
public abstract class LicensePolicyFileParser<T extends LicensePolicy> extends AbstractSchemaBasedXMLParser<T> {

    /**
     * The namespace map binds this prefix to the URI. The rules XPath uses it to match the root
     * policy element.
     */
    private final static String URI = "http://www.ibm.com/team/license"; //$NON-NLS-1$
    private final static String PREFIX = "p"; //$NON-NLS-1$

    public LicensePolicyFileParser() {
        this(createNamespaceMap());
    }

    protected LicensePolicyFileParser(Map<String, String> namespaceMapping) {
        super(namespaceMapping);
    }

    private static Map<String, String> createNamespaceMap() {
        Map<String, String> nsMap = new HashMap<String, String>(2);
        nsMap.put(PREFIX, URI);
        return nsMap;
    }

    @Override
    protected final T parse(Document document) throws TeamRepositoryException, IOException {
        T policy = doParse(document);
        // Rules are always added after doParse returns, so doParse must return a non-null policy
        // and must not add the rules itself.
        addRules(policy, document);
        return policy;
    }

    @Override
    protected TeamRepositoryException createParseFailedException(SAXException e) {
        // Syntax and schema errors from the SAX parser surface as an invalid policy file error
        // with a client message.
        return new TeamRepositoryException(Messages.getClientString("LicensePolicyFileParser.InvalidPolicyFile"), e); //$NON-NLS-1$
    }

    /**
     * Parses the document and populates a policy accordingly.
     * <p>
     * The resulting object only needs its basic attribute fields initialized (name, description, license, product name etc.).
     * Any rules defined in the policy file are added to the policy by the caller afterwards.
     * </p>
     *
     * @param document
     *            the parsed policy document
     * @return the parsed policy object, without its rules
     * @throws TeamRepositoryException
     *             if the XML document cannot be parsed for any reason
     * @throws IOException
     *             if the XML document cannot be read
     */
    protected abstract T doParse(Document document) throws TeamRepositoryException, IOException;

    /**
     * Extracts, parses and populates all policy attributes except for rules.
     *
     * @param policyDetails
     *            the DOM representation of the policy
     * @param policy
     *            the policy to be populated
     * @throws InternalRepositoryException
     *             if the XML document cannot be parsed
     */
    protected void extractCommonAttributes(Element policyDetails, LicensePolicy policy) throws InternalRepositoryException {
        // Date-based trial licenses created through this overload never need manual activation.
        extractCommonAttributes(policyDetails, policy, false);
    }

    /**
     * Extracts, parses and populates all policy attributes <strong>except</strong> for rules.
     * <p>
     * If the <em>trial</em> attribute is unspecified, the policy is considered a trial exactly when an expiring license
     * (expiration date or expiration period) is defined.
     * </p>
     *
     * @param policyDetails
     *            the DOM representation of the policy
     * @param policy
     *            the policy to be populated
     * @param licenseNeedsManualActivation
     *            the <code>manualActivation</code> attribute of a date based expiring license
     * @throws InternalRepositoryException
     *             if the XML datatype factory cannot be created
     */
    protected void extractCommonAttributes(Element policyDetails, LicensePolicy policy, boolean licenseNeedsManualActivation) throws InternalRepositoryException {
        /*
         * basic policy details.
         */
        String description = getAttribute(policyDetails, "description"); //$NON-NLS-1$
        policy.setDescription(description);

        String productName = getAttribute(policyDetails, "productName"); //$NON-NLS-1$
        policy.setProductName(productName);

        String editionName = getAttribute(policyDetails, "editionName"); //$NON-NLS-1$
        policy.setEditionName(editionName);

        String variantName = getAttribute(policyDetails, "variantName"); //$NON-NLS-1$
        policy.setVariantName(variantName);

        String buyURL = getAttribute(policyDetails, "buyURL"); //$NON-NLS-1$
        policy.setBuyURL(buyURL);

        String infoURL = getAttribute(policyDetails, "infoURL"); //$NON-NLS-1$
        policy.setInfoURL(infoURL);

        String hostname = getAttribute(policyDetails, "hostname"); //$NON-NLS-1$
        policy.setHostname(hostname);

        /*
         * Populate the optional version
         */
        String version = getAttribute(policyDetails, "version"); //$NON-NLS-1$
        // The attributes above are set even when absent. The version is only overwritten when
        // given, so otherwise the policy keeps the value it already holds.
        if (version != null) {
            policy.setVersion(version);
        }

        /*
         * check for an expiring license given either by an expiration date or by an expiration period.
         */
        final DatatypeFactory datatypeFactory;
        try {
            // A new factory is created on every call. Failing to create one is a configuration
            // problem, so it is reported as an internal error rather than as a policy file error.
            datatypeFactory = DatatypeFactory.newInstance();
        } catch (DatatypeConfigurationException e) {
            throw new InternalRepositoryException(Messages.getServerString("PolicyFileParser.XMLDatatypeFactoryCreationFailed"), e); //$NON-NLS-1$
        }

        Node expirationDateNode = (Node) evaluateXPath(policyDetails, "./expirationDate", XPathConstants.NODE); //$NON-NLS-1$
        if (expirationDateNode != null) {
            // The text must be in xsd:dateTime form. Otherwise the factory throws an unchecked
            // IllegalArgumentException, which is not wrapped here.
            XMLGregorianCalendar calendar = datatypeFactory.newXMLGregorianCalendar(expirationDateNode.getTextContent());
            Date date = calendar.toGregorianCalendar().getTime();
            // This reads the policy id, so the caller must set the id on the policy before calling
            // this method.
            policy.setLicense(new DateBasedTrialLicense(policy.getId(), date, licenseNeedsManualActivation));
        }

        Node expirationPeriodNode = (Node) evaluateXPath(policyDetails, "./expirationPeriod", XPathConstants.NODE); //$NON-NLS-1$
        // When both elements are present the period wins, because its license replaces the
        // date-based one set just above.
        if (expirationPeriodNode != null) {
            // The text must be an xsd:duration, for example P30D for thirty days.
            Duration duration = datatypeFactory.newDuration(expirationPeriodNode.getTextContent());
            policy.setLicense(new DurationBasedTrialLicense(policy.getId(), duration));
        }

        String trialString = getAttribute(policyDetails, "trial"); //$NON-NLS-1$
        if (trialString != null) {
            // Boolean.parseBoolean yields true only for "true" in any letter case, so a value such
            // as "yes" gives false.
            policy.setTrial(Boolean.parseBoolean(trialString));
        } else {
            // With no trial attribute, any expiring license makes the policy a trial.
            if (policy.getLicense() == null) {
                policy.setTrial(false);
            } else {
                // there's an expiring license so this has to be a trial
                policy.setTrial(true);
            }
        }

        /*
         * copy all required bundle references from the document's DOM.
         */
        NodeList nodes = (NodeList) evaluateXPath(policyDetails, "./requiredBundle", XPathConstants.NODESET); //$NON-NLS-1$
        for (int i = 0; i < nodes.getLength(); i++) {
            Element requiredBundleElement = (Element) nodes.item(i);
            String bundleId = requiredBundleElement.getAttribute("id"); //$NON-NLS-1$
            String bundleVersionPattern = requiredBundleElement.getAttribute("version"); //$NON-NLS-1$
            // The version attribute uses OSGi version range syntax, for example [1.0.0,2.0.0) for
            // any 1.x version.
            VersionRange range = new VersionRange(bundleVersionPattern);
            RequiredBundle requiredBundle = new RequiredBundle(bundleId, range);
            policy.addRequiredBundle(requiredBundle);
        }
        /*
         * copy all supersedes references from the document's DOM.
         */
        NodeList supersedesNodes = (NodeList) evaluateXPath(policyDetails, "./supersedesPolicy", XPathConstants.NODESET); //$NON-NLS-1$
        for (int i = 0; i < supersedesNodes.getLength(); i++) {
            Element requiredBundleElement = (Element) supersedesNodes.item(i);
            String policyId = requiredBundleElement.getAttribute("id"); //$NON-NLS-1$
            policy.addSupersedes(policyId);
        }
    }

    /**
     * Parses all rules in a document and add the rules to a given policy.
     *
     * @param policy
     *            the policy to be populated with rules
     * @param document
     *            the document containing the rules
     */
    protected void addRules(LicensePolicy policy, Document document) throws TeamRepositoryException {
        // Only the root element carries a prefix. In XPath an unprefixed step such as rules
        // matches only elements in no namespace, so the children of the root must be unqualified.
        NodeList nodeList = (NodeList) evaluateXPath(document, "/p:policy/rules/*", XPathConstants.NODESET); //$NON-NLS-1$
        for (int i = 0; i < nodeList.getLength(); i++) {
            Element node = (Element) nodeList.item(i);
            // Rules are added in document order. Children with any other element name are skipped
            // without error.
            if ("operation".equals(node.getNodeName())) { //$NON-NLS-1$
                String id = getAttribute(node, "id"); //$NON-NLS-1$
                String allow = getAttribute(node, "allow"); //$NON-NLS-1$
                // A missing allow attribute parses as false, so that rule denies the operation.
                policy.addOperationRule(new OperationRule(id, Boolean.parseBoolean(allow)));
            } else if ("operationPattern".equals(node.getNodeName())) { //$NON-NLS-1$
                String idPattern = getAttribute(node, "idPattern"); //$NON-NLS-1$
                String allow = getAttribute(node, "allow"); //$NON-NLS-1$
                policy.addOperationRule(new OperationPatternRule(idPattern, Boolean.parseBoolean(allow)));
            }
        }
    }
}
