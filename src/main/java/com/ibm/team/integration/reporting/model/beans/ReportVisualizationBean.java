/*
 * Wraps one visualization resource inside a report definition Jena model and answers what a chart
 * or table renderer needs: its kind, measures, series, categories, colours, sort and aggregation
 * settings, and data items. Most getters follow a property from the visualization to data item
 * resources and then read a literal such as the display value variable. Measure, series and colour
 * lists go through getListSortedByDataItemPosition, which orders them by each data item's
 * dataItemPosition when those values allow it. The model given to the constructor is also used to
 * look up data items referenced by the sort and aggregate properties.
 */
package com.ibm.team.integration.reporting.model.beans;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.rdf.model.StmtIterator;
import com.hp.hpl.jena.vocabulary.RDF;
import com.ibm.team.integration.reporting.common.beans.ResourceBean;
import com.ibm.team.integration.reporting.model.vocabulary.SparqlReporting;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public class ReportVisualizationBean  extends ResourceBean {

	
	Resource repVizRes = null;
	Model reportDefinitionModel = null;
	
	public ReportVisualizationBean(Model m, Resource repViz) {
		super(m);
		reportDefinitionModel = m;
		repVizRes = repViz;
	}	

	public String getID() {
		String url = repVizRes.getURI();
		return url.substring(url.lastIndexOf("#")+1, url.length());
	}

	public String getURL() {
		return repVizRes.getURI();
	}

	/**
	 * Follows chartCategories to a data item and reads its display value variable literal; null
	 * when the visualization has no categories.
	 */
	public String getCategoryVariable() {
		Statement stat = this.getPropertyValueFromResource(repVizRes, SparqlReporting.chartCategories);
		if (stat != null) {
			return getPropertyValue(stat,SparqlReporting.reportQueryDisplayValueVariable);
		}
		return null;
	}

	/**
	 * Types are tested in order bar, bubble, line, pie, so the first match wins; any other
	 * visualization is reported as a table.
	 */
	public String getKind() {
		if (isTypeOf(SparqlReporting.ReportBarChartVisualization))
			return "BarChart-Visualization";
		else if (isTypeOf(SparqlReporting.ReportBubbleChartVisualization))
			return "BubbleChart-Visualization";
		if (isTypeOf(SparqlReporting.ReportLineChartVisualization))
			return "LineChart-Visualization";
		if (isTypeOf(SparqlReporting.ReportPieChartVisualization))
			return "PieChart-Visualization";
		else 
			return "Table-Visualization";
	}

	/**
	 * Resolves the chartAggregateFunction target by URI in the definition model, then reads that
	 * data item's aggregateFunction value as a string.
	 */
	public String getAggregateFunction() {
		String aggFunc = null;
		if (repVizRes != null) {
			Statement chartAggrStmt = repVizRes.getProperty(SparqlReporting.chartAggregateFunction);
			if (chartAggrStmt != null){
				RDFNode chartAggrItemRef = chartAggrStmt.getObject();
				Resource dataItem = reportDefinitionModel.getResource(chartAggrItemRef.toString());
				if (dataItem != null) {
					Statement aggrFuncStmt = dataItem.getProperty(SparqlReporting.aggregateFunction);
					aggFunc = aggrFuncStmt.getObject().toString();
				}
			}		
		}
		return aggFunc;
	}

	public Collection<String> getMeasureVariables() {
		Collection<Resource> reportQueryDataItems = getResourcesByProperty(SparqlReporting.chartMeasure);
		return getListSortedByDataItemPosition(reportQueryDataItems, SparqlReporting.reportQueryDisplayValueVariable);
	}
	
	/**
	 * Returns subProperty values ordered by dataItemPosition. E.g. items with positions "2" and
	 * "1" give [second item's value, first item's value]. If a position is missing, not an integer
	 * or repeated, the values come back in list order.
	 */
	private Collection<String> getListSortedByDataItemPosition(Collection<Resource> reportQueryDataItems, Property subProperty) {

		List<Integer> positions = new ArrayList<Integer>(reportQueryDataItems.size());
		List<String> result = new ArrayList<String>(reportQueryDataItems.size());
		int i=0;
		boolean doPositioning = true;
		for (Resource dataItem : reportQueryDataItems) {
			String pos = getStringValue(dataItem, SparqlReporting.dataItemPosition);
			int position = -1;
			if (pos != null) {
				try{
					position = Integer.parseInt(pos);
				} catch (NumberFormatException e) {
					position = -1;
				}
			}
			// A repeated position cannot give a single order, so it is treated like a missing one.
			if (position != -1 && positions.contains(position))
				position = -1;
			if (position == -1) {
				doPositioning = false;
				break;
			}
			else {
				positions.add(position);
			}
		}

		if (doPositioning) {
			// Looks for positions 1, 2, ..., n in turn; each found position adds the value of the
			// item holding it.
			for (i=1; i<=positions.size(); i++) {
				if (!doPositioning)
					break;
				boolean found = false;
				int j=0;
				j=0;
				for (; j<positions.size() && !found; j++)
					found = (positions.get(j) == i);
				
				if (found)
					result.add(getStringValue(((ArrayList<Resource>)reportQueryDataItems).get(j-1), subProperty));
				else
					doPositioning = false;
			}
		}
		
		if (!doPositioning) {
			for (Resource data : reportQueryDataItems)
				result.add(getStringValue(data, subProperty));
			return result;
		}
		else 
			return result;
	}

	public Collection<String> getColors() {
		Collection<Resource> reportQueryDataItems = getResourcesByProperty(SparqlReporting.chartMeasure);
		return getListSortedByDataItemPosition(reportQueryDataItems, SparqlReporting.dataItemSemanticColor);
	}

	public Collection<String> getSeriesVariables() {
		Collection<Resource> reportQueryDataItems = getResourcesByProperty(SparqlReporting.chartSeries);
		return getListSortedByDataItemPosition(reportQueryDataItems, SparqlReporting.reportQueryDisplayValueVariable);
	}

	private Statement getPropertyValueFromResource(Resource repViz, Property prop) {
		if (repViz!=null) {
			Statement stat = repViz.getProperty(prop);
			if (stat != null) {
				return stat;
			}
		}
		return null;
	}
	
	private String getPropertyValue(Statement stat, Property property) {
		return getPropertyValue(stat.getResource(), property);
	}
	
	private String getPropertyValue(Resource resource, Property property) {
		if (resource != null) {
			Statement propertyStatement = resource.getProperty(property);
			if (propertyStatement != null)
				return propertyStatement.getLiteral().toString();
		}
		
		return null;
	}

	/**
	 * Each statement's object must be a resource; the list keeps statement order and is empty when
	 * repVizRes is null.
	 */
	public Collection<Resource> getResourcesByProperty(Property prop) {
		Collection<Resource> resources = new ArrayList<Resource>();
		if (repVizRes != null) {
			StmtIterator statIter = repVizRes.listProperties(prop);
			while (statIter.hasNext()) {
				Statement stat = statIter.next();
				if (stat != null) {
					Resource resource = stat.getResource();
					resources.add(resource);
				}
			}
			return resources;
		}
		
		return resources;
	}

	/**
	 * Same as getResourcesByProperty, but each object must be a literal, and its string form is
	 * collected.
	 */
	public Collection<String> getValuesByProperty(Property prop) {
		Collection<String> values = new ArrayList<String>();
		if (repVizRes != null) {
			StmtIterator statIter = repVizRes.listProperties(prop);
			while (statIter.hasNext()) {
				Statement stat = statIter.next();
				if (stat != null) {
					String value = stat.getLiteral().getString();
					if (value != null) {
						values.add(value);
					}
				}
			}
			return values;
		}
		
		return values;
	}

    public String getTableQueryDataItemsAsJSON() {
    	
		Collection<Resource> reportQueryDataItems = getReportQueryDataItems();
		StringBuffer sb = new StringBuffer("[");
		boolean first = true;
		for (Resource dataItem : reportQueryDataItems) {
			if (!first)
				sb.append(",");
			else
				first = false;

			sb.append("{");
			sb.append("\"@id\": ").append("\"").append(dataItem.getURI()).append("\",")
			  .append("\"dataItemPosition\": ").append("\"").append(getStringValue(dataItem,SparqlReporting.dataItemPosition)).append("\"");

			Resource groupSpanBy = dataItem.getPropertyResourceValue(SparqlReporting.groupSpanBy);
			if (groupSpanBy!=null) {
				sb.append(", \"groupSpanBy\": ").append("\"").append(groupSpanBy.getURI()).append("\"");
			}
			sb.append("}");
		}
		sb.append("]");
		return sb.toString();
    }
    
    /**
     * Returns null when the property is absent; otherwise the object must be a literal.
     */
    public String getStringValue(Resource resource, Property property) {
    	
    	if (resource.getProperty(property) == null)
    		return null;
    	
    	return resource.getProperty(property).getString();
    }

    public Collection<Resource> getReportQueryDataItems() {
    	return getResourcesByProperty(SparqlReporting.reportQueryDataItem);
    }
    
    public boolean isTypeOf(Resource type) {
    	return repVizRes.hasProperty(RDF.type, type);
    }

    public boolean isTableVisualization() {
    	return isTypeOf(SparqlReporting.ReportTableVisualization);
    }

    /**
     * True when there is more than one measure, or when there are no measures but a chartSeries
     * exists. With exactly one measure the result is false.
     */
    public boolean hasSeries() {

		int i = 0;
		StmtIterator iter = repVizRes.listProperties(SparqlReporting.chartMeasure);
		while (iter.hasNext()) {
			iter.next();
			i++;
		}
		if (i == 0) {
			Statement seriesStmt = repVizRes.getProperty(SparqlReporting.chartSeries);
			if (seriesStmt != null) {
				return true;
			}
		}
		if (i>1)
			return true;
		else
			return false;
    }
    
    /**
     * An explicit grouping kind wins and its local name is returned; otherwise "Stacked" if any
     * series variable exists, else null.
     */
    public String getBarChartSubType() {
    	String chartType = null;
		Resource barGroupingKind = repVizRes.getPropertyResourceValue(SparqlReporting.barChartGroupingKind);
		if (barGroupingKind!=null)
			return barGroupingKind.getLocalName();
		Collection<String> series = getSeriesVariables();
		if (series != null && series.size()>0)
			chartType = "Stacked";
		return chartType;
    }
     
    /**
     * For each data item adds the display variable and then the subject variable, skipping
     * whichever is absent, so one item can contribute zero, one or two names.
     */
    public List<String> getReportVariables() {
    	List<String> visibleVariables = new ArrayList<String>();
    	Collection<Resource> reportDataItems = getReportQueryDataItems();
    	for( Resource reportDataItem : reportDataItems ) {
    		String displayVar = getPropertyValue(reportDataItem, SparqlReporting.reportQueryDisplayValueVariable);
    		if( displayVar != null ) {
    			visibleVariables.add(displayVar);
    		}
    		String subjectVar = getPropertyValue(reportDataItem, SparqlReporting.reportQuerySubjectVariable);
    		if( subjectVar != null ) {
    			visibleVariables.add(subjectVar);
    		}
    	}
    	return visibleVariables;
    }
    
    /**
     * False when the property is absent or its literal is false.
     */
    public boolean getOrientHorizontal() {        
		Statement orientStat = repVizRes.getProperty(SparqlReporting.barChartHorizontalOrientation);
		if (orientStat != null) {
			Boolean orientHorizontal = orientStat.getLiteral().getBoolean();
			if(orientHorizontal){
				return true;
			}
		} 
    	return false;
	}
    
    /**
     * Only the first reportSortedDataItem statement is used; its target is resolved in the
     * definition model and its sort direction read as a string.
     */
    public String getMeasureSortOrder() {
    	String sortOrder = null;
    	
		// get reference to Data Item having to do with the sort
		StmtIterator sortItemStmts = repVizRes.listProperties(SparqlReporting.reportSortedDataItem);
		if(sortItemStmts.hasNext()){
			Statement sortItemStmt = sortItemStmts.nextStatement();
			RDFNode sortItemRef = sortItemStmt.getObject();
			Resource dataItem = reportDefinitionModel.getResource(sortItemRef.toString());
			if (dataItem != null) {
				Statement sortDirectionStmt = dataItem.getProperty(SparqlReporting.dataSortDirection);
				sortOrder = sortDirectionStmt.getObject().toString();
			}
		}
		
		return sortOrder;
    }
    
	/**
	 * Consumes no attributes; this bean's state comes only from the constructor's model and
	 * resource.
	 */
	protected void populateFromMap(Map<String, Object> attributes) {
	}
}
