/*
 * Turns query-builder model data into SQL fragments: table aliases, project filters, join ON
 * clauses and column aliases. getTableQueryInfo hands out short aliases T1, T2 and so on, counting
 * with tableIndex and recording each label in tableNames. processProjectsFilter and
 * columnBelongsToUsedTable later read that map, so a table must be registered there before those
 * methods can see it. getLookupTableQueryInfo uses lookupTableNames to reject a relationship used
 * twice. getMetaType resolves "model:type" ids against the metamodel manager; the join builders
 * use it to choose extra conditions such as soft-delete checks and multi-value enum matching.
 */
package com.ibm.team.integration.reporting.model.querybuilder;

import com.ibm.team.integration.reporting.common.configs.AppConfiguration;
import com.ibm.team.integration.reporting.common.exceptions.ModelHandleException;
import com.ibm.team.integration.reporting.common.metamodel.EnumerationValue;
import com.ibm.team.integration.reporting.common.metamodel.IMetaModel;
import com.ibm.team.integration.reporting.common.metamodel.IMetaModelManager;
import com.ibm.team.integration.reporting.common.metamodel.IMetaProperty;
import com.ibm.team.integration.reporting.common.metamodel.IMetaType;
import com.ibm.team.integration.reporting.common.restservices.BaseRestService;
import com.ibm.team.integration.reporting.model.filters.LimitScopeFilterItem;
import com.ibm.team.integration.reporting.model.filters.ReportFilterItems;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.node.ArrayNode;

public class QueryBuilderParser_SQL extends QueryBuilderParser {
	
	/**
	 * Counter behind the generated aliases; it is incremented before use, so the first alias is
	 * "T1".
	 */
	private int tableIndex;
	/**
	 * Maps an original table name to one TableQueryInfo per distinct table label.
	 * processProjectsFilter takes the metamodel id from the first entry of a list.
	 */
	private Map<String, List<TableQueryInfo>> tableNames;
	/**
	 * Counter for lookup-table entries; it is incremented before each new entry is created, so
	 * numbering starts at 1.
	 */
	private int lookupTableIndex;
	/**
	 * Lookup tables already used by joins; each new one is checked against these entries so the
	 * same relationship cannot be added twice.
	 */
	private List<LookupTableQueryInfo> lookupTableNames;
	
	// Indentation used when generating custom joins
	private int spaceJoin	= -2;
	
	/**
	 * Shortens aliases of 30 or more characters for Oracle.
	 */
	private String validateColumnAlias( String sqlQueryAlias)
	{
		// Only an Oracle data source (vendor name compared case-insensitively) has its alias
		// rewritten; every other vendor gets the input back unchanged.
		if ( "oracle".equalsIgnoreCase( getDataSource().getDatabaseVendorName()))
		{
			int len = sqlQueryAlias.length();
			// Keeps the first two characters, inserts "_" and drops the next len-29 characters, so
			// the result is always 30 characters long. For example, len 32 removes 3 characters
			// (indexes 2 to 4) and gives 2 + 1 + 27 = 30; an alias of exactly 30 is also
			// rewritten, to the same length.
			if ( len >= 30)
			{
				int leftIndex = 2; 
				int numCharsToRemove = len - 29;
				int rightIndex = leftIndex + numCharsToRemove;
				sqlQueryAlias = new StringBuilder(sqlQueryAlias.substring(0,leftIndex)).append("_").append(
												  sqlQueryAlias.substring(rightIndex)).toString();
			}
		}
		return sqlQueryAlias;
	} 
	
