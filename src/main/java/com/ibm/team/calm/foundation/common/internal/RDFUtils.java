package com.ibm.team.calm.foundation.common.internal;

import com.hp.hpl.jena.rdf.model.Literal;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.ResIterator;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.rdf.model.StmtIterator;
import com.hp.hpl.jena.rdf.model.impl.Util;
import com.hp.hpl.jena.shared.JenaException;
import com.ibm.team.calm.foundation.common.ContentType;
import com.ibm.team.calm.foundation.common.CustomNamespaceContext;
import com.ibm.team.calm.foundation.common.Property;
import com.ibm.team.calm.foundation.common.XMLHelper;
import com.ibm.team.calm.foundation.common.oslc.RDFIdentifiers;
import com.ibm.team.repository.common.transport.HttpUtil;

import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;

import org.eclipse.osgi.util.NLS;
import org.xml.sax.Attributes;

/**
 * Utility class for dealing with RDF XML
 *
 */
public class RDFUtils {

    public final static String RDF_XML = "RDF/XML"; //$NON-NLS-1$
    
    public final static String RDF_XML_ABBREV = "RDF/XML-ABBREV"; //$NON-NLS-1$
    
    public final static String TURTLE = "TURTLE"; //$NON-NLS-1$
    
    public final static String N3 = "N3"; //$NON-NLS-1$
    
    /**
     * Checked failure raised when RDF cannot be parsed or the requested resource is absent from
     * the model.
     */
    public static class RDFParseException extends Exception {

        private static final long serialVersionUID = 1L;
        
        public RDFParseException(String message) {
            super(message);
        }

        public RDFParseException(String message, Exception e) {
            super(message, e);
        }
    }
    
    /**
     * Converts a datastream to XML, selected the description block for the resource identified by resorceURL
     * @param in the stream of RDF
     * @param resourceURL the resource uri
     * @return the XML for the resource
     * @throws XMLHelper.XMLSerializeException if the XML cannot be written
     * @throws RDFParseException if the RDF cannot be parsed or the resource is not found
     */
    public static String toXML(InputStream in, String resourceURL) throws XMLHelper.XMLSerializeException, RDFParseException {
        try {
            Model model = ModelFactory.createDefaultModel();
            // resourceURL also serves as the base against which relative URIs in the document are
            // resolved.
            model.read(in, resourceURL);
            return toXML(model, resourceURL);
        } catch (JenaException e) {
            // Jena failures while reading become RDFParseException carrying resourceURL and Jena's
            // message.
            String error = NLS.bind(Messages.getString("RDFUtils.ERROR_PARSING"), resourceURL, e.getMessage());
            throw new RDFParseException(error, e);
        }
        
    }
    
    public static String toXML(Model model, String resourceURL) throws XMLHelper.XMLSerializeException, RDFParseException {
        // Copied so the default-prefix entries (null or empty key) can be dropped before building
        // the namespace context.
        HashMap<String, String> nsMap = new HashMap<String, String>(model.getNsPrefixMap());
        nsMap.remove(null);
        nsMap.remove(""); //$NON-NLS-1$
        
        CustomNamespaceContext nsContext = new CustomNamespaceContext(nsMap);
        XMLHelper helper = new XMLHelper(ContentType.XML, HttpUtil.CharsetEncoding.UTF8.toCharset(), nsContext);
        
        String ns = RDFIdentifiers.DESCRIPTION.getNamespaceURI();
        String name = RDFIdentifiers.DESCRIPTION.getName();
        
        Resource rootResource = findResource(model, resourceURL);
        HashSet<String> visited = new HashSet<String>();
        // The root is marked visited first, so a statement pointing back to it is never expanded
        // again.
        visited.add(getKey(rootResource));
        toXML(helper, ns, name, rootResource, visited);
        
        String xml = helper.getString();
        return xml;
    }
   
    /**
     * Attempts to find the a resource in the model at resorceURL.
     * A problem occurs when the resource is specified
     * with a relative url, then we can't find the resource by asking the model for it and
     * get an empty resource back.
     * If the resource is not found, we next iterate over the URI subjects of the model
     * to find one that the normalized resourceURL starts with.
     */
    public static Resource findResource(Model model, String resourceURL) throws RDFParseException {
        // getResource returns a resource even when the model has none with this URI. Having no
        // properties is therefore the "not found" test.
        Resource rootResource = model.getResource(resourceURL);
        if (!rootResource.listProperties().hasNext()) {
            //didn't find the resource by name, so let's attempt to fall back to the
            //first uri that starts with the resourceURL
            //since the base for all relative urls will have been the global resource url
            String normalizedResourceURL = normalize(resourceURL);
            
            ResIterator resources = model.listSubjects();
            while (resources.hasNext()) {
                Resource r = resources.nextResource();
                if (r.isURIResource()) {
                    String resourceStr = normalize(r.getURI());
                    if (normalizedResourceURL.startsWith(resourceStr)) {
                        //we can't check for equality since we should have checked first
                        rootResource = r;
                        break;
                    }
                }
            }
            
            // Thrown when no subject matched either.
            if (!rootResource.listProperties().hasNext()) {
                String error = NLS.bind(Messages.getString("RDFUtils.ERROR_PARSING_RDF_FOR_RESOURCE"), resourceURL, resourceURL);
                throw new RDFParseException(error);
            }
        }
        return rootResource;
    }
    
