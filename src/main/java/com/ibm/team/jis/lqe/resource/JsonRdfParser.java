/*
 * Rebuilds a fresh in-memory Jena model from JSON laid out as the emitter writes it: top-level
 * keys are subjects, and their values map predicate URIs to arrays of object descriptions. Parsing
 * runs in two passes so that every subject resource is in a name map before any object refers to
 * it. createRdfNode reuses those mapped resources for blank-node and URI values, and
 * createResource turns names carrying the _: prefix into blank nodes.
 */
package com.ibm.team.jis.lqe.resource;

import com.hp.hpl.jena.datatypes.RDFDatatype;
import com.hp.hpl.jena.datatypes.TypeMapper;
import com.hp.hpl.jena.rdf.model.AnonId;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.ModelFactory;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.Resource;
import com.ibm.team.jis.lqe.resource.json.JSONArray;
import com.ibm.team.jis.lqe.resource.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Parses the RDF/JSON encoding into an RDF model.
 */
public class JsonRdfParser {
	public Model parse(JSONObject json ) {
		if (json == null) {
			throw new IllegalArgumentException("The json argument must not be null");
		}
		
	    // Each call builds a new model, so nothing carries over between parses.
	    Model model = ModelFactory.createMemModelMaker().createDefaultModel() ;
	    // Accumulate resource names so we don't add them to the graph twice. Some names are generated (i.e. bnode ids).
	    Map<String, Resource> resourceMap = new HashMap<String, Resource>();
	    // Pass 1: Create all the subject resources
        for ( Iterator resIter = json.entrySet().iterator() ; resIter.hasNext() ; ) {
            Map.Entry resEntry = (Map.Entry) resIter.next() ;
            String resName = resEntry.getKey().toString() ;
            // A blank-node name is passed whole, prefix included, to AnonId.create. Recording the
            // result lets later references to the same name reuse this resource.
            Resource resource = createResource(model, resName);
            resourceMap.put(resName, resource);
        }
	    // Pass 2: Fill in all the tuples for each of the subject resources
        for ( Iterator iterator = json.entrySet().iterator() ; iterator.hasNext() ; ) {
            Map.Entry entry = (Map.Entry) iterator.next() ;
            String subjectName = entry.getKey().toString() ;
            Resource resource = resourceMap.get( subjectName );

            // The casts require predicate maps, object arrays and object descriptions to be JSON
            // objects, arrays and objects respectively; any other shape throws ClassCastException.
            JSONObject predicates = (JSONObject) entry.getValue() ;
            for ( Iterator predIter = predicates.entrySet().iterator() ; predIter.hasNext() ; ) {
                Map.Entry predEntry = (Map.Entry)predIter.next() ;
                Property property = model.createProperty( predEntry.getKey().toString() );
                JSONArray objects = (JSONArray) predEntry.getValue() ;
                for ( Iterator objIter = objects.iterator() ; objIter.hasNext() ; ) {
                    JSONObject object = (JSONObject)objIter.next() ;
                    RDFNode rdfNode = createRdfNode(model, object, resourceMap ) ;
                    model.add(resource, property, rdfNode );
                }
            }
        }
        return model ;
	}


    // Names starting with the blank node prefix become anonymous resources.
    private Resource createResource(Model model, String resourceName) {
        if (resourceName.startsWith( JsonRdfConstants.BNODE_PREFIX ) )
            return model.createResource(AnonId.create( resourceName ));
        else
            return model.createResource(resourceName);
    }
	
	
	private RDFNode createRdfNode(Model model, JSONObject object, Map<String, Resource> resourceMap) {
		RDFNode rdfNode;
		// A missing type key throws NullPointerException, and any type other than literal is
		// treated as a resource.
		String type = object.get( JsonRdfConstants.K_TYPE ).toString();
		if ( type.equals(JsonRdfConstants.K_LITERAL) ) {
			 String lang = (String)object.get( JsonRdfConstants.K_LANG );
			 String dt = (String)object.get( JsonRdfConstants.K_DT );
			 String value = (String)object.get( JsonRdfConstants.K_VALUE );
			 // A datatype takes precedence over a language tag, so a literal with both keeps only
			 // the typed value. A datatype name that TypeMapper does not know raises a
			 // RuntimeException with no message.
			 if ( dt != null && dt.length() != 0 ) {
			     RDFDatatype dataType = TypeMapper.getInstance().getTypeByName(dt);
			     if ( dataType == null )
			         throw new RuntimeException();
			     Object obj = dataType.parse(value) ;
			     rdfNode = model.createTypedLiteral( obj, dataType );
			 }
			 else if ( lang != null && lang.length() != 0 ) {
			     rdfNode = model.createLiteral( value, lang );
			 }
			 else {
			     rdfNode = model.createLiteral( value );
			 }
		} else {
		  // bnodes and URIs (named resources)
		     String resourceId = (String)object.get(JsonRdfConstants.K_VALUE);
		     // A value naming a subject reuses that resource. Otherwise a new resource or blank
		     // node is created but not stored in the map, so each occurrence of an unmapped name
		     // creates a separate Resource object.
		     rdfNode = resourceMap.get(resourceId);
		     if (rdfNode == null) {
		         rdfNode = createResource (model, resourceId);
		     }
		}
		return rdfNode;
	}
	
	
}
