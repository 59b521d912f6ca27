/*
 * Describes the OSLC Requirements Management vocabulary to the reporting metamodel by overriding
 * the hooks of AbstractLQEExtension. getOntologyURI and getPrefix give the namespace and its short
 * prefix. getMetaProperties returns a block of RDF triple text that declares domains, ranges,
 * labels and inverse links for the requirement relations. getHiddenTypes and getHiddenProperties
 * name the types and properties to hide. The class keeps no state: each method returns a constant
 * or builds a fresh list, so the methods can be called in any order.
 */
package com.ibm.team.integration.reporting.metamodel.internal.extension.lqe;

import com.ibm.team.integration.reporting.common.metamodel.IMetaType;

import java.util.ArrayList;
import java.util.List;

/**
 * The constants below tie the hidden-type list to the same type URIs that the triple text uses as
 * domains and ranges.
 */
public class OSLC_RMExtension extends AbstractLQEExtension {
	
	/**
	 * Full type URI of a single requirement; it appears as a domain and range object in
	 * getMetaProperties and is the first entry of getHiddenTypes.
	 */
	public static final String TypeUri_Requirement = "http://open-services.net/ns/rm#Requirement";
	/**
	 * Full type URI of a requirement collection. Most relations declared with Requirement as their
	 * domain are declared with this type too, while validatedBy is instead paired with
	 * validatedByTestPlan for collections.
	 */
	public static final String TypeUri_RequirementCollection = "http://open-services.net/ns/rm#RequirementCollection";
	

	@Override
	public String getOntologyURI() {
		// The namespace ends in '#', so appending a local name such as 'Requirement' yields
		// TypeUri_Requirement exactly.
		return "http://open-services.net/ns/rm#";
	}

	@Override
	public String getOntologyName() {
		return "The OSLC Requirements Management(RM) Vocabulary";
	}

