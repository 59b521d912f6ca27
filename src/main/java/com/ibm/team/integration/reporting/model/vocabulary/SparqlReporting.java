/*
 * Defines the sparql reporting vocabulary as constant Jena terms for report definitions, their
 * parameters, their data items, and their table and chart visualizations. Every Resource and
 * Property is built from NS plus a local name, and most sit beside an n-prefixed String with that
 * same local name, so code can use either the node or the bare name. Some names under Constants
 * exist only as Strings. Two resources at the end have lowercase field names. Every field is
 * static and final, so all of them are fixed when the class loads.
 */
package com.ibm.team.integration.reporting.model.vocabulary;

import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.impl.PropertyImpl;
import com.hp.hpl.jena.rdf.model.impl.ResourceImpl;

/**
 * Every member is static and no constructor is declared, so the class is read through its static
 * fields.
 */
public class SparqlReporting {
	/* 
	 * Vocabulary for SparqlReporting
	 */
	
	public static final String NS = "http://galbenia.net/ns/reporting/sparqlreporting#";
	/**
	 * If this prefix is bound to NS in a prefix mapping, sr:reportQuery expands to NS followed by
	 * reportQuery.
	 */
	public static final String prefix = "sr";
	
	/**
	 * Returns the same NS string, in the form of the getURI accessor that Jena's own vocabulary
	 * classes provide.
	 */
	public static String getURI() {return NS ;}
	
	// Metadata objects
	
	public static final String nReportDefinitionList = "ReportDefinitionList" ;
	/**
	 * The URI is NS followed by ReportDefinitionList, the same text as nReportDefinitionList, and
	 * each pair below keeps that equality.
	 */
	public static final Resource ReportDefinitionList = new ResourceImpl(NS, "ReportDefinitionList");
	public static final String nReportDefinition = "ReportDefinition" ;
	public static final Resource ReportDefinition = new ResourceImpl(NS, "ReportDefinition");
	public static final String nParameterKind = "ParameterKind" ;
	public static final Resource ParameterKind = new ResourceImpl(NS, "ParameterKind");
	public static final String nReportParameter = "ReportParameter" ;
	public static final Resource ReportParameter = new ResourceImpl(NS, "ReportParameter");
	public static final String nReportQueryDataItem = "ReportQueryDataItem" ;
	public static final Resource ReportQueryDataItem = new ResourceImpl(NS, "ReportQueryDataItem");
	public static final String nReportVisualizationKind = "ReportVisualizationKind" ;
	/**
	 * RDF URIs are case-sensitive, so this class and the reportVisualizationKind property further
	 * down are distinct terms, although their spellings differ only in the first letter.
	 */
	public static final Resource ReportVisualizationKind = new ResourceImpl(NS, "ReportVisualizationKind");
	public static final String nReportTableVisualization = "ReportTableVisualization" ;
	/**
	 * This local name differs from the hyphenated Table-Visualization constant under Constants, so
	 * the two are separate URIs.
	 */
	public static final Resource ReportTableVisualization = new ResourceImpl(NS, "ReportTableVisualization");
	public static final String nReportBubbleChartVisualization = "ReportBubbleChartVisualization" ;
	public static final Resource ReportBubbleChartVisualization = new ResourceImpl(NS, "ReportBubbleChartVisualization");
	public static final String nReportBarChartVisualization = "ReportBarChartVisualization" ;
	public static final Resource ReportBarChartVisualization = new ResourceImpl(NS, "ReportBarChartVisualization");
	public static final String nReportLineChartVisualization = "ReportLineChartVisualization" ;
	public static final Resource ReportLineChartVisualization = new ResourceImpl(NS, "ReportLineChartVisualization");
	public static final String nReportPieChartVisualization = "ReportPieChartVisualization" ;
	public static final Resource ReportPieChartVisualization = new ResourceImpl(NS, "ReportPieChartVisualization");

	// Properties
	
	public static final String nmemberReportDefinition = "memberReportDefinition" ;
	/**
	 * This property and inReportDefinitionList are independent terms. Nothing here makes one the
	 * inverse of the other, so a model that holds only one will not answer lookups on the other
	 * without inference.
	 */
	public static final Property memberReportDefinition = new PropertyImpl(NS, "memberReportDefinition");
	
	public static final String ninReportDefinitionList = "inReportDefinitionList" ;
	public static final Property inReportDefinitionList = new PropertyImpl(NS, "inReportDefinitionList");
	