	private String getGeneratedIDPropertyForMetaType(
			String tableLabel,
			IMetaType metaType) {
		// Only the first DB id property is used; a type without any returns null.
		IMetaProperty[] dbIDs = metaType.getDbIDProperties();
		if (dbIDs!=null && dbIDs.length!=0) {
			String dbIDTableName = QueryBuilderConstants.fixOdsTableName(metaType.getName());
			// Uses the alias already registered for this label, or registers a new one with a null
			// metamodel id.
			TableQueryInfo dbIDtableInfo = getTableQueryInfo(tableLabel, dbIDTableName, null, true);
			String idPropertyName = dbIDs[0].getName();
			// Keeps only the text after the last dot of the property name and qualifies it with
			// the alias, so an id property "A.B.ID" under alias T3 becomes "T3.ID".
			idPropertyName = new StringBuilder(String.valueOf(dbIDtableInfo.shortTableName)).append(QueryBuilderConstants.dot).append(idPropertyName.substring(idPropertyName.lastIndexOf(QueryBuilderConstants.dot)+1, idPropertyName.length())).toString();
			return idPropertyName;
		}
		return null;
	}

	private String toProjectIdLiteral(String projectId) {
		// Parsing and re-printing means only a canonical decimal number reaches the SQL text, e.g.
		// "007" becomes "7". Non-numeric input throws NumberFormatException.
		return Long.toString(Long.parseLong(projectId));
	}

	private void processProjectsFilter(
			JsonNode projectsNode,
			String tableName,
			String shortTableName,
			StringBuilder projectsFilterStr, ReportFilterItems filters)
			throws ModelHandleException {
		// An empty project list returns at once and leaves the builder untouched.
		int numOfProjects = projectsNode.size();
		if (numOfProjects < 1)
			return;
		boolean isConstructing = filters.isBuilding();
		LimitScopeFilterItem dynamicProjectFilter = filters.getGlobalDynamicProjectFilter();
		// At run time, any "ProjectIds" runtime values replace the contents of the passed JSON
		// array in place, so the caller's node is changed too. The cast requires projectsNode to
		// be an array.
		if (!isConstructing) {
			ArrayList<String> projectIds = filters.getRuntimeValues("ProjectIds");
			if (projectIds!=null && projectIds.size()>0) {
				ArrayNode projectsArray = (ArrayNode) projectsNode;
				projectsArray.removeAll();
				for (String projectId : projectIds) {
					projectsArray.add(projectId);
				}
				numOfProjects = projectIds.size();
			}
		}
		boolean hasProjectColumn = false;
		// When the table was never registered, tableLabels is null and hasProjectColumn stays
		// false, so the loop below never touches the null list.
		List<TableQueryInfo> tableLabels = tableNames.get(tableName);
		if (tableLabels!=null && tableLabels.size()>0) {
			// The meta type id is "<metamodelId>:<tableName>", using the first label's metamodel
			// id.
			IMetaType metaType = getMetaType(new StringBuilder(String.valueOf(tableLabels.get(0).metamodelId)).append(":").append(tableName).toString(), metamodelManager);
			if (metaType!=null) {
				// While the filter is being built, the table's type is recorded with the global
				// dynamic project filter.
				if (isConstructing && dynamicProjectFilter!=null) {
					dynamicProjectFilter.addResourceType(metaType);
				}
				// Tries two property ids, each prefixed with "<metamodelId>/". The first is the
				// table name with dots turned to underscores, plus the project column and "__ref";
				// the second is the plain dotted "<table>.<project column>".
				String propertyName = new StringBuilder(String.valueOf(tableName.replace(QueryBuilderConstants.dot, QueryBuilderConstants.underscore))).append(QueryBuilderConstants.underscore).append(QueryBuilderConstants.projectIdColumn).append("__ref").toString();
				hasProjectColumn = metaType.getProperty(new StringBuilder(String.valueOf(tableLabels.get(0).metamodelId)).append("/").append(propertyName).toString(), null, true) != null;
				if (!hasProjectColumn) {
					propertyName = new StringBuilder(String.valueOf(tableName)).append(QueryBuilderConstants.dot).append(QueryBuilderConstants.projectIdColumn).toString();
					hasProjectColumn = metaType.getProperty(new StringBuilder(String.valueOf(tableLabels.get(0).metamodelId)).append("/").append(propertyName).toString(), null, true) != null;
				}
			}
		}
		if (hasProjectColumn) {
			for (int i=0; i<tableLabels.size(); i++) {
				TableQueryInfo tableQueryInfo = tableLabels.get(i);
				// Only labels whose alias equals shortTableName get a condition; other uses of the
				// same table are skipped.
				if ((tableQueryInfo.shortTableName).equals(shortTableName)) {
					String projectField = new StringBuilder(String.valueOf(tableQueryInfo.shortTableName)).append(QueryBuilderConstants.dot).append(QueryBuilderConstants.projectIdColumn).toString();
					if (dynamicProjectFilter!=null)
						dynamicProjectFilter.addProjectField(projectField);
					// Several ids give "<alias>.<project column> IN (12, 5)"; exactly one id gives
					// "<alias>.<project column> = 12". Every id is also passed to the dynamic
					// filter when there is one.
					if (numOfProjects!=1) {
						projectsFilterStr.append(projectField).append(" IN (");				
						for (int j=0; j<numOfProjects; j++) {
							String projectId = projectsNode.get(j).getTextValue();
							projectsFilterStr.append(toProjectIdLiteral(projectId));
							if (j<numOfProjects-1)
								projectsFilterStr.append(", ");
							if (dynamicProjectFilter!=null)
								dynamicProjectFilter.addValue(projectId);
						}
						projectsFilterStr.append(")");
					} else {
						String projectId = projectsNode.get(0).getTextValue();
						projectsFilterStr.append(projectField).append(" = ").append(toProjectIdLiteral(projectId));
						if (dynamicProjectFilter!=null)
							dynamicProjectFilter.addValue(projectId);
					}
					// Each condition ends with " AND\n  " so that later conditions can follow; the
					// trailing connector is cut below.
					projectsFilterStr.append(" AND\n  ");
				}
			}
		}
		// Deletes the last 6 characters. After a trailing " AND\n  " this removes "AND\n  " and
		// leaves the last condition followed by a single space.
		if (projectsFilterStr.length()>5)
			projectsFilterStr.delete(projectsFilterStr.length()-6, projectsFilterStr.length());
	}

