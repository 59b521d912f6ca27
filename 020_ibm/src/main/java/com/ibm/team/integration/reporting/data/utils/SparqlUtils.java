/*
 * Rewrites SPARQL query text by adding a filter condition built from request parameters, from a
 * tree of XPath-style conditions, or from a map of multi-valued filters, and the first overload
 * can also add a row limit. Each modifySparql overload calls one generate helper to get a single
 * Jena expression, then attaches it in one of three ways: as a FILTER in the WHERE group, as an
 * algebra filter when the pattern is not a group, or as a HAVING condition when the query groups
 * or aggregates. Every field name is first passed through validateVariableName, and names it
 * rejects add no condition. Values in YYYY-MM-DD form get time-zone-adjusted date comparisons.
 */
package com.ibm.team.integration.reporting.data.utils;

import com.hp.hpl.jena.query.Query;
import com.hp.hpl.jena.sparql.algebra.AlgebraGenerator;
import com.hp.hpl.jena.sparql.algebra.Op;
import com.hp.hpl.jena.sparql.algebra.OpAsQuery;
import com.hp.hpl.jena.sparql.algebra.op.OpFilter;
import com.hp.hpl.jena.sparql.core.VarExprList;
import com.hp.hpl.jena.sparql.expr.E_Add;
import com.hp.hpl.jena.sparql.expr.E_Bound;
import com.hp.hpl.jena.sparql.expr.E_Equals;
import com.hp.hpl.jena.sparql.expr.E_Function;
import com.hp.hpl.jena.sparql.expr.E_GreaterThan;
import com.hp.hpl.jena.sparql.expr.E_GreaterThanOrEqual;
import com.hp.hpl.jena.sparql.expr.E_LessThan;
import com.hp.hpl.jena.sparql.expr.E_LessThanOrEqual;
import com.hp.hpl.jena.sparql.expr.E_LogicalAnd;
import com.hp.hpl.jena.sparql.expr.E_LogicalNot;
import com.hp.hpl.jena.sparql.expr.E_LogicalOr;
import com.hp.hpl.jena.sparql.expr.E_NotEquals;
import com.hp.hpl.jena.sparql.expr.E_Regex;
import com.hp.hpl.jena.sparql.expr.E_Str;
import com.hp.hpl.jena.sparql.expr.E_StrContains;
import com.hp.hpl.jena.sparql.expr.E_StrLowerCase;
import com.hp.hpl.jena.sparql.expr.E_Subtract;
import com.hp.hpl.jena.sparql.expr.Expr;
import com.hp.hpl.jena.sparql.expr.ExprAggregator;
import com.hp.hpl.jena.sparql.expr.ExprList;
import com.hp.hpl.jena.sparql.expr.ExprVar;
import com.hp.hpl.jena.sparql.expr.NodeValue;
import com.hp.hpl.jena.sparql.expr.nodevalue.NodeValueString;
import com.hp.hpl.jena.sparql.syntax.Element;
import com.hp.hpl.jena.sparql.syntax.ElementFilter;
import com.hp.hpl.jena.sparql.syntax.ElementGroup;
import com.ibm.team.integration.reporting.common.xpath.XPathCondition;
import com.ibm.team.integration.reporting.common.xpath.XPathLogicalOperator;
import com.ibm.team.integration.reporting.common.xpath.XPathRelationalOperator;
import com.ibm.team.integration.reporting.common.xpath.interfaces.ILogicalOperator;
import com.ibm.team.integration.reporting.common.xpath.interfaces.IRelationalOperator;
import com.ibm.team.integration.reporting.data.messages.SGSMessages;
import com.ibm.team.integration.reporting.model.beans.QueryBean;
import com.ibm.team.integration.reporting.model.beans.TemplateVariableBean;
import com.ibm.team.integration.reporting.model.beans.VariableBean;
import com.ibm.team.integration.reporting.model.constants.ServletConstants;
import com.ibm.team.integration.reporting.model.exceptions.IncongruentVariableException;
import com.ibm.team.integration.reporting.model.exceptions.InfoInsufficientException;
import com.ibm.team.integration.reporting.model.exceptions.SparqlParseException;
import com.ibm.team.integration.reporting.model.querybuilder.QueryBuilderParser;
import com.ibm.team.integration.reporting.model.utils.FilterUtil;
import com.ibm.team.jfs.app.ServletThreadContext;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import org.apache.log4j.Logger;

