/*
 * Turns a query builder's JSON description into SQL. It resolves each node's property against
 * metamodel types and picks the kind of filter to apply, then writes SQL fragments for values that
 * mean "unassigned". The static getRuntimeQuery is the runtime entry point: it takes the metamodel
 * and locale from the current servlet request, builds an instance and hands off to fromJsonToSql.
 * Fragments for required properties collect in the per-instance implicitFilters buffer. Small
 * nested holders describe tables, their aliases, joins and lookup tables.
 */
package com.ibm.team.integration.reporting.model.querybuilder;

import com.ibm.team.integration.reporting.common.beans.UserAccountBean;
import com.ibm.team.integration.reporting.common.exceptions.ModelHandleException;
import com.ibm.team.integration.reporting.common.metamodel.IMetaModelManager;
import com.ibm.team.integration.reporting.common.metamodel.IMetaProperty;
import com.ibm.team.integration.reporting.common.metamodel.IMetaType;
import com.ibm.team.integration.reporting.common.utils.SanitizeUtil;
import com.ibm.team.integration.reporting.model.beans.QueryBean;
import com.ibm.team.integration.reporting.model.beans.VariableBean;
import com.ibm.team.integration.reporting.model.constants.XSDTypeMap;
import com.ibm.team.integration.reporting.model.exceptions.SPARQLRuntimeException;
import com.ibm.team.integration.reporting.model.filters.ReportFilterItems;
import com.ibm.team.integration.reporting.model.utils.JSONUtils;
import com.ibm.team.jfs.app.ServletThreadContext;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;
import org.codehaus.jackson.JsonNode;

public class QueryBuilderParser_SQL extends QueryBuilderParser
{
	/*
	 * The meta information is directly provided by the metamodel
	 * @see com.ibm.team.integration.reporting.model.querybuilder.QueryBuilderParser#getMetaProperty(java.lang.String, java.lang.String)
	 */
	@Override
	protected IMetaProperty getMetaProperty(String domain, String id) throws ModelHandleException
	{
		// A null label turns off the display-name fallback, so only an exact id lookup is done.
		return getMetaProperty(domain, id, null);
	}

	/**
	 * Resolution order is: exact id with ':' turned into '/', then a display name equal to the
	 * label, then a display name that the label starts with. The first hit in iteration order
	 * wins. For example, a label "Owner (extended)" finds a property shown as "Owner" in the
	 * second pass. Returns null if the type is unknown or nothing matches.
	 */
	protected IMetaProperty getMetaProperty(String domain, String id, String labelFilter) throws ModelHandleException
	{
		//we trust on the metamodel to return the MetaType
		IMetaType metaType = getMetaType(domain, metamodelManager);
		if (metaType != null)
		{
			//property ids in the metamodel use '/' where the query JSON has ':'
			IMetaProperty prop = metaType.getProperty(id.replace(":", "/"), null, true);
			// The label passes run only when the id lookup failed and a label was given; otherwise
			// the id result is returned as is, even when it is null.
			if ((prop == null) && (labelFilter != null))
			{
				//look for a property whose display name equals the label
				for (Iterator<?> iter = metaType.getAllProperties(null, true).iterator(); iter.hasNext();)
				{
					IMetaProperty metaProp = (IMetaProperty) iter.next();
					String lbl = metaProp.getDisplayName(null);
					if ((lbl != null) && labelFilter.equals(lbl))
					{
						return metaProp;
					}
				}

				//the label has been extended
				for (Iterator<?> iter = metaType.getAllProperties(null, true).iterator(); iter.hasNext();)
				{
					IMetaProperty metaProp = (IMetaProperty) iter.next();
					String lbl = metaProp.getDisplayName(null);
					if ((lbl != null) && labelFilter.startsWith(lbl))
					{
						return metaProp;
					}
				}
				return null;
			}
			return prop;
		}
		return null;
	}

