package com.ibm.team.calm.foundation.common.internal.linking;

import com.ibm.team.calm.foundation.common.CALMDocument;
import com.ibm.team.calm.foundation.common.IHttpClient;
import com.ibm.team.calm.foundation.common.UnsupportedVersionException;
import com.ibm.team.calm.foundation.common.XPathQuery;
import com.ibm.team.calm.foundation.common.internal.CALMFoundationCommonPlugin;
import com.ibm.team.calm.foundation.common.internal.OSLCResource;
import com.ibm.team.calm.foundation.common.linking.CALMBackLinkUpdater;
import com.ibm.team.calm.foundation.common.linking.OSLCResourceDescription;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;

import java.util.ArrayList;
import java.util.List;

import javax.xml.namespace.QName;

import org.eclipse.core.runtime.Assert;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Backlink handler for QM resources that hold their backlinks as
 * oslc_qm elements directly inside the resource document.
 */
public class QMBackLinkOperationV1 extends CALMBackLinkOperation {

    /**
     * Document from the last loadExistingLinks. Both store helpers edit it in place and return
     * null if it was never loaded.
     */
    private CALMDocument fDocument;

    @Override
    public List<CALMBackLink> loadExistingLinks() throws TeamRepositoryException, UnsupportedVersionException {
        // Load the resource that we want to back link from (the one that we are
        // linking to something)
        OSLCResource resource = super.loadResource(getBackLink().getSourceURL());
        fDocument = new CALMDocument(resource.getContent());
        
        // Fetch the links collection
        XPathQuery path = new XPathQuery(getElementName()).add('/').addRef(getBackLinkElement().getQualifiedName());
        // Backlink elements directly under the root element named by getElementName.
        NodeList nodes = fDocument.getNodes(path);
        
        // Convert the document nodes to one backlink representation.
        return parseBackLinks(nodes, fDocument);
    }

    @Override
    public void storeLinks(List<CALMBackLink> newLinks) throws TeamRepositoryException {
        String content = null;
        // On removal every remaining link is rewritten. On add only getBackLink's target and
        // comment are appended, and newLinks is not consulted.
        if (this.hasLinkRemoved()) {
            // A link was removed, we need to write all remaining links
            content = replaceResourceContent(newLinks);
        } else {
            // A link was added, so only the new link is added to the resource
            // instead of rewriting the full list of links.
            content = addNewLinkToResource(getBackLink().getTargetURL(), getBackLink().getLinkComment());
        }
        try {
            super.storeResource(content);
        } catch (IHttpClient.HttpAccessException e) {
            // A matching 409 becomes a localized error naming the target URL. Any other HTTP
            // failure is rethrown unchanged.
            if (isUnsupportedPlanLinksInRQM201(e)) {
                CALMFoundationCommonPlugin.log(e.getMessage(), e);
                throw new TeamRepositoryException(NLS.bind(Messages.getString("QMBackLinkOperationV1_ERROR_CREATING_QM_BACKLINK_NOT_SUPPORTED"), getBackLink() //$NON-NLS-1$
                        .getTargetURL()));
            } else {
                throw e;
            }
        }
    }

    /*
     * Heuristically determine if the failure comes from adding a link to a test plan
     * that the server rejected with a conflict.
     */
    private boolean isUnsupportedPlanLinksInRQM201(IHttpClient.HttpAccessException e) {
        // All three must hold: HTTP 409 Conflict, an ADD operation, and a target resource id of
        // ID_QM_TEST_PLAN.
        if (e.getResponse().getStatusCode() == 409 && getOperationType() == CALMBackLinkUpdater.OperationType.ADD
                && OSLCResourceDescription.ID_QM_TEST_PLAN.equals(getBackLink().getLinkType().getTargetResourceId())) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public CALMBackLinkOperation clone() {
        // Copies configuration only, not fDocument. The clone must run loadExistingLinks before
        // storeLinks or the content will be null.
        CALMBackLinkOperation result = new QMBackLinkOperationV1();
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
            XPathQuery resourcePath = new XPathQuery("./@").addRef("http://www.w3.org/1999/02/22-rdf-syntax-ns#", "resource"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            XPathQuery labelPath = new XPathQuery("./@").addRef("http://open-services.net/xmlns/qm/1.0/", "label"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            String curTarget = document.getText(resourcePath, curNode);
            String curLabel = document.getText(labelPath, curNode);
            if (curTarget != null && curTarget.length() > 0 && curLabel != null) {
                result.add(createBackLink(curTarget, curLabel));
            }
        }
        return result;
    }
    
    private String replaceResourceContent(List<CALMBackLink> newLinks) throws CALMDocument.DocumentParseException {
        if (fDocument != null) {
            // Find the root element
            NodeList roots = fDocument.getNodes(new XPathQuery(getElementName()));
            // Exactly one root element must match, otherwise Assert throws.
            Assert.isTrue(roots.getLength() == 1);
            
            Element root = (Element) roots.item(0);
            // Remove all old content
            QName backLinkName = getBackLinkElement().getQualifiedName();
            NodeList nodes = root.getElementsByTagNameNS(backLinkName.getNamespaceURI(), backLinkName.getLocalPart());
            // Removes from the end because the NodeList is live. Going forward would shift the
            // remaining items and skip every other link.
            for (int idx = nodes.getLength() - 1; idx >= 0; idx--) {
                root.removeChild(nodes.item(idx));
            }
            // Write the new content
            for (CALMBackLink curLink : newLinks) {
                // The element prefix comes from the namespace context. The attributes use the
                // fixed prefixes rdf and oslc_qm.
                Element linkElem = fDocument.addNewElement(root, backLinkName.getNamespaceURI(), backLinkName.getLocalPart(), getNamespaces().getPrefix(backLinkName.getNamespaceURI()));
                CALMDocument.setAttribute(linkElem, "http://www.w3.org/1999/02/22-rdf-syntax-ns#", "resource", "rdf", curLink.getTargetURL()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                CALMDocument.setAttribute(linkElem, "http://open-services.net/xmlns/qm/1.0/", "label", "oslc_qm", curLink.getLinkComment()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            }
            // Write the content
            return writeDocumentContent(root.getOwnerDocument());
        } else {
            // Reached only when loadExistingLinks has not run.
            return null;
        }
    }
    
    private String addNewLinkToResource(String targetURL, String linkLabel) throws CALMDocument.DocumentParseException {
        if (fDocument != null) {
            // Find the root element
            NodeList roots = fDocument.getNodes(new XPathQuery(getElementName()));
            Assert.isTrue(roots.getLength() == 1);

            Element root = (Element) roots.item(0);

            // Add the new link
            QName backLinkName = getBackLinkElement().getQualifiedName();
            // Appended after the existing children. Links already in the document are left as they
            // are.
            Element linkElem = fDocument.addNewElement(root, backLinkName.getNamespaceURI(), backLinkName.getLocalPart(), getNamespaces().getPrefix(backLinkName.getNamespaceURI()));
            CALMDocument.setAttribute(linkElem, "http://www.w3.org/1999/02/22-rdf-syntax-ns#", "resource", "rdf", targetURL); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            CALMDocument.setAttribute(linkElem, "http://open-services.net/xmlns/qm/1.0/", "label", "oslc_qm", linkLabel); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

            // Write the content
            return writeDocumentContent(root.getOwnerDocument());
        } else {
            return null;
        }
    }

}
