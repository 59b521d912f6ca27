/*
 * Declares the RDF vocabulary of the sparqlreporting namespace, which covers report definitions,
 * report parameters, query data items, visualizations and their settings. Almost every term comes
 * as a pair: a String holding the local name, and a Jena Resource for class-like terms or a
 * Property for predicates, built from NS and that String. A final group of Strings names
 * visualizations, parameter kinds and bar chart grouping kinds, and it builds a node only for
 * MetamodelKind. Everything is static, there is no instance state, and getURI returns NS.
 */
package com.ibm.team.integration.reporting.model.vocabulary;

import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.impl.PropertyImpl;
import com.hp.hpl.jena.rdf.model.impl.ResourceImpl;

/**
 * Has no instance members; callers use the constants through the class name.
 */
public class SparqlReporting {
	
	/**
	 * Every node below is NS followed by its local name, so changing NS moves all of them at once,
	 * and RDF already stored under the old namespace would then stop matching any of them.
	 */
	public static final String NS = "http://galbenia.net/ns/reporting/sparqlreporting#";
	/**
	 * A prefix bound to NS would let a prefixed name such as sr:ReportDefinition expand to NS
	 * followed by ReportDefinition.
	 */
	public static final String prefix = "sr";
	/**
	 * The local-name Strings are public so code can compare them with a node's local name without
	 * building a node.
	 */
	public static final String nReportDefinitionList="ReportDefinitionList";

	/**
	 * Returns NS itself, so the accessor and the field always agree.
	 */
	public static String getURI() { return NS; }

	/**
	 * NS and the local names are constant Strings, which Java inlines, so these Resource
	 * initialisers do not depend on where NS is declared in the class.
	 */
	public static final Resource ReportDefinitionList=new ResourceImpl(NS,nReportDefinitionList);
	
	public static final String nReportDefinition="ReportDefinition";
	/**
	 * Built with no Model passed, so the node only identifies the term; reading or adding
	 * statements about it goes through a Model.
	 */
	public static final Resource ReportDefinition=new ResourceImpl(NS,nReportDefinition);
	
	public static final String nParameterKind="ParameterKind";
	/**
	 * ParameterKind and the property parameterKind below differ only in the case of the first
	 * letter; RDF URIs are case-sensitive, so these are two distinct terms, and swapping the
	 * constants silently changes what a query or statement refers to.
	 */
	public static final Resource ParameterKind=new ResourceImpl(NS,nParameterKind);
	
	public static final String nReportParameter="ReportParameter";
	/**
	 * ReportParameter follows the same case rule: it is a different URI from the reportParameter
	 * property.
	 */
	public static final Resource ReportParameter=new ResourceImpl(NS,nReportParameter);
	
	public static final String nReportQueryDataItem="ReportQueryDataItem";
	/**
	 * ReportQueryDataItem and the reportQueryDataItem property are likewise distinct URIs that
	 * differ only in the first letter.
	 */
	public static final Resource ReportQueryDataItem=new ResourceImpl(NS,nReportQueryDataItem);
	
	public static final String nReportVisualizationKind="ReportVisualizationKind";
	/**
	 * ReportVisualizationKind, the Resource, and reportVisualizationKind, the Property, share a
	 * name apart from the first letter and must not be mixed up.
	 */
	public static final Resource ReportVisualizationKind=new ResourceImpl(NS,nReportVisualizationKind);
	
	public static final String nReportTableVisualization="ReportTableVisualization";
	/**
	 * The five visualization Resources use local names such as ReportTableVisualization, while the
	 * Strings near the end use a different spelling such as Table-Visualization, so NS joined with
	 * one set never equals a URI from the other.
	 */
	public static final Resource ReportTableVisualization=new ResourceImpl(NS,nReportTableVisualization);
	
	public static final String nReportBubbleChartVisualization="ReportBubbleChartVisualization";
	public static final Resource ReportBubbleChartVisualization=new ResourceImpl(NS,nReportBubbleChartVisualization);
	
	public static final String nReportBarChartVisualization="ReportBarChartVisualization";
	public static final Resource ReportBarChartVisualization=new ResourceImpl(NS,nReportBarChartVisualization);
	
