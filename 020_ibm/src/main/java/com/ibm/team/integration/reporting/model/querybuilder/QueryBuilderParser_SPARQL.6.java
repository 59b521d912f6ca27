/*
 * Turns query-builder inputs into SPARQL text. convertShortId maps a property short id to a
 * predicate term, which may be a fresh variable tied to the property URI by an owl:sameAs/BIND
 * union; those unions are cached on the instance in predicateIndirectionStatements, so results and
 * variable numbering depend on earlier calls. The parseFilter methods and
 * computeDateFilterExpression read JSON filter nodes and append FILTER expressions to a caller's
 * StringBuilder, while parseFilterEnumeration and parseFilterString also collect each compared
 * value as a SPARQL term in varValues. Every literal and IRI passes through escapeQuote or
 * escapeIri before it is embedded.
 */
package com.ibm.team.integration.reporting.model.querybuilder;

import com.ibm.team.integration.reporting.common.beans.UserAccountBean;
import com.ibm.team.integration.reporting.common.exceptions.ModelHandleException;
import com.ibm.team.integration.reporting.common.metamodel.EnumerationValue;
import com.ibm.team.integration.reporting.common.metamodel.IMetaData;
import com.ibm.team.integration.reporting.common.metamodel.IMetaModel;
import com.ibm.team.integration.reporting.common.metamodel.IMetaProperty;
import com.ibm.team.integration.reporting.common.metamodel.IMetaType;
import com.ibm.team.integration.reporting.model.utils.FilterUtil;
import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import org.codehaus.jackson.JsonNode;

public class QueryBuilderParser_SPARQL extends QueryBuilderParser {

    // characters that are not valid in SPARQL variables
    private static String REGEX_INVALID_VAR_CHARS = "[#%:.-]";

    // predicates that have been mapped via property indirection, keyed by their variable name
    private Map<String, QueryStatement> predicateIndirectionStatements = new HashMap<String, QueryStatement>();

    /**
     * Only the difference between Required and the other two kinds is tested here.
     */
    private enum QueryElementKind { Required, Optional, NotExists }
    
    /**
     * Returns the term to use as the predicate; when the indirection branch runs,
     * predicateStatement[0] is also set as an out-value, holding the clause to insert or null.
     */
    private String convertShortId(String shortId, IMetaData metaData, QueryStatement[] predicateStatement,
            QueryElementKind predicateKind, boolean inUnion) {
        // Indirection applies only when the property asks for it and the caller passed an
        // out-array; otherwise the short id is rewritten or kept.
        if (metaData instanceof IMetaProperty && ((IMetaProperty) metaData).obtainValueIndirectly() && predicateStatement != null) {
            // map the predicate to a variable with an equivalence relation
            String predicateVar = new StringBuilder("?")
                    .append(shortId.replaceAll(REGEX_INVALID_VAR_CHARS, "_")).toString();
            // A Required predicate always shares the plain variable, while Optional and NotExists
            // get a number: "?rm_x1", or "?rm_x2" if "?rm_x1" is already registered, so separate
            // optional blocks do not bind one another.
            if (predicateKind != QueryElementKind.Required) {
                // non-required predicates get a numbered variable name that is not in use yet
                int i = 1;
                String newPredicateVar = new StringBuilder(predicateVar).append(i++).toString();
                while (predicateIndirectionStatements.get(newPredicateVar) != null) {
                    newPredicateVar = new StringBuilder(predicateVar).append(i++).toString();
                }
                predicateVar = newPredicateVar;
            }
            // check if we have seen this predicate var before
            QueryStatement computePredicateStatement = predicateIndirectionStatements.get(predicateVar);
            // The union is built only the first time a variable is seen. On later calls inside a
            // union the same statement is handed back again; outside a union the out-value becomes
            // null, so only one clause is requested.
            if (computePredicateStatement == null) {
                String externalUri = new StringBuilder().append('<').append((metaData).getURI()).append('>')
                        .toString();
                UnionStatement union = new UnionStatement();
                // { ?var owl:sameAs <uri> } UNION { BIND(<uri> as ?var) }
                union.add(new RdfTriple(predicateVar, "owl:sameAs", externalUri));
                String bindExternalUri = MessageFormat.format("BIND({0} as {1})", externalUri, predicateVar);
                union.add(new QueryStatement(bindExternalUri));
                computePredicateStatement = union;
                predicateIndirectionStatements.put(predicateVar, computePredicateStatement);
            } else {
                // outside of a union the existing clause is reused, so there is no need to insert another clause
                if (!inUnion) {
                    computePredicateStatement = null; // no need to insert another clause
                }
            }
            shortId = predicateVar;
            predicateStatement[0] = computePredicateStatement;
        } else if ("jrs:type".equals(shortId) && metaData instanceof IMetaProperty) {
            IMetaType propertyOwner = (IMetaType) ((IMetaProperty) metaData).getOwner();
            if (propertyOwner.getAllSuperTypes().size() == 0) {
                shortId = "oslc:instanceShape";
            } else {
                shortId = "rdf:type";
            }
        } else {
            if (metaData != null && (metaData.getMetaModelKind() == IMetaModel.MetaModelKind.LQE_ResourceShape || metaData.getMetaModelKind() == IMetaModel.MetaModelKind.LQE_MergedShape)) {
                IMetaModel metaModel = metaData.getMetaModel();
                String  metaModelUri = metaModel.getURI();
                String  metaDataUri = metaData.getURI();
                if (metaDataUri.startsWith(metaModelUri)) {
                    String metaModelPrefix = shortId.substring(0, shortId.indexOf(":")+1);
                    shortId = metaDataUri.replace(metaModelUri, metaModelPrefix);
                }
            }
            if (metaData != null && "http://open-services.net/ns/rm#validatedByTestPlan".equals(metaData.getURI())) {
                // cut the short id off where "TestPlan" begins
                int index = shortId.indexOf("TestPlan");
                // The index > 0 test keeps the id intact when "TestPlan" is missing or would leave
                // nothing.
                if (index > 0) {
                    shortId = shortId.substring(0, index);
                }
            }
        }
        return shortId;
    }

