/*
 * Describes the OSLC Quality Management vocabulary to the reporting metamodel through the
 * AbstractLQEExtension hooks. getMetaProperties supplies triple text that mostly adds inverse
 * labels and inverse property links, several of which point back at requirement and change-request
 * properties. getIdentifierProperty swaps in an integer shortId. updateProgrammatically runs the
 * inherited update first, then gives every type of the QM model a single-valued dcterms:relation
 * attribute and hides each type.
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

public class OSLC_RQMExtension extends AbstractLQEExtension {	

	/**
	 * Base namespace; getOntologyURI returns it, and updateProgrammatically uses that return value
	 * as the key to look up this extension's model in the map.
	 */
	public static final String ONTOLOGY_URI = "http://open-services.net/ns/qm#";
	
	/**
	 * Resolves to the qm validatesRequirement URI, the same property that the RM triple text names
	 * as validatedBy's inverse property definition.
	 */
	public static final String VALIDATES_REQUIREMENT = ONTOLOGY_URI + "validatesRequirement"; //$NON-NLS-1$

	@Override
	public String getOntologyURI() {
		return ONTOLOGY_URI;
	}

	@Override
	public String getOntologyName() {
		return "The OSLC Quality Management(QM)";
	}

	@Override
	public String getMetaProperties() {
		// The builder receives only the base block, so the returned text equals baseProperties.
		StringBuilder metaModelJazzProperties = new StringBuilder();

		// Example pair: validatesRequirement gets the inverse label 'Validated By' and the inverse
		// property rm validatedBy, mirroring the RM triples that point validatedBy back here.
		// Project area gets the same string range and label as in RM, with TestCase and TestPlan
		// as its domains.
		String baseProperties = "<http://galbenia.net/ns/process#projectArea><http://www.w3.org/2000/01/rdf-schema#domain><http://open-services.net/ns/qm#TestCase> .\n"
				+ "<http://galbenia.net/ns/process#projectArea><http://www.w3.org/2000/01/rdf-schema#domain><http://open-services.net/ns/qm#TestPlan> .\n"
				+ "<http://galbenia.net/ns/process#projectArea><http://www.w3.org/2000/01/rdf-schema#range><http://www.w3.org/2001/XMLSchema#string> .\n"
				+ "<http://galbenia.net/ns/process#projectArea><http://www.w3.org/2000/01/rdf-schema#label>'Project Area' .\n"
				+ "<http://open-services.net/ns/qm#affectedByChangeRequest><http://open-services.net/ns/core#inverseLabel>'Affects Test Result' .\n"
				+ "<http://open-services.net/ns/qm#affectedByChangeRequest><http://galbenia.net/ns/jrs#inversePropertyDefinition><http://open-services.net/ns/cm#affectsTestResult> .\n"
				+ "<http://open-services.net/ns/qm#blockedByChangeRequest><http://open-services.net/ns/core#inverseLabel>'Blocks TER' .\n"
				+ "<http://open-services.net/ns/qm#blockedByChangeRequest><http://galbenia.net/ns/jrs#inversePropertyDefinition><http://open-services.net/ns/cm#blocksTestExecutionRecord> .\n"
				+ "<http://open-services.net/ns/qm#relatedChangeRequest><http://open-services.net/ns/core#inverseLabel>'Related Test Artifact' .\n"
				+ "<http://open-services.net/ns/qm#relatedChangeRequest><http://galbenia.net/ns/jrs#inversePropertyDefinition><http://open-services.net/ns/cm#relatedTestCase> .\n"
				+ "<http://open-services.net/ns/qm#relatedChangeRequest><http://galbenia.net/ns/jrs#inversePropertyDefinition><http://open-services.net/ns/cm#relatedTestExecutionRecord> .\n"
				+ "<http://open-services.net/ns/qm#relatedChangeRequest><http://galbenia.net/ns/jrs#inversePropertyDefinition><http://open-services.net/ns/cm#relatedTestPlan> .\n"
				+ "<http://open-services.net/ns/qm#relatedChangeRequest><http://galbenia.net/ns/jrs#inversePropertyDefinition><http://open-services.net/ns/cm#relatedTestScript> .\n"
				+ "<http://open-services.net/ns/qm#testsChangeRequest><http://open-services.net/ns/core#inverseLabel>'Tested By Test Case' .\n"
				+ "<http://open-services.net/ns/qm#testsChangeRequest><http://galbenia.net/ns/jrs#inversePropertyDefinition><http://open-services.net/ns/cm#testedByTestCase> .\n"
				+ "<http://open-services.net/ns/qm#validatesRequirement><http://open-services.net/ns/core#inverseLabel>'Validated By' .\n"
				+ "<http://open-services.net/ns/qm#validatesRequirement><http://galbenia.net/ns/jrs#inversePropertyDefinition><http://open-services.net/ns/rm#validatedBy> .\n"
				+ "<http://open-services.net/ns/qm#validatesRequirementCollection><http://open-services.net/ns/core#inverseLabel>'xxx' .\n"
				+ "<http://open-services.net/ns/qm#validatesRequirementCollection><http://galbenia.net/ns/jrs#inversePropertyDefinition><http://open-services.net/ns/rm#validatedBy> .\n"
				+ "<http://open-services.net/ns/qm#executesTestScript><http://open-services.net/ns/core#inverseLabel>'Executed By' .\n"
				+ "<http://open-services.net/ns/qm#reportsOnTestCase><http://open-services.net/ns/core#inverseLabel>'Reported By' .\n"
				+ "<http://open-services.net/ns/qm#reportsOnTestPlan><http://open-services.net/ns/core#inverseLabel>'Reported By' .\n"
				+ "<http://open-services.net/ns/qm#runsTestCase><http://open-services.net/ns/core#inverseLabel>'Run By' .\n"
				+ "<http://open-services.net/ns/qm#usesTestCase><http://open-services.net/ns/core#inverseLabel>'Used By' .\n"
				+ "<http://open-services.net/ns/qm#usesTestScript><http://open-services.net/ns/core#inverseLabel>'Used By' .\n"
				+ "<http://galbenia.net/ns/qm/rqm#runsTestScript><http://open-services.net/ns/core#inverseLabel>'Run By' .\n"
				+ "<http://galbenia.net/ns/qm/rqm#hasChildPlan><http://open-services.net/ns/core#inverseLabel>'Parent Plan' .\n";

		metaModelJazzProperties.append(baseProperties); // attach the base ontology

		return metaModelJazzProperties.toString();
	}

	@Override
	protected MetaProperty getIdentifierProperty() {
		// Replaces the inherited identifier with OSLC core shortId, typed as an XML Schema integer
		// rather than left untyped.
		MetaProperty idProp = createOwnerlessProperty(ResourceFactory.createProperty("http://open-services.net/ns/core#shortId"));
		idProp.setType("http://www.w3.org/2001/XMLSchema#integer");
		return idProp;
	}

	@Override
	public void updateProgrammatically(Map<String, IMetaModel> metaModels, BaseRestService service) {
		// The inherited update runs first, so the loop below works on the types as they stand
		// after it.
		super.updateProgrammatically(metaModels, service);

		// A single template is built before the loop and passed to every type: an attribute
		// holding at most one value, typed as xsd:anyURI.
		MetaProperty relationProperty = createOwnerlessProperty(DCTerms.relation);
		relationProperty.setAttribute(true);	
		relationProperty.setUpperBound(1);	
		relationProperty.setType("http://www.w3.org/2001/XMLSchema#anyURI"); //$NON-NLS-1$
		
		// give every QM type a dcterms:relation attribute and hide the type
		IMetaModel metaModel = metaModels.get(getOntologyURI());
		// Requires a model stored under getOntologyURI(); without one, get returns null and this
		// loop throws a NullPointerException.
		for (IMetaType metaType : metaModel.getTypes()) {
			metaType.createProperty(relationProperty, null);
			metaType.setHidden(true);
		}
	}

	@Override
	public List<String> getHiddenProperties(IMetaType metaType) {
		// Returns the same six URIs for any metaType, in a list sized to fit them; they mix Dublin
		// Core, QM, OSLC core and extension-namespace properties.
		List<String> result = new ArrayList<String>(6);
		
		result.add("http://purl.org/dc/terms/identifier");
		result.add("http://open-services.net/ns/qm#status");
		result.add("http://open-services.net/ns/core#shortTitle");
		result.add("http://purl.org/dc/terms/subject");
		result.add("http://galbenia.net/ns/qm/rqm#verdict");
			// Project area is hidden here as well, just as the RM extension hides it for
			// requirements.
			result.add("http://galbenia.net/ns/process#projectArea");
		return result;
	}

	@Override
	protected String getPrefix() {
		return "oslc_qm"; //$NON-NLS-1$
	}

}
