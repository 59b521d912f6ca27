/*
 * Builds small RDF/XML documents with the DOM API to describe a configuration-management service:
 * the no-argument GET returns a service provider catalog listing two providers, and the GET with a
 * resource name returns one provider whose service offers a selection dialog. Both handlers create
 * a fresh Document, declare the same namespace prefixes on an rdf:RDF root, and nest elements with
 * appendXML and appendAttribute. They then hand the tree to getEntity, which serializes it into a
 * byte entity and sets the response content type. The injected request context supplies localized
 * strings, the front-side base URL and the response, so it must be set before either handler runs.
 */
package com.ibm.team.vvc.server.core.internal.globalConfiguration;

import com.ibm.team.vvc.server.common.services.RequestContext;
import com.ibm.team.vvc.server.common.services.ServerRuntimeException;
import com.ibm.team.vvc.server.common.services.UsesRequestContext;
import com.ibm.team.vvc.server.common.services.fronting.FrontingService;
import com.ibm.team.vvc.server.common.services.fronting.annotation.GET;
import com.ibm.team.vvc.server.common.services.fronting.annotation.GlobalConfigurationService;
import com.ibm.team.vvc.server.common.services.fronting.annotation.Path;
import com.ibm.team.vvc.server.common.services.fronting.annotation.PathParam;
import com.ibm.team.vvc.server.core.bundle.Messages;

import java.io.ByteArrayOutputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ByteArrayEntity;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A Service to return some information about the global configuration model,
 * implemented according to the OSLC Configuration Management specification.
 *
 */

@GlobalConfigurationService
@Path("/oslc_config")
public class OSLCConfigFrontService implements FrontingService, UsesRequestContext {

        /**
         * Per-request context, null until setRequestContext is called; both GET handlers and
         * getEntity dereference it.
         */
        private RequestContext context;
        
        /**
         * Joined to a prefix by appendXMLNS to form declaration attribute names such as
         * xmlns:oslc.
         */
        private static final String XMLNS_PREFIX="xmlns:";
        /**
         * Qualified names passed verbatim to createElement and createAttribute, so prefixes are
         * bound only by the xmlns attributes on the root, not by namespace-aware DOM calls.
         * Lowercase and uppercase pairs are a property element and the typed node it wraps, e.g.
         * oslc:service containing oslc:Service.
         */
        private static final String OSLC_SELECTIONDIALOG_ELEMENT ="oslc:selectionDialog";
        private static final String OSLC_UPPERCASE_DIALOG_ELEMENT="oslc:Dialog";
        private static final String OSLC_LABEL_ELEMENT="oslc:label";
        private static final String DCTERMS_TITLE_ELEMENT="dcterms:title";
        private static final String OSLC_LOWERCASE_DIALOG_ELEMENT="oslc:dialog";
        private static final String RDF_RESOURCE_ELEMENT="rdf:resource";
        private static final String OSLC_HINTWIDTH_ELEMENT="oslc:hintWidth";
        private static final String OSLC_HINTHEIGHT_ELEMENT="oslc:hintHeight";
        private static final String OSLC_RESOURCETYPE_ELEMENT="oslc:resourceType";
        private static final String OSLC_USAGE="oslc:usage";
        private static final String DCTERMS_DESCRIPTION_ELEMENT="dcterms:description";
        private static final String OSLC_LOWERCASE_SERVICEPROVIDER_ELEMENT="oslc:serviceProvider";
        private static final String OSLC_UPPERCASE_SERVICEPROVIDER_ELEMENT ="oslc:ServiceProvider";
        private static final String OSLC_LOWERCASE_SERVICE_ELEMENT ="oslc:service";
        private static final String OSLC_UPPERCASE_SERVICE_ELEMENT ="oslc:Service";
        private static final String OSLC_SERVICEPROVIDERCATALOG_ELEMENT="oslc:ServiceProviderCatalog";
        private static final String OSLC_DETAILS ="oslc:details";
        private static final String OSLC_DOMAIN ="oslc:domain";
        private static final String RDF_RDF ="rdf:RDF";
        private static final String RDF_ABOUT ="rdf:about";
        