	public static final String nmodifiedBy = "modifiedBy" ;
	public static final Property modifiedBy = new PropertyImpl(NS, "modifiedBy");
	
	public static final String nreportVisualizationKind = "reportVisualizationKind" ;
	public static final Property reportVisualizationKind = new PropertyImpl(NS, "reportVisualizationKind");
	
	public static final String nreportVisualization = "reportVisualization" ;
	/**
	 * Shares its stem with reportVisualizationKind above, and the two URIs differ only by the Kind
	 * suffix.
	 */
	public static final Property reportVisualization = new PropertyImpl(NS, "reportVisualization");
	
	public static final String nreportQuery = "reportQuery" ;
	public static final Property reportQuery = new PropertyImpl(NS, "reportQuery");
	public static final String nreportQueryName = "reportQueryName" ;
	public static final Property reportQueryName = new PropertyImpl(NS, "reportQueryName");
	
	public static final String nreportParameter = "reportParameter" ;
	public static final Property reportParameter = new PropertyImpl(NS, "reportParameter");
	
	/**
	 * Differs from the ReportQueryDataItem class only in the case of its first letter. The same is
	 * true of reportParameter and ReportParameter, and of parameterKind and ParameterKind, so keep
	 * each pair apart when editing.
	 */
	public static final String nreportQueryDataItem = "reportQueryDataItem" ;
	public static final Property reportQueryDataItem = new PropertyImpl(NS, "reportQueryDataItem");
	
	public static final String nreportCategory = "reportCategory" ;
	public static final Property reportCategory = new PropertyImpl(NS, "reportCategory");
	
	public static final String nreportDefaults = "reportDefaults" ;
	public static final Property reportDefaults = new PropertyImpl(NS, "reportDefaults");
	
	public static final String nreportVersion = "reportVersion" ;
	public static final Property reportVersion = new PropertyImpl(NS, "reportVersion");
	
	public static final String ndefaultReportVisualization = "defaultReportVisualization" ;
	public static final Property defaultReportVisualization = new PropertyImpl(NS, "defaultReportVisualization");
	
	public static final String nparameterQuery = "parameterQuery" ;
	public static final Property parameterQuery = new PropertyImpl(NS, "parameterQuery");
	public static final String nparameterQueryName = "parameterQueryName" ;
	public static final Property parameterQueryName = new PropertyImpl(NS, "parameterQueryName");
	
	public static final String nparameterQuerySubjectVariable = "parameterQuerySubjectVariable" ;
	public static final Property parameterQuerySubjectVariable = new PropertyImpl(NS, "parameterQuerySubjectVariable");
	
	public static final String nparameterQueryDisplayNameVariable = "parameterQueryDisplayNameVariable" ;
	public static final Property parameterQueryDisplayNameVariable = new PropertyImpl(NS, "parameterQueryDisplayNameVariable");
	
	public static final String nreportQueryVariable = "reportQueryVariable" ;
	public static final Property reportQueryVariable = new PropertyImpl(NS, "reportQueryVariable");
	
	public static final String nmultiSelect = "multiSelect" ;
	public static final Property multiSelect = new PropertyImpl(NS, "multiSelect");
	
	public static final String nrequired = "required" ;
	public static final Property required = new PropertyImpl(NS, "required");
	
	public static final String nparameterKind = "parameterKind" ;
	public static final Property parameterKind = new PropertyImpl(NS, "parameterKind");
	
	public static final String nreportQueryVariableKind = "reportQueryVariableKind" ;
	public static final Property reportQueryVariableKind = new PropertyImpl(NS, "reportQueryVariableKind");
	
	public static final String ndependsOnParameter = "dependsOnParameter" ;
	public static final Property dependsOnParameter = new PropertyImpl(NS, "dependsOnParameter");
	
	public static final String ndependsOnParameterQueryVariable = "dependsOnParameterQueryVariable" ;
	/**
	 * The local name extends dependsOnParameter, but the two are unrelated URIs, so a lookup on
	 * one does not match statements made with the other.
	 */
	public static final Property dependsOnParameterQueryVariable = new PropertyImpl(NS, "dependsOnParameterQueryVariable");
	
	public static final String nparameterQueryFilterVariable = "parameterQueryFilterVariable" ;
	public static final Property parameterQueryFilterVariable = new PropertyImpl(NS, "parameterQueryFilterVariable");
	