	/*
	 * add empty spaces at the beginning of each line for a nicer format
	 */
	private void addSpaces(StringBuilder sparqlStr, int level)
	{
		// A level of zero or less appends nothing.
		for (int i = 0; i < level; i++)
		{
			sparqlStr.append(" ");
		}
	}

	private String getSqlOperation(String operand)
	{
		// The operand must be non-null. Any value other than the OR constant, unknown ones
		// included, maps to AND.
		if (operand.equals(QueryBuilderConstants.OR))
		{
			return "OR";
		}
		return "AND";
	}

	/**
	 * The positive form matches sentinel values joined with OR, plus IS NULL. The negative form is
	 * its complement: <> joined with AND, plus IS NOT NULL. Numbers use only -1 as a sentinel. For
	 * a text column T1.OWNER, the positive form gives T1.OWNER='Info not available' OR
	 * T1.OWNER='Unassigned' OR T1.OWNER=' ' OR T1.OWNER IS NULL, wrapped in the brace constants.
	 */
	private void addUnassignedFilter(StringBuilder sql, String propertyName, boolean isNumber, boolean isNegative)
	{
		sql.append(QueryBuilderConstants.openBrace);
		sql.append(propertyName);
		if (isNegative)
		{
			sql.append(" <> ");
		}
		else
		{
			sql.append("=");
		}
		if (isNumber)
		{
			sql.append("-1");
		}
		else
		{
			sql.append("'Info not available'");
			if (isNegative)
			{
				sql.append(" AND ").append(propertyName).append(" <> ");
			}
			else
			{
				sql.append(" OR ").append(propertyName).append("=");
			}
			sql.append("'Unassigned'");
			if (isNegative)
			{
				sql.append(" AND ").append(propertyName).append(" <> ");
			}
			else
			{
				sql.append(" OR ").append(propertyName).append("=");
			}
			sql.append("' '");
		}
		if (isNegative)
		{
			sql.append(" AND ").append(propertyName).append(" IS NOT NULL");
		}
		else
		{
			sql.append(" OR ").append(propertyName).append(" IS NULL");
		}
		sql.append(QueryBuilderConstants.closedBrace);
	}

	private void addUnassignedFilterToRequiredProperty(String endpointAlias, String tableName, String shortTableName, boolean isNegative) throws ModelHandleException
	{
		// The type key is "alias:table". If it is not found, the method logs and returns without
		// touching implicitFilters.
		IMetaType type = getMetaType(new StringBuilder(String.valueOf(endpointAlias)).append(":").append(tableName).toString(), metamodelManager);
		if (type == null)
		{
			myLogger.error(new StringBuilder("Unable to get metamodeal type for [").append(endpointAlias).append(":").append(tableName).append("].").toString());
			return;
		}
		IMetaProperty[] requiredProps = type.getDbIDProperties();
		if (implicitFilters == null)
		{
			implicitFilters = new StringBuilder();
		}
		else
		{
			// A later call is separated from the earlier fragments by AND and a newline.
			implicitFilters.append(" AND\n");
		}
		if (requiredProps != null)
		{
			for (int i = 0; i < requiredProps.length; i++)
			{
				IMetaProperty property = requiredProps[i];
				// Date-typed id properties get no unassigned filter.
				if (!XSDTypeMap.isDateType(property.getTypeURI()))
				{
					if (i > 0)
					{
						implicitFilters.append(" AND ");
					}
					// The column is the table alias plus the last segment of the property name.
					// For example, "a.b.STATE" with alias T2 gives T2.STATE, given a dot constant
					// of ".".
					String dbName = new StringBuilder(String.valueOf(shortTableName)).append(QueryBuilderConstants.dot).append(property.getName().substring(property.getName().lastIndexOf(QueryBuilderConstants.dot) + 1)).toString();
					// The numeric check strips the XSD namespace from the type URI and looks up
					// the local name, such as "int".
					addUnassignedFilter(implicitFilters, dbName, XSDTypeMap.NUMBER_DATA_TYPES.contains(property.getTypeURI().substring("http://www.w3.org/2001/XMLSchema#".length())), isNegative);
				}
			}
		}
	}

