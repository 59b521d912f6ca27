/*
 * Defines the fixed RDF vocabulary for report definitions as Jena terms that all share one
 * namespace. Each term comes as a pair: a string holding its local name, and a Resource (for
 * classes and kinds) or a Property built from the namespace plus that string. Every member is
 * static and set once when the class loads, so any code can read them without creating an
 * instance. Some kind and option names appear only as strings, with no matching node.
 */
package com.ibm.team.integration.reporting.model.vocabulary;

import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.impl.PropertyImpl;
import com.hp.hpl.jena.rdf.model.impl.ResourceImpl;

/**
 * Holds only static members, so it carries no per-instance state. Every value here is fixed at
 * class initialization, and none is reassigned later.
 */
public class SparqlReporting {

	/**
	 * The namespace ends in '#', so a local name is appended straight onto it. For example, NS
	 * followed by "ReportDefinition" gives the full URI of the ReportDefinition class. Every
	 * Resource and Property below is built from this value, so changing it changes every term URI.
	 * RDF already written under the old value would then no longer match.
	 */
	public static final String NS = "http://galbenia.net/ns/reporting/sparqlreporting#";

	/**
	 * returns the URI for this schema
	 * 
	 * @return the URI for this schema
	 */
	public static String getURI() {
		// Returns the same constant string as NS, so callers can use either one.
		return NS;
	}

	/**
	 * Short prefix meant to be paired with NS. Mapping it to NS would let a term such as
	 * ReportDefinition be written as sr:ReportDefinition.
	 */
	public static final String prefix = "sr";

	/**
	 * Each term uses this pattern: an "n"-prefixed string holds the local name, and the node
	 * beside it is built from NS and that string. The two must stay in step, because editing the
	 * string alone silently changes the URI of the node.
	 */
	public static final String nReportDefinitionList = "ReportDefinitionList";
	/**
	 * ResourceImpl is built here from a namespace and a local name only, with no Jena model. The
	 * node is therefore not tied to any model and can serve as subject or object in statements
	 * added to any model.
	 */
	public static final Resource ReportDefinitionList = new ResourceImpl(NS, nReportDefinitionList);

	public static final String nReportDefinition = "ReportDefinition";
	public static final Resource ReportDefinition = new ResourceImpl(NS, nReportDefinition);

	public static final String nParameterKind = "ParameterKind";
	public static final Resource ParameterKind = new ResourceImpl(NS, nParameterKind);

	public static final String nReportParameter = "ReportParameter";
	public static final Resource ReportParameter = new ResourceImpl(NS, nReportParameter);

	public static final String nReportQueryDataItem = "ReportQueryDataItem";
	public static final Resource ReportQueryDataItem = new ResourceImpl(NS, nReportQueryDataItem);

	public static final String nReportQueryDataItemValue = "ReportQueryDataItemValue";
	public static final Resource ReportQueryDataItemValue = new ResourceImpl(NS, nReportQueryDataItemValue);

	/**
	 * ReportVisualizationKind and the six Report*Visualization classes that follow use upper-case
	 * local names. Their URIs differ from the hyphenated visualization names declared further
	 * down, for example ReportTableVisualization versus Table-Visualization.
	 */
	public static final String nReportVisualizationKind = "ReportVisualizationKind";
	public static final Resource ReportVisualizationKind = new ResourceImpl(NS, nReportVisualizationKind);

	public static final String nReportTableVisualization = "ReportTableVisualization";
	public static final Resource ReportTableVisualization = new ResourceImpl(NS, nReportTableVisualization);

	public static final String nReportBubbleChartVisualization = "ReportBubbleChartVisualization";
	public static final Resource ReportBubbleChartVisualization = new ResourceImpl(NS, nReportBubbleChartVisualization);

	public static final String nReportBarChartVisualization = "ReportBarChartVisualization";
	public static final Resource ReportBarChartVisualization = new ResourceImpl(NS, nReportBarChartVisualization);

