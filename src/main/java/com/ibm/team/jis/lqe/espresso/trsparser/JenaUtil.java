package com.ibm.team.jis.lqe.espresso.trsparser;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.util.iterator.Map1;
import com.hp.hpl.jena.vocabulary.RDF;

import java.util.Set;

/**
 * Static utility methods for the Jena API.
 * 
 */
public class JenaUtil {
	/**
	 * Maps blank nodes and literals to null, so the resulting set may hold a single null entry for
	 * all of them.
	 */
	public static class URINodeAsStringMapper implements Map1<RDFNode, String> {

		/**
		 * @see com.hp.hpl.jena.util.iterator.Map1#map1(java.lang.Object)
		 */
		@Override
		public String map1(RDFNode x) {
			return x.isURIResource() ? x.asResource().getURI() : null;
		}
	}
	
	/**
	 * Nodes that cannot be viewed as the given type map to null instead of failing, for example
	 * literals when asking for Resource.
	 */
	public static class RDFNodeAsMapper<T extends RDFNode> implements Map1<RDFNode, T> {
		private Class<T> _type;
		
		public RDFNodeAsMapper(Class<T> type) {
			_type = type;
		}
		
		@Override
		public T map1(RDFNode x) {
			return x.canAs(_type) ? x.as(_type) : null;
		}
	}
	
	/**
     * Retrieve the set of resources set as the property value as the input RDF subject.
     *
     * @return the set of resources
     */
    public static Set<Resource> getProperyResourceValues(Resource s, Property p) {
    	if (s == null)
    		throw new IllegalArgumentException("s must not be null");
    	else if (s.getModel() == null)
    		throw new IllegalArgumentException("s must have a model");
    	
        return s.getModel().listObjectsOfProperty(s, p).mapWith(new RDFNodeAsMapper<Resource>(Resource.class)).toSet();
    }
    
    /**
     * Retrieve the set of string values set as the property value as the input RDF subject.
     *
     * @return the set of string values
     */
    public static Set<String> getProperyResourceValueStrings(Resource s, Property p) {
    	if (s == null)
    		throw new IllegalArgumentException("s must not be null");
    	else if (s.getModel() == null)
    		throw new IllegalArgumentException("s must have a model");
    	
        return getProperyResourceValueStrings(s.getModel(), s, p);
    }
    
    /**
     * Retrieve the set of string values set as the property value as the input RDF subject.
     *
     * @return the set of string values
     */
    public static Set<String> getProperyResourceValueStrings(Model m, Resource s, Property p) {
    	if (m == null)
    		throw new IllegalArgumentException("m must not be null");
    	else if (s == null)
    		throw new IllegalArgumentException("s must not be null");
    	
        return m.listObjectsOfProperty(s, p).mapWith(new URINodeAsStringMapper()).toSet();
    }
	
    /**
     * Return the set of all RDF types for a resource.
     * 
     * @return the set of RDF Types
     */
    public static Set<Resource> getRDFTypes(Resource resource) {
        return getProperyResourceValues(resource, RDF.type);
    }

}
