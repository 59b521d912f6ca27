/*
 * Read access to an RDF store: resource and property handles, statements matching a subject,
 * predicate and object pattern, the title recorded on a reified link between two resources, and
 * closing the store.
 */
package com.ibm.rational.doors.rrbridge.dataset.access;

import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Statement;

import java.net.URI;
import java.util.List;

public interface IDatasetAccessManager {

    public Resource createResource(URI uri);

    public Property createProperty(String namespace, String property);

    public List<Statement> listStatements(Resource subject, Property predicate, RDFNode object);

    public void close();

    public String getExternalLinkTitle(Resource s, Resource o);
        
}
