package com.ibm.team.calm.foundation.common.internal.linking;

import com.ibm.team.calm.foundation.common.CALMDocument;
import com.ibm.team.calm.foundation.common.ContentType;
import com.ibm.team.calm.foundation.common.UnsupportedVersionException;
import com.ibm.team.calm.foundation.common.XMLHelper;
import com.ibm.team.calm.foundation.common.XMLHelper.XMLSerializeException;
import com.ibm.team.calm.foundation.common.XPathQuery;
import com.ibm.team.calm.foundation.common.internal.OSLCResource;
import com.ibm.team.calm.foundation.common.linking.CALMLinkTypeInformation;
import com.ibm.team.calm.foundation.common.oslc.RDFIdentifiers;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.transport.HttpUtil.CharsetEncoding;

import java.net.URI;
import java.net.URISyntaxException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import javax.xml.namespace.QName;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.helpers.AttributesImpl;

/**
 * Back link operation for RM resources whose links are stored in a pre version 1 link collection.
 *
 */
public class RMBackLinkOperationPreV1 extends CALMBackLinkOperation
{
    private static final String ELEMENT_LABEL = "label"; //$NON-NLS-1$
    private static final String ELEMENT_LINK_COLLECTION = "LinkCollection"; //$NON-NLS-1$

    private static final QName RDF_RDF = new QName(RDFIdentifiers.RDF.getNamespaceURI(), RDFIdentifiers.RDF.getName());
    private static final QName RDF_DESCRIPTION =
            new QName(RDFIdentifiers.DESCRIPTION.getNamespaceURI(), RDFIdentifiers.DESCRIPTION.getName());
    private static final QName RDF_ABOUT = new QName(RDFIdentifiers.ABOUT.getNamespaceURI(),
            RDFIdentifiers.ABOUT.getName());
    private static final QName RDF_RESOURCE = new QName(RDFIdentifiers.RESOURCE.getNamespaceURI(),
            RDFIdentifiers.RESOURCE.getName());
    private static final QName OSLC_RM_LINK_COLLECTION =
            new QName("http://open-services.net/xmlns/rm/1.0/", ELEMENT_LINK_COLLECTION);
    private static final QName RDFS_LABEL = new QName("http://www.w3.org/2000/01/rdf-schema#", ELEMENT_LABEL);

    // Content type used when fetching the link collection
    private static String APPLICATION_RDF_XML = "application/rdf+xml"; //$NON-NLS-1$

    /**
     * Set by loadExistingLinks and written as rdf:about of the stored collection, so storeLinks
     * must follow a load on the same instance.
     */
    private String fLinkCollectionUrl;
    private CALMDocument fDocument;
    /**
     * Overwritten by every parsed link, so the last link read decides the format used when writing
     * all links back; with no links read it keeps its previous value, initially true.
     */
    private boolean fIsLinkFormatChangedPreV1 = true;

    /**
     * Create an RMBackLinkOperationPreV1
     */
    public RMBackLinkOperationPreV1() {
        super();
    }

    @Override
    public List<CALMBackLink> loadExistingLinks() throws TeamRepositoryException, UnsupportedVersionException {
        // Two fetches: the source resource to find the collection URL, then the collection itself.
        fLinkCollectionUrl = fetchLinkCollectionURL();
        return fetchLinks(fLinkCollectionUrl, APPLICATION_RDF_XML);
    }

    @Override
    public void storeLinks(List<CALMBackLink> newLinks) throws TeamRepositoryException {
        try {
            super.storeResource(createLinkCollectionDocument(newLinks));
        } catch (XMLSerializeException ex) {
            throw newGeneralError(ex);
        }
    }

    /**
     * Only configuration is copied; the collection URL, document and format flag are not, so a
     * clone must load before it can store.
     */
    @Override
    public CALMBackLinkOperation clone() {
        CALMBackLinkOperation result = new RMBackLinkOperationPreV1();
        result.setVersion(getVersion());
        result.setContentType(getContentType());
        result.setElementName(getElementName());
        result.setHttpHeaders(getHttpHeaders());
        return result;
    }

