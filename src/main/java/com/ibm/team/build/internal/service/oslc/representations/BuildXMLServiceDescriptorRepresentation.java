/*
 * Renders a build service descriptor resource as an OSLC service provider XML document. render()
 * makes a fresh XML helper, stores it in a field that every private render method writes into, and
 * returns that helper as the response content. An error resource is rendered as an error instead.
 * Otherwise the document holds, in order, a header with title, description and contributor, the
 * namespace definitions, and one inline service that lists a query capability for each service
 * descriptor.
 */
package com.ibm.team.build.internal.service.oslc.representations;

import com.ibm.team.build.internal.service.oslc.OSLCIdentifiers;
import com.ibm.team.build.internal.service.oslc.resources.BuildOSLCServiceDescriptor;
import com.ibm.team.build.internal.service.oslc.resources.BuildServiceDescriptorResource;
import com.ibm.team.calm.foundation.common.ContentType;
import com.ibm.team.calm.foundation.common.IResponseContent;
import com.ibm.team.calm.foundation.common.Namespaces;
import com.ibm.team.calm.foundation.common.XMLHelper;
import com.ibm.team.calm.foundation.common.oslc.DublinCoreIdentifiers;
import com.ibm.team.calm.foundation.common.oslc.RDFIdentifiers;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.service.internal.oslc.BadRequestException;
import com.ibm.team.workitem.service.internal.oslc.IErrorResource;
import com.ibm.team.workitem.service.internal.oslc.IResource;
import com.ibm.team.workitem.service.internal.oslc.IResourceRequest;
import com.ibm.team.workitem.service.internal.oslc.representations.AbstractXMLResourceRepresentation;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.xml.sax.helpers.AttributesImpl;

public class BuildXMLServiceDescriptorRepresentation extends AbstractXMLResourceRepresentation {

    /**
     * Recreated on each render() call; the private methods assume render() has already set it.
     */
    private XMLHelper fXMLHelper;

    public BuildXMLServiceDescriptorRepresentation(IResource resource, IResourceRequest request, String baseURL) {
        super(resource, request, ContentType.OSLC_SERVICE_XML, baseURL);
    }

    /**
     * An error resource returns the error rendering before the document is started, so no service
     * provider element is written.
     */
    public IResponseContent render() throws Exception {
        IResource resource = getResource();
        fXMLHelper = new XMLHelper(getContentType(), getCharset());

        if (resource instanceof IErrorResource) {
            return renderError((IErrorResource)resource);
        }

        fXMLHelper.startDocument();
        // Any resource that is neither an error nor a BuildServiceDescriptorResource fails this
        // cast with a ClassCastException.
        render((BuildServiceDescriptorResource) resource);
        fXMLHelper.endDocument();
        
        return fXMLHelper;
    }    

    private void render(BuildServiceDescriptorResource resource) throws BadRequestException, TeamRepositoryException {
        String url = getResourceReference(resource);
        // The about attribute is the resource reference with ".xml" appended: a reference R gives
        // R + ".xml".
        AttributesImpl attributes = fXMLHelper.createAttribute(RDFIdentifiers.ABOUT, url + ".xml"); //$NON-NLS-1$
        fXMLHelper.startElement(OSLCIdentifiers.SERVICE_PROVIDER, attributes);

        // Header, namespaces and services are written in this order inside the service provider
        // element, and each must close its own elements for the nesting to hold.
        renderHeader(resource);
        renderNamespace();
        renderServices(resource);

        fXMLHelper.endElement(OSLCIdentifiers.SERVICE_PROVIDER);
    }

   
    private void renderServices(BuildServiceDescriptorResource resource) throws BadRequestException, TeamRepositoryException {
        fXMLHelper.startElement(OSLCIdentifiers.SERVICE);
        fXMLHelper.startElement(OSLCIdentifiers.SERVICE_INLINE);

        // Each descriptor becomes one query capability inside the single inline service; an empty
        // list leaves the service element with no children.
        List<BuildOSLCServiceDescriptor> descriptors = resource.getServiceDescriptors();
        for (BuildOSLCServiceDescriptor serviceDescriptor : descriptors) {
            renderDescriptor(serviceDescriptor);
        }
        fXMLHelper.endElement(OSLCIdentifiers.SERVICE_INLINE);
        fXMLHelper.endElement(OSLCIdentifiers.SERVICE);
    }