    /**
     * Reports whether a filter asks for "unassigned": date filters read the relative-date operator
     * and other filters read the first value, compared case-insensitively; a missing node gives
     * false.
     */
    private boolean isFilterUnassigned(JsonNode node, boolean isDate) {
        String filterValue = null;
        if (isDate) {
            JsonNode relativeDateOpNode = node.get(QueryBuilderConstants.filterRelativeDateOp);
            if (relativeDateOpNode != null) {
                filterValue = relativeDateOpNode.getTextValue();
            }
        } else {
            JsonNode values = node.get(QueryBuilderConstants.filterValue);
            if (values != null && values.get(0) != null) {
                filterValue = values.get(0).getTextValue();
            }
        }
        if (filterValue != null && filterValue.equalsIgnoreCase(QueryBuilderConstants.filterUnassigned)) {
            return true;
        }
        return false;
    }
    
    /**
     * Appends one boolean expression for an enumeration filter and records each compared value in
     * varValues. Only the operators that compare a single value read just the first entry of
     * values.
     */
    private void parseFilterEnumeration(JsonNode node, JsonNode values, List<EnumerationValue> possibleValues, String propertyVariable, UserAccountBean user, StringBuilder filterStr, List<String> varValues){
        String  operator = node.get(QueryBuilderConstants.filterOperator).getTextValue();
        // Negating operators reverse the comparisons built below.
        boolean operatorIsNot = operator.equals(QueryBuilderConstants.filterIsNotAnyOf) || 
                operator.equals(QueryBuilderConstants.filterIsNotInSubtree)|| 
                operator.equals(QueryBuilderConstants.filterIsNot);
        //values
        int valueSize = 1;
        // For multi-value operators the values are joined and, when there are two or more, wrapped
        // in braces that are closed after the loop.
        if (!operator.equals(QueryBuilderConstants.filterIs) && !operator.equals(QueryBuilderConstants.filterIsNot)) {
            valueSize = values.size();
            if (valueSize > 1){
                filterStr.append(QueryBuilderConstants.openBrace);
            }
        }
        for(int j = 0 ; j < valueSize ; j++ ){
            if (j > 0){
                // Is-not-any-of must fail every value, so it joins with &&; every other operator
                // joins with ||.
                if (operator.equals(QueryBuilderConstants.filterIsNotAnyOf)) {
                    filterStr.append(" && ");
                } else {
                    filterStr.append(" || ");
                }
            }
            String filterValue = values.get(j).getTextValue();
            //get the user-friendly value if possible
            if (possibleValues != null) {
                // Replaces the id with the display value of the first entry whose id matches; an
                // unmatched id is used as it stands.
                for (EnumerationValue enumValue: possibleValues) {
                    if (enumValue.getId().equals(filterValue)) {
                        filterValue = enumValue.getValue();
                        break;
                    }
                }
            }
            
            // Unassigned means the variable has no binding, so a plain test becomes !bound and "is
            // not" becomes bound.
            if (filterValue.equalsIgnoreCase(QueryBuilderConstants.filterUnassigned)) {
                if (operator.equals(QueryBuilderConstants.filterIsNot)) {
                    filterStr.append("bound(").append(propertyVariable).append(QueryBuilderConstants.closedBrace);
                } else {
                    filterStr.append("!bound(").append(propertyVariable).append(QueryBuilderConstants.closedBrace); 
                }
            } else if (filterValue.startsWith(QueryBuilderConstants.EnumerationRegex)) {
                // After the regex marker, a "||" past the first character splits two alternatives:
                // "abc||def" yields (regex(str(?v), "abc") || regex(str(?v), "def")).
                String regexValue = filterValue.substring(QueryBuilderConstants.EnumerationRegex.length());
                int orSep = regexValue.indexOf("||");
                String altRegexValue = null;
                if (orSep > 0) {
                    altRegexValue = regexValue.substring(orSep+2);
                    regexValue = regexValue.substring(0, orSep);
                }
                regexValue = escapeQuote(regexValue);
                if (altRegexValue != null) {
                    altRegexValue = escapeQuote(altRegexValue);
                }
                if (operatorIsNot) {
                    filterStr.append("!");
                }
                if (altRegexValue == null) {
                    filterStr.append("regex(str(").append(propertyVariable).append("), ")
                        .append("\"").append(regexValue).append("\")");
                } else {
                    filterStr.append("(");
                    filterStr.append("regex(str(").append(propertyVariable).append("), ")
                        .append("\"").append(regexValue).append("\")");
                    filterStr.append(" || ");
                    filterStr.append("regex(str(").append(propertyVariable).append("), ")
                    .append("\"").append(altRegexValue).append("\")");
                    filterStr.append(")");
                }
            } else {
                // A value beginning with "http" is compared as an IRI. Otherwise, when a user is
                // given, the string form is compared, and a negated test is wrapped as (!bound(?v)
                // || str(?v)!="Open") so resources with no value also pass.
                boolean isUrl = filterValue.indexOf("http") == 0;
                if (user != null && !isUrl) {
                    if (operatorIsNot) {
                        filterStr.append("(!bound(").append(propertyVariable).append(") || ");
                    }
                    filterStr.append("str(").append(propertyVariable).append(')');
                } else {
                    filterStr.append(propertyVariable);
                }
                if (operatorIsNot) {
                    filterStr.append("!");
                }
                filterStr.append("=");
                // The current-user value reads user.getUserMbox(), so this path needs a non-null
                // user; the mailbox gets a "mailto:" prefix when it lacks one.
                if (filterValue.equals(QueryBuilderConstants.filterCurrentuser)){
                    String userMbox = user.getUserMbox();
                    if (userMbox.indexOf("mailto:") != 0) {
                        userMbox = new StringBuilder("mailto:").append(userMbox).toString();
                    }
                    String userValue = new StringBuilder("\"").append(escapeQuote(userMbox)).append("\"").toString();
                    filterStr.append(userValue);
                    // Here the plain quoted literal is recorded, without the xsd:string type added
                    // to other strings below.
                    varValues.add(userValue);
                } else {
                    String literalValue = isUrl ? escapeIri(filterValue) : escapeQuote(filterValue);
                    String oneValue = new StringBuilder().append(isUrl ? '<' : '\"').append(literalValue).append(isUrl ? '>' : '\"').toString();
                    filterStr.append(oneValue);
                    if (isUrl) {
                        varValues.add(MessageFormat.format("<{0}>", literalValue));
                    } else {
                        varValues.add(MessageFormat.format("\"{0}\"^^xsd:string", literalValue));
                    }
                }
                // This mirrors the condition at the opening of the !bound wrapper, so the closing
                // parenthesis is added only when one was opened.
                if (user == null || isUrl) {
                    // nothing
                } else if (operatorIsNot) {
                    filterStr.append(')');
                }
            }
        }
        if (valueSize > 1){
            filterStr.append(QueryBuilderConstants.closedBrace);
        }
    }

