package com.ibm.team.integration.reporting.model.beans;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Property;
import com.hp.hpl.jena.rdf.model.RDFNode;
import com.hp.hpl.jena.rdf.model.ResIterator;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.rdf.model.Statement;
import com.hp.hpl.jena.rdf.model.StmtIterator;
import com.hp.hpl.jena.vocabulary.DCTerms;
import com.hp.hpl.jena.vocabulary.RDF;
import com.ibm.team.integration.reporting.common.beans.ResourceBean;
import com.ibm.team.integration.reporting.model.vocabulary.SparqlReporting;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Support class which encapsulates information about a ReportVisualization (Table or Chart). Uses the reportModel and a specific ReportVisualization Resource in the model.
 *
 */
public class ReportVisualizationBean  extends ResourceBean {
    //ReportVisualization resource
    Resource repVizRes = null;
    //Surrounding Report Model
    Model reportDefinitionModel = null;

    public ReportVisualizationBean(Model reportDefinitionModel, Resource repVizRes) {
    	super(reportDefinitionModel);
        this.reportDefinitionModel = reportDefinitionModel;
        this.repVizRes = repVizRes;
    }

    /**
     * Returns the part after the last '#'. If there is no '#', lastIndexOf gives -1 and the whole
     * URI is returned.
     */
    public String getID() {
        String url = repVizRes.getURI();
        return url.substring(url.lastIndexOf("#") + 1, url.length());
    }

    public String getURL() {
        return repVizRes.getURI();
    }

    /**
     * Get the category variable.
     * @return The singular category variable name
     */
    public String getCategoryVariable() {
        // The chartCategories object is expected to be a resource that carries the display
        // variable.
        Statement stat = getPropertyValueFromResource(repVizRes, SparqlReporting.chartCategories);
        if (stat != null) {
            return getPropertyValue(stat, SparqlReporting.reportQueryDisplayValueVariable);
        }
        return null;
    }

	/*
	 * Return the "kind" or type of visualization based on the type of the report visualization resource.
	 */
	public String getKind() {
		// The checks run in a fixed order, so a resource typed as several chart kinds reports the
		// first match. Any other type, including none, is reported as a table.
		if (isTypeOf(SparqlReporting.ReportBarChartVisualization))
			return "BarChart-Visualization";

		if (isTypeOf(SparqlReporting.ReportBubbleChartVisualization))
			return "BubbleChart-Visualization";

		if (isTypeOf(SparqlReporting.ReportLineChartVisualization))
			return "LineChart-Visualization";

		if (isTypeOf(SparqlReporting.ReportPieChartVisualization))
			return "PieChart-Visualization";

		if (isTypeOf(SparqlReporting.ReportScatterplotVisualization))
			return "Scatterplot-Visualization";

		else
			return "Table-Visualization";

	}

    /*
     * Return the aggregate function value for the reportVisualizationResource.
     * Note: Only one aggregate function is returned for a given visualization.
     */
    public String getAggregateFunction() {
        String aggFunc = null;
        if (repVizRes != null) {
            // Only one chartAggregateFunction statement is used. If several exist, getProperty
            // picks one of them.
            Statement chartAggrStmt = repVizRes.getProperty(SparqlReporting.chartAggregateFunction);
            if (chartAggrStmt != null) {
            	//The object is a resource of type: ReportQueryDataItem.
            	//The item has a property: aggregateFunction
                RDFNode chartAggrItemRef = (RDFNode)chartAggrStmt.getObject();

                // The data item is looked up again by its string form in the surrounding report
                // model, so its aggregateFunction is read from that model.
                Resource dataItem = reportDefinitionModel.getResource(chartAggrItemRef.toString());
                if (dataItem != null) {
                    Statement aggrFuncStmt = dataItem.getProperty(SparqlReporting.aggregateFunction);
                    //Object is a resource that links to a property which represents the aggregate function
                    aggFunc = aggrFuncStmt.getObject().toString();
                }
            }
        }
        return aggFunc;
    }

