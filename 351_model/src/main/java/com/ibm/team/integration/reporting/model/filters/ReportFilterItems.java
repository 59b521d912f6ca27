/*
 * Collects the filters of a report, gives each a dynamic variable name, links project-dependent
 * filters under project filters, and writes them as report parameter resources into the report
 * definition's RDF model. Filters arrive through addFilterItem and enableLimitScopeFilter. For
 * manual queries, createManualQueryReportParameters generates them instead, from the query's
 * variables and, for SQL text, from its SELECT, FROM and WHERE parts and template variables.
 * writeReportParameters reads the query builder output for column labels, prunes hidden column
 * filters, then calls writeParameterResources, which sorts the filters and emits each one only
 * after all its parents. Parent links, set by computeCascading, have to exist before writing for
 * dependencies to appear, and setRuntimeValues moves the instance out of building mode.
 */
package com.ibm.team.integration.reporting.model.filters;

import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.vocabulary.DCTerms;
import com.hp.hpl.jena.vocabulary.RDF;
import com.ibm.team.integration.reporting.common.exceptions.ModelHandleException;
import com.ibm.team.integration.reporting.common.metamodel.IMetaModel;
import com.ibm.team.integration.reporting.common.metamodel.IMetaModelManager;
import com.ibm.team.integration.reporting.common.metamodel.IMetaProperty;
import com.ibm.team.integration.reporting.common.metamodel.IMetaType;
import com.ibm.team.integration.reporting.model.beans.EndpointBean;
import com.ibm.team.integration.reporting.model.beans.QueryBean;
import com.ibm.team.integration.reporting.model.beans.ReportDefinitionBean;
import com.ibm.team.integration.reporting.model.beans.TemplateVariableBean;
import com.ibm.team.integration.reporting.model.beans.VariableBean;
import com.ibm.team.integration.reporting.model.exceptions.SPARQLRuntimeException;
import com.ibm.team.integration.reporting.model.querybuilder.QueryBuilderConstants;
import com.ibm.team.integration.reporting.model.querybuilder.QueryBuilderParser;
import com.ibm.team.integration.reporting.model.querybuilder.QueryBuilderParser.NodeFilterType;
import com.ibm.team.integration.reporting.model.utils.JSONUtils;
import com.ibm.team.integration.reporting.model.utils.StringUtils;
import com.ibm.team.integration.reporting.model.utils.Utils;
import com.ibm.team.integration.reporting.model.vocabulary.SparqlReporting;
import com.ibm.team.jfs.app.ServletThreadContext;
import com.ibm.team.json.JSONArray;
import com.ibm.team.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.TextNode;

/**
 * Instance state is the ordered filter list, the subset of project filters, the optional
 * limit-scope filter and the counter behind generated variable names.
 */
public class ReportFilterItems {
	
	/**
	 * Generated names use this same text, e.g. parmVar_0 for the first name handed out by
	 * getNextVariableName.
	 */
	public static final String DYNAMIC_FILTER_VARIABLE_PREFIX = "parmVar_";

	/**
	 * Filter types that computeCascading places under a project filter or the limit-scope filter,
	 * which gives them a dependsOnParameter link when written.
	 */
	private static List<NodeFilterType> projectDependentTypes = Arrays.asList(new NodeFilterType[] { NodeFilterType.User, NodeFilterType.Enumeration });

	/**
	 * One report filter holds identifiers read from its query builder JSON node, a title,
	 * locked/required/column flags, selected values, and two-way parent/dependent links used to
	 * order and connect parameter resources.
	 */
	public static class _FilterItem {

		/**
		 * A null node leaves every field at its default, so id, query variable, column id, domain
		 * key and title stay null. The domain key joins the node's domain and its filter domain
		 * label with QueryBuilderConstants.underscore, and computeCascading matches filters to
		 * project filters by this key.
		 */
		public _FilterItem(JsonNode filterNode) {
			if (filterNode != null) {
				String[] ids = JSONUtils.getStrings(filterNode, QueryBuilderConstants.id, QueryBuilderConstants.variableName,
						QueryBuilderConstants.domain);
				this.id = ids[0];
				this.queryVar = ids[1];
				this.filterTitle = extractTitle(filterNode);
				this.locked = isLocked(filterNode);
				this.required = isRequired(filterNode);
				this.columnId = computeColumnId(filterNode);
				this.domainKey = ids[2] + QueryBuilderConstants.underscore + QueryBuilderParser.getFilterDomainLabel(filterNode);
			}
		}
		
		public boolean isLocked() {
			return this.locked;
		}
		
		public boolean isRequired() {
			return this.required;
		}
        
		public void setRequired(boolean flag) {
			this.required = flag;
		}
		
		public boolean isColumnFilter() {
			return this.isColumnFilter;
		}
		
		public void setColumnFilter(boolean flag) {
			this.isColumnFilter = flag;
		}
		
		/**
		 * propertyName is a public field not assigned in this class; while it is null nothing
		 * matches, not even a null argument.
		 */
		public boolean matchesPropertyOf(String propertyName) {
			if (this.propertyName == null) {
				return false;
			}
			return this.propertyName.equals(propertyName);
		}
		
		/**
		 * Builds the parameter resource at the given index and attaches the variable name, the
		 * string-template kind and the title. The required flag is written, as the text "true",
		 * only when set, so an optional filter has no required property at all.
		 */
		public Resource writeParameterResource(ReportDefinitionBean report, int paramIndex) {
			Resource reportParam = createReportParameterResource(report, paramIndex);
			reportParam.addProperty(SparqlReporting.reportQueryVariable, getDynamicVarName())
					.addProperty(SparqlReporting.reportQueryVariableKind, SparqlReporting.stringTemplateKind)
					.addProperty(DCTerms.title, getTitle());
			if (isRequired()) {
				reportParam.addProperty(SparqlReporting.required, Boolean.toString(isRequired()));
			}
			return reportParam;
		}
		
		public void setSortOrder(int i) {
			this.sortOrder = i;
		}

