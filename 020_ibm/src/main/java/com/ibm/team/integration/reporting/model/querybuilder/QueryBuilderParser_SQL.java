/*
 * Converts a JSON query builder definition into one SQL string. fromJsonToSql preprocesses and
 * parses the JSON, reads the user name from the user URL, then walks the top path group, calling
 * processPath on paths and processSelect to emit SELECT text. Metric queries and OR groups yield
 * one SELECT per path joined by UNION ALL, with variables, non-modified columns, sort info and the
 * resetCaches fields cleared before each; AND groups feed every path into one SELECT. Unioned
 * selects are wrapped by buildOutsideSelect in an outer SELECT over alias U1, and ORDER BY clauses
 * are appended last.
 */
package com.ibm.team.integration.reporting.model.querybuilder;

import com.ibm.team.integration.reporting.common.beans.UserAccountBean;
import com.ibm.team.integration.reporting.common.exceptions.ModelHandleException;
import com.ibm.team.integration.reporting.common.metamodel.IMetaModelManager;
import com.ibm.team.integration.reporting.model.beans.EndpointBean;
import com.ibm.team.integration.reporting.model.beans.VariableBean;
import com.ibm.team.integration.reporting.model.filters.ReportFilterItems;
import com.ibm.team.integration.reporting.model.utils.JSONUtils;

import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.log4j.Logger;
import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.ObjectNode;

// Turns a JSON query builder definition into SQL text.
public class QueryBuilderParser_SQL extends QueryBuilderParser {
	@SuppressWarnings("unused")
	private static Logger myLogger = Logger.getLogger(QueryBuilderParser_SQL.class.getName());

	private static final String ISSOFTDELETED = "ISSOFTDELETED"; //$NON-NLS-1$

	private int tableIndex;
	/**
	 * Recreated empty by resetCaches, so table entries never carry over from one unioned SELECT to
	 * the next; in the AND branch one map serves all paths.
	 */
	private Map<String,List<TableQueryInfo>> tableNames;
	private int lookupTableIndex;
	private List<LookupTableQueryInfo> lookupTableNames;
	private List<List<TableQueryInfo>> tablePaths;
	private List<String> pathNames;

	/**
	 * Also replaced by resetCaches at the same points as the table caches.
	 */
	private Map<String,String> customProperties;

	private int spaceJoin = -2;

	/**
	 * Set to null by resetCaches so each SELECT starts with no implicit filter text.
	 */
	private StringBuilder implicitFilters;

	/**
	 * Cleared before each metric or OR select, so after the loop it holds only the entries of the
	 * last select processed; used to build the metric union ORDER BY.
	 */
	private List<String> nonModifiedColumns = new ArrayList<String>();
	/**
	 * Read only together with nonModifiedColumns before the metric union ORDER BY is added.
	 */
	private boolean modifiedColumnExists = false;

	// Static class to encapsulate information for a sort column
	private static class SortInfo {
		/**
		 * Used directly as the ORDER BY expression for a single select, while variableName is used
		 * as U1.<variableName> once selects are unioned.
		 */
		String propertyName;// this is actually called columnName	
		String variableName;
		String sortType;
		
		String columnLabel;
		/**
		 * Parallel to combineWithColumnIds: addCombineColumn appends to both, so index i of each
		 * describes the same extra column.
		 */
		List<String> combineWithColumnNames;
		List<String> combineWithColumnIds;

		public SortInfo(String propertyName, String variableName, String sortType, String columnLabel) {
			this.propertyName = propertyName;// it's actually columnNm
			this.variableName = variableName;
			this.sortType = sortType;
			this.columnLabel = columnLabel;
		}
		
