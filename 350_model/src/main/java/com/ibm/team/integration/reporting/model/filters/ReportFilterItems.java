/*
 * Collects the filter items of one report and turns them into report parameters. Each _FilterItem
 * is read from a query-builder JSON node and gets a runtime variable name. Project-typed filters
 * are also tracked separately. The expected order of calls is: add items through addFilterItem or
 * enableLimitScopeFilter, then link them with computeCascading, then call writeReportParameters.
 * That last step drops unused column filters, copies column labels into titles, and writes one RDF
 * parameter per unlocked item. Parents are always written before their dependents, and a JSON
 * block of default values is stored on the report resource.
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

public class ReportFilterItems {
    /**
     * getNextVariableName appends a counter to this prefix, so the generated names are
     * "parmVar_0", "parmVar_1" and so on.
     */
    public static final String DYNAMIC_FILTER_VARIABLE_PREFIX = "parmVar_";

    /**
     * One report filter. It holds its selected values, its parents and its dependents, and writes
     * itself as a report parameter resource.
     */
    public static class _FilterItem {
        public static final String REPORT_PARAMETER_FRAGMENT = "#reportparameter-"; 

        public _FilterItem(JsonNode filterNode) {
            // A null node leaves every field at its default, as with LimitScopeFilterItem, which
            // passes none.
            if (filterNode != null) {
                String[] values = JSONUtils.getStrings(filterNode, QueryBuilderConstants.id, QueryBuilderConstants.variableName, QueryBuilderConstants.domain);
                id = values[0];
                queryVar = values[1];
                this.filterTitle = extractTitle(filterNode);
                this.locked = isLocked(filterNode);
                this.required = isRequired(filterNode);
                this.columnId = computeColumnId(filterNode);
                // The domain key joins the domain with the parser's domain label. computeCascading
                // matches user and enumeration filters to the project filter with the same key.
                this.domainKey = values[2] + QueryBuilderConstants.underscore + QueryBuilderParser.getFilterDomainLabel(filterNode);
            }
        }

        public boolean isLocked() {
            return locked;
        }

        public boolean isRequired() {
            return required;
        }

        public void setRequired(boolean b) {
            required = b;
        }

        public boolean isColumnFilter() {
            return isColumnFilter;
        }

        public void setColumnFilter(boolean isColumnFilter) {
            this.isColumnFilter = isColumnFilter;
        }

        public boolean matchesPropertyOf(String propertyName) {
            // A filter with no property name never matches, even when the lookup name is null.
            if (this.propertyName == null) {
                return false;
            } else {
                return this.propertyName.equals(propertyName);
            }
        }

        public Resource writeParameterResource(ReportDefinitionBean reportBean, int index) {
            Resource res = createReportParameterResource(reportBean, index);

            // Every parameter carries the runtime variable name, the string-template kind and the
            // title. The required flag is added only when true, so an absent property means not
            // required.
            res.addProperty(SparqlReporting.reportQueryVariable, getDynamicVarName()).addProperty(SparqlReporting.reportQueryVariableKind, SparqlReporting.stringTemplateKind).addProperty(DCTerms.title, getTitle());
            if (isRequired()) {
                res.addProperty(SparqlReporting.required, Boolean.toString(isRequired()));
            }
            return res;
        }

        public void setSortOrder(int order) {
            sortOrder = order;
        }

        public int getSortOrder() {
            return sortOrder;
        }

        public void addValue(String value) {
            values.add(value);
        }

        public void addValues(ArrayList<String> values) {
            this.values.addAll(values);
        }

        public void addValues(JsonNode filterNode) {
            // An array adds each element's text, and a single text node adds one value. A missing
            // node, or any other node type, adds nothing.
            JsonNode nodeObj = filterNode.get(QueryBuilderConstants.filterValue);
            if (nodeObj instanceof ArrayNode) {
                // read JSON array
                ArrayNode valuesNode = (ArrayNode) filterNode.get(QueryBuilderConstants.filterValue);
                if (valuesNode != null) {
                    for (int v = 0; v < valuesNode.size(); v++) {
                        JsonNode valueNode = valuesNode.get(v);
                        if (valueNode != null) {
                            addValue(valueNode.getTextValue());
                        }
                    }
                }
            } else if (nodeObj instanceof TextNode) {
                // read single string value
                TextNode textNode = (TextNode) nodeObj;
                addValue(textNode.getTextValue());
            }
        }

        public String getQueryVariable() {
            return queryVar;
        }

        public String getDynamicVarName() {
            return runtimeVar;
        }

        public String getId() {
            return id;
        }

        public String getDomainKey() {
            return domainKey;
        }

        public String getColumnId() {
            return columnId;
        }

        public void setDynamicVarName(String name) {
            runtimeVar = name;
        }

        public String getTitle() {
            return filterTitle;
        }

        public void setTitle(String value) {
            filterTitle = value;
        }

        public QueryBuilderParser.NodeFilterType getFilterType() {
            return filterType;
        }

        public void setFilterType(QueryBuilderParser.NodeFilterType type) {
            filterType = type;
        }

        public boolean getVariableId() {
            return false;
        }

        /**
         * Links both ways, so the parent learns it has a dependent. Both sides are sets, so
         * linking the same pair twice has no further effect.
         */
        public void addParentFilter(_FilterItem parent) {
            parentFilters.add(parent);
            parent.dependents.add(this);
        }

        public boolean hasChildren() {
            if (dependents.size() > 0) {
                return true;
            } else {
                return false;
            }
        }

        public _FilterItem[] getParentFilters() {
            return parentFilters.toArray(new _FilterItem[0]);
        }

        public boolean hasParents() {
            if (parentFilters.size() > 0) {
                return true;
            } else {
                return false;
            }
        }

        public void addToJson(JSONObject root) {
            // Stores the values as a JSON array under the runtime variable name; a filter with no
            // values stores an empty array.
            JSONArray list = new JSONArray();
            list.addAll(values);
            root.put(runtimeVar, list);
        }

        protected Resource createReportParameterResource(ReportDefinitionBean reportBean, int index) {
            Resource reportDef = reportBean.getReportDefinition();
            String defURI = reportDef.getURI();
            Model defModel = reportBean.getReportDefinitionModel();
            // Returns null when the report has no definition model, before any resource is
            // created.
            if (defModel == null) {
                return null;
            }
            // The parameter URI is the definition URI plus a fragment, for example index 2 gives
            // "<defURI>#reportparameter-2".
            Resource parameter = defModel.createResource(defURI + REPORT_PARAMETER_FRAGMENT + index);

            parameter.addProperty(RDF.type, SparqlReporting.ReportParameter);

            return parameter;
        }

        public static String extractTitle(JsonNode filterNode) {
            JsonNode labelNode = filterNode.get(QueryBuilderConstants.filterLabel);
            if (labelNode == null) {
                // A missing label gives an empty title rather than null.
                return ""; //$NON-NLS-1$
            } else {
                return labelNode.getTextValue();
            }
        }

        public static String computeColumnId(JsonNode filterNode) {
            // The column id is id, domain and domain label joined by "_", for example
            // "c1_dom_Label". When the node has no domain label, the parser's label for the node
            // is used instead.
            String[] values = JSONUtils.getStrings(filterNode, QueryBuilderConstants.id, QueryBuilderConstants.domain, QueryBuilderConstants.domainLabel);
            if (values[2] == null) {
                values[2] = QueryBuilderParser.getFilterDomainLabel(filterNode);
            }
            return StringUtils.join(values, "_"); //$NON-NLS-1$
        }

        public static boolean isLocked(JsonNode filterNode) {
            JsonNode lockedNode = filterNode.get(QueryBuilderConstants.filterLocked);
            if (lockedNode == null) {
                return false;
            } else {
                String lockedText = lockedNode.getTextValue();
                // A node with no text value counts as unlocked. Otherwise the value goes through
                // Boolean.parseBoolean, so only the text "true", in any case, locks the filter.
                if (lockedText == null) {
                    return false;
                } else {
                    boolean locked = Boolean.parseBoolean(lockedText);
                    return locked;
                }
            }
        }

        public static boolean isRequired(JsonNode filterNode) {
            JsonNode requiredNode = filterNode.get(QueryBuilderConstants.filterRequired);
            if (requiredNode == null) {
                return false;
            } else {
                String requiredText = requiredNode.getTextValue();
                // Same rule as isLocked: only the text "true", in any case, marks the filter as
                // required.
                if (requiredText == null) {
                    return false;
                } else {
                    boolean required = Boolean.parseBoolean(requiredText);
                    return required;
                }
            }
        }

        public static boolean isNodeType(JsonNode filterNode, String type) {
            JsonNode typeNode = filterNode.get(QueryBuilderConstants.filterType);
            if (typeNode == null) {
                return false;
            }
            String nodeType = typeNode.getTextValue();
            if (nodeType == null) {
                return false;
            }
            return nodeType.equals(type);
        }

        private String id = null;
        private String queryVar = null;
        private String domainKey = null;
        private String columnId = null;
        public String propertyName;
        /**
         * -1 marks a filter that was never given an order, so sortFilters puts it ahead of any
         * item with order 0 or more.
         */
        private int sortOrder = -1;
        private String filterTitle;
        private String runtimeVar;
        private boolean isColumnFilter = false;
        private boolean locked = false;
        private boolean required = false;
        private QueryBuilderParser.NodeFilterType filterType = QueryBuilderParser.NodeFilterType.Unknown;
        private HashSet<_FilterItem> parentFilters = new HashSet<_FilterItem>();
        private HashSet<_FilterItem> dependents = new HashSet<_FilterItem>();
        private ArrayList<String> values = new ArrayList<String>();
    }

    public LimitScopeFilterItem getGlobalDynamicProjectFilter() {
        return limitScopeProjectFilter;
    }

    // This filter is used for limiting the projects
    public LimitScopeFilterItem enableLimitScopeFilter(Locale locale, int index) {
        if (limitScopeProjectFilter == null) {
            limitScopeProjectFilter = new LimitScopeFilterItem(locale);
            limitScopeProjectFilter.setSortOrder(index);
            addFilterItem(limitScopeProjectFilter);
        }
        return limitScopeProjectFilter;
    }

    public void setRuntimeValues(Map<String, String[]> queryParams) throws SPARQLRuntimeException {
        // Once runtime values are set, isBuilding reports false.
        this.runtimeValues = Utils.getRuntimeVarsFromParameterMap(queryParams, true);
    }

    public ArrayList<String> getRuntimeValues(String varName) {
        if (runtimeValues == null) {
            return null;
        }
        // Returns null when no runtime values were set, or when the variable is not among them.
        return runtimeValues.get(varName);
    }

    public boolean isBuilding() {
        if (runtimeValues == null) {
            return true;
        } else {
            return false;
        }
    }

    public void writeReportParameters(ReportDefinitionBean reportBean, QueryBean queryBean) {
        Hashtable<String, ColumnInfo> columns = new Hashtable<String, ColumnInfo>();

        // Manual queries have no query-builder output, so they produce no parameters or defaults.
        if (queryBean == null || queryBean.isManual()) {
            return;
        }
        try {
            // populate the column table
            String qboSrc = queryBean.getQueryBuilderOutput();
            ObjectMapper mapper = new ObjectMapper();
            // Any parse failure, such as a missing section or a column without a custom label, is
            // absorbed by the catch below. Columns recorded before the failure are kept, and
            // filters whose columns were not recorded keep their current titles.
            JsonNode qbo = mapper.readTree(qboSrc);
            JsonNode queryBuilder = qbo.get(QueryBuilderConstants.queryBuilder);
            JsonNode columnsNode = queryBuilder.get(QueryBuilderConstants.resultColumns);
            if (columnsNode.isArray()) {
                for (int c = 0; c < columnsNode.size(); c++) {
                    JsonNode column = columnsNode.get(c).get(QueryBuilderConstants.resultColumn);
                    ColumnInfo info = new ColumnInfo();
                    info.id = _FilterItem.computeColumnId(column);
                    info.label = column.get(QueryBuilderConstants.customLabel).getTextValue();
                    columns.put(info.id, info);
                }
            }
        } catch (Exception e) {
            // ignore
        }

        JSONObject gadgetDefaults = new JSONObject();
        // The defaults object has the shape {"version":"2.0","values":{varName:[...]}}; each kept
        // filter fills in its own entry.
        gadgetDefaults.put("version", "2.0"); //$NON-NLS-1$ //$NON-NLS-2$        
        JSONObject values = new JSONObject();
        gadgetDefaults.put("values", values); //$NON-NLS-1$

        List<VariableBean> queryVars = queryBean.getDataTypes();
        // The query's result variable names decide which column filters are still shown.
        ArrayList<String> visibleColumns = new ArrayList<String>();
        if (visibleColumns != null) {
            for (VariableBean bean : queryVars) {
                visibleColumns.add(bean.getName());
            }
        }
        ArrayList<_FilterItem> potentialRemovals = new ArrayList<_FilterItem>();
        int itemCount = filterItems.size();
        for (int i = 0; i < itemCount; i++) {
            _FilterItem filterItem = filterItems.get(i);
            // remove the automatically created filter fields that are not found in columns
            boolean columnFilter = filterItem.isColumnFilter();
            // A column filter is dropped only when no other filter depends on it and its query
            // variable is not a result column. A parent filter is therefore kept even when its
            // column is hidden.
            if (!filterItem.hasChildren() && columnFilter && visibleColumns.indexOf(filterItem.getQueryVariable()) == -1) {
                potentialRemovals.add(filterItem);
            } else {
                String columnId = filterItem.getColumnId();
                if (columnId != null) {
                    ColumnInfo info = columns.get(columnId);
                    if (info != null && info.label != null) {
                        filterItem.setTitle(info.label);
                    }
                }
                filterItem.addToJson(values);
            }
        }
        // Removal waits until after the indexed loop, so the list is not shortened while it is
        // being walked.
        for (_FilterItem filterItem : potentialRemovals) {
            filterItems.remove(filterItem);
        }

        // Only the filters that were kept are written as parameters; their values are already in
        // the defaults.
        writeParameterResources(reportBean, gadgetDefaults);
    }

    private class ColumnInfo {
        String id;
        String label;
    }

    public int size() {
        return filterItems.size();
    }

    public void addFilterItem(_FilterItem newFilterItem) {
        // Project filters are also listed separately so that computeCascading can index them by
        // domain.
        if (QueryBuilderParser.NodeFilterType.Projects == newFilterItem.getFilterType()) {
            projectFilters.add(newFilterItem);
        }
        String varName = newFilterItem.getDynamicVarName();
        // An item that already has a runtime name, like the limit-scope filter's "ProjectIds",
        // keeps it and does not use up a counter value.
        if (varName == null) {
            newFilterItem.setDynamicVarName(getNextVariableName());
        }
        filterItems.add(newFilterItem);
    }

    public String getNextVariableName() {
        // The counter starts at -1 and is incremented before use, so the first generated name ends
        // in 0.
        variableIndex++;
        return DYNAMIC_FILTER_VARIABLE_PREFIX + variableIndex;
    }

    public _FilterItem findFilterByPropertyName(String propertyName) {
        // Returns the first match in insertion order, or null when none match.
        for (_FilterItem filterItem : filterItems) {
            if (filterItem.matchesPropertyOf(propertyName)) {
                return filterItem;
            }
        }
        return null;
    }

    /**
     * Filters of these types take their choices from a project, so computeCascading gives them a
     * project filter as parent.
     */
    private static List<QueryBuilderParser.NodeFilterType> projectDependentTypes = Arrays.asList(  
            QueryBuilderParser.NodeFilterType.User,  
            QueryBuilderParser.NodeFilterType.Enumeration 
            );

    public boolean isProjectDependent(_FilterItem filterItem) {
        return projectDependentTypes.contains(filterItem.getFilterType());
    }

    public void computeCascading() {
        // When two project filters share a domain key, the later one in the list replaces the
        // earlier in this map.
        Map<String, _FilterItem> projectFiltersByDomain = new HashMap<String, _FilterItem>();
        for (_FilterItem filterItem : projectFilters) {
            projectFiltersByDomain.put(filterItem.getDomainKey(), filterItem);
            // Each project filter becomes a dependent of the limit-scope filter, but only when
            // that filter has been enabled.
            if (limitScopeProjectFilter != null) {
                filterItem.addParentFilter(limitScopeProjectFilter);
            }
        }
        for (_FilterItem filterItem : filterItems) {
            if (isProjectDependent(filterItem)) {
                String filterDomainKey = filterItem.getDomainKey();
                _FilterItem projectFilter = projectFiltersByDomain.get(filterDomainKey);
                // With no project filter in the same domain, the filter falls back to the
                // limit-scope filter; if that is absent too, it gets no parent.
                if (projectFilter == null) {
                    projectFilter = limitScopeProjectFilter;
                }
                if (projectFilter != null) {
                    filterItem.addParentFilter(projectFilter);
                }
            }
        }
    }

    private void writeParameterResources(ReportDefinitionBean reportBean, JSONObject gadgetDefaults) {
        // Sorting first makes each pass visit filters in sort order, so among filters that are
        // ready, lower orders get lower parameter indexes.
        sortFilters();

        Model model = reportBean.getReportDefinitionModel();
        Resource reportResource = model.getResource(reportBean.getReportDefinitionURL());
        HashMap<_FilterItem, Resource> filterToUriMap = new HashMap<_FilterItem, Resource>();
        // write unlocked report parameter types      
        int index = 0;

        // NOTE: this algorithm assumes that there are no dependency cycles in filters
        // because it uses a greedy algorithm to order the parameters:

        while (filterToUriMap.size() < filterItems.size()) {
            // Each pass writes every filter whose parents all have entries in the map. For
            // example, limit scope (order 0) becomes #reportparameter-0, and a user filter that
            // depends on it becomes #reportparameter-1 in the same pass.
            for (_FilterItem filterItem : filterItems) {
                // skip if we already made a parameter for this one
                if (filterToUriMap.containsKey(filterItem)) {
                    continue;
                }

                // see whether any of our parents haven't been written yet
                boolean okayToWrite = false;
                _FilterItem[] parentFilters = filterItem.getParentFilters();
                if (parentFilters.length == 0) {
                    okayToWrite = true;
                } else {
                    okayToWrite = true;
                    for (_FilterItem parentFilter : parentFilters) {
                        if (!filterToUriMap.containsKey(parentFilter)) {
                            // we can't write this filter yet because we don't have its parent
                            okayToWrite = false;
                            break;
                        }
                    }
                }

                if (okayToWrite) {
                    Resource filterUri = null;
                    // locked parameters are not written
                    if (!filterItem.isLocked()) {
                        // A locked filter still gets an entry, with a null resource, so its
                        // dependents can be written; they just get no dependsOn link to it.
                        filterUri = filterItem.writeParameterResource(reportBean, index);
                    }
                    filterToUriMap.put(filterItem, filterUri);
                    if (filterUri != null) {
                        // now we can add the parameter
                        reportResource.addProperty(SparqlReporting.reportParameter, filterUri);
                        // go back and associate any parents we have
                        for (_FilterItem parentFilterItem : parentFilters) {
                            Resource parentFilterRes = filterToUriMap.get(parentFilterItem);
                            if (parentFilterRes != null) {
                                // Every dependency link names the fixed query variable
                                // "@projects", whatever the parent filter is.
                                filterUri.addProperty(SparqlReporting.dependsOnParameter, parentFilterRes).addProperty(SparqlReporting.dependsOnParameterQueryVariable, "@projects"); //$NON-NLS-1$
                            }
                        }
                        // Only written parameters advance the index, so the fragment numbers stay
                        // consecutive even when locked filters are skipped.
                        index++;
                    }
                }
            }
        }

        // The defaults JSON is stored as a single string literal on the report resource.
        reportResource.addProperty(SparqlReporting.reportDefaults, gadgetDefaults.toString(false));
    }

    private void sortFilters() {
        Collections.sort(filterItems, new Comparator<_FilterItem>() {
            @Override
            public int compare(_FilterItem object1, _FilterItem object2) {
                // Sorts in ascending order. Collections.sort is stable, so filters with equal
                // orders keep the order in which they were added.
                return object1.getSortOrder() - object2.getSortOrder();
            }
        });
    }

    /**
     * The order of this list sets the default ordering; writeReportParameters may remove items
     * from it and sorts it in place.
     */
    private List<_FilterItem> filterItems = new ArrayList<_FilterItem>();
    /**
     * Stays null until setRuntimeValues is called; isBuilding depends on that.
     */
    private Map<String, ArrayList<String>> runtimeValues = null;
    private List<_FilterItem> projectFilters = new ArrayList<_FilterItem>();
    private LimitScopeFilterItem limitScopeProjectFilter = null;
    private int variableIndex = -1;
}
