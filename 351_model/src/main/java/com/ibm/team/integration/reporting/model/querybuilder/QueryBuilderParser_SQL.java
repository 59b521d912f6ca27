/*
 * Turns a saved query-builder JSON document into one SQL SELECT string, or a UNION ALL of several.
 * fromJsonToSql parses the JSON and calls processSelect once per chosen path. processSelect resets
 * the per-select maps, lets processPath turn the path's conditions into chains of TableQueryInfo,
 * and lets validateTablesForPaths reorder them and move repeated joins into the WHERE text. It
 * then emits the FROM and JOIN text, the project, user, soft-delete and implicit filters, the
 * column list, GROUP BY and ORDER BY. Aliases T<n> and LT<n> come from counters that are never
 * reset, so they stay distinct across the selects of one union.
 */
package com.ibm.team.integration.reporting.model.querybuilder;

import com.ibm.team.integration.reporting.common.configs.AppConfiguration;
import com.ibm.team.integration.reporting.common.exceptions.ModelHandleException;
import com.ibm.team.integration.reporting.common.metamodel.IMetaModel;
import com.ibm.team.integration.reporting.common.metamodel.IMetaModelManager;
import com.ibm.team.integration.reporting.common.metamodel.IMetaProperty;
import com.ibm.team.integration.reporting.common.metamodel.IMetaType;
import com.ibm.team.integration.reporting.common.utils.SanitizeUtil;
import com.ibm.team.integration.reporting.model.beans.EndpointBean;
import com.ibm.team.integration.reporting.model.beans.QueryBean;
import com.ibm.team.integration.reporting.model.beans.VariableBean;
import com.ibm.team.integration.reporting.model.constants.XSDTypeMap;
import com.ibm.team.integration.reporting.model.exceptions.SPARQLRuntimeException;
import com.ibm.team.integration.reporting.model.filters.LimitScopeFilterItem;
import com.ibm.team.integration.reporting.model.filters.ReportFilterItems;
import com.ibm.team.integration.reporting.model.utils.JSONUtils;
import com.ibm.team.jfs.app.ServletThreadContext;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;
import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.ObjectNode;

/**
 * SQL form of the query-builder parser. Its instance fields hold the state of the query being
 * built, and most of them are reset or rebuilt at the start of each select, so an instance should
 * build one query at a time.
 */
public class QueryBuilderParser_SQL extends QueryBuilderParser {

	/**
	 * Join markers kept on TableQueryInfo. processPath sets SELECT_ALL from a condition's leftJoin
	 * or notExists flag. validateTablesForPaths sets SWITCH on a reversed path head, and
	 * processTableJoins flips left and right joins when it sees it. processTableJoins then
	 * overwrites each table's marker with OPTIONAL or null, and filters and the soft-delete clause
	 * read that result.
	 */
	private enum JoinType {
		SELECT_ALL, SELECT_ALL_FULL, SWITCH, OPTIONAL
	};

	/**
	 * Used only to report a metamodel type that cannot be found for a required-property filter.
	 */
	private static Logger myLogger = Logger.getLogger(QueryBuilderParser_SQL.class.getName());

	/**
	 * Column name appended to a short alias to build soft-delete conditions such as
	 * "T3.ISSOFTDELETED = 0", both in the WHERE text and inside lookup-table join conditions.
	 */
	private static final String ISSOFTDELETED = "ISSOFTDELETED";

	/**
	 * Counter behind the "T" + n aliases made by getTableQueryInfo. It is only ever incremented,
	 * so a union of several selects never reuses an alias.
	 */
	private int tableIndex;
	/**
	 * Maps each long table name to one TableQueryInfo per label under which the table is used. The
	 * same table reached under two labels therefore gets two aliases. It is rebuilt for every
	 * select, and filters and columns only apply to tables registered here.
	 */
	private Map<String, List<TableQueryInfo>> tableNames; // original to unique
															// names

	private int lookupTableIndex;
	/**
	 * Lookup tables joined in the current select. getLookupTableQueryInfo uses it to reject a
	 * second join of the same lookup table between the same two aliases.
	 */
	private List<LookupTableQueryInfo> lookupTableNames;

	/**
	 * One list per path. Element 0 is the path's starting table, and each later element carries
	 * the join tables and ON conditions that attach it to the chain.
	 */
	private List<List<TableQueryInfo>> tablePaths;
	/**
	 * Display name of each processed path, or its 1-based position when the path has no name.
	 * Created once per fromJsonToSql call and appended to by processPath.
	 */
	private List<String> pathNames;
	/**
	 * Cache keyed by table name, label and property id, holding the alias chosen for a
	 * custom-property table, so each custom attribute is joined at most once per select.
	 */
	private Map<String, String> customProperties; // resourceURI to
															// shortTableNameForCustom
													// map

	private int spaceJoin = -2;
	// used for automatic filters from types containing required properties
	// (IBMDelivery: {RequiredProperty} and IBMDelivery: {DbIDProperty})
	private StringBuilder implicitFilters;

	/**
	 * Expressions of visible columns without an aggregate modifier. They become the GROUP BY list
	 * and the ORDER BY of the outer union, and they are cleared before each select.
	 */
	private List<String> nonModifiedColumns = new ArrayList<String>();
	/**
	 * Set once any column carries a valid modifier and never cleared afterwards, so it also
	 * governs GROUP BY in later selects of the same call.
	 */
	private boolean modifiedColumnExists = false;
	/**
	 * Keyed by source alias plus property URI, holding the target alias and the lookup alias of a
	 * relationship-as-attribute join. It lets later filters or columns on the same property reuse
	 * the joins. It is not reset between selects.
	 */
	private Map<String, String[]> addedFilterForRelationshipAsAttProp = null;
	/**
	 * Keyed by source alias plus property URI, holding the alias of the table joined for an
	 * expression property. One such join is emitted per key, and parseFilterEnumeration reads it
	 * to qualify the second-level tree column.
	 */
	private Map<String, String> addedFilterForQueryExpressionWithJoin = null;

	/**
	 * queryBuilder object of the parsed document, shared by every processing step of the current
	 * call.
	 */
	private ObjectNode queryBuilderNode = null;

	public QueryBuilderParser_SQL(EndpointBean endpoint, Locale locale) {
		super(endpoint, locale);
	}

	// convert JSON string to the equivalent SQL query
	private static String UNION_TABLE = "U1";
	/**
	 * Returns the complete SQL text. On return, variables holds one VariableBean per result column
	 * of the last select produced. When updatedJsonString is given and the filters are being
	 * built, updatedJsonString[0] receives the JSON re-serialized with the variable names and
	 * types computed along the way. Empty or path-less input raises ModelHandleException with the
	 * key "SaveQueryBuilder_Empty".
	 */
	public String fromJsonToSql(
			String jsonStr,
			IMetaModelManager metamodelManager,
			List<VariableBean> variables,
			String[] updatedJsonString, ReportFilterItems filters) throws ModelHandleException {
		checkMetaModel(metamodelManager);
		jsonStr = preprocessJson(jsonStr, filters);

		// Process properties and relationships
		JsonFactory factory = new JsonFactory();
		JsonParser parser = null;

		ObjectMapper mapper = null;
		JsonNode rootNode = null;
		try {
			// Any parse or I/O problem is rethrown as ModelHandleException carrying only the
			// message, so callers handle a single exception type.
			parser = factory.createJsonParser(new StringReader(jsonStr));
			mapper = new ObjectMapper(factory);
			rootNode = mapper.readTree(parser);
		} catch (JsonParseException e) {
			throw new ModelHandleException(e.getMessage());
		} catch (IOException e) {
			throw new ModelHandleException(e.getMessage());
		}

		ObjectNode root = (ObjectNode) rootNode;

		// queryBuilder object
		queryBuilderNode = (ObjectNode) root.get(QueryBuilderConstants.queryBuilder);
		// Path definitions sit under topPathGroup.group.pathsAndGroups; the top filters are read
		// from a separate topFilterGroup later.
		JsonNode topPathGroup = queryBuilderNode.get(QueryBuilderConstants.topPathGroup).get(
				QueryBuilderConstants.group);

		int numberOfPathsGroups = 0;
		JsonNode pathsAndGroups = topPathGroup.get(QueryBuilderConstants.pathsAndGroups);
		if(pathsAndGroups == null || pathsAndGroups.size()==0)
			throw new ModelHandleException("SaveQueryBuilder_Empty");
		StringBuilder unionSelect = new StringBuilder();
		boolean unionOfSelects = false;
		
		if (pathsAndGroups!=null) {
			numberOfPathsGroups = pathsAndGroups.size();
			int numPaths = 0;
			
			JsonNode columnsNode = queryBuilderNode.get(QueryBuilderConstants.resultColumns);
			// use the normal default when columnsNode is empty
			if (columnsNode == null || !columnsNode.isArray() || ((ArrayNode) columnsNode).size() == 0) {
				columnsNode = createJsonNodeForDefaultColumns(jsonStr, metamodelManager);
			}
			// Collects the visible columns that carry an aggregate modifier; selectIsValid checks
			// paths against their domains.
			List<ObjectNode> visibleModifierColumns = new ArrayList<ObjectNode>();
			for (int i = 0; i<columnsNode.size(); i++) {
				ObjectNode columnNode = (ObjectNode) columnsNode.get(i).get(	QueryBuilderConstants.resultColumn);
				if (columnNode.get(QueryBuilderConstants.hide) == null && columnNode.get(QueryBuilderConstants.modifier)!=null) {
					visibleModifierColumns.add(columnNode);
				}
			}
			// A wrapping outer select is used only with more than one path and more than one
			// visible aggregate column. For example, two paths with COUNT and SUM columns yield
			// "SELECT U1.a, U1.b FROM ( ... UNION ALL ... ) U1".
			unionOfSelects = numberOfPathsGroups>1 && visibleModifierColumns.size()>1;

			if (unionOfSelects){
				if (columnsNode!=null && columnsNode.isArray()) {
					unionSelect.append("SELECT ");
					int varCount = 0;
					for (int i = 0; i<columnsNode.size(); i++) {
						ObjectNode columnNode = (ObjectNode) columnsNode.get(i).get(QueryBuilderConstants.resultColumn);
						if (columnNode.get(QueryBuilderConstants.hide) == null) {
							// A column without a stored variable name falls back to the text after
							// the last dot constant of its id, the same naming
							// processResultColumns uses for the inner column aliases.
							String variableName =JSONUtils.getString(columnNode, QueryBuilderConstants.variableName);
							if (variableName==null) {
								variableName = columnNode.get(QueryBuilderConstants.id).getTextValue();
								variableName = variableName.substring(variableName.lastIndexOf(QueryBuilderConstants.dot)+1, variableName.length());
							}
							if (varCount ++ > 0)
								unionSelect.append(", ");
							unionSelect.append(UNION_TABLE+QueryBuilderConstants.dot+variableName);
						}
					}
					unionSelect.append("\n FROM (\n");
				}
			}

			
			pathNames = new ArrayList<String>(numberOfPathsGroups);
			for (int i = 0; i < numberOfPathsGroups; i++) {
				JsonNode node = pathsAndGroups.get(i).get(QueryBuilderConstants.path);
				if (node == null)
					throw new ModelHandleException("SaveQueryBuilder_Empty");
				// A path gets a select when it is the only path, when it is the last path and
				// nothing was selected yet, or when one of its condition targets is the domain of
				// a visible aggregate column. With three paths and no aggregate columns, only the
				// third path is turned into SQL.
				if (numberOfPathsGroups == 1 || (i==numberOfPathsGroups - 1 && numPaths == 0) || selectIsValid(visibleModifierColumns, node)) {
					// A separator is written before every select except the first, whether or not
					// the outer wrapper was opened.
					if (numPaths++ > 0)
						unionSelect.append("\nUNION ALL\n");
					// the same variables should not be added twice
					variables.clear();
					nonModifiedColumns.clear();
					unionSelect.append(processSelect(jsonStr,
													 metamodelManager,
													 variables,
													 updatedJsonString,
													 filters,
													 factory,
													 mapper,
													 rootNode, node, i, numberOfPathsGroups));
				}
			}
		}
		if (unionOfSelects) {			
			unionSelect.append("\n) "+UNION_TABLE);
			// The union is ordered by the grouped columns only when some column is aggregated,
			// using U1 plus the text after the last dot of each expression.
			if (modifiedColumnExists && nonModifiedColumns.size()>0){
				unionSelect.append(" ORDER BY ");
				for (int i = 0; i < nonModifiedColumns.size(); i++){
					String variableName = nonModifiedColumns.get(i);
					variableName = variableName.substring(variableName.lastIndexOf(QueryBuilderConstants.dot)+1, variableName.length());
					unionSelect.append(UNION_TABLE+QueryBuilderConstants.dot+variableName);
					if (i < nonModifiedColumns.size()-1) {
						unionSelect.append(",\n         ");
					}
				}				
			}
		}
		return unionSelect.toString();
	}

	/**
	 * True as soon as any condition's target type id equals the domain of one of the given
	 * columns; false when no pair matches or the path has no conditions.
	 */
	private boolean selectIsValid(List<ObjectNode> visibleColumns, JsonNode node) {
		JsonNode conditions = node.get(QueryBuilderConstants.conditions);
		for (int j = 0; j < conditions.size(); j++)
		{
			JsonNode condition = conditions.get(j).get(QueryBuilderConstants.condition);
			String domain = condition.get(QueryBuilderConstants.target).getTextValue();
			for (ObjectNode column: visibleColumns) {
				String columnDomain = column.get(QueryBuilderConstants.domain).getTextValue();
				if (domain.equals(columnDomain))
					return true;				
			}
		}
		return false;
	}

	/**
	 * Builds one SELECT for a single path. The steps run in a fixed order. Tables are collected,
	 * then validated, before any join text is written. Project and user filters follow the joins,
	 * because they read the OPTIONAL markers that processTableJoins sets. The soft-delete clause,
	 * result columns and implicit filters come last. Result: "SELECT [DISTINCT] columns FROM ...
	 * WHERE ... GROUP BY ... ORDER BY ...".
	 */
	private String processSelect(String jsonStr,
								   IMetaModelManager metamodelManager,
								   List<VariableBean> variables,
								   String[] updatedJsonString,
								   ReportFilterItems filters,
								   JsonFactory factory,
								   ObjectMapper mapper,
								   JsonNode rootNode,
								   JsonNode pathNode, int pathIdx, int numberOfPathsGroups)
			throws ModelHandleException {

		// Per-select state is recreated here, while tableIndex, lookupTableIndex and the two join
		// caches keep their values across selects.
		tableNames = new HashMap<String, List<TableQueryInfo>>();
		lookupTableNames = new ArrayList<LookupTableQueryInfo>();
		tablePaths = new ArrayList<List<TableQueryInfo>>();
		customProperties = new HashMap<String, String>();
		implicitFilters = null;
		StringBuilder whereStr = new StringBuilder();

		processPath(pathNode, pathIdx, numberOfPathsGroups);
		// May append " AND cond" pieces for repeated joins to whereStr. processTableJoins strips
		// the leading " AND " afterwards.
		validateTablesForPaths(whereStr);

		// 3. create join table strings
		spaceJoin = -2;
		StringBuilder pathStr = new StringBuilder();
		// False when any path uses a left join. The filter group passes this on, so expression
		// joins added for filters become LEFT OUTER instead of INNER.
		boolean filterInnerJoin = processTableJoins(whereStr, pathStr);

		// 4.1 project filter
		StringBuilder projectFilterStr = new StringBuilder();
		JsonNode projectsNode = queryBuilderNode.get(
				QueryBuilderConstants.projects);
		if (projectsNode != null && projectsNode.isArray()) {
			processProjectsFilter(projectsNode, projectFilterStr, filters);
		}

		// 4.2 where filter
		StringBuilder filterStr = new StringBuilder();
		// The top filter group is applied unchanged to every select; filters on tables missing
		// from this select are skipped inside processIndividualFilterNode.
		JsonNode node = queryBuilderNode.get(QueryBuilderConstants.topFilterGroup).get(QueryBuilderConstants.group);

		// Collects JOIN text that filters and columns need beyond the path joins. It is appended
		// to the FROM text after processResultColumns runs.
		List<String> extraJoins = new ArrayList<String>();

		if (node != null && node.isObject()) {
			processFilterGroup((ObjectNode) node, 0, filterStr, true, extraJoins, filterInnerJoin);
		}

		// Joins the three WHERE parts with " AND". With join conditions "a=b", project filter "p"
		// and user filter "f", the text becomes "WHERE a=b AND\n  p AND\nf".
		if (whereStr.length() > 0 || projectFilterStr.length() > 0 || filterStr.length() > 0)
		{
			if (whereStr.length() > 0)
			{
				if (projectFilterStr.length() > 0 || filterStr.length() > 0)
				{
					whereStr.append(" AND\n");
					if (projectFilterStr.length() > 0)
					{
						whereStr.append("  ");
					}
				} else
				{
					whereStr.append(QueryBuilderConstants.newLine);
				}
			}

			if (projectFilterStr.length() > 0 ) {
				if (filterStr.length() > 0) {
					projectFilterStr.append(" AND\n");
				} else {
					projectFilterStr.append(QueryBuilderConstants.newLine);
				}
			}

			whereStr.insert(0, "WHERE ");
		}
		whereStr.append(
				projectFilterStr).append(filterStr);

		// Soft-deleted rows are excluded unless the configuration shows them. Each path gives a
		// bracketed group of "alias.ISSOFTDELETED = 0" tests for tables that have that property
		// and are not optional. When a path is optional at both ends, all of its tables are tested
		// and the tests are joined with OR, so a row passes if any side is live.
		if (!AppConfiguration.getInstance().softDeleteRecordsAreVisible()) {
			StringBuilder softDeleteFilterStr = new StringBuilder();
			int j = 0;
			if (tablePaths.size()>1) {
				softDeleteFilterStr.append(QueryBuilderConstants.openBrace);
			}
			boolean anyConditionsAdded = false;
			for (List<TableQueryInfo> flatTablePaths : tablePaths) {
				if (j>0) {
					softDeleteFilterStr.append(" AND ");
				}
				softDeleteFilterStr.append(QueryBuilderConstants.openBrace);
				//need to know if any condition added for the current or/and group
				boolean oneConditionAdded = false;
				// Both the first and last tables of the path were marked OPTIONAL by
				// processTableJoins.
				boolean fullOuterJoin=flatTablePaths.size()>1 && 
															flatTablePaths.get(0).getJoinType()!=null &&
															flatTablePaths.get(0).getJoinType().equals(JoinType.OPTIONAL) &&
															flatTablePaths.get(flatTablePaths.size()-1).getJoinType()!=null &&
															flatTablePaths.get(flatTablePaths.size()-1).getJoinType().equals(JoinType.OPTIONAL);
				for (TableQueryInfo tableInfo : flatTablePaths) {
					// Types are resolved from "metamodelId:tableName", the same id form
					// getMetaType expects.
					IMetaType metaType = getMetaType(tableInfo.metamodelId+":"+tableInfo.getTableName(), metamodelManager);
					IMetaProperty softDeleteProp = metaType.getProperty(metaType.getURI()+QueryBuilderConstants.dot+ISSOFTDELETED,null,true);
					if (softDeleteProp!=null && (fullOuterJoin || tableInfo.getJoinType()==null)) {
						//if not first condition add or/and
						if (oneConditionAdded) {
							if (fullOuterJoin) {
								softDeleteFilterStr.append(" OR ");
							} else {
								softDeleteFilterStr.append(" AND ");
							}
						} else {
							oneConditionAdded = true;
						}
						anyConditionsAdded = true;
						softDeleteFilterStr.append(tableInfo.shortTableName+QueryBuilderConstants.dot+ISSOFTDELETED+" = 0");
					}		
				}
				softDeleteFilterStr.append(QueryBuilderConstants.closedBrace);
				j++;
			}
			if (tablePaths.size()>1) {
				softDeleteFilterStr.append(QueryBuilderConstants.closedBrace);
			}
			// The soft-delete text is attached only if at least one table had the property, so a
			// query over tables without it gets no empty brackets in WHERE.
			if (anyConditionsAdded) {
				if (whereStr.length() > 0) {
					whereStr.append(" AND\n");
				} else {
					whereStr.append("WHERE ");
				}
				whereStr.append(softDeleteFilterStr);
			}
		}
		// 5. columns to include in the result
		JsonNode columnsNode = queryBuilderNode.get(
				QueryBuilderConstants.resultColumns);
		// use the normal default when columnsNode is empty
		if (columnsNode == null || !columnsNode.isArray() || ((ArrayNode) columnsNode).size() == 0) {
			columnsNode = createJsonNodeForDefaultColumns(jsonStr, metamodelManager);
		}
		StringBuilder columnsStr = new StringBuilder();
		StringBuilder orderByStr = new StringBuilder();
		StringBuilder groupByStr = new StringBuilder();
		if (columnsNode != null && columnsNode.isArray()) {
			// Also fills variables and writes computed names back into the column nodes. It may
			// add joins to extraJoins, so the loop below must run after it.
			processResultColumns(columnsNode, columnsStr, orderByStr, groupByStr, variables, extraJoins);
			
			for (String joinCondition : extraJoins) {
				pathStr.append(joinCondition);
			}
			if (groupByStr.length() > 0)
				groupByStr.append(QueryBuilderConstants.newLine);
		}
		// Without any column text, the select falls back to all columns.
		if (columnsStr.length() == 0) {
			columnsStr.append("*");
		}
		
		
		// Implicit required-property filters come last, after soft-delete conditions.
		if (implicitFilters != null) {
			if (whereStr.length() > 0) {
				whereStr.append(" AND\n");
			} else {
				whereStr.append("WHERE ");
			}
			whereStr.append(implicitFilters);
		}
		
		//--------------if filters are rebuilt -> generate runtime query---
		if (updatedJsonString != null && filters.isBuilding()) {
			try {
				StringWriter w = new StringWriter();
				JsonGenerator generator = factory.createJsonGenerator(w);
				mapper.writeTree(generator, rootNode);
				updatedJsonString[0] = w.toString();
			} catch (JsonParseException e) {
				throw new ModelHandleException(e.getMessage());
			} catch (IOException e) {
				throw new ModelHandleException(e.getMessage());
			}
		}
		//-------------
		String selectStart = "SELECT ";
		// DISTINCT is used only without GROUP BY, since grouped rows are already distinct on the
		// grouped columns.
		if (groupByStr==null || groupByStr.length()==0){
			selectStart +=  "DISTINCT ";
		}
		return selectStart + 
				columnsStr.toString() + 
				pathStr.toString() + 
				whereStr.toString() +
				groupByStr.toString()+
				orderByStr.toString();
	}