	public static final String nReportLineChartVisualization="ReportLineChartVisualization";
	public static final Resource ReportLineChartVisualization=new ResourceImpl(NS,nReportLineChartVisualization);
	
	public static final String nReportPieChartVisualization="ReportPieChartVisualization";
	public static final Resource ReportPieChartVisualization=new ResourceImpl(NS,nReportPieChartVisualization);
	
	public static final String nmemberReportDefinition="memberReportDefinition";
	/**
	 * The two-argument PropertyImpl gives the same URI as concatenating NS and the name, the form
	 * GW uses for its properties.
	 */
	public static final Property memberReportDefinition=new PropertyImpl(NS,nmemberReportDefinition);
	
	public static final String ninReportDefinitionList="inReportDefinitionList";
	public static final Property inReportDefinitionList=new PropertyImpl(NS,ninReportDefinitionList);
	
	public static final String nmodifiedBy="modifiedBy";
	public static final Property modifiedBy=new PropertyImpl(NS,nmodifiedBy);

	public static final String nreportVisualizationKind="reportVisualizationKind";
	public static final Property reportVisualizationKind=new PropertyImpl(NS,nreportVisualizationKind);
	
	public static final String nreportVisualization="reportVisualization";
	public static final Property reportVisualization=new PropertyImpl(NS,nreportVisualization);
	
	public static final String nreportQuery="reportQuery";
	/**
	 * reportQuery, reportQueryName, reportQueryVariable and further names below share a leading
	 * part, so a prefix or substring test on a URI would confuse them; compare whole local names
	 * or whole nodes.
	 */
	public static final Property reportQuery=new PropertyImpl(NS,nreportQuery);
	
	public static final String nreportQueryName="reportQueryName";
	public static final Property reportQueryName=new PropertyImpl(NS,nreportQueryName);
	
	public static final String nreportParameter="reportParameter";
	public static final Property reportParameter=new PropertyImpl(NS,nreportParameter);
	
	public static final String nreportQueryDataItem="reportQueryDataItem";
	public static final Property reportQueryDataItem=new PropertyImpl(NS,nreportQueryDataItem);
	
	public static final String nreportCategory="reportCategory";
	public static final Property reportCategory=new PropertyImpl(NS,nreportCategory);
	
	public static final String ndefaultReportVisualization="defaultReportVisualization";
	/**
	 * defaultReportVisualization and reportVisualization are separate predicates; statements made
	 * with one are not found by a lookup on the other.
	 */
	public static final Property defaultReportVisualization=new PropertyImpl(NS,ndefaultReportVisualization);
	
	public static final String nparameterQuery="parameterQuery";
	/**
	 * parameterQuery is likewise a leading part of parameterQueryName and of the later
	 * parameterQuery variable names, so whole-name comparison is needed here too.
	 */
	public static final Property parameterQuery=new PropertyImpl(NS,nparameterQuery);
	
	public static final String nparameterQueryName="parameterQueryName";
	public static final Property parameterQueryName=new PropertyImpl(NS,nparameterQueryName);
	
	public static final String nparameterQuerySubjectVariable="parameterQuerySubjectVariable";
	public static final Property parameterQuerySubjectVariable=new PropertyImpl(NS,nparameterQuerySubjectVariable);
	
	public static final String nparameterQueryDisplayNameVariable="parameterQueryDisplayNameVariable";
	public static final Property parameterQueryDisplayNameVariable=new PropertyImpl(NS,nparameterQueryDisplayNameVariable);
	
	public static final String nreportQueryVariable="reportQueryVariable";
	public static final Property reportQueryVariable=new PropertyImpl(NS,nreportQueryVariable);
	
	public static final String nmultiSelect="multiSelect";
	public static final Property multiSelect=new PropertyImpl(NS,nmultiSelect);
	
	public static final String nrequired="required";
	public static final Property required=new PropertyImpl(NS,nrequired);
	
	public static final String nparameterKind="parameterKind";
	public static final Property parameterKind=new PropertyImpl(NS,nparameterKind);
	
