/*
 * Builds SQL text for query-builder filters. It adds extra JOIN clauses for properties that are
 * reached through another table, and it writes WHERE conditions for enumeration and text
 * properties. Three fields carry state between calls. spaceJoin grows by two with each new join,
 * implicitFilters collects the extra filter conditions joined by AND, and
 * addedFilterForQueryExpressionWithJoin maps a source alias plus property URI to the alias of the
 * joined table. That map ensures a join is added only once, and two-level enumeration filters
 * later reuse its alias. Enumeration filters read queryBuilderNode and userName, so both must be
 * set before those filters are built.
 */
package com.ibm.team.integration.reporting.model.querybuilder;

import com.ibm.team.integration.reporting.common.exceptions.ModelHandleException;
import com.ibm.team.integration.reporting.common.metamodel.IMetaProperty;
import com.ibm.team.integration.reporting.model.utils.FilterUtil;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.node.ObjectNode;

/**
 * Builds SQL query fragments (joins and filters) from the query builder definition.
 */
public class QueryBuilderParser_SQL extends QueryBuilderParser {

	/** indentation of the added join clauses */
	private int spaceJoin = -2;
	/**
	 * Stays null until the first implicit filter is added. After that it reads "(f1)", then "(f1)
	 * AND\n(f2)", and so on; the closing brace of each filter is appended after it.
	 */
	private StringBuilder implicitFilters;
	/**
	 * Details: key: shortTableName + targetPropertyUri
	 * Value: Alias
	 */
	private Map<String, String> addedFilterForQueryExpressionWithJoin = null;

	/** the query builder json node */
	private ObjectNode queryBuilderNode = null;
	/**
	 * The name is matched against RIDW.VW_RESOURCE.NAME when an integer enumeration filter uses
	 * the current-user value. Single quotes in it are doubled before it is inlined.
	 */
	private String userName = null;

	/**
	 * Processes a relationship as attribute property and extends the join of the target table
	 * and the implicit filters with the additional joins defined for the meta property.
	 */
	private String[] processCustomRelationshipAsAttributeProperty(IMetaProperty metaProperty, String tableName, String shortTableName, boolean addingFilter, List<String> extraJoins) throws ModelHandleException  {

		// The base method appends the relationship joins to extraJoins and returns the target
		// alias in result[0]. Further work is done only if that call actually added joins.
		String[] result = processRelationshipAsAttributeProperty(metaProperty, tableName, shortTableName, addingFilter, extraJoins);
		if (!extraJoins.isEmpty()) {
			String targetTableName = metaProperty.getTypeURI();
			// Keeps what follows the first "/" of the type URI. For example, "ns/TABLE" gives
			// "TABLE". If there is no "/", indexOf returns -1, so the whole string is kept.
			targetTableName = targetTableName.substring(targetTableName.indexOf("/") + 1);
			String targetTableShortName = result[0];

			/** the join of the target table gets an additional join condition */
			int index = (extraJoins.get(0).indexOf(targetTableName + " ") > 0) ? 0 : 1;
			StringBuilder additionToJoin = new StringBuilder(" AND ");
			// Join entry 2 holds two qualified columns. The column that starts with the target
			// table is rewritten to the target alias. For example, joins {"T.ID","X.T_ID"} with
			// alias "T1" gives " AND T1.ID=X.T_ID".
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

			/** update the filter statements */
			extraJoins.set(index, extraJoins.get(index).substring(0, extraJoins.get(index).length() -1) + additionToJoin + "\n");
			// The first string of join entry 3 is the implicit filter. Only the first qualifier of
			// the target table is switched to its alias, but every qualifier of the source table
			// is switched to the source alias.
			String filter = ((String[]) metaProperty.getJoins().get(3))[0];
			filter = filter.replaceFirst(targetTableName + QueryBuilderConstants.dot, targetTableShortName + QueryBuilderConstants.dot);
			filter = filter.replace(tableName + QueryBuilderConstants.dot, shortTableName + QueryBuilderConstants.dot);

			// The first filter opens a brace. Each later filter is joined with " AND\n(" so every
			// condition stays in its own parentheses.
			if (implicitFilters == null) {
				implicitFilters = new StringBuilder(QueryBuilderConstants.openBrace);				
			} else {
				implicitFilters.append(" AND\n("); 
			}
			implicitFilters.append(filter).append(QueryBuilderConstants.closedBrace);
		}
		return result;
	}