    /**
     * Builds a string filter. literal keeps the case for exact comparisons, while lowerLiteral,
     * lowercased with the parser's locale or English, is paired with lcase() for case-insensitive
     * ones. With a multiValueSeparator the property holds a joined list, so "is" with ";" and
     * "foo" matches "foo", "foo;…", "…;foo;…" and "…;foo".
     */
    private void parseFilterString(JsonNode node, String propertyVariable, String valueStr, StringBuilder filterStr, List<String> varValues, String multiValueSeparator, boolean isUrl) {
        Locale locale = getLocale() != null ? getLocale() : Locale.ENGLISH;
        String operator = node.get(QueryBuilderConstants.filterOperator).getTextValue();
        String literal = escapeQuote(valueStr);
        String lowerLiteral = escapeQuote(valueStr.toLowerCase(locale));
        
        // An empty string counts as unassigned, like a missing binding; "is not" requires a
        // non-empty bound value.
        if (valueStr.equalsIgnoreCase(QueryBuilderConstants.filterUnassigned)) {
            if (operator.equals(QueryBuilderConstants.filterIsNot)) {
                filterStr.append("(bound(").append(propertyVariable).append(") && str(")
                    .append(propertyVariable).append(")!= \"\")");
            } else {
                filterStr.append("(!bound(").append(propertyVariable).append(") || str(")
                    .append(propertyVariable).append(")= \"\")");
            }
        } else if (operator.equals(QueryBuilderConstants.filterContains)) {
            // supports comma separated values, quoted values and * as wildcard
            filterStr.append(createTextFilterExpression(propertyVariable, valueStr, locale));
        } else if (operator.equals(QueryBuilderConstants.filterDoesNotContain)) {
            // The negated contains is case-insensitive and does not split comma lists, unlike the
            // contains branch above.
            filterStr.append("!contains(lcase(str(").append(propertyVariable).append(")), ")
                .append("\"").append(lowerLiteral).append("\")");
        } else if (operator.equals(QueryBuilderConstants.filterStartWith)) {
            // With a separator, any list element may start with the text, found as separator+text
            // anywhere in the string.
            filterStr.append("strstarts(lcase(str(").append(propertyVariable).append(")), ").append("\"").append(lowerLiteral).append("\")");
            if (multiValueSeparator != null) {
                filterStr.append("|| contains(lcase(str(").append(propertyVariable).append(")), ").append("\"").append(multiValueSeparator).append(lowerLiteral).append("\")");
            }
        } else if (operator.equals(QueryBuilderConstants.filterEndsWith)) {
            // With a separator, any list element may end with the text, found as text+separator.
            filterStr.append("strends(lcase(str(").append(propertyVariable).append(")), ")
            .append("\"").append(lowerLiteral).append("\")");
            if (multiValueSeparator != null) {
                filterStr.append("|| contains(lcase(str(").append(propertyVariable).append(")), ")
                    .append("\"").append(lowerLiteral).append(multiValueSeparator).append("\")");
            }
        } else if (operator.equals(QueryBuilderConstants.filterIs)) {
            // Without a separator the equality is case-sensitive; with one, every check is
            // lowercased.
            if (multiValueSeparator == null) {
                filterStr.append("str(").append(propertyVariable).append(")=").append("\"").append(literal).append("\" ");
            } else {
                filterStr.append("lcase(str(").append(propertyVariable).append("))=").append("\"").append(lowerLiteral).append("\" ");
                filterStr.append("|| strstarts(lcase(str(").append(propertyVariable).append(")), ").append("\"").append(lowerLiteral).append(multiValueSeparator).append("\") ");
                filterStr.append("|| contains(lcase(str(").append(propertyVariable).append(")), ").append("\"").append(multiValueSeparator).append(lowerLiteral).append(multiValueSeparator).append("\") ");
                filterStr.append("|| strends(lcase(str(").append(propertyVariable).append(")), ").append("\"").append(multiValueSeparator).append(lowerLiteral).append("\")");
            }
        } else if (operator.equals(QueryBuilderConstants.filterIsNot)) {
            if (multiValueSeparator == null) {
                // Case-sensitive inequality against the unmodified literal.
                filterStr.append("str(").append(propertyVariable).append(")!=").append("\"").append(literal).append("\" ");
            } else {
                // for multi-value string we are going to treat the filter as a ( ( STR != "foo" ) && ( STR != '%;foo' ) && ( STR != 'foo;%' ) && ( STR != '%;foo;%' ) ) 
                filterStr.append("lcase(str(").append(propertyVariable).append("))!=").append("\"").append(lowerLiteral).append("\" ");
                filterStr.append("&& !strstarts(lcase(str(").append(propertyVariable).append(")), ").append("\"").append(lowerLiteral).append(multiValueSeparator).append("\") ");
                filterStr.append("&& !contains(lcase(str(").append(propertyVariable).append(")), ").append("\"").append(multiValueSeparator).append(lowerLiteral).append(multiValueSeparator).append("\") ");
                filterStr.append("&& !strends(lcase(str(").append(propertyVariable).append(")), ").append("\"").append(multiValueSeparator).append(lowerLiteral).append("\")");
            }
        }
        // add the value to be used to the value list
        if (isUrl) {
            // The value is recorded for every operator, the unassigned case included; an operator
            // that matches no branch adds nothing to filterStr but still records the value.
            varValues.add(MessageFormat.format("<{0}>", escapeIri(valueStr)));
        } else {
            varValues.add(MessageFormat.format("\"{0}\"^^xsd:string", literal));
        }
    }
    
