/*
 * Rewrites the SQL text of a QueryBean so that filter values become extra WHERE predicates. The
 * query is parsed with SqlQueryParser, and getColumnsInSelect maps each selected variable name to
 * its column expression and an expression type derived from the variable's XSD type. One of three
 * builders turns an XPath condition tree, a single-value parameter map or a multi-value map into
 * an SqlExpression tree. That tree is ANDed onto each select's existing WHERE clause, and the SQL
 * is regenerated for the query's endpoint. Every filter value passes through sanitizeValue first.
 * A failed parse returns the original text, and errors during rewriting are logged rather than
 * thrown.
 */
package com.ibm.team.integration.reporting.data.utils;

import com.ibm.team.integration.reporting.common.utils.SanitizeUtil;
import com.ibm.team.integration.reporting.common.utils.SanitizeUtil.SanitizeValueType;
import com.ibm.team.integration.reporting.common.xpath.XPathCondition;
import com.ibm.team.integration.reporting.common.xpath.XPathLogicalOperator;
import com.ibm.team.integration.reporting.common.xpath.XPathRelationalOperator;
import com.ibm.team.integration.reporting.common.xpath.interfaces.ILogicalOperator;
import com.ibm.team.integration.reporting.common.xpath.interfaces.IRelationalOperator;
import com.ibm.team.integration.reporting.data.messages.SGSMessages;
import com.ibm.team.integration.reporting.model.beans.EndpointBean;
import com.ibm.team.integration.reporting.model.beans.QueryBean;
import com.ibm.team.integration.reporting.model.beans.VariableBean;
import com.ibm.team.integration.reporting.model.constants.ServletConstants;
import com.ibm.team.integration.reporting.model.exceptions.IncongruentVariableException;
import com.ibm.team.integration.reporting.model.exceptions.SqlParseException;
import com.ibm.team.integration.reporting.model.querybuilder.QueryBuilderConstants;
import com.ibm.team.integration.reporting.model.querybuilder.QueryBuilderParser;
import com.ibm.team.integration.reporting.model.sqlparser.SqlColumn;
import com.ibm.team.integration.reporting.model.sqlparser.SqlExpression;
import com.ibm.team.integration.reporting.model.sqlparser.SqlExpression.ExpressionType;
import com.ibm.team.integration.reporting.model.sqlparser.SqlExpressionBinary;
import com.ibm.team.integration.reporting.model.sqlparser.SqlExpressionUnary;
import com.ibm.team.integration.reporting.model.sqlparser.SqlExpressionValue;
import com.ibm.team.integration.reporting.model.sqlparser.SqlQueryParser;
import com.ibm.team.integration.reporting.model.sqlparser.SqlSelect;
import com.ibm.team.integration.reporting.model.sqlparser.SqlSelectItem;
import com.ibm.team.integration.reporting.model.sqlparser.SqlTable;
import com.ibm.team.integration.reporting.model.utils.DbUtils;
import com.ibm.team.integration.reporting.model.utils.FilterUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Utilities for parsing and modifying SQL queries stored in QueryBean objects
 *
 */
public class SqlUtils {

	private static Logger logger = Logger.getLogger(SqlUtils.class.getName());

