/*
 * Jena-backed ServiceProvider that keeps each value as one LPASchema property on the wrapped node.
 * The details, services and consumer registry URLs are resource properties. The title is a string
 * property. The factory builds instances for URI or blank nodes. copy reads all four values from
 * another ServiceProvider and writes them here through the setters.
 */
package com.ibm.team.lpa.common.clients;

import com.hp.hpl.jena.enhanced.EnhGraph;
import com.hp.hpl.jena.enhanced.EnhNode;
import com.hp.hpl.jena.enhanced.Implementation;
import com.hp.hpl.jena.graph.Node;
import com.ibm.team.lpa.common.rdf.LPASchema;

public class ServiceProviderResource extends ProcessResourceImpl implements ServiceProvider {
    
    /**
     * Same wrapping rule as the roles factory: URI and blank nodes are accepted, and a literal
     * node makes wrap throw a RuntimeException.
     */
    public static Implementation factory = new Implementation() {
        @Override
        public EnhNode wrap(Node n, EnhGraph eg) {
            if (canWrap(n, eg)) {
                return new ServiceProviderResource(n, eg);
            }
            else
                throw new RuntimeException("Cannot convert node " + n.toString() + " to ServiceProviderResource");
        }

        @Override
        public boolean canWrap(Node node, EnhGraph eg) {
            if (!(node.isURI() || node.isBlank())) {
                return false;
            }
            return true;
        }
    };
    
    public ServiceProviderResource(Node n, EnhGraph eg) {
        super(n, eg);
    }

    @Override
    public String getConsumerRegistry() {
        // Returns the URI of the resource stored under jp_consumerRegistry, not a literal.
        return getResourcePropertyURI(LPASchema.jp_consumerRegistry);
    }

    public void setConsumerRegistry(String consumerRegistry) {
        setResourceProperty(LPASchema.jp_consumerRegistry, consumerRegistry);
    }

    @Override
    public String getDetailsUrl() {
        return getResourcePropertyURI(LPASchema.oslc_details);
    }

    public void setDetailsUrl(String detailsUrl) {
        setResourceProperty(LPASchema.oslc_details, detailsUrl);
    }

    @Override
    public String getServicesUrl() {
        return getResourcePropertyURI(LPASchema.oslc_services);
    }

    public void setServicesUrl(String servicesUrl) {
        setResourceProperty(LPASchema.oslc_services, servicesUrl);
    }

    @Override
    public String getTitle() {
        // The title is a plain string literal under dc_title, unlike the three URL values, which
        // are resource references.
        return getStringProperty(LPASchema.dc_title);
    }

    public void setTitle(String title) {
        setStringProperty(LPASchema.dc_title, title);
    }

    @Override
    public <T extends ProcessResource> T copy(T from) {
        // Each setter writes a separate property, so the order of these four calls does not affect
        // the result; a source that is not a ServiceProvider leaves this unchanged.
        if (from instanceof ServiceProvider) {
            ServiceProvider fromT = (ServiceProvider) from;
            setConsumerRegistry(fromT.getConsumerRegistry());
            setDetailsUrl(fromT.getDetailsUrl());
            setServicesUrl(fromT.getServicesUrl());
            setTitle(fromT.getTitle());
        }
        return (T) this;
    } 
}