		/**
		 * Returns null when there are no combined columns, which tells the caller to fall back to
		 * the plain column. Otherwise nests CONCAT left to right, e.g. A with B and C gives
		 * CONCAT(CONCAT(COALESCE(A, ''),COALESCE(B, '')),COALESCE(C, '')); with unionTable U1 each
		 * name becomes U1.<variableName> or U1.<id> where that identifier is non-null.
		 */
		private String getCombinedColumnExpression(String unionTable)
		{
			if(this.combineWithColumnNames != null && !this.combineWithColumnNames.isEmpty())
			{
				StringBuffer sb = new StringBuffer();
				String columnName = this.propertyName;
				if(unionTable != null && variableName != null)
				{
					columnName = new StringBuilder(unionTable).append('.').append(this.variableName).toString();
				}
				sb.append(formatColumnValue(columnName));
				for(int i = 0; i < combineWithColumnNames.size(); i++)
				{	
					columnName = combineWithColumnNames.get(i);
					String id =this.combineWithColumnIds.get(i);
					if(unionTable != null && id != null)
					{
						columnName = new StringBuilder(unionTable).append('.').append(id).toString();
					}
					// The current text is copied out before setLength(0) because the same buffer
					// is reused to build the wrapping CONCAT.
					String param1 = sb.toString();
					String param2 = formatColumnValue(columnName);
					sb.setLength(0);
					sb.append("CONCAT(").append(param1).append(','); //$NON-NLS-1$
					sb.append(param2).append(')');
				}
				return sb.toString();
			}
			else
			{
				return null;
			}
		}
		
		private String formatColumnValue(String columnName)
		{
			StringBuffer sb = new StringBuffer();
			// COALESCE to an empty string keeps one null part from making the whole concatenation
			// null.
			sb.append("COALESCE(").append(columnName).append(", '')"); //$NON-NLS-1$ //$NON-NLS-2$
			return sb.toString();
		}

		private void addCombineColumn(String variableIdentifier, String modifiedPropertyName)
		{
			// Both lists are created together so they always stay the same length.
			if(combineWithColumnNames == null)
			{
				combineWithColumnNames = new ArrayList<String>();
				combineWithColumnIds = new ArrayList<String>();
			}
			combineWithColumnNames.add(modifiedPropertyName);
			
			combineWithColumnIds.add(variableIdentifier);	
		}
	}
	
	private Map<String, String[]> addedFilterForRelationshipAsAttProp = null;
	private Map<String, String> addedFilterForQueryExpressionWithJoin = null;

	/**
	 * Set by fromJsonToSql from the queryBuilder member of the parsed root.
	 */
	private ObjectNode queryBuilderNode = null;

	/**
	 * Holds the part of the decoded user URL after USERPATH, e.g. ".../jts/users/someuser" gives
	 * "someuser".
	 */
	private String userName = null;

	public QueryBuilderParser_SQL(EndpointBean endpoint, Locale locale) {
		super(endpoint, locale);
	}

	/**
	 * Alias of the derived table that wraps unioned selects; outer columns and union ORDER BY
	 * entries are qualified with it.
	 */
	private static String UNION_TABLE = "U1";

	static final String USERPATH = "jts/users/";

