/*
 * Jena wrapper for a user node that keeps its URL as a resource property under jp06_url. The
 * factory wraps URI nodes only. copy carries the URL over from another User.
 */
package com.ibm.team.lpa.common.clients;

import com.hp.hpl.jena.enhanced.EnhGraph;
import com.hp.hpl.jena.enhanced.EnhNode;
import com.hp.hpl.jena.enhanced.Implementation;
import com.hp.hpl.jena.graph.Node;
import com.ibm.team.lpa.common.rdf.LPASchema;

public class UserResource extends ProcessResourceImpl implements Reader {
    public static Implementation factory = new Implementation() {
        @Override
        public EnhNode wrap(Node n, EnhGraph eg) {
            if (canWrap(n, eg)) {
                return new UserResource(n, eg);
            }
            else
                throw new RuntimeException("Cannot convert node " + n.toString() + " to UserResource");
        }

        @Override
        public boolean canWrap(Node node, EnhGraph eg) {
            // Unlike the other factories, blank nodes are rejected, so a user must have a URI.
            return node.isURI();
        }
    };
    
    public UserResource(Node n, EnhGraph eg) {
        super(n, eg);
    }

    @Override
    public String getUrl() {
        return getResourcePropertyURI(LPASchema.jp06_url);
    }
    
    public void setUrl(String url) {
        setResourceProperty(LPASchema.jp06_url, url);
    } 
    
    @Override
    public <T extends ProcessResource> T copy(T from) {
        // Only a User source has its URL copied; any other source leaves this unchanged and this
        // is still returned.
        if (from instanceof User) {
            Reader fromT = (Reader) from;
            setUrl(fromT.getUrl());
        }
        return (T) this;
    }    
}
