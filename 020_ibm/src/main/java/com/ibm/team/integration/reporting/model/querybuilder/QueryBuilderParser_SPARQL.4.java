/*
 * Turns the visible result columns of a query-builder JSON model into the SELECT, GROUP BY, ORDER
 * BY and bind parts of a SPARQL query. processResultColumns makes two passes over the same column
 * list: the first creates one aggregate subquery per column with a modifier and gathers sort order
 * numbers, and the second adds graph triples, select expressions and aggregates, consuming those
 * subqueries in creation order. Each column's variable and type are recorded in param_variables
 * and written back into its JSON node. LogicalGroup supplies the OR flag that decides whether
 * subqueries are unioned, and SortInfo carries the ORDER BY entries, including concatenated keys
 * for columns that share a label.
 */
package com.ibm.team.integration.reporting.model.querybuilder;
import com.ibm.team.integration.reporting.common.beans.UserAccountBean;
import com.ibm.team.integration.reporting.common.exceptions.ModelHandleException;
import com.ibm.team.integration.reporting.common.metamodel.IMetaProperty;
import com.ibm.team.integration.reporting.common.metamodel.IMetaType;
import com.ibm.team.integration.reporting.model.beans.VariableBean;
import com.ibm.team.integration.reporting.model.constants.XSDTypeMap;
import com.ibm.team.integration.reporting.model.utils.JSONUtils;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.node.ObjectNode;

public class QueryBuilderParser_SPARQL extends QueryBuilderParser {
	/**
	 * JSON key on a column node that holds the drill-down variable name, stored without its
	 * leading '?'.
	 */
	private static String drillDownPropertyVariableName = "ddVariableName";
	/**
	 * Suffix "_" plus the custom constant; marks variables of custom-expression columns that have
	 * no modifier.
	 */
	private static final String CUSTOM_COLUMN_SUFFIX = new StringBuilder().append('_').append(QueryBuilderConstants.custom).toString();
	/**
	 * Suffix for custom-expression columns that have a modifier; it contains CUSTOM_COLUMN_SUFFIX,
	 * so tests for the plain suffix must first rule this one out.
	 */
	private static final String CUSTOM_COLUMN_MODIFIER_SUFFIX = new StringBuilder().append('_').append(QueryBuilderConstants.custom).append("_CALC").toString();

	/**
	 * Collects one VariableBean per registered column; processResultColumns only appends, so it
	 * must already hold a list when that method runs.
	 */
	private List<VariableBean> param_variables;

	/**
	 * Group made of member groups joined by AND, or by OR when isOrGroup is set; an OR root makes
	 * processResultColumns put modifier subqueries in a UNION.
	 */
	private class LogicalGroup extends Group
	{
		private boolean isOrGroup = false;
		private List<Group> members = new ArrayList<Group>();

		public LogicalGroup(boolean isOrGroup)
		{
			super();
			this.isOrGroup = isOrGroup;
		}

		public void addMember(Group member)
		{
			members.add(member);
		}

		public List<Group> getMembers() {
			return members;
		}

		public boolean isOrGroup()
		{
			return isOrGroup;
		}
	}

	/**
	 * One ORDER BY entry: the column variable, its sort direction and label, plus any later
	 * columns with the same label whose values are concatenated into the sort key.
	 */
	private static class SortInfo
	{
		String variableName;
		String sortType;
		String columnLabel;
		List<String> combineWithColumnNames;

		public SortInfo(String variableName, String sortType, String columnLabel)
		{
			super();
			this.variableName = variableName;
			this.sortType = sortType;
			this.columnLabel = columnLabel;
		}

		/**
		 * Check if this sortInfo corresponds to a column combined with addition column(s).
		 * If so, calculate the column value appropriate for sorting. If not, return null.
		 *
		 * @return  Expression for the column, or null
		 */
		private String getCombinedColumnExpression()
		{
			StringBuffer sb;

			if (combineWithColumnNames != null && !combineWithColumnNames.isEmpty())
			{
				sb = new StringBuffer();

				// For ?a combined with ?b this yields CONCAT(COALESCE(str(?a),
				// ''),COALESCE(str(?b), '')).
				sb.append("CONCAT(");
				sb.append(formatColumnValue(variableName));
				for (String columnName : combineWithColumnNames)
					sb.append(',').append(formatColumnValue(columnName));
				sb.append(')');
			}
			else
				sb = null;

			return (sb != null) ? sb.toString() : null;
		}