		public int getSortOrder() {
			return this.sortOrder;
		}

		public void addValue(String s) {
			this.values.add(s);
		}

		public void addValues(ArrayList<String> v) {
			this.values.addAll(v);
		}

		/**
		 * The filter value may be a JSON array or a single string; any other node kind, or a
		 * missing value, adds nothing. Jackson's getTextValue yields null for non-text array
		 * entries, so a number in the array is added as null.
		 */
		public void addValues(JsonNode filterNode) {
			JsonNode node = filterNode.get(QueryBuilderConstants.filterValue);
			if ((node instanceof ArrayNode)) {
				ArrayNode valuesNode = (ArrayNode) filterNode.get(QueryBuilderConstants.filterValue);
				if (valuesNode != null) {
					for (int i = 0; i < valuesNode.size(); ++i) {
						JsonNode valueNode = valuesNode.get(i);
						if (valueNode != null) {
							addValue(valueNode.getTextValue());
						}
					}
				}
			} else if ((node instanceof TextNode)) {
				TextNode textValueNode = (TextNode) node;
				addValue(textValueNode.getTextValue());
			}
		}

		public String getQueryVariable() {
			return this.queryVar;
		}

		public String getDynamicVarName() {
			return this.runtimeVar;
		}
		
		public String getId() {
			return this.id;
		}

		public String getDomainKey() {
			return this.domainKey;
		}

		public String getColumnId() {
			return this.columnId;
		}

		public void setDynamicVarName(String name) {
			this.runtimeVar = name;
		}

		public String getTitle() {
			return this.filterTitle;
		}

		public void setTitle(String title) {
			this.filterTitle = title;
		}

		public QueryBuilderParser.NodeFilterType getFilterType() {
			return this.filterType;
		}

		public void setFilterType(QueryBuilderParser.NodeFilterType type) {
			this.filterType = type;
		}

		/**
		 * Always false.
		 */
		public boolean getVariableId() {
			return false;
		}

		/**
		 * Records the link on both sides: this filter gains a parent and the parent gains this
		 * filter as a dependent, which hasChildren then reports. Because both ends are sets,
		 * repeating a call with the same filter adds nothing.
		 */
		public void addParentFilter(_FilterItem f) {
			this.parentFilters.add(f);
			f.dependents.add(this);
		}

		public boolean hasChildren() {
			if (this.dependents.size() > 0) {
				return true;
			}
			return false;
		}

		/**
		 * Returns a fresh array, so callers can't change the parent set through it.
		 */
		public _FilterItem[] getParentFilters() {
			return (_FilterItem[]) this.parentFilters.toArray(new _FilterItem[0]);
		}

		public boolean hasParents() {
			if (this.parentFilters.size() > 0) {
				return true;
			}
			return false;
		}

		/**
		 * Stores the collected values as a JSON array under the dynamic variable name; a later
		 * filter with the same name overwrites the earlier entry.
		 */
		public void addToJson(JSONObject json) {
			JSONArray list = new JSONArray();
			list.addAll(this.values);
			json.put(this.runtimeVar, list);
		}

		/**
		 * The parameter URI is the report definition URI plus "#reportparameter-" and the index,
		 * e.g. index 2 gives ...#reportparameter-2. Returns null when the report has no definition
		 * model.
		 */
		protected Resource createReportParameterResource(ReportDefinitionBean report, int paramIndex) {
			Resource reportDefinition = report.getReportDefinition();
			String reportDefinitionUrl = reportDefinition.getURI();
			Model reportModel = report.getReportDefinitionModel();
			if (reportModel == null) {
				return null;
			}
			Resource reportParam = reportModel.createResource(reportDefinitionUrl + REPORT_PARAMETER_FRAGMENT + paramIndex);
			reportParam.addProperty(RDF.type, SparqlReporting.ReportParameter);
			return reportParam;
		}

		/**
		 * A missing label gives an empty title; a label that is not a JSON string gives null.
		 */
		public static String extractTitle(JsonNode filterNode) {
			JsonNode node = filterNode.get(QueryBuilderConstants.filterLabel);
			if (node == null) {
				return "";
			}
			return node.getTextValue();
		}

		/**
		 * Joins id, domain and domain label with "_" into the key that writeReportParameters also
		 * computes for each result column, so filters and columns meet on the same key. A missing
		 * domain label falls back to the parser's filter domain label.
		 */
		public static String computeColumnId(JsonNode filterNode) {
			String[] parts = JSONUtils.getStrings(filterNode, QueryBuilderConstants.id, QueryBuilderConstants.domain,
					QueryBuilderConstants.domainLabel);
			if (parts[2] == null) {
				parts[2] = QueryBuilderParser.getFilterDomainLabel(filterNode);
			}
			return StringUtils.join(parts, "_");
		}

		/**
		 * Only a JSON string that Boolean.parseBoolean accepts, "true" in any case, makes the
		 * filter locked. A JSON boolean true has no text value and therefore reads as false.
		 */
		public static boolean isLocked(JsonNode filterNode) {
			JsonNode node = filterNode.get(QueryBuilderConstants.filterLocked);
			if (node == null) {
				return false;
			}
			String s = node.getTextValue();
			if (s == null) {
				return false;
			}
			return Boolean.parseBoolean(s);
		}
		
		/**
		 * Same rule as isLocked: only a string "true", in any case, marks the filter required.
		 */
		public static boolean isRequired(JsonNode filterNode) {
			JsonNode node = filterNode.get(QueryBuilderConstants.filterRequired);
			if (node == null) {
				return false;
			}
			String s = node.getTextValue();
			if (s == null) {
				return false;
			}
			return Boolean.parseBoolean(s);
		}

		/**
		 * Case-sensitive exact comparison with the node's filter type text; missing or non-string
		 * types never match.
		 */
		public static boolean isNodeType(JsonNode filterNode, String type) {
			JsonNode node = filterNode.get(QueryBuilderConstants.filterType);
			if (node == null) {
				return false;
			}
			String s = node.getTextValue();
			if (s == null) {
				return false;
			}
			return s.equals(type);
		}