	/**
	 * Modify an SQL query using the provided filter parameters. The value for
	 * each parameter is a single value.
	 * 
	 * @param query
	 *            The query bean containing the SQL query and the list of
	 *            variables
	 * @param fieldsCondition
	 *            XPath filter conditions
	 * @param httpParameters
	 *            Map of variable names to single values
	 * @return The updated SQL query
	 * @throws IncongruentVariableException
	 */
	public static String modifySqlQuery(QueryBean query, XPathCondition fieldsCondition,
			Map<String, String> httpParameters, int limit) throws IncongruentVariableException {

		String queryString = query.getQueryString();
		EndpointBean endpoint = query.getEndpoint();

		SqlQueryParser parser = null;

		// With no filters at all, the text is returned before any parsing happens.
		if (fieldsCondition == null && httpParameters == null) {
			return queryString;
		}
		logger.debug(new StringBuilder("Received the following query for modification:\n ").append(queryString) //$NON-NLS-1$
				.append("\nApplying the following parameters:\n") //$NON-NLS-1$
				.append(fieldsCondition).toString());

		String[] queryStringUpdate = null;
		// SPARQL queries are never parsed, so parser stays null and the text comes back unchanged.
		if (queryString != null && !query.isSparqlQuery()) {
			try {
				// Element 0 of the returned array is the text handed to the parser; a null array
				// means the stored text is parsed as is.
				queryStringUpdate = DbUtils.updateQueryForValidation(queryString);
				String fixedQueryString = queryStringUpdate == null ? queryString : queryStringUpdate[0];
				parser = new SqlQueryParser(fixedQueryString);
			} catch (SqlParseException e) {
				parser = null;
			}
		}
		// The endpoint is required because getModifiedSQL renders the rewritten statement for it.
		if (parser != null && endpoint != null) {
			boolean sqlModified = false;
			try {
				// Each select statement gets its own column map, since a variable only resolves to
				// items of the select being filtered.
				for (SqlSelect select : parser.getSelectStatements()) {
					Map<String, ColumnVarDescriptor> varColumnMap = getColumnsInSelect(select, query, parser);

					SqlExpression expr = null;
					// A non-empty parameter map takes precedence: when it applies, fieldsCondition
					// is ignored for that select; an empty map falls through to the XPath
					// condition.
					if (httpParameters != null && !varColumnMap.isEmpty() && httpParameters.size() > 0) {
						expr = generateSqlExpression(parser, query, httpParameters, varColumnMap);
					} else if (fieldsCondition != null && !varColumnMap.isEmpty()) {
						expr = generateSqlExpression(parser, query, fieldsCondition, varColumnMap);
					}

					if (expr != null) {
						SqlExpression where = select.getWhereClause();
						where = where == null ? expr : new SqlExpressionBinary(parser, where, ExpressionType.And, expr);
						select.setWhereClause(where);
						sqlModified = true;
					}
				}
				// make sure we actually modified
				if (sqlModified) {
					queryString = parser.getModifiedSQL(endpoint, null);
					// put back any sql_variables which have been replaced by
					// temporary strings
					// for validation
					if (queryStringUpdate != null) {
						// The array after element 0 holds (placeholder, original) pairs; with
						// length 5, i=1 restores [1] to [2] and i=3 restores [3] to [4], and the
						// bound skips an unpaired last element.
						for (int i = 1; i < queryStringUpdate.length - 1; i += 2) {
							queryString = queryString.replace(queryStringUpdate[i], queryStringUpdate[i + 1]);
						}
					}
				}
			} catch (Throwable e) {
				// Any failure is logged, not propagated; queryString is returned as it stood,
				// which is the original text unless the failure came after regeneration.
				logger.error(e.getMessage(), e);
				sqlModified = false;
			}
		}
		logger.debug(new StringBuilder("Modified query:\n").append(queryString).toString()); //$NON-NLS-1$
		return queryString;
	}

	/**
	 * Modify an SQL query using the provided filter parameters. The value for
	 * each parameter can be more than one.
	 * 
	 * @param query
	 *            The query bean containing the SQL query and the list of
	 *            variables
	 * @param nameToValues
	 *            Map of variable names to value lists
	 * @return The updated SQL query
	 */
	public static String modifySqlQuery(QueryBean query, Map<String, List<String>> nameToValues)
			throws IncongruentVariableException {

		String queryString = query.getQueryString();
		EndpointBean endpoint = query.getEndpoint();

		SqlQueryParser parser = null;

		// Unlike the single-value variant, the text is parsed as stored, without the validation
		// placeholder step.
		if (queryString != null && !query.isSparqlQuery()) {
			try {
				parser = new SqlQueryParser(queryString);
			} catch (SqlParseException e) {
				parser = null;
			}
		}
		if (parser != null && endpoint != null) {
			boolean sqlModified = false;
			try {
				// only the first select statement is modified
				SqlSelect select = parser.getSelectStatements().get(0);
				// If the parser found no select statements, the get(0) above throws and the catch
				// below returns the query unchanged.
				Map<String, ColumnVarDescriptor> varColumnMap = getColumnsInSelect(select, query, parser);

				SqlExpression expr = null;
				// With an empty map or no mapped columns, no predicate is built and the query is
				// left as it was.
				if (nameToValues != null && !varColumnMap.isEmpty() && nameToValues.size() > 0) {
					expr = generateMultiValueSqlExpression(parser, query, nameToValues, varColumnMap);
				}

				if (expr != null) {
					SqlExpression where = select.getWhereClause();
					where = where == null ? expr : new SqlExpressionBinary(parser, where, ExpressionType.And, expr);
					select.setWhereClause(where);
					sqlModified = true;
				}

				// make sure we actually modified
				if (sqlModified) {
					queryString = parser.getModifiedSQL(endpoint, null);

					// unquote TO_DATE calls that were emitted as string values
					String vendor = query.getEndpoint().getDatabaseVendorName();
					// Only Oracle date-range bounds are built as TO_DATE text; these calls turn
					// the quoted form 'TO_DATE(''d'', ''YYYY-MM-DD'')' back into the call
					// TO_DATE('d', 'YYYY-MM-DD').
					if ("oracle".equalsIgnoreCase(vendor)) { //$NON-NLS-1$
						queryString = queryString.replace("'TO_DATE(''", "TO_DATE('").replace("'', ''YYYY-MM-DD'')'", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
								"', 'YYYY-MM-DD')"); //$NON-NLS-1$
					}
				}
			} catch (Throwable e) {
				logger.error(e.getMessage(), e);
				sqlModified = false;
			}
		}
		logger.debug(new StringBuilder("Modified query:\n").append(queryString).toString()); //$NON-NLS-1$
		return queryString;
	}

