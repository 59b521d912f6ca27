/*
 * Collects the filter items of one report and turns them into RDF report-parameter resources plus
 * a JSON defaults string. addFilterItem gives each filter a parmVar_N runtime variable.
 * computeCascading then links project-dependent filters to a project filter with the same domain
 * key, or to the limit-scope filter. writeReportParameters drops column filters whose variable is
 * not a query column, copies column labels into titles and records default values. It then writes
 * the parameters in sort order, parents before children. Manual queries skip that pruning and
 * rebuild the filter list from the query's own variables.
 */
package com.ibm.team.integration.reporting.model.filters;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.vocabulary.DCTerms;
import com.hp.hpl.jena.vocabulary.RDF;
import com.ibm.team.integration.reporting.model.beans.QueryBean;
import com.ibm.team.integration.reporting.model.beans.ReportDefinitionBean;
import com.ibm.team.integration.reporting.model.beans.VariableBean;
import com.ibm.team.integration.reporting.model.exceptions.SPARQLRuntimeException;
import com.ibm.team.integration.reporting.model.querybuilder.QueryBuilderConstants;
import com.ibm.team.integration.reporting.model.querybuilder.QueryBuilderParser;
import com.ibm.team.integration.reporting.model.querybuilder.QueryBuilderParser.NodeFilterType;
import com.ibm.team.integration.reporting.model.utils.FilterUtil;
import com.ibm.team.integration.reporting.model.utils.JSONUtils;
import com.ibm.team.integration.reporting.model.utils.StringUtils;
import com.ibm.team.integration.reporting.model.utils.Utils;
import com.ibm.team.integration.reporting.model.vocabulary.SparqlReporting;
import com.ibm.team.json.JSONArray;
import com.ibm.team.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.TextNode;

public class ReportFilterItems
{
	/**
	 * Base filter item, shared by every filter kind. It holds the parent and child links used for
	 * cascading, and the values that become the report defaults.
	 */
	public static class _FilterItem
	{
		/**
		 * A null node leaves every field at its default, including a null id, variable, domain key
		 * and column id. The domain key is the domain text joined to the parser's domain label by
		 * the underscore constant. String.valueOf makes a missing domain appear as the text
		 * "null". The runtime variable is not set here; addFilterItem assigns it.
		 */
		public _FilterItem(JsonNode filterNode) {
			if(filterNode != null) {
		        String[] values = JSONUtils.getStrings(filterNode, QueryBuilderConstants.id, QueryBuilderConstants.variableName, QueryBuilderConstants.domain);
		        this.id = values[0];
		        this.queryVar = values[1];
		        this.filterTitle = extractTitle(filterNode);
		        this.locked = isLocked(filterNode);
		        this.required = isRequired(filterNode);
		        this.columnId = computeColumnId(filterNode);
		        this.domainKey = new StringBuilder(String.valueOf(values[2])).append(QueryBuilderConstants.underscore).append(QueryBuilderParser.getFilterDomainLabel(filterNode)).toString();
			}
		}

		public boolean isLocked()
		{
			return this.locked;
		}

	    public boolean isRequired()
	    {
	        return this.required;
	    }

	    public void setRequired(boolean required)	{
	    	this.required = required;
	    }

		public boolean isColumnFilter() {
			return isColumnFilter;
		}

		public void setColumnFilter(boolean isColumnFilter) {
			this.isColumnFilter = isColumnFilter;
		}

	    /**
	     * Filters whose propertyName was never set never match, so findFilterByPropertyName passes
	     * over them.
	     */
	    public boolean matchesPropertyOf(String s)
	    {
	        if (this.propertyName == null)
	            return false;

	        return this.propertyName.equals(s);
	    }

		public final static String REPORT_PARAMETER_FRAGMENT = "#reportparameter-";