		public  static final String REPORT_PARAMETER_FRAGMENT = "#reportparameter-";

		private String id = null;
		private String queryVar = null;
		private String domainKey = null;
		private String columnId = null;
		/**
		 * Stays -1 until setSortOrder; writeParameterResources sorts ascending, so unset filters
		 * come before any with a non-negative order.
		 */
		private int sortOrder = -1;
		public String propertyName;
		private String filterTitle;
		/**
		 * Name of the report query variable for this filter, assigned by addFilterItem or by the
		 * manual-query builder.
		 */
		private String runtimeVar;
		/**
		 * writeReportParameters drops a column filter when its variable isn't an output column and
		 * nothing depends on it.
		 */
		private boolean isColumnFilter = false;
		private boolean locked = false;
		private boolean required = false;
		/**
		 * Unknown until setFilterType; addFilterItem and computeCascading branch on this type.
		 */
		private QueryBuilderParser.NodeFilterType filterType = QueryBuilderParser.NodeFilterType.Unknown;
		private HashSet<_FilterItem> parentFilters = new HashSet<_FilterItem>();
		private HashSet<_FilterItem> dependents = new HashSet<_FilterItem>();
		private ArrayList<String> values = new ArrayList<String>();
	}

	public LimitScopeFilterItem getGlobalDynamicProjectFilter() {
		return this.limitScopeProjectFilter;
	}

	/**
	 * Creates the limit-scope filter on the first call only and adds it to the list, where it
	 * receives a generated variable name. Later calls return the same object and ignore their
	 * locale and sort order.
	 */
	public LimitScopeFilterItem enableLimitScopeFilter(Locale locale, int sortOrder) {
		if (this.limitScopeProjectFilter == null) {
			this.limitScopeProjectFilter = new LimitScopeFilterItem(locale);
			this.limitScopeProjectFilter.setSortOrder(sortOrder);
			addFilterItem(this.limitScopeProjectFilter);
		}
		return this.limitScopeProjectFilter;
	}
	
	private LimitScopeFilterItem limitScopeProjectFilter = null;
	
	/**
	 * Replaces any values held before; the map is keyed by variable name, as getRuntimeValues
	 * reads it.
	 */
	public void setRuntimeValues(Map<String, String[]> params) throws SPARQLRuntimeException {
		this.runtimeValues = Utils.getRuntimeVarsFromParameterMap(params, true);
	}

	/**
	 * Null both before setRuntimeValues and for a name with no values.
	 */
	public ArrayList<String> getRuntimeValues(String name) {
		if (this.runtimeValues == null) {
			return null;
		}
		return (ArrayList<String>) this.runtimeValues.get(name);
	}

	/**
	 * True until setRuntimeValues has stored a map.
	 */
	public boolean isBuilding() {
		if (this.runtimeValues == null) {
			return true;
		}
		return false;
	}
	
	/**
	 * Does nothing for a null query. Otherwise column labels from the query builder output
	 * override filter titles, the defaults JSON collects each kept filter's values, and
	 * writeParameterResources emits everything into the report model.
	 */
	public void writeReportParameters(ReportDefinitionBean report, QueryBean query) {
		Hashtable<String, ColumnInfo> columnInfos = new Hashtable<String, ColumnInfo>();
		Map<String, String> nameToLabelMap = new HashMap<String, String>();
		String domainPrefix = null;

		if (query == null) {
			return;
		}
		
		// read the query builder output and process the column info
		try {
			String qboSrc = query.getQueryBuilderOutput();
			ObjectMapper mapper = new ObjectMapper();
			JsonNode qbo = mapper.readTree(qboSrc);
			JsonNode queryBuilder = qbo.get(QueryBuilderConstants.queryBuilder);
			JsonNode columnsNode = queryBuilder.get(QueryBuilderConstants.resultColumns);
			if (columnsNode.isArray()) {
				for (int c = 0; c < columnsNode.size(); c++) {
					JsonNode column = columnsNode.get(c).get(QueryBuilderConstants.resultColumn);
					ColumnInfo info = new ColumnInfo();
					info.id = _FilterItem.computeColumnId(column);
					info.label = column.get(QueryBuilderConstants.customLabel).getTextValue();
					columnInfos.put(info.id, info);

					// for manual query, create a map(variable name to column label)
					String name = JSONUtils.getString(column, QueryBuilderConstants.variableName);
					if (name != null && info.label != null)
						nameToLabelMap.put(name, info.label);

					// For manual query, query column info doesn't contain metamodel domain label
					if (domainPrefix == null) {
						String domain = JSONUtils.getString(column, QueryBuilderConstants.domain);
						if (domain != null) {
							domainPrefix = domain;
							if (!query.isSparqlQuery()) {
								int i = domainPrefix.indexOf(':');
								if (i > 0)
									domainPrefix = domainPrefix.substring(0, i + 1);
							} 
						}
					}
				}
			}
		} catch (Exception e) {
		}
		
		// Written to the report as {"version":"2.0","values":{...}}, where values maps each kept
		// filter's variable name to its selected values.
		JSONObject gadgetDefaults = new JSONObject();
		gadgetDefaults.put("version", "2.0");
		JSONObject values = new JSONObject();
		gadgetDefaults.put("values", values);
		
		// Names of the query's output variables; a column filter survives only when its query
		// variable is among them.
		List<VariableBean> queryVars = query.getDataTypes();
		ArrayList<String> visibleColumns = new ArrayList<String>();
		if (visibleColumns != null) {
			for(VariableBean var : queryVars) {
				visibleColumns.add(var.getName());
			}
		}
		
		// manual query, generate list of filters by parsing query
		if (query.isManual()) {
			this.filterItems = createManualQueryReportParameters(query, nameToLabelMap, domainPrefix);
			writeParameterResources(report, gadgetDefaults);
			return;
		}

		// Removals are collected and applied after the indexed loop so the loop bound and indices
		// stay valid.
		ArrayList<_FilterItem> filtersToRemove = new ArrayList<_FilterItem>();
		int itemCount = this.filterItems.size();
		for (int fi = 0; fi < itemCount; ++fi) {
			_FilterItem f = this.filterItems.get(fi);
			// Filters with dependents are kept even when hidden, because writeParameterResources
			// writes a filter only after all its parents; removing a parent would leave its
			// dependents waiting forever.
			if (!f.hasChildren() && f.isColumnFilter() && visibleColumns.indexOf(f.getQueryVariable()) == -1) {
				// remove column filters that are not shown in the output table
				// unless they are advanced dependent filters
				filtersToRemove.add(f);
			} else {
				String columnId = f.getColumnId();
				if (columnId != null) {
					ColumnInfo info = (ColumnInfo)columnInfos.get(columnId);
					// use the custom label from QBO
					if (info != null && info.label != null) {
						f.setTitle(info.label);
					}
				}
				// Only kept filters add their values to the defaults.
				f.addToJson(values);
			}
		}
		// remove columns filters that are not visible in output table
		for(_FilterItem f : filtersToRemove) {
			this.filterItems.remove(f);
		}
		writeParameterResources(report, gadgetDefaults);
	}

