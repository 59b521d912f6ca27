/*
 * Wraps a single RDF statement and reads its predicate and object on each call, with nothing
 * cached. The typed getters return null when the object is not of the matching kind. A blank-node
 * object counts as a resource for isResource, but getResourceURI returns null for it.
 */
package com.ibm.team.jis.lqe.discovery.jts;

import com.hp.hpl.jena.rdf.model.Literal;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Statement;

/**
 * Concrete, internal implementation of {@link IServiceResourceProperty}.
 * 
 */
class ServiceResourceProperty implements IServiceResourceProperty {

    private final Statement statement;

    /**
     * Initialize the service resource propery with data from the
     * {@link Statement} that was obtained from the service provider catalog.
     * 
     * @param s
     */
    public ServiceResourceProperty(Statement s) {
        if (s == null) {
            throw new IllegalArgumentException("The Statement argument (s) must not be null");
        }
        statement = s;
    }

    /**
     * @return
     * @see com.ibm.team.jis.lqe.discovery.jts.IServiceResourceProperty#getPropertyName()
     */
    public String getPropertyName() {
        // This predicate URI is the key ServiceResource groups properties under.
        return statement.getPredicate().getURI();
    }

    /**
     * @return
     * @see com.ibm.team.jis.lqe.discovery.jts.IServiceResourceProperty#isLiteral()
     */
    public boolean isLiteral() {
        return statement.getObject().isLiteral();
    }

    /**
     * @return
     * @see com.ibm.team.jis.lqe.discovery.jts.IServiceResourceProperty#isResource()
     */
    public boolean isResource() {
        return statement.getObject().isResource();
    }

    /**
     * @return
     * @see com.ibm.team.jis.lqe.discovery.jts.IServiceResourceProperty#getLiteral()
     */
    public String getLiteral() {
        RDFNode object = statement.getObject();
        if (object.isLiteral()) {
            Literal value = (Literal) object.as(Literal.class);
            // The lexical form is the bare string, without a language tag or datatype.
            return value.getLexicalForm();
        }
        return null;
    }

    /**
     * @return
     * @see com.ibm.team.jis.lqe.discovery.jts.IServiceResourceProperty#getResourceURI()
     */
    public String getResourceURI() {
        RDFNode object = statement.getObject();
        // isURIResource excludes blank nodes, which isResource would accept.
        if (object.isURIResource()) {
            Resource value = (Resource) object.as(Resource.class);
            return value.getURI();
        }
        return null;
    }

    /**
     * @return
     * @see com.ibm.team.jis.lqe.discovery.jts.IServiceResourceProperty#getRDFLiteral()
     */
    public Literal getRDFLiteral() {
        RDFNode object = statement.getObject();
        if (object.isLiteral()) {
            return (Literal) object.as(Literal.class);
        }
        return null;
    }

}
