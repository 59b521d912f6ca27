/*
 * Reads and rewrites links kept in separate link-collection resources rather than inside the main
 * resource. For each requested property, loadExistingContent reads the collection's URL from the
 * main resource, fetches that collection, parses its link entries and caches the fetched
 * collection per property in fLinkCollectionResources. storeContent later looks up that cache,
 * builds a whole new collection document from the updated links and writes it to the collection,
 * returning null because the main resource is not rewritten. While parsing,
 * fIsLinkFormatChangedPreV1 records which of two link layouts was seen and writing reuses that
 * layout, so loading must precede storing on the same instance.
 */
package com.ibm.team.calm.foundation.common.internal.linking;

import com.ibm.team.calm.foundation.common.CALMDocument;
import com.ibm.team.calm.foundation.common.CALMDocument.DocumentParseException;
import com.ibm.team.calm.foundation.common.ContentType;
import com.ibm.team.calm.foundation.common.Property;
import com.ibm.team.calm.foundation.common.UnsupportedVersionException;
import com.ibm.team.calm.foundation.common.XMLHelper;
import com.ibm.team.calm.foundation.common.XPathQuery;
import com.ibm.team.calm.foundation.common.internal.OSLCResource;
import com.ibm.team.calm.foundation.common.linking.OSLCResourceDescription.ResourcePropertyDescription;
import com.ibm.team.calm.foundation.common.linking.ResourceUpdater;
import com.ibm.team.calm.foundation.common.oslc.RDFIdentifiers;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.transport.HttpUtil;