        /**
         * Resource names accepted by get(resourceName); get() also uses them as the last path
         * segment of each provider URL, so catalog links resolve back to that handler.
         */
        private static final String GLOBAL_CONFIGURATIONS_FAKE_SPACE="GlobalConfigurations";
        private static final String VVC_CONFIGURATIONS_FAKE_SPACE="VVCConfigurations";
        
        /**
         * Emitted only under the global-configurations provider in the catalog.
         */
        private static final String VVC_SUPPORTS_GLOBAL_CONFIGURATIONS="vvc:supportsGlobalConfigurations";
        
        /**
         * Size hints written into the selection dialog description.
         */
        private static final String DEFAULT_HINTWIDTH_VALUE = "600px";
        private static final String DEFAULT_HINTHEIGHT_VALUE = "500px";
        
        public void setRequestContext(RequestContext context) {
                this.context=context;
        }

        public String getFrontingName() {
                return "oslc_config";
        }

        public boolean includeInRootServices() {
                return false;
        }
        
        /**
         * Appends a new element as the last child of root and adds a text node only when text is
         * non-null, so null yields an empty element used as a container or attribute holder.
         * Returns the child so callers can nest further.
         */
        private Element appendXML(final Document doc, final Element root, final String element, final String text) {
                final Element el = doc.createElement(element);
                root.appendChild(el);
                if(text!=null) {
                        el.appendChild(doc.createTextNode(text));
                }
                return el;
        }
        
        /**
         * setAttributeNode replaces any attribute of the same name already on the element.
         */
        private Attr appendAttribute(final Document doc, final Element element, final String attribute, final String value) {
                final Attr attr=doc.createAttribute(attribute);
                attr.setValue(value);
                element.setAttributeNode(attr);
                return attr;
        }
        
        /**
         * For example, namespace "rdf" produces the attribute xmlns:rdf with uri as its value.
         */
        private Attr appendXMLNS(final Document doc, final Element element, final String namespace, final String uri) {
                return appendAttribute(doc, element, XMLNS_PREFIX+namespace, uri);
        }
        
        /**
         * Serializes the tree into memory and wraps the bytes in a ByteArrayEntity; any checked or
         * runtime exception is wrapped with a message.
         */
        private HttpEntity getEntity(final Document doc){
                final TransformerFactory transformerFactory = TransformerFactory.newInstance();

                try {
                        // Set before the transform runs, so the header is already on the response
                        // if serialization then fails.
                        context.getResponse().setHeader("Content-Type", "application/xml");
                    Transformer transformer;
            
                        // A transformer built without a stylesheet copies the DOM tree to the
                        // output unchanged.
                        transformer = transformerFactory.newTransformer();
            
                        final DOMSource source = new DOMSource(doc);
                        final ByteArrayOutputStream bodyOut = new ByteArrayOutputStream();
                        final StreamResult result = new StreamResult(bodyOut);
            
                        transformer.transform(source, result);
                        
                        final ByteArrayEntity body = new ByteArrayEntity(bodyOut.toByteArray());
                        return body;
                } catch (Exception e) {
                        throw new ServerRuntimeException("Error transforming document",e);
                }
        }
        