	/**
	 * One table in the FROM clause: its name, label, alias and metamodel id, plus the tables
	 * joined to it and their ON conditions.
	 */
	private static class TableQueryInfo
	{
		String tableName;

		String tableLabel;
        
        String metamodelId;

		String shortTableName;

		List<TableCoreInfo> joinTables = new ArrayList<TableCoreInfo>(2);

		List<String> joinOnConditions = new ArrayList<String>(2);

		JoinType joinType;

		TableQueryInfo(String tableLabel, String tableName, String shortTableName, String metamodelId)
		{
			this.tableLabel = tableLabel;
			this.shortTableName = shortTableName;
			this.tableName = tableName;
            this.metamodelId = metamodelId;
		}

		String getTableName()
		{
			return tableName;
		}

		String getTableLabel()
		{
			return tableLabel;
		}

		String getShortTableName()
		{
			return shortTableName;
		}

		List<TableCoreInfo> getJoinTables()
		{
			return joinTables;
		}

		void addJoinTable(TableCoreInfo joinTable)
		{
			joinTables.add(joinTable);
		}

		List<String> getJoinOnConditions()
		{
			return joinOnConditions;
		}

		void addJoinOnCondition(String onCondition)
		{
			joinOnConditions.add(onCondition);
		}

		/*
		 * sometimes more then one join condition between two tables might exists. Let say
		 * table TB1 is joined to TB2 on columns k1 and k2
		 */
		void addJoinOnCondition(int index, String onCondition)
		{
			// Appends to the condition already at that index, so onCondition must carry its own
			// connector, such as a leading AND. An index that does not exist yet throws
			// IndexOutOfBoundsException.
			String curConditions = joinOnConditions.get(index);
			String condition = new StringBuilder(String.valueOf(curConditions)).append(onCondition).toString();
			joinOnConditions.remove(index);
			joinOnConditions.add(index, condition);
		}

		JoinType getJoinType()
		{
			return joinType;
		}

		void setJoinType(JoinType joinType)
		{
			this.joinType = joinType;
		}

		/**
		 * Compares joined tables by name and alias, and conditions by text, position by position,
		 * then the table name and label. The alias, metamodel id and join type are ignored. Lists
		 * count as comparable only when both are null or both are non-null.
		 */
		@Override
		public boolean equals(Object object)
		{
			if (!(object instanceof TableQueryInfo))
			{
				return false;
			}
			TableQueryInfo rec = (TableQueryInfo) object;
			boolean equalLists = false;
			if (((joinTables == null) && (rec.joinTables == null)) || ((joinTables != null) && (rec.joinTables != null)))
			{
				if (((joinOnConditions == null) && (rec.joinOnConditions == null)) || ((joinOnConditions != null) && (rec.joinOnConditions != null)))
				{
					equalLists = true;
				}
			}
			if (equalLists)
			{
				if ((joinTables != null) && (rec.joinTables != null))
				{
					if (joinTables.size() != rec.joinTables.size())
					{
						return false;
					}
					for (int i = 0; i < joinTables.size(); i++)
					{
						if (!joinTables.get(i).tableName.equals(rec.joinTables.get(i).tableName))
						{
							return false;
						}
						if (!joinTables.get(i).shortTableName.equals(rec.joinTables.get(i).shortTableName))
						{
							return false;
						}
					}
				}

				if ((joinOnConditions != null) && (rec.joinOnConditions != null))
				{
					if (joinOnConditions.size() != rec.joinOnConditions.size())
					{
						return false;
					}
					for (int i = 0; i < joinOnConditions.size(); i++)
					{
						if (!joinOnConditions.get(i).equals(rec.joinOnConditions.get(i)))
						{
							return false;
						}
					}
				}
			}
			if (equalLists && equalLabels(rec))
			{
				return true;
			}
			return false;
		}