	public static final String nreportQueryVariableKind="reportQueryVariableKind";
	public static final Property reportQueryVariableKind=new PropertyImpl(NS,nreportQueryVariableKind);
	
	public static final String ndependsOnParameter="dependsOnParameter";
	/**
	 * dependsOnParameter is the leading part of dependsOnParameterQueryVariable; a startsWith
	 * check on the first would also match the second.
	 */
	public static final Property dependsOnParameter=new PropertyImpl(NS,ndependsOnParameter);
	
	public static final String ndependsOnParameterQueryVariable="dependsOnParameterQueryVariable";
	public static final Property dependsOnParameterQueryVariable=new PropertyImpl(NS,ndependsOnParameterQueryVariable);
	
	public static final String nparameterQueryFilterVariable="parameterQueryFilterVariable";
	public static final Property parameterQueryFilterVariable=new PropertyImpl(NS,nparameterQueryFilterVariable);
	
	public static final String nreportQuerySubjectVariable="reportQuerySubjectVariable";
	public static final Property reportQuerySubjectVariable=new PropertyImpl(NS,nreportQuerySubjectVariable);
	
	public static final String nreportQueryDisplayValueVariable="reportQueryDisplayValueVariable";
	public static final Property reportQueryDisplayValueVariable=new PropertyImpl(NS,nreportQueryDisplayValueVariable);	

	public static final String ndataItemPosition="dataItemPosition";
	public static final Property dataItemPosition=new PropertyImpl(NS,ndataItemPosition);
	
	public static final String ngroupSpanBy="groupSpanBy";
	public static final Property groupSpanBy=new PropertyImpl(NS,ngroupSpanBy);
	
	public static final String ndataItemSemanticColor="dataItemSemanticColor";
	public static final Property dataItemSemanticColor=new PropertyImpl(NS,ndataItemSemanticColor);
	
	public static final String ndataItemType="dataItemType";
	public static final Property dataItemType=new PropertyImpl(NS,ndataItemType);
	
	public static final String ndataSortPriority="dataSortPriority";
	public static final Property dataSortPriority=new PropertyImpl(NS,ndataSortPriority);
	
	public static final String ndataSortDirection="dataSortDirection";
	public static final Property dataSortDirection=new PropertyImpl(NS,ndataSortDirection);
	
	public static final String ndataDateInterval="dataDateInterval";
	public static final Property dataDateInterval=new PropertyImpl(NS,ndataDateInterval);
	
	public static final String ndataDateValueFunction="dataDateValueFunction";
	/**
	 * dataDateValueFunction and dataDateValueFunctionList differ only by the List suffix, another
	 * pair that only whole-name comparison keeps apart.
	 */
	public static final Property dataDateValueFunction=new PropertyImpl(NS,ndataDateValueFunction);
	
	public static final String ndataDateValueFunctionList="dataDateValueFunctionList";
	public static final Property dataDateValueFunctionList=new PropertyImpl(NS,ndataDateValueFunctionList);
	
	public static final String naggregateFunction="aggregateFunction";
	public static final Property aggregateFunction=new PropertyImpl(NS,naggregateFunction);
	
	public static final String nsubreport="subreport";
	/**
	 * subreport, subreportName and subreportVariables share a leading part, and
	 * additionalSubreportVariables contains subreportVariables as its tail, so neither prefix nor
	 * suffix tests tell them apart.
	 */
	public static final Property subreport=new PropertyImpl(NS,nsubreport);
	
	public static final String nsubreportName="subreportName";
	public static final Property subreportName=new PropertyImpl(NS,nsubreportName);
	
	public static final String nadditionalSubreportVariables="additionalSubreportVariables";
	public static final Property additionalSubreportVariables=new PropertyImpl(NS,nadditionalSubreportVariables);
	
	public static final String nsubreportVariables="subreportVariables";
	public static final Property subreportVariables=new PropertyImpl(NS,nsubreportVariables);
	
	public static final String nreportSorted="reportSorted";
	public static final Property reportSorted=new PropertyImpl(NS,nreportSorted);
	
