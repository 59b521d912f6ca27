package com.ibm.team.integration.reporting.model.querybuilder;
import com.ibm.team.integration.reporting.common.configs.AppConfiguration;
import com.ibm.team.integration.reporting.common.exceptions.ModelHandleException;
import com.ibm.team.integration.reporting.common.metamodel.IMetaModelManager;
import com.ibm.team.integration.reporting.common.metamodel.IMetaProperty;
import com.ibm.team.integration.reporting.common.metamodel.IMetaType;
import com.ibm.team.integration.reporting.model.beans.VariableBean;
import com.ibm.team.integration.reporting.model.filters.ReportFilterItems;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonGenerator;
import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.ObjectNode;

public class QueryBuilderParser_SQL extends QueryBuilderParser {
	
	
	
	private static Logger myLogger = Logger.getLogger(QueryBuilderParser_SQL.class.getName());
	
	
	
	private String processSelect(String jsonStr, IMetaModelManager metamodelManager, List<VariableBean> variables, String[] updatedJsonString, ReportFilterItems filters, JsonFactory factory, ObjectMapper mapper, JsonNode rootNode, List<SortInfo> sortInfo)
			throws ModelHandleException {
		
		
		StringBuilder whereStr = new StringBuilder();
		// Must run first. It reorders and merges the paths, and it seeds whereStr with join
		// conditions that processTableJoins then trims.
		validateTablesForPaths(whereStr);
		
		// Reset so the first join is indented by 0 characters. The counter grows by 2 for every
		// join across all paths and is never lowered.
		spaceJoin = -2;
		JsonNode projectsNode = queryBuilderNode.get(QueryBuilderConstants.projects);
		
		//Process join paths for different tables
		StringBuilder pathStr = new StringBuilder();
		boolean filterInnerJoin = processTableJoins(whereStr, pathStr, projectsNode, filters);
		
		
		//Process projects for first table in first path
		StringBuilder projectFilterStr = new StringBuilder();
		if (projectsNode != null && projectsNode.isArray() &&
		        tablePaths.size() > 0) {
				processProjectsFilter(projectsNode, tablePaths.get(0).get(0).tableName, tablePaths.get(0).get(0).shortTableName, projectFilterStr, filters);
		}
		
		
		//Process top filter group
		StringBuilder filterStr = new StringBuilder();
		JsonNode node = queryBuilderNode.get(QueryBuilderConstants.topFilterGroup).get(QueryBuilderConstants.group);
		List<String> extraJoins = new ArrayList<String>();
		if (node != null && node.isObject()) {
			processFilterGroup((ObjectNode) node, 0, filterStr, true, extraJoins, filterInnerJoin);
		}
		
		
		//Add WHERE clause if there's any filter condition or join condition, otherwise skip the whole block
		if ((whereStr.length() > 0) || (projectFilterStr.length() > 0) || (filterStr.length() > 0)) {
			if (whereStr.length() > 0) {
				if ((projectFilterStr.length() > 0) || (filterStr.length() > 0)) {
					whereStr.append(" AND\n");
					if (projectFilterStr.length() > 0) {
						whereStr.append("  ");
					}
				} else {
					whereStr.append(QueryBuilderConstants.newLine);
				}
			}
			if (projectFilterStr.length() > 0) {
				if (filterStr.length() > 0) {
					projectFilterStr.append(" AND\n");
				} else {
					projectFilterStr.append(QueryBuilderConstants.newLine);
				}
			}
			whereStr.insert(0, "WHERE ");
		}
		//At last add projects filters and filter items to WHERE clause
		whereStr.append(projectFilterStr).append(filterStr);
		
		
		if (!AppConfiguration.getInstance().softDeleteRecordsAreVisible()) {
			//Remove soft deleted records, only for tables whose type has the ISSOFTDELETED property
			StringBuilder softDeleteFilterStr = new StringBuilder();
			int j = 0;
			if (tablePaths.size() > 1) {
				softDeleteFilterStr.append(QueryBuilderConstants.openBrace);
			}
			boolean anyConditionsAdded = false;
			for (List<TableQueryInfo> flatTablePaths : tablePaths) {
				if (j > 0) {
					softDeleteFilterStr.append(" AND ");
				}
				softDeleteFilterStr.append(QueryBuilderConstants.openBrace);
				boolean oneConditionAdded = false;
				//If the path has more than one table and the join type of its very first and very last table is optional, then all its tables use outer join
				boolean fullOuterJoin = flatTablePaths.size() > 1 &&
				                        flatTablePaths.get(0).getJoinType() != null &&
				                        flatTablePaths.get(0).getJoinType().equals(JoinType.OPTIONAL) &&
				                        flatTablePaths.get(flatTablePaths.size() -1).getJoinType() != null &&
				                        flatTablePaths.get(flatTablePaths.size() -1).getJoinType().equals(JoinType.OPTIONAL);
				//Use or logic for a full outer join, otherwise use and logic and skip tables that have a join type
				for (TableQueryInfo tableInfo : flatTablePaths) {
					IMetaType metaType = getMetaType(tableInfo.metamodelId + ":" + tableInfo.getTableName(), metamodelManager);
					IMetaProperty softDeleteProp = null;
					if (metaType == null) {
						myLogger.error("Unable to get metamodel type for [" + tableInfo.metamodelId + ":" + tableInfo.getTableName() + "].");
					} else {
						softDeleteProp = metaType.getProperty(metaType.getURI() + QueryBuilderConstants.dot + "ISSOFTDELETED", null, true);
					}
					if (softDeleteProp != null && (fullOuterJoin || tableInfo.getJoinType() == null)) {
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
						softDeleteFilterStr.append(tableInfo.shortTableName + QueryBuilderConstants.dot + "ISSOFTDELETED" + " = 0");
					}
				}
				softDeleteFilterStr.append(QueryBuilderConstants.closedBrace);
				j++;
		    }
			if (tablePaths.size() > 1) {
				softDeleteFilterStr.append(QueryBuilderConstants.closedBrace);
			}
			// Nothing is appended when no table type has ISSOFTDELETED.
			if (anyConditionsAdded) {
				if (whereStr.length() > 0) {
					whereStr.append(" AND\n");
				} else {
					whereStr.append("WHERE ");
				}
                whereStr.append(softDeleteFilterStr);
			}
		}
		
		//Get result columns
		JsonNode columnsNode = queryBuilderNode.get(QueryBuilderConstants.resultColumns);
		if (columnsNode == null || !columnsNode.isArray() || ((ArrayNode) columnsNode).size() == 0) {
			columnsNode = createJsonNodeForDefaultColumns(jsonStr, metamodelManager);
		}
		
		StringBuilder columnsStr = new StringBuilder();
		StringBuilder groupByStr = new StringBuilder();
		if (columnsNode != null && columnsNode.isArray()) {
			boolean manualEdit = false;
			if (queryBuilderNode != null) {
				JsonNode manualEditNode = queryBuilderNode.get(QueryBuilderConstants.manualEdit);
				manualEdit = (manualEditNode != null && "true".equals(manualEditNode.getTextValue()));
			}
		    processResultColumns(columnsNode, columnsStr, sortInfo, groupByStr, variables, extraJoins, manualEdit);
		    //Append all new join clauses according the join conditions defined in columns
		    for (String joinCondition : extraJoins) {
		        pathStr.append(joinCondition);
		    }
		    if (groupByStr.length() > 0) {
		    	groupByStr.append(QueryBuilderConstants.newLine);
		    }
		}
		
		if (columnsStr.length() == 0) {
			columnsStr.append("*");
		}
		
		// Null means no implicit filters. They are always ANDed in last.
		if (implicitFilters != null) {
			if (whereStr.length() > 0) {
				whereStr.append(" AND\n");
			} else {
				whereStr.append("WHERE ");
			}
			whereStr.append(implicitFilters);
		}
		
		
		// Done before serialization, so the returned JSON carries the reconciled names.
		reconcileVariableNames(rootNode);
		
		// updatedJsonString is a one-element out parameter, written only while filters are being
		// built.
		if (updatedJsonString != null && filters.isBuilding()) {
			try {
				StringWriter w = new StringWriter();
				JsonGenerator g = factory.createJsonGenerator(w);
				mapper.writeTree(g, rootNode);
				updatedJsonString[0] = w.toString();
			} catch (JsonParseException e) {
				throw new ModelHandleException(e.getMessage());
			} catch (IOException e) {
				throw new ModelHandleException(e.getMessage());
			}
		
		}
		
		String selectStart = "SELECT ";
		// DISTINCT is omitted when grouping, or when any sort column is combined with other
		// columns.
		if ((groupByStr == null || groupByStr.length() == 0) && !hasCombinedColumns(sortInfo)) {
			selectStart += "DISTINCT ";
		}
		
		return concatenateStrings(selectStart, columnsStr.toString(), pathStr.toString(), whereStr.toString(), groupByStr.toString());
		

	}
	