/**
 * Stateless holder of static helpers; the logger is the only shared field.
 */
public class SparqlUtils {

    private static Logger logger = Logger.getLogger(SparqlUtils.class.getName());

    /**
     * Request parameters win over fieldsCondition: when the map has any entry, the XPath condition
     * is ignored even if present. The returned text is the original string unless a limit or a
     * filter was applied, in which case it is the re-serialized query.
     */
    public static String modifySparql(QueryBean query, XPathCondition fieldsCondition, Map<String, String> httpParameters, int limit) throws SparqlParseException,
            IncongruentVariableException, InfoInsufficientException
    {
        String queryString = query.getQueryString();

        Expr expr = null;
        if ((httpParameters != null) && (httpParameters.size() > 0)) {
            expr = generateSparqlFunction(query, httpParameters);
        } else if (fieldsCondition != null) {
            expr = generateSparqlFunction(query, fieldsCondition);
        }

        // The same parsed Query receives both the limit and the filter, so the text produced after
        // the filter step also carries the limit set here.
        Query sparqlQuery = Utils.createQuery(queryString);
        // A limit is only added when positive and the query has none of its own: limit 100 on a
        // query without LIMIT gives LIMIT 100, while a query already at LIMIT 10 keeps 10.
        if ((limit > 0) && (sparqlQuery.getLimit() <= 0)) {
            sparqlQuery.setLimit(limit);
            queryString = sparqlQuery.toString();
        }

        if (expr != null) {
            /*
             * If the query already contains the group by or aggregation clause, just add the condition to 'HAV_ING' clause.
             */
            List<ExprAggregator> aggList = sparqlQuery.getAggregators();
            VarExprList groupByList = sparqlQuery.getGroupBy();

            // SPARQL evaluates FILTER on solutions before grouping and HAVING on groups after
            // aggregation, so a grouped or aggregating query gets the condition in HAVING instead.
            if ((groupByList.size() <= 0) && (aggList.size() <= 0)) {
                ElementFilter filter = new ElementFilter(expr);
                Element queryEle = sparqlQuery.getQueryPattern();
                // Appending a FILTER element to the group keeps the rest of the written syntax as
                // it was; any other pattern shape is compiled to algebra, wrapped in OpFilter and
                // turned back into a Query, which can change how the query text is laid out.
                if (queryEle instanceof ElementGroup) {
                    ((ElementGroup) queryEle).addElement(filter);
                    logger.debug(SGSMessages.getString(SGSMessages.RestDataService_updateURL, new String[] { sparqlQuery.toString() }));
                    queryString = sparqlQuery.toString();
                } else {
                    AlgebraGenerator ag = new AlgebraGenerator();
                    Op op = ag.compile(sparqlQuery);
                    op = OpFilter.filter(expr, op);
                    Query query2 = OpAsQuery.asQuery(op);
                    logger.debug(SGSMessages.getString(SGSMessages.RestDataService_updateURL, new String[] { query2.toString() }));
                    queryString = query2.toString();
                }
            } else {
                sparqlQuery.addHavingCondition(expr);
                queryString = sparqlQuery.toString();
            }
        }
        return queryString;
    }

    /**
     * Same attachment logic as the first overload, but with no limit handling; a null or empty map
     * returns the original text without re-serializing it.
     */
    public static String modifySparql(QueryBean query, Map<String, List<String>> filterNameAndValues) throws SparqlParseException, IncongruentVariableException, InfoInsufficientException
    {
        String queryString = query.getQueryString();
        Query sparqlQuery = Utils.createQuery(queryString);

        Expr expr = null;
        if ((filterNameAndValues != null) && (filterNameAndValues.size() > 0)) {
            expr = generateSparqlMultiValueFunction(query, filterNameAndValues);
        }

        if (expr != null) {
            /*
             * If the query already contains the group by or aggregation clause, just add the condition to 'HAV_ING' clause.
             */
            List<ExprAggregator> aggList = sparqlQuery.getAggregators();
            VarExprList groupByList = sparqlQuery.getGroupBy();

            // Same three-way choice as above: group FILTER, algebra filter, or HAVING for grouped
            // or aggregating queries.
            if ((groupByList.size() <= 0) && (aggList.size() <= 0)) {
                ElementFilter filter = new ElementFilter(expr);
                Element queryEle = sparqlQuery.getQueryPattern();
                if (queryEle instanceof ElementGroup) {
                    ((ElementGroup) queryEle).addElement(filter);
                    logger.debug(SGSMessages.getString(SGSMessages.RestDataService_updateURL, new String[] { sparqlQuery.toString() }));
                    queryString = sparqlQuery.toString();
                } else {
                    AlgebraGenerator ag = new AlgebraGenerator();
                    Op op = ag.compile(sparqlQuery);
                    op = OpFilter.filter(expr, op);
                    Query query2 = OpAsQuery.asQuery(op);
                    logger.debug(SGSMessages.getString(SGSMessages.RestDataService_updateURL, new String[] { query2.toString() }));
                    queryString = query2.toString();
                }
            } else {
                sparqlQuery.addHavingCondition(expr);
                queryString = sparqlQuery.toString();
            }
        }
        return queryString;
    }