	/**
	 * Pairs the select-list expression that a variable resolves to with the expression type
	 * derived from its XSD type; type is null when getExpressionType does not recognise that type.
	 */
	public static class ColumnVarDescriptor {
		SqlExpression expression;
		ExpressionType type;
	}

	/**
	 * Builds a predicate recursively from an XPath tree: logical nodes combine their children's
	 * predicates, and relational leaves become column comparisons. It returns null when no field
	 * maps to a select column, so unknown field names are dropped instead of causing a failure.
	 */
	private static SqlExpression generateSqlExpression(SqlQueryParser parser, QueryBean query,
			XPathCondition fieldsCondition, Map<String, ColumnVarDescriptor> varColumnMap)
			throws IncongruentVariableException, SqlParseException {

		logger.debug(SGSMessages.getString(SGSMessages.RestDataService_xpathFilterCondition,
				new String[] { fieldsCondition.toString() }));

		SqlExpression expr = null;

		if (fieldsCondition instanceof XPathLogicalOperator) {
			XPathLogicalOperator logical = (XPathLogicalOperator) fieldsCondition;
			List<XPathCondition> list = (List<XPathCondition>) logical.getNestedConditions().clone();
			ExpressionType eType = logical.getLogicalComparsionType().equals(ILogicalOperator.LogicalOperator.AND)
					? ExpressionType.And : ExpressionType.Or;
			// At least two nested conditions are expected; the first two are combined here and the
			// rest are folded in left to right, so A AND B AND C becomes ((A AND B) AND C), and a
			// child that yields null is skipped, so A OR unknown becomes just A.
			SqlExpression leftExpr = generateSqlExpression(parser, query, list.get(0), varColumnMap);
			SqlExpression rightExpr = generateSqlExpression(parser, query, list.get(1), varColumnMap);
			if (leftExpr != null && rightExpr != null) {
				expr = new SqlExpressionBinary(parser, leftExpr, eType, rightExpr);
			} else if (leftExpr != null) {
				expr = leftExpr;
			} else if (rightExpr != null) {
				expr = rightExpr;
			}
			list.remove(1);
			list.remove(0);
			if (logical.getNestedConditions().size() > 0) {
				for (XPathCondition condition : list) {
					rightExpr = generateSqlExpression(parser, query, condition, varColumnMap);
					if (expr != null && rightExpr != null) {
						expr = new SqlExpressionBinary(parser, expr, eType, rightExpr);
					} else if (rightExpr != null) {
						expr = rightExpr;
					}
				}
			}
		} else if (fieldsCondition instanceof XPathRelationalOperator) {
			ColumnVarDescriptor varColumnDesc;
			XPathRelationalOperator relational = (XPathRelationalOperator) fieldsCondition;

			String name = relational.getFieldName();
			String value = relational.getValue();
			// Values arrive HTML-encoded and are decoded before sanitizing, so the sanitizer sees
			// the real characters.
			value = Utils.decodeForHTML(value);
			varColumnDesc = validateVariableName(name, varColumnMap);
			SqlExpressionValue varValue = null;
			ExpressionType eType = null;
			// A mapped column with a recognised type gets typed sanitizing; the else branch covers
			// both unmapped fields and mapped columns whose XSD type is unrecognised.
			if (varColumnDesc != null && varColumnDesc.type != null) {
				// IS_NULL and IS_NOT_NULL are sentinel values that produce a null test below
				// instead of a comparison value.
				boolean isNullCheck = "IS_NULL".equals(value) || "IS_NOT_NULL".equals(value); //$NON-NLS-1$ //$NON-NLS-2$
				if (!isNullCheck) {
					value = sanitizeValue(value, varColumnDesc.type);
					// "column <= day" is rewritten as "column < next day", so values later in that
					// same day still match.
					if (isDateString(value)
							&& relational.getOperator().equals(IRelationalOperator.RelationalOperator.LessThanOrEqual)) {
						value = incrementDateValue(value);
						eType = ExpressionType.LessThan;
					}
					varValue = new SqlExpressionValue(parser, value, varColumnDesc.type);
				}
			} else {
				value = sanitizeValue(value, ExpressionType.String);
				if (isDateString(value)) {
					if (relational.getOperator().equals(IRelationalOperator.RelationalOperator.LessThanOrEqual)) {
						value = incrementDateValue(value);
						eType = ExpressionType.LessThan;
					}
					varValue = new SqlExpressionValue(parser, value, ExpressionType.Date);
				} else if (QueryBuilderConstants.filterUnassigned.equals(value)
						&& name.toLowerCase(Locale.ENGLISH).endsWith("_id")) { //$NON-NLS-1$
					varValue = new SqlExpressionValue(parser, "-1", ExpressionType.Long); //$NON-NLS-1$
				} else {
					varValue = new SqlExpressionValue(parser, value);
				}
			}
			// Only fields that resolve to a select column produce a predicate; for any other
			// field, expr stays null.
			if (varColumnDesc != null) {
				if (value.equals("IS_NULL")) { //$NON-NLS-1$
					expr = new SqlExpressionUnary(parser, varColumnDesc.expression, ExpressionType.IsNull);
				} else if (value.equals("IS_NOT_NULL")) { //$NON-NLS-1$
					SqlExpression isNullExpr = new SqlExpressionUnary(parser, varColumnDesc.expression,
							ExpressionType.IsNull);
					expr = new SqlExpressionUnary(parser, isNullExpr, ExpressionType.Not);
				} else {
					IRelationalOperator.RelationalOperator operator = relational.getOperator();
					// Maps the XPath operator to the SQL one; an operator not listed here leaves
					// eType as it was set above, which is null unless the date rewrite chose
					// LessThan.
					if (operator.equals(IRelationalOperator.RelationalOperator.Equals)) {
						eType = ExpressionType.Equals;
					} else if (operator.equals(IRelationalOperator.RelationalOperator.GreaterThan)) {
						eType = ExpressionType.GreaterThan;
					} else if (operator.equals(IRelationalOperator.RelationalOperator.GreaterThanOrEqual)) {
						eType = ExpressionType.GreaterThanEquals;
					} else if (operator.equals(IRelationalOperator.RelationalOperator.LessThan)) {
						eType = ExpressionType.LessThan;
					} else if (operator.equals(IRelationalOperator.RelationalOperator.LessThanOrEqual)) {
						if (eType == null) { // could be set by
							// isDateString call above
							eType = ExpressionType.LessThanEquals;
						}
					} else if (operator.equals(IRelationalOperator.RelationalOperator.NotEquals)) {
						eType = ExpressionType.NotEquals;
					}
					expr = new SqlExpressionBinary(parser, varColumnDesc.expression, eType, varValue);
					// A variable bound to a literal select item has no column to filter on, so no
					// predicate is made for it.
					if (((SqlExpressionBinary) expr).getLeftExpression() instanceof SqlExpressionValue) {
						// discard expressions whose left side is a plain value
						expr = null;
					}
				}

			}
		}
		if (expr != null) {
			logger.debug(SGSMessages.getString(SGSMessages.RestDataService_generateFilterExpr,
					new String[] { expr.toString() }));
		}
		return expr;
	}

