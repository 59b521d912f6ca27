/*
 * Customizes the metamodel of the ontology with prefix rqm. It adds inverse-label triples and uses
 * an integer shortId as the identifier. It hides one type and, for each type, a list of
 * properties. updateProgrammatically runs the inherited update first, then gives every type of
 * this ontology's model a single-valued anyURI relation attribute and hides each of those types.
 */
package com.ibm.team.integration.reporting.metamodel.internal.extension.lqe;

import com.hp.hpl.jena.rdf.model.ResourceFactory;
import com.hp.hpl.jena.vocabulary.DCTerms;
import com.ibm.team.integration.reporting.common.metamodel.IMetaModel;
import com.ibm.team.integration.reporting.common.metamodel.IMetaType;
import com.ibm.team.integration.reporting.common.restservices.BaseRestService;
import com.ibm.team.integration.reporting.metamodel.internal.model.MetaProperty;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Custom metamodel update for RQM, there is some awkward structural behaviour that can be corrected and special labels to add
 */
public class Rational_RQMExtension extends AbstractLQEExtension {
	
	@Override
	public String getOntologyURI() {
		return "http://galbenia.net/ns/qm/rqm#";
	}
	
	@Override
	protected String getPrefix() {
		return "rqm";
	}
	
	@Override
	public String getMetaProperties() {
	    // Each line is one triple ending in " ." and a newline, with subject and predicate joined
	    // without a space; the first subject is in the open-services qm namespace, the other two
	    // in the rqm namespace.
	    String propertyTriples = "<http://open-services.net/ns/qm#reportsOnTestPlan>" + "<http://open-services.net/ns/core#inverseLabel>" + "'Reported By' ." + "\n" +
	    		"<http://galbenia.net/ns/qm/rqm#reportsOnTestSuite>" + "<http://open-services.net/ns/core#inverseLabel>" + "'Reported By' ." + "\n" +
	    		"<http://galbenia.net/ns/qm/rqm#runsTestSuite>" + "<http://open-services.net/ns/core#inverseLabel>" + "'Run By' ." + "\n";
	    return propertyTriples;
	}	
	
	@Override
	protected MetaProperty getIdentifierProperty() {
		// The shortId property is ownerless, so it is not attached to any one type, and is typed
		// as xsd:integer rather than left untyped.
		MetaProperty idProp = this.createOwnerlessProperty(ResourceFactory.createProperty("http://open-services.net/ns/core#shortId"));
		idProp.setType("http://www.w3.org/2001/XMLSchema#integer");
		return idProp;
	}

	@Override
	public List<String> getHiddenTypes() {
		// Sized for its single entry; the rqm Category type is hidden for every caller.
		List<String> result = new ArrayList<String>(1);
		result.add("http://galbenia.net/ns/qm/rqm#Category");
		return result;
	}

	@Override
	public List<String> getHiddenProperties(IMetaType metaType) {
		List<String> result = new ArrayList<String>();
		// Type-specific entries come first and the five at the end are appended for every type, so
		// Keyword yields 6 URIs, TestData and TestScriptStep yield 9, TestEnvironment 8,
		// TestScriptStepResult 7, and any other type 5.
		if (metaType.getURI().equals("http://galbenia.net/ns/qm/rqm#Keyword")) {
			result.add(DCTerms.created.getURI());
		} else if (metaType.getURI().equals("http://galbenia.net/ns/qm/rqm#TestData") || metaType.getURI().equals("http://galbenia.net/ns/qm/rqm#TestScriptStep")) {
			result.add("http://open-services.net/ns/core#shortId");
			result.add(DCTerms.creator.getURI());
			result.add(DCTerms.created.getURI());	
			result.add(DCTerms.contributor.getURI());			
		} else if (metaType.getURI().equals("http://galbenia.net/ns/qm/rqm#TestEnvironment")) {
			result.add(DCTerms.creator.getURI());
			result.add(DCTerms.created.getURI());	
			result.add(DCTerms.contributor.getURI());			
		} else if (metaType.getURI().equals("http://galbenia.net/ns/qm/rqm#TestScriptStepResult")) {
			result.add("http://open-services.net/ns/core#shortId");			
			result.add(DCTerms.creator.getURI());	
		}		
		// These five are hidden on every type regardless of the branch taken above, including
		// types that match none of the cases.
		result.add(DCTerms.identifier.getURI());
		result.add("http://open-services.net/ns/qm#status");
		result.add("http://open-services.net/ns/core#shortTitle");
		result.add("http://purl.org/dc/terms/subject");
		result.add("http://galbenia.net/ns/qm/rqm#verdict");
		return result;
	}
	
	@Override
	public void updateProgrammatically(Map<String, IMetaModel> metaModels, BaseRestService service) {
		super.updateProgrammatically(metaModels, service);	
			
		// Built once and passed to every type below; it is an attribute with upper bound 1, so
		// each type gets at most one anyURI relation value.
		MetaProperty relationProperty = createOwnerlessProperty(DCTerms.relation);
		relationProperty.setAttribute(true);
		relationProperty.setUpperBound(1);		
		relationProperty.setType("http://www.w3.org/2001/XMLSchema#anyURI");
		// The map must hold an entry keyed by this ontology URI; otherwise get returns null and
		// the loop throws NullPointerException.
		IMetaModel metaModel = metaModels.get(getOntologyURI());		
		for (IMetaType metaType: metaModel.getTypes()) {
			metaType.createProperty(relationProperty, null);
			// Every type of this ontology is hidden after it gains the relation property; only the
			// types are hidden, not the model itself.
			metaType.setHidden(true);		
		}
	}
}