	/**
	 * Returns one fixed block of triple text that takes no per-call input. The relations point
	 * from requirements to cm change requests, to qm test cases and test plans, to core resources,
	 * or back to requirement types.
	 */
	@Override
	public String getMetaProperties() {
		// Each triple puts its subject and predicate in angle brackets, followed by an IRI or a
		// single-quoted literal and then ' .'. The groups run in this order: rdfs:domain for each
		// relation, rdfs:range, rdfs:label, the 'uses' relation, the project-area and type string
		// properties, and finally the inverse labels and inverse property definitions. Traced for
		// trackedBy: its domains are Requirement and RequirementCollection, its range is cm
		// ChangeRequest, its label is 'Tracked By', its inverse label is 'Tracks Requirement' and
		// its inverse property is cm tracksRequirement.
		String metaPropertiesStr = "<http://open-services.net/ns/rm#affectedBy><http://www.w3.org/2000/01/rdf-schema#domain><http://open-services.net/ns/rm#Requirement> .\n" +
									"<http://open-services.net/ns/rm#affectedBy><http://www.w3.org/2000/01/rdf-schema#domain><http://open-services.net/ns/rm#RequirementCollection> .\n" +
									"<http://open-services.net/ns/rm#constrainedBy><http://www.w3.org/2000/01/rdf-schema#domain><http://open-services.net/ns/rm#Requirement> .\n" +
									"<http://open-services.net/ns/rm#constrainedBy><http://www.w3.org/2000/01/rdf-schema#domain><http://open-services.net/ns/rm#RequirementCollection> .\n" +
									"<http://open-services.net/ns/rm#decomposedBy><http://www.w3.org/2000/01/rdf-schema#domain><http://open-services.net/ns/rm#Requirement> .\n" +
									"<http://open-services.net/ns/rm#decomposedBy><http://www.w3.org/2000/01/rdf-schema#domain><http://open-services.net/ns/rm#RequirementCollection> .\n" +
									"<http://open-services.net/ns/rm#elaboratedBy><http://www.w3.org/2000/01/rdf-schema#domain><http://open-services.net/ns/rm#Requirement> .\n" +
									"<http://open-services.net/ns/rm#elaboratedBy><http://www.w3.org/2000/01/rdf-schema#domain><http://open-services.net/ns/rm#RequirementCollection> .\n" +
									"<http://open-services.net/ns/rm#implementedBy><http://www.w3.org/2000/01/rdf-schema#domain><http://open-services.net/ns/rm#Requirement> .\n" +
									"<http://open-services.net/ns/rm#implementedBy><http://www.w3.org/2000/01/rdf-schema#domain><http://open-services.net/ns/rm#RequirementCollection> .\n" +
									"<http://open-services.net/ns/rm#satisfiedBy><http://www.w3.org/2000/01/rdf-schema#domain><http://open-services.net/ns/rm#Requirement> .\n" +
									"<http://open-services.net/ns/rm#satisfiedBy><http://www.w3.org/2000/01/rdf-schema#domain><http://open-services.net/ns/rm#RequirementCollection> .\n" +
									"<http://open-services.net/ns/rm#specifiedBy><http://www.w3.org/2000/01/rdf-schema#domain><http://open-services.net/ns/rm#Requirement> .\n" +
									"<http://open-services.net/ns/rm#specifiedBy><http://www.w3.org/2000/01/rdf-schema#domain><http://open-services.net/ns/rm#RequirementCollection> .\n" +
									"<http://open-services.net/ns/rm#trackedBy><http://www.w3.org/2000/01/rdf-schema#domain><http://open-services.net/ns/rm#Requirement> .\n" +
									"<http://open-services.net/ns/rm#trackedBy><http://www.w3.org/2000/01/rdf-schema#domain><http://open-services.net/ns/rm#RequirementCollection> .\n" +
									"<http://open-services.net/ns/rm#validatedBy><http://www.w3.org/2000/01/rdf-schema#domain><http://open-services.net/ns/rm#Requirement> . \n" +
									"<http://open-services.net/ns/rm#validatedByTestPlan><http://www.w3.org/2000/01/rdf-schema#domain><http://open-services.net/ns/rm#RequirementCollection> . " +
									"<http://open-services.net/ns/rm#affectedBy><http://www.w3.org/2000/01/rdf-schema#range><http://open-services.net/ns/cm#ChangeRequest> .\n" +
									"<http://open-services.net/ns/rm#constrainedBy><http://www.w3.org/2000/01/rdf-schema#range><http://open-services.net/ns/rm#Requirement> .\n" +
									"<http://open-services.net/ns/rm#constrainedBy><http://www.w3.org/2000/01/rdf-schema#range><http://open-services.net/ns/rm#RequirementCollection> .\n" +
									"<http://open-services.net/ns/rm#decomposedBy><http://www.w3.org/2000/01/rdf-schema#range><http://open-services.net/ns/rm#Requirement> .\n" +
									"<http://open-services.net/ns/rm#decomposedBy><http://www.w3.org/2000/01/rdf-schema#range><http://open-services.net/ns/rm#RequirementCollection> .\n" +
									"<http://open-services.net/ns/rm#elaboratedBy><http://www.w3.org/2000/01/rdf-schema#range><http://open-services.net/ns/rm#Requirement> .\n" +
									"<http://open-services.net/ns/rm#elaboratedBy><http://www.w3.org/2000/01/rdf-schema#range><http://open-services.net/ns/rm#RequirementCollection> .\n" +
									"<http://open-services.net/ns/rm#implementedBy><http://www.w3.org/2000/01/rdf-schema#range><http://open-services.net/ns/cm#ChangeRequest> .\n" +
									"<http://open-services.net/ns/rm#satisfiedBy><http://www.w3.org/2000/01/rdf-schema#range><http://open-services.net/ns/rm#Requirement> .\n" +
									"<http://open-services.net/ns/rm#satisfiedBy><http://www.w3.org/2000/01/rdf-schema#range><http://open-services.net/ns/rm#RequirementCollection> .\n" +
									"<http://open-services.net/ns/rm#specifiedBy><http://www.w3.org/2000/01/rdf-schema#range><http://open-services.net/ns/core#Resource> .\n" +
									"<http://open-services.net/ns/rm#trackedBy><http://www.w3.org/2000/01/rdf-schema#range><http://open-services.net/ns/cm#ChangeRequest> .\n" +
									"<http://open-services.net/ns/rm#validatedBy><http://www.w3.org/2000/01/rdf-schema#range><http://open-services.net/ns/qm#TestCase> . \n"+
									"<http://open-services.net/ns/rm#validatedByTestPlan><http://www.w3.org/2000/01/rdf-schema#range><http://open-services.net/ns/qm#TestPlan> . \n" +

									"<http://open-services.net/ns/rm#affectedBy><http://www.w3.org/2000/01/rdf-schema#label>'Affected By' .\n" +
									"<http://open-services.net/ns/rm#constrainedBy><http://www.w3.org/2000/01/rdf-schema#label>'Constrained By' .\n" +
									"<http://open-services.net/ns/rm#decomposedBy><http://www.w3.org/2000/01/rdf-schema#label>'Decomposed By' .\n" +
									"<http://open-services.net/ns/rm#elaboratedBy><http://www.w3.org/2000/01/rdf-schema#label>'Elaborated By' .\n" +
									"<http://open-services.net/ns/rm#implementedBy><http://www.w3.org/2000/01/rdf-schema#label>'Implemented By' .\n" +
									"<http://open-services.net/ns/rm#satisfiedBy><http://www.w3.org/2000/01/rdf-schema#label>'Satisfied By' .\n" +
									"<http://open-services.net/ns/rm#specifiedBy><http://www.w3.org/2000/01/rdf-schema#label>'Specified By' .\n" +
									"<http://open-services.net/ns/rm#trackedBy><http://www.w3.org/2000/01/rdf-schema#label>'Tracked By' .\n" +
									"<http://open-services.net/ns/rm#validatedBy><http://www.w3.org/2000/01/rdf-schema#label>'Validated By' .\n" +
									"<http://open-services.net/ns/rm#validatedByTestPlan><http://www.w3.org/2000/01/rdf-schema#label>'Validated By' .\n" +


									"<http://open-services.net/ns/rm#uses><http://www.w3.org/2000/01/rdf-schema#domain><http://open-services.net/ns/rm#RequirementCollection> .\n" +
									"<http://open-services.net/ns/rm#uses><http://www.w3.org/2000/01/rdf-schema#range><http://open-services.net/ns/rm#Requirement> .\n" +
									"<http://open-services.net/ns/rm#uses><http://www.w3.org/2000/01/rdf-schema#label>'Uses' .\n" +
									"<http://galbenia.net/ns/process#projectArea><http://www.w3.org/2000/01/rdf-schema#domain><http://open-services.net/ns/rm#Requirement> .\n" +
									"<http://galbenia.net/ns/process#projectArea><http://www.w3.org/2000/01/rdf-schema#domain><http://open-services.net/ns/rm#RequirementCollection> .\n" +
									"<http://galbenia.net/ns/process#projectArea><http://www.w3.org/2000/01/rdf-schema#range><http://www.w3.org/2001/XMLSchema#string> .\n" +
									"<http://galbenia.net/ns/process#projectArea><http://www.w3.org/2000/01/rdf-schema#label>'Project Area' .\n" +
									"<http://galbenia.net/ns/jrs#type><http://www.w3.org/2000/01/rdf-schema#domain><http://open-services.net/ns/rm#Requirement> .\n" +
									"<http://galbenia.net/ns/jrs#type><http://www.w3.org/2000/01/rdf-schema#domain><http://open-services.net/ns/rm#RequirementCollection> .\n" +
									"<http://galbenia.net/ns/jrs#type><http://www.w3.org/2000/01/rdf-schema#range><http://www.w3.org/2001/XMLSchema#string> .\n" +
									"<http://galbenia.net/ns/jrs#type><http://www.w3.org/2000/01/rdf-schema#label>'Type' .\n" +
									"<http://open-services.net/ns/rm#affectedBy><http://open-services.net/ns/core#inverseLabel>'>Affects Requirement' .\n" +
									"<http://open-services.net/ns/rm#affectedBy><http://galbenia.net/ns/jrs#inversePropertyDefinition><http://open-services.net/ns/cm#affectsRequirement> .\n" +
									"<http://open-services.net/ns/rm#implementedBy><http://open-services.net/ns/core#inverseLabel>'Implements Requirement' .\n" +
									"<http://open-services.net/ns/rm#implementedBy><http://galbenia.net/ns/jrs#inversePropertyDefinition><http://open-services.net/ns/cm#implementsRequirement> .\n" +
									"<http://open-services.net/ns/rm#trackedBy><http://open-services.net/ns/core#inverseLabel>'Tracks Requirement' .\n" +
									"<http://open-services.net/ns/rm#trackedBy><http://galbenia.net/ns/jrs#inversePropertyDefinition><http://open-services.net/ns/cm#tracksRequirement> .\n" +
									"<http://open-services.net/ns/rm#validatedBy><http://open-services.net/ns/core#inverseLabel>'Validates' .\n" +
									"<http://open-services.net/ns/rm#validatedBy><http://galbenia.net/ns/jrs#inversePropertyDefinition><http://open-services.net/ns/qm#validatesRequirement> .\n" +
									"<http://open-services.net/ns/rm#validatedBy><http://galbenia.net/ns/jrs#inversePropertyDefinition><http://open-services.net/ns/qm#validatesRequirementCollection> .\n" +
									"<http://open-services.net/ns/rm#elaborates><http://open-services.net/ns/core#inverseLabel>'Elaborated By' .\n" +
									"<http://open-services.net/ns/rm#elaborates><http://galbenia.net/ns/jrs#inversePropertyDefinition><http://open-services.net/ns/rm#elaboratedBy> .\n" +
									"<http://open-services.net/ns/rm#satisfies><http://open-services.net/ns/core#inverseLabel>'Satisfied By' .\n" +
									"<http://open-services.net/ns/rm#satisfies><http://galbenia.net/ns/jrs#inversePropertyDefinition><http://open-services.net/ns/rm#satisfiedBy> .\n" +
									"<http://open-services.net/ns/rm#specifies><http://open-services.net/ns/core#inverseLabel>'Specified By' .\n" +
									"<http://open-services.net/ns/rm#specifies><http://galbenia.net/ns/jrs#inversePropertyDefinition><http://open-services.net/ns/rm#specifiedBy> .\n" +
									"<http://open-services.net/ns/rm#uses><http://open-services.net/ns/core#inverseLabel>'Used By' .\n"
									;
		// Every part is a string literal, so the concatenation is a compile-time constant and each
		// call returns the same interned string.
		return metaPropertiesStr;
	}
	