		/**
		 * Subclasses call this first and then add their kind-specific properties to the returned
		 * resource. The runtime variable must already be assigned, which addFilterItem does. The
		 * required property is written, as the string "true", only for required filters; optional
		 * ones carry no required property at all.
		 */
		public Resource writeParameterResource(ReportDefinitionBean report, int index)
		{
			Resource reportParam = this.createReportParameterResource(report, index);

            reportParam.
            	addProperty(SparqlReporting.reportQueryVariable,
            		this.getDynamicVarName()).
            	addProperty(SparqlReporting.reportQueryVariableKind,
            		SparqlReporting.stringTemplateKind).
            	addProperty(DCTerms.title, this.getTitle());

            if (this.isRequired())
            {
                reportParam.addProperty(
                	SparqlReporting.required,
                	Boolean.toString(this.isRequired()));
            }

            return reportParam;
		}

		public void setSortOrder(int sortOrder)
		{
			this.sortOrder = sortOrder;
		}

		public int getSortOrder()
		{
			return this.sortOrder;
		}

		public void addValue(String val)
		{
			this.values.add(val);
		}

		public void addValues(ArrayList<String> vals)
		{
			this.values.addAll(vals);
		}

		/**
		 * An array value keeps only entries with non-empty text. For example, ["a", "", 5] adds
		 * just "a", because a numeric node has null text. A single text value is added even when
		 * it is empty. A missing entry or any other node type adds nothing.
		 */
		public void addValues(JsonNode filterNode) {
            JsonNode nodeObj = filterNode.get(QueryBuilderConstants.filterValue);
            if(nodeObj instanceof ArrayNode) {
            	ArrayNode valuesNode = (ArrayNode)filterNode.get(QueryBuilderConstants.filterValue);
            	if(valuesNode != null) {
	                for(int valueIndex = 0; valueIndex < valuesNode.size(); valueIndex++)	{
	                	JsonNode valueNode = valuesNode.get(valueIndex);
	                	if(valueNode != null)	{
	                		String text = valueNode.getTextValue();
	                		if(text != null && text.length() > 0)	{
	                			addValue(valueNode.getTextValue());
	                		}
	                	}
	                }
            	}
            } else if(nodeObj instanceof TextNode) {
            	TextNode textNode = (TextNode)nodeObj;
            	addValue(textNode.getTextValue());
            }
        }

		public String getQueryVariable()
		{
			return this.queryVar;
		}

		public String getDynamicVarName()
		{
			return this.runtimeVar;
		}

		public String getId()
		{
			return this.id;
		}

		public String getDomainKey()
		{
			return this.domainKey;
		}

		public String getColumnId()
		{
			return this.columnId;
		}

		public void setDynamicVarName(String name)
		{
			this.runtimeVar = name;
		}

		public String getTitle()
		{
			return this.filterTitle;
		}

		public void setTitle(String title)
		{
			this.filterTitle = title;
		}

		public NodeFilterType getFilterType()
		{
			return this.filterType;
		}

		public void setFilterType(NodeFilterType type)
		{
			this.filterType = type;
		}

		/**
		 * The base answer is false; BooleanFilterItem and DateRangeFilterItem override it to
		 * return true.
		 */
		public boolean getVariableId() {
			return false;
		}

		/**
		 * Records the link on both sides, so the parent's hasChildren becomes true. Adding the
		 * same parent object twice changes nothing, because both sides are sets.
		 */
		public void addParentFilter(_FilterItem parentFilter)
		{
			this.parentFilters.add(parentFilter);
			parentFilter.dependents.add(this);
		}

		public boolean hasChildren()
		{
			if (this.dependents.size() > 0)
				return true;

			return false;
		}

		/**
		 * The returned array is a fresh copy in HashSet iteration order, not in the order the
		 * parents were added.
		 */
		public _FilterItem[] getParentFilters() {
			return this.parentFilters.toArray(new _FilterItem[0]);
		}

		public boolean hasParents()
		{
			if (this.parentFilters.size() > 0)
				return true;

			return false;
		}