    /**
     * Splits the input into comma-separated items and ORs one test per item. A quoted item gets a
     * contains test, an all-digit item exact equality, letters/digits/spaces with * a
     * case-insensitive regex, and anything else a lowercased contains test.
     */
    private static String createTextFilterExpression(String propertyVariable, String valueStr, Locale locale) {
        StringBuffer filterStr = new StringBuffer();

        List<String> multiValues = FilterUtil.parseCommaSeparatedItems(valueStr);
        for (int index = 0; index < multiValues.size(); index++) {
            String value = multiValues.get(index);
            if (index > 0) {
                filterStr.append(" || ");
            }
        
            // check if the value is quoted, if it is then just do a contains check on the entire string
            // support single and double quoted values, also in their escaped form
            if (value.length() >= 2) {
                boolean expressionAdded = false;
                // Plain quotes are tried before their backslash-escaped forms; the first pair that
                // both opens and closes the item wins, and the text between them is matched
                // literally.
                for (String quote : new String[] { "\'", "\"", "\\\'", "\\\"" }) {
                    if (value.startsWith(quote) && value.endsWith(quote)) {
                        value = value.substring(quote.length(), value.length() - quote.length()); // strip off header/trailer
                        value = escapeQuote(value.toLowerCase(locale));
                        filterStr.append("contains(lcase(str(").append(propertyVariable).append(")), ").append("\"").append(value).append("\")");
                        expressionAdded = true; // the value was quoted so we have handled it
                        break;
                    }
                }
                if (expressionAdded) {
                    continue;
                }
            }
            
            // Characters are sorted into digits, letters or whitespace, and asterisks; anything
            // else leaves the wildcard branch unused.
            int digitCount = 0;
            int wildCardCount = 0;
            int letterAndSpaces = 0;
            int length = value.length();
            for (int i = 0; i < length; i++) {
                char ch = value.charAt(i);
                if (Character.isDigit(ch)) {
                    digitCount++;
                } else if (Character.isLetter(ch) || Character.isWhitespace(ch)) {
                    letterAndSpaces++;
                } else if (ch == '*') {
                    wildCardCount++;
                }
            }
            int otherCharacters = length - digitCount - letterAndSpaces - wildCardCount;
            // An all-digit item is compared exactly; an empty item also lands here, since 0 equals
            // 0, and tests str(?v) = "".
            if (digitCount == length) {
                filterStr.append("str(").append(propertyVariable).append(") = ").append("\"").append(value.toLowerCase(locale)).append("\"");
            } else if (wildCardCount > 0 && otherCharacters == 0) {
                // support * as wildcard char by building a regular expression
                boolean digitAndWildcard = false;
                // Digits with wildcards are anchored with ^ and $, whereas items containing
                // letters get a leading .* and no anchors.
                if (digitCount + wildCardCount == length) {
                    digitAndWildcard = true;
                }
                StringBuffer sb = new StringBuffer();
                for (int i = 0; i < length; i++) {
                    char ch = value.charAt(i);
                    boolean last = i + 1 == length;
                    if (ch == '*') {
                        if (!last) {
                            sb.append(".*");
                        }
                    } else {
                        if (i == 0) {
                            if (digitAndWildcard) {
                                sb.append('^');
                            } else {
                                sb.append(".*");
                            }
                        }
                        // Each literal character sits in its own bracket, so "12*" becomes
                        // "^[1][2]" (a trailing * adds nothing), "*12" becomes ".*[1][2]$" and
                        // "ab*c" becomes ".*[a][b].*[c]".
                        sb.append('[').append(ch).append(']'); // [c] 
                        if (last && digitAndWildcard) {
                            sb.append('$');
                        }
                    }
                }
                filterStr.append("regex(str(").append(propertyVariable).append("), ").append("\"").append(escapeQuote(sb.toString().toLowerCase(locale))).append("\",\"i\")");
            } else {
                // Items with punctuation or other symbols fall back to a case-insensitive
                // substring test.
                filterStr.append("contains(lcase(str(").append(propertyVariable).append(")), ").append("\"")
                        .append(escapeQuote(value.toLowerCase(locale))).append("\")");
            }
        }

        return filterStr.toString();
    }
    