	private void generateCustomJoin( String resTableName,
									 String shortTableNameForResource,
									 IMetaProperty metaProperty,
									 String tableName,
									 String shortTableName,
									 String rootShortTableName,
									 String joinType,
									 int joinIndex,
									 StringBuilder joinCondition,
									 boolean checkMultiVal)
	{
		// Writes "<joinType><table> <alias>", then "ON " on the next line. joinType is appended
		// with no separator, so it must carry its own spacing.
		addSpaces(joinCondition, spaceJoin);
		joinCondition.append(joinType).append(resTableName).append(" ").
		append(shortTableNameForResource).append(QueryBuilderConstants.newLine);
		addSpaces(joinCondition, spaceJoin);
		joinCondition.append("ON ");
		// joinIndex picks one join pair from the property's join list; each entry is a String
		// array of at least two column references.
		String[] joins = (String[]) metaProperty.getJoins().get(joinIndex);
		
		/*
		* JOIN CONDITION
		*/
		if (joins[0].indexOf(resTableName) == 0)
		{
			// Multi-value enum columns are matched by looking for the value wrapped in '|'
			// characters inside the source column, rather than by equality.
			if(checkMultiVal && metaProperty.getEnumPropertyKind()==IMetaProperty.EnumPropertyKind.MULTI_VALUES)
			{
				String dbVendor = getDataSource().getDatabaseVendorName().trim();
				// For db2z, one OR-ed alternative is built per possible enum value: "<col> LIKE
				// '%|<name>|%' AND <resource col>='<label>'". The whole list is wrapped in
				// parentheses.
				if ("db2z".equalsIgnoreCase(dbVendor))
				{
					joinCondition.append("(");
					StringBuilder enumCondition = new StringBuilder();
					List<EnumerationValue> enumValues = metaProperty.getListOfPossibleValues(null, null, false, false, new BaseRestService());
					for (EnumerationValue enumVal : enumValues)
					{
						if (enumCondition.length() > 0)
						{
							enumCondition.append(" OR ").append(QueryBuilderConstants.newLine);
							addSpaces(enumCondition, spaceJoin);
						}
						enumCondition.append(joins[1].replace(tableName, shortTableName));
						enumCondition.append(" LIKE '%|");
						enumCondition.append((String)enumVal.properties.get("name"));	//$NON-NLS-1$
						enumCondition.append("|%'");	
						enumCondition.append(" AND ");
						enumCondition.append(metaProperty.getColumn().replace(resTableName, shortTableNameForResource));
						enumCondition.append("=");
						enumCondition.append("'").append(enumVal.getLabel(null)).append("'");
					}
					joinCondition.append(enumCondition.toString());
					joinCondition.append(")");
				}
				else
				{
					joinCondition.append(joins[1].replace(tableName, shortTableName));
					// Derby concatenates with ||, e.g. "T2.COL LIKE '%|' || T5.ID || '|%'". Other
					// vendors nest the two-argument CONCAT to build the same '%|value|%' pattern.
					if ("derby".equalsIgnoreCase(dbVendor))
					{
						joinCondition.append(" LIKE '%|' || ");
					}
					else
					{
						joinCondition.append(" LIKE CONCAT(CONCAT('%|',");
					}
					joinCondition.append(joins[0].replace(resTableName, shortTableNameForResource));
					if ("derby".equalsIgnoreCase(dbVendor))
					{
						joinCondition.append(" || '|%'");
					}
					else
					{
						joinCondition.append("), '|%')");
					}
				}
			}
			else
			{
				// Single-valued joins are a plain equality, with each side's table name replaced
				// by its alias.
				joinCondition.append(joins[0].replace(resTableName, shortTableNameForResource));
				joinCondition.append("=");
				joinCondition.append(joins[1].replace(tableName, shortTableName));
			}
			// A join with more than two entries adds "AND <joins[2]> = <root alias>.<joins[3]>",
			// so such arrays must hold at least four elements.
			if(joins.length>2)
			{
				joinCondition.append(" AND ");
				joinCondition.append(joins[2].replace(resTableName, shortTableNameForResource));
				joinCondition.append("=");
				joinCondition.append(rootShortTableName+"."+joins[3]);
			}
		}
		else
		{
			joinCondition.append(joins[1].replace(resTableName, shortTableNameForResource));
			joinCondition.append("=");
			joinCondition.append(joins[0].replace(tableName, shortTableName));
		}
	}