		/**
		 * Writes the collected values as a JSON array under the runtime variable name, for example
		 * parmVar_0 → ["a","b"]. A filter with no values still writes an empty array.
		 */
		public void addToJson(com.ibm.team.json.JSONObject json)
		{
			JSONArray list = new JSONArray();

			list.addAll(this.values);
			json.put(this.runtimeVar, list);
		}

		public String propertyName;		/* Optional */

		/* The id attribute of the filter node */
		private String id = null;

		/* The target variable the filter value will be applied to */
		private String queryVar = null;

		/**
		 * computeCascading pairs a dependent filter with the project filter that has an equal key.
		 * writeReportParameters checks it for the Date domain prefix.
		 */
		private String domainKey = null;
		/**
		 * Built by computeColumnId, so it can be matched against result-column ids to borrow their
		 * custom labels.
		 */
		private String columnId = null;

		/**
		 * The URI is the report definition URI followed by #reportparameter- and the index, so
		 * index 2 gives <definition>#reportparameter-2. The method returns null when the report
		 * has no definition model.
		 */
		protected Resource createReportParameterResource(ReportDefinitionBean report, int index) {
			Resource reportDefinition = report.getReportDefinition();
			String reportDefinitionUrl = reportDefinition.getURI();
			Model reportModel = report.getReportDefinitionModel();
			if(reportModel == null) {
				return null;
			}
			Resource reportParam =
				reportModel.createResource(
					reportDefinitionUrl + REPORT_PARAMETER_FRAGMENT + index);
			reportParam.addProperty(RDF.type, SparqlReporting.ReportParameter);
			return reportParam;
		}

		/**
		 * Filters that are never given an order keep -1, so they sort ahead of any filter with
		 * order 0 or higher.
		 */
		private int sortOrder = -1;
		private String filterTitle;
		private String runtimeVar;
		private boolean isColumnFilter = false;
		private boolean locked = false;
		private boolean required = false;
		/**
		 * The type must be set before addFilterItem runs, because only a filter already typed as
		 * Projects is registered as a project filter.
		 */
		private NodeFilterType filterType = NodeFilterType.Unknown;
		private HashSet<_FilterItem> parentFilters = new HashSet<_FilterItem>();
		private HashSet<_FilterItem> dependents = new HashSet<_FilterItem>();
		private ArrayList<String> values = new ArrayList<String>();

		/**
		 * A node without a label entry yields an empty title, not null.
		 */
		public static String extractTitle(JsonNode filterNode)	{
			JsonNode labelNode = filterNode.get(QueryBuilderConstants.filterLabel);
			if(labelNode == null) {
				return "";
			}
			return labelNode.getTextValue();
		}

		/**
		 * Joins id, domain and domain label with underscores. When the node has no explicit
		 * domain-label entry, the parser's label is used instead. Filters and result columns both
		 * get their ids from this method, which is why writeReportParameters can look a filter's
		 * column id up among the columns.
		 */
		public static String computeColumnId(JsonNode filterNode) {
			String[] values = JSONUtils.getStrings(filterNode, QueryBuilderConstants.id, QueryBuilderConstants.domain, QueryBuilderConstants.domainLabel);
			if (values[2] == null) {
				values[2] = QueryBuilderParser.getFilterDomainLabel(filterNode);
			}
			return StringUtils.join(values, "_");
		}

	    /**
	     * Only a text entry that Boolean.parseBoolean reads as true, ignoring case, counts as
	     * locked. A JSON boolean node has null text, so it counts as unlocked.
	     */
	    public static boolean isLocked(JsonNode filterNode) {
	    	JsonNode lockedNode = filterNode.get(QueryBuilderConstants.filterLocked);
	    	if(lockedNode == null) {
	    		return false;
	    	}
	    	String value = lockedNode.getTextValue();
	    	if(value == null) {
	    		return false;
	    	}
	    	return Boolean.parseBoolean(value);
	    }