		/**
		 * Returns an expression that converts a column value variable into a string
		 * value that can be concatenated with other column values.
		 *
		 * @param columnName  A column value variable
		 * @return            An expression that can be concatenated with other column expressions
		 */
		private String formatColumnValue(String columnName)
		{
			StringBuffer sb = new StringBuffer();
			// COALESCE turns the error from str() on an unbound variable into an empty string, so
			// a missing value does not drop the whole CONCAT.
			sb.append("COALESCE(str(").append(columnName).append("), '')");
			return sb.toString();
		}
	}

	/**
	 * Builds the result part of mainSelect from allColumnsNode; it throws ModelHandleException
	 * when a column's domain matches no resource or a modifier does not fit the property's type.
	 */
	private void processResultColumns(JsonNode allColumnsNode, LogicalGroup rootPathGroup,
			SelectStatement mainSelect, UserAccountBean user, boolean manualEdit)
			throws ModelHandleException {
		// Keeps only entries with a resultColumn that is not hidden; later indexes i refer to this
		// filtered list, so VariableBean positions count visible columns only.
		List<JsonNode> columnsNode = new ArrayList<JsonNode>();
		for (int i = 0; i < allColumnsNode.size(); ++i) {
			ObjectNode columnNode = (ObjectNode) allColumnsNode.get(i).get(
					QueryBuilderConstants.resultColumn);
			if (columnNode == null || columnNode.get(QueryBuilderConstants.hide) != null)
				continue;
			columnsNode.add(allColumnsNode.get(i));
		}
		List<Integer> sortOrder_Numbers = new ArrayList<Integer>();
		List<SelectStatement> modifierSubqueries = new ArrayList<SelectStatement>();
		// Metric resources or an OR root need modifier subqueries joined in a UNION, because each
		// branch yields its own rows, instead of being added directly to mainSelect.
		boolean isMetric = rootPathGroup.containsMetricResource();
		boolean isOr = rootPathGroup.isOrGroup();

		/*
		 * Pass # 1: create a modifier subquery for each column that has a modifier,
		 * and collect the sort order numbers.
		 */
		boolean hasVersionSkewColumns = false;

		UnionStatement union = null;
		if (isMetric || isOr)
			union = new UnionStatement();

		for (int i = 0; i < columnsNode.size(); ++i) {
			ObjectNode columnNode = (ObjectNode) columnsNode.get(i).get(QueryBuilderConstants.resultColumn);
			if (columnNode != null) {
				// A modifier that is only whitespace counts as absent; the second pass applies the
				// same test so both passes agree on which columns own a subquery.
				String modifier = (columnNode.get(QueryBuilderConstants.modifier) != null) ? columnNode.get(QueryBuilderConstants.modifier).getTextValue().trim() : null;
				if (modifier != null && modifier.length() > 0) {
					String domainId = columnNode.get(QueryBuilderConstants.domain).getTextValue();
					String domainLabel = columnNode.get(QueryBuilderConstants.domainLabel).getTextValue();
					List<Resource> resources = rootPathGroup.findResource(domainId, domainLabel);
					SelectStatement modifierSubquery = new SelectStatement(resources);
					modifierSubqueries.add(modifierSubquery);

					if (union == null)
						mainSelect.add(modifierSubquery);
					else
						union.add(modifierSubquery);
				}

				String propertyId = columnNode.get(QueryBuilderConstants.id).getTextValue();
				if ("jrs:versionSkew".equals(propertyId))
					hasVersionSkewColumns = true;

				if (columnNode.get(QueryBuilderConstants.sortType) != null) {
					String sortType = columnNode.get(QueryBuilderConstants.sortType).getTextValue();
					// A sort type without a sortOrder gets order 0; an unparseable sortOrder adds
					// no number at all.
					int order = 0;
					boolean okNumber = false;
					if (columnNode.get(QueryBuilderConstants.sortOrder) != null) {
						try {
							order = Integer.parseInt(columnNode.get(QueryBuilderConstants.sortOrder)
									.getTextValue());
							okNumber = true;
						} catch (NumberFormatException e) {}
					} else if (sortType != null && sortType.length() > 0)
						okNumber = true;
					if (okNumber)
						sortOrder_Numbers.add(order);
				}
			}
		}

		// An empty UNION is left out of the query.
		if (union != null && !union.isEmpty())
			mainSelect.add(union);

		// Sort sort order numbers
		if (sortOrder_Numbers.size() > 1) {
			// Ascending numeric order, so slot j of sortList belongs to the j-th smallest order
			// number; duplicate numbers keep one slot each.
			Collections.sort(sortOrder_Numbers, new Comparator<Integer>() {
				@Override
				public int compare(Integer o1, Integer o2) {
					return (o1.intValue() > o2.intValue()) ? 1 : ((o1.intValue() == o2.intValue()) ? 0 : -1);
				}
			});
		}

		SortInfo sortList[] = null;
		if(sortOrder_Numbers.size() > 0) {
			sortList = new SortInfo[sortOrder_Numbers.size()];
		}

		int nextModifierSubquery = 0;

		// Names already used for aggregate and custom-expression columns, passed to
		// generateUniqueColumnVariable so each such column gets a distinct variable.
		Set<String> modifierVariables = new HashSet<String>();
		// Label of the previous column with a custom label; a following column with an equal label
		// is merged into the previous sort key instead of sorting alone.
		String prevColumnLabel = null;
		SortInfo lastSortInfo = null;
		for (int i = 0; i < columnsNode.size(); ++i) {
			ObjectNode columnNode = (ObjectNode) columnsNode.get(i).get(QueryBuilderConstants.resultColumn);
			if (columnNode != null) {
				String propertyId = columnNode.get(QueryBuilderConstants.id).getTextValue();
				String domainId = columnNode.get(QueryBuilderConstants.domain).getTextValue();

				boolean isCustomColumn = false;
				IMetaProperty metaProperty = null;
				// In manual-edit mode every column is treated as custom and only registered, with
				// no triples or select variables added.
				if (propertyId.equals(QueryBuilderConstants.CustomColumnId)
						|| QueryBuilderConstants.CustomDomain.equals(domainId)
						|| manualEdit)
					isCustomColumn = true;
				else {
					metaProperty = getMetaProperty(domainId, propertyId);
					if (metaProperty == null)
						isCustomColumn = true;
				}

				// Custom columns are only registered as variables
				if (isCustomColumn) {
					JsonNode variableNameObj = columnNode.get(QueryBuilderConstants.variableName);
					if (variableNameObj != null) {
						String variableName = variableNameObj.getTextValue();

						String columnLabel = JSONUtils.getString(columnNode, QueryBuilderConstants.customLabel);
						String variableType = columnNode.get(QueryBuilderConstants.variableType).getTextValue();

						// Without a custom label the variable name serves as the column label.
						if (columnLabel == null || columnLabel.length() == 0)
							columnLabel = variableName;

						param_variables.add(new VariableBean(variableName, variableType, columnLabel, i));
					}
					continue;
				}

				String domainLabel = columnNode.get(QueryBuilderConstants.domainLabel).getTextValue();

				IMetaType metaType = getMetaType(domainId, metamodelManager);
				// Strips a trailing bracketed suffix and the character before it, e.g. "Defect
				// [2]" becomes "Defect", so the label matches the resource in the path.
				int ind = domainLabel.lastIndexOf("[");
				if (ind > 0)
					domainLabel = domainLabel.substring(0, ind - 1);

				boolean sameLabelAsPrevious = false;

				String columnLabel = null;
				if (columnNode.get(QueryBuilderConstants.customLabel) != null) {
					columnLabel = columnNode.get(QueryBuilderConstants.customLabel).getTextValue();
					// Only a non-empty label equal to the previous one counts as a repeat.
					if (columnLabel != null && columnLabel.length() > 0 && columnLabel.equals(prevColumnLabel))
						sameLabelAsPrevious = true;
					prevColumnLabel = columnLabel;
				}
				List<Resource> resources = rootPathGroup.findResource(domainId, domainLabel);
				if (resources == null || resources.size() == 0)
					throw new ModelHandleException("SaveQueryBuilder_IrrelvantResultColumn", //$NON-NLS-1$
							new String[] { columnLabel, domainLabel });

				// The first matching resource's concept URI is reused below for drill-down binds,
				// filtered counts and percentage totals.
				String resourceConceptUri = resources.get(0).getConceptUriVariable();
				boolean isVersionSkewColumn = "jrs:versionSkew".equals(propertyId);

				SelectStatement modifierSubquery = null;
				String modifier = (columnNode.get(QueryBuilderConstants.modifier) != null) ? columnNode.get(QueryBuilderConstants.modifier).getTextValue().trim() : null;
				if (modifier != null && modifier.length() == 0)
					modifier = null;

				if (modifier != null)
				{
					// Subqueries are taken in creation order from pass one; a modified column is
					// aggregated, so it never merges with its neighbour's sort key and resets the
					// label chain.
					modifierSubquery = modifierSubqueries.get(nextModifierSubquery++);
					sameLabelAsPrevious = false;
					prevColumnLabel = null;
				}

				// Without a modifier the property triple is optional, so resources lacking the
				// property still appear; aggregated columns need the triple to match.
				boolean isOptional = (modifier == null);
				String existingVariableName = null;
				JsonNode columnVariableNode = columnNode.get(QueryBuilderConstants.variableName);
				if (columnVariableNode != null && columnVariableNode.getTextValue().length() > 0)
					existingVariableName = new StringBuilder().append('?').append(columnVariableNode.getTextValue()).toString();
				// Rewrites a stored "?title" name with a suffix into the URL title form, e.g.
				// "?title3" becomes "?URL3_title".
				if (existingVariableName != null && existingVariableName.startsWith("?title") && existingVariableName.length() > 6)
					existingVariableName = new StringBuilder("?URL").append(existingVariableName.substring(6)).append("_title").toString(); //$NON-NLS-1$ //$NON-NLS-2$

				String ddPropertyVariable = null;
				JsonNode ddColumnVariable = columnNode.get(drillDownPropertyVariableName);
				if (ddColumnVariable != null && ddColumnVariable.getTextValue().length() > 0)
					ddPropertyVariable = new StringBuilder().append('?').append(ddColumnVariable.getTextValue()).toString();
				else if (modifierSubqueries.size() == 0 && existingVariableName != null) {
					for (String modifierSuffix : modifierVariableSuffixes) {
						if (existingVariableName.indexOf(modifierSuffix) > 0) {
							ddPropertyVariable = existingVariableName;
							break;
						}
					}
				}
				if (ddPropertyVariable != null)
					columnNode.put(drillDownPropertyVariableName, ddPropertyVariable.substring(1));

				// Check if the column is used in a filter *OR* being converted to filter
				String modifierFilterExpression = null;
				JsonNode dateFilter = columnNode.get(QueryBuilderConstants.filterRelativeDateOp);
				boolean hasDateFilter = dateFilter != null
						&& dateFilter.getTextValue().length() > 0;
				// hasValuesFilter is true if the values array has two or more entries,
				// or a single entry that is not null.
				JsonNode values = columnNode.get(QueryBuilderConstants.filterValue);
				boolean hasValuesFilter = values != null && values.size() > 0 && (values.size() > 1 || !values.get(0).isNull());
				boolean addColumnAsFilter = hasDateFilter || hasValuesFilter;

				String propertyVariable = null;

				if (propertyId.equals("xsd:anyURI")) {
					// The column is the resource itself; bind its concept URI to the drill-down variable
					propertyVariable = resources.get(0).getVariableName();
					// The concept URI is bound to the drill-down variable in every matching
					// resource, and continue skips registering the column.
					if (ddPropertyVariable != null) {
						String bindDdPropertyVariable = MessageFormat.format("BIND({0} as {1})",
								resourceConceptUri, ddPropertyVariable);
						for (Resource resource : resources) {
							resource.addBindStatement(new QueryStatement(bindDdPropertyVariable));
						}
						continue;
					}
				} else {
					// A plain column gets an optional triple, or for version skew only a computed
					// variable name; a filter column's triple carries the column node so its
					// filter is applied, and is never optional.
					if (!addColumnAsFilter) {
						if (isVersionSkewColumn)
							propertyVariable = resources.get(0).computePropertyVariable(propertyId);
						else
							propertyVariable = addGraphTripleForFilterOrColumn(resources, propertyId, null, isOptional, modifierSubquery);
					} else {
						propertyVariable = addGraphTripleForFilterOrColumn(resources, propertyId, columnNode, false, modifierSubquery);
						// With a modifier, the filter condition is also kept as an expression so a
						// COUNT can count only matching resources.
						if (modifierSubquery != null) {
							List<String> varValues = new ArrayList<String>();
							modifierFilterExpression = calculateFilterNodeExpression(columnNode, metaProperty, propertyVariable, resourceConceptUri, user, varValues);
						}
					}
					if (ddPropertyVariable != null) {
						String extractedValueVariable = propertyVariable;
						// The triple's value is bound to the drill-down variable, while the column
						// itself uses the computed property variable.
						propertyVariable = resources.get(0).computePropertyVariable(propertyId);
						String bindDdPropertyVariable = MessageFormat.format("BIND({0} as {1})",
								extractedValueVariable, ddPropertyVariable);
						for (Resource resource : resources) {
							resource.addBindStatement(new QueryStatement(bindDdPropertyVariable));
						}
					}
				}
				// Property metadata is read from the domain type so the display name and type URI
				// below are available.
				metaProperty = metaType.getPropertyForShortId(propertyId, null);
				if (columnLabel == null)
					columnLabel = metaProperty.getDisplayName(null);

				JsonNode node = columnNode.get(QueryBuilderConstants.isCustom);
				boolean isCustomExpression = (node != null) ? node.getBooleanValue() : false;
				String columnVariable = null;
				boolean asPercentage = false;
				if (modifier == null) {
					// A stored variable name is kept unless a drill-down variable exists, in which
					// case the property variable is selected directly.
					columnVariable = (existingVariableName != null && ddPropertyVariable == null) ? existingVariableName : propertyVariable;
					if (isVersionSkewColumn) {
						// Counts distinct version URIs per row group; COALESCE makes an unbound
						// version count as the single value "1".
						String countVersions = MessageFormat.format("COUNT(DISTINCT COALESCE({0}, \"1\"))", //$NON-NLS-1$
								resources.get(0).getVersionUriVariable());
						mainSelect.addSelectVariable(MessageFormat.format("({0} AS {1})", countVersions, propertyVariable)); //$NON-NLS-1$
					} else if (isCustomExpression) {
						String expression = buildCustomExpression(columnNode, propertyVariable);
						// A stored name is reused only if it carries the plain custom suffix and
						// not the modifier suffix.
						if (existingVariableName != null && ! existingVariableName.contains(CUSTOM_COLUMN_MODIFIER_SUFFIX)
								&& existingVariableName.contains(CUSTOM_COLUMN_SUFFIX))
							columnVariable = existingVariableName;
						else
							columnVariable = new StringBuilder().append(propertyVariable).append(CUSTOM_COLUMN_SUFFIX).toString();
						columnVariable = generateUniqueColumnVariable(modifierVariables, columnVariable);
						modifierVariables.add(columnVariable);
						mainSelect.addSelectVariable(MessageFormat.format("({0} AS {1})", expression, columnVariable)); //$NON-NLS-1$
					} else if (columnVariable.equals(propertyVariable)) {
						mainSelect.addSelectVariable(columnVariable);
						// Once a version-skew column exists the query aggregates, so each plain
						// column must also be grouped.
						if (hasVersionSkewColumns)
							mainSelect.addGroupByVariable(columnVariable);
					} else {
						mainSelect.addSelectVariable(MessageFormat.format("({0} AS {1})", propertyVariable, columnVariable)); //$NON-NLS-1$
						if (hasVersionSkewColumns)
							mainSelect.addGroupByVariable(columnVariable);
					}

					// Add property variable to all modifier subqueries
					for (SelectStatement modifierSelect : modifierSubqueries) {
						modifierSelect.addSelectVariable(propertyVariable);
						modifierSelect.addGroupByVariable(propertyVariable);
					}
				} else {
					// Modifier MIN & MAX is allowed for date/time and numeric properties.  Modifier AVG & SUM is only allowed for numeric attributes.
					String range = metaProperty.getTypeURI();
					boolean isDate = range.equals("http://www.w3.org/2001/XMLSchema#date")
							|| range.equals("http://www.w3.org/2001/XMLSchema#dateTime");
					// Strips the XML Schema namespace, e.g. a "#int" range becomes "int", before
					// looking the name up in NUMBER_DATA_TYPES.
					String xsdType = range.startsWith("http://www.w3.org/2001/XMLSchema#") ? range.substring("http://www.w3.org/2001/XMLSchema#".length()) : range;
					boolean isNumber = XSDTypeMap.NUMBER_DATA_TYPES.contains(xsdType);

					if (modifier.equalsIgnoreCase(QueryBuilderConstants.min) || modifier.equalsIgnoreCase(QueryBuilderConstants.max)) {
						if (!isDate && !isNumber)
							throw new ModelHandleException("SaveQueryBuilder_InvalidModifierMIN_MAX", new String[] { columnLabel }); //$NON-NLS-1$
					}
					else if (modifier.equalsIgnoreCase(QueryBuilderConstants.avg) || modifier.equalsIgnoreCase(QueryBuilderConstants.sum)) {
						if (! isNumber)
							throw new ModelHandleException("SaveQueryBuilder_InvalidModifierAVG_SUM", new String[] { columnLabel }); //$NON-NLS-1$
					}

					if (isCustomExpression) {
						if (existingVariableName != null && existingVariableName.contains(CUSTOM_COLUMN_MODIFIER_SUFFIX))
							columnVariable = existingVariableName;
						else
							columnVariable = new StringBuilder().append(propertyVariable).append(CUSTOM_COLUMN_MODIFIER_SUFFIX).toString();
					} else if (existingVariableName != null)
						columnVariable = existingVariableName;
					else
						columnVariable = new StringBuilder().append(propertyVariable).append('_').append(modifier).toString();
					columnVariable = generateUniqueColumnVariable(modifierVariables, columnVariable);
					modifierVariables.add(columnVariable);
					// A COUNT on a column that is also filtered counts only resources passing the
					// filter.
					boolean filteredCount = modifier.equalsIgnoreCase(QueryBuilderConstants.count) && modifierFilterExpression != null;

					// Calculate percentage?
					JsonNode asPercentageObj = columnNode.get(QueryBuilderConstants.asPercentage);
					asPercentage =	(asPercentageObj != null) ? asPercentageObj.getBooleanValue() : false;

					String modifierExpression;
					if (! filteredCount) {
						if (modifier.equalsIgnoreCase(QueryBuilderConstants.count))
							modifierExpression = MessageFormat.format("COUNT(DISTINCT {0})", propertyVariable);
						else if (QueryBuilderConstants.custom.equalsIgnoreCase(modifier))
							modifierExpression = buildCustomExpression(columnNode, propertyVariable);
						else
							modifierExpression = MessageFormat.format("{0}({1})", modifier, propertyVariable); //$NON-NLS-1$
					} else {
						// count(filter(condition))
						String modifierFilterVar = new StringBuilder().append(columnVariable).append("_filtered").toString();
						// The concept URI is bound to the filtered variable only when the
						// condition holds, so COUNT(DISTINCT) counts just matching resources.
						modifierSubquery.add(new QueryStatement(
								MessageFormat.format("BIND( IF({0}, {1}, ?ignoreResource) AS {2})",
										modifierFilterExpression, resourceConceptUri, modifierFilterVar)));
						modifierExpression = MessageFormat.format("COUNT(DISTINCT {0})", modifierFilterVar);
					}

					// Express the value as a fraction of all resources in the query
					if (asPercentage) {
						// Divides by the distinct resource count in the same subquery, e.g. 5
						// matching of 20 resources gives (5 / 20).
						String totalCount = MessageFormat.format("COUNT(DISTINCT {0})", resourceConceptUri);
						modifierExpression = MessageFormat.format("({0} / {1})", modifierExpression, totalCount);
					}

					String subquerySelectVariable = MessageFormat.format("({0} AS {1})", modifierExpression, columnVariable); //$NON-NLS-1$
					modifierSubquery.addSelectVariable(subquerySelectVariable);
					mainSelect.addSelectVariable(columnVariable);

					// For metric queries each other UNION branch selects a fixed placeholder under
					// this variable, so every branch projects the same columns.
					if (isMetric) {
						for (SelectStatement otherModifierSubquery : modifierSubqueries) {
							if (!otherModifierSubquery.equals(modifierSubquery)) {
								String placeholderSelect = MessageFormat.format("({0} AS {1})", Double.toString(-9.999999E06), columnVariable); //$NON-NLS-1$
								otherModifierSubquery.addSelectVariable(placeholderSelect);
							}
						}
					}
				}

				/*
				 * Register the column variable and its type
				 */
				String type = null;
				String httpTypeString = "xsd:anyURI";
				if (isCustomExpression) {
					type = JSONUtils.getString(columnNode, QueryBuilderConstants.variableType);
					if (type == null)
						type = "xsd:string";
				} else if (QueryBuilderConstants.count.equals(modifier)) {
					type = "xsd:integer";
					if (asPercentage)
						type = "gw:percentage";
				} else {
					// Check for endsWith, instead of exact match
					if (propertyVariable.endsWith("URL"))
						type = httpTypeString;
					else {
						type = metaProperty.getTypeURI();
						// The namespace is shortened, e.g. "...#dateTime" becomes "xsd:dateTime".
						if (type.indexOf("http://www.w3.org/2001/XMLSchema#") == 0)
							type = type.replace("http://www.w3.org/2001/XMLSchema#", "xsd:");
					}
				}

				String metamodelId = propertyId;
				// URI columns carry the application used for compact rendering instead of the
				// property id.
				if (type.equals(httpTypeString)) {
					metamodelId = getApplicationForCompactRendering(metaType);
				}

				param_variables.add(new VariableBean(columnVariable.substring(1),
						type, columnLabel, i, metamodelId));

				// Writing the name and type back lets the next parse pick them up as
				// existingVariableName.
				columnNode.put(QueryBuilderConstants.variableName, columnVariable.substring(1));
				columnNode.put(QueryBuilderConstants.variableType, type);

				String sortType = null;
				if (columnNode.get(QueryBuilderConstants.sortType) != null)
					sortType = columnNode.get(QueryBuilderConstants.sortType).getTextValue();
				// A column repeating the previous label does not sort on its own; the else branch
				// appends it to the previous sort key.
				if (sortType != null && !sameLabelAsPrevious) {
					int order = 0;
					boolean okNumber = false;
					if (columnNode.get(QueryBuilderConstants.sortOrder) != null) {
						try {
							order = Integer.parseInt(columnNode.get(QueryBuilderConstants.sortOrder).getTextValue());
							okNumber = true;
						} catch (NumberFormatException e) {}
					} else if (sortType.length() > 0)
						okNumber = true;
					if (okNumber) {
						for (int j = 0; j < sortOrder_Numbers.size(); j++) {
							if (sortOrder_Numbers.get(j).intValue() == order)
							{
								// Save the sort information in the next free slot for this sort order
								int pos = j;
								// Several columns can share one order number; each takes the next
								// free slot after the first slot for that number, e.g. orders
								// 2,1,2 sorted to 1,2,2 fill slots 1 and 2.
								while (sortList[pos] != null && pos < sortList.length)
									pos++;

								lastSortInfo = new SortInfo(columnVariable, sortType, columnLabel);
								sortList[pos] = lastSortInfo;

								break;
							}
						}
					}
				}
				else if (sameLabelAsPrevious
						&& lastSortInfo != null
						&& columnLabel != null
						&& columnLabel.equals(lastSortInfo.columnLabel))
				{
					if (lastSortInfo.combineWithColumnNames == null)
						lastSortInfo.combineWithColumnNames = new ArrayList<String>();
					lastSortInfo.combineWithColumnNames.add(columnVariable);
				}
			}
		}

		// ORDER BY entries are added by ascending sort order, skipping unfilled slots.
		if (sortList != null) {
			for (int i = 0; i < sortList.length; i++) {
				if (sortList[i] != null)
					mainSelect.addOrderByVariable(sortList[i]);
			}
		}
	}

}