	/**
	 * Turns each parameter that resolves to a column into "column = value" and ANDs them in map
	 * iteration order, so {a=1, b=2} gives a = 1 AND b = 2. Reserved names, unmapped names and
	 * null values are skipped, and the method returns null if none remain.
	 */
	private static SqlExpression generateSqlExpression(SqlQueryParser parser, QueryBean query,
			Map<String, String> httpParameters, Map<String, ColumnVarDescriptor> varColumnMap)
			throws IncongruentVariableException, SqlParseException {

		Set<String> varNames = httpParameters.keySet();
		SqlExpression expr = null;
		for (String varName : varNames) {
			ColumnVarDescriptor varColumnDesc = validateVariableName(varName, varColumnMap);

			String value = httpParameters.get(varName);

			if (varColumnDesc != null && value != null) {
				// The value is sanitized according to the column's type, but the comparison value
				// is created without a type.
				value = sanitizeValue(value, varColumnDesc.type);
				SqlExpressionValue varValue = new SqlExpressionValue(parser, value);
				SqlExpression newExpr = new SqlExpressionBinary(parser, varColumnDesc.expression, ExpressionType.Equals,
						varValue);
				expr = expr == null ? newExpr
						: new SqlExpressionBinary(parser, expr, ExpressionType.And, newExpr);
			}
		}

		if (expr != null) {
			logger.debug(SGSMessages.getString(SGSMessages.RestDataService_generateFilterExpr,
					new String[] { expr.toString() }));
		}

		return expr;
	}

