/*
 * Defines the RDF vocabulary for storage-area resources. The StorageArea type and the frontsideURL
 * property are built under one shared namespace URI, while label and type reuse the standard RDFS
 * and RDF terms.
 */
package com.ibm.team.lpa.common.jfs.resources;

import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.ResourceFactory;
import com.hp.hpl.jena.vocabulary.RDF;
import com.hp.hpl.jena.vocabulary.RDFS;

public class StorageAreaSchema {
    protected static final String uri ="http://www.ibm.com/xmlns/prod/jazz/foundation/1.0/";

    public static String getURI() {
        return uri;
    }

   /**
    * Joins the namespace and the local name, so "StorageArea" becomes the namespace URI followed
    * by "StorageArea".
    */
   protected static final Resource resource(String local) {
       return ResourceFactory.createResource(uri + local);
   }

   /**
    * Passes the namespace and local name separately, which gives the same full URI as the
    * concatenation in resource.
    */
   protected static final Property property(String local) {
       return ResourceFactory.createProperty(uri, local);
   }

   public static final Resource StorageArea = resource("StorageArea");

   public static final Property frontsideURL = property("frontsideURL");

   public static final Property label = RDFS.label;

   public static final Property type = RDF.type;
}