    /**
     * Recursively turns an XPath condition tree into one SPARQL expression, returning null when
     * nothing usable remains, for example when every field name fails validation.
     */
    private static Expr generateSparqlFunction(QueryBean query, XPathCondition fieldsCondition) throws IncongruentVariableException
    {
        logger.debug(SGSMessages.getString(SGSMessages.RestDataService_xpathFilterCondition, new String[] { fieldsCondition.toString() }));

        Expr result = null;

        if (fieldsCondition instanceof XPathLogicalOperator) {
            XPathLogicalOperator logical = ((XPathLogicalOperator) fieldsCondition);
            // A logical node must hold at least two nested conditions, since the first two are
            // read by index before anything else.
            List<XPathCondition> list = logical.getNestedConditions();
            Expr left = generateSparqlFunction(query, list.get(0));
            Expr right = generateSparqlFunction(query, list.get(1));
            // The first two entries are removed from the node's own list so the loops below visit
            // only the third and later conditions.
            list.remove(1);
            list.remove(0);
            // Folds to the left: A AND B AND C becomes ((A && B) && C). A null side is dropped,
            // and if both of the first two are null the result stays null and the later conditions
            // are not looked at.
            if (logical.getLogicalComparsionType().equals(ILogicalOperator.LogicalOperator.AND)) {
                if ((left != null) && (right != null)) {
                    result = new E_LogicalAnd(left, right);
                } else if (left != null) {
                    result = left;
                } else if (right != null) {
                    result = right;
                }
                if ((result != null) && (!logical.getNestedConditions().isEmpty())) {
                    for (XPathCondition condition : list) {
                        Expr nestedRight = generateSparqlFunction(query, condition);
                        if (nestedRight != null) {
                            result = new E_LogicalAnd(result, nestedRight);
                        }
                    }
                }
            }
            // OR operation, built the same way as AND above
            else if (logical.getLogicalComparsionType().equals(ILogicalOperator.LogicalOperator.OR)) {
                if ((left != null) && (right != null)) {
                    result = new E_LogicalOr(left, right);
                } else if (left != null) {
                    result = left;
                } else if (right != null) {
                    result = right;
                }
                if ((result != null) && (!logical.getNestedConditions().isEmpty())) {
                    for (XPathCondition condition : list) {
                        Expr nestedRight = generateSparqlFunction(query, condition);
                        if (nestedRight != null) {
                            result = new E_LogicalOr(result, nestedRight);
                        }
                    }
                }
            }
        } else if (fieldsCondition instanceof XPathRelationalOperator) {
            // A leaf compares one variable with one value; the value is HTML-decoded first, and an
            // unknown or reserved field name leaves the result null.
            XPathRelationalOperator relational = (XPathRelationalOperator) fieldsCondition;
            String name = validateVariableName(query, relational.getFieldName());
            String value = relational.getValue();
            value = Utils.decodeForHTML(value);
            if ((name != null) && (value != null)) {
                IRelationalOperator.RelationalOperator operator = relational.getOperator();
                // The keywords IS_NULL and IS_NOT_NULL, in any case, test whether the variable is
                // bound: IS_NULL with Equals gives !bound(?x), with NotEquals gives bound(?x).
                // Other operators with these keywords give null.
                if ("IS_NULL".equalsIgnoreCase(value)) {
                    Expr variable = new ExprVar(name);
                    Expr bound = new E_Bound(variable);

                    if (operator.equals(IRelationalOperator.RelationalOperator.Equals)) {
                        result = new E_LogicalNot(bound);
                    } else if (operator.equals(IRelationalOperator.RelationalOperator.NotEquals)) {
                        result = bound;
                    }
                } else if ("IS_NOT_NULL".equalsIgnoreCase(value)) {
                    Expr variable = new ExprVar(name);
                    Expr bound = new E_Bound(variable);

                    if (operator.equals(IRelationalOperator.RelationalOperator.Equals)) {
                        result = bound;
                    } else if (operator.equals(IRelationalOperator.RelationalOperator.NotEquals)) {
                        result = new E_LogicalNot(bound);
                    }
                } else {
                    // The default comparison works on str(?x) against a plain string literal, so
                    // ordering operators compare lexically.
                    Expr leftExpr = new E_Str(new ExprVar(name));

                    Expr exprRight = new NodeValueString(value);
                    // For a date value D the test becomes xsd:date(?x adjusted by the zone offset)
                    // - D compared with a zero-day duration, so the operator applies to whole
                    // days; with a -5 hour offset the variable side is ?x - PT5H0M.
                    if (isDateString(value)) {
                        // get the time zone offset
                        boolean[] subTzDelta = new boolean[1];
                        Expr tzDelta = getTimeZoneDelta(subTzDelta);

                        /*
                         * Compare the difference between the variable's date and the given date against a duration
                         * of zero days; "<=" is turned into "< one day" so the whole given day is included.
                         */
                        exprRight = NodeValue.makeDuration("P0D");
                        // x <= D is rewritten as (x - D) < P1D so any instant on day D still
                        // matches.
                        if (relational.getOperator().equals(IRelationalOperator.RelationalOperator.LessThanOrEqual)) {
                            exprRight = NodeValue.makeDuration("P1D");
                            operator = IRelationalOperator.RelationalOperator.LessThan;
                        }
                        // D is taken as midnight UTC, so the subtraction yields a whole number of
                        // days once the variable side is cast to xsd:date.
                        Expr valueDT = NodeValue.makeDateTime(value + "T00:00:00.000Z");

                        // Add or subtract the time zone offset to the variable's value and compute the date from it
                        Expr deltaExpr = (subTzDelta[0] ? new E_Subtract(new ExprVar(name), tzDelta) : new E_Add(new ExprVar(
                                name), tzDelta));
                        // Casting to xsd:date drops the time of day, leaving only the local
                        // calendar date after the offset shift.
                        Expr varWithTZAsDate = new E_Function("http://www.w3.org/2001/XMLSchema#date", new ExprList(deltaExpr));
                        leftExpr = new E_Subtract(varWithTZAsDate, valueDT);
                    }
                    // Uses the operator after the possible rewrite above; an operator outside
                    // these six leaves the result null.
                    if (operator.equals(IRelationalOperator.RelationalOperator.Equals)) {
                        result = new E_Equals(leftExpr, exprRight);
                    } else if (operator.equals(IRelationalOperator.RelationalOperator.GreaterThan)) {
                        result = new E_GreaterThan(leftExpr, exprRight);
                    } else if (operator.equals(IRelationalOperator.RelationalOperator.GreaterThanOrEqual)) {
                        result = new E_GreaterThanOrEqual(leftExpr, exprRight);
                    } else if (operator.equals(IRelationalOperator.RelationalOperator.LessThan)) {
                        result = new E_LessThan(leftExpr, exprRight);
                    } else if (operator.equals(IRelationalOperator.RelationalOperator.LessThanOrEqual)) {
                        result = new E_LessThanOrEqual(leftExpr, exprRight);
                    } else if (operator.equals(IRelationalOperator.RelationalOperator.NotEquals)) {
                        result = new E_NotEquals(leftExpr, exprRight);
                    }
                }
            }
        }

        if (result != null) {
            logger.debug(SGSMessages.getString(SGSMessages.RestDataService_generateFilterExpr, new String[] { result.toString() }));
        }

        return (Expr) result;
    }