	public static final String nreportQuerySubjectVariable = "reportQuerySubjectVariable" ;
	public static final Property reportQuerySubjectVariable = new PropertyImpl(NS, "reportQuerySubjectVariable");
	
	public static final String nreportQueryDisplayValueVariable = "reportQueryDisplayValueVariable" ;
	public static final Property reportQueryDisplayValueVariable = new PropertyImpl(NS, "reportQueryDisplayValueVariable");
	
	public static final String ndataItemPosition = "dataItemPosition" ;
	/**
	 * This is a different URI from the position property in the gateway GW class, because the
	 * namespaces differ even though both concern placement by name.
	 */
	public static final Property dataItemPosition = new PropertyImpl(NS, "dataItemPosition");
	
	public static final String ngroupSpanBy = "groupSpanBy" ;
	public static final Property groupSpanBy = new PropertyImpl(NS, "groupSpanBy");
	
	public static final String ndataItemSemanticColor = "dataItemSemanticColor" ;
	public static final Property dataItemSemanticColor = new PropertyImpl(NS, "dataItemSemanticColor");
	
	public static final String ndataItemType = "dataItemType" ;
	public static final Property dataItemType = new PropertyImpl(NS, "dataItemType");
	
	public static final String ndataSortPriority = "dataSortPriority" ;
	public static final Property dataSortPriority = new PropertyImpl(NS, "dataSortPriority");
	
	public static final String ndataSortDirection = "dataSortDirection" ;
	public static final Property dataSortDirection = new PropertyImpl(NS, "dataSortDirection");
	
	public static final String ndataDateInterval = "dataDateInterval" ;
	public static final Property dataDateInterval = new PropertyImpl(NS, "dataDateInterval");
	
	public static final String ndataDateValueFunction = "dataDateValueFunction" ;
	public static final Property dataDateValueFunction = new PropertyImpl(NS, "dataDateValueFunction");
	
	public static final String ndataDateValueFunctionList = "dataDateValueFunctionList" ;
	/**
	 * A separate URI from dataDateValueFunction; statements made with one are not found under the
	 * other.
	 */
	public static final Property dataDateValueFunctionList = new PropertyImpl(NS, "dataDateValueFunctionList");
	
	public static final String naggregateFunction = "aggregateFunction" ;
	/**
	 * aggregateFunction and chartAggregateFunction further down are two different properties, so
	 * code that reads one will not see values written under the other.
	 */
	public static final Property aggregateFunction = new PropertyImpl(NS, "aggregateFunction");
	
	public static final String nsubreport = "subreport" ;
	public static final Property subreport = new PropertyImpl(NS, "subreport");
	public static final String nsubreportName = "subreportName" ;
	public static final Property subreportName = new PropertyImpl(NS, "subreportName");
	public static final String nadditionalSubreportVariables = "additionalSubreportVariables" ;
	public static final Property additionalSubreportVariables = new PropertyImpl(NS, "additionalSubreportVariables");
	public static final String nsubreportVariables = "subreportVariables" ;	
	/**
	 * Although one name contains the other, subreportVariables and additionalSubreportVariables
	 * are separate URIs.
	 */
	public static final Property subreportVariables = new PropertyImpl(NS, "subreportVariables");
	
	public static final String nreportSorted = "reportSorted" ;
	public static final Property reportSorted = new PropertyImpl(NS, "reportSorted");
	public static final String nreportSortedDataItem = "reportSortedDataItem" ;
	public static final Property reportSortedDataItem = new PropertyImpl(NS, "reportSortedDataItem");
	
	public static final String ntablePagination = "tablePagination" ;
	public static final Property tablePagination = new PropertyImpl(NS, "tablePagination");
	public static final String ntablePageSize = "tablePageSize" ;
	public static final Property tablePageSize = new PropertyImpl(NS, "tablePageSize");
	
	public static final String nchartCategories = "chartCategories" ;
	public static final Property chartCategories = new PropertyImpl(NS, "chartCategories");
	public static final String nchartSeries = "chartSeries" ;
	public static final Property chartSeries = new PropertyImpl(NS, "chartSeries");
	public static final String nchartMeasure = "chartMeasure" ;
	public static final Property chartMeasure = new PropertyImpl(NS, "chartMeasure");
	public static final String nchartAggregateFunction = "chartAggregateFunction" ;
	public static final Property chartAggregateFunction = new PropertyImpl(NS, "chartAggregateFunction");
	
