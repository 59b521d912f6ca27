/*
 * Builds SQL text pieces from a query-builder JSON description. processPath walks one path's
 * conditions and resolves each relationship id to metamodel properties. It turns them into a chain
 * of table records that carry aliases, join tables, join conditions, join types and implicit
 * unassigned filters. getMultiLinkTypeJoins merges several relationship ids into a single join
 * list. processFilterGroup renders a nested filter group as an indented, parenthesised boolean
 * expression. Results build up in the shared tablePaths and pathNames lists, and aliases come from
 * inherited helpers such as getTableQueryInfo and getLookupTableQueryInfo.
 */
package com.ibm.team.integration.reporting.model.querybuilder;

import com.ibm.team.integration.reporting.common.exceptions.ModelHandleException;
import com.ibm.team.integration.reporting.common.metamodel.IMetaProperty;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.node.ObjectNode;

public class QueryBuilderParser_SQL extends QueryBuilderParser  {
	
	
	/**
	 * processPath only ever assigns SELECT_ALL, and only when a condition has a leftJoin or
	 * notExists flag.
	 */
	private static enum JoinType {
		SELECT_ALL, SELECT_ALL_FULL,
		SWITCH, OPTIONAL
	}

	/**
	 * Pairs a table name with its alias so that a table record can list the extra tables it joins
	 * in.
	 */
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
		 * Joins name and alias with one space, so ("ITEMS", "t2") gives "ITEMS t2".
		 */
		String getCombinedTableName() {
			return new StringBuilder(String.valueOf(tableName)).append(" ").append(shortTableName).toString();
		}
	}
	
	/**
	 * One table chain per processed path, holding the start table followed by each condition's
	 * target. A path is added only when its chain is non-empty.
	 */
	private List<List<TableQueryInfo>> tablePaths;
	/**
	 * Gets an entry on every processPath call, either the path's name or its 1-based position,
	 * even when no chain is added to tablePaths.
	 */
	private List<String> pathNames;

	/**
	 * Merges the joins of several properties that must start from the same column as the first
	 * property's first join. Each first join is cloned into the result. The distinct first columns
	 * of each second join are ORed into one final join that ends at the first property's target
	 * column. For example, [[T.x, L.a], [L.b, U.id]] and [[T.x, M.a], [M.b, U.id]] give [[T.x,
	 * L.a], [T.x, M.a], ["L.b OR M.b", U.id]], with the OR order set by the HashSet. A differing
	 * start or any exception, such as a property with fewer than two joins, yields null.
	 */
	private static List<String[]>	getMultiLinkTypeJoins(
			IMetaProperty[] metaProperties) {

		List<String[]> firstJoins = metaProperties[0].getJoins();
		String tableName = firstJoins.get(0)[0];
		
		List<String[]> mergedJoins = new ArrayList<String[]>();
		HashSet<String>	 lastJoinIds = new HashSet<String>();

		try {
			for (IMetaProperty metaProperty : metaProperties) {
				List<String[]> joins = metaProperty.getJoins();
				// Merging is only possible when every property leaves from the same column, so a
				// single mismatch rejects the whole set.
				if (!tableName.equals( joins.get(0)[0]) )
					return null;
					
				
				mergedJoins.add((String[]) joins.get(0).clone());
				lastJoinIds.add(joins.get(1)[0]);
			}

			Iterator<String> iterator = lastJoinIds.iterator();
			String lastJoinIdsString = iterator.next();
			while (iterator.hasNext()) {
				lastJoinIdsString = new StringBuilder(String.valueOf(lastJoinIdsString)).
					append(" OR ").append(iterator.next()).toString();
			}
	
			mergedJoins.add(new String [] {lastJoinIdsString, firstJoins.get(1)[1]});
		} catch (Exception e) {
			return null;
		}
		return mergedJoins;
	}

	/**
	 * Appends to tablePaths one chain in which index 0 is the first condition's domain table and
	 * index j+1 is condition j's target. The second loop relies on this alignment to map condition
	 * j onto tables j and j+1. An id that resolves to several properties and cannot be merged
	 * throws ModelHandleException.
	 */
	private void processPath(JsonNode node, int pathIdx, int numberOfPathsGroups) throws ModelHandleException {
		JsonNode path = node;
		JsonNode conditions = path.get(QueryBuilderConstants.conditions);
		JsonNode pathNameNode = path.get(QueryBuilderConstants.name);
		if (pathNameNode != null)
			pathNames.add(pathNameNode.getTextValue());
		else
			pathNames.add(String.valueOf(pathIdx + 1));
		List<TableQueryInfo> tablePath = new ArrayList<TableQueryInfo>();
		for (int j = 0; j < conditions.size(); j++) {

			JsonNode condition = conditions.get(j).get(QueryBuilderConstants.condition);
			String domain = condition.get(QueryBuilderConstants.domain).getTextValue();
			if (condition.get(QueryBuilderConstants.id) != null ) {
				String idString = condition.get(QueryBuilderConstants.id).getTextValue();
				// Comma-separated ids describe alternative relationships. A null id gives an empty
				// array, so the condition adds no tables at all.
				String [] propertyIds = idString != null ? idString.split(",") : new String[0];
				String domainTableName = null;
				String targetTableName = null;
				String targetTypeURI = null;
				List<String[]> listOfJoins = null;
				boolean multiTypeJoin = false;
				
				if (propertyIds.length == 1) {
					IMetaProperty metaProperty = getMetaProperty(domain,  propertyIds[0]);
					domainTableName = metaProperty.getOwner().getURI();
					listOfJoins = metaProperty.getJoins();
					targetTableName = metaProperty.getTypeURI();
					targetTypeURI = metaProperty.getType().getURI();
				} else if (propertyIds.length > 1) {
					multiTypeJoin = true;
					IMetaProperty[] metaProperties = new IMetaProperty[propertyIds.length];
					for (int i = 0; i < propertyIds.length; i++) {  
						metaProperties[i] = getMetaProperty(domain, propertyIds[i]);
					}
					
					domainTableName = metaProperties[0].getOwner().getURI();
					targetTableName = metaProperties[0].getTypeURI();
					targetTypeURI = metaProperties[0].getType().getURI();
					listOfJoins = getMultiLinkTypeJoins(metaProperties);
					if (listOfJoins == null)
						throw new ModelHandleException("SaveQueryBuilder_IncompatibleRelationships", new String[] {idString});
				}
				if (domainTableName != null && listOfJoins != null) {								
									
					/*** domain Table ***/
					String domainMetamodelId = domainTableName.substring(0, domainTableName.indexOf("/"));
					domainTableName = QueryBuilderConstants.fixOdsTableName(domainTableName.substring(domainTableName.indexOf("/")+1));
	
					TableQueryInfo domainTableQueryInfo = getTableQueryInfo(
							condition.get(QueryBuilderConstants.domainLabel).getTextValue(),
							domainTableName, domainMetamodelId, false);
					String domainTableShortName = domainTableQueryInfo.getShortTableName();
					// Only the first condition contributes its domain table, because each later
					// condition's domain is the previous target already in the chain.
					if (j == 0) {
						tablePath.add(domainTableQueryInfo);
					}
					
					String targetMetamodelId = targetTypeURI.substring(0, targetTypeURI.indexOf("/"));
					targetTableName = QueryBuilderConstants.fixOdsTableName(targetTableName.substring(targetTableName.indexOf("/")+1));
									
					String targetTableLabel  =  condition.get(QueryBuilderConstants.targetLabel).getTextValue();
					TableQueryInfo targetInfoRec =  getTableQueryInfo(targetTableLabel, targetTableName, targetMetamodelId, false);
				
					String targetTableShortName = targetInfoRec.getShortTableName();

					tablePath.add(targetInfoRec);
					boolean isLookupJoin = false;
					boolean isDomainJoin = false;
					String joinedTable = null;
					String joinedTableShortName = null;
					
					String domainJoinStr = "";
					String targetJoinStr = "";		
														

					// Each join is a pair of "table.column" expressions, possibly ORed. The table
					// is taken from the first alternative, cut before the last dot.
					for (int k = 0; k < listOfJoins.size(); k++) {										
						String[] joins = listOfJoins.get(k);
						String joins1 = joins[0].split(" OR ")[0];
						String joinTable1 = joins1.substring(0, joins1.lastIndexOf(QueryBuilderConstants.dot)).trim();
						String joins2 = joins[1].split(" OR ")[0];
						String joinTable2 = joins2.substring(0, joins2.lastIndexOf(QueryBuilderConstants.dot)).trim();
						LookupTableQueryInfo lookupTableQueryInfo = null;
						// The first join decides the join style. A join between domain and target,
						// in either order or through an alias table, joins the target directly.
						// Any other first join goes through an intermediate lookup table named by
						// the side that is neither domain nor target.
						if (k == 0) {
							if ((joinTable1.equals(domainTableName) && joinTable2.equals(targetTableName)) ||
								(joinTable2.equals(domainTableName) && joinTable1.equals(targetTableName)) ||
								(joinTable1.endsWith("_alias")) ||
								(joinTable2.endsWith("_alias"))) {
									joinedTable = targetTableName;
									joinedTableShortName = targetInfoRec.getShortTableName();
							} else {
								isLookupJoin = true;
								if (joinTable1.equals(domainTableName) || joinTable1.equals(targetTableName)) {
									joinedTable = joinTable2;
									isDomainJoin = joinTable1.equals(domainTableName);
								} else {
									joinedTable = joinTable1;
									isDomainJoin = joinTable2.equals(domainTableName);
								}
								lookupTableQueryInfo = getLookupTableQueryInfo(joinedTable, domainTableShortName, targetTableShortName, domainTableQueryInfo.getTableLabel(), targetTableLabel);
								joinedTableShortName = lookupTableQueryInfo.getShortTableName();
							}
							targetInfoRec.addJoinTable(new TableCoreInfo(joinedTable, joinedTableShortName));
							String oneJoin = getOneJoin(joins, joinTable1, joinTable2, 
									domainTableName, domainTableShortName, 
									joinedTable, joinedTableShortName, 
									targetTableName, targetTableShortName, targetInfoRec.metamodelId);	
								// Direct joins attach their condition to the target. Lookup joins
								// collect it on the domain side or the target side of the lookup
								// table.
								if (!isLookupJoin)
									targetInfoRec.addJoinOnCondition(oneJoin);
								else if (isDomainJoin)
									domainJoinStr += oneJoin;
								else
									targetJoinStr += oneJoin;
								
								
						} else {
								String oneJoin = getOneJoin(joins, joinTable1, joinTable2, 
									domainTableName, domainTableShortName, joinedTable, joinedTableShortName, targetTableName, targetTableShortName, 
									targetInfoRec.metamodelId);
								
								// Later direct conditions are passed with an AND prefix at index
								// 0.
								if (!isLookupJoin)
									targetInfoRec.addJoinOnCondition(0, "\n    AND " + oneJoin);
								else {
									// Domain-side conditions of a merged multi-id join are ORed
									// because they are alternatives; all other extra conditions
									// are ANDed.
									isDomainJoin =  (joinTable1.equals(domainTableName) || joinTable2.equals(domainTableName));
									if (isDomainJoin) {
										if (domainJoinStr.length() == 0)
											domainJoinStr = oneJoin;
										else {
											if (multiTypeJoin)
												domainJoinStr += "\n    OR " + oneJoin;
											else
												domainJoinStr += "\n    AND " + oneJoin;
										}
									} else {
										if (targetJoinStr.length() == 0)
											targetJoinStr = oneJoin;
										else
											targetJoinStr += "\n    AND " + oneJoin;											
									}
								}
						}											
					}
					// Order matters here: the lookup table, already added, is joined on the domain
					// conditions, and then the target table is added with the target conditions.
					if (isLookupJoin) {
						targetInfoRec.addJoinOnCondition(domainJoinStr);
						targetInfoRec.addJoinTable(new TableCoreInfo(targetTableName, targetTableShortName));
						targetInfoRec.addJoinOnCondition(targetJoinStr);
					}

				} 
			} else {
				// Without an id, the domain has the form "metamodelId:table" and is split at the
				// first colon.
				String domainTable = QueryBuilderConstants.fixOdsTableName(domain.substring(domain.indexOf(":")+1));
				TableQueryInfo tableQueryInfo = getTableQueryInfo(
						condition.get(QueryBuilderConstants.domainLabel).getTextValue(),
						domainTable, domain.substring(0, domain.indexOf(":")), false);
				tablePath.add(tableQueryInfo);
			}
		}
		if (tablePath.size() > 0) {
			//add implicit filter on the first table
			addUnassignedFilterToRequiredProperty(tablePath.get(0).metamodelId,  tablePath.get(0).tableName,  tablePath.get(0).shortTableName, true);
			
			for (int j = 0; j < tablePath.size() -1; j++) {
				//grab join types
				int conditionIndex = j == tablePath.size() - 1 ? tablePath.size() - 2 : j;
				JsonNode condition = conditions.get(conditionIndex).get(QueryBuilderConstants.condition);							

				// A leftJoin or notExists flag on condition j marks source table j as SELECT_ALL.
				// A notExists or innerJoin flag also filters target table j+1, with the flag set
				// to false or true respectively.
				if (condition.get(QueryBuilderConstants.leftJoin) != null) {
					tablePath.get(j).setJoinType(JoinType.SELECT_ALL);
				} else if (condition.get(QueryBuilderConstants.notExists) != null) {
					tablePath.get(j).setJoinType(JoinType.SELECT_ALL);
					//add 'unassigned' filter to the target table (the one that follows a source)
					addUnassignedFilterToRequiredProperty(tablePath.get(j + 1).metamodelId,  tablePath.get(j +1).tableName,  tablePath.get(j +1).shortTableName, false);
				} else if (condition.get(QueryBuilderConstants.innerJoin) != null) {
					addUnassignedFilterToRequiredProperty(tablePath.get(j + 1).metamodelId,  tablePath.get(j +1).tableName,  tablePath.get(j +1).shortTableName, true);
				}
			}
			tablePaths.add(tablePath);
		} 	
	}
	
	/**
	 * Writes the group into filterStr only if at least one child produced text, so a group whose
	 * filters all yield nothing leaves no empty braces. Children are indented two spaces deeper
	 * than the group's own brace.
	 */
	private void processFilterGroup(ObjectNode group, int space, StringBuilder filterStr, boolean topGroup, List<String> extraJoins, boolean filterInnerJoin) throws ModelHandleException {
		int origSpace = space;
		String operation = group.get(QueryBuilderConstants.operation).getTextValue();
		JsonNode filtersAndGroups = group.get(QueryBuilderConstants.filtersAndGroups);
		StringBuilder tempStr = new StringBuilder();
		addSpaces(tempStr, space);
		space += 2;
		if (filtersAndGroups != null) {
			int numberOfFiltersGroups = filtersAndGroups.size();

			// A group without entries returns before the opening brace is written, so filterStr
			// stays unchanged.
			if (numberOfFiltersGroups ==  0)
				return;
			tempStr.append(QueryBuilderConstants.openBrace); 			
			if (!topGroup)
				tempStr.append('\n');
			boolean firstProcessed = false;

			for (int i = 0; i < numberOfFiltersGroups; i++) {
				JsonNode node = filtersAndGroups.get(i).get(QueryBuilderConstants.filter);
				if (node != null) {
					// firstProcessed tells the filter whether an earlier sibling has already been
					// written, and a non-null result counts this filter as written.
					FilterTableInfo info = processIndividualFilterNode(node, space, extraJoins, tempStr, operation, firstProcessed, false, false, filterInnerJoin);
					if (info != null) {
						firstProcessed = true;
					}
				} else {
					node = filtersAndGroups.get(i).get(QueryBuilderConstants.group);
					if (node != null) {
						if (!isEmptyGroup(node)) {
							StringBuilder filterStrTemp = new StringBuilder();
							processFilterGroup((ObjectNode) node, space, filterStrTemp, false, extraJoins, filterInnerJoin);
							// A nested result of two characters or fewer holds no real condition
							// and is dropped.
							if (filterStrTemp.length() > 2) {
								//check if prev op was included
								if (tempStr.toString().trim().length() > 1 && tempStr.charAt(tempStr.length() - 2) != '(' ) {
									tempStr.append(" ").append(getSqlOperation(operation)).append(QueryBuilderConstants.newLine);
								}
								tempStr.append(filterStrTemp);
								firstProcessed = true;
							}
						}
					}
				}
			}
			
			tempStr.append(QueryBuilderConstants.newLine);
			// The closing brace returns to the group's own indentation, not the children's deeper
			// one.
			addSpaces(tempStr, origSpace);			
			tempStr.append(QueryBuilderConstants.closedBrace);
			if (firstProcessed)
				filterStr.append(tempStr);
		}
	}
	
	/**
	 * Returned by processIndividualFilterNode for a filter that was written. Only the property is
	 * kept, and the shortTableName argument is not stored.
	 */
	private static class FilterTableInfo {
		public IMetaProperty metaProperty;
		
		FilterTableInfo( String shortTableName, IMetaProperty metaProperty) {
			this.metaProperty = metaProperty;
		}
	}
}
