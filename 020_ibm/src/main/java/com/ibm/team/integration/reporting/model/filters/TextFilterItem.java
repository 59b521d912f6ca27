/*
 * A report filter built from a JSON node that keeps the base filter behavior, returns true from
 * getVariableId, and marks its written SPARQL parameter resource as the text kind.
 */
package com.ibm.team.integration.reporting.model.filters;

import com.hp.hpl.jena.rdf.model.Resource;
import com.ibm.team.integration.reporting.model.beans.ReportDefinitionBean;
import com.ibm.team.integration.reporting.model.vocabulary.SparqlReporting;

import org.codehaus.jackson.JsonNode;

public class TextFilterItem extends ReportFilterItems._FilterItem {

	public TextFilterItem(JsonNode obj) {
		super(obj);
	}

	@Override
	public boolean getVariableId() {
		return true;
	}

	@Override
	public Resource writeParameterResource(ReportDefinitionBean report, int i) {
		Resource sparql = super.writeParameterResource(report, i);
		// The kind is added only after the base class has built the resource, so it extends
		// whatever the superclass already wrote.
		sparql.addProperty(SparqlReporting.parameterKind, SparqlReporting.TextKind);
		return sparql;
	}
}