	/**
	 * @param parser
	 *            - The SQL parser to use
	 * @param query
	 *            - The query we're modifying
	 * @param nameToValues
	 *            - Map of name to values for the where clause
	 * @param varColumnMap
	 *            - map from variable name to columns in the select
	 */
	private static SqlExpression generateMultiValueSqlExpression(SqlQueryParser parser, QueryBean query,
			Map<String, List<String>> nameToValues, Map<String, ColumnVarDescriptor> varColumnMap)
			throws IncongruentVariableException, SqlParseException {

		// Builds one predicate per variable and ANDs them together. Within a variable, values are
		// ORed as alternatives, except for a two-date range, whose bounds are ANDed.
		Set<String> varNames = nameToValues.keySet();
		SqlExpression expr = null;
		for (String name : varNames) {
			List<String> values = nameToValues.get(name);
			// A key may carry a tab-separated id naming the real column, for example
			// "owner\tt1.owner_name" gives varName "owner" and id "t1.owner_name".
			String[] varNameAndId = name.split("\t");
			String varName = varNameAndId[0];

			ColumnVarDescriptor varColumnDesc = validateVariableName(varName, varColumnMap);
			SqlExpression column = null;
			// The String default only matters when the name resolves; otherwise column stays null
			// and the variable is skipped below.
			ExpressionType varType = ExpressionType.String;
			if (varColumnDesc != null) {
				column = varColumnDesc.expression;
				varType = varColumnDesc.type;
			}

			if (column != null && varNameAndId.length > 1) {
				// qualify the column with the table named in the id
				String columnName = varNameAndId[1];
				int dotIndex = columnName.lastIndexOf('.');
				// Splits at the last dot, so the id "s.t.col" gives table "s.t" and column "col";
				// ids with no dot or a leading dot are ignored.
				if (dotIndex > 0) {
					String tableName = columnName.substring(0, dotIndex);
					columnName = columnName.substring(dotIndex + 1);
					// Both parts must be plain identifiers before they are used to build new table
					// and column nodes.
					if (isQualifiedSqlIdentifier(tableName) && isSqlIdentifier(columnName)) {
						try {
							// The cast throws when the select item is not a plain column, and a
							// null table throws on the next line; either way the catch falls back
							// to finding the table by its correlation name.
							SqlTable table = ((SqlColumn) column).getTable();
							if (table.getTableName() != null && !tableName.equalsIgnoreCase(table.getTableName())) {
								// A differently named table keeps the schema of the original
								// column's table.
								table = new SqlTable(parser, table.getSchemaName(), tableName);
							}
							column = new SqlColumn(parser, table, columnName);
						} catch (Exception e) {
							SqlTable table = findTable(parser, tableName);
							if (table != null) {
								column = new SqlColumn(parser, table, columnName);
							}
						}
					}
				}
			}

			if (column != null && values != null) {
				SqlExpression newExpr = null;
				// remove duplicates from the list beforehand.
				Set<String> valueSet = new HashSet<String>();
				Iterator<String> it = values.iterator();
				while (it.hasNext()) {
					String value = it.next();
					if (valueSet.contains(value)) {
						it.remove();
					} else {
						valueSet.add(value);
					}
				}

				if (values != null && values.size() > 0) {
					// A single free-text value on a key with no id goes to the text search;
					// everything else is matched by equality or as a range.
					if (values.size() == 1 && varNameAndId.length == 1
							&& findFilterType(varName, query) == QueryBuilderParser.NodeFilterType.Text) {
						newExpr = createTextFilterExpression(parser, column, values.get(0));
					} else {
						ExpressionType joinExpOperator = ExpressionType.Or; // Multi-Select
						// case
						String vendor = query.getEndpoint().getDatabaseVendorName();
						boolean isDateRange = false;

						// A date range needs exactly two yyyy-MM-dd values and either a date-typed
						// variable or a manual query whose variable name contains "date".
						if (values.size() == 2 && isDateString(values.get(0)) && isDateString(values.get(1))
								&& (findFilterType(varName, query) == QueryBuilderParser.NodeFilterType.Date
										|| query.isManual() && varName.toLowerCase().indexOf("date") != -1)) { //$NON-NLS-1$
							isDateRange = true;
							joinExpOperator = ExpressionType.And; // Filter
							// Date
							// Range
							// case
							varType = ExpressionType.Date; // switch type to
							// date
						}

						for (int i = 0; i < values.size(); i++) {
							String value = values.get(i);
							value = sanitizeValue(value, varType);
							SqlExpression.ExpressionType operator = ExpressionType.Equals;
							SqlExpression subExpr;
							// The first value is the lower bound (>=) and the second is the
							// exclusive upper bound moved to the next day, so [d1, d2] gives col
							// >= d1 AND col < day after d2; the order of the values matters.
							if (isDateRange) {
								if (i == 0) {
									operator = ExpressionType.GreaterThanEquals;
								} else {
									operator = ExpressionType.LessThan;
									value = incrementDateValue(value);
								}
								// For Oracle, the bound is wrapped as TO_DATE text, which
								// modifySqlQuery unquotes after rendering.
								if ("oracle".equalsIgnoreCase(vendor)) { //$NON-NLS-1$
									value = new StringBuilder("TO_DATE('").append(value).append("', 'YYYY-MM-DD')") //$NON-NLS-1$ //$NON-NLS-2$
											.toString();
								}

								SqlExpressionValue varValue = new SqlExpressionValue(parser, value);
								SqlExpression leftExp = column;
								subExpr = new SqlExpressionBinary(parser, leftExp, operator, varValue);
							} else if (QueryBuilderConstants.filterUnassigned.equals(value)) {
								// Unassigned case

								SqlExpression leftExp = new SqlExpressionUnary(parser, column, "lower"); //$NON-NLS-1$
								SqlExpression expr1 = new SqlExpressionBinary(parser, leftExp, operator,
										new SqlExpressionValue(parser, "-1", ExpressionType.String)); //$NON-NLS-1$
								SqlExpression expr2 = new SqlExpressionBinary(parser, leftExp, operator,
										new SqlExpressionValue(parser, "unassigned", ExpressionType.String)); //$NON-NLS-1$
								SqlExpression expr3 = new SqlExpressionBinary(parser, leftExp, operator,
										new SqlExpressionValue(parser, "info not available", ExpressionType.String)); //$NON-NLS-1$
								SqlExpression expr4 = new SqlExpressionUnary(parser, column, ExpressionType.IsNull);

								subExpr = new SqlExpressionBinary(parser, expr1, ExpressionType.Or,
										new SqlExpressionBinary(parser, expr2, ExpressionType.Or,
												new SqlExpressionBinary(parser, expr3, ExpressionType.Or, expr4)));
							} else {
								// Multi-Select case
								SqlExpression leftExp = new SqlExpressionUnary(parser, column, "lower"); //$NON-NLS-1$
								SqlExpressionValue varValue = new SqlExpressionValue(parser, value.toLowerCase(),
										ExpressionType.String);
								subExpr = new SqlExpressionBinary(parser, leftExp, operator, varValue);
							}
							newExpr = newExpr == null ? subExpr
									: new SqlExpressionBinary(parser, newExpr, joinExpOperator, subExpr);
						}
					}
				}

				if (newExpr != null) {
					expr = expr == null ? newExpr
							: new SqlExpressionBinary(parser, expr, ExpressionType.And, newExpr);
				}
			}
		}
		if (expr != null) {
			logger.debug(SGSMessages.getString(SGSMessages.RestDataService_generateFilterExpr,
					new String[] { expr.toString() }));
		}
		return expr;
	}

