/*
 * Reads and writes links that are stored inline as child elements of a single resource document.
 * loadExistingContent queries <resource element>/<property> for each property description and
 * turns the rdf:resource and qm:label attributes of the matches into LinkProperty lists.
 * storeContent serializes all updated lists into one new document whose root is the resource
 * element. performWrite wraps the inherited write and turns two server failures into specific
 * messages: a 409 conflict while planned test links changed, and a response body naming a lock
 * exception. The class declares no fields and relies on base-class state for the version, the
 * recorded changes and the URL.
 */
package com.ibm.team.calm.foundation.common.internal.linking;

import com.ibm.team.calm.foundation.common.CALMDocument;
import com.ibm.team.calm.foundation.common.ContentType;
import com.ibm.team.calm.foundation.common.IHttpClient;
import com.ibm.team.calm.foundation.common.IHttpClient.HttpAccessException;
import com.ibm.team.calm.foundation.common.Property;
import com.ibm.team.calm.foundation.common.UnsupportedVersionException;
import com.ibm.team.calm.foundation.common.XMLHelper;
import com.ibm.team.calm.foundation.common.XPathQuery;
import com.ibm.team.calm.foundation.common.internal.CALMFoundationCommonPlugin;
import com.ibm.team.calm.foundation.common.internal.OSLCResource;
import com.ibm.team.calm.foundation.common.linking.OSLCResourceDescription.ResourcePropertyDescription;
import com.ibm.team.calm.foundation.common.linking.ResourceUpdater;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.transport.HttpUtil.CharsetEncoding;
import com.ibm.team.repository.common.util.NLS;

import java.util.ArrayList;
import java.util.List;
import java.util.Map.Entry;
import java.util.Set;

import javax.xml.namespace.QName;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.helpers.AttributesImpl;

/**
 * Class that updates bidirectional OSLC links on CALM resource contents where the content is version 1.
 * 
 */
public class QMVersion1ResourceUpdater extends ResourceUpdater
{
    @Override
    protected ResourceContent loadExistingContent(OSLCResource resource,
            Set<ResourcePropertyDescription> propertyDescriptions) throws TeamRepositoryException,
            UnsupportedVersionException {
        ResourceContent result = new ResourceContent(resource);
        CALMDocument document = new CALMDocument(resource.getContent());
        for (ResourcePropertyDescription propertyDesc : propertyDescriptions) {

            // Path <resource element>/<property>; each matching element is one link, and a
            // property with no matches yields an empty list.
            XPathQuery path = new XPathQuery(getResourceVersion().getElementName()).add('/').addRef(propertyDesc.getProperty());
            NodeList nodes = document.getNodes(path);
            List<LinkProperty> links = parseLinks(propertyDesc, nodes, document);
            result.putLinkProperties(propertyDesc, links);

        }

        return result;
    }

    /**
     * Skips a node when its rdf:resource is missing or empty or its qm:label is missing; an empty
     * label is still accepted.
     */
    private List<LinkProperty> parseLinks(ResourcePropertyDescription desc, NodeList xmlNodes, CALMDocument document)
            throws CALMDocument.DocumentParseException {
        List<LinkProperty> result = new ArrayList<LinkProperty>(xmlNodes.getLength());

        for (int idx = 0; idx < xmlNodes.getLength(); idx++) {
            Node curNode = xmlNodes.item(idx);
            XPathQuery resourcePath =
                    new XPathQuery("./@").addRef("http://www.w3.org/1999/02/22-rdf-syntax-ns#", "resource");
            XPathQuery labelPath =
                    new XPathQuery("./@").addRef("http://open-services.net/xmlns/qm/1.0/", "label");
            String curTarget = document.getText(resourcePath, curNode);
            String curLabel = document.getText(labelPath, curNode);
            if (curTarget == null || curTarget.length() == 0 || curLabel == null) {
                continue;
            }
            result.add(new LinkProperty(desc.getId(), curTarget, curLabel));
        }

        return result;
    }