		boolean equalLabels(TableQueryInfo obj)
		{
			// Both this object's table name and label must be non-null, or this throws
			// NullPointerException.
			if (getTableName().equals(obj.getTableName()) && getTableLabel().equals(obj.getTableLabel()))
			{
				return true;
			}
			return false;
		}
	}

	private static class TableCoreInfo
	{
		String tableName;

		String shortTableName;

		TableCoreInfo(String tableName, String shortTableName)
		{
			this.shortTableName = shortTableName;
			this.tableName = tableName;
		}

		String getTableName()
		{
			return tableName;
		}

		String getShortTableName()
		{
			return shortTableName;
		}

		String getCombinedTableName()
		{
			// Gives the "table alias" form used in a FROM list, e.g. "VW_REQ T3".
			return new StringBuilder(String.valueOf(tableName)).append(" ").append(shortTableName).toString();
		}
	}

	/**
	 * A lookup table that links two aliased tables. Its own alias is "LT" plus the counter, so
	 * counter 4 gives LT4.
	 */
	private static class LookupTableQueryInfo
	{
		String lookupTableName;

		String joinedTableShortName1;

		String joinedTableShortName2;

		String lookupTableShortName;

		LookupTableQueryInfo(String lookupTableName, String joinedTableShortName1, String joinedTableShortName2, int counter)
		{
			this.lookupTableName = lookupTableName;
			this.joinedTableShortName1 = joinedTableShortName1;
			this.joinedTableShortName2 = joinedTableShortName2;
			this.lookupTableShortName = new StringBuilder("LT").append(counter).toString();
		}

		String getShortTableName()
		{
			return lookupTableShortName;
		}

		boolean matches(String lookupTableName, String joinedTableShortName1, String joinedTableShortName2)
		{
			if (this.lookupTableName.equals(lookupTableName))
			{
				// The two joined aliases match in either order, so (T1, T2) and (T2, T1) count as
				// the same link.
				if ((this.joinedTableShortName1.equals(joinedTableShortName1) && this.joinedTableShortName2.equals(joinedTableShortName2)) || this.joinedTableShortName1.equals(joinedTableShortName2)
						&& this.joinedTableShortName2.equals(joinedTableShortName1))
				{
					return true;
				}
			}
			return false;
		}
	}

	public static String getRuntimeQuery(QueryBean queryBean, UserAccountBean userBean, Map<String, String[]> requestParams) throws ModelHandleException, SPARQLRuntimeException
	{
		// Must run on a thread with a current servlet context; the metamodel is read from its
		// "metamodel" attribute.
		HttpServletRequest httpReq = ServletThreadContext.getCurrent().getServletRequest();
		IMetaModelManager metamodel = (IMetaModelManager) httpReq.getServletContext().getAttribute("metamodel");
		Locale locale = httpReq.getLocale();
		QueryBuilderParser_SQL instance = new QueryBuilderParser_SQL(queryBean.getEndpoint(), locale);
		String jsonString = queryBean.getQueryBuilderOutput();
		//array with to return the visual JSON object
		String[] updatedJsonString = new String[1];
		List<VariableBean> dataTypes = new ArrayList<VariableBean>();
		ReportFilterItems reportFIlterItems = new ReportFilterItems();
		// Request parameters become the runtime values of the report filters.
		reportFIlterItems.setRuntimeValues(requestParams);
		return instance.fromJsonToSql(jsonString, metamodel, userBean, dataTypes, updatedJsonString, reportFIlterItems);
	}