	public static final String nReportLineChartVisualization = "ReportLineChartVisualization";
	public static final Resource ReportLineChartVisualization = new ResourceImpl(NS, nReportLineChartVisualization);

	public static final String nReportPieChartVisualization = "ReportPieChartVisualization";
	public static final Resource ReportPieChartVisualization = new ResourceImpl(NS, nReportPieChartVisualization);

	public static final String nReportScatterplotVisualization = "ReportScatterplotVisualization";
	public static final Resource ReportScatterplotVisualization = new ResourceImpl(NS, nReportScatterplotVisualization);

	/**
	 * From here on the local names start with a lower-case letter and are built as Property rather
	 * than Resource. That lets them stand in predicate position.
	 */
	public static final String nmemberReportDefinition = "memberReportDefinition";
	public static final Property memberReportDefinition = new PropertyImpl(NS, nmemberReportDefinition);

	public static final String ninReportDefinitionList = "inReportDefinitionList";
	public static final Property inReportDefinitionList = new PropertyImpl(NS, ninReportDefinitionList);

	public static final String nmodifiedBy = "modifiedBy";
	public static final Property modifiedBy = new PropertyImpl(NS, nmodifiedBy);

	/**
	 * This local name differs from nReportVisualizationKind only in the case of its first letter.
	 * RDF URIs are case-sensitive, so the two name different terms: a class here, a property
	 * there. Mixing them up in Java also compiles without error.
	 */
	public static final String nreportVisualizationKind = "reportVisualizationKind";
	public static final Property reportVisualizationKind = new PropertyImpl(NS, nreportVisualizationKind);

	public static final String nreportVisualization = "reportVisualization";
	public static final Property reportVisualization = new PropertyImpl(NS, nreportVisualization);

	public static final String nreportQuery = "reportQuery";
	public static final Property reportQuery = new PropertyImpl(NS, nreportQuery);

	public static final String nreportQueryName = "reportQueryName";
	public static final Property reportQueryName = new PropertyImpl(NS, nreportQueryName);

	/**
	 * The reportParameter property and the ReportParameter class likewise differ only in letter
	 * case. They therefore have distinct URIs.
	 */
	public static final String nreportParameter = "reportParameter";
	public static final Property reportParameter = new PropertyImpl(NS, nreportParameter);

	public static final String nreportQueryDataItem = "reportQueryDataItem";
	public static final Property reportQueryDataItem = new PropertyImpl(NS, nreportQueryDataItem);

	public static final String nreportCategory = "reportCategory";
	public static final Property reportCategory = new PropertyImpl(NS, nreportCategory);

	public static final String nreportDefaults = "reportDefaults";
	public static final Property reportDefaults = new PropertyImpl(NS, nreportDefaults);

	public static final String nreportVersion = "reportVersion";
	public static final Property reportVersion = new PropertyImpl(NS, nreportVersion);

	public static final String ndefaultReportVisualization = "defaultReportVisualization";
	public static final Property defaultReportVisualization = new PropertyImpl(NS, ndefaultReportVisualization);

	public static final String nparameterQuery = "parameterQuery";
	public static final Property parameterQuery = new PropertyImpl(NS, nparameterQuery);

	public static final String nparameterQueryName = "parameterQueryName";
	public static final Property parameterQueryName = new PropertyImpl(NS, nparameterQueryName);

	public static final String nparameterQuerySubjectVariable = "parameterQuerySubjectVariable";
	public static final Property parameterQuerySubjectVariable = new PropertyImpl(NS, nparameterQuerySubjectVariable);

	public static final String nparameterQueryDisplayNameVariable = "parameterQueryDisplayNameVariable";
	public static final Property parameterQueryDisplayNameVariable = new PropertyImpl(NS, nparameterQueryDisplayNameVariable);

	public static final String nreportQueryVariable = "reportQueryVariable";
	public static final Property reportQueryVariable = new PropertyImpl(NS, nreportQueryVariable);

	public static final String nmultiSelect = "multiSelect";
	public static final Property multiSelect = new PropertyImpl(NS, nmultiSelect);