    /**
     * Get the links for the given URL.
     *
     * @param resourceUrl
     *            the URL of the link collection
     * @param contentType
     *            content type of the resource to fetch, can not be null
     * @return all links found
     * @throws TeamRepositoryException
     *             if the links could not be fetched
     * @throws UnsupportedVersionException
     *             if the version does not matches the one from the fetched artifact.
     */
    private List<CALMBackLink> fetchLinks(String resourceUrl, String contentType) throws TeamRepositoryException,
            UnsupportedVersionException {
        OSLCResource resource = super.loadResource(resourceUrl);
        fDocument = new CALMDocument(resource.getContent());
        NodeList nodes = fDocument.getNodes(getLinkPath());
        return parseLinks(nodes, fDocument, contentType);
    }

    /**
     * Method to fetch the link container resource url for the source URL of the current operation's
     * {@link #getBackLink()}. <b>This method makes a network call to fetch the data.</b>
     *
     * @return the url of the link container
     * @throws TeamRepositoryException
     *             thrown when there is a problem.
     * @throws UnsupportedVersionException
     *             thrown if the version of the resource is not the version expected.
     */
    private String fetchLinkCollectionURL() throws TeamRepositoryException, UnsupportedVersionException {
        OSLCResource resource = super.loadResource(getBackLink().getSourceURL());
        CALMDocument resourceRepresentation = new CALMDocument(resource.getContent());
        String result = resourceRepresentation.getText(getLinkCollectionPath());
        try {
            new URI(result);
            return result;
        } catch (URISyntaxException e) {
            String resultUrl = new StringBuilder(getLinkCollectionElement().getNamespaceURI()).append(
                    getLinkCollectionElement().getLocalPart()).toString();
            String message = MessageFormat.format(//
                    Messages.getString("RMBackLinkOperationPreV1_ERROR_NO_LINK_IN_RESOURCE"), resultUrl); //$NON-NLS-1$
            throw new TeamRepositoryException(message);
        }
    }

    /**
     * Parses the link container document and returns all links.
     *
     * @param nodes
     *            the list of nodes to parse
     * @param document
     *            the document to parse
     * @param contentType
     *            The content Type of the document.
     * @return Parses the RDF:RDF document.
     * @throws DocumentParseException
     *             if the parsing fails.
     */
    private List<CALMBackLink> parseLinks(NodeList nodes, CALMDocument document, String contentType)
            throws CALMDocument.DocumentParseException {
        List<CALMBackLink> result = new ArrayList<CALMBackLink>(nodes.getLength());
        for (int idx = 0; idx < nodes.getLength(); idx++) {
            Node curNode = nodes.item(idx);
            String curTarget = parseLinkURI(curNode, document);
            String curLabel = parseLinkLabel(curNode, document);
            // A link needs a target and an rdfs:label under rdf:Description, whichever form its
            // target takes; an empty label is kept.
            if (curTarget == null || curTarget.length() == 0 || curLabel == null) {
                continue;
            }
            result.add(createBackLink(curTarget, curLabel));
        }
        return result;
    }

    private String parseLinkLabel(Node node, CALMDocument document) throws CALMDocument.DocumentParseException {
        XPathQuery path = new XPathQuery("./").addRef(RDF_DESCRIPTION).add('/').addRef(RDFS_LABEL); //$NON-NLS-1$
        return document.getText(path, node);
    }

    /**
     * Get text value for link URI
     *
     */
    private String parseLinkURI(Node node, CALMDocument document) throws CALMDocument.DocumentParseException {
        // check if link is formatted according to OSLC v1
        XPathQuery pathV1 = new XPathQuery("@").addRef(RDF_RESOURCE); //$NON-NLS-1$
        // else link is formatted according to OSLC pre v1
        XPathQuery pathPreV1 = new XPathQuery("./").addRef(RDF_DESCRIPTION).add("/@").addRef(RDF_ABOUT); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
        // The v1 form, an rdf:resource attribute on the link element, is tried first; the pre-v1
        // form rdf:Description/@rdf:about is the fallback.
        String result = document.getText(pathV1, node);
        if (result != null && result.length() > 0) {
            fIsLinkFormatChangedPreV1 = true; // closer to OSLC v1 than pre OSLC V1
            return result;
        }
        fIsLinkFormatChangedPreV1 = false;
        return document.getText(pathPreV1, node);
    }

