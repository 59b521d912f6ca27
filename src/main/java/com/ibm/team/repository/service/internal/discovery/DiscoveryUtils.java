package com.ibm.team.repository.service.internal.discovery;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.ResIterator;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.ResourceFactory;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.rdf.model.StmtIterator;
import com.hp.hpl.jena.vocabulary.DCTerms;
import com.hp.hpl.jena.vocabulary.RDF;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Utility methods for making discovery specific operations simpler.
 *
 */
public class DiscoveryUtils {
	/**
	 * Predicate that getApplicationDomainIdentifiers follows from an application resource to its
	 * domain nodes.
	 */
	private final static Property PROP_DOMAIN = ResourceFactory.createProperty("http://galbenia.net/xmlns/prod/jazz/discovery/1.0/domain");

	/**
	 * Determine if a model contains a list of root services.
	 * This is done by checking if any subject in the model is a resource that has a URI.
	 *
	 * @param model the model to check
	 *
	 * @return true if the model contains a root services list, false otherwise.
	 */
	public static boolean isRootServicesModel(Model model) {
		ResIterator iter = model.listSubjects();
		while (iter.hasNext()) {
			Resource res = iter.nextResource();
			if (res.isURIResource()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Retrieve a list of all the values for the that are found on any root service.
	 * If the property does not exist null is returned.
	 *
	 * @param model the model to search for the property
	 * @param propertyToFind the property that is being searched for
	 *
	 * @return a list of all the values that where found, or null if the property was not found.
	 */
	public static List<String> getRootServicePropertyFromModel(Model model, Property propertyToFind) {
		// The null subject and object act as wildcards, so statements with this predicate match
		// whatever their subject.
		StmtIterator iter = model.listStatements(null, propertyToFind, (RDFNode)null);
		// Returns null, not an empty list, when no statement has the property, so callers can tell
		// "absent" from "present".
		if (!iter.hasNext()) {
			return null;
		}

		List<String> result = new ArrayList<String>();
		while (iter.hasNext()) {
			Statement st = iter.nextStatement();
			RDFNode objNode = st.getObject();
			// Only literal and URI objects are kept; blank-node objects are skipped, so the result
			// can be empty even though the property was found.
			if (objNode.isLiteral()) {
				String objLiteral = objNode.asLiteral().getString();
				addCommaSeparatedPropertyValues(result, objLiteral);
			} else if (objNode.isURIResource()) {
				addCommaSeparatedPropertyValues(result, objNode.asResource().getURI());
			}
		}
		return result;
	}

	/**
	 * Retrieve a list of all the values for the that are found on a given service.
	 * If the property does not exist null is returned.
	 *
	 * @param model the model to search for the service
	 * @param serviceType the type that is being searched for, can not be null
	 * @param propertyToFind the property that is being searched for
	 *
	 * @return a list of all the values that where found, or null if the property was not found.
	 */
	public static List<String> getSCRPropertyFromModel(Model model, String serviceType, Property propertyToFind) {
		// serviceType must be a URI string; it is matched as the rdf:type of the service resource.
		Resource serviceToFind = ResourceFactory.createResource(serviceType);
		ResIterator resources = model.listResourcesWithProperty(RDF.type, serviceToFind);
		if (!resources.hasNext()) {
			return null;
		}
		// Only the first resource of that type is read; any further services of the same type are
		// ignored.
		Resource theService = resources.nextResource();
		StmtIterator iter = theService.listProperties(propertyToFind);
		if (!iter.hasNext()) {
			return null;
		}
		List<String> result = new ArrayList<String>();
		while(iter.hasNext()) {
			Statement st = iter.nextStatement();
			RDFNode objNode = st.getObject();
			if (objNode.isLiteral()) {
				String objLiteral = objNode.asLiteral().getString();
				addCommaSeparatedPropertyValues(result, objLiteral);
			} else if (objNode.isURIResource()) {
				addCommaSeparatedPropertyValues(result, objNode.asResource().getURI());
			}
		}
		return result;
	}

	/**
	 * Returns the first resource typed as a discovery Application, or null when the model has
	 * none.
	 */
	public static Resource getApplicationResource(Model model) {
		ResIterator ri = model.listResourcesWithProperty(RDF.type, ResourceFactory.createResource("http://galbenia.net/xmlns/prod/jazz/discovery/1.0/Application"));
		if (ri != null) {
			if (ri.hasNext()) {
			    return ri.nextResource();
			}
		}

		return null;
	}

	/**
	 * Never returns null; an application without domains, or with non-blank domain nodes, yields
	 * an empty list.
	 */
	public static List<String> getApplicationDomainIdentifiers(Resource application) {
		List<String> l = new LinkedList<String>();

		StmtIterator si = application.listProperties(PROP_DOMAIN);
		if (si != null) {
		    while (si.hasNext()) {
		    	RDFNode n = si.nextStatement().getObject();
		    	if (n != null && n.isAnon()) {
		    		StmtIterator sip = n.asResource().listProperties(DCTerms.identifier);
		    		if (sip != null) {
		    			while (sip.hasNext()) {
		    				RDFNode ref = sip.nextStatement().getObject();
		    				if (ref != null && ref.isLiteral()) {
		    					// The lexical form is used, so a typed literal contributes its
		    					// text as written.
		    					String id = ref.asLiteral().getLexicalForm();
		    					l.add(id);
		    				}
		    			}
		    		}
		    	}
		    }
		}

		return l;
	}

	/**
	 * Add the value from the provided property to the provided list.
	 * Some properties in jazz.net/discovery have a data type of xsd:string but
	 * each literal value can contain multiple entries that are comma separated.
	 * This method goes through the value and separates out each comma separated
	 * value to add each one as a separate entry in the provided list.
	 *
	 * @param values a list to add the property values to
	 * @param propertyValue the property value to potentially split into multiple
	 */
	public static void addCommaSeparatedPropertyValues(List<String> values, String propertyValue) {
		// Splits on a comma plus any following whitespace, e.g. "a, b,c" gives a, b and c.
		// Trailing empty entries are dropped by split, but "" or a leading comma still adds one
		// empty string. A null value throws.
		for(String value : propertyValue.split(",\\s*")) {
			values.add(value.trim());
		}
	}
}