	/**
	 * Case-insensitive search for keyWord as a whole word from startFromIndex. A match after
	 * position 0 needs whitespace right before it and no letter or digit right after; a match at
	 * position 0 counts only when whitespace follows. For example, in "select a from t" the word
	 * "FROM" is found at 9, while in "SELECT x,FROM_T" it isn't, because a comma precedes it.
	 * Returns -1 when nothing matches.
	 */
	private static int indexOfWholeWord(String sqlString, String keyWord, int startFromIndex) {
		// normalize the search keyWord to uppercase
		keyWord = keyWord.toUpperCase();
		String s = sqlString.toUpperCase();
		int index = startFromIndex;
		do {
			index = s.indexOf(keyWord, index);
			if (index > 0) {
				int left = index - 1;
				int right = index + keyWord.length();
				boolean found = true;
				if (left >= 0) {
					if (!Character.isWhitespace(s.charAt(left)))
						found = false;
				}
				if (right < s.length()) {
					if (Character.isLetterOrDigit(s.charAt(right)))
						found = false;
				}
				if (found) {
					return index;
				}
			} else {
				if (index != 0) {
					return index;
				}
				int right = index + keyWord.length();
				if(right < s.length()) {
					if(Character.isWhitespace(s.charAt(right)))
						return index;
				}
			}
			// Skips past the rejected match and searches again.
			index += keyWord.length();
		} while (index != -1);
		return index;
	}

