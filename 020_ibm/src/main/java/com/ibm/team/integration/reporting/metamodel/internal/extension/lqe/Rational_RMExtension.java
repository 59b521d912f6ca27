/*
 * Registers a requirements-management ontology extension with the LQE metamodel framework by
 * supplying its prefix, namespace URI and two blocks of RDF triples as text. getMetaTypes declares
 * extra types, and getMetaProperties attaches the primaryText property to them and to other types
 * in the same namespace. updateProgrammatically then copies every property of the standard OSLC
 * Requirement type onto each type of this namespace's metamodel, before handing off to the base
 * extension.
 */
package com.ibm.team.integration.reporting.metamodel.internal.extension.lqe;

import com.ibm.team.integration.reporting.common.metamodel.IMetaModel;
import com.ibm.team.integration.reporting.common.metamodel.IMetaProperty;
import com.ibm.team.integration.reporting.common.metamodel.IMetaType;
import com.ibm.team.integration.reporting.common.restservices.BaseRestService;

import java.util.Map;

public class Rational_RMExtension extends AbstractLQEExtension {

	@Override
	protected String getPrefix() {
		return "rrc";
	}

	@Override
	public String getOntologyURI() {
		return "http://galbenia.net/ns/rm#";
	}

	@Override
	public String getMetaTypes() {
		StringBuilder builder = new StringBuilder();
		// Each appended line is one triple of subject, predicate and object ending in " .", here
		// giving each new type an rdfs:label.
		builder.append("<http://galbenia.net/ns/rm#Sketch><http://www.w3.org/2000/01/rdf-schema#label>'Sketch' .\n");
		builder.append("<http://galbenia.net/ns/rm#Part><http://www.w3.org/2000/01/rdf-schema#label>'Part' .\n");
		return builder.toString();
	}

	@Override
	public String getMetaProperties() {
		StringBuilder builder = new StringBuilder();
		
		// One rdfs:domain triple per type is needed so that primaryText is attached to every
		// listed type.
		builder.append("<http://galbenia.net/ns/rm#primaryText><http://www.w3.org/2000/01/rdf-schema#domain><http://galbenia.net/ns/rm#Attachment> . \n");
		builder.append("<http://galbenia.net/ns/rm#primaryText><http://www.w3.org/2000/01/rdf-schema#domain><http://galbenia.net/ns/rm#BusinessProcessDiagram> . \n");
		builder.append("<http://galbenia.net/ns/rm#primaryText><http://www.w3.org/2000/01/rdf-schema#domain><http://galbenia.net/ns/rm#ScreenFlow> . \n");
		builder.append("<http://galbenia.net/ns/rm#primaryText><http://www.w3.org/2000/01/rdf-schema#domain><http://galbenia.net/ns/rm#SimpleFlowDiagram> . \n");
		builder.append("<http://galbenia.net/ns/rm#primaryText><http://www.w3.org/2000/01/rdf-schema#domain><http://galbenia.net/ns/rm#StoryBoard> . \n");
		builder.append("<http://galbenia.net/ns/rm#primaryText><http://www.w3.org/2000/01/rdf-schema#domain><http://galbenia.net/ns/rm#Text> . \n");
		builder.append("<http://galbenia.net/ns/rm#primaryText><http://www.w3.org/2000/01/rdf-schema#domain><http://galbenia.net/ns/rm#UseCaseDiagram> . \n");
		builder.append("<http://galbenia.net/ns/rm#primaryText><http://www.w3.org/2000/01/rdf-schema#domain><http://galbenia.net/ns/rm#UserInterfacePart> . \n");
		builder.append("<http://galbenia.net/ns/rm#primaryText><http://www.w3.org/2000/01/rdf-schema#domain><http://galbenia.net/ns/rm#UserInterfaceSketch> . \n");

		// Sketch and Part are the two types declared in getMetaTypes, so the domain triples cover
		// them as well.
		builder.append("<http://galbenia.net/ns/rm#primaryText><http://www.w3.org/2000/01/rdf-schema#domain><http://galbenia.net/ns/rm#Sketch> . \n");
		builder.append("<http://galbenia.net/ns/rm#primaryText><http://www.w3.org/2000/01/rdf-schema#domain><http://galbenia.net/ns/rm#Part> . \n");
		return builder.toString();
	}

	@Override
	public void updateProgrammatically(Map<String, IMetaModel> metaModels,  BaseRestService service) {
		
		// Both models are looked up by namespace URI; if either key is absent, get returns null
		// and the loops below throw NullPointerException.
		IMetaModel oslcrmMetaModel = metaModels.get("http://open-services.net/ns/rm#");
		IMetaModel rrmMetaModel = metaModels.get("http://galbenia.net/ns/rm#");
		
		// Every Requirement property is created on every type, so P properties and T types give
		// P×T createProperty calls, for example 4 × 3 = 12.
		for(IMetaProperty prop: oslcrmMetaModel.getTypeByURI("http://open-services.net/ns/rm#Requirement").getAllProperties(service)) {
			for(IMetaType metaType: rrmMetaModel.getTypes()) {
				metaType.createProperty(prop, null);
			}
		}
		
		
		// Called after the copy, so the base processing runs on models that already hold the
		// copied properties.
		super.updateProgrammatically(metaModels, service);
	
	}
}
