/*
 * Turns a query-builder JSON document into one SQL SELECT DISTINCT statement. fromJsonToSql parses
 * the JSON, then processPathGroup turns each path of relationship conditions into an ordered list
 * of TableQueryInfo records with aliases, join tables and ON conditions. The main method then
 * writes FROM/JOIN text and a WHERE clause built from path overlaps, project filters, filter
 * groups, soft-delete checks and implicit filters; processColumns adds the select list, GROUP BY
 * and ORDER BY. The helpers share instance state: tableNames, tablePaths, the alias counters, the
 * spaceJoin indent and implicitFilters. processPathGroup must run first, because filters and
 * columns find their tables through tableNames.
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
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.ObjectNode;

/**
 * Extends QueryBuilderParser and overrides getMetaType, getMetaProperty, getNodeFilterType and
 * sanitizeValue for SQL. fromJsonToSql resets the path and table maps, but not tableIndex,
 * lookupTableIndex, implicitFilters or the two tracking maps, so a second call on one instance
 * carries them over; getRuntimeQuery avoids this by creating a fresh parser per call.
 */
public class QueryBuilderParser_SQL extends QueryBuilderParser {
	/**
	 * Column name used in two places: in the WHERE soft-delete conditions built by fromJsonToSql,
	 * and in the extra join condition that getOneJoin adds for joined tables.
	 */
	private static final String ISSOFTDELETED = "ISSOFTDELETED";
	/**
	 * Join marks kept on TableQueryInfo. SELECT_ALL means the join leaving this table keeps all of
	 * its rows (LEFT join). SWITCH is set on a path's new start table after the path is reversed,
	 * and makes the join emitter flip LEFT and RIGHT. OPTIONAL marks a table reached through an
	 * outer join, so filters on it also let unassigned rows through. null means an inner, required
	 * join. SELECT_ALL_FULL is only compared against, at the path reversal step.
	 */
	private enum JoinType {SELECT_ALL, SELECT_ALL_FULL, SWITCH, OPTIONAL };

	/**
	 * Counter behind the T1, T2, ... aliases handed out by getTableQueryInfo. It is incremented
	 * before use, so the first alias is T1.
	 */
	private int tableIndex;
	/**
	 * One entry per physical table. A table can appear under several user labels, so each label
	 * gets its own TableQueryInfo and alias. columnBelongsToUsedTable and processProjectsFilter
	 * read this map.
	 */
	private Map<String, List <TableQueryInfo>> tableNames; // map Table name to Table label and Short label
	/**
	 * Counter behind the LT1, LT2, ... aliases of lookup (link) tables created by
	 * getLookupTableQueryInfo.
	 */
	private int lookupTableIndex;
	/**
	 * Every lookup-table join created so far. getLookupTableQueryInfo scans it to reject the same
	 * lookup table joining the same two aliases twice.
	 */
	private List<LookupTableQueryInfo> lookupTableNames = null;

	/**
	 * One list per path after processPathGroup finishes. Element 0 is the path's start table and
	 * has no join of its own. Each later element carries the JOIN tables and ON conditions that
	 * attach it to the table before it.
	 */
	private List<List<TableQueryInfo>> tablePaths;
	private List<String> pathNames;
	/**
	 * Indent width for generated JOIN lines. Each join adds 2 before writing, so the starting
	 * value of -2 makes the first join indent 0.
	 */
	private int spaceJoin = -2;
	/**
	 * Maps "table*label*propertyId" to the alias of a custom-property join. A custom property used
	 * in several filters or columns of the same labelled table is then joined once.
	 */
	private Map<String, String> customProperties;
	private StringBuilder implicitFilters = null;
	/**
	 * Keys are the domain alias followed by the property URI. Values are {target alias, lookup
	 * alias}, so a column can reuse the joins that a filter registered for the same attribute.
	 */
	private Map<String, String[]> addedFilterForRelationshipAsAttProp = null; // to track for Relationship-as-Attribute props. for which filter has been already added
	/**
	 * Keys are the domain alias followed by the property URI; values are the alias of the joined
	 * target table. parseFilterEnumeration reads this map to find the second-level column's table.
	 */
	private Map<String, String> addedFilterForQueryExpressionWithJoin = null; // to track for query expression with join that any filtering is added 

	public QueryBuilderParser_SQL(EndpointBean endpoint, Locale locale) {
		super(endpoint, locale);
	}

	/**
	 * Builds the SQL for one query-builder document. variables receives one VariableBean per
	 * result column. When filters.isBuilding() is true and updatedJsonString is non-null, its
	 * first slot receives the JSON rewritten with the generated variable names and types. A
	 * document whose paths yield no table is rejected with SaveQueryBuilder_Empty.
	 */
	public String fromJsonToSql(String jsonStr, IMetaModelManager metamodelManager, List<VariableBean> variables, String[] updatedJsonString, ReportFilterItems filters) throws ModelHandleException {

		checkMetaModel(metamodelManager);

		// All later steps, including default-column creation, work on the result of preprocessJson
		// applied with the report filters, not on the raw input.
		jsonStr = preprocessJson(jsonStr, filters);

		// Start parsing json input
		JsonFactory factory = new JsonFactory();
		JsonParser parser = null;
		ObjectMapper mapper = null;
		JsonNode rootNode = null;

		try {
			parser = factory.createJsonParser(new StringReader(jsonStr));
			mapper = new ObjectMapper(factory);
			rootNode = mapper.readTree(parser);
		} catch(JsonParseException e) {
			throw new ModelHandleException(e.getMessage());
		} catch(IOException e) {
			throw new ModelHandleException(e.getMessage());
		}
		// Find the top-level query-builder node
		final ObjectNode root = ((ObjectNode)rootNode);
		ObjectNode topNode = ((ObjectNode)root.get(QueryBuilderConstants.queryBuilder));

		// Per-call state is recreated here, so aliases and table registrations from the paths
		// below start from an empty map.
		tableNames = new HashMap<String, List<TableQueryInfo>>();
		lookupTableNames =  new ArrayList<LookupTableQueryInfo>();
		tablePaths = new ArrayList<List<TableQueryInfo>>();
		customProperties = new HashMap<String, String>();
		StringBuilder sqlStr = new StringBuilder();

		// Find the top-level group under the query-builder node to process paths
		final JsonNode pathGroup = topNode.get(QueryBuilderConstants.topPathGroup).get(QueryBuilderConstants.group);
		// Fills tablePaths with reordered, connected paths. Any join duplicated across paths is
		// turned into a condition appended to sqlStr, each one prefixed with " AND ".
		processPathGroup(pathGroup, sqlStr);

		StringBuilder pathStr = new StringBuilder();
		// Reset so the path joins written below start at indent 0. Later joins created for filters
		// and columns keep counting up from where the path joins stop.
		spaceJoin = -2;
		
		// Process tablePaths
		if(tablePaths.size() >  0) {

			// Process FROM for tablePaths
			pathStr.append("\nFROM ").append(tablePaths.get(0).get(0).tableName).append(" ")
					.append(tablePaths.get(0).get(0).shortTableName).append(QueryBuilderConstants.newLine);

			// Writes the JOIN ... ON pairs for each path in order. The join keyword starts as
			// INNER, or LEFT when the start table is SELECT_ALL. After each table is written, the
			// keyword for the next table is chosen from that table's mark, and the table is
			// re-marked OPTIONAL or null to match. Project, filter and soft-delete code read these
			// marks later.
			for(List<TableQueryInfo> tablePath : tablePaths) {

				boolean leftJoin = false;
				boolean rightJoin = false;


				String joinString =QueryBuilderConstants.innerJoinSql;
				if(tablePath.get(0).getJoinType() == JoinType.SELECT_ALL){
					leftJoin = true; 
					joinString = QueryBuilderConstants.leftJoinSql;

				}

				// Process JOIN for each path table
				for(int i=1; i < tablePath.size(); i++) {
					// A table reached through a lookup table has two entries: the lookup table
					// with its ON condition, then the target with its ON condition. So it produces
					// two JOIN lines.
					for(int j=0; j <  tablePath.get(i).getJoinTables().size(); j++) {
						spaceJoin = spaceJoin + 2 ;
						addSpaces(pathStr, spaceJoin);
						pathStr.append(joinString).append(" ").append(tablePath.get(i).getJoinTables().get(j))
								.append(QueryBuilderConstants.newLine);
						addSpaces(pathStr, spaceJoin);
						pathStr.append("ON ").append(tablePath.get(i).getJoinOnConditions().get(j)).append(QueryBuilderConstants.newLine);
					}

					if(i < tablePath.size() - 1) {
						// A SWITCH mark, left by path reversal, swaps the outer-join direction: a
						// LEFT join becomes RIGHT and vice versa, because the path is now walked
						// from the other end.
						if((leftJoin || rightJoin) && tablePath.get(i).getJoinType() == JoinType.SWITCH) {
							joinString = leftJoin ? QueryBuilderConstants.rightJoinSql : QueryBuilderConstants.leftJoinSql;
						} else if (tablePath.get(i).getJoinType() == null) {
							leftJoin = false;
							rightJoin = false;
							joinString = QueryBuilderConstants.innerJoinSql;
						}else if (tablePath.get(i).getJoinType() == JoinType.SELECT_ALL) {
							leftJoin = true;
							joinString = QueryBuilderConstants.leftJoinSql;
						} 
					}

					if(joinString.equals(QueryBuilderConstants.leftJoinSql) || joinString.equals(QueryBuilderConstants.rightJoinSql) && i < tablePath.size() - 1) {
						tablePath.get(i).setJoinType(JoinType.OPTIONAL);
					} else {
						tablePath.get(i).setJoinType(null);
					}
				}// end

				// The start table is marked OPTIONAL only when the last join keyword chosen for
				// the path can null-extend it (FULL or RIGHT). Otherwise it stays required.
				if(joinString.equals(QueryBuilderConstants.fullJoinSql) || joinString.equals(QueryBuilderConstants.rightJoinSql)){
					tablePath.get(0).setJoinType(JoinType.OPTIONAL);
				} else {
					tablePath.get(0).setJoinType(null);
				}
			}// end tablePaths

			// Process paths WHERE statement
			if(sqlStr.length() > 0 && sqlStr.indexOf(" AND ")==0) {	
				sqlStr.delete(0, 5);
			}



			// Process filters for projects
			StringBuilder projectFilterStr = new StringBuilder();

			final JsonNode projectsNode = topNode.get(QueryBuilderConstants.projects);
			if (projectsNode != null && projectsNode.isArray()) {
				// Needs tableNames from processPathGroup, because it adds a project condition for
				// every registered alias whose table has a project column.
				processProjectsFilter(projectsNode, projectFilterStr, filters);
			}

			// Process filter groups
			StringBuilder filterStr = new StringBuilder();
			final JsonNode node = topNode.get(QueryBuilderConstants.topFilterGroup).get(QueryBuilderConstants.group);
			// Receives the LEFT OUTER JOIN text created while resolving custom,
			// relationship-as-attribute and joined-expression properties, both from filters here
			// and from columns below. It is appended after the path joins.
			List<String> extraJoins = new ArrayList<String>();
			if (node != null && node.isObject()) {
				processFilterGroup((ObjectNode)node, 0, filterStr, true, extraJoins);
			}

			// Process WHERE statement
			if (sqlStr.length() > 0 || projectFilterStr.length() > 0 || filterStr.length() > 0) {
				if (sqlStr.length() > 0) {	
					if (projectFilterStr.length() > 0 || filterStr.length() > 0) {	
						sqlStr.append(" AND\n");
						if (projectFilterStr.length() > 0) {
							sqlStr.append("  ");
						}
					} else {
						sqlStr.append(QueryBuilderConstants.newLine);
					}
				}
				if (projectFilterStr.length() > 0) {
					if (filterStr.length() > 0) {	
						projectFilterStr.append(" AND\n");
					} else {
						projectFilterStr.append(QueryBuilderConstants.newLine);
					}
				}
				sqlStr.insert(0, "WHERE ");
			}
			sqlStr.append(projectFilterStr);
			sqlStr.append(filterStr);
			
			// Process soft delete filter if necessary
			if(!AppConfiguration.getInstance().softDeleteRecordsAreVisible()) {
				StringBuilder softDeleteFilterStr = new StringBuilder();
				int j = 0;

				if (tablePaths.size() > 1){
					softDeleteFilterStr.append(QueryBuilderConstants.openBrace);
				}

				for(List<TableQueryInfo> flatTablePaths : tablePaths) {

					if(j > 0){
						softDeleteFilterStr.append(" AND ");
					}

					softDeleteFilterStr.append(QueryBuilderConstants.openBrace);

					boolean oneConditionAdded = false;

					// both ends of the path are optional: the soft delete conditions of the path are linked with OR
					boolean fullOuterJoin = flatTablePaths.size() > 1 && flatTablePaths.get(0).getJoinType() != null && flatTablePaths.get(0).getJoinType().equals(JoinType.OPTIONAL) &&
							flatTablePaths.get(flatTablePaths.size()-1).getJoinType() != null && flatTablePaths.get(flatTablePaths.size()-1).getJoinType().equals(JoinType.OPTIONAL);
					
					for(TableQueryInfo tableInfo: flatTablePaths) {
						// The type is looked up as "metamodelId:tableName", and the soft-delete
						// property id is the type URI plus "." plus the column name. A table
						// without that property adds nothing.
						IMetaType metaType = getMetaType((tableInfo.metamodelId + ":") + tableInfo.getTableName(), metamodelManager);
						IMetaProperty softDeleteProp = metaType.getProperty(metaType.getURI() + QueryBuilderConstants.dot + ISSOFTDELETED, null, true);
						if(softDeleteProp != null &&
								( fullOuterJoin || tableInfo.getJoinType() == null ) ) {
							if(oneConditionAdded) {
								if(fullOuterJoin) {
									softDeleteFilterStr.append(" OR ");
								} else {
									softDeleteFilterStr.append(" AND ");
								}
							} else {
								oneConditionAdded = true;
							}
							softDeleteFilterStr.append(tableInfo.shortTableName + QueryBuilderConstants.dot + ISSOFTDELETED + " = 0");
						}
					}
					softDeleteFilterStr.append(QueryBuilderConstants.closedBrace);
					j++;
				}
				
				if (tablePaths.size() > 1){
					softDeleteFilterStr.append(QueryBuilderConstants.closedBrace);
				}
				// The length test screens out the single-path case where only the opening and
				// closing brace were written.
				if(softDeleteFilterStr.length() > 2){
					if (sqlStr.length() > 0) {	
						sqlStr.append(" AND\n");
					} else {
						sqlStr.append("WHERE ");
					}
					sqlStr.append(softDeleteFilterStr);
				}
			}// end Process soft delete filter if necessary
			
			// Process return columns
			JsonNode columnsNode = topNode.get(QueryBuilderConstants.resultColumns);
			// create default columns if needed
			if(columnsNode == null || !columnsNode.isArray() || ((ArrayNode)columnsNode).size() == 0) {
				// When the document lists no result columns, a default column node is generated
				// from the preprocessed JSON.
				columnsNode = createJsonNodeForDefaultColumns(jsonStr, metamodelManager);
			}
			StringBuilder columnsStr = new StringBuilder();
			StringBuilder orderByStr = new StringBuilder();
			StringBuilder groupByStr = new StringBuilder();
			if (columnsNode != null && columnsNode.isArray()){
				// Must run before extraJoins is appended to pathStr, because resolving column
				// properties can add more joins to the same list.
				processColumns(columnsNode, columnsStr, orderByStr, groupByStr, variables, extraJoins);

				for(String joinCondition : extraJoins) {					
					pathStr.append(joinCondition);
				}

				if (groupByStr.length() > 0) {
					groupByStr.append(QueryBuilderConstants.newLine);
				}
			}

			// If no column produced an expression, the statement selects every column.
			if(columnsStr.length() == 0) { // return all columns
				columnsStr.append("*");
			}
			
			// Implicit filters come from the required-ID checks added in processPathGroup and from
			// custom relationship-as-attribute filters. They are appended last, after the
			// soft-delete part.
			if (implicitFilters != null) {
				if (sqlStr.length() > 0) {	
					sqlStr.append(" AND\n");
				} else {
					sqlStr.append("WHERE ");
				}
				sqlStr.append(implicitFilters);
			}

			// The rewritten JSON contains the variable names and types that processColumns put
			// into each column node, and any project list replaced in processProjectsFilter.
			if(updatedJsonString != null && filters.isBuilding()) {
				try {
					StringWriter w = new StringWriter();
					JsonGenerator generator = factory.createJsonGenerator(w);
					mapper.writeTree(generator, rootNode);

					updatedJsonString[0] = w.toString();
				} catch(JsonParseException e) {
					throw new ModelHandleException(e.getMessage());
				} catch(IOException e) {
					throw new ModelHandleException(e.getMessage());
				}
			}	

			// Final order: select list, FROM with path joins and extra joins, WHERE, GROUP BY,
			// ORDER BY. Each part carries its own leading keyword and line breaks.
			return "SELECT DISTINCT " + columnsStr + pathStr + sqlStr + groupByStr + orderByStr;

		} else {
			// A query without any path is not allowed
			throw new ModelHandleException("SaveQueryBuilder_Empty");
		}
	}