	/**
	 * Writes "FROM first-table alias" and then one JOIN ... ON ... pair per join table of every
	 * later table in each path. Joins start as INNER; SELECT_ALL on the path head or on a table
	 * switches the following joins to LEFT, and SWITCH flips between LEFT and RIGHT. Each table's
	 * marker is then rewritten to OPTIONAL or null from the join string in force, for later
	 * filters to read. Returns false when any LEFT join was chosen, and throws when there is no
	 * path.
	 */
	private boolean processTableJoins(StringBuilder whereStr,
			StringBuilder pathStr) throws ModelHandleException {
		boolean filterInnerJoin = true;
		if (tablePaths.size() > 0) {
			pathStr.append("\nFROM ").append(
					tablePaths.get(0).get(0).tableName).append(" ").append(
					tablePaths.get(0).get(0).shortTableName).append(
					QueryBuilderConstants.newLine);
			for (List<TableQueryInfo> tablePath : tablePaths) {
				boolean leftJoin = false;
				boolean rightJoin = false;
				String joinString = QueryBuilderConstants.innerJoinSql;
				// A SELECT_ALL head makes the joins of the second table onward LEFT OUTER.
				if(tablePath.get(0).getJoinType() == JoinType.SELECT_ALL) {
					leftJoin=true;
					filterInnerJoin = false;
					joinString = QueryBuilderConstants.leftJoinSql;							
				}
				for (int i = 1; i < tablePath.size(); i++) {
					// A lookup-joined table has two join tables and two ON conditions, so it emits
					// two JOIN lines, with the lookup table first.
					for (int j = 0; j < tablePath.get(i).getJoinTables()
					.size(); j++) {
						spaceJoin += 2;
						addSpaces(pathStr, spaceJoin);
						// use LEFT OUTER JOIN for the
						// relationships in the
						// Select all table groups
						pathStr
						.append(joinString).append(" ")
						.append(tablePath.get(i).getJoinTables()
								.get(j))
						.append(
								QueryBuilderConstants.newLine);
						addSpaces(pathStr, spaceJoin);
						pathStr.append("ON ").append(
								tablePath.get(i).getJoinOnConditions().get(j)).append(
								QueryBuilderConstants.newLine);
					}
					// The marker of table i decides the join used for table i+1, so the last
					// table's marker is never read here.
					if (i < tablePath.size()-1) {
						// When no outer join is active, or the table is not SWITCH, a null marker
						// resets to INNER and SELECT_ALL starts a LEFT join; other markers keep
						// the current join. Inside an outer join, SWITCH reverses its direction.
						if (! (leftJoin || rightJoin) || tablePath.get(i).getJoinType() != JoinType.SWITCH) {
							if (tablePath.get(i).getJoinType() == null) {
								leftJoin = false;
								rightJoin = false;
								joinString = QueryBuilderConstants.innerJoinSql;
							} else if (tablePath.get(i).getJoinType() == JoinType.SELECT_ALL) {
								leftJoin=true;
								filterInnerJoin = false;
								joinString = QueryBuilderConstants.leftJoinSql;							
							}
						} else {
							//make previous to be swiched - from left to the right and the other way around
							joinString = (leftJoin) ? QueryBuilderConstants.rightJoinSql : QueryBuilderConstants.leftJoinSql;
						}
					}
					// Table i is marked from the join string after the update above. In the path
					// [A(SELECT_ALL), B], B is last, keeps LEFT and becomes OPTIONAL, while A ends
					// with null.
					if (joinString.equals(QueryBuilderConstants.leftJoinSql) ||
							(joinString.equals(QueryBuilderConstants.rightJoinSql) && i < tablePath.size()-1)) { 
						tablePath.get(i).setJoinType(JoinType.OPTIONAL);
					} else {
						tablePath.get(i).setJoinType(null);
					}
				}
				// The head is optional only if the path ends in a RIGHT or FULL join, which can
				// produce rows without it.
				if (joinString.equals(QueryBuilderConstants.fullJoinSql) ||
						joinString.equals(QueryBuilderConstants.rightJoinSql)) {
					tablePath.get(0).setJoinType(JoinType.OPTIONAL);
				} else {
					tablePath.get(0).setJoinType(null);
				}
			}
			// Drops the leading " AND " (five characters) that validateTablesForPaths writes
			// before the first moved condition.
			if (whereStr.length() > 0 && whereStr.indexOf(" AND ") == 0 ) {
				whereStr.delete(0, 5);
			}
		}
		else
			throw new ModelHandleException("SaveQueryBuilder_Empty");
		return filterInnerJoin;
	}

	/**
	 * Checks and normalizes tablePaths in three phases. First, it rejects a joined table that
	 * appears with identical joins in two paths. Next, it orders the paths so each shares a
	 * labeled table with an earlier one, reversing a path so the shared table comes first; if that
	 * fails, it throws with the 1-based index of the disconnected path. Last, a table whose label
	 * already occurs elsewhere has its join condition moved into whereStr instead of joining the
	 * table again.
	 */
	private void validateTablesForPaths(StringBuilder whereStr) throws ModelHandleException
	{
		for(int i=0; i < tablePaths.size(); i++){
			List<TableQueryInfo> tablePath = tablePaths
					.get(i);
			for (int j = 0; j < tablePath.size(); j++) {
				TableQueryInfo tableQueryInfo = tablePath.get(j);
				// Only tables that carry join data are compared; path heads have empty lists and
				// are skipped.
				if (tableQueryInfo.getJoinOnConditions() != null && tableQueryInfo.getJoinOnConditions().size() > 0 && tableQueryInfo.getJoinTables() != null && tableQueryInfo.getJoinTables().size() > 0) {
					// This is the place where validation of paths can be done
					// making sure the same path nodes are not existed in two separate paths twice (through the same relationship)
					for(int k = i + 1; k < tablePaths.size(); k++){
						List<TableQueryInfo> tablePath1 = tablePaths.get(k);
						for (int l = 0; l < tablePath1.size(); l++){
							TableQueryInfo tableQueryInfo1 = tablePath1.get(l);
							// TableQueryInfo.equals needs the same table name, label, join tables
							// and ON conditions, so only an identical relationship step counts as
							// a repeat.
							if (tableQueryInfo.equals(tableQueryInfo1)) {
								throw new ModelHandleException("SaveQueryBuilder_SameRelationshipTwice", new String[]{tableQueryInfo.getTableLabel(), tableQueryInfo1.getTableLabel()});
							}
						}
					}
				}
			}
		}

		// Now let's make a second check to see if the order of paths disconnected,
		// if yes then it might be fixed by rearranging
		// This fix will be tried for the disconnected case only, because right to left join
		// are applicable for connected paths

		// Connected order:
		// for connected paths - compare each path with previous paths and break to shift
		// for disconnected paths - go to the next path and keep matching

		// mainIndex is the index of the outer loop path
		// checkConnectedPathsUpToPath is the index of the last path known to be connected that is being checked with each path
		int mainIndex = 1;
		// Paths with an index below this bound are known to connect to path 0. Each later path is
		// matched against all of them.
		int checkConnectedPathsUpToPath = 1;
		boolean found = true;
		for (boolean doneCheckingOrder = false; doneCheckingOrder == false;) {
			int indexOfConnectedPath = -1;
			int indexOfNonConnectedPath = -1;
			boolean haveToReverse = false;
			boolean haveToReverseNow = false;
			// Scans the paths from mainIndex. A path that shares no labeled table is remembered
			// and skipped. The first later path that connects after such a gap stops the scan, so
			// it can be moved up.
			while (mainIndex < tablePaths.size() && !haveToReverseNow) {
				List<TableQueryInfo> tablePath = tablePaths.get(mainIndex);
				int j = 0;
				TableQueryInfo tableQueryInfo = null;

				found = false;
				for (j = 0; j < tablePath.size() && !found; j++) {
					// this is the rightmost table to be matched for all previous paths
					tableQueryInfo = tablePath.get(j);
					for (int k = 0; k < checkConnectedPathsUpToPath && !found; k++) {
						List<TableQueryInfo> tablePath1 = tablePaths.get(k);
						for (int l = 0; l < tablePath1.size() && !found; l++) {
							TableQueryInfo tableQueryInfo1 = tablePath1.get(l);
							// Equality of table name and label is enough, since both paths then
							// refer to the same alias.
							if (tableQueryInfo.equalLabels(tableQueryInfo1)) {
								found = true;
							}
						}
					}
				}

				if (!found) {
					if (!haveToReverse) {
						haveToReverse = true;
						// because we want to capture the top one for moving
						indexOfNonConnectedPath = mainIndex;
					}

					mainIndex++;
				}
				else {
					indexOfConnectedPath = mainIndex; // matching with path [0, checkConnectedPathsUpToPath-1]
					if (!haveToReverse){
						checkConnectedPathsUpToPath++;

						// After the loop, j is one past the matched table, so --j is its index. A
						// match at 0 needs no reversal.
						if (--j > 0) {
							// reversing joins inside the matching path (on the right of the matched table)
							// j is the index of the matching table (>0)
							if((tablePath.get(0).getJoinType() != null || tablePath.get(1).getJoinType() != null) && tablePath.get(0).getJoinType() != JoinType.SELECT_ALL_FULL) {
								if (tablePath.get(0).getJoinType() == null) {
									tableQueryInfo.setJoinType(JoinType.SELECT_ALL);
								} else {
									tableQueryInfo.setJoinType(null);
								}
								tablePath.get(0).setJoinType(JoinType.SWITCH);
							}

							// Rebuilds the prefix in reverse order. Each earlier table takes the
							// ON conditions of the table that followed it; a pair of lookup
							// conditions is swapped. For path [A, B, C] matched at C, the new
							// order is C, B, A. B joins with C's old condition, A joins with B's
							// old condition, and C, now first, has no joins.
							List<TableQueryInfo> tempList = new ArrayList<TableQueryInfo>(j + 1);
							TableQueryInfo rec = tableQueryInfo;
							List<String> rec_joinOnCond = rec.joinOnConditions;
							List<String> rec_joinTables = rec.joinTables;
							tempList.add(rec);
							for (int k = j - 1; k >= 0; k--) {
								TableQueryInfo prev_rec = tablePath.get(k);
								List<String> prev_rec_joinOnCond = prev_rec.joinOnConditions;
								List<String> prev_rec_joinTables = prev_rec.joinTables;

								List<String> temp = new ArrayList<String>(rec_joinOnCond.size());
								if (rec_joinOnCond.size()>1 && rec_joinOnCond.get(1)!=null){
									temp.add(rec_joinOnCond.get(1));
									temp.add(rec_joinOnCond.get(0));
								} else {
									temp.add(rec_joinOnCond.get(0));
								}
								prev_rec.joinOnConditions = temp;
								//
								temp = new ArrayList<String>(rec_joinOnCond.size());
								// With a lookup pair, the lookup table stays the first join table.
								// The second becomes the earlier table itself, as "name alias" or
								// its own last join table.
								if (rec_joinTables.size()>1)
									temp.add(rec_joinTables.get(0));
								if (prev_rec_joinTables == null || prev_rec_joinTables.size() == 0) {
									temp.add(prev_rec.getTableName()+" "+prev_rec.getShortTableName());
								} else {
									temp.add(prev_rec_joinTables.get(prev_rec_joinTables.size()-1));
								}
								prev_rec.joinTables = temp;
								//
								rec = prev_rec;
								rec_joinOnCond = prev_rec_joinOnCond;
								rec_joinTables = prev_rec_joinTables;
								tempList.add(rec);
							}
							// The matched table now starts the path, and processTableJoins expects
							// a path head to have no join data.
							tableQueryInfo.joinOnConditions = null;
							tableQueryInfo.joinTables = null;

							for (int k = 0; k <= j; k++) {
								tablePath.remove(0);
							}
							tablePath.addAll(0, tempList);
						}

						mainIndex++;
					} else {
						haveToReverseNow=true;
					}
				}
			}

			// Moves the connected path in front of the first disconnected one, and restarts the
			// scan at that position so the skipped path is checked again.
			if (haveToReverseNow){
				List<TableQueryInfo> path = tablePaths.get(indexOfConnectedPath);
				tablePaths.remove(indexOfConnectedPath);
				tablePaths.add(indexOfNonConnectedPath, path);
				mainIndex = indexOfNonConnectedPath;
			} else {
				mainIndex++;
			}

			if (mainIndex >= tablePaths.size()) {
				doneCheckingOrder = true;
			}

			// found refers to the last path examined. If that path still links to nothing once
			// scanning ends, the query cannot be joined, and the exception reports the
			// disconnected path's 1-based position.
			if (!found) {
				throw new ModelHandleException("SaveQueryBuilder_DisconnectedPath", new String[]{String.valueOf(indexOfNonConnectedPath+1)});
			}
		}
		
		// Move all the join conditions which are already included in previous path to where conditions
		// Iterate backward so that to remove nodes at the last path first
		for(int i = tablePaths.size()-1; i >=0; i--){
			List<TableQueryInfo> tablePath = tablePaths.get(i);
			List<TableQueryInfo> tableQueryInfosToRemove = new ArrayList<TableQueryInfo>(); // In order to prevent ConcurrentModificationException
			// We don't need to check the first one as there is no previous path to match
			// Iterate backward so that to remove nodes at the last path first, the list of tableQueryNodes to be removed will have higher index first
			for (int j = tablePath.size()-1; j > 0; j--) {
				TableQueryInfo tableQueryInfo = tablePath.get(j);
				for (int k = 0; k <= i; k++) {
					List<TableQueryInfo> tablePath1 = tablePaths.get(k);
					for (int l = 0; l < tablePath1.size(); l++) {
						// Later path heads are skipped because they are the tables that connect to
						// earlier paths, and a table is not compared with itself. Path 0's head is
						// compared, so a chain that returns to its starting label is closed
						// through WHERE.
						if (l == 0 && k != 0 || (k == i && l == j)) {
							//do not check first node or the node itself
							continue;
						}
						TableQueryInfo tableQueryInfo1 = tablePath1.get(l);
								if (tableQueryInfo.equalLabels(tableQueryInfo1)) {
									whereStr.append(" AND ");
									// For a lookup join, only the target-side condition and the
									// target join table are dropped, keeping the lookup join. A
									// direct join loses the whole table entry, because the alias
									// is already in the FROM text.
									if (tableQueryInfo.joinOnConditions.size()>1)
									{
										whereStr.append(tableQueryInfo.joinOnConditions.get(1));
										tableQueryInfo.joinOnConditions.remove(1);
										tableQueryInfo.joinTables.remove(tableQueryInfo.joinTables.size()-1);
									} else {
										whereStr.append(tableQueryInfo.joinOnConditions.get(0));
										tableQueryInfosToRemove.add(tableQueryInfo);
									}
								}
					}
				}
			}

			for (TableQueryInfo tableQueryInfoToRemove : tableQueryInfosToRemove) {
				tablePath.remove(tableQueryInfoToRemove);
			}
		}
	}

