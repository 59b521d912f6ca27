/*
 * Jena-backed project admin resource whose URL is kept as the jp06_url resource property. The
 * factory wraps URI and blank nodes and throws a RuntimeException for any other node, such as a
 * literal.
 */
package com.ibm.team.lpa.common.clients;

import com.hp.hpl.jena.enhanced.EnhGraph;
import com.hp.hpl.jena.enhanced.EnhNode;
import com.hp.hpl.jena.enhanced.Implementation;
import com.hp.hpl.jena.graph.Node;
import com.ibm.team.lpa.common.rdf.LPASchema;

public class ProjectAdminResource extends ProcessResourceImpl implements ProjectAdmin {

    public static Implementation factory = new Implementation() {

        @Override
        public EnhNode wrap(Node n, EnhGraph eg) {
            if (canWrap(n, eg)) {
                return new ProjectAdminResource(n, eg);
            } else {
                throw new RuntimeException("Cannot convert node " + //$NON-NLS-1$
                        n.toString() + " to ProjectAdminResource"); //$NON-NLS-1$
            }
        }

        @Override
        public boolean canWrap(Node node, EnhGraph eg) {
            return (node.isURI()) || (node.isBlank());
        }
    };

    public ProjectAdminResource(Node n, EnhGraph eg) {
        super(n, eg);
    }

    @Override
    public String getUrl() {
        return getResourcePropertyURI(LPASchema.jp06_url);
    }

    public void setUrl(String url) {
        setResourceProperty(LPASchema.jp06_url, url);
    }

    /**
     * Copies only the URL, and only when the source is a ProjectAdmin; any other source leaves
     * this resource unchanged, and this instance is returned either way.
     */
    @Override
    public <T extends ProcessResource> T copy(T from) {
        if (from instanceof ProjectAdmin) {
            ProjectAdmin fromT = (ProjectAdmin) from;
            setUrl(fromT.getUrl());
        }
        return (T) this;
    }
}