	/**
	 * Turns each path node into a list of TableQueryInfo records, then validates and rearranges
	 * the lists. Each condition with an id names a relationship property whose joins connect the
	 * domain table to the target. The first condition contributes the domain table, and every
	 * condition contributes its target. After that the method applies join options, rejects
	 * repeated relationships, orders the paths so each connects to an earlier one, and moves joins
	 * that repeat a table into WHERE conditions.
	 */
	private void processPathGroup(JsonNode group, StringBuilder sqlStr)  throws ModelHandleException{

		int numberOfPathsGroups = 0;
		final JsonNode pathsAndGroups = group.get(QueryBuilderConstants.pathsAndGroups);

		// any path. exists?
		if(pathsAndGroups == null || pathsAndGroups.size() == 0) {
			return;
		}

		if(pathsAndGroups != null) {
			numberOfPathsGroups = pathsAndGroups.size();
			this.pathNames = new ArrayList<String>(numberOfPathsGroups);

			// For each path, create list of table query info objects that represent the path
			// Each table info object represents the FROM table and the JOIN tables
			for (int i=0; i < numberOfPathsGroups; i++) {
				JsonNode node = pathsAndGroups.get(i).get(QueryBuilderConstants.path);
				if (node != null) {
					final JsonNode path = node;
					JsonNode conditions = path.get(QueryBuilderConstants.conditions);
					// Get the user-specified or default name for the path
					JsonNode pathNameNode = path.get(QueryBuilderConstants.name);
					if(pathNameNode != null) {
						pathNames.add(pathNameNode.getTextValue());
					} else {
						// Paths without a name are numbered from 1 by their position in the group.
						pathNames.add(String.valueOf(i + 1)); //path name not specified
					}


					List<TableQueryInfo> tablePath = new ArrayList<TableQueryInfo>();

					// Conditions are chained: only the first adds its domain table, and each one
					// adds its target. The next condition is therefore expected to start from the
					// previous target.
					for(int j=0; j < conditions.size(); j++) {
						final JsonNode condition = conditions.get(j).get(QueryBuilderConstants.condition);

						// Get domain
						String domain = condition.get(QueryBuilderConstants.domain).getTextValue();

						// Get relationship property
						if (condition.get(QueryBuilderConstants.id) != null) {
							String propertyId = condition.get(QueryBuilderConstants.id).getTextValue();
							// A property that cannot be resolved, or has no joins, adds no tables
							// for this condition.
							IMetaProperty metaProperty = getMetaProperty(domain, propertyId);

							if(metaProperty != null && metaProperty.getJoins() != null) {
								// The owner URI has the form "metamodel/table". For example,
								// "M/S.T" splits into metamodel "M" and table "S.T".
								String domainTableName = metaProperty.getOwner().getURI();
								String domainMetamodelId = domainTableName.substring(0, domainTableName.indexOf("/"));
								domainTableName = domainTableName.substring(domainTableName.indexOf("/")+1);

								// Add table info object to path
								TableQueryInfo domainTableQueryInfo = getTableQueryInfo(condition.get(QueryBuilderConstants.domainLabel).getTextValue(), domainTableName, domainMetamodelId, false);
								String domainTableShortName = domainTableQueryInfo.getShortTableName();
								if(j==0) {
									tablePath.add(domainTableQueryInfo);
								}
								// Get target type and resource property. Value type of the property is the target.
								String targetTableName = metaProperty.getTypeURI();
								String targetTypeURI = metaProperty.getType().getURI();
								String targetMetamodelId = targetTypeURI.substring(0, targetTypeURI.indexOf("/"));
								targetTableName = targetTableName.substring(targetTableName.indexOf("/")+1);
								String targetTableLabel = condition.get(QueryBuilderConstants.targetLabel).getTextValue();
								TableQueryInfo targetInfoRec = getTableQueryInfo(targetTableLabel, targetTableName, targetMetamodelId, false);
								String targetTableShortName = targetInfoRec.getShortTableName();
								// Add table info object to path
								tablePath.add(targetInfoRec);

								boolean isLookupJoin = false;
								boolean isDomainJoin = false;
								String joinedTable=null;
								String joinedTableShortName=null;
								String domainJoinStr = "";
								String targetJoinStr = "";
								// Add JOINs to the table.
								for(int k=0; k < metaProperty.getJoins().size(); k++) {

									// Each join entry holds qualified column names such as
									// "S.T.COL". Cutting at the last dot gives the table part used
									// to work out which side each column belongs to.
									final String[] joins = metaProperty.getJoins().get(k);
									String joinTable1 = joins[0].substring(0, joins[0].lastIndexOf(QueryBuilderConstants.dot)).trim();
									String joinTable2 = joins[1].substring(0, joins[1].lastIndexOf(QueryBuilderConstants.dot)).trim();

									LookupTableQueryInfo lookupTableQueryInfo = null;
									// Process the first join defined on the FK property
									if(k==0) {
										// If one side of the join is a domain table but the other side is not the target table, then this is a
										// join to a lookup table, which is not added to the path as a table of its own.
										// We will keep track of the lookup table separately
										if(((joinTable1.equals(domainTableName) && joinTable2.equals(targetTableName))
												|| (joinTable2.equals(domainTableName)&& joinTable1.equals(targetTableName)))
												||  (joinTable1.endsWith("_alias") || joinTable2.endsWith("_alias"))) { // custom properties
											joinedTable = targetTableName;
											joinedTableShortName = targetInfoRec.getShortTableName();
										} else { // join through a lookup table
											isLookupJoin = true;
											if(joinTable1.equals(domainTableName) || joinTable1.equals(targetTableName)) {
												joinedTable = joinTable2;
												isDomainJoin = (joinTable1.equals(domainTableName));
											} else {
												joinedTable = joinTable1;
												isDomainJoin = (joinTable2.equals(domainTableName));
											}
											// Throws SaveQueryBuilder_SameRelationshipTwice when
											// the same lookup table already links these two
											// aliases, in either order.
											lookupTableQueryInfo = getLookupTableQueryInfo(joinedTable, domainTableShortName, targetTableShortName, domainTableQueryInfo.getTableLabel(),
													targetTableLabel);
											joinedTableShortName = lookupTableQueryInfo.getShortTableName();
										}
										// Add join to path. Add the join table
										targetInfoRec.addJoinTables(joinedTable + " " +joinedTableShortName);
										// Add join to path. Add the ON condition
										final String oneJoin = getOneJoin(joins, joinTable1, joinTable2, domainTableName, domainTableShortName, 
												joinedTable, joinedTableShortName, targetTableName, targetTableShortName, targetInfoRec.metamodelId);

										// Direct joins store their ON condition right away. Lookup
										// joins buffer it into the domain-side or target-side
										// string until all join entries are seen, because the
										// lookup table must be joined before the target.
										if(!isLookupJoin){
											targetInfoRec.addJoinOnConditions(oneJoin);
										} else {
											if(isDomainJoin) {
												domainJoinStr += oneJoin;
											} else {
												targetJoinStr += oneJoin;
											}
										}
									} else {
										final String oneJoin = getOneJoin(joins, joinTable1, joinTable2, domainTableName, domainTableShortName,
												joinedTable, joinedTableShortName, targetTableName, targetTableShortName, targetInfoRec.metamodelId);
										if(!isLookupJoin) {
											// Further direct join entries are ANDed onto the first
											// ON condition rather than stored as new conditions,
											// so the target still emits a single JOIN.
											targetInfoRec.addJoinOnConditions(0, "\n    AND "+oneJoin);
										} else {
											// For later lookup entries, the side is decided again
											// by whether either column belongs to the domain
											// table.
											isDomainJoin = (joinTable1.equals(domainTableName) || joinTable2.equals(domainTableName));
											if(isDomainJoin) {
												if(domainJoinStr.length() == 0) {
													domainJoinStr = oneJoin;
												} else {
													domainJoinStr += "\n    AND "+oneJoin;
												}
											} else {
												if(targetJoinStr.length() == 0) {
													targetJoinStr = oneJoin;
												} else {
													targetJoinStr += "\n    AND "+oneJoin;
												}
											}
										}
									}
								}

								// A lookup-reached target ends up with join tables [lookup,
								// target] and ON conditions [domain-to-lookup, lookup-to-target].
								// The join emitter writes them as two consecutive JOINs.
								if(isLookupJoin) {
									targetInfoRec.addJoinOnConditions(domainJoinStr);
									targetInfoRec.addJoinTables(targetTableName + " " + targetTableShortName);
									targetInfoRec.addJoinOnConditions(targetJoinStr);
								}
							}
						} else {
							// There is no target or relationship: a single path with only the root domain table (i.e. no joined tables)
							if(i==0 && numberOfPathsGroups == 1) {
								TableQueryInfo tableQueryInfo = getTableQueryInfo(condition.get(QueryBuilderConstants.domainLabel).getTextValue(), domain.substring(domain.indexOf(":")+1),  domain.substring(0, domain.indexOf(":")),
										 false);
								tablePath.add(tableQueryInfo);
							}
						}						
					}

					if (tablePath.size() > 0) {												
						// Apply the join type set on each condition and add the implicit filters for the required properties,
						// then add this path to the list of all the paths in the query

						// default join type
						addUnassignedFilterToRequiredProperty(tablePath.get(0).metamodelId,
								tablePath.get(0).tableName, tablePath.get(0).shortTableName, true);
						// Condition j governs the join from table j to table j+1. leftJoin marks
						// table j SELECT_ALL. notExists does the same and also requires table
						// j+1's IDs to be unassigned, keeping only rows with no match. innerJoin
						// requires table j+1's IDs to be assigned. With no option the default is
						// kept.
						for(int j=0; j < tablePath.size()-1; j++) {
							int conditionIndex = (j == tablePath.size()-1) ? tablePath.size() - 2 : j;
							JsonNode condition = conditions.get(conditionIndex).get(QueryBuilderConstants.condition);
							// override default
							if(condition.get(QueryBuilderConstants.leftJoin) != null) {
								tablePath.get(j).setJoinType(JoinType.SELECT_ALL);
							} else if(condition.get(QueryBuilderConstants.notExists) != null) {
								tablePath.get(j).setJoinType(JoinType.SELECT_ALL);
								addUnassignedFilterToRequiredProperty(tablePath.get(j+1).metamodelId,
										tablePath.get(j+1).tableName, tablePath.get(j+1).shortTableName, false);
							} else if (condition.get(QueryBuilderConstants.innerJoin) != null){
								addUnassignedFilterToRequiredProperty(tablePath.get(j+1).metamodelId,
										tablePath.get(j+1).tableName, tablePath.get(j+1).shortTableName, true);
							}
						}

						tablePaths.add(tablePath);
					}
				}
			}

			// A table record that has joins and is fully equal (table, label, join tables and ON
			// conditions) to a record in a later path means the same relationship was used twice,
			// which is rejected.
			for(int i=0; i < tablePaths.size(); i++) {
				List<TableQueryInfo> tablePath = tablePaths.get(i);
				for(int j=0; j < tablePath.size(); j++){
					TableQueryInfo tableQueryInfo = tablePath.get(j);
					if(tableQueryInfo.getJoinOnConditions() != null && tableQueryInfo.getJoinOnConditions().size() > 0 &&
							tableQueryInfo.getJoinTables() != null && tableQueryInfo.getJoinTables().size() > 0){
						for(int k=i+1; k < tablePaths.size(); k++) {
							List<TableQueryInfo> tablePath1 = tablePaths.get(k);
							for(int l=0; l < tablePath1.size(); l++) {
								TableQueryInfo tableQueryInfo1 = tablePath1.get(l);
								
								if(tableQueryInfo.equals(tableQueryInfo1)) {
									throw new ModelHandleException("SaveQueryBuilder_SameRelationshipTwice", 
											new String[] {tableQueryInfo.getTableLabel(), tableQueryInfo1.getTableLabel()});
								}
							}
						}
					}
				}
			}

			// Rearrange the paths so that each path is connected to one of the paths before it.
			// A connected path is reversed up to the table connecting it to the previous paths.
			// If a path is found that is not connected to any of the previous paths, the next connected path is moved
			// in front of it and processing continues from there. A path that stays disconnected is an error.

			int mainIndex = 1; // start index
			// Number of leading paths already known to be connected and in order. Connections are
			// searched only among these.
			int checkConnectedPathsUpToPath = 1;
			boolean found = true;
			boolean doneCheckingOrder = false;

			// Progressively make sure tablePaths are in correct order. If an item needs to be moved, the new location will be behind or at mainIndex
			// Once all items are up to mainIndex are verified to be in the right order, we can go to the next item (mainIndex++)
			while(!doneCheckingOrder) {
				int indexOfConnectedPath = -1;
				int indexOfNonConnectedPath = -1;
				boolean haveToReverse=false;
				boolean haveToReverseNow = false;
				while(mainIndex < tablePaths.size() && !haveToReverseNow) {
					List<TableQueryInfo> tablePath = tablePaths.get(mainIndex);
					TableQueryInfo tableQueryInfo = null;
					found = false;
					int j;
					for(j=0; j < tablePath.size() && !found; j++){
						tableQueryInfo = tablePath.get(j);
						for(int k=0; k < checkConnectedPathsUpToPath && !found; k++) {
							List<TableQueryInfo> tablePath1 = tablePaths.get(k);
							for(int l=0; l < tablePath1.size() && !found; l++) {
								// Connection is by table name plus label only (equalLabels). Join
								// details do not matter here.
								if(tableQueryInfo.equalLabels(tablePath1.get(l))) {
									found = true;
								}
							}
						}
					}

					if(!found) {
						if(!haveToReverse) {
							indexOfNonConnectedPath = mainIndex;
							haveToReverse = true;
						} 
						mainIndex++;
					} else {
						indexOfConnectedPath = mainIndex;
						if(!haveToReverse) {
							checkConnectedPathsUpToPath++;

							// Reverse path to main path
							j--; // number of nodes from found node to the main (before the next join)

							// Re-order and reverse the tables up to the found table.
							if(j>0){

								// If the path carried join marks, the connecting table takes the
								// opposite of the old start's mark (null becomes SELECT_ALL,
								// otherwise null). The old start becomes SWITCH, which tells the
								// join emitter to swap LEFT and RIGHT along the reversed part.
								if((tablePath.get(0).getJoinType() != null || tablePath.get(1).getJoinType() != null) && tablePath.get(0).getJoinType() != JoinType.SELECT_ALL_FULL) {
									if(tablePath.get(0).getJoinType() == null) {
										tableQueryInfo.setJoinType(JoinType.SELECT_ALL);
									} else {
										tableQueryInfo.setJoinType(null);										
									}
									tablePath.get(0).setJoinType(JoinType.SWITCH);
								}

								List<TableQueryInfo> tempList = new ArrayList<TableQueryInfo>(j+1);

								TableQueryInfo rec = tableQueryInfo;
								List<String> rec_joinOnCond = rec.joinOnConditions;
								List<String> rec_joinTables = rec.joinTables;

								tempList.add(rec);
								for(int k = j-1; k>=0; k--) {
									TableQueryInfo prev_rec = tablePath.get(k);
									List<String> prev_rec_joinOnCond = prev_rec.joinOnConditions;
									List<String> prev_rec_joinTables = prev_rec.joinTables;

									// Each earlier table inherits the ON conditions of its former
									// successor, so each join now points backwards. When there are
									// two conditions (a lookup join), their order is swapped so
									// the lookup table is still joined first.
									List<String> temp = new ArrayList<String>(rec_joinOnCond.size());
									if(rec_joinOnCond.size() > 1 && rec_joinOnCond.get(1) != null) {
										temp.add(rec_joinOnCond.get(1));
										temp.add(rec_joinOnCond.get(0));
									} else {
										temp.add(rec_joinOnCond.get(0));
									}
									prev_rec.joinOnConditions = temp;

									temp = new ArrayList<String>(rec_joinOnCond.size());
									if(rec_joinTables.size() > 1) {
										temp.add(rec_joinTables.get(0));
									}
									// The former start table had no joins of its own. Its "table
									// alias" text becomes the join table, while a lookup table, if
									// any, is kept in front of it.
									if(prev_rec_joinTables == null || prev_rec_joinTables.size() == 0){
										temp.add(prev_rec.getTableName() +
												" " + prev_rec.getShortTableName());
									} else {
										temp.add(prev_rec_joinTables.get(prev_rec_joinTables.size() - 1));
									}
									prev_rec.joinTables = temp;

									rec = prev_rec;
									rec_joinOnCond = prev_rec_joinOnCond;
									rec_joinTables = prev_rec_joinTables;

									tempList.add(rec);
								}

								// The connecting table is now the start of the path, so its join
								// data is cleared. It is later matched against earlier paths only
								// by label.
								tableQueryInfo.joinOnConditions = null;
								tableQueryInfo.joinTables = null;
								// Removes the j+1 tables that were reversed and puts the reversed
								// list in their place.
								for(int k=0; k<=j; k++){
									tablePath.remove(0);
								}
								tablePath.addAll(0, tempList);

							}
							mainIndex ++; // move on to the next path to the right
						} else {
							haveToReverseNow = true;
						}
					}
				} // end while1

				if(haveToReverseNow) {
					// Re-order paths: move the connected path in front of the non-connected path
					List<TableQueryInfo> path = tablePaths.get(indexOfConnectedPath);
					tablePaths.remove(indexOfConnectedPath);
					tablePaths.add(indexOfNonConnectedPath, path);
					mainIndex = indexOfNonConnectedPath; // move index for reprocessing from the non-connected path
				} else {
					mainIndex ++; // move on to next for checking
				}

				doneCheckingOrder = mainIndex >= tablePaths.size();

				// If found is false, the path is not connected and this causes an error
				if(!found) {
					throw new ModelHandleException("SaveQueryBuilder_DisconnectedPath", new String[] {String.valueOf(indexOfNonConnectedPath+1)});
				}
			}// done checking path order

			// moved overlapped joins as conditions in where clause
			for(int i=tablePaths.size()-1; i >=0; i--) {
				List<TableQueryInfo> tablePath = tablePaths.get(i);
				List<TableQueryInfo> tableQueryInfosToRemove = new ArrayList<TableQueryInfo>();
				for(int j=tablePath.size()-1; j > 0; j--) {
					TableQueryInfo tableQueryInfo = tablePath.get(j);
					for(int k=0; k <= i; k++) {
						List<TableQueryInfo> tablePath1 = tablePaths.get(k);
						for(int l=0; l < tablePath1.size(); l++) {
							if(!(l == 0 && k != 0) && !(k == i && l == j)) {
								TableQueryInfo tableQueryInfo1 = tablePath1.get(l);
								if(tableQueryInfo.equalLabels(tableQueryInfo1)) {
									sqlStr.append(" AND ");
									if(tableQueryInfo.joinOnConditions.size() > 1){							
										sqlStr.append(tableQueryInfo.joinOnConditions.get(1));
										tableQueryInfo.joinOnConditions.remove(1);
										tableQueryInfo.joinTables.remove(tableQueryInfo.joinTables.size() - 1);									
									} else {
										sqlStr.append(tableQueryInfo.joinOnConditions.get(0));
										// Records to remove are collected first and dropped after
										// the scan, so the indexes used while iterating stay
										// valid.
										tableQueryInfosToRemove.add(tableQueryInfo);
									}
								}
							}
						}
					}
				}
				for (TableQueryInfo tableQueryInfoToRemove: tableQueryInfosToRemove) {
					tablePath.remove(tableQueryInfoToRemove);
				}
			}
		}// end set subsets and temp org of paths
	}// end processPathGroup

