/*
 * Wraps one RDF resource from the service provider catalog. The constructor reads every statement
 * about it once and groups them by predicate URI, so later lookups by name are map reads rather
 * than model queries. getType and getProperty return the first entry stored under a name.
 * getProperties and getPropertyValues return every entry, and give empty arrays when the name is
 * absent. Entries under one name keep the order in which the statement iterator produced them.
 */
package com.ibm.team.jis.lqe.discovery.jts;

import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.rdf.model.StmtIterator;
import com.hp.hpl.jena.vocabulary.RDF;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Concrete, internal implementation of {@link IServiceResource}
 * 
 */
public class ServiceResource implements IServiceResource {
    private static final Log logger = LogFactory.getLog(ServiceResource.class.getName());
    private static final String RDF_TYPE_PROPERTY = RDF.type.getURI();

    private final Resource resource;
    /**
     * Keyed by predicate URI, with one entry per statement. A list is stored only after an entry
     * has been added to it, so no stored list is empty.
     */
    private final Map<String, List<IServiceResourceProperty>> properties;

    /**
     * Initialize the service resource with data from the {@link Resource} that
     * was obtained from the service provider catalog.
     * 
     * @param r
     */
    public ServiceResource(Resource r) {
        // Rejected early because the constructor reads properties from the resource straight away.
        if (r == null) {
            throw new IllegalArgumentException("The Resource argument (r) must not be null");
        }

        this.properties = new HashMap<String, List<IServiceResourceProperty>>();
        resource = r;
        logger.debug("Discovered serviceResource");
        StmtIterator stmtIterator = resource.listProperties();
        while (stmtIterator.hasNext()) {
            Statement stmt = stmtIterator.nextStatement();
            IServiceResourceProperty srProperty = new ServiceResourceProperty(stmt);
            String propertyName = srProperty.getPropertyName().toString();
            logger.debug(MessageFormat.format("    property Name=({0}) Literal({1}) Uri({2})", propertyName, srProperty.getLiteral(), srProperty
                    .getResourceURI()));
            // Get-or-create: two statements with the same predicate, such as two rdf:type values,
            // end up in one list of size two. Putting an existing list back just replaces it with
            // itself.
            List<IServiceResourceProperty> srProperties = properties.get(propertyName);
            if (null == srProperties) {
                srProperties = new ArrayList<IServiceResourceProperty>();
            }
            srProperties.add(srProperty);
            properties.put(propertyName, srProperties);
        }
    }

    /**
     * @return
     * @see com.ibm.team.jis.lqe.discovery.jts.IServiceResource#getType()
     */
    public String getType() {
        // Looks up the rdf:type predicate's full URI, which is the key the constructor used.
        List<IServiceResourceProperty> srProperties = properties.get(RDF_TYPE_PROPERTY);
        if (srProperties != null && srProperties.size() != 0) {
            // Only the first rdf:type is used, and any others are ignored. If that object is a
            // literal or a blank node, getResourceURI yields null, so null is returned here rather
            // than an exception.
            return srProperties.get(0).getResourceURI();
        } else {
            // A missing type is an error here, while other lookups treat a missing name as an
            // empty result.
            throw new IllegalStateException(MessageFormat.format("Service resource \"{0}\" is not valid because the rdf:type property is not defined.",
                    resource.getURI()));
        }
    }

    /**
     * @param name
     * @return
     * @see com.ibm.team.jis.lqe.discovery.jts.IServiceResource#getProperties(java.lang.String)
     */
    public IServiceResourceProperty[] getProperties(String name) {
        // A null or empty name is a caller error, whereas a well-formed name that is not present
        // returns an empty array.
        if (name == null || name.length() == 0) {
            throw new IllegalArgumentException("name must not be null or empty");
        }
        List<IServiceResourceProperty> srProperties = properties.get(name);
        if (srProperties != null && srProperties.size() != 0) {
            // toArray fills a new array, so changes the caller makes to it do not reach the stored
            // list.
            return srProperties.toArray(new IServiceResourceProperty[srProperties.size()]);
        } else {
            return new IServiceResourceProperty[0];
        }
    }

    /**
     * @param name
     * @return
     * @see com.ibm.team.jis.lqe.discovery.jts.IServiceResource#getProperty(java.lang.String)
     */
    public IServiceResourceProperty getProperty(String name) {
        if (name == null || name.length() == 0) {
            throw new IllegalArgumentException("name must not be null or empty");
        }
        List<IServiceResourceProperty> srProperties = properties.get(name);
        if (srProperties != null && srProperties.size() != 0) {
            // Returns the first value in statement order. Null means the name has no statements.
            return srProperties.get(0);
        } else {
            return null;
        }
    }

    /**
     * @param name
     * @return
     * @see com.ibm.team.jis.lqe.discovery.jts.IServiceResource#getPropertyValues(java.lang.String)
     */
    public String[] getPropertyValues(String name) {
        if (name == null || name.length() == 0) {
            throw new IllegalArgumentException("name must not be null or empty");
        }
        List<IServiceResourceProperty> srProperties = properties.get(name);
        if (srProperties != null && srProperties.size() != 0) {
            String[] values = new String[srProperties.size()];
            for (int i = 0; i < srProperties.size(); i++) {
                IServiceResourceProperty srProperty = srProperties.get(i);
                if (srProperty.isLiteral()) {
                    values[i] = srProperty.getLiteral();
                } else {
                    values[i] = srProperty.getResourceURI();
                }
            }
            return values;
        } else {
            return new String[0];
        }
    }

}