	public static final String nbarChartHorizontalOrientation = "barChartHorizontalOrientation" ;
	public static final Property barChartHorizontalOrientation = new PropertyImpl(NS, "barChartHorizontalOrientation");
	
	public static final String nbarChartGrouped = "barChartGrouped" ;
	public static final Property barChartGrouped = new PropertyImpl(NS, "barChartGrouped");
	public static final String nbarChartGroupingKind = "barChartGroupingKind" ;
	public static final Property barChartGroupingKind = new PropertyImpl(NS, "barChartGroupingKind");

	public static final String nbubbleChartXaxis = "bubbleChartXaxis" ;
	public static final Property bubbleChartXaxis = new PropertyImpl(NS, "bubbleChartXaxis");
	public static final String nbubbleChartYaxis = "bubbleChartYaxis" ;
	public static final Property bubbleChartYaxis = new PropertyImpl(NS, "bubbleChartYaxis");
	public static final String nbubbleChartBubbleSize = "bubbleChartBubbleSize" ;
	public static final Property bubbleChartBubbleSize = new PropertyImpl(NS, "bubbleChartBubbleSize");
	
	public static final String nreportNameID = "reportNameID" ;
	public static final Property reportNameID = new PropertyImpl(NS, "reportNameID");

	// Constants
	
	public static final String nTableVisualization = "Table-Visualization" ;
	/**
	 * The local name contains a hyphen. Of the five visualization constants, only this one has a
	 * Resource field; the other four exist only as Strings.
	 */
	public static final Resource TableVisualization = new ResourceImpl(NS, "Table-Visualization");
	public static final String nBubbleChartVisualization = "BubbleChart-Visualization" ;
	/**
	 * String only. To use it as a node, build NS plus this name.
	 */
	public static final String nBarChartVisualization = "BarChart-Visualization" ;
	public static final String nLineChartVisualization = "LineChart-Visualization" ;
	public static final String nPieChartVisualization = "PieChart-Visualization" ;
	
	public static final String nQueryKind = "QueryKind" ;
	/**
	 * These kind resources use the same NS as the classes above, and the String beside each again
	 * equals its local name.
	 */
	public static final Resource QueryKind = new ResourceImpl(NS, "QueryKind");
	public static final String nTextKind = "TextKind" ;
	public static final Resource TextKind = new ResourceImpl(NS, "TextKind");	
	public static final String nDateKind = "DateKind" ;
	public static final Resource DateKind = new ResourceImpl(NS, "DateKind");
	public static final String nDateRangeKind = "DateRangeKind" ;
	public static final Resource DateRangeKind = new ResourceImpl(NS, "DateRangeKind") ;
	public static final String nMetamodelKind = "MetamodelKind" ;
	public static final Resource MetamodelKind = new ResourceImpl(NS, "MetamodelKind");
	public static final String nCurrentUserKind = "CurrentUserKind" ;
	public static final Resource CurrentUserKind = new ResourceImpl(NS, "CurrentUserKind") ;
	
	/**
	 * Same values as npercentage and ncurrency in the gateway GW class, kept here as a separate
	 * copy.
	 */
	public static final String npercentage = "percentage" ;
	public static final String ncurrency = "currency" ;
	
	/**
	 * Both names have Resource fields further down, declared as reportableRestKind and
	 * stringTemplateKind rather than beside them.
	 */
	public static final String nReportableRestKind = "ReportableRestKind" ;
	public static final String nStringTemplateKind = "StringTemplateKind" ;
	public static final String nConfigurationPickerKind = "ConfigurationPickerKind" ;
	public static final Resource ConfigurationPickerKind = new ResourceImpl(NS, "ConfigurationPickerKind") ;
	
	/**
	 * Grouped and Stacked have no Resource form in this class.
	 */
	public static final String nGrouped = "Grouped" ;
	public static final String nStacked = "Stacked" ;
	
	/**
	 * The field name starts in lowercase, but the URI's local name is ReportableRestKind, matching
	 * nReportableRestKind; stringTemplateKind follows the same pattern with StringTemplateKind.
	 */
	public static final Resource reportableRestKind = new ResourceImpl(NS, "ReportableRestKind");
	public static final Resource stringTemplateKind = new ResourceImpl(NS, "StringTemplateKind");
}