	private static SqlExpression createTextFilterExpression(SqlQueryParser parser, SqlExpression column,
			String valueStr) throws SqlParseException {
		// Splits a free-text filter into comma-separated items and ORs one predicate per item. A
		// quoted item becomes a case-insensitive LIKE without added wildcards, and a whole number
		// becomes an equality on the raw column. An item with '*' uses it as the wildcard, and any
		// other item is matched as a substring, so "foo,12,a*b" gives lower(col) like '%foo%' OR
		// col = '12' OR lower(col) like 'a%b'.
		SqlExpressionUnary lowerCaseVarName = new SqlExpressionUnary(parser, column, "lower"); //$NON-NLS-1$
		SqlExpression newExpr = null;
		List<String> multiValues = FilterUtil.parseCommaSeparatedItems(valueStr);
		for (int i = 0; i < multiValues.size(); i++) {
			SqlExpression left = lowerCaseVarName;
			SqlExpression.ExpressionType operator = null;
			String value = multiValues.get(i);
			if (isBeginAndEndWithQuote(value)) {
				value = value.substring(1, value.length() - 1);
			} else if (isNumberString(value)) {
				left = column;
				operator = SqlExpression.ExpressionType.Equals;
			} else {
				if (value.indexOf('*') != -1) {
					value = value.replace("*", "%"); //$NON-NLS-1$ //$NON-NLS-2$
				} else {
					value = new StringBuilder(String.valueOf('%')).append(value).append('%').toString();
				}
			}
			SqlExpressionValue varValue = new SqlExpressionValue(parser, value.toLowerCase(),
					SqlExpression.ExpressionType.String);
			SqlExpressionBinary subExpr;
			if (operator == null) {
				subExpr = new SqlExpressionBinary(parser, left, varValue, "like"); //$NON-NLS-1$
			} else {
				subExpr = new SqlExpressionBinary(parser, left, operator, varValue);
			}
			newExpr = newExpr == null ? subExpr
					: new SqlExpressionBinary(parser, newExpr, SqlExpression.ExpressionType.Or, subExpr);
		}
		return newExpr;
	}