	    /**
	     * Follows the same rule as isLocked: only a text entry reading true, in any case, marks
	     * the filter as required.
	     */
	    public static boolean isRequired(JsonNode filterNode) {
	    	JsonNode requiredNode = filterNode.get(QueryBuilderConstants.filterRequired);
	    	if(requiredNode == null) {
	    		return false;
	    	}
	    	String value = requiredNode.getTextValue();
	    	if(value == null) {
	    		return false;
	    	}
	    	return Boolean.parseBoolean(value);
		}

		/**
		 * Compares the whole type text exactly, with case mattering; a missing entry or non-text
		 * type gives false.
		 */
		public static boolean isNodeType(JsonNode filterNode, String type) {
			JsonNode typeNode = filterNode.get(QueryBuilderConstants.filterType);
			if(typeNode == null) {
				return false;
			}
			String nodeType = typeNode.getTextValue();
			if(nodeType == null) {
				return false;
			}
			return nodeType.equals(type);
		}
	}

    /**
     * Combined with variableIndex, which starts at -1 and is incremented before use, so the first
     * name handed out is parmVar_0.
     */
    public final static String DYNAMIC_FILTER_VARIABLE_PREFIX = "parmVar_";

    /**
     * Filters of these types take a project filter, or the limit-scope filter, as their parent in
     * computeCascading.
     */
    private static List<NodeFilterType> projectDependentTypes = Arrays.asList(NodeFilterType.User, NodeFilterType.Enumeration);

    /**
     * Reference to the project filter item added by
     * {@link ReportFilterItems#enableLimitScopeFilter(Locale, int, boolean)}
     */
    private LimitScopeFilterItem limitScopeProjectFilter = null;

    /**
     * @return The reference to the Project filter item
     */
    public LimitScopeFilterItem getGlobalDynamicProjectFilter() {
        return this.limitScopeProjectFilter;
    }

    /**
     * Adds the limit-scope project filter if it has not been added yet.
     *
     * @param locale
     *            The locale from the request
     * @param index
     *            Used as the sort order of the filter
     * @return
     * The LimitScopeFilterItem
     */
    public LimitScopeFilterItem enableLimitScopeFilter(Locale locale, int index, boolean manualOnly) {
        // Only the first call creates the filter. Later calls return the existing one and ignore
        // their locale, index and manualOnly arguments. It must be called before computeCascading
        // for any cascade links to the limit-scope filter to form.
        if (this.limitScopeProjectFilter == null) {
            this.limitScopeProjectFilter = new LimitScopeFilterItem(locale, manualOnly);
            this.limitScopeProjectFilter.setSortOrder(index);
            this.addFilterItem(this.limitScopeProjectFilter);
        }
        return this.limitScopeProjectFilter;
    }

	/**
	 * Once this has run, isBuilding returns false.
	 */
	public void setRuntimeValues(Map<String, String[]> userSelections) throws SPARQLRuntimeException
	{
		this.runtimeValues = Utils.getRuntimeVarsFromParameterMap(userSelections, true);
	}

	/**
	 * Returns null before setRuntimeValues has been called.
	 */
	public ArrayList<String> getRuntimeValues(String varName)
	{
		if (this.runtimeValues == null)
			return null;

		return this.runtimeValues.get(varName);
	}

	public boolean isBuilding()
	{
		if (this.runtimeValues == null)
			return true;

		return false;
	}

