/*
 * Adds a single-valued string dc:title attribute to every type of the rqm process ontology's
 * model, then hides the whole model rather than its individual types.
 */
package com.ibm.team.integration.reporting.metamodel.internal.extension.lqe;

import com.hp.hpl.jena.vocabulary.DCTerms;
import com.ibm.team.integration.reporting.common.metamodel.IMetaModel;
import com.ibm.team.integration.reporting.common.metamodel.IMetaType;
import com.ibm.team.integration.reporting.common.restservices.BaseRestService;
import com.ibm.team.integration.reporting.metamodel.internal.model.MetaProperty;

import java.util.Map;

/**
 * Custom metamodel update for RQM process configuration data.
 */
public class Rational_RQMProcessExtension extends AbstractLQEExtension {
	
	@Override
	public String getOntologyURI() {
		return "http://galbenia.net/xmlns/prod/jazz/rqm/process/1.0/";
	}
	
	@Override
	protected String getPrefix() {
		return "rqm_process";
	}
	
	@Override
	public void updateProgrammatically(Map<String, IMetaModel> metaModels, BaseRestService service) {
		MetaProperty titleProperty = createOwnerlessProperty(DCTerms.title);
		titleProperty.setAttribute(true);
		titleProperty.setUpperBound(1);		
		titleProperty.setType("http://www.w3.org/2001/XMLSchema#string");
		// The map must contain this ontology URI as a key, or the loop below throws
		// NullPointerException.
		IMetaModel metaModel = metaModels.get(getOntologyURI());		
		for (IMetaType metaType: metaModel.getTypes()) {
			metaType.createProperty(titleProperty, null);
		}
		// Hiding is set on the model as a whole, after all types have received the title property.
		metaModel.setHidden(true);
	}
}