	/**
	 * Returns true only if this table name was registered under exactly this label; an unknown
	 * table name gives false.
	 */
	private boolean columnBelongsToUsedTable(String tableName, String tableLabel) {
		List<TableQueryInfo> tableLabels = tableNames.get(tableName);
		if (tableLabels==null) return false;
		for (TableQueryInfo label : tableLabels) {
			if (label.getTableLabel().equals(tableLabel)) return true;
		}
		return false;
	}

	/**
	 * Shorthand that never forces a new alias.
	 */
	private TableQueryInfo getTableQueryInfo(String tableLabel, String origTableName, String metamodelId, 
			boolean returnExisting) {
		return getTableQueryInfo(tableLabel, origTableName, metamodelId, false, returnExisting);
	}
	
	/**
	 * The list for origTableName is created and stored even when the method only looks something
	 * up.
	 */
	private TableQueryInfo getTableQueryInfo(String tableLabel, String origTableName, String metamodelId, 
			boolean forceNewName, boolean returnExisting) {
		boolean exists = true;
		List<TableQueryInfo> labels = tableNames.get(origTableName);
		if (labels==null) {
			labels = new ArrayList<TableQueryInfo>();
			tableNames.put(origTableName, labels);
		}
		String thisTableLabelShortName = null;
		// With forceNewName the search is skipped, so a fresh alias is always created and added. A
		// null tableLabel never equals a stored label, so it also always gets a fresh alias.
		if (!forceNewName) {
			for (TableQueryInfo tableLabelShortName : labels) {
				if (tableLabelShortName.getTableLabel().equals(tableLabel)) {
					// returnExisting gives back the stored instance. Otherwise the found alias is
					// copied into a new TableQueryInfo that is returned but not added, because
					// exists stays true.
					if (returnExisting)
						return tableLabelShortName;
					thisTableLabelShortName = tableLabelShortName.getShortTableName();
					break;
				} 
			}
		}
		if (thisTableLabelShortName == null) {
			tableIndex++;
			thisTableLabelShortName = new StringBuilder("T").append(tableIndex).toString();
			exists = false;
		}
		// An unlabelled table takes its own alias as its label, e.g. "T4".
		if (tableLabel==null) tableLabel = thisTableLabelShortName;
		TableQueryInfo tableLabelShortName = new TableQueryInfo(tableLabel, origTableName, thisTableLabelShortName, metamodelId);
		if (!exists)
			labels.add(tableLabelShortName);
		return tableLabelShortName;
	}