	/**
	 * Adds a join to the target table of the meta property (once per table alias and property)
	 * and adapts the query expression to the alias of the joined table.
	 * 
	 * @param innerJoin if true, an inner join or a left outer join is used
	 * @return the new query expression (SQL operator and operand) fitting for the join inside of the method 
	 */
	private String processExpressionWithJoinOrTwoLevelFilter (String tableName, String shortTableName, String queryExpression, 
			IMetaProperty metaProperty, List<String> extraJoins, boolean innerJoin) {

		// The target table comes from the property's type when it has one. Otherwise it is taken
		// from the join columns.
		String targetTableName;
		if (metaProperty.getType() != null) {
			targetTableName = QueryBuilderConstants.fixOdsTableName(metaProperty.getType().getName());
		} else {
			/** the target table is taken from the join column that does not belong to the source table */
			String targetPropertyName;
			// Of the two columns in join entry 0, the one that starts with "tableName." belongs to
			// the source table, so the other one names the target. Its table part is everything
			// before the last dot; for example, "TGT.SRC_ID" gives "TGT".
			if (((String[]) metaProperty.getJoins().get(0))[0].startsWith(tableName + QueryBuilderConstants.dot)) {
				targetPropertyName = ((String[]) metaProperty.getJoins().get(0))[1]; 
			} else {
				targetPropertyName = ((String[]) metaProperty.getJoins().get(0))[0];
			}
			targetTableName= targetPropertyName.substring(0, targetPropertyName.lastIndexOf(QueryBuilderConstants.dot));
		}

		/** reuse the alias of an already joined target table */
		String targetTableShortName = null;
		// This key format (source alias + property URI) is also used by the two-level branch of
		// parseFilterEnumeration to find the alias of the joined table.
		String key = shortTableName + metaProperty.getURI();
		if (addedFilterForQueryExpressionWithJoin != null && addedFilterForQueryExpressionWithJoin.get(key) != null) {
			targetTableShortName = addedFilterForQueryExpressionWithJoin.get(key);
		} else {
			// Asks getTableQueryInfo for a new alias for the target table. That alias is stored
			// under the key so a repeated call with the same key adds no second join.
			TableQueryInfo tableQueryInfo = getTableQueryInfo(null, targetTableName, null, true, true);
			targetTableShortName = tableQueryInfo.getShortTableName();

			/** add the inner/left outer join */
			StringBuilder joinCondition = new StringBuilder();
			// spaceJoin starts at -2, so the first join is indented by 0 and each later join by 2
			// more. The shown code never lowers it.
			spaceJoin += 2;
			addSpaces(joinCondition, spaceJoin);
			String joinType = (innerJoin) ? "INNER" : "LEFT OUTER";
			joinCondition.append(joinType + " JOIN ").append(targetTableName).append(" ").append(targetTableShortName);
			joinCondition.append(QueryBuilderConstants.newLine);
			addSpaces(joinCondition, spaceJoin);

			// Both join columns are rewritten with String.replace, which changes every occurrence
			// of the table names to their aliases.
			String join1 = ((String[]) metaProperty.getJoins().get(0))[0].replace(tableName, shortTableName).replace(targetTableName, targetTableShortName);
			String join2 = ((String[]) metaProperty.getJoins().get(0))[1].replace(tableName, shortTableName).replace(targetTableName, targetTableShortName);
			joinCondition.append("ON ").append(join1).append("=").append(join2).append(QueryBuilderConstants.newLine);
			extraJoins.add(joinCondition.toString());
			if (addedFilterForQueryExpressionWithJoin == null) {
				addedFilterForQueryExpressionWithJoin = new HashMap<String, String>();
			}
			addedFilterForQueryExpressionWithJoin.put(key, targetTableShortName);
		}

		// The table name is swapped for the alias in both cases: when a new join is added and when
		// an existing join is reused.
		return queryExpression.replace(targetTableName, targetTableShortName);
	}

