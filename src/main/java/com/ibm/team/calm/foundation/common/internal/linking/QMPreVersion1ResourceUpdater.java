/*
 * Reads and rewrites links that are kept in separate link-collection resources, one for each
 * property description. loadExistingContent parses the main resource and follows each property's
 * collref attribute to a collection URL. It loads that collection, parses its link elements into
 * LinkProperty lists, and records the loaded collection resource for that description in a map.
 * storeContent later uses that map to serialize each description's new list as a fresh collection
 * document and write it back to its collection resource. It therefore relies on
 * loadExistingContent having run first on the same instance.
 */
package com.ibm.team.calm.foundation.common.internal.linking;

import com.ibm.team.calm.foundation.common.CALMDocument;
import com.ibm.team.calm.foundation.common.ContentType;
import com.ibm.team.calm.foundation.common.Property;
import com.ibm.team.calm.foundation.common.UnsupportedVersionException;
import com.ibm.team.calm.foundation.common.XMLHelper;
import com.ibm.team.calm.foundation.common.XPathQuery;
import com.ibm.team.calm.foundation.common.internal.OSLCResource;
import com.ibm.team.calm.foundation.common.linking.OSLCResourceDescription.ResourcePropertyDescription;
import com.ibm.team.calm.foundation.common.linking.ResourceUpdater;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.transport.HttpUtil.CharsetEncoding;

import java.net.URI;
import java.net.URISyntaxException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.helpers.AttributesImpl;

/**
 * Class that updates bidirectional OSLC links on CALM resource contents where the content is pre-version 1.
 * 
 */
public class QMPreVersion1ResourceUpdater extends ResourceUpdater
{
    /**
     * Attribute read from each link property element of the main resource; its value is taken as
     * the URL of the collection that holds that property's links.
     */
    private static final Property OSLC_QM_COLLECTION = new Property("http://open-services.net/xmlns/qm/1.0/", "collref");

    /**
     * Used to store the resources for the linked collections
     */
    private Map<ResourcePropertyDescription, OSLCResource> fLinkCollectionResources;

    public QMPreVersion1ResourceUpdater() {
        super();
    }

    @Override
    protected ResourceContent loadExistingContent(OSLCResource resource,
            Set<ResourcePropertyDescription> propertyDescriptions) throws TeamRepositoryException,
            UnsupportedVersionException {
        CALMDocument document = new CALMDocument(resource.getContent());
        // The map is replaced on every load, so storeContent only finds collection resources
        // recorded by the most recent load.
        fLinkCollectionResources = new HashMap<ResourcePropertyDescription, OSLCResource>();
        ResourceContent result = new ResourceContent(resource);

        for (ResourcePropertyDescription desc : propertyDescriptions) {
            Property linkName = desc.getProperty();
            // Builds /<resource element>/<link property>/@collref, so each description needs its
            // own property element directly under the resource root.
            XPathQuery collectionPath =
                    new XPathQuery().add('/').addRef(getResourceVersion().getElementName()).add('/').addRef(linkName)
                            .add("/@").addRef(OSLC_QM_COLLECTION);
            String linkCollectionUrl = document.getText(collectionPath);
            // The URI object is discarded; this only checks syntax, and a malformed value aborts
            // the whole load with the queried path in the message.
            try {
                new URI(linkCollectionUrl);
            } catch (URISyntaxException ex) {
                String message =
                        MessageFormat.format(Messages.getString("QMPreVersion1ResourceUpdater_ERROR_NO_LINKS"),
                                collectionPath);
                throw new TeamRepositoryException(message, ex);
            }

            // Each description costs one extra HTTP load, and the resulting resource is kept so
            // the same collection can be written back later.
            OSLCResource linkCollectionResource =
                    OSLCResource.loadResource(getHttpAccess(), linkCollectionUrl, null, getResourceVersion());
            fLinkCollectionResources.put(desc, linkCollectionResource);

            CALMDocument linkCollectionDocument = new CALMDocument(linkCollectionResource.getContent());
            // The collection root is named after the link property, and each link is a child
            // element of that same name: /<link>/<link>.
            XPathQuery nodesPath = new XPathQuery().add('/').addRef(linkName).add('/').addRef(linkName);
            NodeList nodes = linkCollectionDocument.getNodes(nodesPath);
            List<LinkProperty> linkDescriptions = parseLinks(desc, nodes, linkCollectionDocument);
            result.putLinkProperties(desc, linkDescriptions);
        }

        return result;
    }

    /**
     * Reads the rdf:resource and qm:label attributes of each node. A node is skipped when the
     * target is missing or empty or the label is missing, so an empty label is kept. For example,
     * resource="a" label="" is kept, but resource="" label="x" is dropped.
     */
    private List<LinkProperty> parseLinks(ResourcePropertyDescription desc, NodeList xmlNodes, CALMDocument document)
            throws CALMDocument.DocumentParseException {
        // Sized to the node count as an upper bound; skipped nodes make the list shorter.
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
     * Writes one replacement collection for each description in updatedLinks, using the collection
     * resource recorded during load. The main resource itself is not rewritten here, and null is
     * returned.
     */
    @Override
    protected String storeContent(ResourceUpdater.ResourceContent updatedLinks) throws TeamRepositoryException {
        for (Entry<ResourcePropertyDescription, List<LinkProperty>> entry : updatedLinks.getLinkPropertySet()) {
            ResourcePropertyDescription desc = entry.getKey();
            List<LinkProperty> newLinks = entry.getValue();

            String newContent = replaceLinkCollection(desc, newLinks);
            OSLCResource oslcResource = fLinkCollectionResources.get(desc);
            oslcResource.write(getHttpAccess(), newContent, null);
        }
        return null;
    }

    /**
     * Rebuilds the entire collection rather than patching it: a root element named for the link
     * property, with one empty child per link, in UTF-8 and the resource version's content type.
     * An empty list yields a root with no children, which removes all links in that collection.
     */
    private String replaceLinkCollection(ResourcePropertyDescription desc, List<LinkProperty> newLinks)
            throws TeamRepositoryException {
        Property linkName = desc.getProperty();
        XMLHelper xmlHelper =
                new XMLHelper(new ContentType(getResourceVersion().getContentType()), CharsetEncoding.UTF8.toCharset());
        xmlHelper.startDocument();
        xmlHelper.startElement(linkName);

        for (LinkProperty cur : newLinks) {
            writeLinkToXML(xmlHelper, cur, linkName);
        }
        xmlHelper.endElement(linkName);
        xmlHelper.endDocument();
        try {
            return xmlHelper.getString();
        } catch (XMLHelper.XMLSerializeException e) {
            throw new TeamRepositoryException(Messages.getString("QMPreVersion1ResourceUpdater_ERROR_WRITE"));
        }
    }

    /**
     * Emits <link rdf:resource="uri" qm:label="comment"/>, the same two attributes parseLinks
     * reads, so links written here are read back unchanged on the next load.
     */
    private void writeLinkToXML(XMLHelper xml, LinkProperty link, Property linkName) {
        AttributesImpl attributes =
                xml.createAttribute("http://www.w3.org/1999/02/22-rdf-syntax-ns#", "resource", link.getLinkUri());
        xml.addAttribute(attributes, "http://open-services.net/xmlns/qm/1.0/", "label", link.getLinkComment());
        xml.startElement(linkName, attributes);
        xml.endElement(linkName);
    }

}