    /**
     * Get the measure var(s)
     * @return The measureVariables
     */
    public Collection<String> getMeasureVariables() {
        Collection <Resource> reportQueryDataItems = getResourcesByProperty(SparqlReporting.chartMeasure);
        return getListSortedByDataItemPosition(reportQueryDataItems, SparqlReporting.reportQueryDisplayValueVariable);
    }

    /*
     * Return the labels for the measure (y-axis) data items
     */
    public Collection<String> getSeriesLabels(String locale) {
        Collection <Resource> reportQueryDataItems = getResourcesByProperty(SparqlReporting.chartMeasure);
        // Titles are chosen per data item by locale, using the same matching as getStringValue.
        return getListSortedByDataItemPosition(reportQueryDataItems, DCTerms.title, locale);
    }

    /*
     * Returns a sorted list of property values corresponding to items based on position
     * If any position is not defined, - for lack of positioning info - this will return
     * a list in the same order as supplied in the input list.
     */
    private Collection<String> getListSortedByDataItemPosition(Collection <Resource> reportQueryDataItems, Property subProperty) {
        return getListSortedByDataItemPosition(reportQueryDataItems, subProperty, null);
    }

    /*
     * Returns a sorted list of property values corresponding to items based on position
     * If any position is not defined, - for lack of positioning info - this will return
     * a list in the same order as supplied in the input list.
     */
    private Collection<String> getListSortedByDataItemPosition(Collection <Resource> reportQueryDataItems, Property subProperty, String locale) {
        //The position of each item, in the order of the original list of reportQueryDataItems.
    	List<Integer> positions = new ArrayList<Integer>(reportQueryDataItems.size());
        List<String> result = new ArrayList<String>(reportQueryDataItems.size());
        int i = 0;
        boolean doPositioning = true;

        //First get positions for all elements. If any are missing or duplicated, we can't do sorting.
        for (Resource dataItem : reportQueryDataItems) {
            String pos = getStringValue(dataItem, SparqlReporting.dataItemPosition, locale);
            int position = - 1;
            if (pos != null) {
                try {
                    position = Integer.parseInt(pos);
                } catch (NumberFormatException e) {
                    position = -1;
                }
            }

            if (position != -1 && positions.contains(position)) {
                position = -1;
            }
            if (position == -1) {
                //Issue -> at least one position is missing or duplicated -> cannot sort.
                doPositioning = false;
                break;
            }

            positions.add(position);
        }

        // Positions must be exactly 1..n. For positions [2, 1, 3] the values come out in item
        // order 2, 1, 3. For [1, 3], or any 0 or gap, the search for the missing number fails and
        // the fallback below is used.
        if (doPositioning) {
            //Go from 1 to length of list. For each i this will search the list for i. Found -
            //->>> add to new list. Not Found -> issue.
            for (i = 1; i <= positions.size() && doPositioning; ++i) {
                //Find the i
                boolean found = false;
                int j = 0;
                // The loop increments j once more after the match is found, so the matching item
                // sits at j - 1.
                for (j = 0; j < positions.size() && !found; ++j) {
                    found = (positions.get(j) == i);
                }

                if (found) {
                    //add to list.
                    result.add(getStringValue(((ArrayList<Resource>) reportQueryDataItems).get(j - 1), subProperty, locale));
                }
                else {
                    doPositioning = false;
                }
            }
        }

        // The fallback discards any partial sorted result, so the output never mixes the two
        // orders.
        if (! doPositioning) {
            //Backout. In this case we copy the list as it was.
            result.clear();
            for (Resource data : reportQueryDataItems) {
                result.add(getStringValue(data, subProperty, locale));
            }
        }

        return result;
    }

