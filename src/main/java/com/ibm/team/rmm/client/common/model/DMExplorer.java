/*
 * Declares the explorer vocabulary in the dmexplorer namespace. It defines resources for
 * definitions, groups, nodes, query operations and viewpoints, and the properties that link them.
 * The three query-operation modes are built from the QueryOperation resource's own URI.
 */
package com.ibm.team.rmm.client.common.model;

import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.impl.PropertyImpl;
import com.hp.hpl.jena.rdf.model.impl.ResourceImpl;

public class DMExplorer {
    public static final String PREFIX = "dmexplorer"; //$NON-NLS-1$
	protected static final String uri ="http://galbenia.net/ns/dm/explorer#";
	
	public static String getURI()
    {
        return uri;
    }
    
    public static final Resource Definition = new ResourceImpl(uri + "Definition");
    public static final Resource GroupDefinition = new ResourceImpl(uri + "GroupDefinition");
    public static final Resource NodeDefinition = new ResourceImpl(uri + "NodeDefinition");
    public static final Resource QueryOperation = new ResourceImpl(uri + "QueryOperation");
    public static final Resource Viewpoint = new ResourceImpl(uri + "Viewpoint");
    
    /**
     * Jena's two-argument PropertyImpl takes the namespace and local name separately, which gives
     * the same full URI as concatenating them.
     */
    public static final Property childGroup = new PropertyImpl(uri,"childGroup");
    /**
     * The field is named clazz because class is a Java keyword, but its local name is still
     * "class".
     */
    public static final Property clazz = new PropertyImpl(uri,"class");
    public static final Property iconUri = new PropertyImpl(uri,"iconUri");
    public static final Property query = new PropertyImpl(uri,"query");
    public static final Property rootGroup = new PropertyImpl(uri,"rootGroup");
    public static final Property ontology = new PropertyImpl(uri,"ontology");
    public static final Property operationWithSuperclass = new PropertyImpl(uri,"operationWithSuperclass");

    public static final Resource queryOperationUnion = new ResourceImpl(QueryOperation.getURI() + "-union");
    public static final Resource queryOperationIntersection = new ResourceImpl(QueryOperation.getURI() + "-intersection");
    public static final Resource queryOperationNone = new ResourceImpl(QueryOperation.getURI() + "-none");
}