	/**
	 * Appends one chain of TableQueryInfo for the path to tablePaths. For each condition with a
	 * property id, it resolves the relationship property and adds its target table; the first
	 * condition also adds the domain table. It builds either a direct join or a join through a
	 * lookup table from the property's join pairs. Finally it sets join markers from each
	 * condition's leftJoin, notExists or innerJoin flag, and adds required-property filters.
	 */
	private void processPath(JsonNode node, int pathIdx, int numberOfPathsGroups) throws ModelHandleException
	{
		JsonNode path = node;
		JsonNode conditions = path.get(QueryBuilderConstants.conditions);

		JsonNode pathNameNode = path.get(QueryBuilderConstants.name);
		if (pathNameNode != null){
			pathNames.add(pathNameNode.getTextValue());
		} else {
			pathNames.add(String.valueOf(pathIdx+1));
		}
		// 1. collect the distinct table names
		List<TableQueryInfo> tablePath = new ArrayList<TableQueryInfo>();
		for (int j = 0; j < conditions.size(); j++)
		{
			JsonNode condition = conditions
					.get(j).get(QueryBuilderConstants.condition);
			String domain = condition
					.get(QueryBuilderConstants.domain)
					.getTextValue();
			// if we have something unchecked or not fully built - first path only
			if (condition.get(QueryBuilderConstants.id)!=null){
				String propertyId = condition
						.get(QueryBuilderConstants.id)
						.getTextValue();
				IMetaProperty metaProperty = getMetaProperty(domain,
						propertyId);
				if (metaProperty!=null && metaProperty.getJoins()!=null){
					String domainTableName = metaProperty.getOwner().getURI();
					// The owner URI holds the metamodel id before its first "/" and the table name
					// after it. For "M/S.TASK", that gives id "M" and table "S.TASK".
					String domainMetamodelId = domainTableName.substring(0, domainTableName.indexOf("/"));
					domainTableName = domainTableName.substring(domainTableName.indexOf("/")+1);
					TableQueryInfo domainTableQueryInfo = getTableQueryInfo(
							condition
									.get(
											QueryBuilderConstants.domainLabel).getTextValue(),
											domainTableName,
											domainMetamodelId, false);
					String domainTableShortName = domainTableQueryInfo
							.getShortTableName();
					// Only the first condition adds its domain. Later conditions start from the
					// previous target, so each table appears once in the chain.
					if (j == 0) { // populate all new tables
						tablePath.add(domainTableQueryInfo);
					}
					String targetTableName = metaProperty.getTypeURI();
					String targetTypeURI = metaProperty.getType().getURI();
					String targetMetamodelId = targetTypeURI.substring(0, targetTypeURI.indexOf("/"));
					targetTableName = targetTableName.substring(targetTableName.indexOf("/")+1); 
					String targetTableLabel = condition
							.get(
									QueryBuilderConstants.targetLabel).getTextValue();
					TableQueryInfo targetInfoRec = getTableQueryInfo(
							targetTableLabel,
							targetTableName, targetMetamodelId, false);
					String targetTableShortName = targetInfoRec
							.getShortTableName();
					tablePath.add(targetInfoRec);
					//
					boolean isLookupJoin = false;
					boolean isDomainJoin = false;
					String joinedTable = null;
					String joinedTableShortName = null;
					String domainJoinStr = "";
					String targetJoinStr = "";
					for (int k = 0; k < metaProperty.getJoins().size(); k++) {
						String[] joins = (String[]) metaProperty.getJoins().get(k);
						//------- want to get only [,] from multiple ones like [2,3] OR [4,5]
						String joins1 = joins[0].split(" OR ")[0];
						String joinTable1 = joins1.substring(0, joins1.lastIndexOf(QueryBuilderConstants.dot)).trim();
						String joins2 = joins[1].split(" OR ")[0];
						String joinTable2 = joins2.substring(0, joins2.lastIndexOf(QueryBuilderConstants.dot)).trim();
						LookupTableQueryInfo lookupTableQueryInfo = null;
						if (k == 0) {
							//check if it needs lookup table
							if ((joinTable1.equals(domainTableName) && joinTable2.equals(targetTableName)) ||
									(joinTable2.equals(domainTableName) && joinTable1.equals(targetTableName)) ||
									joinTable1.endsWith("_alias") || joinTable2.endsWith("_alias")) {
								joinedTable = targetTableName;
								joinedTableShortName = targetInfoRec.getShortTableName();
							} else {
								// ResourceType_members (also Process)
								// IBMDelivery:*** -> IBMDelivery:***_members ->IBMDelivery:*** 
								isLookupJoin = true;
								if (!joinTable1.equals(domainTableName) && !joinTable1.equals(targetTableName)) { //if first is lookup table code
									joinedTable = joinTable1;
									isDomainJoin = joinTable2.equals(domainTableName);
								} else {
									joinedTable = joinTable2;
									isDomainJoin = joinTable1.equals(domainTableName);
								}
								// Registering the lookup throws
								// "SaveQueryBuilder_SameRelationshipTwice" if the same lookup
								// table already links the same two aliases in this select.
								lookupTableQueryInfo = getLookupTableQueryInfo(
										joinedTable, 
										domainTableShortName,
										targetTableShortName, 
										domainTableQueryInfo.getTableLabel(), 
										targetTableLabel);
								joinedTableShortName = lookupTableQueryInfo.getShortTableName();
							}
							targetInfoRec.addJoinTables(joinedTable+" "+joinedTableShortName);
							//short names has to come after lookups
							String oneJoin = getOneJoin(joins, 
									joinTable1, joinTable2, 
									domainTableName, domainTableShortName,
									joinedTable, joinedTableShortName,
									targetTableName, targetTableShortName, targetInfoRec.metamodelId);
							// A direct join keeps a single ON condition. Later pairs are appended
							// to it with "AND" by the indexed addJoinOnConditions.
							if (!isLookupJoin) {
								targetInfoRec.addJoinOnConditions(oneJoin);
							} else {
								if (isDomainJoin) {
									domainJoinStr += oneJoin;
								}
								else
								{
									targetJoinStr += oneJoin;
								}
							}
						} else { // k>0 - joins involving the lookup table, additional conditions
							String oneJoin = getOneJoin(
									joins, 
									joinTable1, joinTable2, 
									domainTableName, domainTableShortName,
									joinedTable, joinedTableShortName,
									targetTableName, targetTableShortName, targetInfoRec.metamodelId);
							if (!isLookupJoin) {
								targetInfoRec.addJoinOnConditions(0, "\n    "+"AND "+oneJoin);
							} else {
								// Each extra pair for a lookup join is placed on the domain side
								// if either of its tables is the domain, and on the target side
								// otherwise.
								isDomainJoin = joinTable1.equals(domainTableName) || joinTable2.equals(domainTableName); 
								if (isDomainJoin){
									if (domainJoinStr.length()==0) {
										domainJoinStr = oneJoin;
									} else {
										domainJoinStr += "\n    "+"AND "+oneJoin;
									}
								} else {
									if (targetJoinStr.length()==0) {
										targetJoinStr = oneJoin;
									} else {
										targetJoinStr += "\n    "+"AND "+oneJoin;
									}								
								}
							}
						}
					}
					// Completes the lookup join: the target gets [lookup, target] join tables and
					// [domain-side, target-side] conditions. processTableJoins emits these as two
					// JOIN lines.
					if (isLookupJoin) {
						targetInfoRec.addJoinOnConditions(domainJoinStr);
						targetInfoRec.addJoinTables(targetTableName+" "+targetTableShortName);
						targetInfoRec.addJoinOnConditions(targetJoinStr);
					}
				}
			} else {
				if (pathIdx==0 && numberOfPathsGroups==1) {
					///===ONLY domain has been completed
					TableQueryInfo tableQueryInfo = getTableQueryInfo(
							condition
									.get(
											QueryBuilderConstants.domainLabel).getTextValue(),
											domain.substring(domain.indexOf(":") + 1),
											domain.substring(0, domain.indexOf(":")), false);
					tablePath.add(tableQueryInfo);
				}
			}
		}

		// The path head must have values in its DB ID properties. For each link, SELECT_ALL on the
		// left table makes the next join outer. notExists also requires the next table's IDs to be
		// unassigned, which keeps only rows without a match. innerJoin requires them to be
		// present.
		if (tablePath.size()>0) {
			addUnassignedFilterToRequiredProperty(tablePath.get(0).metamodelId, tablePath.get(0).tableName, tablePath.get(0).shortTableName, true);
			for (int j = 0; j < tablePath.size()-1; j++) {
				//first check availability, 
				//only last element in tablePath can have 2 elements (last + before last) in the list of conditions  
				int conditionIndex = (j == tablePath.size()-1) ? tablePath.size()-2 : j ; 
				JsonNode condition = conditions.get(conditionIndex).get(QueryBuilderConstants.condition);
				if (condition.get(QueryBuilderConstants.leftJoin)!=null) {
					tablePath.get(j).setJoinType(JoinType.SELECT_ALL);
				} else if (condition.get(QueryBuilderConstants.notExists)!=null) {
					tablePath.get(j).setJoinType(JoinType.SELECT_ALL);
					addUnassignedFilterToRequiredProperty(tablePath.get(j+1).metamodelId, tablePath.get(j+1).tableName, tablePath.get(j+1).shortTableName, false);
				} else if (condition.get(QueryBuilderConstants.innerJoin)!=null) {
					addUnassignedFilterToRequiredProperty(tablePath.get(j+1).metamodelId, tablePath.get(j+1).tableName, tablePath.get(j+1).shortTableName, true);
				}
			}

			tablePaths.add(tablePath);
		}
	}

	/**
	 * Appends a bracketed boolean group. Filters are joined by the group's operation, and nested
	 * groups recurse with two more spaces of indentation. A group with an empty list writes only
	 * its indentation and returns. A nested group whose text is two characters or shorter is left
	 * out, and its operator is not written before it.
	 */
	private void processFilterGroup(ObjectNode group, int space, StringBuilder filterStr, boolean topGroup, List<String> extraJoins, boolean filterInnerJoin)
			throws ModelHandleException {

		int origSpace = space;

		String operation = group.get(QueryBuilderConstants.operation)
				.getTextValue();

		JsonNode filtersAndGroups = group.get(QueryBuilderConstants.filtersAndGroups);
		addSpaces(filterStr, space);
		space += 2;
		if (filtersAndGroups != null) {
			int numberOfFiltersGroups = filtersAndGroups.size();
			if (numberOfFiltersGroups == 0) {
				return;
			} else {
				filterStr.append(QueryBuilderConstants.openBrace);
				// The top group keeps its first condition on the same line as its bracket; nested
				// groups start on a new line.
				if (!topGroup) {
					filterStr.append('\n');
				}
			}

			for (int i = 0; i < numberOfFiltersGroups; i++) {
				JsonNode node = filtersAndGroups.get(i).get(
						QueryBuilderConstants.filter);
				if (node != null) {
					 // i > 0 makes the filter write the group operator before itself.
					 processIndividualFilterNode(node, space, extraJoins,
							filterStr, operation, i > 0, false, false, filterInnerJoin); // in-filter
																	// usage
				} else {
					node = filtersAndGroups.get(i).get(
							QueryBuilderConstants.group);
					if (node != null && !isEmptyGroup(node)) {
						StringBuilder filterStrTemp = new StringBuilder();
						processFilterGroup((ObjectNode) node, space, filterStrTemp,
								false, extraJoins, filterInnerJoin);
						if (filterStrTemp.length() > 2) {
							// No operator is written straight after the opening bracket; the check
							// is the character before the newline.
							if (filterStr.toString().trim().length() > 1 && filterStr.charAt(filterStr.length() - 2) != '(')
							{
								filterStr.append(" ").append(getSqlOperation(operation)).append(
										QueryBuilderConstants.newLine);
							}
							filterStr.append(filterStrTemp);
						}
					}
				}
			}

			filterStr.append(QueryBuilderConstants.newLine);
			addSpaces(filterStr, origSpace);
			filterStr.append(QueryBuilderConstants.closedBrace);
		}
	}

	/**
	 * Returned by filter processing; callers use only the resolved property, for example to find
	 * its owner type for a conditional aggregate.
	 */
	private static class FilterTableInfo {
		public IMetaProperty metaProperty;
		FilterTableInfo(
				String shortTableName,
				IMetaProperty metaProperty){
			this.metaProperty = metaProperty;
		}
	};

	/**
	 * Appends one filter condition and returns the property info, or null when the filter's table
	 * and label are not part of this select. That drops filters meant for other paths of a union.
	 * firstProcessed writes the group operator first. reuseTable skips the table check, which
	 * column filters need. forceRequired ignores optional tables. filterInnerJoin chooses INNER or
	 * LEFT for joins the filter adds.
	 */
	private FilterTableInfo processIndividualFilterNode(JsonNode node,
			int space, List<String> extraJoins, StringBuilder filterStr, String operation,
			boolean firstProcessed, boolean reuseTable, boolean forceRequired, boolean filterInnerJoin)
			throws ModelHandleException {
		// propertyName
		String propertyId = node
				.get(QueryBuilderConstants.id).getTextValue();
		String propertyName = propertyId.substring(propertyId
				.indexOf(":") + 1);
		// tableName
		String tableId = node
				.get(QueryBuilderConstants.domain).getTextValue();
		String tableName = tableId.substring(tableId
				.indexOf(":") + 1);
		String tableLabel = getFilterDomainLabel(node);

		List<TableQueryInfo> tableLabels = null;
		// A label equal to the bare table name is treated as the default label and replaced by the
		// first label registered for that table.
		if (tableName.equals(tableLabel)) {
			tableLabels = tableNames.get(tableName);
			if (tableLabels != null && !tableLabels.isEmpty()) {
				tableLabel = tableLabels.get(0).tableLabel;
			}
		}

		if (!reuseTable && !columnBelongsToUsedTable(tableName, tableLabel))
			return null;

		TableQueryInfo tableInfo = getTableQueryInfo(tableLabel,
				tableName, null, true);
		String shortTableName = tableInfo
				.getShortTableName();
		//Check if table optional and update (size + [optional] + [])
		boolean filterIsOptional = !forceRequired && tableInfo.getJoinType() != null && tableInfo.getJoinType().equals(JoinType.OPTIONAL);

		IMetaProperty metaProperty = getMetaProperty(
				tableId, propertyId);
		if (metaProperty == null) {
			throw new ModelHandleException(
					"SaveQueryBuilder_MissingProperty", new String[] { propertyId });
		}

		// A filter expression is used as written, with the table name replaced by the alias. It
		// needs its own join when it is a two-level tree filter, or when it equals the query
		// expression and the property has joins.
		if (metaProperty.getFilterQueryExpression() != null) {
			// uses other query than ones in order to hanlde full name
			propertyName = metaProperty.getFilterQueryExpression();
			propertyName = propertyName.replace(tableName, shortTableName);
			// when additional joins for process two levels tree, in filters we should call
			// processExpressionWithJoinOrTwoLevelFilter
			String operator = node
					.get(QueryBuilderConstants.filterOperator).getTextValue();
			boolean isFilterByTwoValues = isTreeFilterByTwoLevels(metaProperty, operator);

			// expression that needs a join
			if (isFilterByTwoValues
					|| metaProperty.getFilterQueryExpression().equals(metaProperty.getQueryExpression())
					&& metaProperty.getJoins() != null && !metaProperty.getJoins().isEmpty()) {
				propertyName = processExpressionWithJoinOrTwoLevelFilter(tableName, shortTableName, propertyName, metaProperty, extraJoins, filterInnerJoin);
			}
		} else if (metaProperty.isOfUserType()) {
				// using IBMDelivery:VW_PROCESS_Process_owner.RESOURCE_ID directly
				// so JOIN with the resource table is not necessary
				propertyName = metaProperty.getColumn();

		} else if (metaProperty.isCustomProperty() && metaProperty.getJoins().size()>=2 && !metaProperty.isRelationshipAsAttribute()) {
			// custom attributes
			propertyName = metaProperty.getColumn();
			String customTableName = propertyName.substring(0, propertyName.lastIndexOf(QueryBuilderConstants.dot));
			shortTableName = processCustomProperty(tableName, tableLabel, shortTableName, propertyId, customTableName, metaProperty, extraJoins);
			tableName = customTableName;

		} else if (metaProperty.isRelationshipAsAttribute()) {
			// relationship as attribute
			if(!metaProperty.isCustomProperty()){
				// A plain relationship attribute is filtered on the column of the lookup table;
				// result[1] is the lookup alias.
				String[] result = processRelationshipAsAttributeProperty(metaProperty, tableName, shortTableName, true, extraJoins);
				propertyName = result[0];
				tableName = propertyName.substring(0, propertyName.lastIndexOf(QueryBuilderConstants.dot));
				shortTableName = result[1];
			} else {
				propertyName = metaProperty.getColumn();
				String targetTableName = propertyName.substring(0, propertyName.lastIndexOf(QueryBuilderConstants.dot));
				List<String> tempExtraJoins = new ArrayList<String>();
				// Joins go into a separate list first because
				// processCustomRelationshipAsAttributeProperty edits the entries of the list it is
				// given.
				shortTableName = processCustomRelationshipAsAttributeProperty(metaProperty, tableName, shortTableName, true, tempExtraJoins)[0];
				extraJoins.addAll(tempExtraJoins);
				tableName = targetTableName;
			}
		} else if (metaProperty.isEnumerationProperty() && metaProperty.getIdEquivalentProperty() != null) {
			propertyName = metaProperty.getIdEquivalentProperty().getColumn();
			// when additional joins for process two levels tree, in filters we should call
			// processExpressionWithJoinOrTwoLevelFilter
			if (isTreeFilterByTwoLevels (metaProperty, node.get(QueryBuilderConstants.filterOperator).getTextValue())) {
				processExpressionWithJoinOrTwoLevelFilter(tableName, shortTableName, propertyName, metaProperty, extraJoins, false);
			}
		}
		// Qualifies a column still prefixed with its long table name, for example "S.TASK.NAME"
		// becomes "T2.NAME".
		if (propertyName.indexOf(tableName+QueryBuilderConstants.dot) == 0 && shortTableName != null) {
			propertyName = propertyName.replace(tableName+QueryBuilderConstants.dot, shortTableName+QueryBuilderConstants.dot);
		}
		boolean isBackwardCompatibleStr = BackwardCompatibility_SQL.isBackwardCompatibleString(metaProperty, node);
		// Enumeration and user values go through parseFilterEnumeration, unless the
		// backward-compatibility check treats the enumeration as a string.
		if ((metaProperty.isEnumerationProperty() && !isBackwardCompatibleStr)
				|| metaProperty.isOfUserType()) {

			BackwardCompatibility_SQL.updateFilterNode(node);

			JsonNode values = node.get(QueryBuilderConstants.filterValue);
			JsonNode altValues = node.get(QueryBuilderConstants.filterAltValue);
			// An enumeration filter with no chosen value writes no condition.
			if (values == null || values.size() == 0) {
				return new FilterTableInfo(shortTableName, metaProperty);
			}
			String range = null;
			String typeUri = metaProperty.getTypeURI();
			if (typeUri.contains("http://www.w3.org/2001/XMLSchema#")) {
				range = typeUri.substring("http://www.w3.org/2001/XMLSchema#".length());
			}

			// These properties compare numeric ids, so values are written without quotes.
			boolean isInteger = metaProperty.isOfUserType() ||
					(metaProperty.isEnumerationProperty() && metaProperty.getIdEquivalentProperty() != null) ||
					(metaProperty.isRelationshipAsAttribute() && !metaProperty.isCustomProperty()) ||
					(range!=null && XSDTypeMap.NUMBER_DATA_TYPES.contains(range));

			parseFilterEnumeration(node, values, altValues, propertyName, space, firstProcessed, operation,
					isInteger, filterStr, filterIsOptional, metaProperty,shortTableName);
		} else {
			String range = metaProperty.getTypeURI();

			JsonNode value = node
					.get(QueryBuilderConstants.filterValue);
			String valueStr = null;
			boolean isDate = range.equals("http://www.w3.org/2001/XMLSchema#date") ||
					range.equals("http://www.w3.org/2001/XMLSchema#dateTime");
			// A date filter proceeds even without a value, since relative operators such as today
			// need none. Other types need a text value or a first array element; otherwise no
			// condition is written.
			if (isDate || (value != null && !(value.getTextValue() == null && value.get(0) == null))) { // Unassigned for Date is null
				if (value != null) {
					if (value.getTextValue() != null) {
						// Quotes are escaped with a backslash here; single quotes are doubled
						// later by prepareStringFilterValue.
						valueStr = value.getTextValue().replace("\"", "\\\"");
					} else if (value.get(0).getTextValue() != null) { // the Unassigned case
						valueStr = value.get(0).getTextValue().replace(
						"\"", "\\\"");
					}
				}
			} else {
				return new FilterTableInfo(shortTableName, metaProperty);
			}

			if(firstProcessed)
			{
				filterStr.append(getSqlOperation(operation)).append(
						QueryBuilderConstants.newLine);
			}
			addSpaces(filterStr, space);

			// Backward-compatible enumerations are also compared as text.
			if (range.equals("http://www.w3.org/2001/XMLSchema#string") || range.equals("http://www.w3.org/2001/XMLSchema#anyURI") || isBackwardCompatibleStr) {
				parseFilterString(node, propertyName, valueStr, filterStr, filterIsOptional, metaProperty.getMultiValueStringSeparator());
			} else if (isDate) {
				JsonNode relativeDateOpNode = node.get(QueryBuilderConstants.filterRelativeDateOp);
				String relativeDateOp = null;
				if (relativeDateOpNode!=null) {
					relativeDateOp=relativeDateOpNode.getTextValue();
				}
				// A date condition needs a relative operator or a value; otherwise it is left out
				// entirely.
				if(relativeDateOp!=null || valueStr != null) {
					JsonNode relativeDateOpEndNode = node.get(QueryBuilderConstants.filterRelativeDateOpEnd);
					String relativeDateOpEnd = null;
					if (relativeDateOpEndNode!=null) {
						relativeDateOpEnd=relativeDateOpEndNode.getTextValue();
					}
					JsonNode operatorEndNode = node.get(QueryBuilderConstants.filterOperatorEnd);
					String operatorEnd = null;
					if (operatorEndNode!=null) {
						operatorEnd=operatorEndNode.getTextValue();
					}
					JsonNode valueEndNode = node.get(QueryBuilderConstants.filterValueEnd);
					String valueEnd = null;
					if (valueEndNode!=null) {
						if (valueEndNode.getTextValue() != null) {
							valueEnd = valueEndNode.getTextValue().replace("\"", "\\\"");
						} else if (valueEndNode.get(0).getTextValue() != null) { // the Unassigned case
							valueEnd = valueEndNode.get(0).getTextValue().replace(
							"\"", "\\\"");
						}
					}
					// A second operator, relative operator and value, when present, produce a
					// range, ANDed with the first condition.
					parseFilterDate(node, propertyName, valueStr, range, "http://www.w3.org/2001/XMLSchema#", relativeDateOp, operatorEnd, relativeDateOpEnd, valueEnd
							, filterStr, filterIsOptional);
				} else {
					return new FilterTableInfo(shortTableName, metaProperty);
				}
			} else if (range.equals("http://www.w3.org/2001/XMLSchema#boolean")) {
				parseFilterBoolean(propertyName, valueStr, filterStr, filterIsOptional);
			} else if (range.startsWith("http://www.w3.org/2001/XMLSchema#")) {
				String range1 = range.substring("http://www.w3.org/2001/XMLSchema#".length());
				if (XSDTypeMap.NUMBER_DATA_TYPES.contains(range1)) {
					parseFilterNumber(propertyName, valueStr, range, node, "http://www.w3.org/2001/XMLSchema#", filterStr, filterIsOptional);
				}
			}
		}
		return new FilterTableInfo(shortTableName, metaProperty);
	}