        /**
         * The resource name only selects the query string appended to the dialog URL:
         * GlobalConfigurations adds pureGlobalConfigurationsOnly=true, VVCConfigurations adds
         * nothing, and any other name, including null, is rejected before a document is built.
         */
        @GET
        @Path("/{resourceName}")
        public HttpEntity get(@PathParam("resourceName")final String resourceName) {
                String param=null;
                if(GLOBAL_CONFIGURATIONS_FAKE_SPACE.equals(resourceName)) {
                        param="?pureGlobalConfigurationsOnly=true";
                } else if(VVC_CONFIGURATIONS_FAKE_SPACE.equals(resourceName)) {
                        param="";
                } else {
                        // Thrown outside the try block, so the 404 status reaches the caller
                        // instead of being rewrapped by the catch below.
                        throw new ServerRuntimeException(404, "There is no support for "+resourceName);
                }
                
                try {
                        final DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
                        final DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
                        
                        // root elements
                        final Document doc = docBuilder.newDocument();
                        Element rootElement = doc.createElement(RDF_RDF);
                        doc.appendChild(rootElement);
                        appendDefaultNamespaces(doc, rootElement);
                        
                        // rootElement is reassigned at each step so every element nests inside the
                        // previous one: rdf:RDF, oslc:ServiceProvider, oslc:service, oslc:Service,
                        // oslc:selectionDialog, oslc:Dialog; the children added after that are all
                        // siblings under oslc:Dialog.
                        rootElement = appendXML(doc, rootElement, OSLC_UPPERCASE_SERVICEPROVIDER_ELEMENT, null);
                        
                        rootElement = appendXML(doc, rootElement, OSLC_LOWERCASE_SERVICE_ELEMENT, null);
                        rootElement = appendXML(doc, rootElement, OSLC_UPPERCASE_SERVICE_ELEMENT, null);
                        
                        rootElement = appendXML(doc, rootElement, OSLC_SELECTIONDIALOG_ELEMENT, null);
                        rootElement = appendXML(doc, rootElement, OSLC_UPPERCASE_DIALOG_ELEMENT, null);
                        appendXML(doc, rootElement, DCTERMS_TITLE_ELEMENT, Messages.getClientString(context, "OSLCCMFrontService_ConfigurationTitle"));
                        appendXML(doc, rootElement, OSLC_LABEL_ELEMENT, Messages.getClientString(context, "OSLCCMFrontService_ConfigurationLabel"));
                        final Element dialog = appendXML(doc, rootElement, OSLC_LOWERCASE_DIALOG_ELEMENT, null);
                        // Example: with base URL B and resourceName GlobalConfigurations,
                        // rdf:resource becomes
                        // B/_ajax-modules/WorkspacePicker?pureGlobalConfigurationsOnly=true; for
                        // VVCConfigurations the query part is empty.
                        appendAttribute(doc, dialog, RDF_RESOURCE_ELEMENT,context.getConfigService().getAppFrontSideUrl()+"/_ajax-modules/WorkspacePicker"+param);
                        appendXML(doc, rootElement, OSLC_HINTWIDTH_ELEMENT, DEFAULT_HINTWIDTH_VALUE);
                        appendXML(doc, rootElement, OSLC_HINTHEIGHT_ELEMENT, DEFAULT_HINTHEIGHT_VALUE);
                        final Element resourceType = appendXML(doc, rootElement, OSLC_RESOURCETYPE_ELEMENT, null);
                        // Resource type and usage both point at the same Configuration term in the
                        // vvc namespace declared on the root.
                        appendAttribute(doc, resourceType, RDF_RESOURCE_ELEMENT, "http://galbenia.net/ns/vvc#Configuration");
                        final Element usage = appendXML(doc, rootElement, OSLC_USAGE, null);
                        appendAttribute(doc, usage, RDF_RESOURCE_ELEMENT, "http://galbenia.net/ns/vvc#Configuration");
                        
                        return getEntity(doc);
                } catch (Exception e) {
                        throw new ServerRuntimeException(e);
                }
        }
        