	/**
	 * Writes out the data for the report gadget. This data is pulled from
	 * the resultColumns node in the queryBuilderOutput
	 * Also writes the report parameters
	 *
	 * @param report					The instance of {@link ReportDefinitionBean}
	 * @param query 					The {@link QueryBean} with queryBuilderOutput
	 */
	public void writeReportParameters(ReportDefinitionBean report, QueryBean query) {

		// columnInfos maps column ids to custom labels, used for filter titles; nameToLabelMap
		// maps variable names to those labels for manual-query variables.
		Hashtable<String, ColumnInfo> columnInfos = new Hashtable<String, ReportFilterItems.ColumnInfo>();
		Map<String, String> nameToLabelMap = new HashMap<String, String>();
		// A null query writes nothing, not even the defaults.
		if(query == null) {
			return;
		}

		// Any exception while reading the builder output ends the column scan at that point, and
		// the method carries on with whatever labels were gathered.
		try {
			String qboSrc = query.getQueryBuilderOutput();
			ObjectMapper mapper = new ObjectMapper();
			JsonNode qbo = mapper.readTree(qboSrc);

			JsonNode queryBuilder = qbo.get(QueryBuilderConstants.queryBuilder);
		    JsonNode columnsNode = queryBuilder.get(QueryBuilderConstants.resultColumns);

		    if (columnsNode.isArray()) {
		        for (int c = 0; c < columnsNode.size(); c++) {
		            // Each resultColumns entry wraps its column object under a resultColumn key.
		            JsonNode column = columnsNode.get(c).get(QueryBuilderConstants.resultColumn);

		            ColumnInfo info = new ColumnInfo();
		            info.id = _FilterItem.computeColumnId(column);
		            info.label = column.get(QueryBuilderConstants.customLabel).getTextValue();
		            columnInfos.put(info.id, info);
		            String name = JSONUtils.getString(column, QueryBuilderConstants.variableName);
		            if (name != null && info.label != null) {
		            	nameToLabelMap.put(name, info.label);
		            }
		        }
		    }
		} catch (Exception e) {}

		// Each kept filter adds its values to this object, and the whole object is stored as the
		// reportDefaults property at the end.
		JSONObject gadgetDefaults = new JSONObject();
		gadgetDefaults.put("version", "2.0");

		JSONObject values = new JSONObject();
		gadgetDefaults.put("values", values);

		// The names of the query's variables serve as the set of visible columns for pruning.
		List<VariableBean> queryVars = query.getDataTypes();
		ArrayList<String> visibleColumns = new ArrayList<String>();

		if (visibleColumns != null) {
			for (VariableBean variable : queryVars) {
		        visibleColumns.add(variable.getName());
		    }
		}

		// For a manual query the filter list is replaced outright and none of the pruning below
		// applies. The values object is handed to the manual filter factory rather than filled
		// here.
		if(query.isManual()) {
			this.filterItems = this.createManualQueryReportParameters(query, nameToLabelMap, values);
			writeParameterResources(report, gadgetDefaults);
			return;
		}

		// Removals are collected and applied after the loop, so the index-based loop over the list
		// is never disturbed.
		ArrayList<_FilterItem> filtersToRemove = new ArrayList<ReportFilterItems._FilterItem>();
		for (int i=0, n=this.filterItems.size(); i < n; i++) {
			_FilterItem filter = this.filterItems.get(i);

			/* Filter out filters that bind to variables not exposed by the query columns */

			if (!filter.hasChildren() && filter.isColumnFilter()) {
				String varName = filter.getQueryVariable();
				if (varName != null) {
					if (visibleColumns.indexOf(varName) == -1) {
						/* The variable the filter relies on is not part of the query columns */
						// Try the part of the id after the last dot as the column name
						int dotIndex = filter.id.lastIndexOf('.');
						if (filter.domainKey.startsWith("metric_shapes:Date")) { // Date domains use the part after the colon
							dotIndex = filter.id.indexOf(':');
						}
						if (dotIndex > 0 && dotIndex < filter.id.length()) {
							String tableColumnName = filter.id.substring(dotIndex+1);
							if (visibleColumns.indexOf(tableColumnName) == -1) {
								/* Constrained value cannot be found as a query column, so just drop the filter instead of causing a problem */
								filtersToRemove.add(filter);
								// Skipping ahead also leaves out the title update and addToJson,
								// so a dropped filter contributes no default values.
								continue;
							}
						}
					}
				}
			}

			/* Assign a human readable label if it can be found */
			String columnId = filter.getColumnId();
			// A matching result column overrides the title taken from the filter node with the
			// column's custom label.
			if (columnId != null) {
				ColumnInfo info = columnInfos.get(columnId);
				if (info != null && info.label != null) {
					filter.setTitle(info.label);
				}
			}

			filter.addToJson(values);
		}

		for(_FilterItem curfilter : filtersToRemove) {
			this.filterItems.remove(curfilter);
		}

		// Writing happens after the removals, so dropped filters get no parameter resource.
		writeParameterResources(report, gadgetDefaults);
	}

