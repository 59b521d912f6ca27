/*
 * Represents a date-range report filter that takes its values from one of two sources. When the
 * relative-date operator is the exact-date one, the values come from the node's own value entry.
 * Otherwise a single value, today's date as text, is used. The parameter resource is the base one
 * tagged with the date-range kind, and getVariableId returns true.
 */
package com.ibm.team.integration.reporting.model.filters;

import com.hp.hpl.jena.rdf.model.Resource;
import com.ibm.icu.util.Calendar;
import com.ibm.team.integration.reporting.model.beans.ReportDefinitionBean;
import com.ibm.team.integration.reporting.model.querybuilder.QueryBuilderConstants;
import com.ibm.team.integration.reporting.model.vocabulary.SparqlReporting;

import java.text.SimpleDateFormat;

import org.codehaus.jackson.JsonNode;

public class DateRangeFilterItem extends ReportFilterItems._FilterItem {


	public DateRangeFilterItem(JsonNode filterNode) {
		super(filterNode);
	}

	@Override
	public boolean getVariableId() {
		return true;
	}

	@Override
	public void addValues(JsonNode filterNode) {
        JsonNode relativeOp = filterNode.get(QueryBuilderConstants.filterRelativeDateOp);
        // A node without a relative-date operator adds no values at all, not even today's date.
        if(relativeOp == null)	{
        	return;
        }
        String relDateOp = relativeOp.getTextValue();
        if(relDateOp.equalsIgnoreCase(QueryBuilderConstants.filterExactdate))	{
        	super.addValues(filterNode);
        } else	{	// report defaults to today's date otherwise
			Calendar today = Calendar.getInstance();
			today.set(Calendar.HOUR_OF_DAY, 0);
			// The pattern gives a four-digit year, a two-digit month and a two-digit day joined by
			// hyphens, so the time of day never reaches the value.
			SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd");
			String todayYYYYMMDD = dateformat.format(today.getTime());
          	addValue(todayYYYYMMDD);
        }
	}

	@Override
	public Resource writeParameterResource(ReportDefinitionBean report, int index) {
		Resource reportParam = super.writeParameterResource(report, index);
		reportParam.addProperty(SparqlReporting.parameterKind, SparqlReporting.DateRangeKind);
		return reportParam;
	}
}