	/**
	 * Joins the custom-attribute table once per table, label and property, and returns the alias
	 * to read the value from. The first join uses joins[0] and adds joins[1] as an extra equality.
	 * A third pair adds a second join to the enumeration table, aliased with "_1", and a fourth
	 * pair adds one more equality to it. For example, a first call may join T5 and T5_1 and return
	 * "T5_1", and a repeat call returns "T5_1" without new joins.
	 */
	private String processCustomProperty(String tableName, String tableLabel,
			String shortTableName, String propertyName,
			String customTableName, IMetaProperty metaProperty, List<String> extraJoins) {
		String key = tableName + "*" + tableLabel + "*" + propertyName; // to be unique
		String shortTableNameForCustom = customProperties.get(key);
		if(shortTableNameForCustom == null){
			//Checking existence of 3rd join inside metaProperty to be sure enum secondary has multi values 
			String newCustomTableName = customTableName;
			// For multi-value secondary enumerations, the first join goes to the table of
			// joins[0][1]. newCustomTableName keeps the column's own table for the second join.
			if(metaProperty.getJoins().size() > 2){// for secondary enum multi values (between )
				String enumProp = ((String[]) metaProperty.getJoins().get(0))[1];
				customTableName = enumProp.substring(0, enumProp.lastIndexOf(QueryBuilderConstants.dot));
			}
			shortTableNameForCustom =
					getTableQueryInfo(null,
							customTableName, null, true, true).getShortTableName();
			customProperties.put(key, shortTableNameForCustom);

			spaceJoin += 2;
			StringBuilder joinCondition = new StringBuilder();
			generateCustomJoin(customTableName, shortTableNameForCustom, metaProperty, tableName, shortTableName,
								shortTableName, "LEFT OUTER JOIN ", 0, joinCondition);
			joinCondition.append(" AND ");
			String[] joins = (String[]) metaProperty
							.getJoins().get(1);
			// Orients the equality so the custom table side gets the new alias and the other side
			// keeps its text.
			if (joins[0].indexOf(customTableName) == 0) {
				joinCondition.append(joins[0].replace(
						customTableName, shortTableNameForCustom));
				joinCondition.append("=");
				joinCondition.append(joins[1]);
			} else {
				joinCondition.append(joins[1].replace(
						customTableName, shortTableNameForCustom));
				joinCondition.append("=");
				joinCondition.append(joins[0]);
			}

			if(metaProperty.getJoins().size() > 2){
				
				String newShortTableNameForCustom = shortTableNameForCustom + "_1";

				joins = (String[]) metaProperty.getJoins().get(2);
				spaceJoin += 2;
				joinCondition.append(QueryBuilderConstants.newLine);
				generateCustomJoin(newCustomTableName, newShortTableNameForCustom, metaProperty, customTableName,
						shortTableNameForCustom,//replacement for customTableName
						shortTableName,
						"LEFT OUTER JOIN ", 2, joinCondition);
				
				shortTableNameForCustom = newShortTableNameForCustom;
				
				//create all joins inside metaProperty
				if(metaProperty.getJoins().size() > 3){
					
					joins = (String[]) metaProperty
									.getJoins().get(3);
					joinCondition.append(" AND ");
					if (joins[0].indexOf(newCustomTableName) == 0) {
						joinCondition.append(joins[0].replace(
								newCustomTableName, shortTableNameForCustom));
						joinCondition.append("=");
						joinCondition.append(joins[1]);
					} else {
						joinCondition.append(joins[1].replace(
								newCustomTableName, shortTableNameForCustom));
						joinCondition.append("=");
						joinCondition.append(joins[0]);
					}
				}
			}
			extraJoins.add(joinCondition.append(QueryBuilderConstants.newLine).toString());
		} else {
			// The cache stores the first alias, so the "_1" suffix has to be added again here.
			if(metaProperty.getJoins().size() > 2){//changes short but long is the same
				shortTableNameForCustom += "_1";
			}
		}
		return shortTableNameForCustom;
	}

	/**
	 * Joins a relationship shown as an attribute through its lookup table. One join pair touches
	 * the source table and the other links the lookup to the target. With addingFilter on a
	 * non-custom property it joins only the lookup table and returns [lookup column, lookup
	 * alias]. In every other case it also joins the target and returns [target alias]. Aliases are
	 * cached per source alias and property URI, so later calls reuse the existing joins.
	 */
	private String[] processRelationshipAsAttributeProperty(IMetaProperty metaProperty,
			String tableName, String shortTableName, boolean addingFilter, List<String> extraJoins) throws ModelHandleException {
		String targetTableName = metaProperty.getTypeURI();
		targetTableName = targetTableName.substring(targetTableName.indexOf("/")+1);
		// A custom property already joined for this source alias returns the cached target alias
		// without adding joins.
		if(metaProperty.isCustomProperty() && addedFilterForRelationshipAsAttProp != null && 
				addedFilterForRelationshipAsAttProp.containsKey(shortTableName + metaProperty.getURI())){
			String[] result = new String[1];
			result[0] = addedFilterForRelationshipAsAttProp.get(shortTableName + metaProperty.getURI())[0];
			return result;
		}
		String[] joins = (String[]) metaProperty.getJoins().get(0);
		String joinTable1 = joins[0].substring(0, joins[0].lastIndexOf(QueryBuilderConstants.dot)).trim();
		String joinTable2 = joins[1].substring(0, joins[1].lastIndexOf(QueryBuilderConstants.dot)).trim();
		String[] targetJoins;
		// Whichever pair does not mention the source table is treated as the lookup-to-target
		// pair.
		if (!joinTable1.equals(tableName) && !joinTable2.equals(tableName)) {
			targetJoins = joins;
			joins = (String[]) metaProperty.getJoins().get(1);
			joinTable1 = joins[0].substring(0, joins[0].lastIndexOf(QueryBuilderConstants.dot)).trim();
			joinTable2 = joins[1].substring(0, joins[1].lastIndexOf(QueryBuilderConstants.dot)).trim();
		} else {
			targetJoins = (String[]) metaProperty.getJoins().get(1);
		}
		
	    String targetTableShortName = null;
	    String joinedTableShortName = null;
		// The lookup join is skipped only when reading a column after a filter already joined it.
		// The cached aliases are then used below.
		if(addingFilter || addedFilterForRelationshipAsAttProp == null || 
				!addedFilterForRelationshipAsAttProp.containsKey(shortTableName + metaProperty.getURI())){
			String joinedTable = null;
			if (!joinTable1.equals(tableName) && !joinTable1.equals(targetTableName))
				joinedTable = joinTable1;
			else
				joinedTable = joinTable2;
			TableQueryInfo tableQueryInfo = getTableQueryInfo(null, targetTableName, null, true, true);
			targetTableShortName = tableQueryInfo.getShortTableName();
			LookupTableQueryInfo lookupTableQueryInfo = getLookupTableQueryInfo(joinedTable, shortTableName, targetTableShortName, null, null);
			joinedTableShortName = lookupTableQueryInfo.getShortTableName();
			
			StringBuilder joinCondition = new StringBuilder();
			spaceJoin += 2;
			addSpaces(joinCondition, spaceJoin);
			joinCondition.append("LEFT OUTER JOIN ").append(joinedTable).append(" ").append(joinedTableShortName);
			joinCondition.append(QueryBuilderConstants.newLine);
			addSpaces(joinCondition, spaceJoin);
			String oneJoin = getOneJoin(joins,
										joinTable1,
										joinTable2,
										tableName,
										shortTableName,
										joinedTable,
										joinedTableShortName,
										targetTableName,
										targetTableShortName,
										tableQueryInfo.metamodelId);
			joinCondition.append("ON ").append(oneJoin).append(QueryBuilderConstants.newLine);
			extraJoins.add(joinCondition.toString());
			
			// keep the table to avoid duplicate joins
			if(addingFilter){
				if(addedFilterForRelationshipAsAttProp == null){
					addedFilterForRelationshipAsAttProp = new HashMap<String, String[]>();
				}
				addedFilterForRelationshipAsAttProp.put(shortTableName + metaProperty.getURI(), new String[]{targetTableShortName, joinedTableShortName});
				
				// the join of target table is not necessary for custom relationship as attribute when we are filtering
				if(!metaProperty.isCustomProperty()){
					String[] result = new String[2];
					String propertyInLookupTable = null;
					String targetJoinTable1 = targetJoins[0].substring(0, targetJoins[0].lastIndexOf(QueryBuilderConstants.dot)).trim();
					// The lookup column is whichever side of the target pair does not belong to
					// the target table.
					if (!targetJoinTable1.equals(targetTableName)) {
						propertyInLookupTable = targetJoins[0];
					} else {
						propertyInLookupTable = targetJoins[1];
					}
					result[0] = propertyInLookupTable;
					result[1] = joinedTableShortName;
					return result;
				}
			}
		}
		
		// the joins were already added for this property, reuse their short names
		if(targetTableShortName == null){
			targetTableShortName = addedFilterForRelationshipAsAttProp.get(shortTableName + metaProperty.getURI())[0];
			joinedTableShortName = addedFilterForRelationshipAsAttProp.get(shortTableName + metaProperty.getURI())[1];
		}
		
		StringBuilder joinCondition = new StringBuilder();
		spaceJoin += 2;
		addSpaces(joinCondition, spaceJoin);
		joinCondition.append("LEFT OUTER JOIN ").append(targetTableName).append(" ").append(targetTableShortName);
		joinCondition.append(QueryBuilderConstants.newLine);
		addSpaces(joinCondition, spaceJoin);
		joinCondition.append("ON ");
		joinTable1 = targetJoins[0].substring(0, targetJoins[0].lastIndexOf(QueryBuilderConstants.dot)).trim();
		joinTable2 = targetJoins[1].substring(0, targetJoins[1].lastIndexOf(QueryBuilderConstants.dot)).trim();
		// The lookup side gets the lookup alias and the target side the target alias, in whichever
		// order the pair lists them.
		if (!joinTable1.equals(tableName) && !joinTable1.equals(targetTableName)) {
			joinCondition.append(targetJoins[0].replace(joinTable1, joinedTableShortName))
						 .append(" ").append("=").append(" ")
						 .append(targetJoins[1].replace(joinTable2, targetTableShortName));
		} else {
			joinCondition.append(targetJoins[1].replace(joinTable2, joinedTableShortName))
						 .append(" ").append("=").append(" ")
						 .append(targetJoins[0].replace(joinTable1, targetTableShortName));
		}
		joinCondition.append(QueryBuilderConstants.newLine);
		extraJoins.add(joinCondition.toString());
		
		String[] result = new String[1];
		result[0] = targetTableShortName;
		return result;
	}

	/*
	 * Handles filtering and sorting of custom relationship properties(secondary Enumeration properties for example)
	 */
	private String[] processCustomRelationshipAsAttributeProperty(IMetaProperty metaProperty,
			String tableName, String shortTableName, boolean addingFilter, List<String> extraJoins) throws ModelHandleException {
		String[] result = processRelationshipAsAttributeProperty(metaProperty, tableName, shortTableName, addingFilter, extraJoins);
		
		if(!extraJoins.isEmpty()){
			String targetTableName = metaProperty.getTypeURI();
			targetTableName = targetTableName.substring(targetTableName.indexOf("/")+1);
			String targetTableShortName = result[0];

			// The following handles the second join part of secondary enum properties
			int index = ((extraJoins.get(0).indexOf(targetTableName + " ") > 0) ? 0 : 1);
			StringBuilder additionToJoin = new StringBuilder(" AND ");
			String[] joins = (String[]) metaProperty.getJoins().get(2);
			if (joins[0].indexOf(targetTableName) == 0) {
				additionToJoin.append(joins[0].replace(targetTableName, targetTableShortName));
				additionToJoin.append("=");
				additionToJoin.append(joins[1]);
			} else {
				additionToJoin.append(joins[1].replace(targetTableName, targetTableShortName));
				additionToJoin.append("=");
				additionToJoin.append(joins[0]);
			}
			// Each entry ends with a newline, which is cut off before the condition is appended
			// and then added back.
			extraJoins.set(index, extraJoins.get(index).substring(0, extraJoins.get(index).length()-1) + additionToJoin + "\n"); // Adding the join condition(s) - removing the trailing new line
		
			// The following would handle any further implicit filtering which might be required.
			String filter = ((String[]) metaProperty.getJoins().get(3))[0];
			filter = filter.replaceFirst(targetTableName+QueryBuilderConstants.dot, targetTableShortName+QueryBuilderConstants.dot).
							replace(tableName+QueryBuilderConstants.dot, shortTableName+QueryBuilderConstants.dot);
			if(implicitFilters == null){
				implicitFilters = new StringBuilder(QueryBuilderConstants.openBrace);
			} else {
				implicitFilters.append(" AND\n(");
			}
			implicitFilters.append(filter).append(QueryBuilderConstants.closedBrace);
		}
		return result;
	}

	/**
	 * Joins the table an expression property needs, once per source alias and property, and
	 * returns the expression with the target name replaced by its alias. The target table comes
	 * from the property's type name or, without a type, from the side of joins[0] that does not
	 * start with the source table. innerJoin chooses INNER or LEFT OUTER. Replacements are plain
	 * substring replacements in the join text and the expression.
	 */
	private String processExpressionWithJoinOrTwoLevelFilter(String tableName, String shortTableName, String queryExpression,
			IMetaProperty metaProperty, List<String> extraJoins, boolean innerJoin) {
		String targetTableName;
		if (metaProperty.getType()!=null) {
			targetTableName = metaProperty.getType().getName();
		} else {
			String targetPropertyName;
			if (((String[]) metaProperty.getJoins().get(0))[0]
			                                                .startsWith(tableName+QueryBuilderConstants.dot)) {
				targetPropertyName = ((String[]) metaProperty.getJoins().get(0))[1];
			} else {
				targetPropertyName = ((String[]) metaProperty.getJoins().get(0))[0];
			}
			targetTableName = targetPropertyName.substring(0, targetPropertyName.lastIndexOf(QueryBuilderConstants.dot));
		}
		String targetTableShortName = null;
		//---same as in processRelationshipAsAttributeProperty !!!
		String key =  shortTableName + metaProperty.getURI();
		if (addedFilterForQueryExpressionWithJoin!=null && addedFilterForQueryExpressionWithJoin.get(key)!=null) {
			targetTableShortName = addedFilterForQueryExpressionWithJoin.get(key);
		} else {
			TableQueryInfo tableQueryInfo = getTableQueryInfo(null, targetTableName, null, true, true);
			targetTableShortName = tableQueryInfo.getShortTableName();
			StringBuilder joinCondition = new StringBuilder();
			spaceJoin += 2;
			addSpaces(joinCondition, spaceJoin);
			String joinType = innerJoin ? "INNER" : "LEFT OUTER";
			joinCondition.append(joinType + " JOIN ").append(targetTableName).append(" ").append(targetTableShortName);
			joinCondition.append(QueryBuilderConstants.newLine);
			addSpaces(joinCondition, spaceJoin);
			String join1 = ((String[]) metaProperty.getJoins().get(0))[0]
			                                                           .replace(tableName, shortTableName)
			                                                           .replace(targetTableName, targetTableShortName);
			String join2 = ((String[]) metaProperty.getJoins().get(0))[1]
			                                                           .replace(tableName, shortTableName)
			                                                           .replace(targetTableName, targetTableShortName);
			joinCondition.append("ON ").append(join1).append("=")
						 .append(join2).append(QueryBuilderConstants.newLine);
			extraJoins.add(joinCondition.toString());
			if (addedFilterForQueryExpressionWithJoin==null) {
				addedFilterForQueryExpressionWithJoin = new HashMap<String, String>();
			}
			addedFilterForQueryExpressionWithJoin.put(key, targetTableShortName);
		}
		return queryExpression.replace(targetTableName, targetTableShortName);
	}

	/**
	 * Appends the condition for enumeration or user values and returns whether "unassigned" was
	 * among them. For is or is-not on plain enumerations, only the first value is used; otherwise
	 * all values are bracketed and joined with OR, or AND for negative operators. For example,
	 * is-any-of with values A and B gives "(col = 'A' OR col = 'B' ) ". Optional tables add an OR
	 * with the unassigned test.
	 */
	private boolean parseFilterEnumeration(JsonNode node, JsonNode values,
			JsonNode altValues,	String object, int space, boolean firstProcessed, String operation,
			boolean isUserProperty, StringBuilder filterStr, boolean filterIsOptional, IMetaProperty property, String shortTableName) {
		boolean isUnassigned = false;

		boolean isFQNProperty = property.getIsFilterByFQN();
		boolean isTreeProperty = property.isHierarchicalProperty();
		if(firstProcessed) {
			filterStr.append(getSqlOperation(operation)).append(
					QueryBuilderConstants.newLine);
		}
		addSpaces(filterStr, space);

		String operator = node.get(QueryBuilderConstants.filterOperator).getTextValue();
		boolean isFilterByTwoValues = isTreeFilterByTwoLevels(property, operator);

		int valueSize = 0;
		if ((operator.equals(QueryBuilderConstants.filterIs) || operator.equals(QueryBuilderConstants.filterIsNot)) && !isUserProperty && !isFQNProperty) {
			valueSize = 1;
		} else {
			valueSize = values.size();
			if(valueSize > 1){
				filterStr.append(QueryBuilderConstants.openBrace);
			}
		}

		// filter by "is Unassigned"
		for (int j = 0; j < valueSize; j++) {
			// The unassigned check covers only the values that are used. When one is present, the
			// optional OR is omitted, since the unassigned condition already admits missing
			// values.
			String filterValue = values.get(j).getTextValue();
			if (filterValue.equalsIgnoreCase(QueryBuilderConstants.filterUnassigned)) {
				isUnassigned = true;
				break;
			}
		}
		if (filterIsOptional && !isUnassigned) filterStr.append(QueryBuilderConstants.openBrace);

		// for type like enumeration
		for (int j = 0; j < valueSize; j++) {
			if(j > 0){
				if(operator.equals(QueryBuilderConstants.filterIsNotAnyOf)
				|| operator.equals(QueryBuilderConstants.filterIsNot)
				|| operator.equals(QueryBuilderConstants.filterIsNotInSubtree)
				|| operator.equals(QueryBuilderConstants.filterIsNotInTwoLevels)){
				    filterStr.append("AND ");
				} else {
					filterStr.append("OR ");
				}
			}

			String filterValue = values.get(j).getTextValue();
			// Alternate values are used only when their count matches the values; otherwise they
			// are treated as empty.
			String filterAltValue = altValues == null || altValues.size() != values.size() ? "" : altValues.get(j).getTextValue();

			if (filterValue.equalsIgnoreCase(QueryBuilderConstants.filterUnassigned)) {
			    boolean isNotUnassigned = operator.equals(QueryBuilderConstants.filterIsNot) || operator.equals(QueryBuilderConstants.filterIsNotAnyOf) ||
			    						  operator.equals(QueryBuilderConstants.filterIsNotInSubtree) || operator.equals(QueryBuilderConstants.filterIsNotInTwoLevels);
				if(isUserProperty){
					addUnassignedFilter(filterStr, object, true, isNotUnassigned);
				} else {
					addUnassignedFilter(filterStr, object, false, isNotUnassigned);
				}
			} else {
				JsonNode reportVersionNode = queryBuilderNode.get(QueryBuilderConstants.reportVersion);
				// A prefix LIKE match is always added for non-tree properties and for documents
				// without a report version; tree properties get it only with the subtree
				// operators.
				boolean addLikeExpression = !isTreeProperty || reportVersionNode == null || (isTreeProperty &&
										   ( operator.equals(QueryBuilderConstants.filterIsInSubtree) ||
										     operator.equals(QueryBuilderConstants.filterIsNotInSubtree)));
				if (isFQNProperty || isFilterByTwoValues) {
					filterStr.append(QueryBuilderConstants.openBrace);
					// The extra bracket groups the name match and the project-id match, so the OR
					// or AND around them stays correct.
					if (!filterAltValue.isEmpty() && isFQNProperty) { // start scoping so the project id part is combined with all the other parts
						filterStr.append(QueryBuilderConstants.openBrace);
					}
				}
				filterStr.append(object);
				if(operator.equals(QueryBuilderConstants.filterIsNotAnyOf)
						|| operator.equals(QueryBuilderConstants.filterIsNot)
						|| operator.equals(QueryBuilderConstants.filterIsNotInSubtree)
						|| operator.equals(QueryBuilderConstants.filterIsNotInTwoLevels)){
					filterStr.append(" <> ");
				} else {
					filterStr.append(" " + "=" + " ");
				}

				// Integer values are written as is; string values are quoted, with single quotes
				// doubled.
				if(!isUserProperty) {
					filterStr.append("'");
					filterValue = prepareStringFilterValue(filterValue);
				}
				filterStr.append(filterValue);
				if (!isUserProperty) filterStr.append("'");
				if (isFQNProperty) {
					if (addLikeExpression)
					{
						filterStr.append(" ");
						if(operator.equals(QueryBuilderConstants.filterIsNotAnyOf)
							|| operator.equals(QueryBuilderConstants.filterIsNotInSubtree)
							|| operator.equals(QueryBuilderConstants.filterIsNot)){
						    filterStr.append("AND ");
						} else {
							filterStr.append("OR ");
						}
						filterStr.append(object);
						if(operator.equals(QueryBuilderConstants.filterIsNotAnyOf)
								|| operator.equals(QueryBuilderConstants.filterIsNotInSubtree)
								|| operator.equals(QueryBuilderConstants.filterIsNot)){
							filterStr.append(" NOT LIKE ");
						} else {
							filterStr.append(" LIKE ");
						}

						filterStr.append("'");
						filterStr.append(filterValue);
						// Also matches children of the chosen value, whose full names continue
						// with "/".
						filterStr.append("/%");// for fullname matching of the selected value like 'Severity/%'
						filterStr.append("'");
					}
					filterStr.append(QueryBuilderConstants.closedBrace);
					if (!filterAltValue.isEmpty()) {
						String comparator = " = ";
						if(operator.equals(QueryBuilderConstants.filterIsNotAnyOf)
							|| operator.equals(QueryBuilderConstants.filterIsNotInSubtree)
							|| operator.equals(QueryBuilderConstants.filterIsNot)){
						    filterStr.append(" OR ");
							comparator = " <> ";
						} else {
							filterStr.append(" AND ");
						}
						filterStr.append(QueryBuilderConstants.openBrace);
						// The alternate value restricts the match to one project on the same
						// alias. For negative operators it is ORed with "<>", so rows from other
						// projects pass.
						filterStr.append(shortTableName + QueryBuilderConstants.dot + QueryBuilderConstants.projectIdColumn + comparator);
						filterStr.append(filterAltValue);
						filterStr.append(QueryBuilderConstants.closedBrace);
						filterStr.append(QueryBuilderConstants.closedBrace); // ending the scoping of all parts
					}
				} else if(isFilterByTwoValues) {
					filterStr.append(" ");

					if(operator.equals(QueryBuilderConstants.filterIsNotInTwoLevels)){
						filterStr.append("AND ");
					} else {
						filterStr.append("OR ");
					}
					// The second-level column is read on the alias joined for the expression if
					// one is cached for this source alias, and on the source alias otherwise. Its
					// value is not quoted.
					String defaultTableName = object.substring(0, object.indexOf(QueryBuilderConstants.dot));
					String targetTableShortName =  addedFilterForQueryExpressionWithJoin!=null ? addedFilterForQueryExpressionWithJoin.get(defaultTableName + property.getURI()) : null;
					String object1 = targetTableShortName != null ? targetTableShortName : defaultTableName;
					object1 += QueryBuilderConstants.dot +  property.getTreeFilterByTwoLevels();
					filterStr.append(object1);

					if(operator.equals(QueryBuilderConstants.filterIsNotInTwoLevels)){
						filterStr.append(" <> ");
					} else {
						filterStr.append(" = ");
					}
					filterStr.append(filterValue);
					filterStr.append(QueryBuilderConstants.closedBrace);
				}
			}
			filterStr.append(" ");
		}

		if(valueSize > 1){
			filterStr.append(") ");
		}
		if (filterIsOptional && !isUnassigned) {
			filterStr.append(" OR ");
			if(isUserProperty){
				addUnassignedFilter(filterStr, object, true, false);
			} else {
				addUnassignedFilter(filterStr, object, false, false);
			}
			filterStr.append(QueryBuilderConstants.closedBrace).append(" ");
		}
		return isUnassigned;
	}