    /*
     * Return the individual colors for the ReportQueryDataItems (measures or "series")
     */
    public Collection<String> getColors() {
        Collection <Resource> reportQueryDataItems = getResourcesByProperty(SparqlReporting.chartMeasure);
        return getListSortedByDataItemPosition(reportQueryDataItems, SparqlReporting.dataItemSemanticColor);
    }

    /*
	 * Fill the given lists with the semantic colors and values of the data items within the report model.
	 */
	public void getDataItemValuesAndColors(List<String> dataItemValueColors, List<String> dataItemValues) {
		if (repVizRes != null) {
	        // This scans every resource in the whole report model that has a dataItemValue, not
	        // only those of this visualization. The two lists grow in step, so the same index
	        // pairs a color with its value. Nothing is added when repVizRes is null.
	        ResIterator statIter = reportDefinitionModel.listResourcesWithProperty(SparqlReporting.dataItemValue);
	        while (statIter.hasNext()) {
	            Resource res = (Resource)statIter.next();
	            if (res != null) {
	                dataItemValueColors.add(getStringValue(res, SparqlReporting.dataItemSemanticColor));
	                dataItemValues.add(getStringValue(res, SparqlReporting.dataItemValue));
	            }
	        }
		}
	}


	public Collection<String> getCategoryDataItemColor() {
        Collection <Resource> reportQueryDataItems = getResourcesByProperty(SparqlReporting.chartCategories);
        return getListSortedByDataItemPosition(reportQueryDataItems, SparqlReporting.dataItemSemanticColor);
    }

    /*
     * Return the graph scale calculations defined for each series.
     *
     */
    public Collection<String> getGraphScaleCalculations() {
        Collection <Resource> reportQueryDataItems = getResourcesByProperty(SparqlReporting.chartMeasure);
        return getListSortedByDataItemPosition(reportQueryDataItems, SparqlReporting.dataItemGraphScaleCalculation);
    }

    /**
     * Get the series var(s)
     * @return The internal series variables
     */
    public Collection<String> getSeriesVariables() {
        Collection <Resource> reportQueryDataItems = getResourcesByProperty(SparqlReporting.chartSeries);
        return getListSortedByDataItemPosition(reportQueryDataItems, SparqlReporting.reportQueryDisplayValueVariable);
    }