    /**
     * Builds the whole document from updatedLinks alone, so only link elements appear under the
     * root. They are ordered by description iteration, then by list order. For example, two
     * descriptions with 2 and 1 links give a root with 3 empty children, and a description with an
     * empty list contributes nothing.
     */
    @Override
    protected String storeContent(ResourceContent updatedLinks) throws TeamRepositoryException {
        QName elementName = getResourceVersion().getElementName();
        XMLHelper xmlHelper =
                new XMLHelper(new ContentType(getResourceVersion().getContentType()), CharsetEncoding.UTF8.toCharset());
        xmlHelper.startDocument();
        xmlHelper.startElement(elementName.getNamespaceURI(), elementName.getLocalPart());

        for (Entry<ResourcePropertyDescription, List<LinkProperty>> entry : updatedLinks.getLinkPropertySet()) {

            List<LinkProperty> links = entry.getValue();
            for (LinkProperty link : links) {
                writeLinkToXML(entry.getKey(), xmlHelper, link);
            }
        }
        xmlHelper.endElement(elementName.getNamespaceURI(), elementName.getLocalPart());
        xmlHelper.endDocument();
        try {
            return xmlHelper.getString();
        } catch (XMLHelper.XMLSerializeException ex) {
            // The serialization failure is kept as the cause of the repository exception.
            throw new TeamRepositoryException(Messages.getString("QMVersion1ResourceUpdater_PROBLEM_STORING_LINK_CHANGES"), ex);
        }
    }

    /**
     * Only HttpAccessException is intercepted; other exceptions from the inherited write pass
     * through untouched. The plan-link check runs before the lock check, so a 409 with planned
     * test link changes always gets that message and is also logged. Any other HTTP failure is
     * rethrown as is.
     */
    @Override
    protected void performWrite(final OSLCResource resource, final String newContent,
            Set<ResourcePropertyDescription> changedParameters) throws TeamRepositoryException {
        try {
            super.performWrite(resource, newContent, changedParameters);
        } catch (HttpAccessException e) {
            // Planned test links rejected with a conflict get a friendlier error message.
            if (isUnsupportedPlanLinksInRQM201(e)) {
                CALMFoundationCommonPlugin.log(e.getMessage(), e);
                throw new TeamRepositoryException(NLS.bind(Messages.getString("QMVersion1ResourceUpdater_ERROR_CREATING_QM_LINK_NOT_SUPPORTED"), //$NON-NLS-1$
                        getResourceURL()));
            }
            // A locked resource gets a friendlier error message.
            if (isResourceLockedInRQM201(e)) {
                throw new TeamRepositoryException(NLS.bind(Messages.getString("QMVersion1ResourceUpdater_ERROR_LOCKED_RESOURCE_CANNOT_BE_MODIFIED"), //$NON-NLS-1$
                        getResourceURL()));
            }
            throw e;
        }
    }
    
    /*
     * Returns true if the server answered with a 409 conflict and the request contains changes to planned test links.
     */
    private boolean isUnsupportedPlanLinksInRQM201(HttpAccessException e) {
        // Checks the changes recorded for the link id testsDevelopmentPlan; a 409 alone is not
        // enough, and at least one such change must be pending.
        List<LinkPropertyChange> changes = getChanges("testsDevelopmentPlan"); //$NON-NLS-1$
        if (e.getResponse().getStatusCode() == 409 && !changes.isEmpty()) {
            return true;
        }
        return false;
    }

    /*
     * Checks for lock exception.
     */
    private boolean isResourceLockedInRQM201(HttpAccessException e) {
        // Treats the failure as a lock when the response body contains the lock exception class
        // name. If the body cannot be read, the failure counts as not locked, so performWrite
        // rethrows the original exception.
        IHttpClient.IResponse response = e.getResponse();
        try {
            String content = response.getContent();            
            if (content.indexOf("com.ibm.rqm.integration.common.LockException") > -1) { //$NON-NLS-1$
                return true;
            }
        } catch (TeamRepositoryException e1) {
            return false;
        }
        return false;
    }

    /**
     * Writes an empty element named by the description's property, carrying the same rdf:resource
     * and qm:label attributes that parseLinks reads.
     */
    private void writeLinkToXML(ResourcePropertyDescription desc, XMLHelper xml, LinkProperty link) {
        AttributesImpl attributes =
                xml.createAttribute("http://www.w3.org/1999/02/22-rdf-syntax-ns#", "resource", link.getLinkUri());
        xml.addAttribute(attributes, "http://open-services.net/xmlns/qm/1.0/", "label", link.getLinkComment());
        Property linkProperty = desc.getProperty();
        xml.startElement(linkProperty, attributes);
        xml.endElement(linkProperty);
    }
}