	@Override
	protected String getPrefix() {
		// Short prefix for the namespace returned by getOntologyURI; the QM extension returns
		// 'oslc_qm' from the same hook.
		return "oslc_rm";
	}

	/**
	 * Returns both requirement types as full URIs taken from the constants above, not as prefixed
	 * names.
	 */
	@Override
	public List<String> getHiddenTypes() {
		// A new list is built on each call, sized for its two entries, so a caller that changes it
		// does not affect later calls.
		List<String> result = new ArrayList<String>(2);
		result.add(OSLC_RMExtension.TypeUri_Requirement);
		result.add(OSLC_RMExtension.TypeUri_RequirementCollection);
		return result;
	}

	/**
	 * The metaType argument is never read, so every type receives the same three URIs in a freshly
	 * built list.
	 */
	@Override
	public List<String> getHiddenProperties(IMetaType metaType) {
		List<String> result = new ArrayList<String>(3);
			// satisfies and satisfiedBy are listed here although getMetaProperties gives
			// satisfiedBy a domain, range and label and gives satisfies an inverse label and
			// inverse link to satisfiedBy.
			result.add("http://open-services.net/ns/rm#satisfies");
			result.add("http://open-services.net/ns/rm#satisfiedBy");
			// Project area is declared above as a string property on both requirement types but is
			// still listed as hidden; the QM extension lists the same URI.
			result.add("http://galbenia.net/ns/process#projectArea");
		return result;
	}

}