	public static final String nreportSortedDataItem="reportSortedDataItem";
	public static final Property reportSortedDataItem=new PropertyImpl(NS,nreportSortedDataItem);
	
	public static final String ntablePagination="tablePagination";
	public static final Property tablePagination=new PropertyImpl(NS,ntablePagination);
	
	public static final String ntablePageSize="tablePageSize";
	public static final Property tablePageSize=new PropertyImpl(NS,ntablePageSize);
	
	public static final String nchartCategories="chartCategories";
	public static final Property chartCategories=new PropertyImpl(NS,nchartCategories);
	
	public static final String nchartSeries="chartSeries";
	public static final Property chartSeries=new PropertyImpl(NS,nchartSeries);
	
	public static final String nchartMeasure="chartMeasure";
	public static final Property chartMeasure=new PropertyImpl(NS,nchartMeasure);
	
	public static final String nchartAggregateFunction="chartAggregateFunction";
	public static final Property chartAggregateFunction=new PropertyImpl(NS,nchartAggregateFunction);
	
	public static final String nbarChartHorizontalOrientation="barChartHorizontalOrientation";
	public static final Property barChartHorizontalOrientation=new PropertyImpl(NS,nbarChartHorizontalOrientation);
	
	public static final String nbarChartGrouped="barChartGrouped";
	public static final Property barChartGrouped=new PropertyImpl(NS,nbarChartGrouped);
	
	public static final String nbarChartGroupingKind="barChartGroupingKind";
	public static final Property barChartGroupingKind=new PropertyImpl(NS,nbarChartGroupingKind);
	
	public static final String nbubbleChartXaxis="bubbleChartXaxis";
	public static final Property bubbleChartXaxis=new PropertyImpl(NS,nbubbleChartXaxis);
	
	public static final String nbubbleChartYaxis="bubbleChartYaxis";
	public static final Property bubbleChartYaxis=new PropertyImpl(NS,nbubbleChartYaxis);
	
	public static final String nbubbleChartBubbleSize="bubbleChartBubbleSize";
	public static final Property bubbleChartBubbleSize=new PropertyImpl(NS,nbubbleChartBubbleSize);
	
	public static final String nreportNameID="reportNameID";
	public static final Property reportNameID=new PropertyImpl(NS,nreportNameID);

	/**
	 * No Resource is built for these visualization names, and their hyphenated form makes NS plus
	 * nTableVisualization a different URI from ReportTableVisualization above.
	 */
	public static final String nTableVisualization="Table-Visualization";
	public static final String nBubbleChartVisualization="BubbleChart-Visualization";
	public static final String nBarChartVisualization="BarChart-Visualization";
	public static final String nLineChartVisualization="LineChart-Visualization";
	public static final String nPieChartVisualization="PieChart-Visualization";
	
	/**
	 * Of these kind names, only MetamodelKind gets a Resource; the others give a node in NS only
	 * when a caller joins NS with the name.
	 */
	public static final String nQueryKind="QueryKind";
	public static final String nTextKind="TextKind";
	public static final String nDateKind="DateKind";
	public static final String nDateRangeKind="DateRangeKind";
	public static final String nMetamodelKind="MetamodelKind";
	/**
	 * Built from the literal "MetamodelKind" rather than nMetamodelKind; both hold the same text
	 * today, but editing only one of them would make the String and the node disagree.
	 */
	public static final Resource MetamodelKind=new ResourceImpl(NS,"MetamodelKind");
	/**
	 * percentage and currency repeat the text of GW's like-named constants and carry no namespace
	 * here.
	 */
	public static final String npercentage="percentage";
	public static final String ncurrency="currency";
	public static final String nReportableRestKind="ReportableRestKind";
	public static final String nStringTemplateKind="StringTemplateKind";
	public static final String nConfigurationPickerKind="ConfigurationPickerKind";
	
	//Bar Chart Grouping Kinds
	public static final String nGrouped="Grouped";
	/**
	 * nGrouped and nStacked are bare Strings with no node built from them in NS.
	 */
	public static final String nStacked="Stacked";
}