	/**
	 * Makes a value safe inside single quotes by doubling them, and turns HTML-escaped quotes back
	 * into plain double quotes. For example, it's becomes it''s.
	 */
	private String prepareStringFilterValue(String filterValue) {
		return filterValue.replace("'", "''").replace("&quot;", "\"");
	}

	/**
	 * Appends a text condition. Contains, does-not-contain, starts-with and ends-with compare
	 * LOWER(column) against the locale-lowercased value. Is and is-not compare exactly, unless the
	 * property stores several values joined by a separator. In that case the value is wrapped in
	 * separators inside a LIKE. For example, with separator "|" and value Abc, is gives
	 * "LOWER(col) LIKE '%|abc|%'".
	 */
	private boolean parseFilterString(JsonNode node, String object,
			String valueStr, StringBuilder filterStr, boolean filterIsOptional, String multiValueSeparator) {

		StringBuilder unassigned = new StringBuilder();
		boolean isUnassigned = false;
		boolean doLowerCaseValue = false;
		String operator = node.get(QueryBuilderConstants.filterOperator).getTextValue();
		String lowerCaseObj = new StringBuilder("LOWER(").append(object).append(")").toString();

		// filter by "is Unassigned"
		if (valueStr.equalsIgnoreCase(QueryBuilderConstants.filterUnassigned)) {
			isUnassigned = true;
			addUnassignedFilter(filterStr, object, false, operator.equals(QueryBuilderConstants.filterIsNot));
			unassigned.append(object).append(" LIKE '%")
					.append("<<value>>").append("%' ");
		}
		else {
			// On optional tables, the condition is ORed with the unassigned test, so rows without
			// a joined match stay.
			if (filterIsOptional) {
				filterStr.append(QueryBuilderConstants.openBrace);
			}

			valueStr = this.prepareStringFilterValue(valueStr);
			if(operator.equals(QueryBuilderConstants.filterContains)) {
				filterStr.append(lowerCaseObj).append(
						" LIKE '%").append(valueStr.toLowerCase(getLocale())).append("%' ");
				doLowerCaseValue = true;
			} else if (operator.equals(QueryBuilderConstants.filterDoesNotContain)) {
				filterStr.append(lowerCaseObj).append(
						" NOT LIKE '%").append(valueStr.toLowerCase(getLocale())).append("%' ");
				doLowerCaseValue = true;
			} else if (operator.equals(QueryBuilderConstants.filterStartWith)) {
				if (multiValueSeparator != null){
					filterStr.append(lowerCaseObj).append(
						     " LIKE '%").append(multiValueSeparator + valueStr.toLowerCase(getLocale())).append("%' ");
				} else {
					filterStr.append(lowerCaseObj).append(
						" LIKE '").append(valueStr.toLowerCase(getLocale())).append("%' ");
				}
				doLowerCaseValue = true;
			} else if (operator.equals(QueryBuilderConstants.filterEndsWith)) {
				if (multiValueSeparator != null){
	 		      	filterStr.append(lowerCaseObj).append(
	 			    		" LIKE '%").append( (valueStr.toLowerCase(getLocale()) + multiValueSeparator) ).append("%' ");
				} else {
					filterStr.append(lowerCaseObj).append(
	 		    		" LIKE '%").append(valueStr.toLowerCase(getLocale())).append("' ");
				}
				doLowerCaseValue = true;
			} else if (operator.equals(QueryBuilderConstants.filterIs)) {
				if (multiValueSeparator != null){
					filterStr.append(lowerCaseObj).append(
							" LIKE '%").append(multiValueSeparator + valueStr.toLowerCase(getLocale()) + multiValueSeparator).append("%' ");
					doLowerCaseValue = true;
			    } else {
					filterStr.append(object)
					.append(" = '").append(valueStr).append("' ");
			    }
			} else if (operator.equals(QueryBuilderConstants.filterIsNot)) {
				if (multiValueSeparator != null){
	 		      	filterStr.append(lowerCaseObj).append(
	 			    		" NOT LIKE '%").append(multiValueSeparator + valueStr.toLowerCase(getLocale()) + multiValueSeparator).append("%' ");
	 		     doLowerCaseValue = true;
			    } else {
					filterStr.append(object)
		   		    .append(" <> '").append(valueStr).append("' ");
			    }
			}
			if (filterIsOptional) {
				filterStr.append(" OR ");
				addUnassignedFilter(filterStr, object, false, false);
				filterStr.append(QueryBuilderConstants.closedBrace).append(" ");
			}
		}

		if (doLowerCaseValue)
			valueStr = valueStr.toLowerCase(getLocale());
		return isUnassigned;
	}

	/**
	 * Builds one date comparison. An exact yyyy-MM-dd date becomes the half-open range from that
	 * day to the next; the "oracle" vendor gets TO_DATE literals. Relative operators compare a
	 * vendor-specific date difference with a number: yesterday is 1, today is 0, others parse the
	 * value. For example, after with a days-ago value of 7 on "db2" gives "DAYS(CURRENT_TIMESTAMP)
	 * - DAYS(col) < 7". An unparsable date or number raises
	 * "SaveQueryBuilder_InvalidFilterNumber".
	 */
	private String getDateCondition(String propertyName, String operator, String relativeDateOp, String valueStr, boolean wrapInParenthesis)
			throws ModelHandleException {
		SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd");
		String exactDate = null;
		String exactNextDate = null;
		int nrOfDaysBefore = -1;
		boolean isMonths=false;
		boolean isYears=false;
		String dateDiffString = null;
		if (relativeDateOp!=null) {
			if (QueryBuilderConstants.filterYesterday.equals(relativeDateOp)) {
				nrOfDaysBefore=1;
				dateDiffString = getDateDifferenceString(propertyName, isMonths, isYears, nrOfDaysBefore);
			} else if (QueryBuilderConstants.filterExactdate.equals(relativeDateOp)) {
				try {
					Date date = dateformat.parse(valueStr);
					Calendar exactFilterDate =null;
					exactFilterDate = Calendar.getInstance();
					exactFilterDate.setTime(date);
					Calendar nextDate =  Calendar.getInstance();
					// add one more day to exactFilterDate.getTime()
					nextDate.setTimeInMillis(exactFilterDate.getTimeInMillis());
					nextDate.add(Calendar.DAY_OF_MONTH, 1);
					if("oracle".equalsIgnoreCase(getDataSource().getDatabaseVendorName())){
						exactDate= "TO_DATE('"+ dateformat.format(exactFilterDate.getTime()) + "', 'YYYY-MM-DD')";
						exactNextDate = "TO_DATE('"+ dateformat.format(nextDate.getTime()) + "', 'YYYY-MM-DD')";
					} else {
						exactDate = "'"+dateformat.format(exactFilterDate.getTime())+"'";
						exactNextDate = "'"+dateformat.format(nextDate.getTime())+"'";
					}
				} catch (ParseException e) {
					throw new ModelHandleException("SaveQueryBuilder_InvalidFilterNumber");
				}
			} else if (QueryBuilderConstants.filterToday.equals(relativeDateOp)) {
				nrOfDaysBefore=0;
				dateDiffString = getDateDifferenceString(propertyName, isMonths, isYears, nrOfDaysBefore);
			} else {
				try {
					nrOfDaysBefore = Integer.parseInt(valueStr);
				} catch (NumberFormatException e) {
					throw new ModelHandleException("SaveQueryBuilder_InvalidFilterNumber");
				}
				if (QueryBuilderConstants.filterMonthsAgo.equals(relativeDateOp)) {
					isMonths=true;
				} else if (QueryBuilderConstants.filterYearsAgo.equals(relativeDateOp)) {
					isYears=true;
				}
				dateDiffString = getDateDifferenceString(propertyName, isMonths, isYears, nrOfDaysBefore);
			}
		}
		String compareStr = new StringBuilder().append(nrOfDaysBefore).toString(); //use existing parameter
		// For "derby", getDateDifferenceString returns the date N units back rather than a count.
		// The comparison therefore puts that date against the property cast to DATE, and the same
		// operators keep their meaning.
		if ("derby".equalsIgnoreCase(getDataSource().getDatabaseVendorName())) {
			// compare dates only, without the time part
			propertyName="CAST(" + propertyName + " AS DATE)";
			compareStr = propertyName;
		}
		
		StringBuilder dateCondition = new StringBuilder();
		if (wrapInParenthesis)
			dateCondition.append(QueryBuilderConstants.openBrace); 
		if (operator.equals(QueryBuilderConstants.filterIs)) {
			if (exactDate!=null) {
				dateCondition.append(QueryBuilderConstants.openBrace)
					.append(propertyName)
					.append(" >= ")
					.append(exactDate)
					.append(" AND ")
					.append(propertyName)
					.append(" < ")
					.append(exactNextDate)
					.append(QueryBuilderConstants.closedBrace)
					.append(" ");
			} else if (dateDiffString!=null) {
				dateCondition.append(dateDiffString)
				.append(" = ")
				.append(compareStr)
				.append(" ");	
			}
		} else if (operator.equals(QueryBuilderConstants.filterIsNot)) {
			// A negated date also lets rows with no date through; the outer bracket keeps the OR
			// inside this condition.
			dateCondition.append(QueryBuilderConstants.openBrace); // so we can have definite int with correct parenthesis setting
			if (exactDate!=null) {
				dateCondition.append(QueryBuilderConstants.openBrace)
				.append(propertyName)
				.append(" < ")
				.append(exactDate)
				.append(" OR ")
				.append(propertyName)
				.append(" >= ")
				.append(exactNextDate);
				dateCondition.append(QueryBuilderConstants.closedBrace);
			} else if (dateDiffString!=null) {
				dateCondition.append(dateDiffString)
				.append(" <> ")
				.append(compareStr);
			}
			dateCondition.append(" OR ")
				.append(propertyName)
				.append(" IS NULL")
				.append(QueryBuilderConstants.closedBrace)
				.append(" ");
		} else if (operator.equals(QueryBuilderConstants.filterAfter)) {
			// After an exact date means from the next day on, and before-including means up to,
			// but not including, the next day.
			if (exactDate!=null) {
				dateCondition.append(propertyName)
				.append(" >= ")
				.append(exactNextDate)
				.append(" ");
			} else if (dateDiffString!=null){
				dateCondition.append(dateDiffString)
				.append(" < ")
				.append(compareStr)
				.append(" ");	
			}
		} else if (operator.equals(QueryBuilderConstants.filterAfterIncluding)) {
			if (exactDate!=null) {
				dateCondition.append(propertyName)
				.append(" >= ")
				.append(exactDate)
				.append(" ");
			} else if (dateDiffString!=null){
				dateCondition.append(dateDiffString)
				.append(" <= ")
				.append(compareStr)
				.append(" ");			
			}
		} else if (operator.equals(QueryBuilderConstants.filterBefore)) {
			if (exactDate!=null) {
				dateCondition.append(propertyName)
				.append(" < ")
				.append(exactDate)
				.append(" ");
			} else if (dateDiffString!=null){
				dateCondition.append(dateDiffString)
				.append(" > ")
				.append(compareStr)
				.append(" ");
			}
		} else if (operator.equals(QueryBuilderConstants.filterBeforeIncluding)) {
			if (exactDate!=null) {
				dateCondition.append(propertyName)
				.append(" < ")
				.append(exactNextDate)
				.append(" ");
			} else if (dateDiffString!=null){
				dateCondition.append(dateDiffString)
				.append(" >= ")
				.append(compareStr)
				.append(" ");
			}
		}
		if (wrapInParenthesis)
			dateCondition.append(QueryBuilderConstants.closedBrace);
			
		return dateCondition.toString();
	}

	/**
	 * Appends a date condition and returns whether it was an unassigned test. Unassigned becomes
	 * IS NULL, or IS NOT NULL for is-not. An end part, whose relative operator is not empty, null
	 * or the text "null", produces two bracketed conditions ANDed into a range. Optional tables
	 * add "OR col IS NULL".
	 */
	private boolean parseFilterDate(JsonNode node, String object, String valueStr,
			String range, String xsdSchema, String relativeDateOp, String operatorEnd, String relativeDateOpEnd, String valueEnd
			, StringBuilder filterStr, boolean filterIsOptional) throws ModelHandleException {
		boolean isUnassigned = false;
		String operator = node.get(QueryBuilderConstants.filterOperator).getTextValue();
		if (relativeDateOp!=null && relativeDateOp.equalsIgnoreCase(QueryBuilderConstants.filterUnassigned)) {
			isUnassigned = true;
			filterStr.append(object);
			if (operator.equals(QueryBuilderConstants.filterIsNot))
				filterStr.append(" IS NOT NULL ");
			else
				filterStr.append(" IS NULL ");
		}
		else {
			if (filterIsOptional) {
				filterStr.append(QueryBuilderConstants.openBrace);
			}
			if ("null".equals(relativeDateOpEnd) || relativeDateOpEnd==null || relativeDateOpEnd.isEmpty()) {
				filterStr.append(getDateCondition(object, operator, relativeDateOp, valueStr, false));
			} else {
				filterStr.append(getDateCondition(object, operator, relativeDateOp, valueStr, true));
				filterStr.append(" AND ").append(getDateCondition(object, operatorEnd, relativeDateOpEnd, valueEnd, true));
			}

			if (filterIsOptional) {
				filterStr.append(" OR ");
				filterStr.append(object).append(" IS NULL");
				filterStr.append(QueryBuilderConstants.closedBrace).append(" ");
			}
		}
		return isUnassigned;
	}

	/**
	 * Returns a vendor-specific expression for the age of the column. For "oracle" and "db2" it is
	 * months between (floored years), or a day difference. For "sqlserver" it is DATEDIFF with
	 * DAY, MONTH or YEAR. For "derby" it is the date N units before now, with N used directly in
	 * the expression. Any other vendor uses YEAR and MONTH arithmetic or DAYS differences.
	 */
	private String getDateDifferenceString(String object, boolean isMonths, boolean isYears, int nrOfDaysBefore) {
		String result = null;
		if ("oracle".equalsIgnoreCase(getDataSource().getDatabaseVendorName()) || "db2".equalsIgnoreCase(getDataSource().getDatabaseVendorName())) {
			if ((isMonths || isYears)) {
				result = "MONTHS_BETWEEN(CAST(CURRENT_TIMESTAMP AS DATE), CAST(" + object + " AS DATE))";
				if(isYears){
					result = "FLOOR(" + result + "/12)";
				}				
			} else {
				if("db2".equalsIgnoreCase(getDataSource().getDatabaseVendorName())) {
					result = "DAYS(CURRENT_TIMESTAMP) - DAYS(" + object + ")";
				}
				else {
					result = "CAST(CAST(CURRENT_TIMESTAMP AS DATE) - CAST(" + object + " AS DATE) AS INTEGER)";
				}				
			}
		} else if ("sqlserver".equalsIgnoreCase(getDataSource().getDatabaseVendorName())) {
			String day = "DAY";
			if(isMonths){
				day="MONTH";
			}
			else if (isYears) {
				day="YEAR";
			}
			result = "DATEDIFF(" + day + ", " + object + ", CURRENT_TIMESTAMP)"; 
		} else if ("derby".equalsIgnoreCase(getDataSource().getDatabaseVendorName())) {
			String day = "SQL_TSI_DAY";
			if(isMonths){
				day="SQL_TSI_MONTH";
			}
			else if (isYears) {
				day="SQL_TSI_YEAR";
			}
			result = "CAST({fn TIMESTAMPADD("+day+", " + (-1*nrOfDaysBefore) + ", CURRENT_TIMESTAMP)} AS DATE)"; 
		} else {
			if ((isMonths || isYears)) {
				result = "YEAR(CURRENT_DATE - " + object + ")*12 + MONTH(CURRENT_DATE - " + object + ")";
				if(isYears){
					result = "YEAR(CURRENT_DATE - " + object + ")" ;
				}				
			} else {
				result = "DAYS(CURRENT_TIMESTAMP) - DAYS(" + object + ")";				
			}
		}		
		return result;
	}

	/**
	 * A value of "true" in any case gives "col = 1", and any other value gives "col = 0" with true
	 * returned. For a true value on an optional table, nothing is appended and false is returned.
	 */
	private boolean parseFilterBoolean(String object, String valueStr,
			StringBuilder filterStr, boolean filterIsOptional) {
		boolean isUnassigned = false;
		if (valueStr.equalsIgnoreCase(Boolean.TRUE.toString()))
		{
			if(filterIsOptional)
			{
				return false;
			}
			filterStr.append(object).append(" = 1");
		} else {
			isUnassigned = true;
			filterStr.append(object).append(" = 0");
		}

		return isUnassigned;
	}