    // escape quotes that are not already escaped, as well as lone backslashes and line breaks
    // ' --> \'
    // " --> \"
    private static String escapeQuote(String text) {
        // A backslash already followed by t, b, n, r, f, a quote or a backslash is copied with
        // that character as one escape, so text that is already escaped is not escaped twice; any
        // other backslash, including a trailing one, is doubled. For example \d becomes \\d and a
        // raw line break becomes \n.
        StringBuilder sb = new StringBuilder(text.length() + 8);
        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            if (ch == '\\') {
                if (i + 1 < text.length() && "tbnrf\"'\\".indexOf(text.charAt(i + 1)) >= 0) {
                    sb.append(ch).append(text.charAt(++i));
                } else {
                    sb.append("\\\\");
                }
            } else if (ch == '\'' || ch == '\"') {
                sb.append('\\').append(ch);
            } else if (ch == '\n') {
                sb.append("\\n");
            } else if (ch == '\r') {
                sb.append("\\r");
            } else {
                sb.append(ch);
            }
        }
        return sb.toString();
    }

    // percent-encode characters that may not appear inside an IRI reference
    private static String escapeIri(String iri) {
        // Space, control characters and the listed ASCII symbols become %XX in two uppercase hex
        // digits, for example a space becomes %20 and "<" becomes %3C; all other characters,
        // non-ASCII included, pass through.
        StringBuilder sb = new StringBuilder(iri.length());
        for (int i = 0; i < iri.length(); i++) {
            char ch = iri.charAt(i);
            if (ch <= 0x20 || "<>\"{}|^`\\".indexOf(ch) >= 0) {
                sb.append('%').append(String.format("%02X", (int) ch));
            } else {
                sb.append(ch);
            }
        }
        return sb.toString();
    }

    /**
     * Compares the difference between a reference date and the property's date against a one-unit
     * window [delta, delta+1). The reference date is now() unless an exact date is given; tzDelta
     * is appended inside xsd:date(...) as given.
     */
    private String computeDateFilterExpression(String propertyVariable, String tzDelta, String operator, String relativeDateOp, String valueStr) throws ModelHandleException {
        StringBuffer expr = new StringBuffer();
        String currentDate = "xsd:date(now())";
        String variableDate = new StringBuilder("xsd:date(").append(propertyVariable).append(tzDelta).append(")").toString();
        int delta = 0;
        char deltaType = 'D';
        if (relativeDateOp != null) {
            if (QueryBuilderConstants.filterYesterday.equals(relativeDateOp)) {
                delta = 1;
            } else if (QueryBuilderConstants.filterExactdate.equals(relativeDateOp)) {
                try {
                    SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd");
                    // SimpleDateFormat is lenient by default, so out-of-range fields roll over,
                    // and the reformat below writes the normalized day at midnight UTC; both
                    // conversions use the default time zone, so the day is kept.
                    Date date = dateformat.parse(valueStr);
                    Calendar fixedDate = Calendar.getInstance();
                    fixedDate.setTime(date);
                    String fixedDateStr = new StringBuilder("\"")
                            .append(dateformat.format(fixedDate.getTime()))
                            .append("T00:00:00.000Z\"")
                            .toString();
                    currentDate = new StringBuilder("xsd:dateTime(").append(fixedDateStr).append(")").toString();
                } catch (ParseException e) {
                    // A bad date reuses the invalid-number message key.
                    throw new ModelHandleException("SaveQueryBuilder_InvalidFilterNumber");
                }
            } else if (QueryBuilderConstants.filterAny.equals(relativeDateOp)) {
                // With "ignore" no operator branch below matches, so the method returns an empty
                // string.
                operator = "ignore";
            } else if (QueryBuilderConstants.filterToday.equals(relativeDateOp)) {
                // leave the delta at 0
            } else {
                // relative date is of the form "X days/months/years ago"
                int number = 1;
                try {
                    number = Integer.parseInt(valueStr);
                } catch(NumberFormatException e) {
                    throw new ModelHandleException("SaveQueryBuilder_InvalidFilterNumber");
                }
                // A relative operator that is not days, months or years ago but has a numeric
                // value keeps delta 0 in days.
                if (QueryBuilderConstants.filterDaysAgo.equals(relativeDateOp)) {
                    delta = number;
                    deltaType = 'D';
                } else if (QueryBuilderConstants.filterMonthsAgo.equals(relativeDateOp)) {
                    delta = number;
                    deltaType = 'M';
                } else if (QueryBuilderConstants.filterYearsAgo.equals(relativeDateOp)) {
                    delta = number;
                    deltaType = 'Y';
                }
            }
        }
        // For 3 days ago, duration is "P3D" and duration1 is "P4D".
        String duration = new StringBuilder("\"P").append(delta).append(deltaType).append("\"^^xsd:duration").toString();
        String duration1 = new StringBuilder("\"P").append(delta+1).append(deltaType).append("\"^^xsd:duration").toString();
        String dateDuration = new StringBuilder("(").append(currentDate).append(" - ").append(variableDate).append(")").toString();
        // With the 3-days example: "is" keeps differences in [P3D, P4D), "is not" the rest,
        // "after" less than P3D (more recent), "after including" less than P4D, "before" at least
        // P4D and "before including" at least P3D; any other operator yields an empty string.
        if (operator.equals(QueryBuilderConstants.filterIs)) {
            expr.append("(").append(dateDuration).append(" >= ").append(duration).append(" && ")
            .append(dateDuration).append(" < ").append(duration1).append(")");
        } else if (operator.equals(QueryBuilderConstants.filterIsNot)) {
            expr.append("(").append(dateDuration).append(" < ").append(duration).append(" || ")
            .append(dateDuration).append(" >= ").append(duration1).append(")");
        } else if (operator.equals(QueryBuilderConstants.filterAfter)) {
            expr.append(dateDuration).append(" < ").append(duration);
        } else if (operator.equals(QueryBuilderConstants.filterAfterIncluding)) {
            expr.append(dateDuration).append(" < ").append(duration1);
        } else if (operator.equals(QueryBuilderConstants.filterBefore)) {
            expr.append(dateDuration).append(" >= ").append(duration1);
        } else if (operator.equals(QueryBuilderConstants.filterBeforeIncluding)) {
            expr.append(dateDuration).append(" >= ").append(duration);
        }

        return expr.toString();
    }
    
}
