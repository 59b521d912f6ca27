/*
 * Represents an on/off report filter: its parameter resource is built the same way as the base
 * filter's and then tagged with the boolean parameter kind. getVariableId returns true here, while
 * the base class returns false.
 */
package com.ibm.team.integration.reporting.model.filters;

import com.hp.hpl.jena.rdf.model.Resource;
import com.ibm.team.integration.reporting.model.beans.ReportDefinitionBean;
import com.ibm.team.integration.reporting.model.vocabulary.SparqlReporting;

import org.codehaus.jackson.JsonNode;

public class BooleanFilterItem extends ReportFilterItems._FilterItem {

	public BooleanFilterItem(JsonNode filterNode) {
		super(filterNode);
	}

	@Override
	public boolean getVariableId() {
		return true;
	}

	@Override
	public Resource writeParameterResource(ReportDefinitionBean report, int index) {
		Resource reportParam = super.writeParameterResource(report, index);
		reportParam.addProperty(SparqlReporting.parameterKind, SparqlReporting.BooleanKind);
		return reportParam;
	}
}