	private LookupTableQueryInfo getLookupTableQueryInfo(String lookupTableName, String joinTable1, String joinTable2, String domainTableName, String targetTableName) throws ModelHandleException {
		// Any registered entry whose matches accepts this lookup table and join-table pair aborts
		// with a ModelHandleException that names the domain and target tables.
		for (LookupTableQueryInfo lookupTableInfo : lookupTableNames) {
			if (lookupTableInfo.matches(lookupTableName, joinTable1, joinTable2))
				throw new ModelHandleException("SaveQueryBuilder_SameRelationshipTwice", new String[] {domainTableName, targetTableName});
		}
		lookupTableIndex++;
		LookupTableQueryInfo newLookupTableInfo = new LookupTableQueryInfo(lookupTableName, joinTable1, joinTable2, lookupTableIndex);
		lookupTableNames.add(newLookupTableInfo);
		return newLookupTableInfo;
	}
	
	@Override
	protected IMetaType getMetaType(String domainId, IMetaModelManager metaModelManager) throws ModelHandleException {
		IMetaType metaType = null;
		// domainId must look like "model:type". A missing colon or a colon at index 0 returns
		// null, as does an unknown metamodel. "M:A.B" looks up metamodel "M/" and then type URI
		// "M/A.B".
		int colon = domainId.indexOf(":");
		if (colon>0) {
			IMetaModel metaModel = metaModelManager.getMetaModel(getDataSource(), new StringBuilder(String.valueOf(domainId.substring(0, colon))).append("/").toString());
			if (null!=metaModel) {
				metaType = (metaModel).getTypeByURI(domainId.replace(":", "/"));
			}
		}
		return metaType;
	}

