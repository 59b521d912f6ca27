/*
 * Represents a service provider as a Jena enhanced node, so its fields are read and written as RDF
 * properties of that node rather than held in Java fields. The static factory decides which graph
 * nodes may be viewed this way and builds the wrapper. The getters and setters map each field to
 * one schema property, and copy transfers all four from another provider.
 */
package com.ibm.team.lpa.clients;

import com.hp.hpl.jena.enhanced.EnhGraph;
import com.hp.hpl.jena.enhanced.EnhNode;
import com.hp.hpl.jena.enhanced.Implementation;
import com.hp.hpl.jena.graph.Node;
import com.ibm.team.lpa.common.clients.ProcessResource;
import com.ibm.team.lpa.common.clients.ProcessResourceImpl;
import com.ibm.team.lpa.common.rdf.LPASchema;

public class ServiceProviderResource  extends ProcessResourceImpl implements ServiceProvider {
    /**
     * Jena calls wrap when a node is viewed as this type; it checks canWrap first and throws
     * rather than returning null, so an unsuitable node fails at conversion time.
     */
    public static Implementation factory = new Implementation() {
       public EnhNode wrap( Node n, EnhGraph eg )
         {
           if (canWrap( n, eg ))
             {
               return new ServiceProviderResource( n, eg );
             }
           else
             {
               throw new RuntimeException( "Cannot convert node " + n.toString() + " to ServiceProviderResource" );
             }
         }
       
       public boolean canWrap(Node node, EnhGraph eg)
       {
         // Accepts both named and blank nodes, so a provider without its own URI can still be
         // wrapped; only literals are refused.
         return ( node.isURI() || node.isBlank() );
       };
    };

    public ServiceProviderResource(Node n, EnhGraph g)
    {
        super(n, g);
    }
    
    public String getConsumerRegistry()
    {
        return getResourcePropertyURI(LPASchema.jp_consumerRegistry);
    }

    public void setConsumerRegistry(String consumerRegistry)
    {
        setResourceProperty(LPASchema.jp_consumerRegistry, consumerRegistry);
    }
    
    public String getDetailsUrl()
    {
        return getResourcePropertyURI(LPASchema.oslc_details);
    }
    
    public void setDetailsUrl(String detailsUrl)
    {
        setResourceProperty(LPASchema.oslc_details, detailsUrl);
    }

    public String getServicesUrl() 
    {
        return getResourcePropertyURI(LPASchema.oslc_services);
    }
    
    public void setServicesUrl(String servicesUrl)
    {
        setResourceProperty(LPASchema.oslc_services, servicesUrl);
    }

    public String getTitle() 
    {
        return getStringProperty(LPASchema.dc_title);
    }
    
    public void setTitle(String title)
    {
        setStringProperty(LPASchema.dc_title, title);
    }
    
    /**
     * Copies the consumer registry, details, services and title from another ServiceProvider onto
     * this node; any other kind of resource leaves this node untouched, and either way this node
     * is returned.
     */
    public <T extends ProcessResource> T copy(T from)
    {
        if (from instanceof ServiceProvider)
        {
            ServiceProvider fromT = (ServiceProvider)from;
            setConsumerRegistry(fromT.getConsumerRegistry());
            setDetailsUrl(fromT.getDetailsUrl());
            setServicesUrl(fromT.getServicesUrl());
            setTitle(fromT.getTitle());
        }
        return (T) this;
    }
}
