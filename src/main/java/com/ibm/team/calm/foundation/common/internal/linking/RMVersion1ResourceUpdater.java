/*
 * Reads and rewrites properties kept inline in a version 1 RM resource. loadExistingContent parses
 * the resource once and, per property description, collects either link entries or a single text
 * value found under the resource's top-level element. storeContent parses the content held by the
 * loaded OSLCResource again, swaps each link property's elements for the updated list and returns
 * the edited DOM serialized by writeDocumentContent. Only link properties are rewritten; simple
 * property elements stay as they were in the loaded content.
 */
package com.ibm.team.calm.foundation.common.internal.linking;

import com.ibm.team.calm.foundation.common.CALMDocument;
import com.ibm.team.calm.foundation.common.CALMDocument.DocumentParseException;
import com.ibm.team.calm.foundation.common.Property;
import com.ibm.team.calm.foundation.common.UnsupportedVersionException;
import com.ibm.team.calm.foundation.common.XPathQuery;
import com.ibm.team.calm.foundation.common.internal.OSLCResource;
import com.ibm.team.calm.foundation.common.linking.OSLCResourceDescription;
import com.ibm.team.calm.foundation.common.linking.OSLCResourceDescription.ResourcePropertyDescription;
import com.ibm.team.calm.foundation.common.linking.ResourceUpdater;
import com.ibm.team.calm.foundation.common.oslc.RDFIdentifiers;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.eclipse.osgi.util.NLS;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Implements access to updated RM resources for RM version 1.0. and higher. 
 */
public class RMVersion1ResourceUpdater extends ResourceUpdater {

	/**
	 * RDF and RDF Schema names used to locate a link's target URI and its label.
	 */
	private static final Property RDF_DESCRIPTION = RDFIdentifiers.DESCRIPTION;
    private static final Property RDF_ABOUT = RDFIdentifiers.ABOUT;
    private static final Property RDF_RESOURCE = RDFIdentifiers.RESOURCE;
    private static final Property RDFS_LABEL = new Property("http://www.w3.org/2000/01/rdf-schema#", "label"); //$NON-NLS-1$ //$NON-NLS-2$


	/**
	 * Creates the RMResourceUpdater.
	 */
	public RMVersion1ResourceUpdater() {
		super();
	}