	private String getOneJoin(String[] joins, String joinTable1, String joinTable2, String domainTableName, String domainTableShortName, String joinedTable, String joinedTableShortName, String targetTableName, String targetTableShortName, String metamodelId) throws ModelHandleException {
		// Each side may hold alternatives separated by " OR ". Only the first two alternatives of
		// a side are used.
		String[] joinPart1 = joins[0].split(" OR ");
		String[] joinPart2 = joins[1].split(" OR ");
		
		String oneJoin_partOne, oneJoin_partTwo;
		String oneJoin_part3 = null;
		// When joinTable1 carries the alias marker, part one drops the marker and rewrites the
		// underscored target-table prefix to the target alias. A second alternative on side two is
		// added as "OR <part one> = <alternative>".
		if (joinTable1.endsWith(QueryBuilderConstants.alias)) {
			String tempTargetTableName = targetTableName.replace(QueryBuilderConstants.dot, QueryBuilderConstants.underscore);
			oneJoin_partOne = joinPart1[0].replace(QueryBuilderConstants.alias, "").replace(new StringBuilder(String.valueOf(tempTargetTableName)).append(QueryBuilderConstants.dot).toString(), new StringBuilder(String.valueOf(targetTableShortName)).append(QueryBuilderConstants.dot).toString());
			oneJoin_partTwo = getShortNameForJoin(joinPart2[0], domainTableName, domainTableShortName, joinedTable, joinedTableShortName, targetTableName, targetTableShortName);
			if (joinPart2.length>1) {
				String oneJoin_partTwoOr = getShortNameForJoin(joinPart2[1], domainTableName, domainTableShortName, joinedTable, joinedTableShortName, targetTableName, targetTableShortName);
				oneJoin_partTwo = new StringBuilder(String.valueOf(oneJoin_partTwo)).append(" OR ").append(oneJoin_partOne).append(" ").append("=").append(" ").append(oneJoin_partTwoOr).toString();
			}
		} else if (joinTable2.endsWith(QueryBuilderConstants.alias)) {
			String tempTargetTableName = targetTableName.replace(QueryBuilderConstants.dot, QueryBuilderConstants.underscore);
			// The target prefix is matched in its underscored form if joins[1] contains it,
			// otherwise in its original dotted form.
			if (joins[1].contains(tempTargetTableName)) {
				oneJoin_partTwo = joinPart2[0].replace(QueryBuilderConstants.alias, "").replace(new StringBuilder(String.valueOf(tempTargetTableName)).append(QueryBuilderConstants.dot).toString(), new StringBuilder(String.valueOf(targetTableShortName)).append(QueryBuilderConstants.dot).toString());
			} else {
				oneJoin_partTwo = joinPart2[0].replace(QueryBuilderConstants.alias, "").replace(new StringBuilder(String.valueOf(targetTableName)).append(QueryBuilderConstants.dot).toString(), new StringBuilder(String.valueOf(targetTableShortName)).append(QueryBuilderConstants.dot).toString());
			}
			oneJoin_partOne = getShortNameForJoin(joinPart1[0], domainTableName, domainTableShortName, joinedTable, joinedTableShortName, targetTableName, targetTableShortName);
			if (joinPart1.length>1) {
				String oneJoin_partOneOr = getShortNameForJoin(joinPart1[1], domainTableName, domainTableShortName, joinedTable, joinedTableShortName, targetTableName, targetTableShortName);
				// domainProperty is the column after the last dot of part two. It is compared
				// between domain and target rows below.
				String domainProperty = oneJoin_partTwo.substring(oneJoin_partTwo.lastIndexOf(QueryBuilderConstants.dot)+1, oneJoin_partTwo.length());
				oneJoin_partTwo = new StringBuilder(String.valueOf(oneJoin_partTwo)).append(" OR ").append(oneJoin_partOneOr).append(" ").append("=").append(" ").append(oneJoin_partTwo).toString();
				IMetaType domainType = getMetaType(new StringBuilder(String.valueOf(metamodelId)).append(":").append(domainTableName).toString(), metamodelManager);
				IMetaType targetType = getMetaType(new StringBuilder(String.valueOf(metamodelId)).append(":").append(targetTableName).toString(), metamodelManager);
				// If both the domain and target types define that column, the OR group is
				// parenthesised and "AND <domain alias>.<col> <> <target alias>.<col>" is
				// appended, giving "((a = b OR c = b) AND d.x <> t.x)". This rules out pairs whose
				// rows share that value.
				if (domainType!=null && targetType!=null) {
					if (domainType.getProperty(new StringBuilder(String.valueOf(domainType.getURI())).append(QueryBuilderConstants.dot).append(domainProperty).toString(), null, true)!=null &&
						targetType.getProperty(new StringBuilder(String.valueOf(targetType.getURI())).append(QueryBuilderConstants.dot).append(domainProperty).toString(), null, true)!=null) {
						oneJoin_partOne = new StringBuilder(String.valueOf(QueryBuilderConstants.openBrace)).append(oneJoin_partOne).toString();
						oneJoin_partTwo = new StringBuilder(String.valueOf(oneJoin_partTwo)).append(QueryBuilderConstants.closedBrace).append(" AND ").append(domainTableShortName).append(QueryBuilderConstants.dot).append(domainProperty).append(" <> ").append(targetTableShortName).append(QueryBuilderConstants.dot).append(domainProperty).toString();
					}
				}
			}
		} else {
			oneJoin_partOne = getShortNameForJoin(joinPart1[0], domainTableName, domainTableShortName, joinedTable, joinedTableShortName, targetTableName, targetTableShortName);
			oneJoin_partTwo = getShortNameForJoin(joinPart2[0], domainTableName, domainTableShortName, joinedTable, joinedTableShortName, targetTableName, targetTableShortName);
			// A second alternative on either side is folded into part two as an extra "OR x = y"
			// equality.
			if (joinPart1.length>1) {
				String oneJoin_partOneOr = getShortNameForJoin(joinPart1[1], domainTableName, domainTableShortName, joinedTable, joinedTableShortName, targetTableName, targetTableShortName);
				oneJoin_partTwo = new StringBuilder(String.valueOf(oneJoin_partTwo)).append(" OR ").append(oneJoin_partOneOr).append(" ").append("=").append(" ").append(oneJoin_partTwo).toString();
			}
			if (joinPart2.length>1) {
				String oneJoin_partTwoOr = getShortNameForJoin(joinPart2[1], domainTableName, domainTableShortName, joinedTable, joinedTableShortName, targetTableName, targetTableShortName);
				oneJoin_partTwo = new StringBuilder(String.valueOf(oneJoin_partTwo)).append(" OR ").append(oneJoin_partOne).append(" ").append("=").append(" ").append(oneJoin_partTwoOr).toString();
			}
			// When soft-deleted records are hidden and the metamodel id does not already contain
			// "UTILITIES_", the joined table is looked up in the "UTILITIES_"-prefixed metamodel.
			// If it has an ISSOFTDELETED property, "<joined alias>.ISSOFTDELETED = 0" is added.
			if (!AppConfiguration.getInstance().softDeleteRecordsAreVisible()) {
				if (metamodelId!=null && !metamodelId.contains("UTILITIES_")) {
					String qualifiedJoinedTable = new StringBuilder("UTILITIES_").append(metamodelId).append(":").append(joinedTable).toString();
					IMetaType joinedTableType = getMetaType(qualifiedJoinedTable, metamodelManager);
					if (joinedTableType!=null) {
						String propertyId = new StringBuilder(String.valueOf(qualifiedJoinedTable)).append(QueryBuilderConstants.dot).append("ISSOFTDELETED").toString();
						// Property ids use "/" where the qualified type id uses ":", so the colon
						// is swapped before the lookup.
						IMetaProperty softDeleteProp = joinedTableType.getProperty(propertyId.replace(":", "/"), null, true);
						if (softDeleteProp!=null) {
							oneJoin_part3 = new StringBuilder(String.valueOf(joinedTableShortName)).append(QueryBuilderConstants.dot).append("ISSOFTDELETED").append(" = 0").toString();
						}
					}
				}
			}
		}
		// The main equality is wrapped in the open and close brace constants. The soft-delete
		// check and any extra pair are then appended with AND.
		String joinResult = new StringBuilder(String.valueOf(QueryBuilderConstants.openBrace)).append(oneJoin_partOne).append(" ").append("=").append(" ").append(oneJoin_partTwo).append(QueryBuilderConstants.closedBrace).toString();
		if (oneJoin_part3!=null)
			joinResult = new StringBuilder(String.valueOf(joinResult)).append(" ").append(QueryBuilderConstants.AND).append(" ").append(oneJoin_part3).toString();
		// A four-element join adds "AND <joins[2]> = <joins[3]>" after both sides are rewritten to
		// aliases.
		if (joins.length==4 && joins[2]!=null && joins[3]!=null) {
			String oneJoin_part4 = getShortNameForJoin(joins[2], domainTableName, domainTableShortName, joinedTable, joinedTableShortName, targetTableName, targetTableShortName);
			String oneJoin_part5 = getShortNameForJoin(joins[3], domainTableName, domainTableShortName, joinedTable, joinedTableShortName, targetTableName, targetTableShortName);
			joinResult = new StringBuilder(String.valueOf(joinResult)).append(" ").append(QueryBuilderConstants.AND).append(" ").append(oneJoin_part4).append(" ").append("=").append(" ").append(oneJoin_part5).toString();
		}
		return joinResult;
	}
	
}