	/**
	 * The variables list and updatedJsonString are passed through to processSelect; for unioned
	 * selects variables is cleared first, so it ends with the last select's variables. JSON parse,
	 * I/O and URL decoding errors, and a missing or empty path list, are rethrown as
	 * ModelHandleException.
	 */
	public String fromJsonToSql(String jsonStr, IMetaModelManager metamodelManager, UserAccountBean userBean,
			List<VariableBean> variables, String[] updatedJsonString, ReportFilterItems filters) throws ModelHandleException {
		checkMetaModel(metamodelManager);
		// Preprocessing happens before parsing, so the tree and every later use of jsonStr see the
		// rewritten text.
		jsonStr = preprocessJson(jsonStr, userBean, filters);

		// convert the string json into object
		JsonFactory factory = new JsonFactory();
		JsonParser jp = null;
		ObjectMapper mapper = null;
		JsonNode rootNode = null;
		try {
			jp = factory.createJsonParser(new StringReader(jsonStr));
			mapper =  new ObjectMapper(factory);
			rootNode = mapper.readTree(jp);
		} catch (JsonParseException jpe) {
			throw new ModelHandleException(jpe.getMessage());
		} catch (IOException e) {
			throw new ModelHandleException(e.getMessage());
		}

		ObjectNode root = (ObjectNode)rootNode;
		queryBuilderNode = (ObjectNode)root.get(QueryBuilderConstants.queryBuilder);


		String userRunningQuery;
		try {
			userRunningQuery = userBean.getUserURLDecoded();
		} catch (UnsupportedEncodingException e) {
			
			throw new ModelHandleException(e.getMessage());
		}
		userName = userRunningQuery.substring(userRunningQuery.indexOf(USERPATH)+USERPATH.length(), userRunningQuery.length());


		JsonNode topPathGroup = queryBuilderNode.get(QueryBuilderConstants.topPathGroup).get(QueryBuilderConstants.group);
		int numberOfPathsGroups = 0;
		JsonNode pathsAndGroups =  topPathGroup.get(QueryBuilderConstants.pathsAndGroups);

		// A missing or empty pathsAndGroups array is rejected before any SQL is built.
		if (pathsAndGroups == null ||
				pathsAndGroups.size()==0 ) {
			throw new ModelHandleException("SaveQueryBuilder_Empty");	//"A query is saved with no path");			
		}

		numberOfPathsGroups =  pathsAndGroups.size();

		JsonNode columnsNode = queryBuilderNode.get(QueryBuilderConstants.resultColumns);
		// Default columns replace a result column list that is absent, not an array, or empty.
		if (columnsNode == null || !columnsNode.isArray() || ((ArrayNode)columnsNode).size() == 0) {
			//create default columns; json format: [{"resultColumns": [{"resultColumn": {"id": ""} }]]
			columnsNode = createJsonNodeForDefaultColumns(jsonStr, metamodelManager);
		}
		List<ObjectNode> visibleModifierColumns = new ArrayList<ObjectNode>();
		JsonNode columnNode;
		for (int i = 0; i < columnsNode.size(); i++) {
			columnNode = columnsNode.get(i).get(QueryBuilderConstants.resultColumn);
			// Collects visible columns that carry a modifier; their count drives the union
			// decision and their domains drive selectIsValid.
			if( ((ObjectNode)columnNode).get(QueryBuilderConstants.hide) == null
					&& ((ObjectNode)columnNode).get(QueryBuilderConstants.modifier)!=null) {
				visibleModifierColumns.add((ObjectNode)columnNode);
			}
		}

		//temporary container for query string
		StringBuilder queryStr = new StringBuilder();
		
		boolean unionOfSelects = false;

		List<SortInfo> sortInfoList = new ArrayList<SortInfo>();



		boolean isMetricQuery = isMetricsQuery( pathsAndGroups);

		if ( isMetricQuery)
		{
			//several paths with more than one visible modifier column result in multiple selects joined with union all
			unionOfSelects = (numberOfPathsGroups > 1 && visibleModifierColumns.size()>1) ;
			
			pathNames = new ArrayList<String>(numberOfPathsGroups);
			JsonNode pathOrGroup;
			JsonNode path;
			
			int numPaths = 0;
			for (int i = 0; i < numberOfPathsGroups; ++i) {
				pathOrGroup = pathsAndGroups.get(i);
				path = pathOrGroup.get(QueryBuilderConstants.path);
				if (path == null) {
					throw new ModelHandleException("SaveQueryBuilder_Empty");	//"A query is saved with no path");
				}
				// A path gets a SELECT if it is the only path, if it is the last path and none has
				// been emitted yet (so at least one SELECT always exists), or if one of its
				// conditions targets a visible modifier column's domain.
				if (	numberOfPathsGroups==1||
						(i==numberOfPathsGroups-1 && numPaths==0)||
						selectIsValid(visibleModifierColumns, path)	) {
					
					// Post-increment puts the separator before every SELECT except the first.
					if ( numPaths++ > 0) {
						queryStr.append("\nUNION ALL\n");
					}
					// Per-select state is cleared so columns, sort entries and table aliases from
					// an earlier path don't leak into this SELECT.
					variables.clear();
					nonModifiedColumns.clear();
					sortInfoList.clear();
					resetCaches();
					processPath(path, i, numberOfPathsGroups);
					queryStr.append(processSelect(jsonStr, metamodelManager, variables, updatedJsonString, filters, factory, mapper, rootNode, sortInfoList));
				}
			}
		}
		else
		{
			JsonNode operationNode = topPathGroup.get(QueryBuilderConstants.operation);
			// AND handling applies when there is no operation, the operation is not OR, or there
			// is at most one path.
			if (operationNode == null || !QueryBuilderConstants.OR.equals(operationNode.getTextValue())||
					numberOfPathsGroups <= 1 ) {
				//And
				pathNames = new ArrayList<String>(numberOfPathsGroups);
				// Caches are reset once here, so every path accumulates into the same tables for a
				// single SELECT.
				resetCaches();
				
				for (int i = 0; i < numberOfPathsGroups; ++i) {
					JsonNode pathOrGroup = pathsAndGroups.get(i);
					JsonNode path = pathOrGroup.get(QueryBuilderConstants.path);
					//skip empty path
					if (path == null) {
						// Unlike the metric and OR branches, a null path is skipped here instead
						// of raising an error.
						continue;
					}
					processPath(path, i, numberOfPathsGroups);
				}
				queryStr.append(processSelect(jsonStr, metamodelManager, variables, updatedJsonString, filters, factory, mapper, rootNode, sortInfoList));
	
			} 
			else 
			{
				//OR
				//for OR,top path/group has multiple paths, need to handle each one individually
				unionOfSelects = true;
				pathNames = new ArrayList<String>(numberOfPathsGroups);
				JsonNode pathOrGroup;
				JsonNode path;
				
				int numPaths = 0;
				for (int i = 0; i < numberOfPathsGroups; ++i) {
					pathOrGroup = pathsAndGroups.get(i);
					path = pathOrGroup.get(QueryBuilderConstants.path);
					if (path == null) {
						throw new ModelHandleException("SaveQueryBuilder_Empty");	//"A query is saved with no path");
					}
					if ( numPaths++ > 0) {
						queryStr.append("\nUNION ALL\n");
					}
					variables.clear();
					nonModifiedColumns.clear();
					sortInfoList.clear();
					resetCaches();
					processPath(path, i, numberOfPathsGroups);
					queryStr.append(processSelect(jsonStr, metamodelManager, variables, updatedJsonString, filters, factory, mapper, rootNode, sortInfoList));
				}
			}
		}

		//final order by select values
		if ( unionOfSelects)
		{
			// Wrapping lets the ORDER BY clauses below refer to U1 columns shared by all unioned
			// selects.
			queryStr = buildOutsideSelect(queryStr, columnsNode);
			if ( isMetricQuery && modifiedColumnExists && nonModifiedColumns.size()>0) {
				queryStr.append(" ORDER BY ");
				for (int i = 0; i < nonModifiedColumns.size(); i++) {
					String variableName = nonModifiedColumns.get(i);
					// Keeps only the text after the last dot, e.g. T.COL becomes COL, giving
					// U1.COL.
					variableName = variableName.substring(variableName.lastIndexOf(QueryBuilderConstants.dot)+1, variableName.length());
					queryStr.append(UNION_TABLE+QueryBuilderConstants.dot+variableName);
					if (i<nonModifiedColumns.size()-1)
						queryStr.append(",\n         ");
				}
			}
		}

		// Since sortInfoList is cleared per unioned select, the sort keys come from the last
		// select that was built.
		if (!sortInfoList.isEmpty() && sortInfoList.get(0) != null) {
			queryStr.append(" ORDER BY ");
			for (int i = 0; i < sortInfoList.size(); i++) {
				SortInfo sortInfo = sortInfoList.get(i);			
				if ( unionOfSelects) {
					String propertyName = sortInfo.getCombinedColumnExpression(UNION_TABLE);
					if(propertyName == null)// non combined column
					{
						propertyName = UNION_TABLE+ QueryBuilderConstants.dot + sortInfo.variableName;
					}
					queryStr.append(propertyName);
				} else {
					String propertyName = sortInfo.getCombinedColumnExpression(null);
					if(propertyName == null)// non combined column
					{
						propertyName = sortInfo.propertyName;
					}
					queryStr.append(propertyName);				
				}
				// A null sortType leaves the database default ordering for that key.
				if (sortInfo.sortType != null)
					queryStr.append(" "+sortInfo.sortType);
				if (i<sortInfoList.size()-1)
					queryStr.append(",\n         ");
			}
		}
		
		return queryStr.toString();
	}