	/**
	 * Adds filters for enumeration or enumeration-based properties
	 */
	private boolean parseFilterEnumeration (JsonNode node, JsonNode values, JsonNode altValues, String object,
			int space, boolean firstProcessed, String operation, boolean isInteger, StringBuilder filterStr, boolean filterIsOptional,
			IMetaProperty property, String shortTableName)  {

		// Set to true when any value is the unassigned marker. This result is returned to the
		// caller.
		boolean isUnassigned = false;
		boolean isFQNProperty = property.getIsFilterByFQN();
		boolean isTreeProperty = property.isHierarchicalProperty();
		// firstProcessed means an earlier filter has already been written, so the logical
		// connective from getSqlOperation goes first.
		if (firstProcessed) {
			filterStr.append(getSqlOperation(operation)).append(QueryBuilderConstants.newLine);
		}

		addSpaces(filterStr, space);
		String operator = node.get(QueryBuilderConstants.filterOperator).getTextValue();
		// When true, each value is also compared against the property's second-level column, which
		// is appended below.
		boolean isFilterByTwoValues = isTreeFilterByTwoLevels(property, operator); 
		int valueSize = values.size();
		// Several values are wrapped in one brace pair, which is closed after the loop.
		if (valueSize > 1) {
			filterStr.append(QueryBuilderConstants.openBrace);
		}

		/** check for unassigned values */
		for (int j = 0; j < valueSize; j++) {
			String filterValue = values.get(j).getTextValue();
			if (filterValue.equalsIgnoreCase(QueryBuilderConstants.filterUnassigned)) {
				isUnassigned = true;
				break;
			}
		}
		// An optional filter becomes "(conditions OR <unassigned test>)". This wrapper is left out
		// when the unassigned marker is already among the values.
		if (filterIsOptional && !isUnassigned) {
			filterStr.append(QueryBuilderConstants.openBrace);
		}

		/** add the values */
		for (int j = 0; j < valueSize; j++) {
			// The negative operators join values with AND, so a row must differ from all of them.
			// The other operators join values with OR.
			if (j > 0) {
				if (operator.equals(QueryBuilderConstants.filterIsNotAnyOf) || operator.equals(QueryBuilderConstants.filterIsNot)
						|| operator.equals(QueryBuilderConstants.filterIsNotInSubtree) || operator.equals(QueryBuilderConstants.filterIsNotInTwoLevels)) {
					filterStr.append("AND ");
				} else {
					filterStr.append("OR ");
				}
			}

			String filterValue = values.get(j).getTextValue();
			// Alternative values are used only when there are exactly as many of them as values.
			// Otherwise each one is the empty string.
			String filterAltValue = (altValues != null && altValues.size() == values.size()) ? altValues.get(j).getTextValue() : "";

			if (filterValue.equalsIgnoreCase(QueryBuilderConstants.filterUnassigned)) {
				boolean isNotUnassigned = operator.equals(QueryBuilderConstants.filterIsNot) || operator.equals(QueryBuilderConstants.filterIsNotAnyOf)
						|| operator.equals(QueryBuilderConstants.filterIsNotInSubtree) || operator.equals(QueryBuilderConstants.filterIsNotInTwoLevels);
				if (isInteger) {
					// Writes the unassigned test for this value, in its negated form for the
					// negative operators.
					addUnassignedFilter(filterStr, object, true, isNotUnassigned);
				} else {
					addUnassignedFilter(filterStr, object, false, isNotUnassigned);
				}

			} else {
				// A tree property gets the LIKE subtree part only when the definition has no
				// report version or the operator is a subtree operator. Non-tree FQN properties
				// always get it.
				JsonNode reportVersionNode = queryBuilderNode.get(QueryBuilderConstants.reportVersion);
				boolean addLikeExpression = !isTreeProperty || reportVersionNode==null || 
						(isTreeProperty && (operator.equals(QueryBuilderConstants.filterIsInSubtree) || operator.equals(QueryBuilderConstants.filterIsNotInSubtree)));
				// Opens the brace for the equality-plus-LIKE or equality-plus-second-level group.
				// An FQN value with an alternative value gets one more brace, for the project-id
				// condition.
				if (isFQNProperty || isFilterByTwoValues) {
					filterStr.append(QueryBuilderConstants.openBrace); 
					if (!filterAltValue.isEmpty() && isFQNProperty) {
						filterStr.append(QueryBuilderConstants.openBrace);
					}
				}

				filterStr.append(object);

				// For integer properties, the current-user value is resolved through a subquery on
				// the user name instead of being inlined as a number.
				if (isInteger && filterValue.equals(QueryBuilderConstants.filterCurrentuser)) {
					/** the current user is looked up by name */
					if (operator.equals(QueryBuilderConstants.filterIsNotAnyOf) || operator.equals(QueryBuilderConstants.filterIsNot)
							|| operator.equals(QueryBuilderConstants.filterIsNotInSubtree) || operator.equals(QueryBuilderConstants.filterIsNotInTwoLevels)) {
						filterStr.append(" NOT IN ");
					} else {
						filterStr.append(" IN ");
					}
					StringBuilder sql = new StringBuilder("(SELECT RIDW.VW_RESOURCE.RESOURCE_ID AS resourceid ");
					sql.append("FROM RIDW.VW_RESOURCE");
					sql.append("\nWHERE RIDW.VW_RESOURCE.NAME = '" + String.valueOf(userName).replace("'", "''") + "')");
					filterStr.append(sql);
				} else {
					if (operator.equals(QueryBuilderConstants.filterIsNotAnyOf) || operator.equals(QueryBuilderConstants.filterIsNot)
							|| operator.equals(QueryBuilderConstants.filterIsNotInSubtree) || operator.equals(QueryBuilderConstants.filterIsNotInTwoLevels)) {
						filterStr.append(" <> ");
					} else {
						filterStr.append(" ").append("=").append(" ");
					}
					// Text values are quoted after their single quotes are doubled. Integer values
					// go through toNumericLiteral, which throws NumberFormatException on anything
					// that is not numeric.
					if (!isInteger) {
						filterStr.append("'");
						filterValue = prepareStringFilterValue(filterValue);
					} else {
						filterValue = toNumericLiteral(filterValue);
					}
					filterStr.append(filterValue);
					if (!isInteger) {
						filterStr.append("'");
					}
				}


				/**
				 * ({enumeration}.{filterpropertyabc} = 'Europa/{Kyiv}'
				 *  OR {enumeration}.{filterpropertyabc} LIKE 'Europa/{Kyiv}/%') */
				if (isFQNProperty) {
					// The LIKE pattern "value/%" also matches every descendant path under the
					// value, in addition to the value itself.
					if (addLikeExpression) {
						filterStr.append(" ");
						if (operator.equals(QueryBuilderConstants.filterIsNotAnyOf) || operator.equals(QueryBuilderConstants.filterIsNotInSubtree)
								|| operator.equals(QueryBuilderConstants.filterIsNot)) {
							filterStr.append("AND ");
						} else {
							filterStr.append("OR ");
						}
						filterStr.append(object);
						if (operator.equals(QueryBuilderConstants.filterIsNotAnyOf) || operator.equals(QueryBuilderConstants.filterIsNotInSubtree)
								|| operator.equals(QueryBuilderConstants.filterIsNot)) {
							filterStr.append(" NOT LIKE ");
						} else {
							filterStr.append(" LIKE ");
						}
						filterStr.append("'");
						filterStr.append(filterValue);
						filterStr.append("/%");
						filterStr.append("'");
					}
					// Closes the brace that was opened for the FQN group.
					filterStr.append(QueryBuilderConstants.closedBrace);
					// The alternative value limits the match to the project-id column of the
					// shortTableName alias. The negative form uses OR with "<>", and two braces
					// are closed here.
					if (!filterAltValue.isEmpty()) {
						/**
						 * (({object} = '{value}' OR {object} LIKE '{value}/%')
						 *  AND ({alias}.{projectIdColumn} = {altValue})) */
						String comparator = " = ";
						if (operator.equals(QueryBuilderConstants.filterIsNotAnyOf) || operator.equals(QueryBuilderConstants.filterIsNotInSubtree)
								|| operator.equals(QueryBuilderConstants.filterIsNot)) {
							filterStr.append(" OR ");
							comparator = " <> ";
						} else {
							filterStr.append(" AND ");
						}
						filterStr.append(QueryBuilderConstants.openBrace) ;
						filterStr.append(shortTableName + QueryBuilderConstants.dot + QueryBuilderConstants.projectIdColumn + comparator);
						filterStr.append(toNumericLiteral(filterAltValue));
						filterStr.append(QueryBuilderConstants.closedBrace);
						filterStr.append(QueryBuilderConstants.closedBrace);
					}

				} else if (isFilterByTwoValues) {
					filterStr.append(" "); 
					if (operator.equals(QueryBuilderConstants.filterIsNotInTwoLevels)) {
						filterStr.append("AND ");
					} else {
						filterStr.append("OR ");
					}
					// The alias lookup uses the table prefix of object, the part before its first
					// dot, with the same key format as processExpressionWithJoinOrTwoLevelFilter.
					// If no join was recorded, the prefix itself is used.
					String defaultTableName = object.substring(0, object.indexOf(QueryBuilderConstants.dot));
					String targetTableShortName = (addedFilterForQueryExpressionWithJoin == null) ? null 
							: addedFilterForQueryExpressionWithJoin.get(defaultTableName + property.getURI());
					/** use the alias of the joined table, if there is one */
					String object1 = (targetTableShortName != null) ? targetTableShortName : defaultTableName;
					object1 += QueryBuilderConstants.dot + property.getTreeFilterByTwoLevels();

					filterStr.append(object1);
					if (operator.equals(QueryBuilderConstants.filterIsNotInTwoLevels)) {
						filterStr.append(" <> ");
					} else {
						filterStr.append(" = ");
					}
					filterStr.append(toNumericLiteral(filterValue));
					filterStr.append(QueryBuilderConstants.closedBrace);
				}


			}
			// A separating space follows each value so the next AND/OR does not run into it.
			filterStr.append(" ");
		}

		if (valueSize > 1) {
			filterStr.append(") ");
		}
		// Closes the optional wrapper with a plain, non-negated unassigned test.
		if (filterIsOptional && !isUnassigned) {
			filterStr.append(" OR ");
			if (isInteger) {
				addUnassignedFilter(filterStr, object, true, false);
			} else {
				addUnassignedFilter(filterStr, object, false, false);
			}
			filterStr.append(QueryBuilderConstants.closedBrace).append(" ");
		}
		return isUnassigned;
	}
	