    /*
     * Get a particular property from a resource. This method assumes
     * that the value obtained is unique - e.g. there will only
     * exist one such property within the model.
     */
    private Statement getPropertyValueFromResource(Resource repViz, Property prop) {
        if (repViz != null) {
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

    /**
     * Unlike getStringValue, this uses the literal's toString form. The object must be a literal.
     */
    private String getPropertyValue(Resource resource, Property property) {
        if (resource != null) {
            Statement propertyStatement = resource.getProperty(property);
            if (propertyStatement != null) {
                return propertyStatement.getLiteral().toString();
            }
        }
        return null;
    }

    /*
	 * Get all property resources into a list. Returns an empty list if there is none.
	 */
	public Collection<Resource> getResourcesByProperty(Property prop) {
		// Every statement object must be a resource. The list keeps statement iteration order,
		// which the position sort uses as its fallback order.
		Collection<Resource> resources = new ArrayList<Resource>();
		if (repVizRes != null) {
			StmtIterator statIter = repVizRes.listProperties(prop);
			while (statIter.hasNext()) {
				Statement stat = (Statement)statIter.next();
				if (stat != null) {
					Resource resource = stat.getResource();
					resources.add(resource);
				}
			}

			return resources;
		}

		return resources;//empty list
	}

    /*
     * Get all property values into a list. Returns an empty list if there is none.
     */
    public Collection<String> getValuesByProperty(Property prop) {
        // Every statement object must be a literal.
        Collection<String> values = new ArrayList<String>();
        if (repVizRes != null) {
            StmtIterator statIter = repVizRes.listProperties(prop);
            while (statIter.hasNext()) {
                Statement stat = (Statement)statIter.next();
                if (stat != null) {
                    String value = stat.getLiteral().getString();
                    if (value != null) {
                        values.add(value);
                    }
                }
            }

            return values;
        }

        return values;//empty list
    }

    public String getTableQueryDataItemsAsJSON() {
        Collection<Resource> reportQueryDataItems = getReportQueryDataItems();

        // Builds a JSON array with one object per data item: @id, dataItemPosition as a string,
        // and groupSpanBy only when that property is set. A missing position is appended as the
        // text "null" inside quotes. With no data items the result is "[]".
        StringBuffer sb = new StringBuffer("[");
        boolean first = true;
        for (Resource dataItem : reportQueryDataItems) {
            if (! first) {
                sb.append(",");
            }
            else {
                first = false;
            }
            sb.append("{");
            sb.append("\"@id\": ").append("\"").append(dataItem.getURI()).append("\",")
                .append("\"dataItemPosition\": ").append("\"").append(getStringValue(dataItem, SparqlReporting.dataItemPosition)).append("\"");
            Resource groupSpanBy = dataItem.getPropertyResourceValue(SparqlReporting.groupSpanBy);
            if (groupSpanBy != null) {
                sb.append(", \"groupSpanBy\": ").append("\"").append(groupSpanBy.getURI()).append("\"");
            }
            sb.append("}");
        }
        sb.append("]");

        return sb.toString();
    }

   public String getStringValue(Resource resource, Property property) {
        return getStringValue(resource, property, null);
    }

   /**
    * With a locale, the first pass looks for a language tag equal to the locale, ignoring case.
    * Untagged values are kept as the default, and the last one seen wins.
    */
   public String getStringValue(Resource resource, Property property, String locale) {
       // Returns null only when the property is absent. The resource itself must not be null.
       if (resource.getProperty(property) == null) {
           return null;
       }

       if (locale != null) {
           //find the most appropriate one
           StmtIterator stmts = resource.listProperties(property);
           String defaultVal = "";
           while (stmts.hasNext()) {
               Statement propertyStatement = stmts.next();
               String titleLang = propertyStatement.getLiteral().getLanguage().toLowerCase(Locale.ENGLISH);
               if (! titleLang.isEmpty()) {
                   if (locale.toLowerCase(Locale.ENGLISH).equals(titleLang)) {
                       return propertyStatement.getLiteral().getString();
                   }
                   //else ignore.
               }
               else {
                   //an untagged value.
                   defaultVal = propertyStatement.getLiteral().getString();
               }
           }

           //Else - loop a second time and check for a less match. (i.e. en vs en-gb)
           stmts = resource.listProperties(property);
           // The second pass accepts a prefix match in either direction, so locale "en-gb" matches
           // tag "en" and "en" matches "en-gb". This comparison is case-sensitive, unlike the
           // first pass.
           while (stmts.hasNext()) {
               Statement propertyStatement = stmts.next();
               String titleLang = propertyStatement.getLiteral().getLanguage();
               if (! titleLang.isEmpty()) {
                   if (locale.startsWith(propertyStatement.getLiteral().getLanguage()) || propertyStatement.getLiteral().getLanguage().startsWith(locale)) {
                       return propertyStatement.getLiteral().getString();
                   }
                   //else ignore.
               }
           }

           //else return default
           return defaultVal;
       }

       //else just send the value.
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
     * True when there is more than one measure, or when there are no measures but a chartSeries is
     * present. Exactly one measure gives false even if a series is set.
     */
    public boolean hasSeries() {
        int i = 0;
        StmtIterator iter = repVizRes.listProperties(SparqlReporting.chartMeasure);
        while(iter.hasNext()) {
        	iter.next();
        	i++;
        }
        if (i == 0){
        	Statement seriesStmt = repVizRes.getProperty(SparqlReporting.chartSeries);
        	if (seriesStmt != null) {
        		return true;
        	}
        }

        if (i > 1) {        	
        	return true;
        }
        
    	return false;
    }

    /**
     * An explicit grouping kind wins and is returned as its local name. Otherwise the chart counts
     * as "Stacked" when series variables exist, and null is returned when there are none.
     */
    public String getBarChartSubType() {
    	String chartType = null;
        Resource barGroupingKind = repVizRes.getPropertyResourceValue(SparqlReporting.barChartGroupingKind);
        if (barGroupingKind != null) {
        	return barGroupingKind.getLocalName();
        }
        else {
        	Collection<String> series = getSeriesVariables();
        	if (series != null && series.size() > 0) {
        		chartType = "Stacked";
        	}
        }
        return chartType;
    }

    /**
     * For each data item, the display variable comes first and then the subject variable. Either
     * one is skipped when absent.
     */
    public List<String> getReportVariables() {
    	List<String> visibleVariables = new ArrayList<String>();
    	Collection<Resource> reportDataItems = getReportQueryDataItems();
    	for(Resource reportDataItem : reportDataItems){
	    	String displayVar = getPropertyValue(reportDataItem, SparqlReporting.reportQueryDisplayValueVariable);
	    	if (displayVar != null) {
	    		visibleVariables.add(displayVar);
	    	}
	    	String subjectVar = getPropertyValue(reportDataItem, SparqlReporting.reportQuerySubjectVariable);
	    	if (subjectVar != null) {
	    		visibleVariables.add(subjectVar);
	    	}
    	}
    	return visibleVariables;
    }

    /**
     * True if horizontal orientation, false otherwise.
     * @return TRUE for "horizontal" and FALSE for "vertical" or when not set.
     */
    public boolean getOrientHorizontal() {
        // Only a literal true gives true. Absent or false gives false.
        Statement orientStat = repVizRes.getProperty(SparqlReporting.barChartHorizontalOrientation);
        if (orientStat != null) {
        	Boolean orientHorizontal = orientStat.getLiteral().getBoolean();
        	if (orientHorizontal) {
        		return true;
        	}
        }
        return false;
    }

    public boolean shouldIncludeAverage() {
        // Only a literal true includes the average. Absent or false excludes it.
        Statement averageStat = repVizRes.getProperty(SparqlReporting.IncludeAverage);
        if (averageStat != null) {
            Boolean include = averageStat.getLiteral().getBoolean();
            if (include) {
                return true;
            }
        }
        return false;
    }

    
    public String getDateScale(){
    	Statement dateScaleStat = repVizRes.getProperty(SparqlReporting.chartDateScale);
    	if (dateScaleStat != null) {
    		String dateScale = dateScaleStat.getLiteral().getString();
    		if(dateScale != null){
    			return dateScale;
    		}
    	}
    	return null;
    }
    
    /**
     * Get the sort direction for the measure.
     * 
     * @return The sorting (ascending/descending)
     */
    public String getMeasureSortOrder() {
    	String sortOrder = null;
    	StmtIterator sortItemStmts = repVizRes.listProperties(SparqlReporting.reportSortedDataItem);
    	// Only the first sorted data item is used. Any others are ignored.
    	if (sortItemStmts.hasNext()) {
    		Statement sortItemStmt = sortItemStmts.nextStatement();
            //The object is a resource of type: ReportQueryDataItem.
            //The item has a property: dataSortDirection
        	RDFNode sortItemRef = (RDFNode)sortItemStmt.getObject();

            Resource dataItem = reportDefinitionModel.getResource(sortItemRef.toString());         
            if (dataItem != null) {
	            Statement sortDirectionStmt = dataItem.getProperty(SparqlReporting.dataSortDirection);
	            //Object represents the sort direction
	            sortOrder = sortDirectionStmt.getObject().toString();
            }
			
		}
    	return sortOrder;
    }

	@Override
	protected void populateFromMap(Map<String, Object> attributes) {
	}
}