    /**
     * Get the qualified name of the link collection for this details object. It is determined by adding the suffix
     * "Collection" to the local part of the back link element.
     *
     */
    private QName getLinkCollectionElement() {
        CALMLinkTypeInformation.BackLinkElement element = getBackLinkElement();
        if (element != null) {
            QName backLinkName = getBackLinkElement().getQualifiedName();
            // E.g. a back link element with local part "foo" gives "fooCollection" in the same
            // namespace.
            return new QName(backLinkName.getNamespaceURI(), backLinkName.getLocalPart() + "Collection"); //$NON-NLS-1$
        } else {
            return null;
        }
    }

    /**
     * Get the qualified name of the link element
     *
     */
    private QName getLinkElement() {
        return getBackLinkElement() != null ? getBackLinkElement().getQualifiedName() : null;
    }

    /**
     * The link collection URL is present at xpath
     * /RDF/[this.getElementName()]/[this.getLinkCollectionElement()]/@resource
     * 
     * @return query for the link collection URL
     */
    private XPathQuery getLinkCollectionPath() {
        // Absolute path: /rdf:RDF/element/linkCollectionElement/@rdf:resource in the source
        // resource.
        return new XPathQuery().add('/').addRef(RDF_RDF).add('/').addRef(getElementName()).add('/')
                .addRef(getLinkCollectionElement()).add("/@").addRef(RDF_RESOURCE); //$NON-NLS-1$
    }

    /**
     * Get all links, which are of the format: /RDF/LinkCollection/[this.getLinkElement()]
     *
     */
    private XPathQuery getLinkPath() {
        // Absolute path into the collection document: /rdf:RDF/rm:LinkCollection/linkElement.
        return new XPathQuery().add('/').addRef(RDF_RDF).add('/').addRef(OSLC_RM_LINK_COLLECTION).add('/').addRef(
                getLinkElement());
    }

    private String createLinkCollectionDocument(List<CALMBackLink> newLinks) throws XMLSerializeException {
        XMLHelper xmlHelper = new XMLHelper(new ContentType(getContentType()), CharsetEncoding.UTF8.toCharset());

        xmlHelper.startDocument();
        // <rdf:RDF>
        xmlHelper.startElement(RDFIdentifiers.RDF);
        // <rm:LinkCollection rdf:about="http://..."
        AttributesImpl attrib = xmlHelper.createAttribute(RDFIdentifiers.ABOUT, fLinkCollectionUrl);

        xmlHelper.startElement("http://open-services.net/xmlns/rm/1.0/", ELEMENT_LINK_COLLECTION, attrib); //$NON-NLS-1$
        for (CALMBackLink cur : newLinks) {
            addLinkElementToLinkCollection(cur, xmlHelper);
        }
        xmlHelper.endElement("http://open-services.net/xmlns/rm/1.0/", ELEMENT_LINK_COLLECTION);//$NON-NLS-1$
        xmlHelper.endElement(RDFIdentifiers.RDF);
        xmlHelper.endDocument();

        return xmlHelper.getString();
    }

    private void addLinkElementToLinkCollection(CALMBackLink newLink, XMLHelper xmlHelper) {
        CALMLinkTypeInformation.BackLinkElement backLinkInfo = getBackLinkElement();
        String linkNamespace = backLinkInfo.getNamespaceURI();
        String linkTypeId = backLinkInfo.getTypeId();
        // The v1 form is an empty element with rdf:resource and carries no label; the pre-v1 form
        // nests rdf:Description with rdf:about and an rdfs:label holding the link comment.
        if (fIsLinkFormatChangedPreV1) {
            AttributesImpl attributes = xmlHelper.createAttribute(RDFIdentifiers.RESOURCE, newLink.getTargetURL());
            xmlHelper.startElement(linkNamespace, linkTypeId, attributes);
        } else {
            xmlHelper.startElement(linkNamespace, linkTypeId);
            AttributesImpl attributes = xmlHelper.createAttribute(RDFIdentifiers.ABOUT, newLink.getTargetURL());
            xmlHelper.startElement(RDFIdentifiers.DESCRIPTION, attributes);
            xmlHelper.startElement("http://www.w3.org/2000/01/rdf-schema#", ELEMENT_LABEL); //$NON-NLS-1$
            xmlHelper.characters(newLink.getLinkComment());
            xmlHelper.endElement("http://www.w3.org/2000/01/rdf-schema#", ELEMENT_LABEL); //$NON-NLS-1$
            xmlHelper.endElement(RDFIdentifiers.DESCRIPTION);
        }
        // Closes the link element opened in either branch.
        xmlHelper.endElement(linkNamespace, linkTypeId);
    }

}