	public static final String nrequired = "required";
	public static final Property required = new PropertyImpl(NS, nrequired);

	public static final String nparameterKind = "parameterKind";
	public static final Property parameterKind = new PropertyImpl(NS, nparameterKind);

	public static final String nreportQueryVariableKind = "reportQueryVariableKind";
	public static final Property reportQueryVariableKind = new PropertyImpl(NS, nreportQueryVariableKind);

	/**
	 * dependsOnParameter and dependsOnParameterQueryVariable are separate terms with separate
	 * URIs. One local name being a prefix of the other has no effect on matching, because each URI
	 * is compared whole.
	 */
	public static final String ndependsOnParameter = "dependsOnParameter";
	public static final Property dependsOnParameter = new PropertyImpl(NS, ndependsOnParameter);

	public static final String ndependsOnParameterQueryVariable = "dependsOnParameterQueryVariable";
	public static final Property dependsOnParameterQueryVariable = new PropertyImpl(NS, ndependsOnParameterQueryVariable);

	public static final String nparameterQueryFilterVariable = "parameterQueryFilterVariable";
	public static final Property parameterQueryFilterVariable = new PropertyImpl(NS, nparameterQueryFilterVariable);

	public static final String nreportQuerySubjectVariable = "reportQuerySubjectVariable";
	public static final Property reportQuerySubjectVariable = new PropertyImpl(NS, nreportQuerySubjectVariable);

	public static final String nreportQueryDisplayValueVariable = "reportQueryDisplayValueVariable";
	public static final Property reportQueryDisplayValueVariable = new PropertyImpl(NS, nreportQueryDisplayValueVariable);

	public static final String ndataItemPosition = "dataItemPosition";
	public static final Property dataItemPosition = new PropertyImpl(NS, ndataItemPosition);

	public static final String ngroupSpanBy = "groupSpanBy";
	public static final Property groupSpanBy = new PropertyImpl(NS, ngroupSpanBy);

	public static final String ndataItemSemanticColor = "dataItemSemanticColor";
	public static final Property dataItemSemanticColor = new PropertyImpl(NS, ndataItemSemanticColor);

	public static final String ndataItemGraphScaleCalculation = "dataItemGraphScaleCalculation";
	public static final Property dataItemGraphScaleCalculation = new PropertyImpl(NS, ndataItemGraphScaleCalculation);

	public static final String ndataItemType = "dataItemType";
	public static final Property dataItemType = new PropertyImpl(NS, ndataItemType);

	public static final String ndataSortPriority = "dataSortPriority";
	public static final Property dataSortPriority = new PropertyImpl(NS, ndataSortPriority);

	public static final String ndataSortDirection = "dataSortDirection";
	public static final Property dataSortDirection = new PropertyImpl(NS, ndataSortDirection);

	public static final String ndataDateInterval = "dataDateInterval";
	public static final Property dataDateInterval = new PropertyImpl(NS, ndataDateInterval);

	public static final String ndataDateValueFunction = "dataDateValueFunction";
	public static final Property dataDateValueFunction = new PropertyImpl(NS, ndataDateValueFunction);

	/**
	 * The trailing "List" makes this a different URI from dataDateValueFunction. The two
	 * properties are never interchangeable.
	 */
	public static final String ndataDateValueFunctionList = "dataDateValueFunctionList";
	public static final Property dataDateValueFunctionList = new PropertyImpl(NS, ndataDateValueFunctionList);

	public static final String naggregateFunction = "aggregateFunction";
	public static final Property aggregateFunction = new PropertyImpl(NS, naggregateFunction);

	public static final String ndataItemValues = "dataItemValues";
	public static final Property dataItemValues = new PropertyImpl(NS, ndataItemValues);

	public static final String ndataItemValue = "dataItemValue";
	public static final Property dataItemValue = new PropertyImpl(NS, ndataItemValue);

	public static final String nsubreport = "subreport";
	public static final Property subreport = new PropertyImpl(NS, nsubreport);