        /**
         * Handles GET on the service path itself and returns the catalog whose provider entries
         * link to the resource-name handler.
         */
        @GET
        public HttpEntity get() {
                try {
                        final DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
                        final DocumentBuilder docBuilder = docFactory.newDocumentBuilder();                     
                        
                        // root elements
                    final Document doc = docBuilder.newDocument();
                    final Element rootElement = doc.createElement(RDF_RDF);
                    doc.appendChild(rootElement);
                    appendDefaultNamespaces(doc, rootElement);
                    
                    final Element serviceProviderCatalogElement=appendXML(doc, rootElement, OSLC_SERVICEPROVIDERCATALOG_ELEMENT, null);
                    appendXML(doc, serviceProviderCatalogElement, DCTERMS_TITLE_ELEMENT, Messages.getClientString(context, "OSLCCMFrontService_RootTitle"));
                    appendXML(doc, serviceProviderCatalogElement, DCTERMS_DESCRIPTION_ELEMENT, Messages.getClientString(context, "OSLCCMFrontService_RootDescription"));
                    
                    // Declares the catalog's domain through an rdf:resource attribute rather than
                    // element text.
                    final Element oslcElement = appendXML(doc, serviceProviderCatalogElement, OSLC_DOMAIN, null);
                    appendAttribute(doc, oslcElement, RDF_RESOURCE_ELEMENT, "http://open-services.net/ns/config#");
                    
                    // Example: with base URL B this gives B/oslc_config/, so the providers become
                    // B/oslc_config/VVCConfigurations and B/oslc_config/GlobalConfigurations, both
                    // accepted by get(resourceName).
                    final String serviceProviderRootUrl=context.getConfigService().getAppFrontSideUrl()+'/'+OSLCConfigFrontService.this.getFrontingName()+'/';
                        
                    // Call order sets the document order of the two providers; only the second is
                    // flagged as supporting global configurations.
                    makeServiceProviderEntry(doc, serviceProviderCatalogElement, Messages.getClientString(context, "OSLCCMFrontService_VVCConfigurations"), serviceProviderRootUrl+VVC_CONFIGURATIONS_FAKE_SPACE, false);
                    makeServiceProviderEntry(doc, serviceProviderCatalogElement, Messages.getClientString(context, "OSLCCMFrontService_GlobalConfigurations"), serviceProviderRootUrl+GLOBAL_CONFIGURATIONS_FAKE_SPACE, true);
                        
                    return getEntity(doc);
                } catch (Exception e) {
                        throw new ServerRuntimeException(e);
                }
        }
        
        /**
         * Appends oslc:serviceProvider wrapping an oslc:ServiceProvider whose rdf:about and
         * oslc:details both carry the same resource URL, plus its title; when isGCProvider is true
         * it also adds vvc:supportsGlobalConfigurations with the text "true".
         */
        private void makeServiceProviderEntry(final Document doc, final Element serviceProviderCatalogElement, final String title, final String resource, final boolean isGCProvider) {
                final Element outerServiceProvider = appendXML(doc, serviceProviderCatalogElement, OSLC_LOWERCASE_SERVICEPROVIDER_ELEMENT, null);
                final Element innerServiceProvider = appendXML(doc, outerServiceProvider, OSLC_UPPERCASE_SERVICEPROVIDER_ELEMENT, null);
                appendAttribute(doc, innerServiceProvider, RDF_ABOUT, resource);
                appendXML(doc, innerServiceProvider, DCTERMS_TITLE_ELEMENT, title);
                final Element oslcDetails = appendXML(doc, innerServiceProvider, OSLC_DETAILS, null);
                appendAttribute(doc, oslcDetails, RDF_RESOURCE_ELEMENT, resource);
                if(isGCProvider) {
                        appendXML(doc, innerServiceProvider, VVC_SUPPORTS_GLOBAL_CONFIGURATIONS, "true");
                }
        }
        
        /**
         * Declares the oslc, dcterms, rdf and vvc prefixes on the root; every prefixed name the
         * handlers emit uses one of these four, so a new prefix must be declared here too.
         */
        private void appendDefaultNamespaces(final Document doc, final Element rootElement) {
                appendXMLNS(doc, rootElement, "oslc", "http://open-services.net/ns/core#");
                appendXMLNS(doc, rootElement, "dcterms", "http://purl.org/dc/terms/");
                appendXMLNS(doc, rootElement, "rdf", "http://www.w3.org/1999/02/22-rdf-syntax-ns#");
                appendXMLNS(doc, rootElement, "vvc", "http://galbenia.net/ns/vvc#");
        }
}
