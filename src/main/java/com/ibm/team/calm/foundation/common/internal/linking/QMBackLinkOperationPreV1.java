/*
 * Resolves QM backlinks that live in a separate link collection rather than in the resource
 * itself. loadExistingLinks fetches the source resource, reads the collection URL from an
 * attribute on its backlink element, then fetches that collection and turns its entries into
 * CALMBackLink objects. storeLinks does the reverse: it serializes the complete list into a new
 * collection document and hands it to storeResource. The collection URL found during loading is
 * kept in fLinkCollectionUrl.
 */
package com.ibm.team.calm.foundation.common.internal.linking;

import com.ibm.team.calm.foundation.common.CALMDocument;
import com.ibm.team.calm.foundation.common.ContentType;
import com.ibm.team.calm.foundation.common.UnsupportedVersionException;
import com.ibm.team.calm.foundation.common.XMLHelper;
import com.ibm.team.calm.foundation.common.XPathQuery;
import com.ibm.team.calm.foundation.common.internal.OSLCResource;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.transport.HttpUtil;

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
 * Backlink handler for QM resources that keep their backlinks in a separate
 * link collection referenced from the resource.
 */
public class QMBackLinkOperationPreV1 extends CALMBackLinkOperation {

    /**
     * Attribute in the QM 1.0 namespace whose value is the URL of the separate link collection.
     */
    private static final QName OSLC_QM_COLLECTION = new QName("http://open-services.net/xmlns/qm/1.0/", "collref"); //$NON-NLS-1$ //$NON-NLS-2$

    /**
     * Set by loadExistingLinks from the collref attribute; it stays null until that method has
     * run.
     */
    private String fLinkCollectionUrl;

    @Override
    public List<CALMBackLink> loadExistingLinks() throws TeamRepositoryException, UnsupportedVersionException {
        // Load the resource that we want to back link from (the one that we are
        // linking to something)
        OSLCResource resource = super.loadResource(getBackLink().getSourceURL());
        CALMDocument document = new CALMDocument(resource.getContent());
        // Find the link collection reference
        QName backLinkName = getBackLinkElement().getQualifiedName();
        // Builds a path of the form /element/backlink/@collref, meaning the collref attribute on
        // the backlink child of the resource's root element.
        XPathQuery collectionPath = new XPathQuery().add('/').addRef(getElementName()).add('/').addRef(backLinkName).add("/@").addRef(OSLC_QM_COLLECTION); //$NON-NLS-1$
        fLinkCollectionUrl = document.getText(collectionPath);
        // Is there a link collection
        try {
            // The URI is parsed only to check it; malformed text is reported as a
            // TeamRepositoryException that names the query that was used.
            new URI(fLinkCollectionUrl);
        } catch (URISyntaxException ex) {
            String message = MessageFormat.format(com.ibm.team.calm.foundation.common.internal.Messages.getString("CALMBackLinkOperation.ERROR_NO_LINK_IN_RESOURCE"), collectionPath); //$NON-NLS-1$
            throw new TeamRepositoryException(message, ex);
        }
        
        // Fetch the link collection
        OSLCResource linkResource = super.loadResource(fLinkCollectionUrl);
        document = new CALMDocument(linkResource.getContent());
        // Inside the collection, the root element and each entry carry the same backlink QName,
        // which is the same shape that replaceLinkCollection writes.
        XPathQuery nodesPath = new XPathQuery().add('/').addRef(backLinkName).add('/').addRef(backLinkName);
        NodeList nodes = document.getNodes(nodesPath);
        
        // Convert the document nodes to one backlink representation.
        return parseBackLinks(nodes, document);
    }

    @Override
    public void storeLinks(List<CALMBackLink> newLinks) throws TeamRepositoryException {
        // The whole collection is rewritten from newLinks, so any link left out of the list is
        // dropped from the stored document.
        super.storeResource(replaceLinkCollection(newLinks));
    }

    @Override
    public CALMBackLinkOperation clone() {
        // Only configuration is copied; fLinkCollectionUrl and anything else found while loading
        // are not carried over to the copy.
        CALMBackLinkOperation result = new QMBackLinkOperationPreV1();
        result.setVersion(this.getVersion());
        result.setContentType(this.getContentType());
        result.setElementName(this.getElementName());
        result.setHttpHeaders(getHttpHeaders());
        return result;
    }
    
    private List<CALMBackLink> parseBackLinks(NodeList xmlNodes, CALMDocument document) throws CALMDocument.DocumentParseException {
        List<CALMBackLink> result = new ArrayList<CALMBackLink>(xmlNodes.getLength());
        for (int idx = 0; idx < xmlNodes.getLength(); idx++) {
            Node curNode = xmlNodes.item(idx);
            // These queries read the rdf:resource and QM label attributes relative to the current
            // node.
            XPathQuery resourcePath = new XPathQuery("./@").addRef("http://www.w3.org/1999/02/22-rdf-syntax-ns#", "resource"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            XPathQuery labelPath = new XPathQuery("./@").addRef("http://open-services.net/xmlns/qm/1.0/", "label"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            String curTarget = document.getText(resourcePath, curNode);
            String curLabel = document.getText(labelPath, curNode);
            // An entry with a missing or empty target is skipped. A missing label also skips the
            // entry, but an empty label is accepted.
            if (curTarget != null && curTarget.length() > 0 && curLabel != null) {
                result.add(createBackLink(curTarget, curLabel));
            }
        }
        return result;
    }
    
    private String replaceLinkCollection(List<CALMBackLink> newLinks) throws TeamRepositoryException {
        QName backLinkName = getBackLinkElement().getQualifiedName();
        // The output is encoded as UTF-8 and uses this operation's content type.
        XMLHelper xmlHelper = new XMLHelper(new ContentType(getContentType()), HttpUtil.CharsetEncoding.UTF8.toCharset());
        xmlHelper.startDocument();
        // The outer wrapper element and each entry share the backlink QName, so reading the result
        // back with the nodes path finds every link.
        xmlHelper.startElement(backLinkName.getNamespaceURI(), backLinkName.getLocalPart());
        for (CALMBackLink cur: newLinks) {
            writeLinkToXML(xmlHelper, cur);
        }
        xmlHelper.endElement(backLinkName.getNamespaceURI(), backLinkName.getLocalPart());
        xmlHelper.endDocument();
        try {
            return xmlHelper.getString();
        } catch (XMLHelper.XMLSerializeException ex) {
            // Serialization failures are rethrown through newGeneralError.
            throw newGeneralError(ex);
        }
    }
    
    private void writeLinkToXML(XMLHelper xml, CALMBackLink link) {
        // Each link becomes an empty element whose rdf:resource holds the target URL and whose QM
        // label holds the link comment.
        AttributesImpl attributes = xml.createAttribute("http://www.w3.org/1999/02/22-rdf-syntax-ns#", "resource", link.getTargetURL()); //$NON-NLS-1$ //$NON-NLS-2$
        xml.addAttribute(attributes, "http://open-services.net/xmlns/qm/1.0/", "label", link.getLinkComment()); //$NON-NLS-1$ //$NON-NLS-2$
        QName backLinkName = getBackLinkElement().getQualifiedName();
        xml.startElement(backLinkName.getNamespaceURI(), backLinkName.getLocalPart(), attributes);
        xml.endElement(backLinkName.getNamespaceURI(), backLinkName.getLocalPart());
    }

}