	/**
	 * Checks the value against the property's XSD number type before writing it unquoted; other
	 * number types are checked as float. An invalid number raises
	 * "SaveQueryBuilder_InvalidFilterNumber". Unassigned becomes the -1 test. For example, int
	 * with greater-than and 5 gives "col > 5 ". An operator outside the six comparisons writes
	 * nothing.
	 */
	private boolean parseFilterNumber(String object, String valueStr,
			String range, JsonNode node, String xsdSchema,
			StringBuilder filterStr, boolean filterIsOptional) throws ModelHandleException {
		boolean isUnassigned = false;
		String operator = (node
				.get(QueryBuilderConstants.filterOperator))
				.getTextValue();

		if (valueStr.equalsIgnoreCase(QueryBuilderConstants.filterUnassigned)) {
			isUnassigned = true;
			addUnassignedFilter(filterStr, object, true, operator.equals(QueryBuilderConstants.filterIsNot));
		} else {
			try {
				if (range.equals(xsdSchema + "double")) {
					Double.parseDouble(valueStr);
				} else if (range.equals(xsdSchema + "integer")
						|| range.equals(xsdSchema + "int")) {
					Integer.parseInt(valueStr);
				} else if (range.equals(xsdSchema + "long")
						|| range.equals(xsdSchema + "nonNegativeInteger")) {
					Long.parseLong(valueStr);
				} else {
					Float.parseFloat(valueStr);
				}
			} catch (NumberFormatException e) {
				throw new ModelHandleException(
						"SaveQueryBuilder_InvalidFilterNumber");
			}

			String op = null;
			if (operator.equals(QueryBuilderConstants.filterIs)) {
				op = "=";
			} else if (operator.equals(QueryBuilderConstants.filterIsNot)) {
				op = "<>";
			} else if (operator.equals(QueryBuilderConstants.filterGreaterThan)) {
				op = ">";
			} else if (operator.equals(QueryBuilderConstants.filterGreaterThanOrEquals)) {
				op = ">=";
			} else if (operator.equals(QueryBuilderConstants.filterLessThan)) {
				op = "<";
			} else if (operator.equals(QueryBuilderConstants.filterLessThanOrEquals)) {
				op = "<=";
			}

			if (op != null) {
				if (filterIsOptional) {
					filterStr.append(QueryBuilderConstants.openBrace);
				}
				filterStr.append(object).append(" ").append(op)
						.append(" ").append(valueStr).append(" ");
				if (filterIsOptional) {
					filterStr.append(" OR ");
					addUnassignedFilter(filterStr, object, true, false);
					filterStr.append(QueryBuilderConstants.closedBrace).append(" ");
				}
			}
		}
		return isUnassigned;
	}

	/**
	 * True for a missing or JSON-null node, for empty text, for an empty array, or for an array
	 * whose first element is empty. Other nodes, such as numbers or objects, count as filled. For
	 * example, [""] is empty, while ["x"] is not.
	 */
	private boolean isJsonNodeEmpty(JsonNode node)
	{
		if (node == null || node.isNull())
		{
			return true;
		} else if (node.isTextual())
		{
			return node.getTextValue().isEmpty();
		} else if (node.isArray())
		{
			if (node.getElements().hasNext()){
				return isJsonNodeEmpty(node.getElements().next());
			}
			return true;
		}
		return false;
	}

	/**
	 * True only when the property defines a second tree-level column and the operator is one of
	 * the two-level operators.
	 */
	private boolean isTreeFilterByTwoLevels(IMetaProperty metaProperty, String operator){
		if (metaProperty.getTreeFilterByTwoLevels() != null &&
			(operator.equals(QueryBuilderConstants.filterIsInTwoLevels) ||
			operator.equals(QueryBuilderConstants.filterIsNotInTwoLevels))){
			return true;
		}
		return false;
	}

	/**
	 * Builds the select list, ORDER BY and GROUP BY from the visible columns and adds one
	 * VariableBean per column. A first pass numbers URL columns and collects sort orders. The
	 * second pass resolves each column's SQL expression, alias and type, and writes the computed
	 * name and type back into the column node. Aggregate modifiers produce GROUP BY over the other
	 * columns.
	 */
	private void processResultColumns(JsonNode allColumnsNode,
									  StringBuilder resultColumnsStr,
									  StringBuilder orderByStr,
									  StringBuilder groupByStr,
									  List<VariableBean> variables,
									  List<String> extraJoins)
			throws ModelHandleException {
		List<JsonNode> columnsNode = new ArrayList<JsonNode>();
		
		for (int i = 0; i < allColumnsNode.size(); i++) {
			ObjectNode columnNode = (ObjectNode) allColumnsNode.get(i).get(QueryBuilderConstants.resultColumn);
			if (columnNode != null && columnNode.get(QueryBuilderConstants.hide) == null) {
				columnsNode.add(allColumnsNode.get(i));											
			}
		}

		Map<String, Integer> usedColumnNames = new HashMap<String, Integer>(columnsNode.size());
		Set<String> usedVariableNames = new HashSet<String>(columnsNode.size());
		Map<String, String> urlToNameMap = new HashMap<String, String>();
		List<Integer> sortOrder_Numbers = new ArrayList<Integer>();
		int nrOfUrlColumns=0;
		for (int i = 0; i < columnsNode.size(); i++) {
			ObjectNode columnNode = (ObjectNode) columnsNode.get(i).get(QueryBuilderConstants.resultColumn);
			if (columnNode != null) {
				String propertyId = columnNode
						.get(QueryBuilderConstants.id).getTextValue();
				// URL columns are renamed to the URL column constant plus a running number, keyed
				// by property id and domain label, so several URL columns stay distinct.
				if (propertyId.toUpperCase(Locale.ENGLISH).endsWith(QueryBuilderConstants.urlColumn)) {
					nrOfUrlColumns++;
					urlToNameMap.put(propertyId + columnNode.get(QueryBuilderConstants.domainLabel).getTextValue(), QueryBuilderConstants.urlColumn+nrOfUrlColumns);
				}
				// A sorted column without a sortOrder counts as order 0. A non-numeric sortOrder
				// leaves the column out of sorting, in both passes.
				if (columnNode.get(QueryBuilderConstants.sortType)!=null) {
					int order = 0;
					boolean okNumber = false;
					if (columnNode.get(QueryBuilderConstants.sortOrder)!=null) {
						try{ 
							order = Integer.parseInt(columnNode.get(QueryBuilderConstants.sortOrder).getTextValue());
							okNumber = true;
						} catch (NumberFormatException e){
							//record as not number - do not add to sort container
						}
					} else {
						okNumber = true;
					}
					if (okNumber) {
						sortOrder_Numbers.add(order);
					}
				}
			}
		}
		// Ascending order of the collected numbers; each sorted column later takes the first free
		// slot at or after the position of its number.
		if (sortOrder_Numbers.size()>1) {
			Collections.sort(sortOrder_Numbers, new Comparator<Integer>()
			{
				@Override
				public int compare(Integer o1, Integer o2)
				{
					return (o1.intValue() > o2.intValue() ? 1 : (o1.intValue() == o2.intValue() ? 0 : -1));
				}
			});
		}
		String[] sortList = null;
		if(sortOrder_Numbers.size() > 0){
			sortList = new String[sortOrder_Numbers.size()];
		}
		String hiddenIdShortTable = null;
		for (int i = 0; i < columnsNode.size(); i++) {
			ObjectNode columnNode = (ObjectNode) columnsNode.get(i).get(QueryBuilderConstants.resultColumn);
			if (columnNode != null) {
				// A hidden-id column reuses the alias made by the visible column before it,
				// through hiddenIdShortTable, so it must follow that column.
				boolean hiddenIdColumn = columnNode.get("hidden-id") != null;
				if (i > 0 && i<=columnsNode.size()-1)
					resultColumnsStr.append(",\n       ");
				String propertyId = columnNode
						.get(QueryBuilderConstants.id).getTextValue();
				String tableId = columnNode.get(QueryBuilderConstants.domain).getTextValue();

				boolean isCustomColumn = false;
				IMetaProperty metaProperty = null;
				// Columns that are not in the metamodel are written as their upper-cased variable
				// name, with type "xsd:string" by default.
				if (propertyId.equals(QueryBuilderConstants.CustomColumnId)
						|| QueryBuilderConstants.CustomDomain.equals(tableId)) {
					isCustomColumn = true;
				} else {
					metaProperty = getMetaProperty(tableId, propertyId);
					if (metaProperty==null) isCustomColumn = true;
				}

				if (isCustomColumn) {
					String variableName = JSONUtils.getString(columnNode, QueryBuilderConstants.variableName);
					String columnLabel = JSONUtils.getString(columnNode, QueryBuilderConstants.customLabel);
					String variableType = JSONUtils.getString(columnNode, QueryBuilderConstants.variableType);
					if (columnLabel == null)
						columnLabel = variableName;
					if (variableType == null)
					 variableType = "xsd:string";
					variables.add(new VariableBean(
							variableName, variableType, columnLabel, i));
					resultColumnsStr.append(variableName.toUpperCase());
				} else {
					String propertyName = propertyId.substring(propertyId
							.indexOf(":") + 1);
					String origPropertyName = propertyName;
					String tableName = tableId.substring(tableId
							.indexOf(":") + 1);
					String tableLabel = columnNode
							.get(
									QueryBuilderConstants.domainLabel).getTextValue();
					// Drops a trailing " [n]" suffix, removing the character before the bracket
					// too. For example, "Task [2]" becomes "Task".
					int ind = tableLabel.lastIndexOf("[");
					if(ind > 0){
						tableLabel = tableLabel.substring(0, ind-1);
					}
					String columnLabel = null;

					if (columnNode
							.get(QueryBuilderConstants.customLabel) != null) {
						columnLabel = columnNode
								.get(QueryBuilderConstants.customLabel).getTextValue();
					}

					String variableIdentifier = null;
					String modifier = null;
					String modifiedPropertyName = propertyName;
					if (columnNode
							.get(QueryBuilderConstants.modifier) != null) {
						modifier = columnNode
								.get(QueryBuilderConstants.modifier).getTextValue();
					}
					String propertyColumnName;
					// A column from a table absent in this select becomes a constant with the
					// column's variable name. It is -99999 for numeric or aggregated columns and
					// -1 otherwise, which keeps every select of a union at the same column count
					// and order.
					if (!columnBelongsToUsedTable(tableName, tableLabel)) {
						variableIdentifier = JSONUtils.getString(columnNode, QueryBuilderConstants.variableName);
						propertyColumnName = propertyName;
						//remove [.*]
						propertyColumnName = propertyColumnName.substring(propertyColumnName.lastIndexOf(QueryBuilderConstants.dot)+1, propertyColumnName.length());
						String variableName = variableIdentifier;
						if (variableName==null){
							variableName=propertyColumnName;
						}
						String variableType = JSONUtils.getString(columnNode, QueryBuilderConstants.variableType);
						String type = XSDTypeMap.typeWithoutPrefix(variableType);
						if (XSDTypeMap.isNumericType(type) ||
								columnNode.get(QueryBuilderConstants.modifier) != null) //should be numeric 0 - when aggregated - but should not be N/A - so will have to have -99999
							resultColumnsStr.append(new StringBuilder("-99999 AS ").append(variableName).toString());
						else
							resultColumnsStr.append(new StringBuilder("-1 AS ").append(variableName).toString()); //not numeric - so can be -1
					} else {
						String shortTableName = getTableQueryInfo(tableLabel,
								tableName, null, true).getShortTableName();
						//fill up column label - can get it from property
						if (columnLabel == null) {
							columnLabel = metaProperty.getDisplayName(getLocale());
						}
						// Non-custom expressions use the table alias; if the property has joins,
						// the needed table is joined with INNER JOIN.
						if (metaProperty.getQueryExpression() != null && !metaProperty.isCustomProperty()) {
							origPropertyName = propertyName;
							propertyName = metaProperty.getQueryExpression();
							propertyName = propertyName.replace(tableName, shortTableName);
							if(metaProperty.getJoins() != null && !metaProperty.getJoins().isEmpty()){
								propertyName = processExpressionWithJoinOrTwoLevelFilter(
										tableName, shortTableName, propertyName, metaProperty, extraJoins, true);
							}
						} else if (
								metaProperty.getJoins() != null && metaProperty.getJoins().size() > 0 &&
								(metaProperty.isOfUserType() || (metaProperty.isCustomProperty()&& !metaProperty.isRelationshipAsAttribute()) )
						) {
							//deal with user type
							//shortTableName has to change also for FULL_NAME
							String customTableName = null;
							String shortTableNameForCustom = null;
							// User-typed columns show the FULL_NAME of the resource view joined by
							// LEFT OUTER JOIN. The hidden-id variant reads RESOURCE_ID on the
							// alias of that join.
							if (metaProperty.isOfUserType()) {
								tableId =
										"Common:RIDW.VW_RESOURCE";
									customTableName = tableId
											.substring(tableId.indexOf(":") + 1);
									if (hiddenIdColumn) {
										metaProperty = getMetaProperty(tableId,
												"Common:RIDW.VW_RESOURCE.RESOURCE_ID");
										shortTableNameForCustom = hiddenIdShortTable;
										propertyId =
											"Common:RIDW.VW_RESOURCE.RESOURCE_ID";
										propertyName =
											"RIDW.VW_RESOURCE.RESOURCE_ID";
									} else {
										propertyId =
											"Common:RIDW.VW_RESOURCE.FULL_NAME";
										propertyName =
											"RIDW.VW_RESOURCE.FULL_NAME";
										shortTableNameForCustom = getTableQueryInfo(null,
												customTableName, null, true, true).getShortTableName();
										spaceJoin += 2;
										StringBuilder joinCondition = new StringBuilder();
										generateCustomJoin(customTableName, shortTableNameForCustom, metaProperty, tableName,
															shortTableName, shortTableName, "LEFT OUTER JOIN ", 0, joinCondition);
										extraJoins.add(joinCondition.append(QueryBuilderConstants.newLine).toString());
										hiddenIdShortTable = shortTableNameForCustom;
									}
									metaProperty = getMetaProperty(tableId,
											propertyId);
							} else if (metaProperty.isCustomProperty() && metaProperty.getJoins().size()>=2) {
								propertyName = metaProperty.getColumn();
								customTableName = propertyName.substring(0, propertyName.lastIndexOf(QueryBuilderConstants.dot));
								shortTableNameForCustom = processCustomProperty(tableName, tableLabel, shortTableName, propertyId, customTableName, metaProperty, extraJoins);
								if(metaProperty.getQueryExpression() != null){
									propertyName = metaProperty.getQueryExpression();
									propertyName = propertyName.replace(customTableName, shortTableNameForCustom);
								}
							}
							tableName = customTableName;
							shortTableName = shortTableNameForCustom;
						} else if (metaProperty.isRelationshipAsAttribute()) {
							// A plain relationship attribute shows the target type's name
							// property, or its first DB ID property for a hidden-id column. The
							// hidden-id variant reuses the alias of the target joined for the
							// visible column.
							if(!metaProperty.isCustomProperty()){
								IMetaProperty targetMetaProperty = null;
								if (hiddenIdColumn) {
									IMetaProperty[] idProps =
											metaProperty.getType().getDbIDProperties();
									if(idProps != null && idProps.length > 0){
										targetMetaProperty = idProps[0];
									}
									shortTableName = hiddenIdShortTable;
								}
								else {
									shortTableName = processRelationshipAsAttributeProperty(metaProperty, tableName, shortTableName, false, extraJoins)[0];
									targetMetaProperty = metaProperty.getType()
											.getNameProperty();
									hiddenIdShortTable = shortTableName;
								}
								tableName = metaProperty.getType().getName();
								if (targetMetaProperty.getQueryExpression() != null) {
									origPropertyName = propertyName;
									propertyName = targetMetaProperty.getQueryExpression();
									propertyName =	propertyName.replace(tableName, shortTableName);
								} else
									propertyName = targetMetaProperty.getName();//name/id or description/id
								propertyId = targetMetaProperty.getURI().replace("/", ":");
								metaProperty = targetMetaProperty;
							} else {
								List<String> tempExtraJoins = new ArrayList<String>();
								shortTableName = processCustomRelationshipAsAttributeProperty(metaProperty, tableName, shortTableName, false, tempExtraJoins)[0];
								extraJoins.addAll(tempExtraJoins);
								propertyName = metaProperty.getColumn();
								tableName = propertyName.substring(0, propertyName.lastIndexOf(QueryBuilderConstants.dot));
							}
						} else {
							if(metaProperty.getIdEquivalentProperty() != null && hiddenIdColumn){
							   metaProperty = metaProperty.getIdEquivalentProperty();
							   propertyName = metaProperty.getColumn();
							}
						}

						// Puts the current alias in front of a column still prefixed with its long
						// table name.
						if (propertyName.indexOf(tableName + QueryBuilderConstants.dot) == 0 && shortTableName != null) {
							propertyName = propertyName.replace(
									tableName + QueryBuilderConstants.dot, shortTableName
											+ QueryBuilderConstants.dot);
						}
						modifiedPropertyName = propertyName;
						if (modifier != null) {
							modifier = columnNode.get(QueryBuilderConstants.modifier).getTextValue();
							if (modifier.trim().length()>0) {
								String range = metaProperty.getTypeURI();
								boolean isDate = range.equals("http://www.w3.org/2001/XMLSchema#date") || range.equals("http://www.w3.org/2001/XMLSchema#dateTime");
								String range1 = range.length() > "http://www.w3.org/2001/XMLSchema#".length() ? range
										.substring("http://www.w3.org/2001/XMLSchema#".length()) : "";
								boolean isNumber = XSDTypeMap.NUMBER_DATA_TYPES.contains(range1);
								// MIN and MAX need a date or number, and AVG and SUM need a
								// number; otherwise the column's label is reported in the
								// exception. A modifier of only whitespace counts as none.
								if (modifier.equalsIgnoreCase(QueryBuilderConstants.min) ||
										modifier.equalsIgnoreCase(QueryBuilderConstants.max)) {
									if (!isDate && !isNumber) {
										throw new ModelHandleException("SaveQueryBuilder_InvalidModifierMIN_MAX", new String[] {columnLabel});
									}
								} else {
									if (modifier
											.equalsIgnoreCase(QueryBuilderConstants.avg) ||
											modifier.equalsIgnoreCase(QueryBuilderConstants.sum)) {
										if (!isNumber) {
											throw new ModelHandleException("SaveQueryBuilder_InvalidModifierAVG_SUM", new String[] {columnLabel});
										}
									}
								}
								modifiedColumnExists=true;
								JsonNode modifierValObj = columnNode.get(QueryBuilderConstants.filterValue);// getting filter value for this column
								// A column with its own filter becomes a conditional aggregate.
								// COUNT gives "COUNT(DISTINCT CASE WHEN f THEN id END)", and other
								// modifiers give "SUM(CASE WHEN f THEN col ELSE 0 END)". As a
								// percentage, the result is divided by the modifier over DISTINCT
								// ids, both cast to DECIMAL.
								if (!isJsonNodeEmpty(modifierValObj)) { // if there is a filter value for this column then build the nested filter for this column
									StringBuilder filterStrTemp = new StringBuilder();
									// The filter is forced to count as required and is allowed on
									// any table, so the CASE test sees the plain condition.
									FilterTableInfo tableInfo = processIndividualFilterNode(
											columnNode, 0, extraJoins, filterStrTemp, QueryBuilderConstants.AND, false, true, true, true);
									IMetaType metaType = (IMetaType) tableInfo.metaProperty.getOwner();
									String idPropertyName = getGeneratedIDPropertyForMetaType(tableLabel, metaType);

									if (modifier.equalsIgnoreCase(QueryBuilderConstants.count)) {
										modifiedPropertyName = modifier+QueryBuilderConstants.openBrace+
												"DISTINCT CASE WHEN " +
												filterStrTemp.toString() +
												" THEN " +
												idPropertyName +
												" END " +
												QueryBuilderConstants.closedBrace;
									} else {
										modifiedPropertyName = modifier+QueryBuilderConstants.openBrace+"CASE WHEN " +
														filterStrTemp.toString() +
														" THEN " +
														propertyName +
														" ELSE 0 END " +
														QueryBuilderConstants.closedBrace;
									}
									boolean asPercentage = false;
									JsonNode asPercentageObj = columnNode.get(QueryBuilderConstants.asPercentage);
									if (asPercentageObj != null)
										asPercentage = asPercentageObj.getBooleanValue();
									if (asPercentage) {
										String countAll = modifier+QueryBuilderConstants.openBrace+" DISTINCT "+idPropertyName+QueryBuilderConstants.closedBrace;
										modifiedPropertyName = "CAST("+modifiedPropertyName+" AS DECIMAL)"+" / "+"CAST("+countAll+" AS DECIMAL)";
									}
								} else {
									// Without a column filter, COUNT counts distinct values and
									// other modifiers wrap the column. The modifier text is
									// written as the SQL function name.
									if(QueryBuilderConstants.count.equalsIgnoreCase(modifier)) 
										modifiedPropertyName = modifier+QueryBuilderConstants.openBrace+" DISTINCT "+propertyName+QueryBuilderConstants.closedBrace;
									else {
										IMetaType metaType = (IMetaType) metaProperty.getOwner();
										String idPropertyName = getGeneratedIDPropertyForMetaType(tableLabel, metaType);
										StringBuilder noIDFilterStr = new StringBuilder();
										addUnassignedFilter(noIDFilterStr, idPropertyName, true, true);
										modifiedPropertyName = modifier+QueryBuilderConstants.openBrace+propertyName+QueryBuilderConstants.closedBrace;
									}
								}
								//alter modifiedPropertyName if AVG - CAST(modifiedPropertyName AS DECIMAL(15, 2))
								if(QueryBuilderConstants.avg.equalsIgnoreCase(modifier))
									modifiedPropertyName = "CAST("+modifiedPropertyName+" AS DECIMAL(15, 2))";

								resultColumnsStr.append(modifiedPropertyName);
							} else {
								modifier = null;
							}
						}
						// Non-aggregated columns are recorded for GROUP BY and the union's ORDER
						// BY.
						if (modifier==null) {
							nonModifiedColumns.add(propertyName);
							resultColumnsStr.append(propertyName);
						}
						
						// Expression columns take their name from the original property name: text
						// before "_ID__ref" when present, then after the last underscore. Plain
						// columns use the text after the last dot.
						if (metaProperty.getQueryExpression() != null) {
							propertyColumnName = origPropertyName;
							// until we show IBMDelivery:*** and IBMDelivery:***-changed URI for relationships
							int refIdx = propertyColumnName.indexOf("_ID__ref");
							if(refIdx != -1){
								propertyColumnName = propertyColumnName.substring(0, refIdx);
							}
							propertyColumnName = propertyColumnName.substring(
							propertyColumnName.lastIndexOf(QueryBuilderConstants.underscore) + 1);
						} else {
							propertyColumnName = propertyName
							.substring(propertyName.lastIndexOf(QueryBuilderConstants.dot) + 1);
						}

						// URL columns get their URLn alias. A NAME column whose sibling URL column
						// is present gets that alias plus "_title", so the two do not collide.
						if (modifier==null) {
							String label = columnNode.get(QueryBuilderConstants.domainLabel).getTextValue();
							if (urlToNameMap.containsKey(propertyId + label)) {
								variableIdentifier = urlToNameMap.get(propertyId + label);
								resultColumnsStr.append(" AS ").append(
										variableIdentifier);
							} else if (propertyColumnName.toUpperCase(Locale.ENGLISH).equals(
									QueryBuilderConstants.nameColumn)) { // in case hidden URL column creates same column name
								int index = propertyId.toUpperCase(Locale.ENGLISH)
											.indexOf(QueryBuilderConstants.nameColumn);
								if (index != -1) {// should always be the case, but do not need exception here as can go without
									String correspondingUrlPropId = propertyId.substring(0,index - 1) +
																	QueryBuilderConstants.dot +
																	QueryBuilderConstants.urlColumn;
									if (urlToNameMap.containsKey(correspondingUrlPropId + label))
									{
										variableIdentifier = urlToNameMap.get(correspondingUrlPropId + label)+"_title";
										resultColumnsStr.append(" AS ").append(variableIdentifier);
									}
								}
							}
						}
						// Picks a unique alias. A stored variable name is used unless it contains
						// a dot. A name already taken is replaced by the column name plus a
						// running index. For two NAME columns without variable names, the first
						// stays "NAME" without AS, and the second becomes "NAME AS NAME1". The map
						// remembers the next index for each column name.
						if (variableIdentifier == null) {
							// default not user type
							variableIdentifier = propertyColumnName;
							JsonNode variableNameObj = columnNode.get(QueryBuilderConstants.variableName);
							if (variableNameObj!=null) {
								variableIdentifier = variableNameObj.getTextValue();
								if (variableIdentifier.lastIndexOf(QueryBuilderConstants.dot) != -1) {
									variableIdentifier = propertyColumnName;
								}
							}
							int intIndex = 1;
							Integer index = (Integer) usedColumnNames.get(propertyColumnName);
							if (variableIdentifier.equals((String) propertyColumnName) ||
									usedVariableNames.contains(variableIdentifier)) {								
								boolean forceAs = false;
								//special case with URL[1] - issue in duplicates
								if (index != null && usedVariableNames.contains(variableIdentifier)) {
									variableIdentifier = propertyColumnName;
									if (metaProperty.getQueryExpression() != null)
										variableIdentifier += QueryBuilderConstants.underscore;
									variableIdentifier += index;
									intIndex = index.intValue() + 1;
									forceAs = true;
								}
								if(modifier!=null || metaProperty.getQueryExpression() != null) {
									forceAs = true;
								}
								if(forceAs) {
									resultColumnsStr.append(" AS ").append(variableIdentifier);
								}
							} else {
								resultColumnsStr.append(" AS ").append(variableIdentifier);
								// A given alias that extends the column name with a number, such
								// as NAME_3, moves the next index for that name past it. Any other
								// alias leaves the index at 1.
								try {
									if (variableIdentifier.length()> propertyColumnName.length()){
										String num = variableIdentifier.substring(propertyColumnName.length());
										if (num.startsWith(QueryBuilderConstants.underscore)) {
											num = num.substring(1);
										}
										intIndex = Integer.parseInt(num);
										intIndex ++;
									}
								} catch (Exception e) {
									// keep the default index
								}
							}
							usedColumnNames.put(propertyColumnName, intIndex);
							usedVariableNames.add(variableIdentifier);
						}
					}

					String type = null;
					String httpTypeString = "xsd:anyURI";
					
					// An exact "COUNT" modifier reports an integer, or "gw:percentage" when shown
					// as a percentage. Names ending in URL are anyURI, and other columns use their
					// XSD type with the namespace shortened to "xsd:".
					if("COUNT".equals(modifier)) {
						type = "xsd:integer";
						JsonNode asPercentageObj = columnNode.get(QueryBuilderConstants.asPercentage);
						if (asPercentageObj != null && asPercentageObj.getBooleanValue()) 
							type = "gw:percentage";
					}
					else if (propertyColumnName.endsWith("URL")) {
						type = httpTypeString;// at this moment all URL
						// are strings
					}
					else {
						type = metaProperty.getTypeURI();
						if (type.indexOf("http://www.w3.org/2001/XMLSchema#") == 0) {
							type = type
							.replace(
									"http://www.w3.org/2001/XMLSchema#",
									"xsd:");
						}
					}
					String metamodelId = null;
					if (type.equals(httpTypeString)) {
						// For URL columns, the metamodel id is the owner's owner URI without its
						// trailing "/".
						metamodelId = metaProperty.getOwner().getOwner().getURI();
						if (metamodelId.endsWith("/"))
							metamodelId = metamodelId.substring(0, metamodelId.length()-1); 
					}
					variables.add(new VariableBean(
							variableIdentifier, type, columnLabel, i, metamodelId));
					//updated json as well
					// so can store computed variable name and types
					columnNode.put(QueryBuilderConstants.variableName, variableIdentifier);
					columnNode.put(QueryBuilderConstants.variableType, type);

					if (columnNode.get(QueryBuilderConstants.sortType)!=null) {
						String sortType = columnNode.get(QueryBuilderConstants.sortType).getTextValue();
						int order = 0;
						boolean okNumber = false;
						if (columnNode.get(QueryBuilderConstants.sortOrder)!=null) {
							try{
								order = Integer.parseInt(columnNode.get(QueryBuilderConstants.sortOrder).getTextValue());
								okNumber = true;
							} catch (NumberFormatException e){
								//do nothing
							}
						} else {
							okNumber = true;
						}
						if (okNumber) {
							for (int j = 0; j < sortOrder_Numbers.size(); j++){
								if (sortOrder_Numbers.get(j).intValue() == order){
									int pos = j;
									// Columns with equal sort numbers take consecutive slots in
									// column order. For orders 2, 1, 2 on columns X, Y, Z, the
									// result is ORDER BY Y, X, Z.
									while (sortList[pos]!=null && pos < sortList.length){
										pos++;
									}
									// Expression columns are ordered by their alias instead of
									// repeating the expression.
									if (modifiedPropertyName.equals(propertyName)) {
										if (metaProperty.getQueryExpression() != null) {
											modifiedPropertyName = variableIdentifier; //to make orderby escaped properly
										}
									}
									sortList[pos] = modifiedPropertyName+" "+sortType;
									break;
								}
							}
						}
					}
				}
			}
		}

		if (modifiedColumnExists && nonModifiedColumns.size()>0){
			groupByStr.append("GROUP BY ");
			for (int i = 0; i < nonModifiedColumns.size(); i++) {
				groupByStr.append(nonModifiedColumns.get(i));
				if (i < nonModifiedColumns.size()-1) {
					groupByStr.append(",\n         ");
				}
			}		
		}
		if (sortList != null) {
			orderByStr.append(" ORDER BY ");
			for (int i = 0; i < sortList.length; i++) {
				orderByStr.append(sortList[i]);
				if (i < sortList.length-1) {
					orderByStr.append(",\n         ");
				}
			}
		}
	}