	/*
	 * Work out which kind of filter fits the property described by the node
	 */
	@Override
	protected NodeFilterType getNodeFilterType(JsonNode tree)
	{
		// The id is the property key; the label serves as the display-name fallback when resolving
		// the property.
		String key = tree.get(QueryBuilderConstants.id).getTextValue();
		String value = JSONUtils.getString(tree, QueryBuilderConstants.label);
		//find the filter type of the current property
		try
		{
			if (tree != null)
			{
				String domainId = tree.get(QueryBuilderConstants.domain).getTextValue();
				IMetaType metatype = getMetaType(domainId, metamodelManager);
				IMetaProperty projectProp = metatype.getProjectNameProperty();
				// The project-name property, matched case-insensitively by short id, comes before
				// every other check.
				if ((projectProp != null) && projectProp.getShortID().equalsIgnoreCase(key))
				{
					return NodeFilterType.Projects;
				}

				IMetaProperty metaProp = getMetaProperty(domainId, key, value);

				//especial cases with backwards compatibilty
				boolean backCompatStr = BackwardCompatibility_SQL.isBackwardCompatibleString(metaProp, tree);
				// The checks run in order: user, URI column, enumeration, text, date, boolean,
				// number. A property that is both user-typed and an enumeration is reported as
				// User.
				boolean userType = metaProp.isOfUserType();
				if (userType)
				{
					return NodeFilterType.User;
				}
				String col = metaProp.getColumn();
				if (col.endsWith(QueryBuilderConstants.urlColumn))
				{
					return NodeFilterType.URI;
				}
				// A backward-compatible string is treated as Text even when it is an enumeration.
				if (metaProp.isEnumerationProperty() && !backCompatStr)
				{
					return NodeFilterType.Enumeration;
				}
				String range = metaProp.getTypeURI();
				boolean dateType = range.equals("http://www.w3.org/2001/XMLSchema#date") || range.equals("http://www.w3.org/2001/XMLSchema#dateTime");
				if (range.equals("http://www.w3.org/2001/XMLSchema#string") || range.equals("http://www.w3.org/2001/XMLSchema#anyURI") || backCompatStr)
				{
					return NodeFilterType.Text;
				}
				else if (dateType)
				{
					return NodeFilterType.Date;
				}
				else if (range.equals("http://www.w3.org/2001/XMLSchema#boolean"))
				{
					return NodeFilterType.Boolean;
				}
				else if ("http://www.w3.org/2001/XMLSchema#".length() < range.length())
				{
					String type = range.substring("http://www.w3.org/2001/XMLSchema#".length());
					if (XSDTypeMap.NUMBER_DATA_TYPES.contains(type))
					{
						return NodeFilterType.Number;
					}
				}
			}
		}
		catch (Exception e)
		{
			return NodeFilterType.Unknown;
		}
		return NodeFilterType.Unknown;
	}

	@Override
	protected String sanitizeValue(String value, SanitizeUtil.SanitizeValueType valueType)
	{
		// Uses SanitizeUtil's SQL-specific rules for the given value type.
		return SanitizeUtil.sanitizeSqlValue(value, valueType);
	}

	private enum JoinType
	{
		SELECT_ALL,
		SELECT_ALL_FULL,
		SWITCH,
		OPTIONAL
	}

	/**
	 * Turns a qualified reference into its alias form using the first of the three tables that
	 * prefixes it. For example, "VW_A.ID" with VW_A→T1 gives "T1.ID". Because replace acts on
	 * every occurrence of the prefix, not only the leading one, a later "VW_A." in the string also
	 * changes. An unmatched name is returned unchanged.
	 */
	private String getShortNameForJoin(String joinName, String tableName1, String tableShortName1, String tableName2, String tableShortName2, String tableName3, String tableShortName3)
	{
		String dot = QueryBuilderConstants.dot;
		if (joinName.indexOf(tableName1 + dot) == 0)
		{
			return joinName.replace(tableName1 + dot, tableShortName1 + dot);
		}
		else if (joinName.indexOf(tableName2 + dot) == 0)
		{
			return joinName.replace(tableName2 + dot, tableShortName2 + dot);
		}
		else if (joinName.indexOf(tableName3 + dot) == 0)
		{
			return joinName.replace(tableName3 + dot, tableShortName3 + dot);
		}
		return joinName;
	}

	private static Logger myLogger = Logger.getLogger(QueryBuilderParser_SQL.class.getName());

	/**
	 * Built up across calls to addUnassignedFilterToRequiredProperty on the same instance; it
	 * stays null until the first call that finds a type.
	 */
	private StringBuilder implicitFilters;

}