	public static final String nsubreportName = "subreportName";
	public static final Property subreportName = new PropertyImpl(NS, nsubreportName);

	public static final String nadditionalSubreportVariables = "additionalSubreportVariables";
	public static final Property additionalSubreportVariables = new PropertyImpl(NS, nadditionalSubreportVariables);

	public static final String nsubreportVariables = "subreportVariables";
	public static final Property subreportVariables = new PropertyImpl(NS, nsubreportVariables);

	public static final String nreportSorted = "reportSorted";
	public static final Property reportSorted = new PropertyImpl(NS, nreportSorted);

	public static final String nreportSortedDataItem = "reportSortedDataItem";
	public static final Property reportSortedDataItem = new PropertyImpl(NS, nreportSortedDataItem);

	/**
	 * tablePagination and tablePageSize are ordinary properties like the rest. Nothing in this
	 * class limits what values they take.
	 */
	public static final String ntablePagination = "tablePagination";
	public static final Property tablePagination = new PropertyImpl(NS, ntablePagination);

	public static final String ntablePageSize = "tablePageSize";
	public static final Property tablePageSize = new PropertyImpl(NS, ntablePageSize);

	public static final String nchartCategories = "chartCategories";
	public static final Property chartCategories = new PropertyImpl(NS, nchartCategories);

	public static final String nchartSeries = "chartSeries";
	public static final Property chartSeries = new PropertyImpl(NS, nchartSeries);

	public static final String nchartMeasure = "chartMeasure";
	public static final Property chartMeasure = new PropertyImpl(NS, nchartMeasure);

	public static final String nchartDateScale = "chartDateScale";
	public static final Property chartDateScale = new PropertyImpl(NS, nchartDateScale);

	public static final String nchartAverageToDateScale = "chartAverageToDateScale";
	public static final Property chartAverageToDateScale = new PropertyImpl(NS, nchartAverageToDateScale);

	public static final String nchartDateMask = "chartDateMask";
	public static final Property chartDateMask = new PropertyImpl(NS, nchartDateMask);

	public static final String nchartAggregateFunction = "chartAggregateFunction";
	public static final Property chartAggregateFunction = new PropertyImpl(NS, nchartAggregateFunction);

	/**
	 * The barChart* and bubbleChart* properties are built the same way as every other Property
	 * here. Their prefixes are part of the local name only and add no grouping in RDF.
	 */
	public static final String nbarChartHorizontalOrientation = "barChartHorizontalOrientation";
	public static final Property barChartHorizontalOrientation = new PropertyImpl(NS, nbarChartHorizontalOrientation);

	public static final String nbarChartGrouped = "barChartGrouped";
	public static final Property barChartGrouped = new PropertyImpl(NS, nbarChartGrouped);

	public static final String nbarChartGroupingKind = "barChartGroupingKind";
	public static final Property barChartGroupingKind = new PropertyImpl(NS, nbarChartGroupingKind);

	public static final String nbubbleChartXaxis = "bubbleChartXaxis";
	public static final Property bubbleChartXaxis = new PropertyImpl(NS, nbubbleChartXaxis);

	public static final String nbubbleChartYaxis = "bubbleChartYaxis";
	public static final Property bubbleChartYaxis = new PropertyImpl(NS, nbubbleChartYaxis);

	public static final String nbubbleChartBubbleSize = "bubbleChartBubbleSize";
	public static final Property bubbleChartBubbleSize = new PropertyImpl(NS, nbubbleChartBubbleSize);

	/**
	 * The local name is "reportNameID" with an upper-case "ID". A lookup that spells it
	 * "reportNameId" would not match.
	 */
	public static final String nreportNameID = "reportNameID";
	public static final Property reportNameID = new PropertyImpl(NS, nreportNameID);

	/**
	 * The Java names here start with a capital letter, but the local name is "includeAverage". The
	 * resulting URI ends in lower-case includeAverage, so searching by URI text will not turn up
	 * the field name.
	 */
	public static final String nIncludeAverage = "includeAverage";
	public static final Property IncludeAverage = new PropertyImpl(NS, nIncludeAverage);