	/**
	 * Gives each SELECT fresh table, lookup, path and custom property holders.
	 */
	private void resetCaches() {
		tableNames = new HashMap<String,List<TableQueryInfo>>();
		lookupTableNames = new ArrayList<LookupTableQueryInfo>();
		tablePaths = new ArrayList<List<TableQueryInfo>>();			
		customProperties = new HashMap<String, String>();
		implicitFilters = null;
	}

	/**
	 * Only the first path's first condition id is checked for the METRICS prefix; any missing node
	 * throws inside the try and yields false.
	 */
	private static boolean isMetricsQuery(JsonNode pathsAndGroups)
	{
		try
		{
			String conditionId= pathsAndGroups.get(0).get(QueryBuilderConstants.path).
			get(QueryBuilderConstants.conditions).get(0).get(QueryBuilderConstants.condition).get(QueryBuilderConstants.id).getTextValue();		
			if(! conditionId.startsWith("METRICS"))
			{
				return false;
			}
			else
			{
				return true;
			}
		}
		catch(Exception e)
		{
			// just be sure to return false
		}
		return false;
		
	}
	
	//use actual query columns list to build the outside select
	private static StringBuilder buildOutsideSelect(StringBuilder innerQueryStr, JsonNode columnsNode) {
		// Hidden columns are skipped; a column without variableName uses the part of its id after
		// the last dot. For visible columns a and T.B the result is "SELECT U1.a, U1.B\n FROM
		// (\n<inner>\n) U1".
		StringBuilder unionSelect = new StringBuilder("SELECT ");
		ObjectNode columnNode;
		String variableName;
		int varCount = 0;
		for (int i = 0; i < columnsNode.size(); i++) {
			columnNode = (ObjectNode)columnsNode.get(i).get(QueryBuilderConstants.resultColumn);
			if( columnNode.get(QueryBuilderConstants.hide) == null) {
				variableName = JSONUtils.getString(columnNode, QueryBuilderConstants.variableName);
				if (variableName == null)
				{
					//use id
					variableName = columnNode.get(QueryBuilderConstants.id).getTextValue();	
					//remove the column info, get column name
					variableName = variableName.substring(variableName.lastIndexOf(QueryBuilderConstants.dot)+1, variableName.length());
				}
				//comma separate the columns
				if (varCount++ > 0) {
					unionSelect.append(", ");
				}
				unionSelect.append(UNION_TABLE + QueryBuilderConstants.dot + variableName);
			}
		}
		unionSelect.append("\n FROM (\n");
		unionSelect.append(innerQueryStr);
		unionSelect.append("\n) "+UNION_TABLE);
		return unionSelect;
	}

	/**
	 * Returns true at the first condition whose target equals a visible column's domain, but false
	 * as soon as a condition without a target is met, even if later conditions would match.
	 */
	private static boolean selectIsValid(List<ObjectNode> visibleColumns, JsonNode node) {
		JsonNode conditions = node.get(QueryBuilderConstants.conditions);
		for (int j = 0; j < conditions.size(); j++) {
			JsonNode condition = conditions.get(j).get(QueryBuilderConstants.condition); 
			JsonNode targetNode = condition.get(QueryBuilderConstants.target);
			if( targetNode==null)	 {
				return false;
			}
			String domain = targetNode.getTextValue();
			for ( ObjectNode column: visibleColumns)  {
				String cdomain = column.get(QueryBuilderConstants.domain).getTextValue();
				if( domain.equals(cdomain)) {
					return true;
				}
			}
		}
		return false;
	}
	

	private enum JoinType {SELECT_ALL, 		//new path, first occurance of schema 
							SELECT_ALL_FULL,  				//full modeled table name 
							SWITCH,         //switch to from same table and use new column
							OPTIONAL 		//From same table: switched or optional use same table and column.
	};

}