import java.net.URI;
import java.net.URISyntaxException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class RMPreVersion1ResourceUpdater
	extends ResourceUpdater{

    private static final String ELEMENT_LABEL = "label"; //$NON-NLS-1$
	private static final String ELEMENT_LINK_COLLECTION = "LinkCollection"; //$NON-NLS-1$
	
	private static final Property RDF_DESCRIPTION = RDFIdentifiers.DESCRIPTION;
    private static final Property RDF_ABOUT = RDFIdentifiers.ABOUT;
    private static final Property RDF_RESOURCE = RDFIdentifiers.RESOURCE;
    private static final Property RDFS_LABEL = new Property("http://www.w3.org/2000/01/rdf-schema#", ELEMENT_LABEL); //$NON-NLS-1$
    /**
     * Wrapper element of a collection document, in the OSLC RM namespace; link entries are read
     * from and written under it.
     */
    private static final Property OSLC_RM_LINK_COLLECTION = new Property("http://open-services.net/xmlns/rm/1.0/", ELEMENT_LINK_COLLECTION); //$NON-NLS-1$
    
    /**
     * Filled by loadExistingContent and read by storeContent; a description with no entry here
     * cannot be stored.
     */
    private Map<ResourcePropertyDescription, OSLCResource> fLinkCollectionResources;
    /**
     * True selects the compact layout with rdf:resource on the link element; false selects the
     * nested rdf:Description carrying an rdfs:label.
     */
    private boolean fIsLinkFormatChangedPreV1;

	public RMPreVersion1ResourceUpdater() {
		super();
	}

	@Override
	protected ResourceContent loadExistingContent(OSLCResource resource,
			Set<ResourcePropertyDescription> propertyDescriptions) throws TeamRepositoryException,
			UnsupportedVersionException {
		
		ResourceContent result = new ResourceContent(resource);
		// Both fields are reset on every load, so a second load discards the collections cached by
		// the first.
		fLinkCollectionResources = new HashMap<ResourcePropertyDescription, OSLCResource>();
		// Stays true when no link node is parsed, so an empty or unparsed collection is later
		// written in the compact layout.
		fIsLinkFormatChangedPreV1 = true;
        CALMDocument document = new CALMDocument(resource.getContent());
        for(ResourcePropertyDescription propertyDescription : propertyDescriptions) {
        	String linkCollectionURL = fetchLinkCollectionURL(propertyDescription, document);
        	// One HTTP fetch per property description; a failure here propagates and aborts the
        	// whole load.
        	OSLCResource collectionResource = OSLCResource.loadResource(getHttpAccess(), linkCollectionURL, null, getResourceVersion());
		    CALMDocument collectionResourceDocument = new CALMDocument(collectionResource.getContent());
		    NodeList nodes = collectionResourceDocument.getNodes(getLinkPath(propertyDescription));
		    List<LinkProperty> links = parseLinks(propertyDescription, nodes, collectionResourceDocument);
		    result.putLinkProperties(propertyDescription, links);
		    fLinkCollectionResources.put(propertyDescription, collectionResource);
        }
        return result;
	}

	private String fetchLinkCollectionURL(ResourcePropertyDescription propertyDescription, CALMDocument resourceRepresentation) throws TeamRepositoryException, UnsupportedVersionException {
		// Query /rdf:RDF/<version element>/<property>Collection/@rdf:resource on the main
		// resource.
		String result = resourceRepresentation.getText(getLinkCollectionPath(propertyDescription));
		try {
			// Only checks that the text parses as a URI; a syntax error becomes a
			// TeamRepositoryException whose message names the main resource URL.
			new URI(result);
		} catch (URISyntaxException e) {
			String resultUrl = getResourceURL();
			String message = MessageFormat.format(Messages.getString("RMPreVersion1ResourceUpdater_ERROR_NO_LINKS"), resultUrl); //$NON-NLS-1$
			throw new TeamRepositoryException(message);
		}
		return result;
	}

    private List<LinkProperty> parseLinks(ResourcePropertyDescription propertyDescription, NodeList nodes, CALMDocument document) throws DocumentParseException {
        List<LinkProperty> result = new ArrayList<LinkProperty>(nodes.getLength());
        for(int idx = 0; idx < nodes.getLength(); ++idx) {
            Node curNode = nodes.item(idx);
            String curTarget = parseLinkURI(curNode, document);
            String curLabel = parseLinkLabel(curNode, document);
            // Entries with a null or empty target or a null label are skipped, so the list can
            // hold fewer links than there are nodes.
            if(curTarget != null && curTarget.length() > 0 && curLabel != null) {
                result.add(new LinkProperty(propertyDescription.getId(), curTarget, curLabel));
            }
        }
        return result;
    }

    private String parseLinkLabel(Node node, CALMDocument document) throws DocumentParseException {
        XPathQuery path = new XPathQuery("./").addRef(RDF_DESCRIPTION).add('/').addRef(RDFS_LABEL); //$NON-NLS-1$
        return document.getText(path, node);
    }

    private String parseLinkURI(Node node, CALMDocument document) throws DocumentParseException {
        XPathQuery pathV1 = new XPathQuery("@").addRef(RDF_RESOURCE); //$NON-NLS-1$
        XPathQuery pathPreV1 = new XPathQuery("./").addRef(RDF_DESCRIPTION).add("/@").addRef(RDF_ABOUT); //$NON-NLS-1$ //$NON-NLS-2$


        // Each call overwrites fIsLinkFormatChangedPreV1, so after a load the flag reflects only
        // the last link node parsed, across all descriptions.
        String result = document.getText(pathV1, node);
        if(result != null && result.length() > 0) {
        	fIsLinkFormatChangedPreV1 = true;
        	return result;
        } else {
        	fIsLinkFormatChangedPreV1 = false;
        	return document.getText(pathPreV1, node);
        }
    }

    private Property getLinkCollectionElement(ResourcePropertyDescription propertyDescription) {
        Property linkProperty = propertyDescription.getProperty();
    	// The collection property keeps the link property's namespace and appends "Collection" to
    	// its name; for example a property foo in namespace N is looked up as N:fooCollection.
    	return new Property(linkProperty.getNamespaceURI(), linkProperty.getName() + "Collection"); //$NON-NLS-1$
    }
    
    private XPathQuery getLinkCollectionPath(ResourcePropertyDescription propertyDescription) {
        return new XPathQuery().add('/').addRef(RDFIdentifiers.RDF).add('/').addRef(getResourceVersion().getElementName()).add('/').addRef(getLinkCollectionElement(propertyDescription)).add("/@").addRef(RDFIdentifiers.RESOURCE); //$NON-NLS-1$
	}
    
    private XPathQuery getLinkPath(ResourcePropertyDescription propertyDescription) {
        // Entries are the property elements directly under the LinkCollection element of the
        // collection document.
        return new XPathQuery().add('/').addRef(RDFIdentifiers.RDF).add('/').addRef(OSLC_RM_LINK_COLLECTION).add('/').addRef(propertyDescription.getProperty());
    }

	@Override
	protected String storeContent(ResourceContent updatedLinks) throws TeamRepositoryException {
		for(Map.Entry<ResourcePropertyDescription, List<LinkProperty>> entry : updatedLinks.getLinkPropertySet()) {
			ResourcePropertyDescription desc = entry.getKey();
			List<LinkProperty> newLinks = entry.getValue();
			OSLCResource resource = fLinkCollectionResources.get(desc);
			// Stops a store for a description whose collection this instance never loaded.
			if(resource == null) {
				throw new IllegalArgumentException("Can not write links before read."); //$NON-NLS-1$
			}
			try {
				String newContent = createLinkCollectionDocument(resource, desc, newLinks);
				// The whole collection is replaced by the rebuilt document, one write per
				// description; an XML serialization error is wrapped as TeamRepositoryException.
				resource.write(getHttpAccess(), newContent, null);
			} catch (XMLHelper.XMLSerializeException e) {
				throw new TeamRepositoryException("Problem modifying links", e); //$NON-NLS-1$
			}
		}
		
		// The main resource is left unchanged, so no new content is returned for it.
		return null;
	}

	private String createLinkCollectionDocument(OSLCResource resource, ResourcePropertyDescription desc, List<LinkProperty> newLinks) throws XMLHelper.XMLSerializeException {
		// Serializes with the collection resource's own content type and UTF-8.
		XMLHelper xmlHelper = new XMLHelper(new ContentType(resource.getContentType()), HttpUtil.CharsetEncoding.UTF8.toCharset());
		
		xmlHelper.startDocument(); 
		xmlHelper.startElement(RDFIdentifiers.RDF);
		// The wrapper carries rdf:about set to the collection's own URL, and gets one child per
		// link in list order.
		xmlHelper.startElement(OSLC_RM_LINK_COLLECTION, xmlHelper.createAttribute(RDFIdentifiers.ABOUT, resource.getURL()));
		
		for(LinkProperty cur : newLinks) {
			addLinkElementToLinkCollection(desc, cur, xmlHelper);
		}
		xmlHelper.endElement(OSLC_RM_LINK_COLLECTION);
		xmlHelper.endElement(RDFIdentifiers.RDF);
		
		xmlHelper.endDocument();
		return xmlHelper.getString();
	}

	private void addLinkElementToLinkCollection(ResourcePropertyDescription desc, LinkProperty newLink, XMLHelper xmlHelper) {
		Property linkName = desc.getProperty();
		
		if(fIsLinkFormatChangedPreV1) {
			// Compact form: a link element whose rdf:resource attribute holds the URI, with no
			// label written.
			xmlHelper.startElement(linkName, xmlHelper.createAttribute(RDFIdentifiers.RESOURCE, newLink.getLinkUri()));
		} else {
			// Nested form: link element, then rdf:Description with rdf:about set to the URI, then
			// rdfs:label holding the link comment as text.
			xmlHelper.startElement(linkName);
			xmlHelper.startElement(RDFIdentifiers.DESCRIPTION, xmlHelper.createAttribute(RDFIdentifiers.ABOUT, newLink.getLinkUri()));
			xmlHelper.startElement(RDFS_LABEL);
			xmlHelper.characters(newLink.getLinkComment());
			xmlHelper.endElement(RDFS_LABEL);
			xmlHelper.endElement(RDFIdentifiers.DESCRIPTION);
		}
		// Closes the link element opened in either branch.
		xmlHelper.endElement(linkName);
	}
}