	/*
	 * Constants renamed: Model Name ==> Java Constant Name prefixed with "n".
	 */

	// VisualizationKind
	public static final String nTableVisualization = "Table-Visualization";
	/**
	 * The local name contains a hyphen, giving NS followed by "Table-Visualization" as the URI.
	 * That is a separate term from ReportTableVisualization.
	 */
	public static final Resource TableVisualization = new ResourceImpl(NS, nTableVisualization);
	/**
	 * These four visualization names exist only as local-name strings, with no Resource. A node
	 * for any of them would be formed the same way as TableVisualization, from NS and the string.
	 */
	public static final String nBubbleChartVisualization = "BubbleChart-Visualization";
	public static final String nBarChartVisualization = "BarChart-Visualization";
	public static final String nLineChartVisualization = "LineChart-Visualization";
	public static final String nPieChartVisualization = "PieChart-Visualization";
	public static final String nScatterplotVisualization = "Scatterplot-Visualization";

	// QueryVariableKind
	public static final String nQueryKind = "QueryKind";
	/**
	 * Each of these kinds has both a string and a Resource. The string can be compared against a
	 * node's local name, and the Resource can be used directly in statements.
	 */
	public static final Resource QueryKind = new ResourceImpl(NS, nQueryKind);

	public static final String nTextKind = "TextKind";
	public static final Resource TextKind = new ResourceImpl(NS, nTextKind);

	public static final String nDateKind = "DateKind";
	public static final Resource DateKind = new ResourceImpl(NS, nDateKind);

	public static final String nDateRangeKind = "DateRangeKind";
	public static final Resource DateRangeKind = new ResourceImpl(NS, nDateRangeKind);

	public static final String nMetamodelKind = "MetamodelKind";
	public static final Resource MetamodelKind = new ResourceImpl(NS, nMetamodelKind);

	public static final String nCurrentUserKind = "CurrentUserKind";
	public static final Resource CurrentUserKind = new ResourceImpl(NS, nCurrentUserKind);

	/**
	 * percentage and currency have only string forms, so this class offers no node for them. Their
	 * local names are lower-case, unlike the kind names around them.
	 */
	public static final String npercentage = "percentage";
	public static final String ncurrency = "currency";
	/**
	 * These two strings have Resource counterparts declared at the end of the class. Those fields
	 * start with a lower-case letter, reportableRestKind and stringTemplateKind, unlike the other
	 * kind Resources.
	 */
	public static final String nReportableRestKind = "ReportableRestKind";
	public static final String nStringTemplateKind = "StringTemplateKind";

	/**
	 * Built like the other kind Resources, giving NS followed by "ConfigurationPickerKind" as the
	 * URI.
	 */
	public static final String nConfigurationPickerKind = "ConfigurationPickerKind";
	public static final Resource ConfigurationPickerKind = new ResourceImpl(NS, nConfigurationPickerKind);

	/**
	 * Grouped and Stacked exist only as strings, with no Resource. Code comparing against them
	 * must match the exact capitalised spelling.
	 */
	public static final String nGrouped = "Grouped";
	public static final String nStacked = "Stacked";

	/**
	 * Only the date-scale names are declared here, as plain strings. Their order in source (Years,
	 * Weeks, Days, Months) does not follow unit size, and nothing in this class orders them.
	 */
	public static final String nDateScaleYears = "Years";
	public static final String nDateScaleWeeks = "Weeks";
	public static final String nDateScaleDays = "Days";
	public static final String nDateScaleMonths = "Months";

	/*** Resources ***/

	public static final Resource reportableRestKind = new ResourceImpl(NS, nReportableRestKind);
	/**
	 * These Resources rely only on compile-time constant strings and NS. Their placement at the
	 * end of the class therefore does not affect the value they get during static initialization.
	 */
	public static final Resource stringTemplateKind = new ResourceImpl(NS, nStringTemplateKind);

}