	/**
	 * Returns "alias.ID" for the first DB ID property of the type, using the alias registered for
	 * this label. If the label is not registered yet, a new alias is registered.
	 */
	private String getGeneratedIDPropertyForMetaType(String tableLabel, IMetaType metaType) {
		IMetaProperty[] dbIDs = metaType.getDbIDProperties();
		
		String dbIDTableName = metaType.getName();
		TableQueryInfo dbIDtableInfo = getTableQueryInfo(
				tableLabel,
				dbIDTableName, null, true);
		String idPropertyName = dbIDs[0].getName();
		idPropertyName = dbIDtableInfo.shortTableName + QueryBuilderConstants.dot+idPropertyName.substring(idPropertyName.lastIndexOf(QueryBuilderConstants.dot) + 1, idPropertyName.length());
		return idPropertyName;
	}

	/**
	 * Adds a project restriction for every aliased table whose type has a project-id property,
	 * found either in its underscore "__ref" form or as "table.projectId". Each alias gets
	 * "(alias.projectId = id OR ...)", and optional tables also admit unassigned projects; the
	 * restrictions are joined by AND. At run time, the "ProjectIds" runtime values replace the
	 * stored list in the JSON. While building, the dynamic project filter records types, fields
	 * and values.
	 */
	private void processProjectsFilter(JsonNode projectsNode,
			StringBuilder projectsFilterStr, ReportFilterItems filters) throws ModelHandleException {
		int numOfProjects = projectsNode.size();
		if (numOfProjects < 1) {
			return;
		}

		boolean isConstructing = filters.isBuilding();

		LimitScopeFilterItem dynamicProjectFilter = filters.getGlobalDynamicProjectFilter();
		if (!isConstructing) {
			// if the query is to run as Runtime Query
			// use the projectIds parameter to refresh the projectsNode
			ArrayList<String> projectIds = filters.getRuntimeValues("ProjectIds");
			if (projectIds!=null && projectIds.size() > 0) {
				ArrayNode _projectsNode = (ArrayNode) projectsNode;
				_projectsNode.removeAll();
				for (String projectId : projectIds) {
					_projectsNode.add(projectId);
				}
				numOfProjects = projectIds.size();
			}
		}

		for (String tableName:tableNames.keySet()) {
			List<TableQueryInfo> tableLabels = tableNames.get(tableName);
			boolean hasProjectColumn = false;
			if (tableLabels != null && tableLabels.size()>0) {
				IMetaType metaType = getMetaType(tableLabels.get(0).metamodelId+":"+tableName, metamodelManager);
				if (metaType != null) {
					if (isConstructing && dynamicProjectFilter != null){
						dynamicProjectFilter.addResourceType(metaType);
					}

					String propertyName = tableName.replace(QueryBuilderConstants.dot, QueryBuilderConstants.underscore)
					+ QueryBuilderConstants.underscore + QueryBuilderConstants.projectIdColumn + "__ref";
					hasProjectColumn=(metaType.getProperty(tableLabels.get(0).metamodelId + "/"+propertyName, null, true)!=null);

					if (!hasProjectColumn) {
						// need to explicitly find by the property name, otherwise
						propertyName = tableName + QueryBuilderConstants.dot + QueryBuilderConstants.projectIdColumn;
						hasProjectColumn=(metaType.getProperty(tableLabels.get(0).metamodelId + "/"+propertyName, null, true)!=null);
					}
				}
			}
			if (hasProjectColumn) {
				for (int i = 0; i < tableLabels.size(); i++) {
					TableQueryInfo tableQueryInfo = tableLabels.get(i);
					boolean tableIsOptional = tableQueryInfo.getJoinType() != null && tableQueryInfo.getJoinType().equals(JoinType.OPTIONAL);
					if (numOfProjects > 1 || tableIsOptional)
						projectsFilterStr.append(QueryBuilderConstants.openBrace);
					String projectField = tableQueryInfo
					.shortTableName + QueryBuilderConstants.dot
					+ QueryBuilderConstants.projectIdColumn;

					if (dynamicProjectFilter != null) {
						dynamicProjectFilter.addProjectField(projectField);
					}
					for (int j = 0; j < numOfProjects; j++) {
						String projectId = projectsNode.get(j).getTextValue();
						// Project ids are checked as numbers because they are written into the SQL
						// without quotes.
						checkProjectId(projectId);
						projectsFilterStr.append(projectField).append(" = ")
						.append(projectId);
						if (j < numOfProjects -1)
							projectsFilterStr.append(" OR ");

						if (dynamicProjectFilter != null) {
							dynamicProjectFilter.addValue(projectId);
						}
					}
					if (tableIsOptional) {
						projectsFilterStr.append(" OR ");
						addUnassignedFilter(projectsFilterStr, projectField, true,false);
					}
					if (numOfProjects > 1 || tableIsOptional)
						projectsFilterStr.append(QueryBuilderConstants.closedBrace);
					projectsFilterStr.append(" AND\n  ");
				}
			}
		}
		// remove the last AND
		if (projectsFilterStr.length()>5)
			projectsFilterStr.delete(projectsFilterStr.length()-6, projectsFilterStr.length());
	}

	// project ids are compared as numbers in the SQL
	private void checkProjectId(String projectId) throws ModelHandleException {
		// A null id is let through; any other value must parse as a long after trimming.
		if (projectId == null) {
			return;
		}
		try {
			Long.parseLong(projectId.trim());
		} catch (NumberFormatException e) {
			throw new ModelHandleException("SaveQueryBuilder_InvalidFilterNumber");
		}
	}

	// custom properties(enumeration), multi values enumeration and secondary ones
	private void generateCustomJoin(String resTableName,
			String shortTableNameForResource, IMetaProperty metaProperty,
			String tableName, String shortTableName, String rootShortTableName,
			String joinType, int joinIndex, StringBuilder joinCondition) {
		addSpaces(joinCondition, spaceJoin);
		joinCondition.append(joinType).append(resTableName).append(" ").append(
				shortTableNameForResource).append(
				QueryBuilderConstants.newLine);
		addSpaces(joinCondition, spaceJoin);

		joinCondition.append("ON ");
		String[] joins = (String[]) metaProperty
				      .getJoins().get(joinIndex);
		if (joins[0].indexOf(resTableName) == 0) {
			if (metaProperty.getEnumPropertyKind() == IMetaProperty.EnumPropertyKind.MULTI_VALUES) {
				joinCondition.append(joins[1].replace(tableName,
						shortTableName));
				String dbVendor = getDataSource().getDatabaseVendorName().trim();
				if ("derby".equalsIgnoreCase(dbVendor)) {
					joinCondition.append(" LIKE '%|' || ");
				} else {
					joinCondition.append(" LIKE CONCAT(CONCAT('%|',");
				}
				joinCondition.append(joins[0].replace(resTableName,
						shortTableNameForResource));
				if ("derby".equalsIgnoreCase(dbVendor)) {
					joinCondition.append(" || '|%'");
				} else {
					joinCondition.append("), '|%')");
				}	
			}
			else{
				joinCondition.append(joins[0].replace(resTableName,
						shortTableNameForResource));
				joinCondition.append("=");
				joinCondition.append(joins[1].replace(tableName, shortTableName));
			}
			if(joins.length > 2){
				joinCondition.append(" AND ");
				joinCondition.append(joins[2].replace(resTableName,
						shortTableNameForResource));
				joinCondition.append("=");
				joinCondition.append(rootShortTableName +"."+ joins[3]);
			}
		} else {
			joinCondition.append(joins[1].replace(resTableName,
					shortTableNameForResource));
			joinCondition.append("=");
			joinCondition.append(joins[0].replace(tableName, shortTableName));
		}
	}

	/**
	 * True when the table is registered in this select under exactly this label.
	 */
	private boolean columnBelongsToUsedTable(String tableName,
			String tableLabel) {
		List<TableQueryInfo> tableLabels = tableNames.get(tableName);
		if (tableLabels == null)
			return false;
		Iterator iterator = tableLabels.iterator();
		while (iterator.hasNext()){
			TableQueryInfo label = (TableQueryInfo) iterator.next();
			if (label.getTableLabel().equals(tableLabel)) {
				return true;
			}
		}
		return false;
	}

	private TableQueryInfo getTableQueryInfo(String tableLabel,
			String origTableName, String metamodelId,
			boolean returnExisting) {
		return getTableQueryInfo(tableLabel, origTableName, metamodelId, false, returnExisting);
	}

	/**
	 * Returns the alias record for a table and label. An existing label is returned as is when
	 * returnExisting is set. Otherwise a new record with the same alias is returned but not
	 * registered, which gives processPath a separate record per path step. An unknown label, or
	 * forceNewName, makes a new T<n> alias and registers it. A null label is replaced by the
	 * alias.
	 */
	private TableQueryInfo getTableQueryInfo(String tableLabel,
			String origTableName, String metamodelId,
			boolean forceNewName,
			boolean returnExisting) {
		List<TableQueryInfo> labels = (List<TableQueryInfo>) tableNames
				.get(origTableName);
		if (labels == null) {
			labels = new ArrayList<TableQueryInfo>();
			tableNames.put(origTableName, labels);
		}

		String thisTableLabelShortName = null;
		boolean exists = false;
		if (!forceNewName) {
			Iterator iterator = labels.iterator();
			while (iterator.hasNext()){
				TableQueryInfo tableLabelShortName = (TableQueryInfo) iterator.next();
				if (tableLabelShortName.getTableLabel().equals(tableLabel)) {
					if (returnExisting)
						return tableLabelShortName;
					else {
						thisTableLabelShortName = tableLabelShortName.getShortTableName();
						exists = true;
						break;
					}
				}
			}
		}

		if (thisTableLabelShortName == null) {
			tableIndex++;
			thisTableLabelShortName = "T" + tableIndex;
		}
		if (tableLabel == null)
			tableLabel = thisTableLabelShortName;
		TableQueryInfo tableLabelShortName
			= new TableQueryInfo(tableLabel,
								 origTableName,
								 thisTableLabelShortName,
								 metamodelId);
		if (!exists)
			labels.add(tableLabelShortName);
		return tableLabelShortName;
	}


	/**
	 * Throws "SaveQueryBuilder_SameRelationshipTwice", using the two labels, if this lookup table
	 * already joins the same two aliases in either order. Otherwise it registers the table under a
	 * new LT<n> alias.
	 */
	private LookupTableQueryInfo getLookupTableQueryInfo(
			String lookupTableName, String joinTable1, String joinTable2, String domainTableName, String targetTableName) throws ModelHandleException {

		Iterator iterator = lookupTableNames.iterator();
		while (iterator.hasNext()){
			LookupTableQueryInfo lookupTableInfo = (LookupTableQueryInfo) iterator.next();
			if (lookupTableInfo.matches(lookupTableName, joinTable1, joinTable2)) {
				throw new ModelHandleException("SaveQueryBuilder_SameRelationshipTwice", new String[]{domainTableName, targetTableName});
			}
		}

		// actually any lookup table can be but we are assuming one from two will be there
		lookupTableIndex++;
		LookupTableQueryInfo lookupTableInfo
			= new LookupTableQueryInfo(lookupTableName,
									   joinTable1,
									   joinTable2,
									   lookupTableIndex);
		lookupTableNames.add(lookupTableInfo);
		return lookupTableInfo;
	}