	/**
	 * Builds one filter per query variable, plus required filters for leftover template variables;
	 * template SPARQL queries yield none. For SQL, the text between SELECT and FROM (or WHERE, or
	 * the end) gives the select elements, and the text from FROM up to WHERE gives the from
	 * clause. For example, "SELECT T1.NAME, T1.ID FROM APP.ITEMS T1 WHERE T1.ID = $id$" yields
	 * elements "T1.NAME" and "T1.ID" and the from clause "FROM APP.ITEMS T1 ".
	 */
	private List<_FilterItem> createManualQueryReportParameters(QueryBean query, Map<String, String> nameToLabelMap, String domainPrefix) {
		List<_FilterItem> filters = new ArrayList<_FilterItem>();

		if (query.isTemplate()) {
			if (query.isSparqlQuery()) {
				return filters;
			}
		}

		List<VariableBean> variables = query.getDataTypes();
		String queryString = query.getQueryString();
		int selectIndex = indexOfWholeWord(queryString, "SELECT", 0);
		String selectClause = null;
		String fromClause = null;
		List<String> selectElements = null;
		// Keys are output column names whose WHERE expression mentions a template variable; values
		// are those template variables.
		Map<String, TemplateVariableBean> variableNameToTemplateVarNameMap = new HashMap<String, TemplateVariableBean>();
		Map<TemplateVariableBean, String> templateVarToColumnNameMap = new HashMap<TemplateVariableBean, String>();
		// Template variables still without a filter; entries are removed as variable filters take
		// them over, and the rest get their own required filters at the end.
		List<TemplateVariableBean> templateVariables = new ArrayList<TemplateVariableBean>();
		
		if (!query.isSparqlQuery()) {
			if (selectIndex >= 0) {
				selectIndex += "SELECT".length();
				int fromIndex = indexOfWholeWord(queryString, "FROM", selectIndex);
				int whereIndex = indexOfWholeWord(queryString, "WHERE", selectIndex);
				if (fromIndex != -1) {
					selectClause = queryString.substring(selectIndex, fromIndex);
					int endIndex = whereIndex != -1 ? whereIndex : queryString.length();
					fromClause = queryString.substring(fromIndex, endIndex);
				} else {
					int endIndex = whereIndex != -1 ? whereIndex : queryString.length();
					selectClause = queryString.substring(selectIndex, endIndex);
				}

				selectElements = findSelectElements(selectClause);
				
				// build variable name to template variable name map
				if(whereIndex != -1){
					List<TemplateVariableBean> tempVars = query.getTemplateVariables();
					if(tempVars != null && !tempVars.isEmpty()) {
						templateVariables.addAll(tempVars);
						String whereStatement = queryString.substring(whereIndex);
						variableNameToTemplateVarNameMap = buildVariableNameToTemplateVarNameMap(query, selectElements, whereStatement, templateVarToColumnNameMap);
					}
				}
			}
		}
		
		// The metamodel manager comes from the servlet context attribute "metamodel" of the
		// current request. With no request it stays null, getMetaType then returns null, and no
		// filter is typed as an enumeration.
		IMetaModelManager metaModelManager = null;
		if (metaModelManager == null) {
			HttpServletRequest request = ServletThreadContext.getCurrent().getServletRequest();
			if (request != null) {
				metaModelManager = (IMetaModelManager) request.getServletContext().getAttribute("metamodel");
			}
		}
		
		Map<String, String> tableIdToNameMap = new HashMap<String, String>();
		for (VariableBean var : variables) {
			NodeFilterType filterType = NodeFilterType.Text;
			
			String type = var.getType();
			String name = var.getName();
			String id = name;
			String filterName = name;
			String label = nameToLabelMap.get(name);
			if (label == null)
			    label = name;
			
			boolean isDateType = false;
			if (type.equals("xsd:date") || type.equals("xsd:dateTime"))
				isDateType = true;

			// For SPARQL, the domain is the prefix taken from the first column, or the variable
			// name when there is none.
			String domain = name;
			if (query.isSparqlQuery()) {
				// for RDF SPARQL query
				if (domainPrefix != null)
					domain = domainPrefix;
			} else {
				// for SQL query
				String tableName = null;
				// Resolves the select element's table alias, e.g. "T1" for variable NAME, then the
				// table name standing before that alias in the FROM clause, "APP.ITEMS". Names
				// found are cached per alias.
				String tableId = getSqlTableId(name, selectElements);
				if (tableId != null) {
					tableName = tableIdToNameMap.get(tableId);
					if (tableName == null && fromClause != null) {
						tableName = findSqlTableName(tableId, fromClause);
						if (tableName != null)
							tableIdToNameMap.put(tableId, tableName);
					}
				}
				// unable to determine the table name, continue to next variable
				if (tableName == null)
					continue;

				domain = tableName;
				// With prefix "p:", table "APP.ITEMS" and variable "NAME", the domain becomes
				// "p:APP.ITEMS" and the id "p:APP.ITEMS.NAME"; ids that already contain a colon
				// are kept as they are.
				if (domainPrefix != null) {
					domain = domainPrefix + domain;
					if (id.indexOf(':') == -1) {
						id = domain + '.' + id;						
					}
					
					IMetaProperty metaProp = findMetaProperty(metaModelManager, query, domain, id);
					// An enumeration property makes this an enumeration filter. When that property
					// has an id-equivalent property, the last dotted segment of its column is
					// appended to the variable name after a tab, e.g. NAME, a tab, then STATE_ID.
					if (metaProp != null && metaProp.isEnumerationProperty()) {
						IMetaProperty idProp = metaProp.getIdEquivalentProperty();
						if(idProp != null) {
							String columnId = idProp.getColumn();
							int i = columnId.lastIndexOf('.');
							if (i != -1)
								columnId = columnId.substring(i + 1);
							filterName = filterName + '\t' + columnId;
						}
						filterType = NodeFilterType.Enumeration;
					}
				}
			}

			// The filter node is assembled as JSON text; each writeNameValue call leaves a
			// trailing comma, which the final setCharAt turns into the closing brace.
			StringBuffer sb = new StringBuffer();
			sb.append('{');
			writeNameValue(sb, QueryBuilderConstants.id, id);
			writeNameValue(sb, QueryBuilderConstants.variableName, name);
			writeNameValue(sb, QueryBuilderConstants.variableType, type);
			writeNameValue(sb, QueryBuilderConstants.domain, domain);
			writeNameValue(sb, QueryBuilderConstants.domainLabel, name);
			// manual query parameter replacement
			TemplateVariableBean templateVar = variableNameToTemplateVarNameMap.get(name);
			// A variable whose column is compared with a template variable becomes a required
			// filter, named and labelled after the template variable, and that template variable
			// is taken off the leftover list.
			if(templateVar != null) {
				String templateVarName = templateVar.getName();
				// if required template, make it dynamic
				if (templateVarName != null){
					writeNameValue(sb, QueryBuilderConstants.filterRequired, Boolean.TRUE.toString());
					filterName = templateVarName;
					templateVariables.remove(templateVar);
					label = filterName;
				}
			}
			writeNameValue(sb, QueryBuilderConstants.filterLabel, label);
			sb.setCharAt(sb.length() - 1, '}');

			// When the text does not load as JSON, the variable is skipped.
			JsonNode node = JSONUtils.load(sb.toString());
			if (node != null) {
				_FilterItem filter;
				// Enumeration detection takes precedence over the xsd:date and xsd:dateTime check,
				// so a date-typed enumeration gets an enumeration filter.
				if(NodeFilterType.Enumeration == filterType) {
					filter = new EnumerationFilterItem(node, false);
				} else if (isDateType) {
					filter = new DateRangeFilterItem(node);
				} else
					filter = new TextFilterItem(node);
				filter.setDynamicVarName(filterName);
				filters.add(filter);
			}
		}
		
		// SPARQL queries, and queries whose template variables were all taken over, stop here.
		if(query.isSparqlQuery() || templateVariables.isEmpty()) {
			return filters;
		}
		
		// Leftover template variables, those not tied to an output column, each get a required
		// text or enumeration filter named after the template variable.
		for(TemplateVariableBean tempVar : templateVariables) {
			String name = tempVar.getName();
			String type = tempVar.getDataType();
			String id = name;
			String domain = id;
			NodeFilterType filterType = NodeFilterType.Text;
			
			String columnName = templateVarToColumnNameMap.get(tempVar);
			// A recorded column such as "T1.ID" becomes domain "p:APP.ITEMS" and id
			// "p:APP.ITEMS.ID" only if alias T1 was resolved during the variable loop and a prefix
			// exists; otherwise id and domain stay the template variable name.
			if(columnName != null) {
				int dotIndex = columnName.indexOf('.');
				if (dotIndex != -1) {
					String tableName = tableIdToNameMap.get(columnName.substring(0, dotIndex));
					if(tableName != null && domainPrefix != null) {
						domain = domainPrefix + tableName;
						id = domain + columnName.substring(dotIndex);
						IMetaProperty metaProp = findMetaProperty(metaModelManager, query, domain, id);
						if (metaProp != null && metaProp.isEnumerationProperty()) {
							filterType = NodeFilterType.Enumeration;
						}
					}
				}
			}

			StringBuffer sb = new StringBuffer();
			sb.append('{');
			writeNameValue(sb, QueryBuilderConstants.id, id);
			writeNameValue(sb, QueryBuilderConstants.variableName, name);
			writeNameValue(sb, QueryBuilderConstants.variableType, type);
			writeNameValue(sb, QueryBuilderConstants.domain, domain);
			writeNameValue(sb, QueryBuilderConstants.domainLabel, name);
			writeNameValue(sb, QueryBuilderConstants.filterLabel, name);
			writeNameValue(sb, QueryBuilderConstants.filterRequired, Boolean.TRUE.toString());
			sb.setCharAt(sb.length() - 1, '}');

			JsonNode node = JSONUtils.load(sb.toString());
			if (node == null)
				continue;
			
			_FilterItem filter;
			if(filterType == NodeFilterType.Enumeration) {
				filter = new EnumerationFilterItem(node, false);
			} else {
				filter = new TextFilterItem(node);
			}
			filter.setDynamicVarName(name);
			filters.add(filter);
		}
				
		return filters;
	}
	