	@Override
	protected ResourceContent loadExistingContent(OSLCResource resource,
			Set<ResourcePropertyDescription> propertyDescriptions) throws TeamRepositoryException,
			UnsupportedVersionException {
		
        // The result keeps the OSLCResource, whose content storeContent later parses again via
        // getOSLCResource.
        ResourceContent result = new ResourceContent(resource);
        CALMDocument document = new CALMDocument(resource.getContent());
        for(ResourcePropertyDescription propertyDescription : propertyDescriptions) {
		    // Link properties may have many elements, each parsed into a LinkProperty; any other
		    // type reads the text at the same path as one SimpleProperty value.
		    if(propertyDescription.getType() == OSLCResourceDescription.PropertyType.LINK) {
		        NodeList nodes = document.getNodes(getLinkPath(propertyDescription));
		        List<LinkProperty> parseLinks = parseLinks(propertyDescription, nodes, document);
		        result.putLinkProperties(propertyDescription, parseLinks);
		    } else {
		    	String value = document.getText(getLinkPath(propertyDescription));
		    	result.putSimpleProperty(propertyDescription, new SimpleProperty(propertyDescription.getId(), value));
		    }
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
    
    private XPathQuery getLinkPath(ResourcePropertyDescription propertyDescription) {
        // Absolute query: property elements that are direct children of the top-level element
        // named by the resource version.
        return new XPathQuery().add('/').addRef(getResourceVersion().getElementName()).add('/').addRef(propertyDescription.getProperty());
    }
    
    private String parseLinkLabel(Node node, CALMDocument document) throws DocumentParseException {
        XPathQuery path = new XPathQuery("./").addRef(RMVersion1ResourceUpdater.RDF_DESCRIPTION).add('/').addRef(RMVersion1ResourceUpdater.RDFS_LABEL); //$NON-NLS-1$
        return document.getText(path, node);
    }

    private String parseLinkURI(Node node, CALMDocument document) throws DocumentParseException {
        XPathQuery pathV1 = new XPathQuery("@").addRef(RMVersion1ResourceUpdater.RDF_RESOURCE); //$NON-NLS-1$
        XPathQuery pathPreV1 = new XPathQuery("./").addRef(RMVersion1ResourceUpdater.RDF_DESCRIPTION).add("/@").addRef(RMVersion1ResourceUpdater.RDF_ABOUT); //$NON-NLS-1$ //$NON-NLS-2$

        // The rdf:resource attribute is preferred; the nested rdf:Description/@rdf:about is read
        // only when it gives null or an empty string, and which layout matched is not recorded.
        String result = document.getText(pathV1, node);
        if(result != null && result.length() > 0) {
        	return result;
        } 

    	return document.getText(pathPreV1, node);
    }

	@Override
	protected String storeContent(ResourceContent loadedContent) throws TeamRepositoryException {
        // One fresh DOM receives every replacement and is serialized once after the loop.
        CALMDocument document = new CALMDocument(loadedContent.getOSLCResource().getContent());
		for(Map.Entry<ResourcePropertyDescription, List<LinkProperty>> entry : loadedContent.getLinkPropertySet()) {
			ResourcePropertyDescription propertyDescription = entry.getKey();
			List<LinkProperty> updatedLinks = entry.getValue();
	        // Each entry replaces only elements of its own property; properties with no entry in
	        // the link set are left untouched.
	        replaceResourceContent(propertyDescription, updatedLinks, document);
		}
		return writeDocumentContent(document.getRoot());
	}

    private void replaceResourceContent(ResourcePropertyDescription propertyDescription,
    		List<LinkProperty> newLinks, CALMDocument document) throws DocumentParseException {
        XPathQuery nodesPath = new XPathQuery(getResourceVersion().getElementName());
        NodeList roots = document.getNodes(nodesPath);
        // Exactly one top-level resource element must match; zero or several raise
        // DocumentParseException naming the resource URL and the query.
        if(roots.getLength() == 1) {
            Element root = (Element)roots.item(0);

            // Remove all old link elements
            Property property = propertyDescription.getProperty();
			// Matches every element with the property's namespace and local name below root; the
			// live list is walked backwards so the indexes of remaining items stay valid.
			NodeList nodes = root.getElementsByTagNameNS(property.getNamespaceURI(), property.getName());
            for(int idx = nodes.getLength() - 1; idx >= 0; --idx) {
            	root.removeChild(nodes.item(idx));
            }

            // Add new link elements
            for(LinkProperty curLink : newLinks) {
                // Appended with the description's preferred prefix and given only an rdf:resource
                // attribute with the link URI, so stored links always use the compact layout and
                // their labels are not written.
                Element linkElem = document.addNewElement(root, property.getNamespaceURI(), property.getName(),
						propertyDescription.getPreferredNamespacePrefix());
                CALMDocument.setAttribute(linkElem, "http://www.w3.org/1999/02/22-rdf-syntax-ns#", RDFIdentifiers.RESOURCE.getName(), "rdf", curLink.getLinkUri()); //$NON-NLS-1$ //$NON-NLS-2$
            }
        } else {
            throw new DocumentParseException(NLS.bind(Messages.getString("RMVersion1ResourceUpdater_ERROR_UNEXPECTED_RESOURCE_FORMAT"), new String[] { getResourceURL(), nodesPath.getXPath() })); //$NON-NLS-1$
        }
    }

	protected String writeDocumentContent(Document doc) throws TeamRepositoryException {
        try {
        	// Identity transform of the whole DOM into a string, with indentation turned on.
        	Transformer transformer = TransformerFactory.newInstance().newTransformer(); 
        	transformer.setOutputProperty(OutputKeys.INDENT, "yes"); //$NON-NLS-1$
        	StreamResult result = new StreamResult(new StringWriter());
			transformer.transform(new DOMSource(doc), result);
            return result.getWriter().toString();        
        } catch (TransformerConfigurationException ex) {
			throw new TeamRepositoryException(ex);
		} catch (IllegalArgumentException ex) {
			throw new TeamRepositoryException(ex);
		} catch (TransformerFactoryConfigurationError ex) {
			throw new TeamRepositoryException(ex);
		} catch (TransformerException ex) {
			throw new TeamRepositoryException(ex);
		}
	}
}