	/**
	 * Replace ' by its double '  (e.g. for 'O'Neil' -> 'O''Neil')
	 * and &quot; by "
	 */
	private String prepareStringFilterValue(String filterValue) {
		return filterValue.replace("'", "''").replace("&quot;","\"");
		
	}

	/**
	 * Returns the value as a plain SQL numeric literal.
	 * 
	 * @throws NumberFormatException if the value is not a number
	 */
	private static String toNumericLiteral(String value) {
		// BigDecimal checks the value and normalises it. For example, " 42 " gives "42" and "1E3"
		// gives "1000". Non-numeric text throws NumberFormatException.
		return new BigDecimal(value.trim()).toPlainString();
	}

	/**
	 * Adds filters for text properties
	 */
	private boolean parseFilterString (JsonNode node, String object,
			String valueStr, StringBuilder filterStr, boolean filterIsOptional, String multiValueSeparator, String rawValueStr)  {

		boolean isUnassigned = false;
		// The operator decides which of the branches below writes the condition.
		String operator = node.get(QueryBuilderConstants.filterOperator).getTextValue();

		/** case-insensitive */
		String lowerCaseObj = "LOWER(" + object + ")";
		// An unassigned value writes only the unassigned test, which is negated only for
		// filterIsNot, and the method returns true.
		if (valueStr.equalsIgnoreCase(QueryBuilderConstants.filterUnassigned)) {
			isUnassigned = true;
			addUnassignedFilter(filterStr, object, false, operator.equals(QueryBuilderConstants.filterIsNot));

		} else {
			if (filterIsOptional) {
				filterStr.append(QueryBuilderConstants.openBrace);
			}
			filterStr.append(QueryBuilderConstants.openBrace).append(" ");

			// This prepared value is used only by the LIKE branches written here. The contains
			// operators and the plain is/is-not operators pass rawValueStr to
			// createTextFilterExpression, which does its own quoting.
			valueStr = prepareStringFilterValue(valueStr);
			
			boolean doEscape = false;
			// escapeString changes the value only when it contains % or _. The escaped form is
			// lower-cased with the parser's locale in each branch.
			String valueStrEscaped = escapeString(valueStr);

			if (operator.equals(QueryBuilderConstants.filterContains)) {
				filterStr.append(createTextFilterExpression(object, rawValueStr, getLocale(), true, false));

			} else if (operator.equals(QueryBuilderConstants.filterDoesNotContain)) {
				filterStr.append(createTextFilterExpression(object, rawValueStr, getLocale(), true, true));

			} else if (operator.equals(QueryBuilderConstants.filterStartWith)) {
				// With a multi-value separator, the value is matched at a separator boundary
				// inside the stored list. For example, separator "|" and value "ab" give LIKE
				// '%|ab%'.
				if (multiValueSeparator != null) {
					filterStr.append(lowerCaseObj).append(" LIKE '%")
							.append(multiValueSeparator + valueStrEscaped.toLowerCase(getLocale())).append("%' ");
				} else {
					filterStr.append(lowerCaseObj).append(" LIKE '")
							.append(valueStrEscaped.toLowerCase(getLocale())).append("%' "); 
				}
				doEscape = true;

			} else if (operator.equals(QueryBuilderConstants.filterEndsWith)) {
				if (multiValueSeparator != null) {
					filterStr.append(lowerCaseObj).append(" LIKE '%")
							.append(valueStrEscaped.toLowerCase(getLocale()) + multiValueSeparator).append("%' ");
				} else {
					filterStr.append(lowerCaseObj).append(" LIKE '%")
							.append(valueStrEscaped.toLowerCase(getLocale())).append("' ");
				}
				doEscape = true;

			} else if (operator.equals(QueryBuilderConstants.filterIs)) {
				if (multiValueSeparator != null) {
					filterStr.append(lowerCaseObj).append(" LIKE '%").append(
							multiValueSeparator + valueStrEscaped.toLowerCase(getLocale()) + multiValueSeparator)
							.append("%' ");
					doEscape = true;
				} else {
					filterStr.append(createTextFilterExpression(object, rawValueStr, getLocale(), false, false));
				}

			} else if (operator.equals(QueryBuilderConstants.filterIsNot)) {
				if (multiValueSeparator != null) {
					filterStr.append(lowerCaseObj).append(" NOT LIKE '%").append(
							multiValueSeparator + valueStrEscaped.toLowerCase(getLocale()) + multiValueSeparator)
							.append("%' ");
					doEscape = true;
				} else {
					filterStr.append(createTextFilterExpression(object, rawValueStr, getLocale(), false, true));
				}

			}

			// An ESCAPE clause is added to every LIKE built in this method.
			// createTextFilterExpression adds its own clause when it needs one.
			if (doEscape) {
				filterStr.append(" ESCAPE '\\'");
			}
			filterStr.append(QueryBuilderConstants.closedBrace).append(" ");

			// An optional filter also accepts rows where the column is unassigned.
			if (filterIsOptional) {
				filterStr.append(" OR ");
				addUnassignedFilter(filterStr, object, false, false);
				filterStr.append(QueryBuilderConstants.closedBrace).append(" ");
			}
		}
		return isUnassigned;
	}