	/**
	 * Splits the WHERE text into simple expressions. Whitespace and parentheses become spaces,
	 * then the text is cut on " AND " and each part on " OR ", matching only uppercase operators.
	 * For example, "WHERE (T1.ID = $id$) AND T1.X = 1" gives "WHERE  T1.ID = $id$ " and "T1.X =
	 * 1". Each template variable is then matched to an output column, or else to the column named
	 * in its first expression.
	 */
	private static Map<String, TemplateVariableBean> buildVariableNameToTemplateVarNameMap(QueryBean query, List<String> selectElements, String sqlWhereStatement, Map<TemplateVariableBean, String> templateVarToColumnNameMap){
		Map<String, TemplateVariableBean> variableNameToTemplateVarNameMap = new HashMap<String, TemplateVariableBean>();
		
		List<TemplateVariableBean> templateVars = query.getTemplateVariables();
		if(templateVars == null || templateVars.size() <= 0 || sqlWhereStatement == null){
			return variableNameToTemplateVarNameMap;
		}
		
		StringBuffer sb = new StringBuffer();
		for(int i=0 ; i<sqlWhereStatement.length(); i++) {
			char ch = sqlWhereStatement.charAt(i);
			if (Character.isWhitespace(ch) || ch == '(' || ch == ')') {
				ch = ' ';
			}
			sb.append(ch);
		}
		sqlWhereStatement = sb.toString();		
		
		List<String> andExpressions = new ArrayList<String>();
		String operator = " AND ";
		int i;
		do {
			i = sqlWhereStatement.indexOf(operator);
			if (i != -1) {
				andExpressions.add(sqlWhereStatement.substring(0, i));
				sqlWhereStatement = sqlWhereStatement.substring(i + operator.length());
			}
		} while (i != -1);
		andExpressions.add(sqlWhereStatement);
		
		List<String> expressions = new ArrayList<String>();
		operator = " OR ";
		for(String andExp : andExpressions) {
			do {
				i = andExp.indexOf(operator);
				if (i != -1) {
					expressions.add(andExp.substring(0, i));
					andExp = andExp.substring(i + operator.length());
				}
			} while (i != -1);
			expressions.add(andExp);
		}
		
		templateVars:
		for(TemplateVariableBean templateVar : templateVars) {
			String templateVarName = templateVar.getName();
			String columnName = findAssociatedColumn(templateVarName, selectElements, expressions );
			if (columnName != null) {
				variableNameToTemplateVarNameMap.put(columnName, templateVar);
			} else {
				// only the first expression that mentions the template variable is examined
				String name = '$' + templateVarName + '$';
				for(String exp: expressions) {
					if(exp.indexOf(name) == -1) {
						continue;
					}
					// The column name is the run of letters, digits and underscores around the
					// first dot in that expression, e.g. "T1.ID" from "WHERE  T1.ID = $id$ ". With
					// no dot, or a dot at position 0, the template variable gets no column.
					int dotIndex = exp.indexOf('.');
					if(dotIndex <= 0) {
						continue templateVars;
					}
					for (i = dotIndex; i > 0; --i) {
						char ch = exp.charAt(i-1);
						if (!Character.isLetterOrDigit(ch) && ch != '_') {
							break;
						}
					}
					int start = i;
					for(i = dotIndex; i < exp.length() - 1; ++i) {
						char ch = exp.charAt(i+1);
						if(!Character.isLetterOrDigit(ch) && ch != '_') {
							break;
						}
					}
					String columnId = exp.substring(start, i + 1);
					templateVarToColumnNameMap.put(templateVar, columnId);
					continue templateVars;
				}
			}
		}
		
		return variableNameToTemplateVarNameMap;
	}
	
	/**
	 * Among the expressions mentioning $name$, the first one containing the text of any select
	 * element decides, and that element is returned after its last dot, e.g. "T1.ID" gives "ID".
	 * Matching is plain substring containment, so "T1.ID" also matches inside "T1.IDX".
	 */
	private static String findAssociatedColumn(String templateVarName, List<String> selectElements, List<String> expressions){
		String name = '$'+ templateVarName + '$';
		
		expressions:
		for(String exp : expressions){
			int i = exp.indexOf(name);
			if(i != -1) {
				for(String varName : selectElements) {
					int foundIndex = exp.indexOf(varName);
					if (foundIndex != -1) {
						int index = varName.lastIndexOf('.');
						if (index != -1) {
							return varName.substring(index + 1);
						} else {
							return varName;
						}
					}
				}
				continue expressions;
			}
		}
		return null;
	}
	
