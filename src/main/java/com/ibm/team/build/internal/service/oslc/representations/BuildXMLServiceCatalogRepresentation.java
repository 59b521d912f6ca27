/*
 * Writes a build service catalog resource as an OSLC service-provider catalog XML document.
 * render() sends error resources to renderError; otherwise it creates a fresh XMLHelper, wraps the
 * private render(catalog) output in startDocument and endDocument, and returns the helper itself
 * as the response content. render(catalog) emits the catalog element, its title and one entry per
 * descriptor, delegating each entry's body to renderDescriptor. The helper is held in a field, so
 * the private methods work only after render() has assigned it.
 */
package com.ibm.team.build.internal.service.oslc.representations;

import com.ibm.team.build.internal.service.oslc.OSLCIdentifiers;
import com.ibm.team.build.internal.service.oslc.resources.BuildServiceCatalogResource;
import com.ibm.team.build.internal.service.oslc.resources.BuildServiceDescriptorResource;
import com.ibm.team.calm.foundation.common.ContentType;
import com.ibm.team.calm.foundation.common.IResponseContent;
import com.ibm.team.calm.foundation.common.XMLHelper;
import com.ibm.team.calm.foundation.common.oslc.DublinCoreIdentifiers;
import com.ibm.team.calm.foundation.common.oslc.RDFIdentifiers;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.service.internal.oslc.BadRequestException;
import com.ibm.team.workitem.service.internal.oslc.IErrorResource;
import com.ibm.team.workitem.service.internal.oslc.IResource;
import com.ibm.team.workitem.service.internal.oslc.IResourceRequest;
import com.ibm.team.workitem.service.internal.oslc.representations.AbstractXMLResourceRepresentation;

import java.util.List;

import org.xml.sax.helpers.AttributesImpl;

public class BuildXMLServiceCatalogRepresentation extends AbstractXMLResourceRepresentation {

    /**
     * Replaced on every render() call; the private render methods write into whichever instance is
     * current.
     */
    private XMLHelper fXMLHelper;

    /**
     * Appended to the catalog and services references so those links point at the XML form; the
     * details and consumer registry links get no suffix.
     */
    private static final java.lang.String EXTENSION = ".xml"; //$NON-NLS-1$

    /**
     * @param resource
     * @param request
     * @param baseURL
     */
    public BuildXMLServiceCatalogRepresentation(IResource resource, IResourceRequest request, String baseURL) {
        // The content type is fixed, so this representation produces only service catalog XML.
        super(resource, request, ContentType.OSLC_SERVICE_CATALOG_XML, baseURL);
    }

    @Override
    public IResponseContent render() throws Exception {
        IResource resource = this.getResource();
        // Checked before the helper is created, so error responses never touch fXMLHelper.
        if (resource instanceof IErrorResource) {
            return this.renderError((IErrorResource) resource);
        }

        this.fXMLHelper = new XMLHelper(this.getContentType(), this.getCharset());

        this.fXMLHelper.startDocument();
        // Any non-error resource is cast to BuildServiceCatalogResource; a resource of another
        // type fails here with ClassCastException.
        this.render((BuildServiceCatalogResource) resource);
        this.fXMLHelper.endDocument();

        // The helper doubles as the IResponseContent that holds the written document.
        return this.fXMLHelper;
    }

    /**
     * @param resource
     * @throws TeamRepositoryException
     * @throws BadRequestException
     */
    private void render(BuildServiceCatalogResource resource) throws BadRequestException, TeamRepositoryException {

        String url = this.getResourceReference(resource);
        // E.g. a reference ending in /catalog yields an rdf:about value ending in /catalog.xml.
        AttributesImpl attributes = this.fXMLHelper.createAttribute(RDFIdentifiers.ABOUT, url + EXTENSION);
        this.fXMLHelper.startElement(OSLCIdentifiers.SERVICE_PROVIDER_CATALOG, attributes);

        this.fXMLHelper.startElement(DublinCoreIdentifiers.TITLE);
        this.fXMLHelper.characters(resource.getTitle());
        this.fXMLHelper.endElement(DublinCoreIdentifiers.TITLE);

        List<BuildServiceDescriptorResource> descriptors = resource.getServiceDescriptors();
        // With no descriptors the catalog holds only its title.
        for (BuildServiceDescriptorResource serviceDescriptor : descriptors) {
            this.fXMLHelper.startElement(OSLCIdentifiers.ENTRY);

            this.renderDescriptor(serviceDescriptor);

            this.fXMLHelper.endElement(OSLCIdentifiers.ENTRY);
        }

        this.fXMLHelper.endElement(OSLCIdentifiers.SERVICE_PROVIDER_CATALOG);
    }

    /**
     * @param serviceDescriptor
     * @throws TeamRepositoryException
     * @throws BadRequestException
     */
    private void renderDescriptor(BuildServiceDescriptorResource serviceDescriptor) throws TeamRepositoryException, BadRequestException {
        this.fXMLHelper.startElement(OSLCIdentifiers.SERVICE_PROVIDER);

        this.fXMLHelper.startElement(DublinCoreIdentifiers.TITLE);
        this.fXMLHelper.characters(serviceDescriptor.getTitle());
        this.fXMLHelper.endElement(DublinCoreIdentifiers.TITLE);

        // getAbsoluteURL turns the descriptor's details URI into a full URL, unlike the services
        // link below, which uses the resource reference plus .xml.
        String details = this.getAbsoluteURL(serviceDescriptor.getDetailsURI());
        AttributesImpl detailsAttributes = this.fXMLHelper.createAttribute(RDFIdentifiers.RESOURCE, details);
        // Details, services and consumer registry are written as empty elements whose only content
        // is the rdf:resource attribute.
        this.fXMLHelper.startElement(OSLCIdentifiers.DETAILS, detailsAttributes);
        this.fXMLHelper.endElement(OSLCIdentifiers.DETAILS);

        String url = this.getResourceReference(serviceDescriptor);
        AttributesImpl attributes = this.fXMLHelper.createAttribute(RDFIdentifiers.RESOURCE, url + EXTENSION);
        this.fXMLHelper.startElement(OSLCIdentifiers.SERVICES, attributes);
        this.fXMLHelper.endElement(OSLCIdentifiers.SERVICES);

        String consumerRegistry = this.getAbsoluteURL(serviceDescriptor.getConsumerRegistryURI());
        AttributesImpl consumerRegistryAttributes = this.fXMLHelper.createAttribute(RDFIdentifiers.RESOURCE, consumerRegistry);
        this.fXMLHelper.startElement(OSLCIdentifiers.CONSUMER_REGISTRY, consumerRegistryAttributes);
        this.fXMLHelper.endElement(OSLCIdentifiers.CONSUMER_REGISTRY);

        this.fXMLHelper.endElement(OSLCIdentifiers.SERVICE_PROVIDER);
    }

}
