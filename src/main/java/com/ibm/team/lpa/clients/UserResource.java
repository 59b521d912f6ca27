/*
 * Wraps a named RDF node as a user with a single URL property, stored and read through a schema
 * property rather than a Java field; the factory and copy follow the same pattern as the service
 * provider resource.
 */
package com.ibm.team.lpa.clients;

import com.hp.hpl.jena.enhanced.EnhGraph;
import com.hp.hpl.jena.enhanced.EnhNode;
import com.hp.hpl.jena.enhanced.Implementation;
import com.hp.hpl.jena.graph.Node;
import com.ibm.team.lpa.common.clients.ProcessResource;
import com.ibm.team.lpa.common.clients.ProcessResourceImpl;
import com.ibm.team.lpa.common.rdf.LPASchema;

public class UserResource extends ProcessResourceImpl implements Reader {
    public static Implementation factory = new Implementation() {
        public EnhNode wrap( Node n, EnhGraph eg )
          {
            if (canWrap( n, eg ))
              {
                return new UserResource( n, eg );
              }
            else
              {
                throw new RuntimeException( "Cannot convert node " + n.toString() + " to UserResource" );
              }
          }
        
        public boolean canWrap(Node node, EnhGraph eg)
        {
          // Unlike the service provider factory, blank nodes are refused, so a user node must have
          // a URI or wrap throws.
          return ( node.isURI() );
        };
     };

     public UserResource(Node n, EnhGraph g)
     {
         super(n, g);
     }
     
     public String getUrl() {
         return getResourcePropertyURI(LPASchema.jp06_url);
     }
     
     public void setUrl(String url) {
         setResourceProperty(LPASchema.jp06_url, url);
     }
     
     /**
      * Copies the URL only when the source is a User; for any other resource this node is returned
      * unchanged.
      */
     public <T extends ProcessResource> T copy(T from)
     {
         if (from instanceof User)
         {
             Reader fromT = (Reader)from;
             setUrl(fromT.getUrl());
         }
         return (T) this;
     }
}