	/**
	 * Returns null when no metatype is found or the lookup throws ModelHandleException. SPARQL ids
	 * are looked up as short ids; SQL ids have colons replaced by slashes, e.g. "p:APP.ITEMS.NAME"
	 * becomes "p/APP.ITEMS.NAME".
	 */
	private static IMetaProperty findMetaProperty(IMetaModelManager metaModelManager, QueryBean query, String domain, String id) {
		try {
			IMetaType metaType  = getMetaType(query, domain, metaModelManager);
			if(metaType == null) {
				return null;
			}
			IMetaProperty metaProp;
			if (query.isSparqlQuery()) {
				// for RDF SPARQL query
				metaProp = metaType.getPropertyForShortId(id, null);
			} else {
				// for SQL query
				metaProp = metaType.getProperty(id.replace(":", "/"), null, true);
			}
			return metaProp;

		} catch (ModelHandleException e) {
		}
		return null;

	}
	
	/**
	 * Requires a manager and a colon after the first character of the domain. For SQL,
	 * "p:APP.ITEMS" selects the metamodel for "p/" and the type "p/APP.ITEMS".
	 */
	private static IMetaType getMetaType(QueryBean query, String domainId, IMetaModelManager metaModelManager) throws ModelHandleException {
		IMetaType metaType = null;
		EndpointBean endPoint = query.getEndpoint();
		int colon = domainId.indexOf(":");
		if (colon > 0 && metaModelManager != null) {
			if (query.isSparqlQuery()) {
				metaType = metaModelManager.getTypeForShortId(endPoint, domainId);
			} else {
				IMetaModel metaModel = metaModelManager.getMetaModel(endPoint, domainId.substring(0, colon) + "/");
				if (metaModel != null)
					metaType = metaModel.getTypeByURI(domainId.replace(":", "/"));
			}
		}
		return metaType;
	}

	/**
	 * Splits on commas outside parentheses and trims each element. Elements with "(" after their
	 * first character, such as "UPPER(T1.NAME)", are dropped, and an empty element, as in "A,,B",
	 * ends the scan.
	 */
	private List<String> findSelectElements(String selectStatement) {
		List<String> elements = new ArrayList<String>();
		int count = selectStatement.length();
		int start = 0;
		while (start < count) {
			int end = endIndexOfSelectElement(selectStatement, start);
			if (end <= start) {
				break;
			}
			// Get the select element
			String element = selectStatement.substring(start, end).trim();
			start = end + 1;
			// Skip table name with function, such as UPPER(), AVG()
			if (element.indexOf('(') > 0)
				continue;
			elements.add(element);
		}
		return elements;
	}

	/**
	 * Returns the index of the first comma at nesting depth zero or below from start, or the
	 * length when there is none.
	 */
	private int endIndexOfSelectElement(String selectStatement, int start) {
		int openParenthesisCount = 0;
		int count = selectStatement.length();
		for (int i = start; i < count; i++) {
			char ch = selectStatement.charAt(i);
			if (ch == ',') {
				if (openParenthesisCount <= 0) {
					return i;
				}
			} else if (ch == '(') {
				openParenthesisCount++;
			} else if (ch == ')') {
				openParenthesisCount--;
			}
		}
		return count;
	}

	/**
	 * Finds the first remaining select element for the variable and returns its table alias. With
	 * "AS", the element must contain the name and the alias is taken before the last dot ahead of
	 * "AS"; otherwise ".NAME" must appear. For example, "DISTINCT T1.NAME" gives "T1", because the
	 * text before the dot is cut to its last word and stripped of parentheses. A "(" still left
	 * inside yields null.
	 */
	private static String getSqlTableId(String name, List<String> selectElements) {
		if (name == null || selectElements == null)
			return null;

		String tableId = null;
		String varName = name.toUpperCase();
		String dotName = '.' + varName;
		for (String element : selectElements) {
			int dotIndex;
			String s = element.toUpperCase();
			int asIndex = indexOfWholeWord(s, "AS", 0);
			if (asIndex != -1) {
				// Check variable name after "as"
				if (s.indexOf(varName) == -1)
					continue;
				dotIndex = s.lastIndexOf('.', asIndex);
			} else {
				dotIndex = s.indexOf(dotName);
			}
			if (dotIndex == -1)
				continue;

			tableId = s.substring(0, dotIndex).trim();
			int start = tableId.lastIndexOf(' ');
			if (start != -1) {
				tableId = tableId.substring(start + 1);
			}
			tableId = trimParenthesis(tableId);
			if (tableId.indexOf('(') != -1)
				return null;
			// Remove this element from list
			selectElements.remove(element);
			break;
		}
		return tableId;
	}

	/**
	 * Returns the whitespace-delimited word just before the alias in the FROM clause, e.g.
	 * "APP.ITEMS" for "T1" in "FROM APP.ITEMS T1 ". Returns null when the alias isn't a whole word
	 * there.
	 */
	private static String findSqlTableName(String tableId, String fromClause) {
		int end = indexOfWholeWord(fromClause, tableId, 0);
		if (end == -1)
			return null;
		for (--end; end > 0; --end) {
			char ch = fromClause.charAt(end);
			if (!Character.isWhitespace(ch))
				break;
		}
		int start = end;
		for (; start > 0; --start) {
			char ch = fromClause.charAt(start);
			if (Character.isWhitespace(ch)) {
				start++;
				break;
			}
		}
		return fromClause.substring(start, end + 1);
	}

	/**
	 * Strips leading "(" and whitespace and trailing ")" and whitespace, e.g. "( T1" gives "T1";
	 * null is returned unchanged.
	 */
	private static String trimParenthesis(String s) {
		if (s == null) {
			return s;
		}
		int start = 0;
		int end = s.length();

		for (; start < end; ++start) {
			char ch = s.charAt(start);
			if (ch != '(' && !Character.isWhitespace(ch))
				break;
		}
		for (; end > start; --end) {
			char ch = s.charAt(end - 1);
			if (ch != ')' && !Character.isWhitespace(ch))
				break;
		}
		if (start > 0 || end < s.length()) {
			s = s.substring(start, end);
		}
		return s;
	}

	/**
	 * Appends "name":"value" and a comma; a null value is appended as the text null inside the
	 * quotes.
	 */
	private void writeNameValue(StringBuffer outputBuffer, String name, String value) {
		char QUOTE = '\"';
		outputBuffer.append(QUOTE).append(name).append(QUOTE).append(':');
		outputBuffer.append(QUOTE).append(value).append(QUOTE).append(',');
	}
	