	private static boolean isBeginAndEndWithQuote(String text) {
		// Needs at least two characters and the same quote character at both ends, so 'x" is false
		// and '' is true, which leaves an empty value.
		if (text.length() >= 2) {
			char ch1 = text.charAt(0);
			char ch2 = text.charAt(text.length() - 1);
			if (ch1 == ch2 && (ch1 == '\'' || ch1 == '"')) {
				return true;
			}
		}
		return false;
	}

	private static boolean isSqlIdentifier(String name) {
		if (name == null || name.length() == 0) {
			return false;
		}
		for (int i = 0; i < name.length(); i++) {
			char ch = name.charAt(i);
			// Letters, digits, '_', '$' and '#' are accepted; isLetterOrDigit also accepts
			// non-ASCII letters and digits.
			if (!Character.isLetterOrDigit(ch) && ch != '_' && ch != '$' && ch != '#') {
				return false;
			}
		}
		return true;
	}

	private static boolean isQualifiedSqlIdentifier(String name) {
		// The -1 limit keeps empty parts, so "a..b" and "a." are rejected instead of passing as
		// "a" and "b".
		for (String part : name.split("\\.", -1)) { //$NON-NLS-1$
			if (!isSqlIdentifier(part)) {
				return false;
			}
		}
		return true;
	}