    /**
     * Each key that passes validation and has a non-null value adds str(?key) = "value", and all
     * of them are ANDed in key-set iteration order; if none qualify, null is returned and the
     * caller leaves the query unfiltered.
     */
    private static Expr generateSparqlFunction(QueryBean query, Map<String, String> httpParameters) throws IncongruentVariableException
    {
        Set<String> varNames = httpParameters.keySet();
        Expr result = null;
        for (String name : varNames) {

            String varName = validateVariableName(query, name);
            String varValue = httpParameters.get(name);

            if ((varName != null) && (varValue != null)) {
                Expr newExpr = new E_Equals(new E_Str(new ExprVar(varName)), new NodeValueString(varValue));
                result = (result == null) ? newExpr : new E_LogicalAnd(result, newExpr);
            }
        }

        if (result != null) {
            logger.debug(SGSMessages.getString(SGSMessages.RestDataService_generateFilterExpr, new String[] { result.toString() }));
        }

        return (Expr) result;
    }

    /**
     * Builds one condition per filter name, ORs the values within a name and ANDs across names;
     * names matching a template variable are skipped entirely.
     */
    private static Expr generateSparqlMultiValueFunction(QueryBean query, Map<String, List<String>> filterNameAndValues) throws IncongruentVariableException
    {
        Set<String> varNames = filterNameAndValues.keySet();
        Expr result = null;
        List<TemplateVariableBean> templateVars = query.getTemplateVariables();

        for (String name : varNames) {
            String varName = null;
            boolean isTemplateVar = false;

            if (templateVars != null) {
                // Skip the variable if it is a template variable
                for (TemplateVariableBean templateVar : templateVars) {
                    String templateName = templateVar.getName();
                    if (name.equals(templateName)) {
                        isTemplateVar = true;
                        break;
                    }
                }
                if (isTemplateVar) {
                    continue;
                }
            }
            if (varName == null) {
                // If it is a field name, we will have to validate to make sure the variable name exists
                varName = validateVariableName(query, name);
            }

            List<String> values = filterNameAndValues.get(name);
            if ((values != null) && (values != null) && (varName != null)) {
                Expr valueExpr = null;
                // A single value is split on commas and each item goes through
                // createTextSearchExpression, so "abc,12" gives contains(lcase(str(?v)),"abc") ||
                // str(?v) = "12".
                if (values.size() == 1) {
                    // Parse a comma delimited string into multiple values
                    List<String> multiValues = FilterUtil.parseCommaSeparatedItems(values.get(0));
                    for (int index = 0; index < multiValues.size(); index++) {
                        String text = multiValues.get(index);
                        Expr filterExpr = createTextSearchExpression(varName, text);
                        valueExpr = (valueExpr == null) ? filterExpr : new E_LogicalOr(valueExpr, filterExpr);
                    }
                } else if ((values.size() == 2) && (findFilterType(varName, query) == QueryBuilderParser.NodeFilterType.Date) && isDateString(values.get(0)) && isDateString(values.get(1))) {
                    // In this case we want to query on a date range
                    Calendar calendar = new GregorianCalendar(Locale.getDefault());
                    TimeZone tz = calendar.getTimeZone();

                    int offset = tz.getRawOffset();
                    if (tz.inDaylightTime(new Date())) {
                        offset += tz.getDSTSavings();
                    }
                    // Converts milliseconds to whole hours by integer division, so +5:30 (19800000
                    // ms) becomes 5 and the half hour is dropped.
                    offset /= (60 * 60 * 1000);

                    StringBuffer sb = new StringBuffer();
                    sb.append("T00:00:00");
                    // Builds the suffix of an xsd:dateTime: an offset of -5 gives
                    // "T00:00:00-05:00", an offset of 10 gives "T00:00:00+10:00"; the zero pad
                    // keeps the hour at two digits.
                    if (offset < 0) {
                        offset = -offset;
                        sb.append('-');
                    } else {
                        sb.append('+');
                    }
                    if (offset < 10) {
                        sb.append('0');
                    }
                    sb.append(offset).append(":00");
                    NodeValue fromDate = NodeValue.makeDateTime(values.get(0) + sb.toString());
                    NodeValue toDate = NodeValue.makeDateTime(values.get(1) + sb.toString());

                    // The range compares the raw variable, not str(), so the dateTime literals are
                    // compared as values.
                    ExprVar exprVar = new ExprVar(varName);
                    Expr subExpr1 = new E_GreaterThanOrEqual(exprVar, fromDate);
                    Expr subExpr2 = new E_LessThanOrEqual(exprVar, toDate);
                    valueExpr = new E_LogicalAnd(subExpr1, subExpr2);
                } else {
                    // If multiple values are given, join them together with OR condition.
                    for (String value : values) {
                        Expr e1 = new E_Str(new ExprVar(varName));
                        Expr newExpr = new E_Equals(e1, new NodeValueString(value));
                        valueExpr = (valueExpr == null) ? newExpr : new E_LogicalOr(valueExpr, newExpr);
                    }
                }
                // Conditions for separate filter names are always ANDed together.
                result = (result == null) ? valueExpr : new E_LogicalAnd(result, valueExpr);
            }
        }

        if (result != null) {
            logger.debug(SGSMessages.getString(SGSMessages.RestDataService_generateFilterExpr, new String[] { result.toString() }));
        }

        return (Expr) result;
    }