    private void renderHeader(BuildServiceDescriptorResource resource) throws TeamRepositoryException, BadRequestException {

        fXMLHelper.startElement(DublinCoreIdentifiers.TITLE);
        fXMLHelper.characters(resource.getTitle());
        fXMLHelper.endElement(DublinCoreIdentifiers.TITLE);

        fXMLHelper.startElement(DublinCoreIdentifiers.DESCRIPTION);
        fXMLHelper.characters(resource.getDescription());
        fXMLHelper.endElement(DublinCoreIdentifiers.DESCRIPTION);

        fXMLHelper.startElement(DublinCoreIdentifiers.CONTRIBUTOR);
        fXMLHelper.startElement(OSLCIdentifiers.CONTRIBUTOR);
        
        fXMLHelper.startElement(DublinCoreIdentifiers.TITLE);
        fXMLHelper.characters(resource.getContributorTitle());
        fXMLHelper.endElement(DublinCoreIdentifiers.TITLE);
        
        fXMLHelper.startElement(DublinCoreIdentifiers.IDENTIFIER);
        fXMLHelper.characters(resource.getContributorIdentifier());
        fXMLHelper.endElement(DublinCoreIdentifiers.IDENTIFIER);
        
        // The contributor icon path is made absolute before being set as the rdf:resource
        // attribute of an empty icon element.
        AttributesImpl attribute = fXMLHelper.createAttribute(RDFIdentifiers.RESOURCE, getAbsoluteURL(resource.getContributorIcon()));
        fXMLHelper.startElement(OSLCIdentifiers.ICON, attribute);
        fXMLHelper.endElement(OSLCIdentifiers.ICON);

        fXMLHelper.endElement(OSLCIdentifiers.CONTRIBUTOR);
        fXMLHelper.endElement(DublinCoreIdentifiers.CONTRIBUTOR);
    }

    private void renderNamespace() {
        // The returned map is keyed by namespace URL with the prefix as its value; element order
        // follows the map's iteration order.
        Map<String, String> namespaceMap = Namespaces.getNamespaces(new String[] { "http://open-services.net/xmlns/automation/1.0/", //$NON-NLS-1$
                "http://open-services.net/ns/core#", "http://purl.org/dc/terms/", //$NON-NLS-1$ //$NON-NLS-2$
                "http://www.w3.org/1999/02/22-rdf-syntax-ns#" }); //$NON-NLS-1$

        Iterator<Map.Entry<String, String>> it = namespaceMap.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, String> ns = it.next();

            fXMLHelper.startElement(OSLCIdentifiers.NAMESPACE_DEFINITION);
            fXMLHelper.startElement(OSLCIdentifiers.NAMESPACE_DEFINITION_INLINE);
            
            fXMLHelper.startElement(OSLCIdentifiers.PREFIX);
            // The map value is written as the prefix and the key as the namespace URL.
            fXMLHelper.characters(ns.getValue().toString());
            fXMLHelper.endElement(OSLCIdentifiers.PREFIX);
            
            fXMLHelper.startElement(OSLCIdentifiers.NAMESPACE_URL);
            fXMLHelper.characters(ns.getKey().toString());
            fXMLHelper.endElement(OSLCIdentifiers.NAMESPACE_URL);
            
            fXMLHelper.endElement(OSLCIdentifiers.NAMESPACE_DEFINITION_INLINE);
            fXMLHelper.endElement(OSLCIdentifiers.NAMESPACE_DEFINITION);
        }
    }

    private void renderDescriptor(BuildOSLCServiceDescriptor descriptor) {
        // Only QUERY descriptors are rendered; any other type throws IllegalStateException and
        // aborts the whole render.
        switch (descriptor.getType()) {
            case QUERY:
                renderQuery(descriptor);
                break;
            default:
                throw new IllegalStateException();
        }
    }

    private void renderQuery(BuildOSLCServiceDescriptor descriptor) {
        fXMLHelper.startElement(OSLCIdentifiers.QUERY_CAPABILITY);
        fXMLHelper.startElement(OSLCIdentifiers.QUERY_CAPABILITY_INLINE);

        renderTitle(descriptor);
        renderLabel(descriptor);
        // Both the query base and the shape are turned into OSLC URI references before being
        // written.
        renderQueryBase(getOSLCURIReference(descriptor.getURI()));
        renderShape(getOSLCURIReference(descriptor.getShape()));
        
        fXMLHelper.endElement(OSLCIdentifiers.QUERY_CAPABILITY_INLINE);
        fXMLHelper.endElement(OSLCIdentifiers.QUERY_CAPABILITY);
    }

    private void renderTitle(BuildOSLCServiceDescriptor descriptor) {
        fXMLHelper.startElement(DublinCoreIdentifiers.TITLE);
        fXMLHelper.characters(descriptor.getTitle());
        fXMLHelper.endElement(DublinCoreIdentifiers.TITLE);
    }

    private void renderLabel(BuildOSLCServiceDescriptor descriptor) {
        fXMLHelper.startElement(OSLCIdentifiers.LABEL);
        fXMLHelper.characters(descriptor.getLabel());
        fXMLHelper.endElement(OSLCIdentifiers.LABEL);
    }

    /**
     * Writes an empty element that carries the target URI in its rdf:resource attribute;
     * renderShape follows the same pattern.
     */
    private void renderQueryBase(String uri) {
        AttributesImpl attributes = new AttributesImpl();
        fXMLHelper.addAttribute(attributes, RDFIdentifiers.RESOURCE, uri);
        fXMLHelper.startElement(OSLCIdentifiers.QUERYBASE, attributes);
        fXMLHelper.endElement(OSLCIdentifiers.QUERYBASE);
    }

    private void renderShape(String uri) {
        AttributesImpl attributes = new AttributesImpl();
        fXMLHelper.addAttribute(attributes, RDFIdentifiers.RESOURCE, uri);
        fXMLHelper.startElement(OSLCIdentifiers.SHAPE, attributes);
        fXMLHelper.endElement(OSLCIdentifiers.SHAPE);
    }
}