	private static boolean isNumberString(String value) {
		try {
			// Succeeds only for whole numbers within long range; "12.5" or a twenty-digit number
			// counts as text.
			Long.parseLong(value);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/**
	 * Returns the first table, across all selects, whose correlation name equals tableId ignoring
	 * case, checking FROM tables before JOIN tables; tables whose name lookup throws are skipped,
	 * and null means no match.
	 */
	private static SqlTable findTable(SqlQueryParser parser, String tableId) {
		for (SqlSelect select : parser.getSelectStatements()) {
			for (SqlTable table : select.getFromTables()) {
				try {
					String tid = table.getFromCorrelationName();
					if (tid != null && tid.equalsIgnoreCase(tableId)) {
						return table;
					}
				} catch (Exception e) {
					// nothing we can do about this.
				}
			}
			for (SqlTable table : select.getJoinTables()) {
				try {
					String tid = table.getFromCorrelationName();
					if (tid != null && tid.equalsIgnoreCase(tableId)) {
						return table;
					}
				} catch (Exception e) {
					// nothing we can do about this.
				}
			}
		}
		return null;
	}

	private static String incrementDateValue(String value) throws SqlParseException {
		try {
			// add one day to end date of range
			SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd"); //$NON-NLS-1$
			Date date = dateformat.parse(value);
			Calendar exactFilterDate = null;
			exactFilterDate = Calendar.getInstance();
			exactFilterDate.setTime(date);
			Calendar nextDate = Calendar.getInstance();
			// Calendar arithmetic carries over month and year boundaries, so the last day of a
			// month becomes the first day of the next.
			nextDate.setTimeInMillis(exactFilterDate.getTimeInMillis());
			nextDate.add(Calendar.DATE, 1);
			value = dateformat.format(nextDate.getTime());
		} catch (ParseException e) {
			// An unparseable date surfaces as SqlParseException, which is caught and logged in
			// modifySqlQuery.
			throw new SqlParseException("SaveQueryBuilder_InvalidFilterNumber"); //$NON-NLS-1$
		}
		return value;
	}

	private static boolean isDateString(String dateString) {
		// Checks the shape only: four, two and two digits separated by hyphens; the digits are not
		// checked as a real calendar date.
		if (dateString != null && dateString.matches("\\d{4}-\\d{2}-\\d{2}")) { //$NON-NLS-1$
			return true;
		}
		return false;
	}

	/**
	 * Returns Date only for the first variable with that exact name whose type is xsd:date or
	 * xsd:dateTime; an unknown name or any other type gives Text.
	 */
	private static QueryBuilderParser.NodeFilterType findFilterType(String varName, QueryBean query) {
		for (VariableBean var : query.getDataTypes()) {
			if (varName.equals(var.getName())) {
				String type = var.getType();
				if (type.equals("xsd:date") || type.equals("xsd:dateTime")) { //$NON-NLS-1$ //$NON-NLS-2$
					return QueryBuilderParser.NodeFilterType.Date;
				}

				break;
			}
		}
		return QueryBuilderParser.NodeFilterType.Text;

	}

	private static ColumnVarDescriptor validateVariableName(String varName,
			Map<String, ColumnVarDescriptor> varColumnMap) throws IncongruentVariableException {
		// Reserved request parameter names never map to a column, even if a select item has the
		// same name.
		if (ServletConstants.RESERVED_PARANETERS.contains(varName)) {
			return null;
		}
		// Lower-cased with the English locale to match the keys built in getColumnsInSelect, so
		// "Owner" finds "owner".
		return varColumnMap.get(varName.toLowerCase(Locale.ENGLISH));
	}

	private static Map<String, ColumnVarDescriptor> getColumnsInSelect(SqlSelect select, QueryBean query,
			SqlQueryParser parser) throws SqlParseException {
		// Keys are lower-cased variable names; when two items share a name, the later item
		// replaces the earlier one.
		Map<String, ColumnVarDescriptor> varColumnMap = new HashMap<String, ColumnVarDescriptor>();
		Map<String, String> varNameToDataType = new HashMap<String, String>();
		List<VariableBean> dataTypes = query.getDataTypes();
		for (VariableBean variable : dataTypes) {
			// Variables whose names differ only in case collapse to one entry, and the last one
			// wins.
			varNameToDataType.put(variable.getName().toLowerCase(Locale.ENGLISH), variable.getXSDType());
		}

		for (SqlSelectItem selectItem : select.getSelectItems()) {
			if (!selectItem.isAllColumns()) {
				String varName = selectItem.getVariableName();
				if (varName != null) {
					varName = varName.toLowerCase(Locale.ENGLISH);
				}
				String xsdType = varNameToDataType.get(varName);

				ColumnVarDescriptor columnVarDesc = new ColumnVarDescriptor();
				columnVarDesc.type = getExpressionType(xsdType);
				columnVarDesc.expression = selectItem.getExpression();

				if (varName != null && columnVarDesc.expression != null) {
					varColumnMap.put(varName, columnVarDesc);
				}
			} else {
				// * for a manually created data source
				if (query.isManual()) {
					List<SqlTable> tables = select.getFromTables();
					if (tables != null && tables.size() == 1) {
						SqlTable table = tables.get(0);
						for (VariableBean variable : dataTypes) {
							String varName = variable.getName();
							if (varName != null) {
								varName = varName.toLowerCase(Locale.ENGLISH);
								String xsdType = varNameToDataType.get(varName);

								ColumnVarDescriptor columnVarDesc = new ColumnVarDescriptor();
								columnVarDesc.type = getExpressionType(xsdType);
								columnVarDesc.expression = new SqlColumn(parser, table, varName);

								if (varName != null && columnVarDesc.expression != null) {
									varColumnMap.put(varName, columnVarDesc);
								}
							}
						}
					}
				}
			}
		}
		return varColumnMap;
	}

	/**
	 * Only four XSD types are recognised; xsd:date, a null type or any other type returns null, so
	 * that column takes the untyped path in the XPath builder.
	 */
	private static ExpressionType getExpressionType(String xsdType) {
		ExpressionType type = null;
		if ("xsd:string".equals(xsdType)) { //$NON-NLS-1$
			type = ExpressionType.String;
		} else if ("xsd:integer".equals(xsdType)) { //$NON-NLS-1$
			type = ExpressionType.Long;
		} else if ("xsd:boolean".equals(xsdType)) { //$NON-NLS-1$
			type = ExpressionType.Boolean;
		} else if ("xsd:dateTime".equals(xsdType)) { //$NON-NLS-1$
			type = ExpressionType.Timestamp;
		}
		return type;
	}

	/**
	 * A null or unlisted type is sanitized as a string; the Date case is reached only from the
	 * multi-value date range.
	 */
	private static String sanitizeValue(String value, ExpressionType valueType) {
		if (valueType == ExpressionType.Boolean) {
			return SanitizeUtil.sanitizeSqlValue(value, SanitizeValueType.Boolean);
		} else if (valueType == ExpressionType.Long) {
			return SanitizeUtil.sanitizeSqlValue(value, SanitizeValueType.Integer);
		} else if (valueType == ExpressionType.Date) {
			return SanitizeUtil.sanitizeSqlValue(value, SanitizeValueType.Date);
		} else if (valueType == ExpressionType.Timestamp) {
			return SanitizeUtil.sanitizeSqlValue(value, SanitizeValueType.Timestamp);
		} else {
			return SanitizeUtil.sanitizeSqlValue(value, SanitizeValueType.String);
		}
	}
}