    /**
     * Picks the kind of text match from the shape of the value: quoted means contains, all digits
     * means exact match, letters, digits and spaces with '*' mean a regex, and anything else means
     * a case-insensitive contains.
     */
    private static Expr createTextSearchExpression(String varName, String value)
    {
        Expr leftExp = new E_Str(new ExprVar(varName));

        // If value is quoted (either single or double quotes) then do a case-insensitive contains
        // search for that string. We strip off the quotes and search by the inside string.
        if (value.length() >= 2) {
            // For example 'ab c' or "ab c" searches for ab c case-insensitively; a bare pair of
            // quotes searches for the empty string.
            for (String quote : new String[] { "'", "\"" }) {
                if (value.startsWith(quote) && value.endsWith(quote)) {
                    value = value.substring(1, value.length() - 1);
                    return new E_StrContains(new E_StrLowerCase(leftExp), new NodeValueString(value.toLowerCase()));
                }
            }
        }

        // Check for special cases -- only digits means an exact match, digits, letters and spaces mixed
        // with '*' mean a regex match, anything else is a contains check.
        int digitCount = 0;
        int wildCardCount = 0;
        int letterAndSpaces = 0;
        int length = value.length();
        for (int i = 0; i < length; ++i) {
            char ch = value.charAt(i);
            if (Character.isDigit(ch)) {
                ++digitCount;
            } else if (Character.isLetter(ch) || Character.isWhitespace(ch)) {
                ++letterAndSpaces;
            } else if (ch == '*') {
                ++wildCardCount;
            }
        }
        // Punctuation and any character other than digits, letters, whitespace or '*' counts as
        // other, which rules out the regex branch.
        int otherCharacters = length - digitCount - letterAndSpaces - wildCardCount;
        // An empty value also lands here, since zero digits equals a length of zero, and is
        // matched exactly against the empty string.
        if (digitCount == length) {
            // All digits so an exact match is definitive
            return new E_Equals(leftExp, new NodeValueString(value));
        }
        else if (wildCardCount > 0 && otherCharacters == 0) {
            // Special case: we have some wildcard characters, and the rest are digits, letters or spaces.
            // If it is all digits and wildcards, the regular expression is anchored at both ends;
            // otherwise a leading '.*' is added so the regular expression behaves like the "contains" case
            boolean digitAndWildcard = false;
            // When only digits and '*' are present, the pattern is anchored at both ends: "12*4"
            // becomes "^[1][2].*[4]$".
            if (digitCount + wildCardCount == length) {
                digitAndWildcard = true;
            }
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < length; ++i) {
                char ch = value.charAt(i);
                boolean last = (i + 1) == length;
                // A leading '*' gives ".*" and suppresses the '^' anchor, so "*12" becomes
                // ".*[1][2]$"; a trailing '*' adds nothing, so "ab*" becomes ".*[a][b]".
                if (ch == '*') {
                    // Asterisk is same as .*. No need to add trailing which is redundant
                    if (!last) {
                        sb.append(".*");
                    }
                }
                else {
                    // At start? If it is all digits plus wildcards then respect the beginning otherwise ignore
                    if (i == 0) {
                        if (digitAndWildcard) {
                            sb.append('^');
                        } else {
                            sb.append(".*");
                        }
                    }
                    // Enclose the character as if it were [c] then it obviates any need to escape regular expression characters like dot etc.
                    sb.append('[').append(ch).append(']');

                    // If its all the wildcards and digits then we respect the trailing part as well and anchor match at end, else append trailing .* which is implied
                    if (last && digitAndWildcard) {
                        sb.append('$');
                    }
                }
            }
            // The "i" flag makes the regex case-insensitive, matching the lower-casing used by the
            // contains branches.
            return new E_Regex(leftExp, sb.toString(), "i");
        } else {
            // The conservative case is the "contains" string operator
            return new E_StrContains(new E_StrLowerCase(leftExp), new NodeValueString(value.toLowerCase()));
        }
    }

    /**
     * Checks only the shape of four, two and two digits around hyphens; it does not check that
     * month or day are in range.
     */
    private static boolean isDateString(String dateString)
    {
        // Use Java regular expression matching to see if the given dateString is in the YYYY-MM-DD format
        if ((dateString != null) && dateString.matches("\\d{4}-\\d{2}-\\d{2}")) {
            return true;
        }
        return false;
    }

    /**
     * The first data-type entry with a matching name decides: xsd:date or xsd:dateTime gives Date,
     * and any other type or no match gives Text.
     */
    private static QueryBuilderParser.NodeFilterType findFilterType(String varName, QueryBean query)
    {
        for (VariableBean variable : query.getDataTypes()) {
            if (!varName.equals(variable.getName())) {
                continue;
            }
            String type = variable.getType();
            if (type.equals("xsd:date") || type.equals("xsd:dateTime")) {
                return QueryBuilderParser.NodeFilterType.Date;
            }
            break;
        }
        return QueryBuilderParser.NodeFilterType.Text;
    }

    /**
     * Returns the name when it is usable and null when it is not; callers treat null as "add no
     * condition for this name".
     */
    private static String validateVariableName(QueryBean query, String varName) throws IncongruentVariableException
    {
        // Reserved request parameter names are never treated as query variables.
        if (ServletConstants.RESERVED_PARANETERS.contains(varName)) {
            return null;
        }

        List<VariableBean> variables = query.getDataTypes();
        for (VariableBean variable : variables) {
            if (variable.getName().equals(varName)) {
                return varName;
            }
        }

        // A name not declared in the data types is still accepted when the query text contains
        // "?name)", as in "(?name)" or "AS ?name)".
        String queryString = query.getQueryString();
        int index = queryString.indexOf("?" + varName + ')');
        if (index > 0) {
            return varName;
        }

        return null;
    }

    /**
     * @return The absolute UTC offset of the calendar's time zone as a duration; subtract[0] is set to true
     *         when the offset is negative
     */
    private static Expr getTimeZoneDelta(boolean[] subtract)
    {
        // Defaults to a zero duration with no subtraction, which is what is returned when the
        // request has no locale.
        Expr tzDelta = NodeValue.makeDuration("PT0H0M");
        subtract[0] = false;
        // Reads the locale of the request held by ServletThreadContext; GregorianCalendar(Locale)
        // still uses the JVM default time zone, so the locale only decides whether an offset is
        // computed.
        java.util.Locale locale = ServletThreadContext.getCurrent().getServletRequest().getLocale();
        if (locale != null) {
            Calendar calendar = new GregorianCalendar(locale);
            TimeZone tz = calendar.getTimeZone();

            // Raw offset in milliseconds, plus daylight saving when it is in effect at the moment
            // of the call.
            int offset = tz.getRawOffset();
            if (tz.inDaylightTime(new Date())) {
                offset += tz.getDSTSavings();
            }

            // if it is negative, negate the offset and set flag that it needs to be subtracted
            if (offset < 0) {
                subtract[0] = true;
                offset = -offset;
            }

            // crunch the delta based on the remaining offset -- no need to deal with sub-minute granularity here
            if (offset > 0) {
                // Splits the absolute offset into hours and minutes: -18000000 ms sets subtract
                // and gives PT5H0M, while +19800000 ms gives PT5H30M.
                int offsetHrs = (offset / 1000) / 60 / 60;
                int offsetMins = (offset / 1000 / 60) % 60;
                tzDelta = NodeValue.makeDuration("PT" + offsetHrs + "H" + offsetMins + "M");
            }
        }
        return tzDelta;
    }

}