    public static boolean isValidRDFXMLProperty(Property propertyName) {
        String name = propertyName.toString();
        // splitNamespace returns the full length when no local name can be split off, so no XML
        // qname can be formed.
        int splitPoint = Util.splitNamespace(name);
        if (splitPoint == name.length()) {
            //this is not a valid qname, so filter it out
            return false;
        }
        return true;
    }
    
    /**
     * Writes resource as element ns:name, with rdf:about for URI resources and no attributes for
     * blank nodes. Its properties are written as child elements.
     */
    private static void toXML(XMLHelper helper, String ns, String name, Resource resource, HashSet<String> visited) throws XMLHelper.XMLSerializeException {
        Attributes attrs;
        if (resource.isURIResource()) {
            attrs = helper.createAttribute(RDFIdentifiers.ABOUT, resource.getURI());
        } else {
            attrs = XMLHelper.NO_ATTRIBUTES;
        }
        helper.startElement(ns, name, attrs);
        StmtIterator properties = resource.listProperties();
        while (properties.hasNext()) {
            Statement statement = properties.nextStatement();
            com.hp.hpl.jena.rdf.model.Property property = statement.getPredicate();
            
            String keyNs = property.getNameSpace();
            String keyName = property.getLocalName();
            
            // Container membership predicates such as rdf:_1 and rdf:_2 become rdf:li. Their order
            // then follows statement iteration, not the index.
            if (keyNs.equals("http://www.w3.org/1999/02/22-rdf-syntax-ns#") && keyName.startsWith("_")) { //$NON-NLS-1$ //$NON-NLS-2$
                //can't have properties that start with underscores
                keyName = "li"; // generate an <rdf:li> xml tag  //$NON-NLS-1$
            }
            
            RDFNode val = statement.getObject();
            
            if (val instanceof Literal) {
                // Only the lexical form is written; datatype and language tag are dropped.
                String str = ((Literal)val).getString();
                helper.startElement(keyNs, keyName).characters(str).endElement(keyNs, keyName);
            } else if (val instanceof Resource) {
                Resource rval = (Resource)val;
                // A URI resource with no properties in the model is written as a plain URI text
                // reference, not nested.
                if (rval.isURIResource() && !rval.listProperties().hasNext()) {
                    //this resource is pointing to another resource, so write out the URI
                    String str = rval.getURI();
                    helper.startElement(keyNs, keyName).characters(str).endElement(keyNs, keyName);
                } else if (!visited.contains(getKey(rval))){
                    visited.add(getKey(rval));
                    toXML(helper, keyNs, keyName, rval, visited);
                } else {
                    //if we get here, we've already visited the sub element and we have a cyclical graph
                    //so we'll just ignore it for now (it's outside the scope we are concerned about)
                }
            } else {
                throw new XMLHelper.XMLSerializeException(Messages.getString("RDFUtils.ERROR_UNKNOWN_NODE")); //$NON-NLS-1$
            }
        }
        helper.endElement(ns, name);
    }

    /**
     * Uses the URI for named resources and the blank-node label otherwise, so both kinds share one
     * visited set.
     */
    private static String getKey(Resource resource) {
        String key = resource.getURI();
        if (key == null || key.length() == 0) {
            key = resource.getId().getLabelString();
        }
        return key;
    }

    /**
     * creates a jena property from a calm foundation common property.
     * 
     * @param property the calm foundation common property
     * @param model the model that creates the jena property
     * @return the jena property
     */
    public static com.hp.hpl.jena.rdf.model.Property toJena(Property property, Model model) {
        return model.createProperty(property.getNamespaceURI(), property.getName());
    }

    private static final char QUESTION_MARK = '?';
    
    private static final String SCHEME_HTTPS = "https";  //$NON-NLS-1$
    
    private static final char FWD_SLASH = '/';
    
    private static final char COLON = ':';

    private static final String SCHEME_POSTFIX = "://";  //$NON-NLS-1$
    
    /**
     * Normalize the uri without resolving to ip
     */
    private static String normalize(String uri) {
        // Null, empty, unparsable, relative and opaque URIs come back unchanged.
        if (uri == null || uri.length() == 0) {
            return uri;
        }
        
        URI workingUri;
        try {
            workingUri = new URI(uri);
        } catch (URISyntaxException e) {
            return uri;
        }
        
        if (!workingUri.isAbsolute() || workingUri.isOpaque()) {
            return uri;
        }
        
        StringBuilder strBuilder = new StringBuilder();
        
        String normalizedScheme = workingUri.getScheme().toLowerCase(Locale.ROOT);
        strBuilder.append(normalizedScheme).append(SCHEME_POSTFIX);
        strBuilder.append(workingUri.getHost().toLowerCase(Locale.ROOT));  //assuming ipv6 raw addresses are in a valid case
        strBuilder.append(COLON);
        
        int port = workingUri.getPort();
        if (port == -1) {
            //construct default port as a convenience
            port = normalizedScheme.equals(SCHEME_HTTPS) ? 443 : 80;
        }
        strBuilder.append(port);
        
        String path = workingUri.getRawPath();
        if (path == null || path.length() == 0) {
            strBuilder.append(FWD_SLASH);
        } else {
            strBuilder.append(path);
        }
        String query = workingUri.getRawQuery();
        if (query == null || query.length() <= 0) {
            return strBuilder.toString();
        }
        
        return strBuilder.append(QUESTION_MARK).append(query).toString();
    }
}
