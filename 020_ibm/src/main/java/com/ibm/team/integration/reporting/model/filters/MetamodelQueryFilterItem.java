/*
 * Represents a multi-select report filter whose choices come from a metamodel lookup URL.
 * writeParameterResource adds the metamodel kind, the lookup URL and the display-name and subject
 * variable names to the base parameter. Each of these values comes from an overridable method.
 * Subclasses append to getMetamodelQueryUrl's result, so the base URL has to end inside its query
 * string.
 */
package com.ibm.team.integration.reporting.model.filters;

import com.hp.hpl.jena.rdf.model.Resource;
import com.ibm.team.integration.reporting.common.configs.AppConfiguration;
import com.ibm.team.integration.reporting.model.beans.ReportDefinitionBean;
import com.ibm.team.integration.reporting.model.vocabulary.SparqlReporting;

import org.codehaus.jackson.JsonNode;

public class MetamodelQueryFilterItem extends ReportFilterItems._FilterItem {

	private String opType;

	public MetamodelQueryFilterItem(JsonNode filterNode, String opType) {
		super(filterNode);

		this.opType = opType;
	}

	@Override
	public Resource writeParameterResource(ReportDefinitionBean report, int index) {
		Resource reportParam = super.writeParameterResource(report, index);
		reportParam.
			addLiteral(SparqlReporting.multiSelect, true).
			addProperty(SparqlReporting.parameterKind, SparqlReporting.MetamodelKind).
			addProperty(SparqlReporting.parameterQuery, getMetamodelQueryUrl()).
			addProperty(SparqlReporting.parameterQueryDisplayNameVariable, getQueryDisplayNameVariable()).
			addProperty(SparqlReporting.parameterQuerySubjectVariable, getQuerySubjectVariable());
		return reportParam;
	}

	protected String getQueryDisplayNameVariable()	{
		return "@";
	}

	protected String getQuerySubjectVariable()	{
		return "@id";
	}

	protected String getMetamodelQueryUrl() {
		// The path is appended directly after the configured application URL, so that URL must end
		// in a slash. For opType possibleValues the result ends in
		// metamodelInfoFetch?opType=possibleValues&endpoint=((endpointUrl)), with the endpoint
		// text appended as is.
		StringBuilder url = new StringBuilder(AppConfiguration.getInstance().getAppURL());
		url.append("metamodelInfoFetch?opType=").
			append(this.opType).
			append("&endpoint=((endpointUrl))");
		return url.toString();
	}
}