	/**
	 * Null entries are skipped, but the list itself must be non-null.
	 */
	private static boolean hasCombinedColumns(List<SortInfo> sortInfoList) {
	    for (SortInfo si : sortInfoList) {
	        if (si != null && si.combineWithColumnNames != null && !si.combineWithColumnNames.isEmpty()) {
	            return true;
	        }
	    }
	    return false;
	}
	
	/**
	 * Presizes the builder to the summed length. Every argument must be non-null.
	 */
	private String concatenateStrings(String... strs) {
		int totalLength = 0;
		for (String str : strs) {
			totalLength += str.length();
		}
		if (totalLength <= 0) {
			return "";
		}
		StringBuilder builder = new StringBuilder(totalLength);
		for (String str : strs) {
			builder.append(str);
		}
		return builder.toString();
	}
	
	private boolean processTableJoins(StringBuilder whereStr, StringBuilder pathStr, JsonNode projectsNode, ReportFilterItems filters) throws ModelHandleException {
		boolean filterInnerJoin = true;
		if (tablePaths.size() > 0) {

			// FROM always uses the first table of the first path. The head of every path is joined
			// only implicitly through later tables.
			pathStr.append("\nFROM ").append(tablePaths.get(0).get(0).tableName).append(" ").append(tablePaths.get(0).get(0).shortTableName).append(QueryBuilderConstants.newLine);
		

			for (List<TableQueryInfo> tablePath : tablePaths ) {
				
				boolean leftJoin = false;
				boolean rightJoin = false;
				String joinString = QueryBuilderConstants.innerJoinSql;
				if (tablePath.get(0).getJoinType() == JoinType.SELECT_ALL) {
					leftJoin = true;
					filterInnerJoin = false;
					joinString = QueryBuilderConstants.leftJoinSql;
				}
				
				// Index 0 is the path head and gets no JOIN. Each remaining table may need several
				// joins, each paired with the ON condition at the same index.
				for (int i = 1; i < tablePath.size(); i++) {
					String prevJoinString = joinString;
					for (int j = 0; j < tablePath.get(i).getJoinTables().size(); j++) {
						spaceJoin = spaceJoin + 2;
						addSpaces(pathStr, spaceJoin);
						TableCoreInfo joinTable = tablePath.get(i).getJoinTables().get(j);
						pathStr.append(joinString).append(" ").append(joinTable.getCombinedTableName()).append(QueryBuilderConstants.newLine);
						addSpaces(pathStr, spaceJoin);
						pathStr.append("ON ").append(tablePath.get(i).getJoinOnConditions().get(j));
						// Project filters for joined tables go into the ON clause, which keeps
						// optional joins from dropping rows.
						if (projectsNode != null && projectsNode.isArray()) {
							StringBuilder projectFilterStr = new StringBuilder();
							processProjectsFilter(projectsNode, joinTable.getTableName(), joinTable.getShortTableName(), projectFilterStr, filters);
							if (projectFilterStr.length() > 0) {
								pathStr.append(" AND ").append(projectFilterStr);
							}
						}
						pathStr.append(QueryBuilderConstants.newLine);
					}
					if (i < tablePath.size() - 1) {
						if ((leftJoin || rightJoin) && tablePath.get(i).getJoinType() == JoinType.SWITCH) {
							joinString = leftJoin ? QueryBuilderConstants.rightJoinSql : QueryBuilderConstants.leftJoinSql;
						} else if (tablePath.get(i).getJoinType() == null) {
							leftJoin = false;
							rightJoin = false;
							joinString = QueryBuilderConstants.innerJoinSql;
						} else if (tablePath.get(i).getJoinType() == JoinType.SELECT_ALL) {
							leftJoin = true;
							filterInnerJoin = false;
							joinString = QueryBuilderConstants.leftJoinSql;
						}
					}
					// Rewrites each table's join type: OPTIONAL if reached through a left join, or
					// through a right join other than on the last table, and null otherwise. The
					// soft-delete filter in processSelect reads these rewritten values, so it must
					// run after this method.
					if (prevJoinString.equals(QueryBuilderConstants.leftJoinSql) ||
						(prevJoinString.equals(QueryBuilderConstants.rightJoinSql) && i < tablePath.size() - 1)) {
						tablePath.get(i).setJoinType(JoinType.OPTIONAL);
					} else {
						tablePath.get(i).setJoinType(null);
					}
				}
				// The path head is OPTIONAL only when the last join string used is a full or right
				// join.
				if (joinString.equals(QueryBuilderConstants.fullJoinSql) ||
					joinString.equals(QueryBuilderConstants.rightJoinSql))  {
					tablePath.get(0).setJoinType(JoinType.OPTIONAL);
				} else {
					tablePath.get(0).setJoinType(null);
				}				
			}

			// Removes the leading " AND " (5 characters) left by validateTablesForPaths on the
			// first moved join condition.
			if (whereStr.length() > 0 && whereStr.indexOf(" AND ") == 0) {
				whereStr.delete(0, 5);
			}
		} else {
			// An empty list of paths means an empty query builder, reported by message key.
			throw new ModelHandleException("SaveQueryBuilder_Empty");
		}
		// False as soon as any path uses a SELECT_ALL (left) join.
		return filterInnerJoin;
	}

