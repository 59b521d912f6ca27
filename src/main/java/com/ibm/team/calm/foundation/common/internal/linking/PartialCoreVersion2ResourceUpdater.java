package com.ibm.team.calm.foundation.common.internal.linking;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.RDFWriter;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Statement;
import com.ibm.team.calm.foundation.common.CustomNamespaceContext;
import com.ibm.team.calm.foundation.common.internal.RDFUtils;
import com.ibm.team.calm.foundation.common.linking.OSLCResourceDescription;
import com.ibm.team.calm.foundation.common.oslc.OSLCCoreIdentifiers;
import com.ibm.team.calm.foundation.common.oslc.RDFIdentifiers;
import com.ibm.team.repository.common.transport.UriUtil;

import java.io.StringWriter;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * CoreVersion2ResourceUpdater extension for updating partial core resources.
 */
public class PartialCoreVersion2ResourceUpdater extends CoreVersion2ResourceUpdater {
    /**
     * Prepare the resource to be updated. 
     * <p>
     * Removes all properties except the rdf:type properties.
     * @param resource
     *            the resource to be updated
     */
    @Override
    protected void prepareResource(Resource resource) {
        // The rdf:type statements are captured before removeProperties, because that call removes
        // them as well. Without the copy the resource would lose its types.
        Property rdfTypeProperty = RDFUtils.toJena(RDFIdentifiers.TYPE, resource.getModel());
        // toList copies the Jena listing into a list, so the statements can still be read after
        // the model is changed below.
        List<Statement> rdfTypes = resource.listProperties(rdfTypeProperty).toList();
        resource.removeProperties();
        if (rdfTypes != null) {
            for (Statement rdfType : rdfTypes) {
                resource.addProperty(rdfTypeProperty, rdfType.getObject());
            }
        }
    }
    
    /**
     * Write the resource to a string.
     * <p>
     * Uses RDF/XML-ABBREV and allows bad URIs.
     * @param model
     *            the document to be written
     * @return a string serialized document
     */
    @Override
    protected String writeToString(Model model) {
        StringWriter sw = new StringWriter();
        // RDF/XML-ABBREV gives the compact form. allowBadURIs lets the writer emit URIs it would
        // otherwise reject, instead of failing the whole write.
        RDFWriter writer = model.getWriter("RDF/XML-ABBREV"); //$NON-NLS-1$
        writer.setProperty("allowBadURIs", Boolean.TRUE); //$NON-NLS-1$
        // A null base keeps every URI absolute in the output.
        writer.write(model, sw, null);
        return sw.getBuffer().toString();        
    }
    
    /**
     * Based on the updater's properties to be written, builds the request parameters
     * that select only the properties and prefixes the updater needs from the resource.
     * <p>
     * @param propertiesToUpdate
     * @return a string of the parameter statements for the properties to be written
     */
    @Override
    protected String evaluateWriteParameter(Set<OSLCResourceDescription.ResourcePropertyDescription> propertiesToUpdate) {
        // Get the resource we want to update        
        Resource source = getDocument().getResource(getResourceURL());
        
        // compile a list of namespaces and prefixes
        return createParameters(source, propertiesToUpdate);
    }

    private String createParameters(Resource source,
            Set<OSLCResourceDescription.ResourcePropertyDescription> resourceProperties) {
        CustomNamespaceContext namespaces = getNamespaceContext();
        StringBuilder properties = new StringBuilder();
        StringBuilder prefixes = new StringBuilder();
        HashSet<String> declares = new HashSet<String>();
        for (OSLCResourceDescription.ResourcePropertyDescription property : resourceProperties) {
            // Add the property in the Properties
            if (properties.length() > 0) {
                properties.append(',');
            }
            properties.append(namespaces.qualify(property.getProperty()));
            // Add the namespace in the prefixes
            String namespace = property.getProperty().getNamespaceURI();
            // add returns false for a namespace already seen, so each prefix is declared once
            // however many properties share it.
            if (declares.add(namespace)) {
                if (prefixes.length() > 0) {
                    prefixes.append(',');
                }
                prefixes.append(namespaces.getPrefix(namespace));
                prefixes.append("=<"); //$NON-NLS-1$
                prefixes.append(namespace);
                prefixes.append('>');
            }
        }
        
        StringBuilder parameterBuilder = new StringBuilder();
        parameterBuilder.append(OSLCCoreIdentifiers.PARAM_PROPERTIES);
        parameterBuilder.append('=');
        // Both values are URI-encoded because they contain ',', '<', '>' and ':' characters.
        parameterBuilder.append(UriUtil.encode(properties.toString()));
        parameterBuilder.append('&');
        parameterBuilder.append(OSLCCoreIdentifiers.PARAM_PREFIX);
        parameterBuilder.append('=');
        parameterBuilder.append(UriUtil.encode(prefixes.toString()));
        return parameterBuilder.toString();
    }
}
