/*
 * Reads the back-links stored in a remote resource and writes an updated set back.
 * loadExistingLinks fetches the resource at the back link's source URL, parses it into a DOM held
 * in fDocument and returns one CALMBackLink per link element that has both a target and a label.
 * storeLinks then edits that same DOM: when a link was removed it drops the old link elements and
 * re-adds the given list, otherwise it appends a single element for the current back link's
 * target. loadExistingLinks must run first on the same instance, because without fDocument both
 * edit helpers return null and that null is passed to storeResource.
 */
package com.ibm.team.calm.foundation.common.internal.linking;

import com.ibm.team.calm.foundation.common.CALMDocument;
import com.ibm.team.calm.foundation.common.CALMDocument.DocumentParseException;
import com.ibm.team.calm.foundation.common.UnsupportedVersionException;
import com.ibm.team.calm.foundation.common.XPathQuery;
import com.ibm.team.calm.foundation.common.internal.OSLCResource;
import com.ibm.team.calm.foundation.common.oslc.RDFIdentifiers;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.ArrayList;
import java.util.List;

import javax.xml.namespace.QName;

import org.eclipse.osgi.util.NLS;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class RMBackLinkOperationV1 extends CALMBackLinkOperation {

    private static final String ELEMENT_LABEL = "label"; //$NON-NLS-1$
    /**
     * Qualified names in the RDF and RDF Schema namespaces, used to build the XPath queries that
     * read a link's target URI and its label.
     */
    private static final QName RDF_DESCRIPTION = new QName("http://www.w3.org/1999/02/22-rdf-syntax-ns#", //$NON-NLS-1$
            RDFIdentifiers.DESCRIPTION.getName());
    private static final QName RDF_ABOUT = new QName("http://www.w3.org/1999/02/22-rdf-syntax-ns#", //$NON-NLS-1$
            RDFIdentifiers.ABOUT.getName());
    private static final QName RDF_RESOURCE = new QName("http://www.w3.org/1999/02/22-rdf-syntax-ns#", //$NON-NLS-1$
            RDFIdentifiers.RESOURCE.getName());
    private static final QName RDFS_LABEL = new QName("http://www.w3.org/2000/01/rdf-schema#", ELEMENT_LABEL); //$NON-NLS-1$
    /**
     * DOM parsed by loadExistingLinks; storeLinks modifies it in place and serializes it, so it
     * ties one load to the following store.
     */
    private CALMDocument fDocument;

    /**
     * Load all existing links to the CALM artifact.
     * 
     * @return the existing links
     * @throws TeamRepositoryException if a problem occurs during loading.
     * @throws UnsupportedVersionException if the version of the document is not
     *             supported.
     */
    @Override
    public List<CALMBackLink> loadExistingLinks() throws TeamRepositoryException,
            UnsupportedVersionException {
        OSLCResource resource = super.loadResource(getBackLink().getSourceURL());
        fDocument = new CALMDocument(resource.getContent());
        NodeList nodes = fDocument.getNodes(getLinkPath());
        return parseLinks(nodes, fDocument);
    }

    /**
     * Store the passed back-links as a new version of the links that point back
     * to the CALM artifact.
     * 
     * @param newLinks the links to store.
     * @throws TeamRepositoryException if a problem occurs during storing.
     */
    @Override
    public void storeLinks(List<CALMBackLink> newLinks) throws TeamRepositoryException {
        String newContent = null;
        // hasLinkRemoved selects a full rewrite from newLinks; in the other branch newLinks is not
        // used and only the back link's own target is appended to what was loaded.
        if (hasLinkRemoved()) {
            newContent = replaceResourceContent(newLinks);
        } else {
            newContent = addNewLinkToResource(getBackLink().getTargetURL(), getBackLink()
                    .getLinkComment());
        }
        super.storeResource(newContent);
    }
    
	@Override
	public CALMBackLinkOperation clone() {
		// Copies version, content type, element name and HTTP headers only; the loaded fDocument
		// is not carried over, so the copy must call loadExistingLinks before storeLinks.
		CALMBackLinkOperation result = new RMBackLinkOperationV1();
		result.setVersion(getVersion());
		result.setContentType(getContentType());
		result.setElementName(getElementName());
		result.setHttpHeaders(getHttpHeaders());
		return result;
	}

    private List<CALMBackLink> parseLinks(NodeList nodes, CALMDocument document)
            throws DocumentParseException {
        List<CALMBackLink> result = new ArrayList<CALMBackLink>(nodes.getLength());
        for (int idx = 0; idx < nodes.getLength(); ++idx) {
            Node curNode = nodes.item(idx);
            String curTarget = parseLinkURI(curNode, document);
            String curLabel = parseLinkLabel(curNode, document);
            // A node is dropped when its target is null or empty or its label is null; for
            // example, a node with rdf:resource but no rdf:Description/rdfs:label child yields no
            // link if getText gives null for the missing label.
            if (curTarget != null && curTarget.length() > 0 && curLabel != null) {
                result.add(createBackLink(curTarget, curLabel));
            }
        }
        return result;
    }

    private String parseLinkLabel(Node node, CALMDocument document) throws DocumentParseException {
        // Relative to the link node: its rdf:Description child, then that element's rdfs:label
        // child.
        XPathQuery path = new XPathQuery("./").addRef(RDF_DESCRIPTION).add('/').addRef(RDFS_LABEL); //$NON-NLS-1$
        return document.getText(path, node);
    }

    private String parseLinkURI(Node node, CALMDocument document) throws DocumentParseException {
        // Two layouts are accepted: the URI as an rdf:resource attribute on the link element
        // itself, or as rdf:about on a nested rdf:Description; the attribute is tried first and
        // the nested form only when it gives null or an empty string.
        XPathQuery pathV1 = new XPathQuery("@").addRef(RDF_RESOURCE); //$NON-NLS-1$
        XPathQuery pathPreV1 = new XPathQuery("./").addRef(RDF_DESCRIPTION).add("/@").addRef(RDF_ABOUT); //$NON-NLS-1$ //$NON-NLS-2$

        String result = document.getText(pathV1, node);
        if (result != null && result.length() > 0) {
            return result;
        }

        return document.getText(pathPreV1, node);
    }

    private QName getLinkElement() {
        return getBackLinkElement().getQualifiedName();
    }

    private XPathQuery getLinkPath() {
        // Absolute query /<resource element>/<link element>, so only link elements that are direct
        // children of the top-level resource element are read.
        return new XPathQuery().add('/').addRef(getElementName()).add('/').addRef(getLinkElement());
    }


    private String replaceResourceContent(List<CALMBackLink> newLinks)
            throws DocumentParseException {
        if (fDocument != null) {
            // get resource element
            XPathQuery nodesPath = new XPathQuery(getElementName());
            NodeList roots = fDocument.getNodes(nodesPath);
            // Exactly one resource element must match; zero or several raise
            // DocumentParseException naming the source URL and the query.
            if (roots.getLength() == 1) {
                Element root = (Element) roots.item(0);

                // Remove all old link elements
                NodeList nodes = root.getElementsByTagNameNS(getBackLinkElement().getNamespaceURI(),
                        getBackLinkElement().getTypeId());
                // getElementsByTagNameNS returns a live list, so removal walks it from the end,
                // which keeps the indexes of the items not yet removed valid.
                for (int idx = nodes.getLength() - 1; idx >= 0; --idx) {
                    root.removeChild(nodes.item(idx));
                }

                // Add new link elements
                for (CALMBackLink curLink : newLinks) {
                    // Only each target URL is written; labels from newLinks are not stored, and
                    // elements appear in list order.
                    addLinkElementToResource(curLink.getTargetURL(), root);
                }
                return writeDocumentContent(root.getOwnerDocument());
            } else {
                throw new DocumentParseException(NLS.bind(
                        "Unexpected resource format for {0}. Expecting path {1}", //$NON-NLS-1$
                        new String[] { getBackLink().getSourceURL(), nodesPath.getXPath() }));
            }
        }
        // Reached when loadExistingLinks has not run; storeLinks passes this null on to
        // storeResource.
        return null;
    }

    private String addNewLinkToResource(String targetURL, String linkLabel)
            throws DocumentParseException {
        if (fDocument != null) {
            // get resource element
            XPathQuery nodesPath = new XPathQuery(getElementName());
            NodeList roots = fDocument.getNodes(nodesPath);
            if (roots.getLength() == 1) {
                Element root = (Element) roots.item(0);
                addLinkElementToResource(targetURL, root);
                return writeDocumentContent(root.getOwnerDocument());
            } else {
                throw new DocumentParseException(NLS.bind(Messages
                        .getString("RMBackLinkOperationV1_UNEXPECTED_RESOURCE_FORMAT"), //$NON-NLS-1$
                        new String[] { getBackLink().getSourceURL(), nodesPath.getXPath() }));
            }
        }
        return null;
    }

    private void addLinkElementToResource(String targetURL, Element root) {
        // The new element is appended under root in the link element's namespace, using the prefix
        // the namespace map gives for it; its rdf:resource attribute, prefixed rdf, holds the
        // target URL.
        Element linkElem = fDocument.addNewElement(root, getLinkElement().getNamespaceURI(),
                getLinkElement().getLocalPart(), getNamespaces().getPrefix(
                        getLinkElement().getNamespaceURI()));
        CALMDocument.setAttribute(linkElem, "http://www.w3.org/1999/02/22-rdf-syntax-ns#", //$NON-NLS-1$
                RDFIdentifiers.RESOURCE.getName(), "rdf", targetURL); //$NON-NLS-1$
    }
}
