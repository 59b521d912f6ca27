/*
 * Adapts the OSLC Change Management vocabulary for the LQE metamodel by overriding hooks of
 * AbstractLQEExtension. Most of the adaptation is declarative: getMetaProperties returns a block
 * of RDF statements that give the CM link and status properties a domain, a range, labels and
 * inverse definitions. The identifier hook swaps in the OSLC core shortId, while the older dcterms
 * identifier is relabelled in the triples and hidden through getHiddenProperties. The hidden-type
 * list removes ChangeRequest itself, and the programmatic update adds nothing to the base class
 * behaviour.
 */
package com.ibm.team.integration.reporting.metamodel.internal.extension.lqe;

import com.hp.hpl.jena.rdf.model.ResourceFactory;
import com.ibm.team.integration.reporting.common.metamodel.IMetaModel;
import com.ibm.team.integration.reporting.common.metamodel.IMetaType;
import com.ibm.team.integration.reporting.common.restservices.BaseRestService;
import com.ibm.team.integration.reporting.metamodel.internal.model.MetaProperty;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class OSLC_CMExtension extends AbstractLQEExtension {


	@Override
	public String getOntologyURI() {
		// Namespace of the CM vocabulary; every cm property in the triples below starts with it.
		return "http://open-services.net/ns/cm#";
	}

	@Override
	public String getOntologyName() {
		// Display name for the ontology, returned as a fixed literal.
		return "The OSLC Change Management(CM)";
	}
	
	@Override
	public String getMetaProperties() {
		
		// One statement per line, each a subject, predicate and object ending in " ." and a
		// newline; literals use single quotes. A new property must follow the same form on its own
		// line. The first 21 lines set rdfs:domain to cm:ChangeRequest. The range lines point link
		// properties at rm, qm and scm types, the six status flags at xsd:boolean, and closeDate
		// at xsd:dateTime. The closing pairs attach an inverseLabel and a jrs
		// inversePropertyDefinition, for example cm:affectsRequirement with 'Affected By' and
		// rm:affectedBy.
		String propertyTriples = 
		"<http://open-services.net/ns/cm#affectedByDefect><http://www.w3.org/2000/01/rdf-schema#domain><http://open-services.net/ns/cm#ChangeRequest> .\n" + 
		"<http://open-services.net/ns/cm#affectsPlanItem><http://www.w3.org/2000/01/rdf-schema#domain><http://open-services.net/ns/cm#ChangeRequest> .\n" + 
		"<http://open-services.net/ns/cm#affectsRequirement><http://www.w3.org/2000/01/rdf-schema#domain><http://open-services.net/ns/cm#ChangeRequest> .\n" + 
		"<http://open-services.net/ns/cm#approved><http://www.w3.org/2000/01/rdf-schema#domain><http://open-services.net/ns/cm#ChangeRequest> .\n" + 
		"<http://open-services.net/ns/cm#closeDate><http://www.w3.org/2000/01/rdf-schema#domain><http://open-services.net/ns/cm#ChangeRequest> .\n" + 
		"<http://open-services.net/ns/cm#closed><http://www.w3.org/2000/01/rdf-schema#domain><http://open-services.net/ns/cm#ChangeRequest> .\n" + 
		"<http://open-services.net/ns/cm#fixed><http://www.w3.org/2000/01/rdf-schema#domain><http://open-services.net/ns/cm#ChangeRequest> .\n" + 
		"<http://open-services.net/ns/cm#implementsRequirement><http://www.w3.org/2000/01/rdf-schema#domain><http://open-services.net/ns/cm#ChangeRequest> .\n" + 
		"<http://open-services.net/ns/cm#inprogress><http://www.w3.org/2000/01/rdf-schema#domain><http://open-services.net/ns/cm#ChangeRequest> .\n" + 
		"<http://open-services.net/ns/cm#relatedChangeRequest><http://www.w3.org/2000/01/rdf-schema#domain><http://open-services.net/ns/cm#ChangeRequest> .\n" + 
		"<http://open-services.net/ns/cm#relatedTestScript><http://www.w3.org/2000/01/rdf-schema#domain><http://open-services.net/ns/cm#ChangeRequest> .\n" + 
		"<http://open-services.net/ns/cm#reviewed><http://www.w3.org/2000/01/rdf-schema#domain><http://open-services.net/ns/cm#ChangeRequest> .\n" + 
		"<http://open-services.net/ns/cm#tracksChangeSet><http://www.w3.org/2000/01/rdf-schema#domain><http://open-services.net/ns/cm#ChangeRequest> .\n" + 
		"<http://open-services.net/ns/cm#tracksRequirement><http://www.w3.org/2000/01/rdf-schema#domain><http://open-services.net/ns/cm#ChangeRequest> .\n" + 
		"<http://open-services.net/ns/cm#verified><http://www.w3.org/2000/01/rdf-schema#domain><http://open-services.net/ns/cm#ChangeRequest> .\n" + 
		"<http://open-services.net/ns/cm#testedByTestCase><http://www.w3.org/2000/01/rdf-schema#domain><http://open-services.net/ns/cm#ChangeRequest> .\n" + 
		"<http://open-services.net/ns/cm#affectsTestResult><http://www.w3.org/2000/01/rdf-schema#domain><http://open-services.net/ns/cm#ChangeRequest> .\n" + 
		"<http://open-services.net/ns/cm#blocksTestExecutionRecord><http://www.w3.org/2000/01/rdf-schema#domain><http://open-services.net/ns/cm#ChangeRequest> .\n" + 
		"<http://open-services.net/ns/cm#relatedTestExecutionRecord><http://www.w3.org/2000/01/rdf-schema#domain><http://open-services.net/ns/cm#ChangeRequest> .\n" + 
		"<http://open-services.net/ns/cm#relatedTestCase><http://www.w3.org/2000/01/rdf-schema#domain><http://open-services.net/ns/cm#ChangeRequest> .\n" + 
		"<http://open-services.net/ns/cm#relatedTestPlan><http://www.w3.org/2000/01/rdf-schema#domain><http://open-services.net/ns/cm#ChangeRequest> .\n" + 
		"<http://open-services.net/ns/cm#affectsRequirement><http://www.w3.org/2000/01/rdf-schema#range><http://open-services.net/ns/rm#Requirement> .\n" + 
		"<http://open-services.net/ns/cm#affectsTestResult><http://www.w3.org/2000/01/rdf-schema#range><http://open-services.net/ns/qm#TestResult> .\n" + 
		"<http://open-services.net/ns/cm#blocksTestExecutionRecord><http://www.w3.org/2000/01/rdf-schema#range><http://open-services.net/ns/qm#TestExecutionRecord> .\n" + 
		"<http://open-services.net/ns/cm#implementsRequirement><http://www.w3.org/2000/01/rdf-schema#range><http://open-services.net/ns/rm#Requirement> .\n" + 
		"<http://open-services.net/ns/cm#relatedTestCase><http://www.w3.org/2000/01/rdf-schema#range><http://open-services.net/ns/qm#TestCase> .\n" + 
		"<http://open-services.net/ns/cm#relatedTestExecutionRecord><http://www.w3.org/2000/01/rdf-schema#range><http://open-services.net/ns/qm#TestExecutionRecord> .\n" + 
		"<http://open-services.net/ns/cm#relatedTestPlan><http://www.w3.org/2000/01/rdf-schema#range><http://open-services.net/ns/qm#TestPlan> .\n" + 
		"<http://open-services.net/ns/cm#relatedTestScript><http://www.w3.org/2000/01/rdf-schema#range><http://open-services.net/ns/qm#TestScript> .\n" + 
		"<http://open-services.net/ns/cm#testedByTestCase><http://www.w3.org/2000/01/rdf-schema#range><http://open-services.net/ns/qm#TestCase> .\n" + 
		"<http://open-services.net/ns/cm#tracksChangeSet><http://www.w3.org/2000/01/rdf-schema#range><http://galbenia.net/ns/scm#ChangeSet> .\n" + 
		"<http://open-services.net/ns/cm#tracksRequirement><http://www.w3.org/2000/01/rdf-schema#range><http://open-services.net/ns/rm#Requirement> .\n" + 
		"<http://open-services.net/ns/cm#approved><http://www.w3.org/2000/01/rdf-schema#range><http://www.w3.org/2001/XMLSchema#boolean> .\n" + 
		"<http://open-services.net/ns/cm#closed><http://www.w3.org/2000/01/rdf-schema#range><http://www.w3.org/2001/XMLSchema#boolean> .\n" + 
		"<http://open-services.net/ns/cm#inprogress><http://www.w3.org/2000/01/rdf-schema#range><http://www.w3.org/2001/XMLSchema#boolean> .\n" + 
		"<http://open-services.net/ns/cm#fixed><http://www.w3.org/2000/01/rdf-schema#range><http://www.w3.org/2001/XMLSchema#boolean> .\n" + 
		"<http://open-services.net/ns/cm#reviewed><http://www.w3.org/2000/01/rdf-schema#range><http://www.w3.org/2001/XMLSchema#boolean> .\n" + 
		"<http://open-services.net/ns/cm#verified><http://www.w3.org/2000/01/rdf-schema#range><http://www.w3.org/2001/XMLSchema#boolean> .\n" + 
		"<http://open-services.net/ns/cm#closeDate><http://www.w3.org/2000/01/rdf-schema#range><http://www.w3.org/2001/XMLSchema#dateTime> .\n" +
		"<http://purl.org/dc/terms/identifier><http://www.w3.org/2000/01/rdf-schema#domain><http://open-services.net/ns/cm#ChangeRequest> .\n" + 
		"<http://purl.org/dc/terms/identifier><http://www.w3.org/2000/01/rdf-schema#range><http://www.w3.org/2001/XMLSchema#string> .\n" +
		"<http://purl.org/dc/terms/identifier><http://www.w3.org/2000/01/rdf-schema#label>'Old Identifier' .\n" +
		"<http://open-services.net/ns/cm#affectsRequirement><http://open-services.net/ns/core#inverseLabel>'Affected By' .\n" + 
		"<http://open-services.net/ns/cm#affectsRequirement><http://galbenia.net/ns/jrs#inversePropertyDefinition><http://open-services.net/ns/rm#affectedBy> .\n" + 
		"<http://open-services.net/ns/cm#implementsRequirement><http://open-services.net/ns/core#inverseLabel>'Implemented By' .\n" + 
		"<http://open-services.net/ns/cm#implementsRequirement><http://galbenia.net/ns/jrs#inversePropertyDefinition><http://open-services.net/ns/rm#implementedBy> .\n" + 
		"<http://open-services.net/ns/cm#tracksRequirement><http://open-services.net/ns/core#inverseLabel>'Tracked By' .\n" + 
		"<http://open-services.net/ns/cm#tracksRequirement><http://galbenia.net/ns/jrs#inversePropertyDefinition><http://open-services.net/ns/rm#trackedBy> .\n" + 
		"<http://open-services.net/ns/cm#affectsTestResult><http://open-services.net/ns/core#inverseLabel>'Affected By Change Request' .\n" + 
		"<http://open-services.net/ns/cm#affectsTestResult><http://galbenia.net/ns/jrs#inversePropertyDefinition><http://open-services.net/ns/qm#affectedByChangeRequest> .\n" + 
		"<http://open-services.net/ns/cm#blocksTestExecutionRecord><http://open-services.net/ns/core#inverseLabel>'Blocked By Change Request' .\n" + 
		"<http://open-services.net/ns/cm#blocksTestExecutionRecord><http://galbenia.net/ns/jrs#inversePropertyDefinition><http://open-services.net/ns/qm#blockedByChangeRequest> .\n" + 
		"<http://open-services.net/ns/cm#relatedTestCase><http://open-services.net/ns/core#inverseLabel>'Related Change Request' .\n" + 
		"<http://open-services.net/ns/cm#relatedTestCase><http://galbenia.net/ns/jrs#inversePropertyDefinition><http://open-services.net/ns/qm#relatedChangeRequest> .\n" + 
		"<http://open-services.net/ns/cm#relatedTestExecutionRecord><http://open-services.net/ns/core#inverseLabel>'Related Change Request' .\n" + 
		"<http://open-services.net/ns/cm#relatedTestExecutionRecord><http://galbenia.net/ns/jrs#inversePropertyDefinition><http://open-services.net/ns/qm#relatedChangeRequest> .\n" + 
		"<http://open-services.net/ns/cm#relatedTestPlan><http://open-services.net/ns/core#inverseLabel>'Related Change Request' .\n" + 
		"<http://open-services.net/ns/cm#relatedTestPlan><http://galbenia.net/ns/jrs#inversePropertyDefinition><http://open-services.net/ns/qm#relatedChangeRequest> .\n" + 
		"<http://open-services.net/ns/cm#relatedTestScript><http://open-services.net/ns/core#inverseLabel>'Related Change Request' .\n" + 
		"<http://open-services.net/ns/cm#relatedTestScript><http://galbenia.net/ns/jrs#inversePropertyDefinition><http://open-services.net/ns/qm#relatedChangeRequest> .\n" + 
		"<http://open-services.net/ns/cm#testedByTestCase><http://open-services.net/ns/core#inverseLabel>'Tests Change Request' .\n" + 
		"<http://open-services.net/ns/cm#testedByTestCase><http://galbenia.net/ns/jrs#inversePropertyDefinition><http://open-services.net/ns/qm#testsChangeRequest> .\n" + 
		"<http://open-services.net/ns/cm#tracksChangeSet><http://open-services.net/ns/core#inverseLabel>'Associated Work Item' .\n" ;


        // Every line is a string literal, so the concatenation is a compile-time constant, and
        // each call returns the same string without rebuilding it.
        return propertyTriples;
	}

	@Override
	protected MetaProperty getIdentifierProperty() {
		// The identifier comes from the OSLC core shortId rather than dcterms:identifier. That
		// older property is labelled 'Old Identifier' in the triples and is listed as hidden
		// below, so only shortId is offered as the id.
		MetaProperty idProp = createOwnerlessProperty(ResourceFactory.createProperty("http://open-services.net/ns/core#shortId"));
		// The property is typed as a plain xsd:string. Each call builds a fresh MetaProperty, so a
		// caller that changes the result does not affect later calls.
		idProp.setType("http://www.w3.org/2001/XMLSchema#string");
		return idProp;
	}
	
	@Override
	protected String getPrefix() {
		// A fixed short prefix for this ontology, independent of any metamodel passed in.
		return "oslc_cm";
	}

	@Override
	public void updateProgrammatically(Map<String,IMetaModel> metaModels,BaseRestService service) {
		// Only delegates, so CM changes made at update time come entirely from the triples, the
		// identifier property and the two hidden lists.
		super.updateProgrammatically(metaModels, service);
	}

	@Override
	public List<String> getHiddenProperties(IMetaType metaType) {
		// The metaType argument is never read, so the same two properties are hidden on every type
		// asked about. The list is new on each call, so a caller may modify it freely.
		List<String> result = new ArrayList<String>(2);
		// Hidden because the identifier role is taken by shortId from getIdentifierProperty.
		result.add("http://purl.org/dc/terms/identifier");
		// cm:closed is declared as an xsd:boolean in the triples but is still kept out of view
		// here.
		result.add("http://open-services.net/ns/cm#closed");
		return result;
	}
	
	@Override
	public List<String> getHiddenTypes() {
		// A new single-element list on each call, sized to its one entry.
		List<String> result = new ArrayList<String>(1);
		// Hides the ChangeRequest type itself, even though the 21 domain triples above attach the
		// CM properties to it.
		result.add("http://open-services.net/ns/cm#ChangeRequest");
		return result;
	}
}