	public int size() {
		return this.filterItems.size();
	}
	
	/**
	 * Filters of type Projects are also kept for computeCascading. A filter without a variable
	 * name gets the next generated one; names already set are kept.
	 */
	public void addFilterItem(_FilterItem f) {
		if (QueryBuilderParser.NodeFilterType.Projects == f.getFilterType()) {
			this.projectFilters.add(f);
		}
		String varName = f.getDynamicVarName();
		if (varName == null) {
			f.setDynamicVarName(getNextVariableName());
		}
		this.filterItems.add(f);
	}

	/**
	 * variableIndex starts at -1, so names run parmVar_0, parmVar_1 and so on, and never repeat
	 * within one instance.
	 */
	public String getNextVariableName() {
		this.variableIndex += 1;
		return "parmVar_" + this.variableIndex;
	}

	/**
	 * Returns the first match in current list order, or null.
	 */
	public _FilterItem findFilterByPropertyName(String propertyName) {
		for(_FilterItem f : this.filterItems) {
			if (f.matchesPropertyOf(propertyName)) {
				return f;
			}
		}
		return null;
	}
	
	public boolean isProjectDependent(_FilterItem f) {
		return projectDependentTypes.contains(f.getFilterType());
	}
	
	/**
	 * Indexes project filters by domain key, where a later one with the same key wins, and places
	 * each under the limit-scope filter when it exists. Each User or Enumeration filter then gets
	 * the project filter of its domain as parent, else the limit-scope filter, else none. Links
	 * live in sets, so a repeat call adds no duplicates.
	 */
	public void computeCascading() {
        Map<String, _FilterItem> projectFiltersByDomain = new HashMap<String, _FilterItem>();
        for (_FilterItem f : this.projectFilters) {
            projectFiltersByDomain.put(f.getDomainKey(), f);
            if (this.limitScopeProjectFilter != null) {
            	f.addParentFilter(this.limitScopeProjectFilter);
            }
        }
        for (_FilterItem f : this.filterItems) {
            if (isProjectDependent(f)) {
                String filterDomainKey = f.getDomainKey();
                _FilterItem projectFilter = (_FilterItem) projectFiltersByDomain.get(filterDomainKey);
                if (projectFilter == null) {
                    // for filters on builtin types
                    projectFilter = this.limitScopeProjectFilter;
                }
                if (projectFilter != null) {
                    f.addParentFilter(projectFilter);
                }
            }
		}
	}
    
    /**
     * Sorts the filters, then makes passes over them, writing each filter once all its parents are
     * handled, so a parent resource exists before a dependent refers to it. Every parent must
     * itself be in the list and the links must not form a cycle; otherwise the size condition
     * never holds and the loop does not end.
     */
    private void writeParameterResources(ReportDefinitionBean report, JSONObject defaults) {
		sortFilters();
		Model reportModel = report.getReportDefinitionModel();
		Resource reportResource = reportModel.getResource(report.getReportDefinitionURL());
		HashMap<_FilterItem, Resource> filterToUriMap = new HashMap<_FilterItem, Resource>();
		
		// don't proceed until all property resources are written
		for (int paramIndex = 0; filterToUriMap.size() < this.filterItems.size();) {
			filterItems:
			for (_FilterItem filter : this.filterItems) {
				if (filterToUriMap.containsKey(filter)) {
					continue filterItems;
				}
				
				_FilterItem[] parentFilters = filter.getParentFilters();
				boolean okayToWrite = false;
				if (parentFilters.length == 0) {
					okayToWrite = true;
				} else {
					okayToWrite = true;
					for (_FilterItem p : parentFilters) {
						if (!filterToUriMap.containsKey(p)) {
							okayToWrite = false;
							break;
						}
					}
				}
				if (okayToWrite) {
					Resource reportParam = null;
					// Locked filters count as handled but get no resource, so they use no index
					// and their dependents get no dependsOnParameter link to them.
					if (!filter.isLocked()) {
						reportParam = filter.writeParameterResource(report, paramIndex);
					}
					filterToUriMap.put(filter, reportParam);
					if (reportParam != null) {
						reportResource.addProperty(SparqlReporting.reportParameter, reportParam);
						for (_FilterItem p : parentFilters) {
							Resource parentFilterRes = (Resource) filterToUriMap.get(p);
							if (parentFilterRes != null) {
								reportParam.addProperty(SparqlReporting.dependsOnParameter, parentFilterRes);
								// Every dependency link names "@projects" as the parent's query
								// variable.
								reportParam.addProperty(SparqlReporting.dependsOnParameterQueryVariable, "@projects");
							}
						}
						// The index advances only for written resources, so parameter URIs are
						// numbered without gaps.
						++paramIndex;
					}
				}
			}
		}
		reportResource.addProperty(SparqlReporting.reportDefaults, defaults.toString(false));
	}
	
	/**
	 * Sorts in ascending sort order; Collections.sort is stable, so filters with equal orders keep
	 * their insertion order.
	 */
	private void sortFilters() {
    	Collections.sort(this.filterItems, new Comparator<_FilterItem>() {
			@Override
			public int compare(_FilterItem object1, _FilterItem object2) {
				return object1.getSortOrder() - object2.getSortOrder();
			}        	
        });
	}
	
	/**
	 * Holds the id of one result column from the query builder output, built the same way as
	 * computeColumnId, and its custom label.
	 */
	private class ColumnInfo {
		String id;
		String label;
	}
	
    /**
     * The order after sorting decides the parameter indexes.
     */
    private List<_FilterItem> filterItems = new ArrayList<_FilterItem>();
    /**
     * Maps variable names to values from the request; null while building.
     */
    private Map<String, ArrayList<String>> runtimeValues = null;
    private List<_FilterItem> projectFilters = new ArrayList<_FilterItem>();
    private int variableIndex = -1;
}