	/**
	 * Resolves "metamodel:type": the metamodel by the prefix plus "/", and the type by the id with
	 * ":" replaced by "/". Returns null when there is no colon, when the colon comes first, or
	 * when the metamodel is missing.
	 */
	@Override
	protected IMetaType getMetaType(String domainId, IMetaModelManager metaModelManager)
							throws ModelHandleException {
		IMetaType metaType = null;
		int colon = domainId.indexOf(":");
		if(colon > 0){
			IMetaModel metaModel = metaModelManager.getMetaModel(getDataSource(),
					domainId.substring(0, colon)+"/");
			if (metaModel != null){
				metaType = metaModel.getTypeByURI(domainId.replace(":", "/"));
			}
		}
		return metaType;
	}

	// builds the ON condition of one join, using short table names and handling alias and OR variants
	private String getOneJoin(String[] joins,
			String joinTable1, String joinTable2,
			String domainTableName, String domainTableShortName,
			String joinedTable, String joinedTableShortName,
			String targetTableName, String targetTableShortName, String metamodelId) throws ModelHandleException {
		String[] joinPart1 = joins[0].split(" OR ");
		String[] joinPart2 = joins[1].split(" OR ");
		String oneJoin_partOne;
		String oneJoin_partTwo;
		if (joinTable1.endsWith(QueryBuilderConstants.alias)) {
			String tempTargetTableName = targetTableName.replace(QueryBuilderConstants.dot, QueryBuilderConstants.underscore);
			oneJoin_partOne = joinPart1[0].replace(QueryBuilderConstants.alias, "")
					.replace(tempTargetTableName + QueryBuilderConstants.dot, targetTableShortName + QueryBuilderConstants.dot);
			oneJoin_partTwo = getShortNameForJoin(joinPart2[0], domainTableName, domainTableShortName,
					joinedTable, joinedTableShortName, targetTableName, targetTableShortName);
			if (joinPart2.length > 1) {
				String oneJoin_partTwoOr = getShortNameForJoin(joinPart2[1], domainTableName, domainTableShortName,
						joinedTable, joinedTableShortName, targetTableName, targetTableShortName);
				oneJoin_partTwo = oneJoin_partTwo + " OR " + oneJoin_partOne + " = " + oneJoin_partTwoOr;
			}
		} else if (joinTable2.endsWith(QueryBuilderConstants.alias)) {
			String tempTargetTableName = targetTableName.replace(QueryBuilderConstants.dot, QueryBuilderConstants.underscore);
			if (joins[1].contains(tempTargetTableName)) {
				oneJoin_partTwo = joinPart2[0].replace(QueryBuilderConstants.alias, "")
						.replace(tempTargetTableName + QueryBuilderConstants.dot, targetTableShortName + QueryBuilderConstants.dot);
			} else {
				oneJoin_partTwo = joinPart2[0].replace(QueryBuilderConstants.alias, "")
						.replace(targetTableName + QueryBuilderConstants.dot, targetTableShortName + QueryBuilderConstants.dot);
			}
			oneJoin_partOne = getShortNameForJoin(joinPart1[0], domainTableName, domainTableShortName,
					joinedTable, joinedTableShortName, targetTableName, targetTableShortName);
			if (joinPart1.length > 1) {
				String oneJoin_partOneOr = getShortNameForJoin(joinPart1[1], domainTableName, domainTableShortName,
						joinedTable, joinedTableShortName, targetTableName, targetTableShortName);
				String domainProperty = oneJoin_partTwo.substring(oneJoin_partTwo.lastIndexOf(QueryBuilderConstants.dot) + 1, oneJoin_partTwo.length());
				oneJoin_partTwo = oneJoin_partTwo + " OR " + oneJoin_partOneOr + " = " + oneJoin_partTwo;
				IMetaType domainType = getMetaType(metamodelId + ":" + domainTableName, metamodelManager);
				IMetaType targetType = getMetaType(metamodelId + ":" + targetTableName, metamodelManager);
				// exclude self references when both types have the property
				if (domainType != null && targetType != null
						&& domainType.getProperty(domainType.getURI() + QueryBuilderConstants.dot + domainProperty, null, true) != null
						&& targetType.getProperty(targetType.getURI() + QueryBuilderConstants.dot + domainProperty, null, true) != null) {
					oneJoin_partOne = QueryBuilderConstants.openBrace + oneJoin_partOne;
					oneJoin_partTwo = oneJoin_partTwo + QueryBuilderConstants.closedBrace + " AND "
							+ domainTableShortName + QueryBuilderConstants.dot + domainProperty + " <> "
							+ targetTableShortName + QueryBuilderConstants.dot + domainProperty;
				}
			}
		} else {
			oneJoin_partOne = getShortNameForJoin(joinPart1[0], domainTableName, domainTableShortName,
					joinedTable, joinedTableShortName, targetTableName, targetTableShortName);
			oneJoin_partTwo = getShortNameForJoin(joinPart2[0], domainTableName, domainTableShortName,
					joinedTable, joinedTableShortName, targetTableName, targetTableShortName);
			if (joinPart1.length > 1) {
				String oneJoin_partOneOr = getShortNameForJoin(joinPart1[1], domainTableName, domainTableShortName,
						joinedTable, joinedTableShortName, targetTableName, targetTableShortName);
				oneJoin_partTwo = oneJoin_partTwo + " OR " + oneJoin_partOneOr + " = " + oneJoin_partTwo;
			}
			if (joinPart2.length > 1) {
				String oneJoin_partTwoOr = getShortNameForJoin(joinPart2[1], domainTableName, domainTableShortName,
						joinedTable, joinedTableShortName, targetTableName, targetTableShortName);
				oneJoin_partTwo = oneJoin_partTwo + " OR " + oneJoin_partOne + " = " + oneJoin_partTwoOr;
			}
			if (!AppConfiguration.getInstance().softDeleteRecordsAreVisible() && metamodelId != null
					&& !metamodelId.contains("UTILITIES_")) {
				String qualifiedJoinedTable = "UTILITIES_" + metamodelId + ":" + joinedTable;
				IMetaType joinedTableType = getMetaType(qualifiedJoinedTable, metamodelManager);
				if (joinedTableType != null) {
					String propertyId = qualifiedJoinedTable + QueryBuilderConstants.dot + ISSOFTDELETED;
					IMetaProperty softDeleteProp = joinedTableType.getProperty(propertyId.replace(":", "/"), null, true);
					if (softDeleteProp != null) {
						oneJoin_partTwo = oneJoin_partTwo + " AND " + joinedTableShortName + QueryBuilderConstants.dot + ISSOFTDELETED + " = 0";
					}
				}
			}
		}
		String joinResult = QueryBuilderConstants.openBrace + oneJoin_partOne + " = " + oneJoin_partTwo + QueryBuilderConstants.closedBrace;
		if (joins.length == 4 && joins[2] != null && joins[3] != null) {
			String oneJoin_part3 = getShortNameForJoin(joins[2], domainTableName, domainTableShortName,
					joinedTable, joinedTableShortName, targetTableName, targetTableShortName);
			String oneJoin_part4 = getShortNameForJoin(joins[3], domainTableName, domainTableShortName,
					joinedTable, joinedTableShortName, targetTableName, targetTableShortName);
			return joinResult = joinResult + " " + QueryBuilderConstants.AND + " " + oneJoin_part3 + " = " + oneJoin_part4;
		}
		return joinResult;
	}

	/**
	 * Replaces the first matching long table prefix, checked in the order of the three tables,
	 * with its alias. Every occurrence of that prefix is replaced, and text without a match is
	 * returned unchanged.
	 */
	private String getShortNameForJoin(String fullName, String table1Name, String table1ShortName,
			String table2Name, String table2ShortName, String table3Name, String table3ShortName) {
		if (fullName.indexOf(table1Name + QueryBuilderConstants.dot) == 0) {
			return fullName.replace(table1Name + QueryBuilderConstants.dot, table1ShortName + QueryBuilderConstants.dot);
		}
		if (fullName.indexOf(table2Name + QueryBuilderConstants.dot) == 0) {
			return fullName.replace(table2Name + QueryBuilderConstants.dot, table2ShortName + QueryBuilderConstants.dot);
		}
		if (fullName.indexOf(table3Name + QueryBuilderConstants.dot) == 0) {
			return fullName.replace(table3Name + QueryBuilderConstants.dot, table3ShortName + QueryBuilderConstants.dot);
		}
		return fullName;
	}

	/**
	 * Looks up the property by id with ":" turned into "/", or returns null when the domain type
	 * cannot be resolved.
	 */
	@Override
	protected IMetaProperty getMetaProperty(String domain, String propertyId) throws ModelHandleException {
		IMetaType metaType = getMetaType(domain, metamodelManager);
		if (metaType != null) {
			return metaType.getProperty(propertyId.replace(":", "/"), null, true);
		}
		return null;
	}

	private void addSpaces(StringBuilder sparqlStr, int space) {
		for (int i = 0; i < space; i++) {
			sparqlStr.append(" ");
		}
	}

	/**
	 * Anything other than the OR constant yields AND.
	 */
	private String getSqlOperation(String operation) {
		return operation.equals(QueryBuilderConstants.OR) ? "OR" : "AND";
	}

	/**
	 * Appends a bracketed "no value" test, or its negation. Integers compare with -1. Text
	 * compares with 'Info not available', 'Unassigned' and a single space. NULL is always
	 * included. For example, an integer column gives "(col=-1 OR col IS NULL)", and negated text
	 * gives "(col <> 'Info not available' AND col <> 'Unassigned' AND col <> ' ' AND col IS NOT
	 * NULL)".
	 */
	private void addUnassignedFilter(StringBuilder filterStr, String object, boolean isInt, boolean isNotUnassigned) {
		filterStr.append(QueryBuilderConstants.openBrace).append(object);
		if (isNotUnassigned) {
			filterStr.append(" <> ");
		} else {
			filterStr.append("=");
		}
		if (isInt) {
			filterStr.append("-1");
		} else {
			filterStr.append("'Info not available'");
			if (isNotUnassigned) {
				filterStr.append(" AND " + object + " <> ");
			} else {
				filterStr.append(" OR " + object + "=");
			}
			filterStr.append("'Unassigned'");
			if (isNotUnassigned) {
				filterStr.append(" AND " + object + " <> ");
			} else {
				filterStr.append(" OR " + object + "=");
			}
			filterStr.append("' '");
		}
		if (isNotUnassigned) {
			filterStr.append(" AND ").append(object).append(" IS NOT NULL");
		} else {
			filterStr.append(" OR ").append(object).append(" IS NULL");
		}
		filterStr.append(QueryBuilderConstants.closedBrace);
	}

	/**
	 * Adds to implicitFilters a test on every DB ID property of the table under its alias.
	 * isNotUnassigned true requires values, and false requires their absence. Number XSD types use
	 * the integer test. An unknown type is logged and adds nothing.
	 */
	private void addUnassignedFilterToRequiredProperty(String metamodelId, String tableName, String shortTableName,
			boolean isNotUnassigned) throws ModelHandleException {
		IMetaType type = getMetaType(metamodelId + ":" + tableName, metamodelManager);
		if (type == null) {
			myLogger.error("Unable to get metamodeal type for [" + metamodelId + ":" + tableName + "].");
			return;
		}
		IMetaProperty[] requiredProps = type.getDbIDProperties();
		if (implicitFilters == null) {
			implicitFilters = new StringBuilder();
		} else {
			implicitFilters.append(" AND\n");
		}
		for (int i = 0; i < requiredProps.length; i++) {
			IMetaProperty requiredProp = requiredProps[i];
			if (i > 0) {
				implicitFilters.append(" AND ");
			}
			String requiredPropName = shortTableName + QueryBuilderConstants.dot
					+ requiredProp.getName().substring(requiredProp.getName().lastIndexOf(QueryBuilderConstants.dot) + 1);
			addUnassignedFilter(implicitFilters, requiredPropName,
					XSDTypeMap.NUMBER_DATA_TYPES.contains(requiredProp.getTypeURI().substring("http://www.w3.org/2001/XMLSchema#".length())),
					isNotUnassigned);
		}
	}

	/**
	 * One table occurrence in a path. joinTables ("table alias") and joinOnConditions are parallel
	 * lists: a direct join has one entry, and a lookup join has two, the lookup table first. A
	 * path head has none.
	 */
	private class TableQueryInfo {
		String tableName; //longTableName
		String tableLabel;
		String metamodelId;
		String shortTableName;
		List<String> joinTables = new ArrayList<String>(2);
		List<String> joinOnConditions = new ArrayList<String>(2);
		JoinType joinType;

		TableQueryInfo(String tableLabel, String tableName,
				String shortTableName, String metamodelId) {
			this.tableLabel = tableLabel;
			this.shortTableName = shortTableName;
			this.tableName = tableName;
			this.metamodelId = metamodelId;
		}

		String getTableName() {
			return tableName;
		}

		String getTableLabel() {
			return tableLabel;
		}

		String getShortTableName() {
			return shortTableName;
		}

		List<String> getJoinTables()
		{
			return joinTables;
		}
		void addJoinTables(String joinTables)
		{
			this.joinTables.add(joinTables);
		}
		List<String> getJoinOnConditions()
		{
			return joinOnConditions;
		}

		void addJoinOnConditions(String condition)
		{
			this.joinOnConditions.add(condition);
		}

		/**
		 * Appends text to the existing condition at the index, so extra join pairs extend one ON
		 * clause.
		 */
		void addJoinOnConditions(int index, String condition)
		{   // appends an extra condition to the existing one at index
			String newCondition = this.joinOnConditions.get(index) + condition;
			this.joinOnConditions.remove(index);
			this.joinOnConditions.add(index, newCondition);
		}

		JoinType getJoinType() {
			return joinType;
		}

		void setJoinType(JoinType joinType) {
			this.joinType = joinType;
		}

		/**
		 * Equal only when both records have the same table name and label, and their join tables
		 * and ON conditions match element by element. A null list matches only another null list.
		 */
		@Override
		public boolean equals(Object obj)
		{
			if (!(obj instanceof TableQueryInfo))
			{
				return false;
			}
			TableQueryInfo rec = (TableQueryInfo) obj;

			boolean equalJoins = false;
			if ((joinTables == null && rec.joinTables == null)
					|| (joinTables != null && rec.joinTables != null)) {

				if ((joinOnConditions == null && rec.joinOnConditions == null)
						|| (joinOnConditions != null && rec.joinOnConditions != null))
				{
					equalJoins = true;
				}
			}
			if (equalJoins)
			{
				if (joinTables != null && rec.joinTables != null) {
					if (joinTables.size() != rec.joinTables.size()) {
						return false;
					}

					for (int i = 0; i < joinTables.size(); i++) {
						if (!joinTables.get(i).equals(rec.joinTables.get(i))) {
							return false;
						}
					}
				}

				if (joinOnConditions != null && rec.joinOnConditions != null) {
					if (joinOnConditions.size() != rec.joinOnConditions.size()) {
						return false;
					}
					for (int i = 0; i < joinOnConditions.size(); i++) {
						if (!joinOnConditions.get(i).equals(rec.joinOnConditions.get(i))) {
							return false;
						}
					}
				}
			}
			if (equalJoins && equalLabels(rec))
			{
				return true;
			}

			return false;

		}

		/**
		 * Same table name and label, which means the same alias within a select.
		 */
		boolean equalLabels(TableQueryInfo rec)
		{
			if (getTableName().equals(rec.getTableName())
					&& getTableLabel().equals(rec.getTableLabel())) {
				return true;
			}
			return false;
		}
	}

	/**
	 * A lookup table joined between two aliases; its own alias is "LT" plus the index given.
	 */
	private class LookupTableQueryInfo {
		String lookupTableName; //longTableName
		String joinedTableShortName1;
		String joinedTableShortName2;
		String lookupTableShortName;

		LookupTableQueryInfo(String lookupTableName, String joinedTableShortName1, String joinedTableShortName2, int index) {
			this.lookupTableName = lookupTableName;
			this.joinedTableShortName1 = joinedTableShortName1;
			this.joinedTableShortName2 = joinedTableShortName2;
			lookupTableShortName = "LT" + index;
		}

		String getShortTableName() {
			return lookupTableShortName;
		}

		/**
		 * Symmetric in the two joined aliases, so A–B and B–A count as the same relationship.
		 */
		boolean matches(String lookupTableName, String joinedTableShortName1, String joinedTableShortName2) {

			if (this.lookupTableName.equals(lookupTableName) &&
					(
							(this.joinedTableShortName1.equals(joinedTableShortName1) && this.joinedTableShortName2.equals(joinedTableShortName2))
							 ||
							(this.joinedTableShortName1.equals(joinedTableShortName2) && this.joinedTableShortName2.equals(joinedTableShortName1))
					)
				)
			{
				return true;
			}
			return false;
		}
	}

	/**
	 * Builds the SQL for a saved query outside the builder. It takes the metamodel manager from
	 * the "metamodel" servlet-context attribute and the locale from the current request, and it
	 * feeds the given parameters as runtime filter values.
	 */
	public static String getRuntimeQuery(QueryBean qry, Map<String, String[]> params) throws ModelHandleException, SPARQLRuntimeException {

		HttpServletRequest request  =
				ServletThreadContext.getCurrent().getServletRequest();
		IMetaModelManager metamodel = (IMetaModelManager) request.getServletContext().getAttribute("metamodel");
		Locale locale = request.getLocale();

		QueryBuilderParser_SQL parser = new QueryBuilderParser_SQL(qry.getEndpoint(),locale);
		String jsonStr = qry.getQueryBuilderOutput();

		String[] updatedJsonString = new String[1];
		List<VariableBean> dataTypes = new ArrayList<VariableBean>();
		ReportFilterItems filters = new ReportFilterItems();
		filters.setRuntimeValues(params);

		return parser.fromJsonToSql(jsonStr, metamodel, dataTypes, updatedJsonString, filters);
	}

	/**
	 * Classifies a filter node by its property. It checks, in order: project name, user type, URL
	 * column, enumeration, text (string, anyURI or backward compatible), date, boolean and number.
	 * Anything else, or any exception while resolving, gives Unknown.
	 */
	@Override
	protected NodeFilterType getNodeFilterType(JsonNode node) {
		NodeFilterType filterType = NodeFilterType.Unknown;

		String propertyId = node
				.get(QueryBuilderConstants.id).getTextValue();

		try {
			if (node != null)
			{
				String tableId = node
						.get(QueryBuilderConstants.domain).getTextValue();
				IMetaType metaType = getMetaType(tableId, metamodelManager);
				IMetaProperty projectNameProperty = metaType.getProjectNameProperty();
				if(projectNameProperty != null && projectNameProperty.getShortID().equalsIgnoreCase(propertyId)){
					return NodeFilterType.Projects;
				}

				IMetaProperty metaProperty = getMetaProperty(tableId,
						propertyId);
				boolean isBackwardCompatibleStr = BackwardCompatibility_SQL.isBackwardCompatibleString(metaProperty, node);
				boolean isUserType = metaProperty.isOfUserType();

				if (isUserType)
					return NodeFilterType.User;

				String propertyName = metaProperty.getColumn();
				if (propertyName.endsWith(QueryBuilderConstants.urlColumn))
					return NodeFilterType.URI;

				if (metaProperty.isEnumerationProperty() &&	!isBackwardCompatibleStr)
					return NodeFilterType.Enumeration;

				String range = metaProperty.getTypeURI();
				boolean isDate = range.equals("http://www.w3.org/2001/XMLSchema#date") || range.equals("http://www.w3.org/2001/XMLSchema#dateTime");

				if (range.equals("http://www.w3.org/2001/XMLSchema#string") || range.equals("http://www.w3.org/2001/XMLSchema#anyURI") || isBackwardCompatibleStr)
					return NodeFilterType.Text;

				if (isDate)
					return NodeFilterType.Date;

				if (range.equals("http://www.w3.org/2001/XMLSchema#boolean"))
					return NodeFilterType.Boolean;

				if ("http://www.w3.org/2001/XMLSchema#".length() < range.length()) {
					String range1 = range.substring("http://www.w3.org/2001/XMLSchema#".length());
					if (XSDTypeMap.NUMBER_DATA_TYPES.contains(range1))
						return NodeFilterType.Number;
				}
			}
		} catch (Exception e) {
		}

		return filterType;
	}

	/**
	 * Delegates to the SQL-specific sanitizer.
	 */
	@Override
	protected String sanitizeValue(String value, SanitizeUtil.SanitizeValueType valueType) {
		return SanitizeUtil.sanitizeSqlValue(value, valueType);
	}
}