	private void validateTablesForPaths(StringBuilder whereStr) throws ModelHandleException {
		for (int i = 0; i < tablePaths.size(); i++) {
			List<TableQueryInfo> tablePath = tablePaths.get(i);
			for (int j = 0; j < tablePath.size(); j++) {
				TableQueryInfo tableQueryInfo = tablePath.get(j);
				if (tableQueryInfo.getJoinOnConditions() != null && tableQueryInfo.getJoinOnConditions().size() > 0 &&
				    tableQueryInfo.getJoinTables() != null && tableQueryInfo.getJoinTables().size() > 0) {
					//Process only tables declared in relationships because any other table can appear in multiple paths
				    //Check if any combination of table/relationship shows up twice
					for (int k = i + 1; k < tablePaths.size(); k++) {
						List<TableQueryInfo> tablePath1 = tablePaths.get(k);
						for (int l = 0; l < tablePath1.size(); l++) {
							TableQueryInfo tableQueryInfo1 = tablePath1.get(l);
							if (tableQueryInfo.equals(tableQueryInfo1)) {
							    throw new ModelHandleException("SaveQueryBuilder_SameRelationshipTwice", new String[] {tableQueryInfo.getTableLabel(), tableQueryInfo1.getTableLabel()});
							}
						}
					}
				}
			}
		}
		
		//1. The first table path is automatically in the list of path. If there's no path, query builder must be an empty one
		//  and it would be processed before this function.
		//2. Visit the second path, check all tables in the path if they appear in any of the paths, if yes, it is a connected path,
		//   if no, it's a disconnected one, continue checking next paths.
		//3. After finishing processing of the second path, the first two paths are all in the list of connected paths
		//4. Visit the third path, check all tables in the path if they count appear in any of the paths in the connected
		//   list, if yes, visit the next path, if no, add the path into disconnected list, continue checking next path

		int mainIndex = 1;
		int checkConnectedPathsUpToPath = 1;
		boolean found = true;
		boolean doneCheckingOrder = false;
		while (!doneCheckingOrder) {
			int indexOfConnectedPath = -1;
			int indexOfNonConnectedPath = -1;

			//Process paths after first one
			boolean haveToReverse = false;
			boolean haveToReverseNow = false;
			while (mainIndex < tablePaths.size() && !haveToReverseNow) {
				List<TableQueryInfo> tablePath = tablePaths.get(mainIndex);
				TableQueryInfo tableQueryInfo = null;
				found = false;
				int j;
				for (j = 0; j < tablePath.size() && !found; j++) {
					tableQueryInfo = tablePath.get(j);
					
					//Check across to see if a table from current path appears in one of connected path table list
					for (int k = 0; k < checkConnectedPathsUpToPath && !found; k++) {
						List<TableQueryInfo> tablePath1 = tablePaths.get(k);
						for (int l = 0; l < tablePath1.size() && !found; l++) {
							if (tableQueryInfo.equalLabels(tablePath1.get(l))) {
								found = true;
							}
						}
					}
				}
				
				//j = j - 1 if it is found in the path above
				//j points to the table in the current path which appears in one of tables found in the connected paths
				
				if (!found) {
					if (!haveToReverse) {
						haveToReverse = true;
						indexOfNonConnectedPath = mainIndex;
					}
					mainIndex++;
				} else {
					indexOfConnectedPath = mainIndex;
					if (!haveToReverse) {
						checkConnectedPathsUpToPath++;
						//try to find a table in the path to merge with a table in the first path (the loaded one)
						int connectedTableIndex = j - 1;
						if (connectedTableIndex > 0) {
							//If there's no join type in the first part of the connected path and for the connected table in the new path,
							//and if the connected table is not a table for which we join all records, simply merge the two paths before into one at this table
							
							//If there's join type for the first path or for the connected table is the new path, or if the connected table if for a right join then switch to all records for left join type
							if ((tablePath.get(0).getJoinType() != null || tablePath.get(1).getJoinType() != null) && tablePath.get(0).getJoinType() != JoinType.SELECT_ALL_FULL) {
								if (tablePath.get(0).getJoinType() == null) {									
									tableQueryInfo.setJoinType(JoinType.SELECT_ALL);
								} else {
									tableQueryInfo.setJoinType(null);
								}								
								tablePath.get(0).setJoinType(JoinType.SWITCH);
							}
							//To accomondate merging of the connected path with two tables
							List<TableQueryInfo> tempList = new ArrayList<TableQueryInfo>(connectedTableIndex + 1);
							final int max = connectedTableIndex + 1;
							
							TableQueryInfo rec = tableQueryInfo;
							// Shifts join info one table down the reversed prefix: each earlier
							// table takes the ON condition and join tables of the table after it,
							// since that condition joins the two. Two conditions are swapped to
							// match the reversed direction.
							List<String> rec_joinOnCond = rec.joinOnConditions;
							List<TableCoreInfo> rec_joinTables = rec.joinTables;
							tempList.add(rec);
				
					        for (int k= connectedTableIndex - 1; k >= 0; k--) {
				            	TableQueryInfo prev_rec = tablePath.get(k);
					            List<String> prev_rec_joinOnCond = prev_rec.joinOnConditions;
					            List<TableCoreInfo> prev_rec_joinTables = prev_rec.joinTables;
					            
					            List<String> temp1 = new ArrayList<String>(rec_joinOnCond.size());
					            if (rec_joinOnCond.size() > 1 && rec_joinOnCond.get(1) != null) {
					            	temp1.add(rec_joinOnCond.get(1));
					            	temp1.add(rec_joinOnCond.get(0));
					            } else {
					            	temp1.add(rec_joinOnCond.get(0));
					            }
					            prev_rec.joinOnConditions = temp1;
					            
					            List<TableCoreInfo> temp2 = new ArrayList<TableCoreInfo>(rec_joinOnCond.size());
					            if (rec_joinTables.size() > 1) {
					            	temp2.add(rec_joinTables.get(0));
					            }
					            
					            if (prev_rec_joinTables == null || prev_rec_joinTables.size() == 0) {
					            	temp2.add(new TableCoreInfo(prev_rec.getTableName(), prev_rec.getShortTableName()));
					            } else {
					            	temp2.add(prev_rec_joinTables.get(prev_rec_joinTables.size() - 1));
					            }
					            
					            prev_rec.joinTables = temp2;
					            rec = prev_rec;
					            rec_joinOnCond = prev_rec_joinOnCond;
					            rec_joinTables = prev_rec_joinTables;
					            tempList.add(rec);
				            }
				            
				            //clear join info on first table because old join info of first table get saved into next table
				            tableQueryInfo.joinOnConditions = null;
				            tableQueryInfo.joinTables = null;
				            
				            //remove the same number of tables that temp list used to create
				            for (int k = 0; k < max; k++) {
				            	tablePath.remove(0);
				            }
				            
				            //pack the table we found at the beginning of the list
				            tablePath.addAll(0, tempList);
						}
						mainIndex++;
					} else {
						haveToReverseNow = true;
					}
				}
			}
	
			// A connected path found after a disconnected one is moved to just before the first
			// disconnected one. Scanning restarts there, so the disconnected path can link to it
			// on a later pass.
			if (haveToReverseNow) {
				//Move the connected one one position before the first non-connected one
				List<TableQueryInfo> path = tablePaths.get(indexOfConnectedPath);
				tablePaths.remove(indexOfConnectedPath);
				tablePaths.add(indexOfNonConnectedPath, path);
				mainIndex = indexOfNonConnectedPath;
			} else {
				mainIndex++;
			}
			
			// No table of the path shares a label with any connected path. The reported path
			// number is 1-based.
			if (!found) {
				throw new ModelHandleException("SaveQueryBuilder_DisconnectedPath", new String [] {String.valueOf(indexOfNonConnectedPath + 1)});
			}
			
			if (mainIndex >= tablePaths.size()) {
				doneCheckingOrder = true;
			}
			
		}
		// A non-head table whose label also appears elsewhere in this or an earlier path is
		// already in the query. Its ON condition moves into WHERE, and it is removed from the
		// path. With two conditions, only the second condition and the last join table are
		// dropped, which keeps the intermediate join.
		for (int i = tablePaths.size() - 1; i >= 0; i--) {
			List<TableQueryInfo> tablePath = tablePaths.get(i);
			List<TableQueryInfo> tableQueryInfosToRemove = new ArrayList<TableQueryInfo>();
			for (int j = tablePath.size() - 1; j > 0; j--) {
				TableQueryInfo tableQueryInfo = tablePath.get(j);
				for (int k = 0; k <= i; k++) {
					List<TableQueryInfo> tablePath1 = tablePaths.get(k);
					for (int l = 0; l < tablePath1.size(); l++) {
						if (!(l == 0 && k > 0)) {
							if (!(k == i && l == j)) {
								TableQueryInfo tableQueryInfo1 = tablePath1.get(l);
								if (tableQueryInfo.equalLabels(tableQueryInfo1)) {
									// Every moved condition gets an " AND " prefix.
									// processTableJoins strips the first one, so this method must
									// run before it.
									whereStr.append(" AND ");
									if (tableQueryInfo.joinOnConditions.size() > 1) {
										whereStr.append(tableQueryInfo.joinOnConditions.get(1));
										tableQueryInfo.joinOnConditions.remove(1);
										tableQueryInfo.joinTables.remove(tableQueryInfo.joinTables.size() - 1);
									} else {
										whereStr.append(tableQueryInfo.joinOnConditions.get(0));
										tableQueryInfosToRemove.add(tableQueryInfo);
									}
								}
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
	 * processTableJoins turns SELECT_ALL into a left join and SWITCH into a flip between left and
	 * right, and marks tables reached through an outer join as OPTIONAL.
	 */
	private static enum JoinType {
		SELECT_ALL,
		SELECT_ALL_FULL,
		SWITCH,
		OPTIONAL
	}
	
	private List<List<TableQueryInfo>> tablePaths;
	
	private int spaceJoin = -2;
	
	private StringBuilder implicitFilters;
	
	private ObjectNode queryBuilderNode = null;
	
	
	private static class TableCoreInfo {
		String tableName;
		String shortTableName;
		TableCoreInfo(String tableName, String shortTableName) {
			this.shortTableName = shortTableName;
			this.tableName = tableName;
		}
		String getTableName() {
			return tableName;
		}
		String getShortTableName() {
			return shortTableName;
		}
		/**
		 * Table name followed by its alias, as used in a JOIN clause.
		 */
		String getCombinedTableName() {
			return tableName + " " + shortTableName;
		}
	}
	

}