	/** 
	 * Creates the filter expression for a comma separated list of text values.
	 * 
	 * @param contains if true, the operator contains is used for this method, otherwise equals/not equals
	 * @param not if true, the operator is not, othewise is
	 * @return the SQL filter expression
	 */
	private static String createTextFilterExpression(String varName, String valueStr, Locale locale, boolean contains, boolean not) {

		StringBuffer filterStr = new StringBuffer();
		// Items are split by FilterUtil. Negated filters join items with AND, and the others join
		// them with OR.
		List<String> multiValues = FilterUtil.parseCommaSeparatedItems(valueStr);
		String lowerCaseVarName = "LOWER(" + varName + ")";

		for (int i = 0; i < multiValues.size(); i++) {
			if (i > 0) {
				filterStr.append(not ? " AND " : " OR ");
			}

			String value = multiValues.get(i);
			// A quoted item is matched literally without its quotes. Under contains, it is a LIKE
			// with no surrounding %, so the lower-cased column must equal the whole value.
			if (isBeginAndEndWithQuote(value)) {
				/** remove the quotations */
				value = value.substring(1, value.length() - 1);
				value = value.replace("'", "''");
				if (contains) {
					/** contains exactly, case insensitive */
					filterStr.append(lowerCaseVarName).append(not ? " NOT LIKE '" : " LIKE '")
					.append(value.toLowerCase(locale)).append("' ");
				} else {
					/** equals exactly, case sensitive */
					filterStr.append(varName).append(not ? " <> '" : " = '")
					.append(value).append("' ");
				}
			} else {
				// An unquoted item with no "*" under is/is-not becomes a case-sensitive equality.
				boolean wildcard = value.indexOf('*') != -1;
				if (!contains && !wildcard) {
					/** equals exactly, case sensitive */
					value = value.replace("'", "''");
					filterStr.append(varName).append(not ? " <> '" : " = '")
					.append(value).append("' ");
				} else {
					value = value.toLowerCase(locale);
					// Escaping happens before "*" is replaced, so a literal % or _ stays literal
					// while "*" becomes %. For example, "a_b*" under is gives LIKE 'a\_b%' ESCAPE
					// '\'.
					String escapedValue = escapeString(value);
					// The ESCAPE clause, and the parentheses around the expression, are added only
					// when escaping changed the value.
					final boolean escaped = !escapedValue.equals(value);

					/** '*' is the wildcard */
					if (wildcard) {
						if (contains) {
							// Under contains, a leading or trailing "*" is dropped because %
							// already surrounds the pattern. For example, "*foo*" gives LIKE
							// '%foo%'.
							if (escapedValue.startsWith("*")) {
								escapedValue = escapedValue.substring(1);
							}
							if (escapedValue.endsWith("*")) {
								escapedValue = escapedValue.substring(0, escapedValue.length() -1);
							}
						}
						escapedValue = escapedValue.replace("*", "%");
					}
					// Single quotes are doubled last, after escaping and wildcard replacement, so
					// the literal stays well formed.
					escapedValue = escapedValue.replace("'", "''");
					filterStr.append((escaped ? "(" : "")).append(lowerCaseVarName).append(not ? " NOT LIKE '" : " LIKE '")
					.append(contains ? "%" : "").append(escapedValue)
					.append(contains ? "%" : "").append("'")
					.append((escaped ? " ESCAPE '\\') " : " "));
				}
			}
		}
		return filterStr.toString();
	}

	/**
	 * Precondition: not null
	 * 
	 * @return true, if enclosed by quotation marks. Otherwise false
	 */
	private static boolean isBeginAndEndWithQuote(String text) {
		// Strings shorter than two characters are never treated as quoted. Mismatched quote
		// characters, such as 'x", also return false.
		if (text.length() >= 2) {
			char ch1 = text.charAt(0);
			char ch2 = text.charAt(text.length() - 1);
			return (ch1 == ch2) && (ch1 == '\'' ||  ch1 == '"');
		}
		return false;
	}


	/**
	 * Escape special characters used in querying (only)
	 */
	private static String escapeString(String valueStr) {

		// Backslashes are doubled first so the backslashes added next are not doubled again. For
		// example, "5%_\" becomes "5\%\_\\". Without % or _, the value is returned unchanged.
		if (valueStr.indexOf('%') > -1 || valueStr.indexOf('_') > -1) {
			valueStr = valueStr.replace("\\", "\\\\");
			valueStr = valueStr.replace("%", "\\%");
			valueStr = valueStr.replace("_", "\\_");
		}
		return valueStr;
	}
}