	/**
	 * For a manual query, we assume the query template has all needed variables
	 * @param query QueryBean
	 */
	private List<_FilterItem> createManualQueryReportParameters(QueryBean query, Map<String, String> varNameToLabelMap, JSONObject filterInitialValues)	{
		// A blank query string returns the current list unchanged, without creating any filters.
		String s = query.getQueryString2();
		if(s == null || s.trim().length() == 0) 	{
			return this.filterItems;
		}
		List<VariableBean> varBeans = query.getDataTypes();
		// Labels are set on the query's variables before the factory runs.
		for(VariableBean var : varBeans) {
			String label = varNameToLabelMap.get(var.getName());
			if(label != null && label.length() > 0) {
				var.setLabel(label);
			}
		}
		List<_FilterItem> filters = FilterUtil.createFilters(query, filterInitialValues);
		// The counter behind getNextVariableName is not reset, so the rebuilt filters continue the
		// numbering and names stay unique.
		this.filterItems = new ArrayList<ReportFilterItems._FilterItem>();
		if(filters != null) {
            for(_FilterItem filterItem : filters) {
                this.addFilterItem(filterItem);
            }
            // computeCascading runs only when the factory returns a list.
            this.computeCascading();
        }
		return this.filterItems;
	}

	public int size() {
        return this.filterItems.size();
    }

    /**
     * Project filters are also kept separately so that computeCascading can key them by domain. A
     * filter that already has a runtime name keeps it.
     */
    public void addFilterItem(_FilterItem filterItem) {
        if(NodeFilterType.Projects == filterItem.getFilterType()) {
            this.projectFilters.add(filterItem);
        }
        String varName = filterItem.getDynamicVarName();
        if (varName == null) {
            filterItem.setDynamicVarName(getNextVariableName());
        }
        this.filterItems.add(filterItem);
    }

    /**
     * For example, three calls in a row give parmVar_0, parmVar_1 and parmVar_2.
     */
    public String getNextVariableName() {
        this.variableIndex++;
        return new StringBuilder(DYNAMIC_FILTER_VARIABLE_PREFIX).append(this.variableIndex).toString();
    }

    /**
     * Returns the first match in list order, or null.
     */
    public _FilterItem findFilterByPropertyName(String propertyName) {
        for (_FilterItem filterItem : this.filterItems) {
            if (filterItem.matchesPropertyOf(propertyName)) {
                return filterItem;
            }
        }

        return null;
    }

    public boolean isProjectDependent(_FilterItem filter) {
        return projectDependentTypes.contains(filter.getFilterType());
    }

    /**
     * Project filters are keyed by domain key, so a later project filter with the same key
     * replaces an earlier one. Each project filter also gets the limit-scope filter as its parent
     * when one exists. Each User or Enumeration filter is linked to the project filter for its
     * domain key, otherwise to the limit-scope filter, otherwise to nothing. Running this again
     * adds the same objects again, and the sets absorb the repeats.
     */
    public void computeCascading() {
        Map<String, _FilterItem> domainProjectfilters = new HashMap<String, _FilterItem>();
        for (_FilterItem projectFilter : this.projectFilters) {
            domainProjectfilters.put(projectFilter.getDomainKey(), projectFilter);
            if (null != this.limitScopeProjectFilter) {
                projectFilter.addParentFilter(this.limitScopeProjectFilter);
            }
        }
        for (_FilterItem filter : this.filterItems) {
            if (isProjectDependent(filter)) {
                String filterDomainKey = filter.getDomainKey();
                _FilterItem projectFilter = domainProjectfilters.get(filterDomainKey);
                if (null == projectFilter) {
                    projectFilter = this.limitScopeProjectFilter;
                }
                if (null != projectFilter) {
                    filter.addParentFilter(projectFilter);
                }
            }
        }
    }