	/**
	 * Writes one brace group per filter group, recursing for nested groups. Members are joined by
	 * the group's operation, where anything other than the OR constant means AND. Indentation
	 * grows by 2 per nesting level. A group with an empty member list writes only its indent and
	 * no braces.
	 */
	private void processFilterGroup(ObjectNode group, int space, StringBuilder filterStr, boolean topGroup, 
			List<String> extraJoins) throws ModelHandleException {

		int origSpace = space;
		final String operation = group.get(QueryBuilderConstants.operation).getTextValue();
		final JsonNode filtersAndGroups = group.get(QueryBuilderConstants.filtersAndGroups);

		addSpaces(filterStr, space);
		space = space + 2;

		if(filtersAndGroups != null) {
			int numberOfFiltersGroups = filtersAndGroups.size();
			if(numberOfFiltersGroups == 0) {
				return; // empty group
			}

			filterStr.append(QueryBuilderConstants.openBrace);

			// Non-top groups start a new line after the brace. The nested-group check below relies
			// on this to see that nothing has been written yet.
			if(!topGroup) {
				filterStr.append('\n');
			}

			for (int i=0; i < numberOfFiltersGroups; i++) {
				JsonNode node = filtersAndGroups.get(i).get(QueryBuilderConstants.filter);
				if(node != null) {
					// The i > 0 flag makes the filter emit the group's connective before itself,
					// so the first member has none.
					processIndividualFilterNode(node, space, extraJoins, filterStr, operation, i > 0,
							false, false);
				} else {
					// Process a nested filter group
					node = filtersAndGroups.get(i).get(QueryBuilderConstants.group);
					if(node != null && !isEmptyGroup(node)) {
						StringBuilder filterStrTemp = new StringBuilder();
						processFilterGroup((ObjectNode)node, space, filterStrTemp, false, extraJoins);

						// A nested group that produced no real content is skipped. The connective
						// goes before it only when something already follows this group's opening
						// brace.
						if(filterStrTemp.length() > 2) {
							if(filterStr.toString().trim().length() > 1 && filterStr.charAt(filterStr.length()-2) != '(') {
								filterStr.append(" ").append(getSqlOperation(operation)).append(QueryBuilderConstants.newLine);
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
	 * Result of resolving one filter: the alias the condition was written against and the property
	 * it used. The COUNT modifier reads both to find the row ID column to count.
	 */
	private static class FilterTableInfo {
		public String shortTableName;
		public IMetaProperty metaProperty;
		FilterTableInfo(String shortTableName, IMetaProperty metaProperty)
		{
			this.shortTableName = shortTableName;
			this.metaProperty = metaProperty;
		}
	}

	/**
	 * Resolves the filter's property to a SQL expression, registering any extra joins it needs,
	 * then writes one condition through the parse helper for its type. reuseTable skips the check
	 * that the table belongs to a path. forceRequired disables the OR-unassigned branch, which
	 * modifier CASE WHEN conditions need.
	 */
	private FilterTableInfo processIndividualFilterNode(JsonNode node, int space, List<String> extraJoins,
			StringBuilder filterStr, String operation, boolean firstProcessed, boolean reuseTable,
			boolean forceRequired) throws ModelHandleException {
		String propertyId = node.get(QueryBuilderConstants.id).getTextValue();
		String propertyName = propertyId.substring(propertyId.indexOf(":")+1);
		String tableId = node.get(QueryBuilderConstants.domain).getTextValue();
		String tableName = tableId.substring(tableId.indexOf(":")+1);
		String tableLabel = getFilterDomainLabel(node);

		// Throws SaveQueryBuilder_IrrelvantFilter when the filter's table and label are not part
		// of any path.
		if(!reuseTable && !columnBelongsToUsedTable(tableName, tableLabel)) {
			throw new ModelHandleException("SaveQueryBuilder_IrrelvantFilter", new String[] { tableLabel	});
		}

		TableQueryInfo tableInfo = getTableQueryInfo(tableLabel, tableName, null, true);
		String shortTableName = tableInfo.getShortTableName();
		// On an outer-joined table, a plain condition would drop the null-extended rows. So
		// optional filters are written as "(condition OR unassigned)" unless forceRequired is set.
		boolean filterIsOptional = forceRequired ? false :
			(tableInfo.getJoinType() != null && tableInfo.getJoinType().equals(JoinType.OPTIONAL));

		// Property id
		IMetaProperty metaProperty = getMetaProperty(tableId, propertyId);
		// Chooses the column expression by property kind. A user property uses its own column. A
		// query expression gets the table name replaced by the alias and a join if it has one.
		// Multi-join custom properties are reached through processCustomProperty's alias.
		// Relationship-as-attribute properties go through the lookup or target tables.
		// Enumerations with an ID equivalent compare the ID column.
		if(metaProperty.isOfUserType()) {
			// User Property
			propertyName = metaProperty.getColumn();
		} else if (metaProperty.getQueryExpression() != null) {
			
			propertyName = metaProperty.getQueryExpression();
			propertyName = propertyName.replace(tableName, shortTableName);
			if (metaProperty.getJoins() != null && !metaProperty.getJoins().isEmpty()) {
				propertyName = processExpressionWithJoinOrTwoLevelFilter(tableName, shortTableName, propertyName, metaProperty, extraJoins);
			}
		} else if (metaProperty.isCustomProperty() && metaProperty.getJoins().size() >= 2 && !metaProperty.isRelationshipAsAttribute()) {
			propertyName = metaProperty.getColumn();
			String customTableName = propertyName.substring(0, propertyName.lastIndexOf(QueryBuilderConstants.dot));
			shortTableName = processCustomProperty(tableName, tableLabel, shortTableName, propertyId, customTableName, metaProperty, extraJoins);
			tableName = customTableName;
		} else if (metaProperty.isRelationshipAsAttribute()) {
			if(!metaProperty.isCustomProperty()) {
				// For a non-custom relationship-as-attribute, the filter compares the lookup-table
				// column that references the target. The returned column name also gives the table
				// to replace with the lookup alias.
				String[] result = processRelationshipAsAttributeProperty(metaProperty, tableName, shortTableName, true, extraJoins);
				propertyName = result[0];
				tableName = propertyName.substring(0, propertyName.lastIndexOf(QueryBuilderConstants.dot));
				shortTableName = result[1];
			} else {
				propertyName = metaProperty.getColumn();
				String targetTableName = propertyName.substring(0, propertyName.lastIndexOf(QueryBuilderConstants.dot));
				// Uses a separate list so processCustomRelationshipAsAttributeProperty can find
				// and extend the joins it just created by index 0 or 1, before they are merged
				// into extraJoins.
				List<String> tempExtraJoins = new ArrayList<String>();
				shortTableName = processCustomRelationshipAsAttributeProperty(metaProperty, tableName, shortTableName, true, tempExtraJoins)[0];
				extraJoins.addAll(tempExtraJoins);
				tableName = targetTableName; // target table
			}
		} else if(metaProperty.isEnumerationProperty() && metaProperty.getIdEquivalentProperty() != null){
			propertyName = metaProperty.getIdEquivalentProperty().getColumn();
			String operator = node.get(QueryBuilderConstants.filterOperator).getTextValue();
			boolean isFilterByTwoValues = isTreeFilterByTwoLevels(metaProperty, operator);
			if(isFilterByTwoValues) {
				// The return value is not needed. The call registers the join and its alias in
				// addedFilterForQueryExpressionWithJoin, where parseFilterEnumeration looks up the
				// second-level column.
				processExpressionWithJoinOrTwoLevelFilter(tableName, shortTableName, propertyName, metaProperty, extraJoins);
			}
		}
		
		// Rewrites a fully qualified column to its alias. For example, "S.T.NAME" with alias T3
		// becomes "T3.NAME". Expressions already rewritten do not start with the table name and
		// are left alone.
		if(propertyName.indexOf(tableName + QueryBuilderConstants.dot) == 0 && shortTableName != null){
			propertyName = propertyName.replace(tableName + QueryBuilderConstants.dot, shortTableName + QueryBuilderConstants.dot);
		}

		boolean isBackwardCompatibleStr = BackwardCompatibility_SQL.isBackwardCompatibleString(metaProperty, node);
		// Enumerations (unless BackwardCompatibility_SQL.isBackwardCompatibleString reports text)
		// and user properties take a list of values. Other types take a single value parsed by
		// type below.
		if((metaProperty.isEnumerationProperty() && !isBackwardCompatibleStr) || metaProperty.isOfUserType()) {
						
			// fix filter for old saved reports in case of old Enum value is saved in filter
			BackwardCompatibility_SQL.updateFilterNode(node);
			
			JsonNode values = node.get(QueryBuilderConstants.filterValue);
			JsonNode altValues = node.get(QueryBuilderConstants.filterAltValue);
			// An empty value list writes nothing, though the alias and property are still returned
			// to the caller.
			if(values == null || values.size() == 0) {
				return new FilterTableInfo(shortTableName, metaProperty);
			}

			String range = null;		
			String typeUri = metaProperty.getTypeURI();
			// The range is the XSD local name, e.g. "...XMLSchema#int" gives "int".
			// NUMBER_DATA_TYPES is checked against it to decide whether values are quoted.
			if(typeUri.contains("http://www.w3.org/2001/XMLSchema#")) {
				range = typeUri.substring("http://www.w3.org/2001/XMLSchema#".length());
			}
			
			// Passed on as isUserProperty. When true, values are written unquoted and unassigned
			// is tested as -1 instead of as text.
			boolean isInteger = metaProperty.isOfUserType() ||
					(metaProperty.isEnumerationProperty() && metaProperty.getIdEquivalentProperty() != null) ||
					(metaProperty.isRelationshipAsAttribute() && !metaProperty.isCustomProperty()) ||
					(range != null && XSDTypeMap.NUMBER_DATA_TYPES.contains(range));
			parseFilterEnumeration(node, values, altValues, propertyName, space, firstProcessed, operation, isInteger,
					filterStr, filterIsOptional, metaProperty, shortTableName);
		} else {
			String range =  metaProperty.getTypeURI();
			JsonNode value = node.get(QueryBuilderConstants.filterValue);
			String valueStr = null;

			boolean isDate = range.equals("http://www.w3.org/2001/XMLSchema#date") || range.equals("http://www.w3.org/2001/XMLSchema#dateTime");

			// Non-date filters with neither a text value nor a first array element write nothing.
			// Dates may still go on, because a relative date needs no value.
			if(!isDate && (value == null || ((value.getTextValue() == null) && (value.get(0) == null)))) {
				return new FilterTableInfo(shortTableName, metaProperty);
			}

			if(value != null)
			{
				if(value.getTextValue() != null){
					// Double quotes are backslash-escaped here. Apostrophes are escaped later by
					// the string parser.
					valueStr = value.getTextValue().replace("\"", "\\\"");
				} else if(value.get(0).getTextValue() != null) {
					valueStr = value.get(0).getTextValue().replace("\"", "\\\"");
				}
			}

			if(firstProcessed) {
				filterStr.append(getSqlOperation(operation)).append(QueryBuilderConstants.newLine);
			}

			addSpaces(filterStr, space);

			// Dispatches on the XSD type URI. Strings and URIs (and backward-compatible
			// enumerations) become LIKE or equality tests; dates, booleans and XSD number types
			// have their own parsers.
			if(range.equals("http://www.w3.org/2001/XMLSchema#string") || range.equals("http://www.w3.org/2001/XMLSchema#anyURI")||
					isBackwardCompatibleStr) {
				parseFilterString(node, propertyName, valueStr, filterStr, filterIsOptional, metaProperty.getMultiValueStringSeparator());
			} else if(isDate){
				JsonNode relativeDateOpNode = node.get(QueryBuilderConstants.filterRelativeDateOp);
				String relativeDateOp = null;
				if(relativeDateOpNode != null) {
					relativeDateOp = relativeDateOpNode.getTextValue();
				}

				// A date filter with neither a relative operator nor a value adds no condition.
				if(relativeDateOp == null && valueStr == null) {
					return new FilterTableInfo(shortTableName, metaProperty);
				}
				parseFilterDate(node, propertyName, valueStr, range,  "http://www.w3.org/2001/XMLSchema#", relativeDateOp, filterStr, filterIsOptional);
			} else if(range.equals("http://www.w3.org/2001/XMLSchema#boolean")) {
				parseFilterBoolean(propertyName, valueStr, filterStr, filterIsOptional);
			} else {
				String range1 = range.substring("http://www.w3.org/2001/XMLSchema#".length());
				if(XSDTypeMap.NUMBER_DATA_TYPES.contains(range1)){
					parseFilterNumber(propertyName, valueStr, range,  node, "http://www.w3.org/2001/XMLSchema#", filterStr, filterIsOptional);
				}
			}
		}
		return new FilterTableInfo(shortTableName, metaProperty);
	}

	/**
	 * Returns the alias to use for a multi-join custom property, creating the joins on first use
	 * for this table, label and property. Join 0 is written by generateCustomJoin, and join 1 is
	 * ANDed onto it. With more than two joins, a second hop is added under alias "<alias>_1" using
	 * joins 2 and 3, and that alias is returned. A repeated key returns the cached alias, with
	 * "_1" added for two-hop properties.
	 */
	private String processCustomProperty(String tableName, String tableLabel, String shortTableName,
			String propertyName, String customTableName, IMetaProperty metaProperty, List<String> extraJoins) {
		
		String key = tableName + "*" + tableLabel + "*" + propertyName;
		String shortTableNameForCustom = customProperties.get(key);
		if (shortTableNameForCustom == null) {
			String newCustomTableName = customTableName;
			// With more than two joins, the first hop goes to the table named by join 0's second
			// column, not to the property's own table. The property's own table becomes the second
			// hop.
			if(metaProperty.getJoins().size() > 2) {
				String enumProp = metaProperty.getJoins().get(0)[1];
				customTableName = enumProp.substring(0, enumProp.lastIndexOf(QueryBuilderConstants.dot));
			}
			// forceNewName always creates a fresh T alias registered under the custom table. Two
			// custom properties on the same table therefore never share a join.
			shortTableNameForCustom =  getTableQueryInfo(null, customTableName, null, true, true).getShortTableName();
			customProperties.put(key, shortTableNameForCustom);
			spaceJoin = spaceJoin + 2; 
			StringBuilder joinCondition = new StringBuilder();
			// LEFT OUTER JOIN keeps rows that have no custom value.
			generateCustomJoin(customTableName, shortTableNameForCustom, metaProperty, tableName, shortTableName, 
					shortTableName, "LEFT OUTER JOIN ", 0, joinCondition);
			joinCondition.append(" AND ");
			String[] joins = metaProperty.getJoins().get(1);
			// The extra condition is oriented so the custom table's side gets the alias and the
			// other column is used as written.
			if(joins[0].indexOf(customTableName) == 0) {
				joinCondition.append(joins[0].replace(customTableName, shortTableNameForCustom));
				joinCondition.append("=");
				joinCondition.append(joins[1]);
			} else {
				joinCondition.append(joins[1].replace(customTableName, shortTableNameForCustom));
				joinCondition.append("=");
				joinCondition.append(joins[0]);
			}
			if(metaProperty.getJoins().size() > 2) {
				joins = metaProperty.getJoins().get(2);
				String newShortTableNameForCustom = shortTableNameForCustom + "_1";
				spaceJoin = spaceJoin + 2; 
				joinCondition.append(QueryBuilderConstants.newLine);
				generateCustomJoin(newCustomTableName, newShortTableNameForCustom, metaProperty, customTableName, 
						shortTableNameForCustom, shortTableName, "LEFT OUTER JOIN ", 2, joinCondition);
				shortTableNameForCustom = newShortTableNameForCustom;
				if(metaProperty.getJoins().size() > 3) {
					joins = metaProperty.getJoins().get(3);
					joinCondition.append(" AND ");
					if(joins[0].indexOf(newCustomTableName) == 0) {
						joinCondition.append(joins[0].replace(newCustomTableName, shortTableNameForCustom));
						joinCondition.append("=");
						joinCondition.append(joins[1]);
					} else {
						joinCondition.append(joins[1].replace(newCustomTableName, shortTableNameForCustom));
						joinCondition.append("=");
						joinCondition.append(joins[0]);
					}
				}
			}
			extraJoins.add(joinCondition.append(QueryBuilderConstants.newLine).toString());
		} else if(metaProperty.getJoins().size() > 2) {
			shortTableNameForCustom = shortTableNameForCustom + "_1";
		}
		return shortTableNameForCustom;
	}
	

	
	/**
	 * Joins a relationship exposed as an attribute: domain → lookup table → target table, using
	 * join entries 0 and 1. The entry that touches the domain table is the lookup join, and the
	 * other entry is the target join. For non-custom filters it stops after the lookup join and
	 * returns {lookup column, lookup alias}. Otherwise it also joins the target and returns
	 * {target alias}.
	 */
	private String[] processRelationshipAsAttributeProperty(IMetaProperty metaProperty, String tableName, String shortTableName, boolean addingFilter, List<String> extraJoins) 
			throws ModelHandleException {
		String targetTableName = metaProperty.getTypeURI();	
		targetTableName = targetTableName.substring(targetTableName.indexOf("/")+1);
		// A custom property already handled for this alias returns the stored target alias and
		// adds no joins.
		if(metaProperty.isCustomProperty() && addedFilterForRelationshipAsAttProp != null && addedFilterForRelationshipAsAttProp.containsKey(shortTableName + metaProperty.getURI())) {		
			return new String[] {addedFilterForRelationshipAsAttProp.get(shortTableName + metaProperty.getURI())[0]} ;
		}
		String[] joins = metaProperty.getJoins().get(0);

		String joinTable1 = joins[0].substring(0, joins[0].lastIndexOf(QueryBuilderConstants.dot)).trim();
		String joinTable2 = joins[1].substring(0, joins[1].lastIndexOf(QueryBuilderConstants.dot)).trim();
		String[] targetJoins;
		// If neither side of entry 0 is the domain table, entry 0 is the target join and entry 1
		// is the lookup join; otherwise it is the reverse.
		if(!joinTable1.equals(tableName) && !joinTable2.equals(tableName)) {
			// the first join is the join to the target table
			targetJoins = joins;
			joins = metaProperty.getJoins().get(1);
			joinTable1 = joins[0].substring(0, joins[0].lastIndexOf(QueryBuilderConstants.dot)).trim();
			joinTable2 =joins[1].substring(0, joins[1].lastIndexOf(QueryBuilderConstants.dot)).trim();
		} else {
			targetJoins = metaProperty.getJoins().get(1);
		}
		
		String targetTableShortName = null;
		String joinedTableShortName = null;

		// The lookup join is written when adding a filter or when none is recorded yet. A column
		// on an attribute that a filter already joined reuses the recorded aliases below instead.
		if(addingFilter || addedFilterForRelationshipAsAttProp == null || !addedFilterForRelationshipAsAttProp.containsKey(shortTableName + metaProperty.getURI())) {
			String joinedTable = null;
			if(joinTable1.equals(tableName) || joinTable1.equals(targetTableName)) {
				joinedTable = joinTable2;
			} else {
				joinedTable = joinTable1;
			}	
			TableQueryInfo tableQueryInfo = getTableQueryInfo(null, targetTableName, null, true, true);
			targetTableShortName = tableQueryInfo.getShortTableName();
			LookupTableQueryInfo lookupTableQueryInfo = getLookupTableQueryInfo(joinedTable, shortTableName, targetTableShortName, null, null);
			joinedTableShortName = lookupTableQueryInfo.getShortTableName();
			
			StringBuilder joinCondition = new StringBuilder();
			spaceJoin = spaceJoin + 2; 
			addSpaces(joinCondition, spaceJoin);
			joinCondition.append("LEFT OUTER JOIN ").append(joinedTable).append(" ").append(joinedTableShortName);
			joinCondition.append(QueryBuilderConstants.newLine);
			addSpaces(joinCondition, spaceJoin);

			final String oneJoin = getOneJoin(joins, joinTable1, joinTable2, tableName, shortTableName, 
					joinedTable, joinedTableShortName, targetTableName, targetTableShortName, tableQueryInfo.metamodelId);
			
			joinCondition.append("ON ").append(oneJoin).append(QueryBuilderConstants.newLine);
			extraJoins.add(joinCondition.toString());
			if(addingFilter) {
				if(addedFilterForRelationshipAsAttProp == null) {
					addedFilterForRelationshipAsAttProp = new HashMap<String, String[]>();
				}
				addedFilterForRelationshipAsAttProp.put(shortTableName + metaProperty.getURI(), new String[] {targetTableShortName, joinedTableShortName});
				if(!metaProperty.isCustomProperty()) {
					String propertyInLookupTable = null;
					String targetJoinTable1 = targetJoins[0].substring(0, targetJoins[0].lastIndexOf(QueryBuilderConstants.dot)).trim();
	
					// The returned column is the lookup-table side of the target join, i.e. the
					// column holding the target's key. Filters compare it directly without joining
					// the target.
					if(!targetJoinTable1.equals(targetTableName)) {
						propertyInLookupTable = targetJoins[0];
					} else {
						propertyInLookupTable = targetJoins[1];
					}
					return new String[] { propertyInLookupTable, joinedTableShortName};
				}
			}
		}

		if(targetTableShortName == null) {
			targetTableShortName = addedFilterForRelationshipAsAttProp.get(shortTableName + metaProperty.getURI())[0];
			joinedTableShortName = addedFilterForRelationshipAsAttProp.get(shortTableName + metaProperty.getURI())[1];
		}

		StringBuilder joinCondition = new StringBuilder();
		spaceJoin = spaceJoin + 2; 
		addSpaces(joinCondition, spaceJoin);
		joinCondition.append("LEFT OUTER JOIN ").append(targetTableName).append(" ").append(targetTableShortName);
		joinCondition.append(QueryBuilderConstants.newLine);
		addSpaces(joinCondition, spaceJoin);
		joinCondition.append("ON ");

		joinTable1 = targetJoins[0].substring(0, targetJoins[0].lastIndexOf(QueryBuilderConstants.dot)).trim();
		joinTable2 = targetJoins[1].substring(0, targetJoins[1].lastIndexOf(QueryBuilderConstants.dot)).trim();

		// The side belonging to the domain or target table gets the target alias, and the other
		// side gets the lookup alias.
		if(joinTable1.equals(tableName) || joinTable1.equals(targetTableName)) {
			joinCondition.append(targetJoins[1].replace(joinTable2, joinedTableShortName)).append(" ")
			.append("=").append(" ")
			.append(targetJoins[0].replace(joinTable1, targetTableShortName));
		} else {
			joinCondition.append(targetJoins[0].replace(joinTable1, joinedTableShortName)).append(" ")
			.append("=").append(" ")
			.append(targetJoins[1].replace(joinTable2, targetTableShortName));	
		}
		joinCondition.append(QueryBuilderConstants.newLine);
		extraJoins.add(joinCondition.toString());
		return new String[] { targetTableShortName};
	}
	
	/**
	 * After the regular lookup and target joins, ANDs join entry 2 onto the target's join
	 * condition. The first column of join entry 3 is added as an implicit WHERE filter with
	 * aliases substituted. Callers pass a fresh list, so the target join can be found at index 0
	 * or 1.
	 */
	private String[] processCustomRelationshipAsAttributeProperty(IMetaProperty metaProperty, String tableName, String shortTableName, boolean addingFilter, List<String> extraJoins) 
			throws ModelHandleException {
		
		String[] result = processRelationshipAsAttributeProperty(metaProperty, tableName, shortTableName, addingFilter, extraJoins);
		if(!extraJoins.isEmpty()) { // extend the join to the target table and add the implicit filter
			String targetTableName = metaProperty.getTypeURI();	
			targetTableName = targetTableName.substring(targetTableName.indexOf("/")+1);
			String targetTableShortName = result[0];
			// The join text containing the target table name followed by a space is the target
			// join. If it is not the first entry, it is taken to be the second.
			int index = extraJoins.get(0).indexOf(targetTableName + " ") > 0 ? 0 : 1;
			StringBuilder additionToJoin = new StringBuilder(" AND ");
			String[] joins = metaProperty.getJoins().get(2);
			if(joins[0].indexOf(targetTableName) == 0) {
				additionToJoin.append(joins[0].replace(targetTableName, targetTableShortName));
				additionToJoin.append("=");
				additionToJoin.append(joins[1]);
			} else {
				additionToJoin.append(joins[1].replace(targetTableName, targetTableShortName));
				additionToJoin.append("=");
				additionToJoin.append(joins[0]);
			}
			// The trailing newline is cut so the extra condition lands on the same ON line, then
			// the newline is restored.
			extraJoins.set(index, extraJoins.get(index).substring(0, extraJoins.get(index).length()-1) + additionToJoin + "\n");
			String filter = metaProperty.getJoins().get(3)[0];
			filter = filter.replaceFirst(targetTableName + QueryBuilderConstants.dot, targetTableShortName + QueryBuilderConstants.dot).replace(tableName + QueryBuilderConstants.dot, shortTableName + QueryBuilderConstants.dot);
			if(implicitFilters == null) {
				implicitFilters = new StringBuilder(QueryBuilderConstants.openBrace);
			} else {	
				implicitFilters.append(" AND\n("); 
			}
			implicitFilters.append(filter).append(QueryBuilderConstants.closedBrace);
		}
		return result;
	}

	/**
	 * Joins the table an expression needs and returns the expression with that table's name
	 * replaced by its alias. The target table comes from the property's type, or else from the
	 * side of join 0 that does not start with the domain table. The join is created once per
	 * domain alias and property URI and cached for later calls.
	 */
	private String processExpressionWithJoinOrTwoLevelFilter(String tableName, String shortTableName, String queryExpression, IMetaProperty metaProperty,
			List<String> extraJoins) {
		String targetTableName;
		if(metaProperty.getType() != null) {
			targetTableName = metaProperty.getType().getName();
		} else {
			String targetPropertyName; 
			if(metaProperty.getJoins().get(0)[0].startsWith(tableName + QueryBuilderConstants.dot)) {
				targetPropertyName = metaProperty.getJoins().get(0)[1];
			} else {
				targetPropertyName = metaProperty.getJoins().get(0)[0];
			}
			targetTableName = targetPropertyName.substring(0, targetPropertyName.lastIndexOf(QueryBuilderConstants.dot));
		}
		String targetTableShortName = null;
		String key = shortTableName + metaProperty.getURI();
		if(addedFilterForQueryExpressionWithJoin != null && addedFilterForQueryExpressionWithJoin.get(key) != null) {
			targetTableShortName = addedFilterForQueryExpressionWithJoin.get(key);
		} else {
			TableQueryInfo tableQueryInfo = getTableQueryInfo(null, targetTableName, null, true, true);
			targetTableShortName = tableQueryInfo.getShortTableName();
			StringBuilder joinCondition = new StringBuilder();
			spaceJoin = spaceJoin + 2; 
			addSpaces(joinCondition, spaceJoin);
			joinCondition.append("LEFT OUTER JOIN ").append(targetTableName).append(" ").append(targetTableShortName);
			joinCondition.append(QueryBuilderConstants.newLine);
			addSpaces(joinCondition, spaceJoin);
			// Both table names are replaced by aliases in both columns of join 0. The ON clause is
			// therefore the same whichever side is listed first.
			String join1 = metaProperty.getJoins().get(0)[0].replace(tableName, shortTableName).replace(targetTableName, targetTableShortName);
			String join2 = metaProperty.getJoins().get(0)[1].replace(tableName, shortTableName).replace(targetTableName, targetTableShortName);
			joinCondition.append("ON ").append(join1).append("=").append(join2).append(QueryBuilderConstants.newLine);
			extraJoins.add(joinCondition.toString());
			if(addedFilterForQueryExpressionWithJoin == null) {
				addedFilterForQueryExpressionWithJoin = new HashMap<String, String>();
			}
			addedFilterForQueryExpressionWithJoin.put(key, targetTableShortName);
		}
		return queryExpression.replace(targetTableName, targetTableShortName);
	}
	
	/**
	 * Writes the condition for a list of enumeration or user values and returns whether
	 * "unassigned" was among the values considered. For is and is-not on quoted, non-FQN
	 * properties only the first value is used. Otherwise several values are wrapped in braces and
	 * joined by OR, or by AND for negative operators. For example, values a and b with a
	 * not-any-of operator give T1.C <> 'a' AND T1.C <> 'b'.
	 */
	private boolean parseFilterEnumeration(JsonNode node, JsonNode values, JsonNode altValues, String object, int space,
			boolean firstProcessed, String operation, boolean isUserProperty, StringBuilder filterStr, boolean filterIsOptional
			, IMetaProperty property, String shortTableName) {
		boolean isUnassigned = false;
		boolean isFQNProperty = property.getIsFilterByFQN();
		if(firstProcessed) {
			filterStr.append(getSqlOperation(operation)).append(QueryBuilderConstants.newLine);
		}
		
		addSpaces(filterStr, space);
		String operator = node.get(QueryBuilderConstants.filterOperator).getTextValue();
		boolean isFilterByTwoValues = isTreeFilterByTwoLevels(property, operator);
		
		int valueSize;
		if((operator.equals(QueryBuilderConstants.filterIs) || operator.equals(QueryBuilderConstants.filterIsNot)) && !isUserProperty && !isFQNProperty) {
			valueSize = 1;
		} else {
			valueSize = values.size();
			if(valueSize > 1) {
				filterStr.append(QueryBuilderConstants.openBrace);
			}
		}
	
		for(int j=0; j < valueSize; j++) {
			String filterValue = values.get(j).getTextValue();
			if(filterValue.equalsIgnoreCase(QueryBuilderConstants.filterUnassigned)) {
				isUnassigned = true;
				break;
			}
		}
		
		// The OR-unassigned wrapper for optional tables is skipped when the user already asked for
		// unassigned. That value produces its own unassigned test.
		if(filterIsOptional && !isUnassigned) {
			filterStr.append(QueryBuilderConstants.openBrace);
		}
		for(int j=0; j < valueSize; j++) {
			if(j > 0) {
				if(operator.equals(QueryBuilderConstants.filterIsNotAnyOf) || operator.equals(QueryBuilderConstants.filterIsNot) || operator.equals(QueryBuilderConstants.filterIsNotInTwoLevels)) {
					filterStr.append("AND ");
				} else {
					filterStr.append("OR ");
				}
			}
			String filterValue = values.get(j).getTextValue();
			// Alternate values are used only when they line up one-to-one with the values;
			// otherwise they count as empty.
			String filterAltValue = (altValues == null || altValues.size() != values.size()) ? "" : altValues.get(j).getTextValue();
			if(filterValue.equalsIgnoreCase(QueryBuilderConstants.filterUnassigned)) {
				boolean isNotUnassigned = operator.equals(QueryBuilderConstants.filterIsNot) || operator.equals(QueryBuilderConstants.filterIsNotAnyOf) || operator.equals(QueryBuilderConstants.filterIsNotInTwoLevels) ;
				if(isUserProperty) {
					addUnassignedFilter(filterStr, object, true, isNotUnassigned);
				} else {
					addUnassignedFilter(filterStr, object, false, isNotUnassigned);
				}
			} else {
				if(isFQNProperty || isFilterByTwoValues) {
					filterStr.append(QueryBuilderConstants.openBrace);
					if (!filterAltValue.isEmpty()) {
						filterStr.append(QueryBuilderConstants.openBrace);
					}
				}
				filterStr.append(object);
				if(operator.equals(QueryBuilderConstants.filterIsNotAnyOf) || operator.equals(QueryBuilderConstants.filterIsNot) || operator.equals(QueryBuilderConstants.filterIsNotInTwoLevels)) {
					filterStr.append(" <> ");
				} else {
					filterStr.append(" ").append("=").append(" ");
				}
				if(!isUserProperty) {
					filterStr.append("'");
					// Quoted values have apostrophes backslash-escaped. The string parser instead
					// doubles them.
					filterValue = filterValue.replace("'", "\\'");
				}
				filterStr.append(filterValue);
				if(!isUserProperty) {
					filterStr.append("'");
				}
				// FQN properties also match descendants: the value itself or anything starting
				// with "value/". A matching alternate value further restricts the row's project id
				// column to that value.
				if(isFQNProperty) {
					filterStr.append(" ");
					if(operator.equals(QueryBuilderConstants.filterIsNotAnyOf) || operator.equals(QueryBuilderConstants.filterIsNot)) {
						filterStr.append("AND ");
					} else {
						filterStr.append("OR ");
					}
					filterStr.append(object);
					if(operator.equals(QueryBuilderConstants.filterIsNotAnyOf) || operator.equals(QueryBuilderConstants.filterIsNot)) {
						filterStr.append(" NOT LIKE ");
					} else {
						filterStr.append(" LIKE ");
					}
					filterStr.append("'");					
					filterStr.append(filterValue);
					filterStr.append("/%");
					filterStr.append("'");
					filterStr.append(QueryBuilderConstants.closedBrace);
					if (!filterAltValue.isEmpty()) {
						filterStr.append(" AND ");
						filterStr.append(QueryBuilderConstants.openBrace);
						filterStr.append(shortTableName + QueryBuilderConstants.dot + QueryBuilderConstants.projectIdColumn + " " + "=" + " ");
						filterStr.append(filterAltValue);
						filterStr.append(QueryBuilderConstants.closedBrace);
						filterStr.append(QueryBuilderConstants.closedBrace);
					}
				} else if (isFilterByTwoValues) {
					filterStr.append(" ");
					if(operator.equals(QueryBuilderConstants.filterIsNotInTwoLevels)) {
						filterStr.append("AND ");
					} else {
						filterStr.append("OR ");
					}
					String targetTableShortName = addedFilterForQueryExpressionWithJoin.get(object.substring(0, object.indexOf(QueryBuilderConstants.dot)) + property.getURI());
					String object1 = targetTableShortName + QueryBuilderConstants.dot + property.getTreeFilterByTwoLevels();
					filterStr.append(object1);
					if(operator.equals(QueryBuilderConstants.filterIsNotInTwoLevels)) {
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
		if(valueSize > 1) {
			filterStr.append(") ");
		}

		if(filterIsOptional && !isUnassigned) {
			filterStr.append(" OR ");
			if(isUserProperty) {
				addUnassignedFilter(filterStr, object, true, false);
			} else {
				addUnassignedFilter(filterStr, object, false, false);
			}
			filterStr.append(QueryBuilderConstants.closedBrace).append(" ");
		}
		return isUnassigned;		
	}

	/**
	 * Writes a single text comparison. Contains, starts-with and ends-with compare LOWER(column)
	 * with the lower-cased value in the given locale. Is and is-not are exact, unless a
	 * multi-value separator is set. With a separator the value must match a whole delimited entry;
	 * for example, separator "|" and is "abc" give LOWER(col) LIKE '%|abc|%'.
	 */
	private boolean parseFilterString(JsonNode node, String object, String valueStr, StringBuilder filterStr, boolean filterIsOptional,
			String multiValueSeparator) {
		StringBuilder unassigned = new StringBuilder();
		boolean isUnassigned = false;
		boolean doLowerCaseValue = false;

		String operator = node.get(QueryBuilderConstants.filterOperator).getTextValue();
		String lowerCaseObj = "LOWER(" + object + ")";
		if(valueStr.equalsIgnoreCase(QueryBuilderConstants.filterUnassigned)) {
			isUnassigned = true;
			addUnassignedFilter(filterStr, object, false, operator.equals(QueryBuilderConstants.filterIsNot));
			unassigned.append(object + " LIKE '%" + "<<value>>" + "%' ");
		} else {
			if(filterIsOptional) {
				filterStr.append(QueryBuilderConstants.openBrace);
			}
			// Apostrophes are doubled so the value stays inside the SQL literal.
			valueStr = valueStr.replace("'", "''"); //escaping apostrophes
			if(operator.equals(QueryBuilderConstants.filterContains)) {
				filterStr.append(lowerCaseObj).append(" LIKE '%").append(valueStr.toLowerCase(getLocale())).append("%' ");
				doLowerCaseValue = true;
			} else if(operator.equals(QueryBuilderConstants.filterDoesNotContain)) {
				filterStr.append(lowerCaseObj).append(" NOT LIKE '%").append(valueStr.toLowerCase(getLocale())).append("%' ");
				doLowerCaseValue = true;
			} else if(operator.equals(QueryBuilderConstants.filterStartWith)) {
				if(multiValueSeparator != null){
					filterStr.append(lowerCaseObj).append(" LIKE '%").append(multiValueSeparator+valueStr.toLowerCase(getLocale())).append("%' ");
				} else {
					filterStr.append(lowerCaseObj).append(" LIKE '").append(valueStr.toLowerCase(getLocale())).append("%' ");
				}
				doLowerCaseValue = true;
			} else if(operator.equals(QueryBuilderConstants.filterEndsWith)) {
				if(multiValueSeparator != null){
					filterStr.append(lowerCaseObj).append(" LIKE '%").append(valueStr.toLowerCase(getLocale())+multiValueSeparator).append("%' ");
				} else {
					filterStr.append(lowerCaseObj).append(" LIKE '%").append(valueStr.toLowerCase(getLocale())).append("' ");
				}
				doLowerCaseValue = true;
			} else if(operator.equals(QueryBuilderConstants.filterIs)) {
				if(multiValueSeparator != null){
					filterStr.append(lowerCaseObj).append(" LIKE '%").append(multiValueSeparator+valueStr.toLowerCase(getLocale())+multiValueSeparator).append("%' ");
					doLowerCaseValue = true;

				} else {
					filterStr.append(object).append(" = '").append(valueStr).append("' ");
				}
			} else if(operator.equals(QueryBuilderConstants.filterIsNot)) {
				if(multiValueSeparator != null){
					filterStr.append(lowerCaseObj).append(" NOT LIKE '%").append(multiValueSeparator+valueStr.toLowerCase(getLocale())+multiValueSeparator).append("%' ");
					doLowerCaseValue = true;
				} else {
					filterStr.append(object).append(" <> '").append(valueStr).append("' ");
				}
			}
			if(filterIsOptional) {
				filterStr.append(" OR ");
				addUnassignedFilter(filterStr, object, false, false);
				filterStr.append(QueryBuilderConstants.closedBrace).append(" ");
			}
		}

		if(doLowerCaseValue){
			valueStr = valueStr.toLowerCase(getLocale());
		}
		return isUnassigned;
	}

	/**
	 * Writes a date condition and returns whether the unassigned test was used. An exact date
	 * becomes the range [D, D+1), with TO_DATE literals on Oracle. Yesterday and today compare a
	 * day difference with 1 and 0, and other relative operators use N days, months or years from
	 * the value. For example, "after 3 days ago" becomes difference < 3, i.e. within the last
	 * three days.
	 */
	private boolean parseFilterDate(JsonNode node, String object, String valueStr, String range, String xsdSchema, String relativeDateOp,
			StringBuilder filterStr, boolean filterIsOptional) throws ModelHandleException {

		boolean isUnassigned = false;
		String operator = node.get(QueryBuilderConstants.filterOperator).getTextValue();
		if(relativeDateOp != null && relativeDateOp.equalsIgnoreCase(QueryBuilderConstants.filterUnassigned)) {
			isUnassigned = true;
			filterStr.append(object);
			if(operator.equals(QueryBuilderConstants.filterIsNot)) {
				filterStr.append(" IS NOT NULL ");
			} else {
				filterStr.append(" IS NULL ");
			}
		} else {
			if(filterIsOptional) {
				filterStr.append(QueryBuilderConstants.openBrace);
			}
			SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd");
			String exactDate = null;
			String exactNextDate = null;
			int nrOfDaysBefore = -1;
			boolean isMonths = false;
			boolean isYears = false;
			String dateDiffString = null;

			if(relativeDateOp != null) {
				if(QueryBuilderConstants.filterYesterday.equals(relativeDateOp)) {
					nrOfDaysBefore = 1;
					dateDiffString = getDateDifferenceString(object, false, false);
				} else if(QueryBuilderConstants.filterExactdate.equals(relativeDateOp)){
					try {
						Date date = dateformat.parse(valueStr);

						Calendar exactFilterDate = null;
						exactFilterDate = Calendar.getInstance();
						exactFilterDate.setTime(date);

						Calendar nextDate = Calendar.getInstance();
						nextDate.setTimeInMillis(exactFilterDate.getTimeInMillis());
						nextDate.add(Calendar.DATE, 1);
						if ("oracle".equalsIgnoreCase(getDataSource().getDatabaseVendorName())) {
							exactDate = new StringBuilder("TO_DATE('").append(dateformat.format(exactFilterDate.getTime())).
									append("', 'YYYY-MM-DD')").toString();
							exactNextDate = new StringBuilder("TO_DATE('").append(dateformat.format(nextDate.getTime())).
									append("', 'YYYY-MM-DD')").toString();
						} else {
							exactDate = new StringBuilder("'").append(dateformat.format(exactFilterDate.getTime())).
									append("'").toString();
							exactNextDate = new StringBuilder("'").append(dateformat.format(nextDate.getTime())).
									append("'").toString();
						}
					} catch(ParseException e) {
						// An unparsable exact date is reported with the same invalid-number key as
						// other filter values.
						throw new ModelHandleException("SaveQueryBuilder_InvalidFilterNumber");
					}	
				} else if(QueryBuilderConstants.filterToday.equals(relativeDateOp)) {
					nrOfDaysBefore = 0;
					dateDiffString = getDateDifferenceString(object, false, false);
				} else {
					try {
						nrOfDaysBefore = Integer.parseInt(valueStr);
					} catch(NumberFormatException e) {
						throw new ModelHandleException("SaveQueryBuilder_InvalidFilterNumber");
					}
					if(QueryBuilderConstants.filterMonthsAgo.equals(relativeDateOp)) {
						isMonths = true;
					} else if(QueryBuilderConstants.filterYearsAgo.equals(relativeDateOp)) {
						isYears = true;
					}
					dateDiffString = getDateDifferenceString(object, isMonths, isYears);
				}
			}

			if(operator.equals(QueryBuilderConstants.filterIs)) {
				if (exactDate != null ) {
					filterStr.append(QueryBuilderConstants.openBrace).append(object).append(" >= ").append(exactDate).append(" AND ")
							.append(object).append(" < ").append(exactNextDate).append(QueryBuilderConstants.closedBrace).append(" ");
				} else if (dateDiffString != null) {
					filterStr.append(dateDiffString).append(" = ").append(nrOfDaysBefore).append(" ");
				}
			} else if(operator.equals(QueryBuilderConstants.filterIsNot)) {
				// Is-not also lets null dates through, so rows with no date are not dropped by the
				// inequality.
				filterStr.append(QueryBuilderConstants.openBrace);
				if (exactDate != null) {
					filterStr.append(QueryBuilderConstants.openBrace).append(object).append(" < ").append(exactDate).append(" OR ")
							.append(object).append(" >= ").append(exactNextDate).append(QueryBuilderConstants.closedBrace);
				} else if (dateDiffString != null) {
					filterStr.append(dateDiffString).append(" <> ").append(nrOfDaysBefore);
				}
				filterStr.append(" OR ").append(object).append(" IS NULL").append(QueryBuilderConstants.closedBrace).append(" ");
			} else if(operator.equals(QueryBuilderConstants.filterAfter)) {
				// Comparisons on the difference are reversed relative to the dates: a smaller
				// difference means a more recent date. So "after" uses < N and "before" uses > N.
				if (exactDate != null) {
					filterStr.append(object).append(" >= ").append(exactNextDate).append(" ");
				} else if (dateDiffString != null) {
					filterStr.append(dateDiffString).append(" < ").append(nrOfDaysBefore).append(" ");
				}
			} else if(operator.equals(QueryBuilderConstants.filterAfterIncluding)) {
				if (exactDate != null) {
					filterStr.append(object).append(" >= ").append(exactDate).append(" ");
				} else if (dateDiffString != null) {
					filterStr.append(dateDiffString).append(" <= ").append(nrOfDaysBefore).append(" ");
				}
			} else if(operator.equals(QueryBuilderConstants.filterBefore)) {
				if (exactDate != null) {
					filterStr.append(object).append(" < ").append(exactDate).append(" ");
				} else if (dateDiffString != null) {
					filterStr.append(dateDiffString).append(" > ").append(nrOfDaysBefore).append(" ");
				}
			} else if(operator.equals(QueryBuilderConstants.filterBeforeIncluding)) {
				if (exactDate != null) {
					filterStr.append(object).append(" < ").append(exactNextDate).append(" ");
				} else if (dateDiffString != null) {
					filterStr.append(dateDiffString).append(" >= ").append(nrOfDaysBefore).append(" ");
				}
			}
			if(filterIsOptional) {
				filterStr.append(" OR ");
				filterStr.append(object).append(" IS NULL");
				filterStr.append(QueryBuilderConstants.closedBrace).append(" ");
			}
		}
		return isUnassigned;
	}
	
	/**
	 * Builds a vendor-specific expression for whole days, months or years between the column and
	 * now. Oracle uses DATE casts, MONTHS_BETWEEN and FLOOR(months/12). SQL Server uses DATEDIFF
	 * with the unit. Any other vendor uses DAYS() differences and YEAR/MONTH of a date
	 * subtraction, where months = years*12 + months.
	 */
	private String getDateDifferenceString(String object, boolean isMonths, boolean isYears) {
		String result = null;
		if ("oracle".equalsIgnoreCase(getDataSource().getDatabaseVendorName())) {
			if (!isMonths && !isYears) {
				result = "CAST(CAST(CURRENT_TIMESTAMP AS DATE) - CAST(" + object + " AS DATE) AS INTEGER)";
			} else {
				result = "MONTHS_BETWEEN(CAST(CURRENT_TIMESTAMP AS DATE), CAST(" + object + " AS DATE))";
				if (isYears) {
					result = "FLOOR(" + result + "/12)";
				}
			}	
		} else if ("sqlserver".equalsIgnoreCase(getDataSource().getDatabaseVendorName())) {
			String day = "DAY"; 
			if (isMonths) {
				day = "MONTH";
			} else if (isYears) {
				day = "YEAR";
			}
			result = "DATEDIFF(" + day + ", " + object + ", CURRENT_TIMESTAMP)";
		} else {
			if(isMonths) {
				result = "YEAR(CURRENT_DATE - " + object + ")*12 + MONTH(CURRENT_DATE - " + object + ")";
			} else if(isYears) {
				result = "YEAR(CURRENT_DATE - " + object + ")";
			} else {
				result = "DAYS(CURRENT_TIMESTAMP) - DAYS(" + object + ")";
			}
		}
		return result;
	}


	/**
	 * True becomes "= 1", and true on an optional table writes no condition. Any other value
	 * becomes "= 0" and is reported as unassigned.
	 */
	private boolean parseFilterBoolean(String object, String valueStr, StringBuilder filterStr, boolean filterIsOptional) {
		boolean isUnassigned = false;
		if(valueStr.equalsIgnoreCase(Boolean.TRUE.toString())) {
			if(filterIsOptional) {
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
	 * Validates that the value parses as the XSD numeric type before writing it unquoted. For
	 * example, ">" with value 5 gives "T2.X > 5". A value that fails to parse raises
	 * SaveQueryBuilder_InvalidFilterNumber. The unassigned value becomes the -1-or-null test.
	 */
	private boolean parseFilterNumber(String object, String valueStr, String range, JsonNode node, String xsdSchema, 
			StringBuilder filterStr, boolean filterIsOptional) throws ModelHandleException {

		boolean isUnassigned = false;
		String operator = node.get(QueryBuilderConstants.filterOperator).getTextValue();

		if(valueStr.equalsIgnoreCase(QueryBuilderConstants.filterUnassigned)) {
			isUnassigned = true;
			addUnassignedFilter(filterStr, object, true, operator.equals(QueryBuilderConstants.filterIsNot));
		} else {

			try {
				if(range.equals(xsdSchema + "double")) {
					Double.parseDouble(valueStr);
				} else if(range.equals(xsdSchema + "integer") || range.equals(xsdSchema + "int")) {
					Integer.parseInt(valueStr);
				} else if(range.equals(xsdSchema + "long") || range.equals(xsdSchema + "nonNegativeInteger")) {
					Long.parseLong(valueStr);
				} else {
					// Numeric types not named above are checked as float.
					Float.parseFloat(valueStr);
				}
			} catch(NumberFormatException e) {
				throw new ModelHandleException("SaveQueryBuilder_InvalidFilterNumber");
			}

			String op = null;
			if(operator.equals(QueryBuilderConstants.filterIs)) {
				op = "=";
			} else if(operator.equals(QueryBuilderConstants.filterIsNot)) {
				op = "<>";
			} else if(operator.equals(QueryBuilderConstants.filterGreaterThan)) {
				op = ">";
			} else if(operator.equals(QueryBuilderConstants.filterGreaterThanOrEquals)) {
				op = ">=";
			} else if(operator.equals(QueryBuilderConstants.filterLessThan)) {
				op = "<";
			} else if(operator.equals(QueryBuilderConstants.filterLessThanOrEquals)) {
				op = "<=";
			}

			// Operators other than the six comparisons add no condition.
			if(op != null) {
				if(filterIsOptional) {
					filterStr.append(QueryBuilderConstants.openBrace);
				}
				filterStr.append(object).append(" ").append(op).append(" ").append(valueStr).append(" ");
				if(filterIsOptional) {
					filterStr.append(" OR ");
					addUnassignedFilter(filterStr, object, true, false);
					filterStr.append(QueryBuilderConstants.closedBrace).append(" ");
				}
			}
		}
		return isUnassigned;
	}

	/**
	 * Null, JSON null, empty text and empty arrays count as empty. An array is judged by its first
	 * element only, so ["", "x"] is empty.
	 */
	private boolean isJsonNodeEmpty(JsonNode node) {
		if (node == null || node.isNull()) return true;
		if (node.isTextual()) return node.getTextValue().isEmpty();
		if (node.isArray()) {
			if (node.getElements().hasNext()) {
				return isJsonNodeEmpty(node.getElements().next());
			}
			return true;
		}
		return false;		
	}
	
	private boolean isTreeFilterByTwoLevels(IMetaProperty metaProperty, String operator) {
		if(metaProperty.getTreeFilterByTwoLevels() != null && (operator.equals(QueryBuilderConstants.filterIsInTwoLevels) || operator.equals(QueryBuilderConstants.filterIsNotInTwoLevels))) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Two passes over the columns. The first numbers the URL columns and collects valid sort
	 * orders. The second builds each select expression, picks a unique alias, records a
	 * VariableBean, writes name and type back into the column node, and places ORDER BY entries by
	 * sort order. GROUP BY is emitted only when at least one column has an aggregate modifier.
	 */
	private void processColumns(JsonNode columnsNode, StringBuilder resultColumnsStr, StringBuilder orderByStr, StringBuilder groupByStr, List<VariableBean> variables, List<String> extraJoins)
			throws ModelHandleException {

		Map<String, Integer> usedColumnNames = new HashMap<String, Integer>(columnsNode.size());
		Set<String> usedVariableNames = new HashSet<String>(columnsNode.size());
		Map<String, String> urlToNameMap = new HashMap<String, String>();
		List<Integer> sortOrder_Numbers = new ArrayList<Integer>();
		List<String> nonModifiedColumns = new ArrayList<String>(columnsNode.size());
		boolean modifiedColumnExists = false;

		int nrOfUrlColumns=0;

		for (int i=0; i < columnsNode.size(); i++) {
			//build map from URL to name so that we can later detect URL-name combinations (as they are special)

			ObjectNode columnNode = (ObjectNode) columnsNode.get(i).get(QueryBuilderConstants.resultColumn);
			if(columnNode != null)
			{
				String propertyId = columnNode.get(QueryBuilderConstants.id).getTextValue();
				// URL columns are numbered in column order under the key propertyId + domain
				// label, e.g. the second URL column becomes URL2. Name columns of the same table
				// reuse that number for their alias later.
				if(propertyId.toUpperCase(Locale.ENGLISH).endsWith(QueryBuilderConstants.urlColumn)) {
					nrOfUrlColumns++;
					urlToNameMap.put(propertyId + columnNode.get(QueryBuilderConstants.domainLabel).getTextValue(), 
							QueryBuilderConstants.urlColumn + nrOfUrlColumns);
				}

				if(columnNode.get(QueryBuilderConstants.sortType) != null) {

					int order = 0;
					boolean okNumber = false;
					if(columnNode.get(QueryBuilderConstants.sortOrder) != null) {
						try {
							// A sort order that is not a number excludes the column from sorting.
							// A missing order counts as 0.
							order = Integer.parseInt(columnNode.get(QueryBuilderConstants.sortOrder).getTextValue());
							okNumber = true;
						} catch(NumberFormatException e) {
						}
					} else {
						okNumber = true;
					}

					if(okNumber) {
						sortOrder_Numbers.add(order);
					}
				}
			}
		}// end for columns

		// sort numbers order
		if(sortOrder_Numbers.size() > 1) {
			Collections.sort(sortOrder_Numbers, new Comparator<Integer>() {

				@Override
				public int compare(Integer o1, Integer o2) {
					return o1 > o2 ? 1 : (o1.intValue() == o2.intValue() ? 0 : -1);
				}
			});
		}

		// One slot per valid sort. Slot i holds the column whose order is the i-th smallest.
		String[] sortList = null;
		if(sortOrder_Numbers.size() > 0) {
			sortList = new String[sortOrder_Numbers.size()];
		}
		// Alias of the table joined by the previous user or relationship-as-attribute column. A
		// following hidden-id column reads its ID from that same join, so it must come right after
		// its visible column.
		String hiddenIdShortTable=null;

		// Process all columns, if there is one

			for (int i=0; i < columnsNode.size(); i++) {

				ObjectNode columnNode = (ObjectNode) columnsNode.get(i).get(QueryBuilderConstants.resultColumn);
				if(columnNode != null)
				{
					boolean hiddenIdColumn = (columnNode.get("hidden-id") != null);
					// Add comma if there is more than one column property
					if (i > 0 && i <= columnsNode.size()-1) {	
						resultColumnsStr.append(",\n       ");
					}

					String propertyId = columnNode.get(QueryBuilderConstants.id).getTextValue();


					// Custom columns only register a variable and add no expression of their own.
					if(propertyId.equals(QueryBuilderConstants.CustomColumnId)) // Custom column
					{
						String variableName = columnNode.get(QueryBuilderConstants.variableName).getTextValue();
						String columnLabel = columnNode.get(QueryBuilderConstants.customLabel).getTextValue();
						String variableType = columnNode.get(QueryBuilderConstants.variableType).getTextValue();
						variables.add(new VariableBean(variableName, variableType, columnLabel, i));
					}
					else
					{
						String propertyName = propertyId.substring(propertyId.indexOf(":")+1);
						String origPropertyName = propertyName;
						String tableId = columnNode.get(QueryBuilderConstants.domain).getTextValue();
						String tableName = tableId.substring(tableId.indexOf(":")+1);
						String tableLabel = columnNode.get(QueryBuilderConstants.domainLabel).getTextValue();
						
						// get rid of the bracketed suffix in the table label
						int ind = tableLabel.lastIndexOf("[");
						if (ind > 0) tableLabel = tableLabel.substring(0, ind-1);
						
						String columnLabel = null;
						if (columnNode.get(QueryBuilderConstants.customLabel)!=null)
						{
							columnLabel = columnNode.get(QueryBuilderConstants.customLabel).getTextValue();
						}

						if(!columnBelongsToUsedTable(tableName, tableLabel)) {
							throw new ModelHandleException("SaveQueryBuilder_IrrelvantResultColumn",  new String [] {columnLabel, tableLabel});
						}
						
						TableQueryInfo tableQueryInfo = getTableQueryInfo(tableLabel, tableName, null, true);
						String shortTableName = tableQueryInfo.getShortTableName();
						IMetaProperty metaProperty = getMetaProperty(tableId, propertyId);    


						if(columnLabel == null) {
							columnLabel = metaProperty.getDisplayName(getLocale());
						}

						// Processing User and custom properties
						if (metaProperty.getJoins() != null && metaProperty.getJoins().size() > 0 &&
								(metaProperty.isOfUserType() || (metaProperty.isCustomProperty() && !metaProperty.isRelationshipAsAttribute())))
						{
							String customTableName = null;
							String shortTableNameForCustom = null;
							if (metaProperty.isOfUserType())
							{
								tableId = "Common:RIDW.VW_RESOURCE";
								customTableName = tableId.substring(tableId.indexOf(":")+1);
								if (hiddenIdColumn) 
								{
									metaProperty = getMetaProperty(tableId, "Common:RIDW.VW_RESOURCE.RESOURCE_ID");
									shortTableNameForCustom = hiddenIdShortTable;
									propertyId = "Common:RIDW.VW_RESOURCE.RESOURCE_ID";
									propertyName = "RIDW.VW_RESOURCE.RESOURCE_ID";
								}
								else
								{
									propertyId = "Common:RIDW.VW_RESOURCE.FULL_NAME";
									propertyName = "RIDW.VW_RESOURCE.FULL_NAME";
									shortTableNameForCustom =  getTableQueryInfo(null, customTableName, null, true, true).getShortTableName();
									spaceJoin = spaceJoin + 2; 
									StringBuilder joinCondition = new StringBuilder();
									generateCustomJoin(customTableName, shortTableNameForCustom, metaProperty, tableName, shortTableName,
											shortTableName, "INNER JOIN ", 0, joinCondition);
									extraJoins.add(joinCondition.append(QueryBuilderConstants.newLine).toString());
									hiddenIdShortTable = shortTableNameForCustom;
								}
								metaProperty = getMetaProperty(tableId, propertyId);
							} 
							else if (metaProperty.isCustomProperty() && metaProperty.getJoins().size() >= 2) 
							{
								propertyName = metaProperty.getColumn();
								customTableName = propertyName.substring(0, propertyName.lastIndexOf(QueryBuilderConstants.dot));
								shortTableNameForCustom = processCustomProperty(tableName, tableLabel, shortTableName, propertyId, 
										customTableName, metaProperty, extraJoins);
							}
							tableName = customTableName;
							shortTableName = shortTableNameForCustom;
						} 
						else if (metaProperty.getQueryExpression() != null)
						{
							// The original property name is kept so the column's variable name can
							// be taken from it, since the expression itself has no simple column
							// name.
							origPropertyName = propertyName;
							propertyName = metaProperty.getQueryExpression();
							propertyName = propertyName.replace(tableName, shortTableName); 
							if (metaProperty.getJoins() != null && !metaProperty.getJoins().isEmpty()) {
								propertyName = processExpressionWithJoinOrTwoLevelFilter(tableName, shortTableName, propertyName, metaProperty, extraJoins);
							}
						}
						else if (metaProperty.isRelationshipAsAttribute())
						{
							// Non-custom relationship-as-attribute columns join through the lookup
							// table to the target and show the target's name property. A hidden-id
							// column shows the target's first DB ID property, using the alias
							// remembered from the visible column.
							if(!metaProperty.isCustomProperty()) {
								IMetaProperty targetMetaProperty = null;
								if (hiddenIdColumn)
								{
									IMetaProperty[] idProps = metaProperty.getType().getDbIDProperties();
									if (idProps != null && idProps.length > 0)
									{
										targetMetaProperty = idProps[0];
									}
									shortTableName = hiddenIdShortTable;
								}
								else
								{
									shortTableName = processRelationshipAsAttributeProperty(metaProperty, tableName, shortTableName, false, extraJoins)[0];
									targetMetaProperty = metaProperty.getType().getNameProperty();
									hiddenIdShortTable = shortTableName;
								}
								tableName = metaProperty.getType().getName();
	
								if (targetMetaProperty.getQueryExpression() != null)
								{
									origPropertyName = propertyName;
									propertyName = targetMetaProperty.getQueryExpression();
									propertyName = propertyName.replace(tableName, shortTableName); 
								}
								else
								{
									propertyName = targetMetaProperty.getName();
								}
								propertyId = targetMetaProperty.getURI().replace("/", ":");
								metaProperty = targetMetaProperty;
							} else {
								List<String> tempExtraJoins = new ArrayList<String>();
								shortTableName = processCustomRelationshipAsAttributeProperty(metaProperty, tableName, shortTableName, false, tempExtraJoins)[0];
								extraJoins.addAll(tempExtraJoins);
								propertyName = metaProperty.getColumn();
								tableName = propertyName.substring(0, propertyName.lastIndexOf(QueryBuilderConstants.dot));
							}
						} 
						else if(metaProperty.getIdEquivalentProperty() != null && hiddenIdColumn) 
						{	
							metaProperty = metaProperty.getIdEquivalentProperty();
							propertyName = metaProperty.getColumn();
						}
						
						if(propertyName.indexOf(tableName + QueryBuilderConstants.dot) == 0 && shortTableName != null){
							propertyName = propertyName.replace(tableName + QueryBuilderConstants.dot, shortTableName + QueryBuilderConstants.dot);
						}

						String modifier = null;
						String modifiedPropertyName = propertyName;
						if(columnNode.get(QueryBuilderConstants.modifier) != null)
						{
							modifier = columnNode.get(QueryBuilderConstants.modifier).getTextValue();
							if(modifier.trim().length() > 0)
							{
								String range =  metaProperty.getTypeURI();
								boolean isDate = range.equals("http://www.w3.org/2001/XMLSchema#date") || range.equals("http://www.w3.org/2001/XMLSchema#dateTime");
								String range1 = range.substring("http://www.w3.org/2001/XMLSchema#".length());
								boolean isNumber = XSDTypeMap.NUMBER_DATA_TYPES.contains(range1);

								if(modifier.equalsIgnoreCase(QueryBuilderConstants.min) || modifier.equalsIgnoreCase(QueryBuilderConstants.max))
								{
									if(!isDate && !isNumber)
									{
										throw new ModelHandleException("SaveQueryBuilder_InvalidModifierMIN_MAX", new String[] {columnLabel});
									}
								}
								else if(modifier.equalsIgnoreCase(QueryBuilderConstants.avg) || modifier.equalsIgnoreCase(QueryBuilderConstants.sum))
								{
									if(!isNumber)
									{
										throw new ModelHandleException("SaveQueryBuilder_InvalidModifierAVG_SUM", new String[] {columnLabel});
									}
								}
								
								modifiedColumnExists = true;
								JsonNode modifierValObj = columnNode.get(QueryBuilderConstants.filterValue);
								// A modifier with filter values becomes a conditional aggregate.
								// COUNT counts distinct row IDs where the filter holds; other
								// modifiers aggregate the column, with 0 where it fails. The
								// filter is written with forceRequired, so no OR-unassigned branch
								// appears inside CASE WHEN.
								if (!isJsonNodeEmpty(modifierValObj))
								{
									StringBuilder filterStrTemp = new StringBuilder();
									// process modifier filter values
									FilterTableInfo tableInfo = processIndividualFilterNode(columnNode, 0,
											extraJoins, filterStrTemp, QueryBuilderConstants.AND,
											false, true, true);

									if (modifier.equalsIgnoreCase(QueryBuilderConstants.count)) {
										IMetaType metaType = (IMetaType) tableInfo.metaProperty.getOwner();
										IMetaProperty[] dbIDs = metaType.getDbIDProperties();
										String idPropertyName = dbIDs[0].getName();
										idPropertyName = tableInfo.shortTableName	+ QueryBuilderConstants.dot +
												idPropertyName.substring(idPropertyName.lastIndexOf(QueryBuilderConstants.dot)+1, idPropertyName.length());
										modifiedPropertyName = modifier +
												QueryBuilderConstants.openBrace +
												"DISTINCT CASE WHEN " +
												filterStrTemp.toString() + 
												" THEN " + idPropertyName + " END " +
												QueryBuilderConstants.closedBrace;										
									} else {

										modifiedPropertyName = modifier +
												QueryBuilderConstants.openBrace +
												"CASE WHEN " +
												filterStrTemp.toString() +
												" THEN " + propertyName + " ELSE 0 END " +
												QueryBuilderConstants.closedBrace;
									}
									boolean asPercentage = false;
									JsonNode asPercentageObj = columnNode.get(QueryBuilderConstants.asPercentage);
									if (asPercentageObj != null) {
										asPercentage = asPercentageObj.getBooleanValue();
									}
									// As a percentage, the conditional aggregate is divided by the
									// same modifier over all rows, both cast to DECIMAL.
									if(asPercentage) {
										modifiedPropertyName = "CAST(" + modifiedPropertyName + " AS DECIMAL) / " + 
												"CAST(" + modifier + QueryBuilderConstants.openBrace + "*" + QueryBuilderConstants.closedBrace + " AS DECIMAL)";
									}
								}
								else
								{
									if(QueryBuilderConstants.count.equalsIgnoreCase(modifier))
									{
										modifiedPropertyName = modifier + QueryBuilderConstants.openBrace + " DISTINCT " + 
												propertyName + QueryBuilderConstants.closedBrace;
									}
									else
									{
										modifiedPropertyName = modifier + QueryBuilderConstants.openBrace + 
												propertyName + QueryBuilderConstants.closedBrace;
									}
								}
								// AVG results are cast to DECIMAL(15, 2), fixing the shown
								// precision at two decimals.
								if(QueryBuilderConstants.avg.equalsIgnoreCase(modifier))
								{
									modifiedPropertyName = "CAST(" + modifiedPropertyName + " AS DECIMAL(15, 2))";
								}
								resultColumnsStr.append(modifiedPropertyName);
							}
							else
							{	
								modifier = null;
							}
						}
						
						// Plain columns are collected for GROUP BY, which is needed once any other
						// column is aggregated.
						if (modifier == null) 
						{
							nonModifiedColumns.add(propertyName);
							resultColumnsStr.append(propertyName);
						}
						String variableIdentifier = null; 
						String propertyColumnName;
						// The base variable name is the last segment after the dot, e.g.
						// "T3.SUMMARY" gives "SUMMARY". For expressions it is the part of the
						// original property name after the last underscore.
						if (metaProperty.getQueryExpression() != null) {
							propertyColumnName = origPropertyName.substring(origPropertyName.lastIndexOf(QueryBuilderConstants.underscore) + 1);
						} else {
							propertyColumnName = propertyName.substring(propertyName.lastIndexOf(QueryBuilderConstants.dot)+1);
						}
						if(modifier == null)
						{
							String label = columnNode.get(QueryBuilderConstants.domainLabel).getTextValue();
							// A URL column is aliased URL<n>, and the name column of the same
							// table and label becomes URL<n>_title. This lets the two be paired in
							// the results.
							if(urlToNameMap.containsKey(propertyId + label)) //Always use URL for this combination
							{
								variableIdentifier = urlToNameMap.get(propertyId+label);
								resultColumnsStr.append(" AS ").append(variableIdentifier);
							}
							else if (propertyColumnName.toUpperCase(Locale.ENGLISH).equals(QueryBuilderConstants.nameColumn))
							{
								//find the URI corresponding to this property
								int index = propertyId.toUpperCase(Locale.ENGLISH).indexOf(QueryBuilderConstants.nameColumn);
								// The matching URL property id is built by cutting the property id
								// just before the name-column part and adding the URL column name.
								String correspondingUrlPropId = propertyId.substring(0, index-1) + QueryBuilderConstants.dot + QueryBuilderConstants.urlColumn;

								if(urlToNameMap.containsKey(correspondingUrlPropId+label)) //Always use URL_Title for this combination
								{
									variableIdentifier = urlToNameMap.get(correspondingUrlPropId+label)+"_title";
									resultColumnsStr.append(" AS ").append(variableIdentifier);
								}
							}
						}
						
						// Picks a unique alias. usedColumnNames holds the next numeric suffix per
						// base name, and usedVariableNames holds every alias handed out. For
						// example, two SUMMARY columns give SUMMARY and SUMMARY1. Aggregated
						// columns and expressions without a saved name get "<name>1" or
						// "<name>_1".
						if(variableIdentifier == null)
						{
							variableIdentifier = propertyColumnName;

							JsonNode variableNameObj = columnNode.get(QueryBuilderConstants.variableName);
							if(variableNameObj != null)
							{
								variableIdentifier = variableNameObj.getTextValue();
								// A saved variable name containing a dot is ignored in favour of
								// the base name.
								if(variableIdentifier.lastIndexOf(QueryBuilderConstants.dot) != -1)
								{
									variableIdentifier = propertyColumnName;
								}
							}
							int intIndex = 1;
							Integer index = usedColumnNames.get(propertyColumnName);
							if(!variableIdentifier.equals(propertyColumnName) && !usedVariableNames.contains(variableIdentifier))
							{
								resultColumnsStr.append(" AS ").append(variableIdentifier);
								try
								{
									// A saved name such as SUMMARY3 continues numbering at 4. A
									// saved name without a numeric suffix leaves the counter at 1.
									intIndex = Integer.parseInt(variableIdentifier.substring(propertyColumnName.length()));
									intIndex++;
								}
								catch(Exception e)
								{
								}
							}
							else if(index != null && usedVariableNames.contains(variableIdentifier))
							{
								variableIdentifier = propertyColumnName;
								if (metaProperty.getQueryExpression() != null) {
									variableIdentifier += QueryBuilderConstants.underscore;
								}
								variableIdentifier += index.intValue();
								resultColumnsStr.append(" AS ").append(variableIdentifier);;
								intIndex = index.intValue() + 1;
							}
							else if(modifier != null) //need to add a unique variable identifier
							{
								variableIdentifier = propertyColumnName+1;
								resultColumnsStr.append(" AS ").append(variableIdentifier);
								intIndex = 2;
							}
							else if (metaProperty.getQueryExpression() != null) //need to add a unique variable identifier
							{
								variableIdentifier = propertyColumnName + QueryBuilderConstants.underscore + 1;
								resultColumnsStr.append(" AS ").append(variableIdentifier);
								intIndex = 2;
							}
							
							usedColumnNames.put(propertyColumnName, intIndex);
							usedVariableNames.add(variableIdentifier);
						}


						// Determine type of column
						String type = null;
						String httpTypeString = "xsd:anyURI";
						if("COUNT".equals(modifier)) {
							type = "xsd:integer";
							JsonNode asPercentageObj = columnNode.get(QueryBuilderConstants.asPercentage);
							if(asPercentageObj != null && asPercentageObj.getBooleanValue())
							{
								type = "gw:percentage";
							}
						}
						else if(propertyColumnName.endsWith("URL")) {
							type = httpTypeString;
						} else {
							type = metaProperty.getTypeURI();
							if(type.indexOf("http://www.w3.org/2001/XMLSchema#") == 0) {
								type = type.replace("http://www.w3.org/2001/XMLSchema#", "xsd:");
							}
						}

						// URL columns also record the metamodel URI (the owner's owner), without
						// its trailing slash.
						String metamodelId = null;
						if (type.equals(httpTypeString)){
							metamodelId = metaProperty.getOwner().getOwner().getURI();
							if (metamodelId.endsWith("/")) {
								metamodelId = metamodelId.substring(0, metamodelId.length()-1);
							}
						}
						variables.add(new VariableBean(variableIdentifier, type, columnLabel, i, metamodelId));
						// The generated name and type are written into the column node.
						// fromJsonToSql serializes them back when building, so a re-run reuses the
						// same aliases.
						columnNode.put(QueryBuilderConstants.variableName, variableIdentifier);
						columnNode.put(QueryBuilderConstants.variableType, type);

						if(columnNode.get(QueryBuilderConstants.sortType) != null) {

							String sortType = columnNode.get(QueryBuilderConstants.sortType).getTextValue();
							int order = 0;
							boolean okNumber = false;
							if(columnNode.get(QueryBuilderConstants.sortOrder) != null) {
								try {
									order = Integer.parseInt(columnNode.get(QueryBuilderConstants.sortOrder).getTextValue());
									okNumber = true;
								} catch(NumberFormatException e) {
								}
							} else {
								okNumber = true;
							}

							if(okNumber) {
								// The column goes into the slot of its order in the sorted list.
								// If another column with an equal order already holds it, the next
								// free slot is taken. For example, orders [2,1] put the column
								// with order 2 in slot 1.
								for(int j=0; j < sortOrder_Numbers.size(); j++) {

									if(sortOrder_Numbers.get(j) == order) {
										int pos = j;
										while(sortList[pos] != null && pos < sortList.length) {
											pos++;
										}

										// A plain expression column is sorted by its alias, not by
										// repeating the expression.
										if (modifiedPropertyName.equals(propertyName) && metaProperty.getQueryExpression() != null) {
											modifiedPropertyName = variableIdentifier;
										}
										sortList[pos] = modifiedPropertyName + " " + sortType;
										break;
									}
								}
							}
						}	
					}
				}
			} 

		// Process grouping
		if (modifiedColumnExists && nonModifiedColumns.size() > 0)
		{
			groupByStr.append("GROUP BY ");
			for(int i=0; i < nonModifiedColumns.size(); i++) 
			{
				groupByStr.append(nonModifiedColumns.get(i));
				if(i < nonModifiedColumns.size()-1) {	
					groupByStr.append(",\n         ");
				}
			}
		}

		// Process ordering
		if(sortList != null) {
			orderByStr.append(" ORDER BY ");
			for(int i=0; i < sortList.length; i++) {
				orderByStr.append(sortList[i]);
				if(i < sortList.length-1) {	
					orderByStr.append(",\n         ");
				}
			}
		}

	}

	/**
	 * Writes one condition per registered alias whose table has a project column: "alias.<project
	 * column> = id", ORed across projects. It is wrapped in braces when there are several projects
	 * or the table is optional; optional tables also accept unassigned. Conditions are joined with
	 * " AND\n  ", and the final 6-character separator is cut off. Tables are visited in HashMap
	 * order.
	 */
	private void processProjectsFilter(JsonNode projectsNode, StringBuilder projectsFilterStr, ReportFilterItems filters)
			throws ModelHandleException {
		/*Filter will be in the form subject.PROJECTID = projectnumber. If multiple projects are selected they
		 * are linked with OR.
		 */
		int numOfProjects = projectsNode.size();
		if(numOfProjects < 1) {
			return;
		}

		boolean isConstructing = filters.isBuilding();
		LimitScopeFilterItem dynamicProjectFilter = filters.getGlobalDynamicProjectFilter();
		// At run time, project IDs supplied as "ProjectIds" replace the saved project list in the
		// JSON node itself.
		if(!isConstructing) {
			ArrayList<String> projectIds = filters.getRuntimeValues("ProjectIds");
			if(projectIds != null && projectIds.size() > 0) {
				ArrayNode _projectsNode = ((ArrayNode)projectsNode);
				_projectsNode.removeAll();
				for(String projectId : projectIds) {
					_projectsNode.add(projectId);
				}
				numOfProjects = projectIds.size();
			}
		}

		// add project filter
		for (String tableName : tableNames.keySet()) {

			List<TableQueryInfo> tableLabels = tableNames.get(tableName);

			boolean hasProjectColumn = false;			
			if(tableLabels != null && tableLabels.size() > 0){
				IMetaType metaType = getMetaType(tableLabels.get(0).metamodelId +":"+ tableName, metamodelManager);
				if(metaType != null){
					// While a report is being built, every table type and project field is
					// registered with the global dynamic project filter.
					if(isConstructing && dynamicProjectFilter != null) {
						dynamicProjectFilter.addResourceType(metaType);
					}

					String propertyName = tableName.replace(QueryBuilderConstants.dot, QueryBuilderConstants.underscore) 
							+ QueryBuilderConstants.underscore + QueryBuilderConstants.projectIdColumn + "__ref";
					// A project column is looked for first as the "<table with
					// underscores>_<project column>__ref" property, then as the plain
					// "<table>.<project column>" property.
					hasProjectColumn = metaType.getProperty(tableLabels.get(0).metamodelId + "/" + propertyName, null, true) != null;

					if(!hasProjectColumn) {
						propertyName = tableName + QueryBuilderConstants.dot + QueryBuilderConstants.projectIdColumn;
						hasProjectColumn = metaType.getProperty(tableLabels.get(0).metamodelId + "/" + propertyName, null, true) != null;
					}
				}
			}

			if(!hasProjectColumn){
				continue;
			}

			boolean tableIsOptional = false;
			TableQueryInfo tableQueryInfo = null;

			for(int i=0; i < tableLabels.size(); i++)
			{
				tableQueryInfo = tableLabels.get(i);
				tableIsOptional = (tableQueryInfo.getJoinType() != null && tableQueryInfo.getJoinType().equals(JoinType.OPTIONAL));
				if(numOfProjects > 1 || tableIsOptional) {
					projectsFilterStr.append(QueryBuilderConstants.openBrace);
				}

				String projectField = tableQueryInfo.shortTableName + QueryBuilderConstants.dot + QueryBuilderConstants.projectIdColumn;
				if(dynamicProjectFilter != null) {
					dynamicProjectFilter.addProjectField(projectField);
				}
				for(int j=0; j < numOfProjects; j++) {
					String projectId = projectsNode.get(j).getTextValue();
					long projectNumber;
					try {
						// Project IDs must parse as long integers; a failure raises
						// SaveQueryBuilder_InvalidFilterNumber.
						projectNumber = Long.parseLong(projectId);
					} catch(NumberFormatException e) {
						throw new ModelHandleException("SaveQueryBuilder_InvalidFilterNumber");
					}
					projectsFilterStr.append(projectField).append(" = ").append(projectNumber);
					if(j < numOfProjects-1) {
						projectsFilterStr.append(" OR ");
					}

					if(dynamicProjectFilter != null) {
						dynamicProjectFilter.addValue(projectId);
					}
				}
				if(tableIsOptional) {
					projectsFilterStr.append(" OR ");
					addUnassignedFilter(projectsFilterStr, projectField, true, false);
				}
				if(numOfProjects > 1 || tableIsOptional) {
					projectsFilterStr.append(QueryBuilderConstants.closedBrace);
				}
				projectsFilterStr.append(" AND\n  ");
			}
		}

		//remove the trailing AND
		if(projectsFilterStr.length() > 5){
			projectsFilterStr.delete(projectsFilterStr.length()-6, projectsFilterStr.length());
		}
	}

	/**
	 * Appends "<joinType><table> <alias>" and an ON line for join entry joinIndex. The side
	 * starting with the resource table gets the resource alias, and the other side gets the given
	 * table alias. Four-part entries add an equality between the resource alias and an unqualified
	 * column of rootShortTableName.
	 */
	private void generateCustomJoin(String resTableName, String shortTableNameForResource, IMetaProperty metaProperty, 
			String tableName, String shortTableName, String rootShortTableName, String joinType, int joinIndex, StringBuilder joinCondition) {
		addSpaces(joinCondition, spaceJoin);
		joinCondition.append(joinType).append(resTableName).append(" ").append(shortTableNameForResource);
		joinCondition.append(QueryBuilderConstants.newLine);
		addSpaces(joinCondition, spaceJoin);
		joinCondition.append("ON ");
		String[] joins = metaProperty.getJoins().get(joinIndex);
		if(joins[0].indexOf(resTableName) == 0) {
			if(metaProperty.getEnumPropertyKind() == IMetaProperty.EnumPropertyKind.MULTI_VALUES) {
				// the multi-valued column holds the ids delimited by '|'
				joinCondition.append(joins[1].replace(tableName, shortTableName));
				String dbVendor = getDataSource().getDatabaseVendorName().trim();
				// Derby concatenates with ||, other vendors with nested CONCAT. For example, the
				// Derby form is T1.IDS LIKE '%|' || T5.ID || '|%'.
				if("derby".equalsIgnoreCase(dbVendor)){
					joinCondition.append(" LIKE '%|' || ");
				} else {
					joinCondition.append(" LIKE CONCAT(CONCAT('%|',");
				}
				joinCondition.append(joins[0].replace(resTableName, shortTableNameForResource));
				if("derby".equalsIgnoreCase(dbVendor)){
					joinCondition.append(" || '|%'");
				} else {
					joinCondition.append("), '|%')");
				}
			} else {
				joinCondition.append(joins[0].replace(resTableName, shortTableNameForResource));
				joinCondition.append("=");
				joinCondition.append(joins[1].replace(tableName, shortTableName));
			}
			if(joins.length > 2) {
				joinCondition.append(" AND ");
				joinCondition.append(joins[2].replace(resTableName, shortTableNameForResource));
				joinCondition.append("=");
				joinCondition.append(rootShortTableName + "." + joins[3]);
			}
		} else {
			joinCondition.append(joins[1].replace(resTableName, shortTableNameForResource));
			joinCondition.append("=");
			joinCondition.append(joins[0].replace(tableName, shortTableName));
		}
	}

	/**
	 * True only when the table is registered under exactly this label by the paths. Filters and
	 * columns on other tables or labels are rejected by the callers.
	 */
	private boolean columnBelongsToUsedTable(String tableName, String tableLabel) {
		List<TableQueryInfo> tableLabels = tableNames.get(tableName);

		if(tableLabels == null) {
			return false;
		}
		for (TableQueryInfo label : tableLabels) {
			if(label.getTableLabel().equals(tableLabel)) return true;
		}

		return false;
	}

	private TableQueryInfo getTableQueryInfo(String tableLabel, String origTableName, String metamodelId,
			boolean returnExisting) {
		return getTableQueryInfo(tableLabel, origTableName, metamodelId, false, returnExisting);
	}

	/**
	 * Looks up the alias for a table and label. With forceNewName the lookup is skipped.
	 * returnExisting returns the stored record; otherwise a new record reuses the existing alias
	 * without being stored again. A new alias T<n> is stored, and a null label takes the alias as
	 * its label, e.g. a forced new table gets label "T5".
	 */
	private TableQueryInfo getTableQueryInfo(String tableLabel, String origTableName, String metamodelId,
			boolean forceNewName, boolean returnExisting) { 
		List<TableQueryInfo> labels = tableNames.get(origTableName);
		if(labels == null){
			labels = new ArrayList<TableQueryInfo>();
			tableNames.put(origTableName, labels);
		}
		String thisTableLabelShortName = null;
		if(!forceNewName) {
			for (TableQueryInfo tableLabelShortName : labels) {
				if(tableLabelShortName.getTableLabel().equals(tableLabel))
				{
					if(returnExisting) {
						return tableLabelShortName;
					}
					thisTableLabelShortName = tableLabelShortName.getShortTableName();
					break;
				}
			}
		}
		boolean exists = true;
		if(thisTableLabelShortName == null) {
			tableIndex++;
			thisTableLabelShortName = "T" + tableIndex;
			exists = false;
		}
		if(tableLabel == null) {
			tableLabel = thisTableLabelShortName;
		}

		TableQueryInfo tableLabelShortName = new TableQueryInfo(tableLabel, origTableName, thisTableLabelShortName, metamodelId);
		if(!exists) {
			labels.add(tableLabelShortName);
		}
		return tableLabelShortName;
	}

	/**
	 * Rejects a lookup table that already joins the same two aliases in either order, reporting
	 * the two labels. Otherwise a new LT<n> alias is recorded.
	 */
	private LookupTableQueryInfo getLookupTableQueryInfo(String lookupTableName, String joinTable1, String joinTable2, String domainTableName, String targetTableName)
			throws ModelHandleException {		
		for(LookupTableQueryInfo lookupTableInfo : lookupTableNames) {
			if(lookupTableInfo.matches(lookupTableName, joinTable1, joinTable2)) {
				throw new ModelHandleException("SaveQueryBuilder_SameRelationshipTwice", 
						new String[] {domainTableName, targetTableName});
			}
		}

		lookupTableIndex++;
		LookupTableQueryInfo lookupTableInfo = new LookupTableQueryInfo(lookupTableName, joinTable1, joinTable2, lookupTableIndex);
		
		lookupTableNames.add(lookupTableInfo);

		return lookupTableInfo;
	}

	/**
	 * A domain id such as "M:S.T" loads metamodel "M/" and type "M/S.T". An id with no colon, or
	 * one starting with a colon, yields null.
	 */
	@Override
	protected IMetaType getMetaType(String domainId, IMetaModelManager metaModelManager) throws ModelHandleException {
		IMetaType metaType = null;
		int colon = domainId.indexOf(":");
		if(colon > 0) {
			IMetaModel metaModel = metaModelManager.getMetaModel(getDataSource(), domainId.substring(0, colon)+"/");		
			metaType = metaModel.getTypeByURI(domainId.replace(":", "/"));
		}
		return metaType;
	}

	/**
	 * Builds "left = right" for one join entry, with table names replaced by aliases. A side whose
	 * table ends with the alias suffix loses the suffix and has the target table (dots as
	 * underscores, or as written) mapped to the target alias. Four-part entries add a second ANDed
	 * equality.
	 */
	private String getOneJoin(String[] joins, String joinTable1, String joinTable2, String domainTableName, 
			String domainTableShortName, String joinedTable, String joinedTableShortName,
			String targetTableName, String targetTableShortName, String metamodelId) throws ModelHandleException {

		String oneJoin_partOne = null;
		String oneJoin_partTwo = null;

		if(joinTable1.endsWith(QueryBuilderConstants.alias)) {
			String tempTargetTableName = targetTableName.replace(QueryBuilderConstants.dot, QueryBuilderConstants.underscore);
			oneJoin_partOne = joins[0].replace(QueryBuilderConstants.alias, "").replace(tempTargetTableName	+ QueryBuilderConstants.dot, targetTableShortName	+ QueryBuilderConstants.dot);
			oneJoin_partTwo = getShortNameForJoin(joins[1], domainTableName, domainTableShortName, 
					joinedTable, joinedTableShortName, targetTableName, targetTableShortName);
		} else if(joinTable2.endsWith(QueryBuilderConstants.alias)) {
			String tempTargetTableName = targetTableName.replace(QueryBuilderConstants.dot, QueryBuilderConstants.underscore);
			if(joins[1].contains(tempTargetTableName)){
				oneJoin_partTwo = joins[1].replace(QueryBuilderConstants.alias, "").replace(tempTargetTableName	+ QueryBuilderConstants.dot, targetTableShortName	+ QueryBuilderConstants.dot);
			} else {
				oneJoin_partTwo = joins[1].replace(QueryBuilderConstants.alias, "").replace(targetTableName	+ QueryBuilderConstants.dot, targetTableShortName	+ QueryBuilderConstants.dot);
			}
			oneJoin_partOne = getShortNameForJoin(joins[0], domainTableName, domainTableShortName, 
					joinedTable, joinedTableShortName, targetTableName, targetTableShortName);
		} else {
			oneJoin_partOne = getShortNameForJoin(joins[0], domainTableName, domainTableShortName, 
					joinedTable, joinedTableShortName, targetTableName, targetTableShortName);
			oneJoin_partTwo = getShortNameForJoin(joins[1], domainTableName, domainTableShortName, 
					joinedTable, joinedTableShortName, targetTableName, targetTableShortName);
			
			// exclude soft-deleted rows of the joined table, unless the metamodel is a UTILITIES_ one
			if (!AppConfiguration.getInstance().softDeleteRecordsAreVisible() && metamodelId != null && !metamodelId.contains("UTILITIES_")) {
				String qualifiedJoinedTable = "UTILITIES_" + metamodelId  +":" +joinedTable;
				IMetaType joinedTableType = getMetaType(qualifiedJoinedTable, metamodelManager);
				if (joinedTableType!=null) {
					String propertyId = qualifiedJoinedTable + QueryBuilderConstants.dot + ISSOFTDELETED;
					IMetaProperty softDeleteProp = joinedTableType.getProperty(propertyId.replace(":", "/"), null, true);
					if(softDeleteProp != null) {
						oneJoin_partTwo = oneJoin_partTwo + " AND " + joinedTableShortName + QueryBuilderConstants.dot + ISSOFTDELETED + " = 0";
					}
				}
			}

		}

		String joinResult = oneJoin_partOne + " " + "=" + " " + oneJoin_partTwo;
		// a join with four parts has a second condition

		if(joins.length == 4 && joins[2] != null && joins[3] != null) {
			String oneJoin_part3 = getShortNameForJoin(joins[2], domainTableName, domainTableShortName, 
					joinedTable, joinedTableShortName, targetTableName, targetTableShortName);
			String oneJoin_part4 = getShortNameForJoin(joins[3], domainTableName, domainTableShortName, 
					joinedTable, joinedTableShortName, targetTableName, targetTableShortName);

			joinResult = joinResult + " " + QueryBuilderConstants.AND + " " + oneJoin_part3 + " " + "=" + " " + oneJoin_part4;
		}
		return joinResult;
	}

	/**
	 * Replaces the first of the three table prefixes that the column starts with by its alias. An
	 * unmatched name is returned unchanged.
	 */
	private String getShortNameForJoin(String fullName, String table1Name, String table1ShortName, 
			String table2Name, String table2ShortName, String table3Name, String table3ShortName) {

		if(fullName.indexOf(table1Name + QueryBuilderConstants.dot) == 0) {
			return fullName.replace(table1Name + QueryBuilderConstants.dot, table1ShortName	+ QueryBuilderConstants.dot);
		}

		if(fullName.indexOf(table2Name + QueryBuilderConstants.dot) == 0) {
			return fullName.replace(table2Name + QueryBuilderConstants.dot, table2ShortName	+ QueryBuilderConstants.dot);
		}

		if(fullName.indexOf(table3Name + QueryBuilderConstants.dot) == 0)  {
			return fullName.replace(table3Name + QueryBuilderConstants.dot, table3ShortName	+ QueryBuilderConstants.dot);
		}
		return fullName;
	}

	/**
	 * Property ids are converted from "M:S.T.COL" to "M/S.T.COL" form. An unresolved type returns
	 * null.
	 */
	@Override
	protected IMetaProperty getMetaProperty(String domain, String propertyId) throws ModelHandleException {
		IMetaType metaType = getMetaType(domain, metamodelManager);
		if(metaType != null) {
			IMetaProperty metaProperty = metaType.getProperty(propertyId.replace(":", "/"), null, true);
			return metaProperty;
		}
		return null;
	}

	private void addSpaces(StringBuilder sparqlStr, int space) {
		for (int i=0; i < space; i++) {
			sparqlStr.append(" ");
		}
	}

	private String getSqlOperation(String operation) {
		// Any operation other than the OR constant is written as AND.
		return operation.equals(QueryBuilderConstants.OR) ? "OR" : "AND";
	}

	/**
	 * Writes a brace group testing "no value". Integers test "= -1 OR IS NULL". Text tests the
	 * 'Info not available' and 'Unassigned' markers or NULL. The negated form uses <>, joins with
	 * AND and requires IS NOT NULL.
	 */
	private void addUnassignedFilter(StringBuilder filterStr, String object, boolean isInt, boolean isNotUnassigned) {
		filterStr.append(QueryBuilderConstants.openBrace).append(object);
		if(isNotUnassigned) {
			filterStr.append(" <> ");
		} else {
			filterStr.append("=");
		}
		if(isInt){
			filterStr.append("-1");
		} else {
			filterStr.append("'Info not available'");
			if(isNotUnassigned) {
				filterStr.append(" AND ").append(object).append(" <> ");
			} else {
				filterStr.append(" OR ").append(object).append("=");
			}
			filterStr.append("'Unassigned'");
		}
		if(isNotUnassigned) {
			filterStr.append(" AND ").append(object).append(" IS NOT NULL");
		} else {
			filterStr.append(" OR ").append(object).append(" IS NULL");
		}
		filterStr.append(QueryBuilderConstants.closedBrace);
	}

	/**
	 * Adds an implicit filter over each DB ID property of the table, using its alias. For example,
	 * with isNotUnassigned true, a numeric ID gives "(T1.ID <> -1 AND T1.ID IS NOT NULL)".
	 * Successive calls are separated with " AND\n".
	 */
	private void addUnassignedFilterToRequiredProperty(String metamodelId, String tableName, String shortTableName, boolean isNotUnassigned) throws ModelHandleException {

		IMetaType type = getMetaType(metamodelId + ":" + tableName, metamodelManager);
		IMetaProperty[] requiredProps = type.getDbIDProperties();
		if(implicitFilters == null) {
			implicitFilters = new StringBuilder();
		} else {	
			implicitFilters.append(" AND\n"); 
		}
		for(int i=0; i<requiredProps.length; i++) {
			IMetaProperty requiredProp = requiredProps[i];
			if (i>0) {
				implicitFilters.append(" AND ");
			}
			String requiredPropName = shortTableName + QueryBuilderConstants.dot + 
					requiredProp.getName().substring(requiredProp.getName().lastIndexOf(QueryBuilderConstants.dot)+1);
			addUnassignedFilter(implicitFilters, requiredPropName, 
					XSDTypeMap.NUMBER_DATA_TYPES.contains(requiredProp.getTypeURI().substring("http://www.w3.org/2001/XMLSchema#".length())), isNotUnassigned);
		}		
	}

	/**
	 * One table occurrence in a path: physical name, user label, alias, metamodel id and mutable
	 * join data. joinTables and joinOnConditions are index-aligned, and both are rewritten when a
	 * path is reversed or overlaps are moved to WHERE.
	 */
	private class TableQueryInfo {
		String tableName;
		String tableLabel;
		String metamodelId;
		String shortTableName;
		List<String> joinTables;
		List<String> joinOnConditions;
		JoinType joinType;

		TableQueryInfo(String tableLabel, String tableName, String shortTableName, String metamodelId) {
			this.joinTables = new ArrayList<String>(2);
			this.joinOnConditions = new ArrayList<String>(2);
			this.tableLabel = tableLabel;
			this.shortTableName = shortTableName;
			this.tableName = tableName;
			this.metamodelId = metamodelId;
		}

		String getTableName() {
			return this.tableName;
		}

		String getTableLabel() {
			return this.tableLabel;
		}

		String getShortTableName() {
			return this.shortTableName;
		}

		List<String> getJoinTables() {
			return this.joinTables;
		}

		void addJoinTables(String joinTables) {
			this.joinTables.add(joinTables);
		}

		List<String> getJoinOnConditions() {
			return this.joinOnConditions;
		}

		void addJoinOnConditions(String condition) {
			this.joinOnConditions.add(condition);
		}

		/**
		 * Appends text to an existing ON condition in place, keeping its position. Extra
		 * direct-join conditions use this to stay in a single JOIN.
		 */
		void addJoinOnConditions(int index, String condition) {
			String newCondition = joinOnConditions.get(index) + condition;
			joinOnConditions.remove(index);
			joinOnConditions.add(index, newCondition);
		}

		JoinType getJoinType() {
			return this.joinType;
		}

		void setJoinType(JoinType joinType) {
			this.joinType = joinType;
		}

		/**
		 * Equal only when table name, label and every join table and ON condition match in order.
		 * The duplicate-relationship check uses it; connection tests use equalLabels instead.
		 */
		@Override
		public boolean equals(Object obj) {
			if(!(obj instanceof TableQueryInfo)) {
				return false;
			}

			boolean equalJoins = false;
			TableQueryInfo rec = (TableQueryInfo)obj;
			if((joinTables == null && rec.joinTables == null) || (joinTables != null && rec.joinTables != null)) {
				if((joinOnConditions == null && rec.joinOnConditions == null) || (joinOnConditions != null && rec.joinOnConditions != null)) {
					equalJoins = true;
				}
			}
			if(equalJoins){
				if(joinTables != null && rec.joinTables != null) {

					if(joinTables.size() != rec.joinTables.size()) {
						return false;
					}
					for(int i=0; i < joinTables.size(); i++) {
						if(!joinTables.get(i).equals(rec.joinTables.get(i))) {
							return false;
						}
					}
				}

				if(joinOnConditions != null && rec.joinOnConditions != null) {

					if(joinOnConditions.size() != rec.joinOnConditions.size()) {
						return false;
					}
					for(int i=0; i < joinOnConditions.size(); i++) {
						if(!joinOnConditions.get(i).equals(rec.joinOnConditions.get(i))) {
							return false;
						}
					}
				}
			}

			return equalJoins && equalLabels(rec);
		}

		boolean equalLabels(TableQueryInfo rec)
		{
			if(getTableName().equals(rec.getTableName()) && getTableLabel().equals(rec.getTableLabel())) {
				return true;
			} else {
				return false;
			}
		}
	} 

	/**
	 * A lookup table joined between two aliases, with alias "LT<index>". matches treats the two
	 * joined aliases as unordered.
	 */
	private class LookupTableQueryInfo {
		String lookupTableName;
		String joinedTableShortName1;
		String joinedTableShortName2;
		String lookupTableShortName;

		LookupTableQueryInfo(String lookupTableName, String joinedTableShortName1, String joinedTableShortName2, int index) {
			this.lookupTableName = lookupTableName;
			this.joinedTableShortName1 = joinedTableShortName1;
			this.joinedTableShortName2 =joinedTableShortName2;
			this.lookupTableShortName = "LT" + index;
		}

		String getShortTableName() {
			return this.lookupTableShortName;
		}

		boolean matches(String lookupTableName, String joinedTableShortName1, String joinedTableShortName2) {
			if(this.lookupTableName.equals(lookupTableName) && 
					((this.joinedTableShortName1.equals(joinedTableShortName1) && this.joinedTableShortName2.equals(joinedTableShortName2))
							|| ((this.joinedTableShortName1.equals(joinedTableShortName2) && this.joinedTableShortName2.equals(joinedTableShortName1))))) {
				return true;
			} else {
				return false;
			}
		}
	}// end class

	/**
	 * Builds the SQL at run time for a saved query. It takes the metamodel manager from the
	 * servlet context attribute "metamodel" and the locale from the current request. Request
	 * parameters become the filters' runtime values, such as ProjectIds. A fresh parser is used
	 * per call.
	 */
	public static String getRuntimeQuery(QueryBean qry, Map<String, String[]> params) throws ModelHandleException, SPARQLRuntimeException {
		HttpServletRequest request = ServletThreadContext.getCurrent().getServletRequest();
		IMetaModelManager metamodel = (IMetaModelManager)request.getServletContext().getAttribute("metamodel");
		Locale locale = request.getLocale();
		QueryBuilderParser_SQL parser = new QueryBuilderParser_SQL(qry.getEndpoint(), locale);
		String jsonStr = qry.getQueryBuilderOutput();
		String[] updatedJsonString = new String[1];
		List<VariableBean> dataTypes = new ArrayList<VariableBean>();
		ReportFilterItems filters = new ReportFilterItems();
		filters.setRuntimeValues(params);

		return parser.fromJsonToSql(jsonStr, metamodel, dataTypes, updatedJsonString, filters);
	}

	/**
	 * Classifies a filter node by what its property is: project name property, user, URL column,
	 * enumeration, text, date, boolean or XSD number. Any exception during lookup falls through to
	 * Unknown.
	 */
	@Override
	protected NodeFilterType getNodeFilterType(JsonNode node) {

		String propertyId = node.get(QueryBuilderConstants.id).getTextValue();
		try {
			if(node != null)
			{						
				String tableId = node.get(QueryBuilderConstants.domain).getTextValue();

				IMetaType metaType = getMetaType(tableId, metamodelManager); //may be null

				IMetaProperty projectNameProperty = metaType.getProjectNameProperty();
				if(projectNameProperty != null) { //single-valued
					if(projectNameProperty.getShortID().equalsIgnoreCase(propertyId)) {
						return NodeFilterType.Projects;
					}
				}   

				IMetaProperty metaProperty = getMetaProperty(tableId, propertyId);

				// for backward compatibility with reports created after enum-> text changes
				boolean isBackwardCompatibleStr = BackwardCompatibility_SQL.isBackwardCompatibleString(metaProperty, node);
				
				boolean isUserType = metaProperty.isOfUserType();
				if(isUserType) {
					return NodeFilterType.User;
				}
				else
				{								
					String propertyName = metaProperty.getColumn();

					if(propertyName.endsWith(QueryBuilderConstants.urlColumn))
					{
						return NodeFilterType.URI;
					}
					else if(metaProperty.isEnumerationProperty() && !isBackwardCompatibleStr)
					{
						return NodeFilterType.Enumeration;
					}
					else
					{
						String range =  metaProperty.getTypeURI();
						boolean isDate = range.equals("http://www.w3.org/2001/XMLSchema#date") ||
								range.equals("http://www.w3.org/2001/XMLSchema#dateTime");

						if(range.equals("http://www.w3.org/2001/XMLSchema#string") ||
								range.equals("http://www.w3.org/2001/XMLSchema#anyURI") || isBackwardCompatibleStr){
							return NodeFilterType.Text;
						} else if(isDate){
							return NodeFilterType.Date;
						} else if(range.equals("http://www.w3.org/2001/XMLSchema#boolean")) {
							return NodeFilterType.Boolean;
						} else {
							String range1 = range.substring("http://www.w3.org/2001/XMLSchema#".length());
							if(XSDTypeMap.NUMBER_DATA_TYPES.contains(range1)){
								return NodeFilterType.Number;
							}
						}
					}
				}
			}
		} catch (Exception e) {
		}
		return NodeFilterType.Unknown;
	}

	/**
	 * Delegates to SanitizeUtil.sanitizeSqlValue with the same value type.
	 */
	@Override
	protected String sanitizeValue(String value, SanitizeUtil.SanitizeValueType valueType) {
		return SanitizeUtil.sanitizeSqlValue(value, valueType);
	}
}