	private List<_FilterItem> filterItems = new ArrayList<_FilterItem>();
	private Map<String, ArrayList<String>> runtimeValues = null;
	private List<_FilterItem> projectFilters = new ArrayList<_FilterItem>();
	/**
	 * One result column's id and its custom label.
	 */
	private class ColumnInfo {
		String id;
		String label;
	}
	/**
	 * Starts at -1 so that the first name handed out ends in 0.
	 */
	private int variableIndex = -1;

    private void writeParameterResources(ReportDefinitionBean report, JSONObject defaults) {
    	// Collections.sort is stable, so filters with equal sort orders keep their insertion
    	// order.
    	sortFilters();
        Model reportModel = report.getReportDefinitionModel();
        Resource reportResource = reportModel.getResource(report.getReportDefinitionURL());
        HashMap<_FilterItem, Resource> filterToUriMap = new HashMap<_FilterItem, Resource>();
        int index = 0;
        // Writes in rounds. Each pass writes every filter whose parents from this list have
        // already been written, so a parent always gets a lower index and its resource exists
        // before a child links to it. A parent that is not in this list does not hold its child
        // back.
        while (filterToUriMap.size() < this.filterItems.size()) {
            for (_FilterItem filter : this.filterItems) {
                if (filterToUriMap.containsKey(filter)) {
                    /* The report parameter for this filter was already written */
                    continue;
                }
                boolean okayToWrite = false;
                _FilterItem[] parentFilters = filter.getParentFilters();
                if (parentFilters.length == 0) {
                    /* No parent filter, write it now */
                    okayToWrite = true;
                } else {
                    /* A parent filter is cascading, need to write all parents listed before writing this child */
                    okayToWrite = true;
                    for (_FilterItem p : parentFilters) {
                        if (!filterToUriMap.containsKey(p) && this.filterItems.contains(p)) {
                            /* One of the predecessor filters has not been written yet, so write this one in a later round */
                            okayToWrite = false;
                            break;
                        }
                    }
                }
                if (okayToWrite) {
                    /* Write the parameter resource and all its predecessor links */
                	Resource reportParam = null;
                	// A locked filter is marked as written but produces no resource. It therefore
                	// uses no index, and its children get no dependsOn link to it.
                	if(!filter.isLocked())	{
                		reportParam = filter.writeParameterResource(report, index);
                	}
                    filterToUriMap.put(filter, reportParam);
                    if(reportParam != null)	{
	                    report.addReportParameter(reportParam);
	                    for (_FilterItem p : parentFilters) {
	                        Resource parentFilterRes = filterToUriMap.get(p);
	                        if (parentFilterRes != null) {
	                            reportParam.addProperty(SparqlReporting.dependsOnParameter, parentFilterRes);
	                            reportParam.addProperty(SparqlReporting.dependsOnParameterQueryVariable, "@projects");
	                        }
	                    }
	                    // The index advances only when a resource is written, so URIs stay
	                    // contiguous. For example, filters A, B (locked) and C get
	                    // #reportparameter-0 for A and #reportparameter-1 for C.
	                    index++;
                    }
                }
            }
        }
        // The defaults are stored as a string on the report definition resource after every
        // parameter has been written.
        reportResource.addProperty(SparqlReporting.reportDefaults, defaults.toString(false));
    }

    private void sortFilters()
    {
    	Collections.sort(this.filterItems, new Comparator<_FilterItem>() {
    	      public int compare(_FilterItem object1, _FilterItem object2) {
    	         // Sorts ascending by sort order.
    	         return object1.getSortOrder() - object2.getSortOrder();
    	      }
    	});
    }
}
