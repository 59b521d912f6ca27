/*
 * Turns a flat OSLC-style query string into a Query AST using regular expressions only. parse
 * first strips a trailing limit directive and then a trailing sort directive, recording each on
 * the Query. It then splits the remaining text at 'and' and 'union' connectors and hands each
 * piece to parseTerm. parseTerm tries a comparison term first, falls back to an 'in' term with a
 * bracketed value list, and rejects any leftover text. The G_ group numbers depend on the exact
 * capture-group layout of the patterns, so editing QNAME or the term patterns shifts them.
 */
package com.ibm.team.build.internal.service.oslc.query;

import com.ibm.team.jfs.app.query.InvalidQuerySyntax;
import com.ibm.team.jfs.app.query.ast.Eq;
import com.ibm.team.jfs.app.query.ast.Eqw;
import com.ibm.team.jfs.app.query.ast.Gt;
import com.ibm.team.jfs.app.query.ast.Gte;
import com.ibm.team.jfs.app.query.ast.In;
import com.ibm.team.jfs.app.query.ast.Lt;
import com.ibm.team.jfs.app.query.ast.Lte;
import com.ibm.team.jfs.app.query.ast.Ne;
import com.ibm.team.jfs.app.query.ast.Query;
import com.ibm.team.jfs.app.query.ast.Term;
import com.ibm.team.jfs.app.query.ast.Union;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SimpleQueryParser {

    private static final String S_UNION = "union";
    private static final String S_EQ = "=";
    private static final String S_NE = "!=";
    private static final String S_LT = "<";
    private static final String S_GT = ">";
    private static final String S_LTE = "<=";
    private static final String S_GTE = ">=";
    /**
     * A slash-separated path of names, each optionally written as prefix:local, e.g.
     * dc:creator/foaf:name; it holds six capture groups with group 1 the whole path, which is why
     * later group indexes start at 7.
     */
    private static final String QNAME = "(([\\p{Alnum}\\.\\-_]+(:[\\p{Alnum}\\.\\-_]+)?)(/([\\p{Alnum}\\.\\-_]+(:[\\p{Alnum}\\.\\-_]+)?))*)";
    /**
     * Anchored at the end, so a sort directive is recognised only as the final text once any limit
     * directive has been removed.
     */
    private static final Pattern Q_SORT = Pattern.compile("\\p{Space}*/\\p{Space}*sort\\p{Space}*=\\p{Space}*" + //
            QNAME + "$");
    private static final Pattern Q_LIMIT = Pattern.compile("\\p{Space}*/" + //
            "\\p{Space}*limit\\p{Space}*" + //
            "=\\p{Space}*" + //
            "(\\p{Digit}+)$");
    /**
     * Requires whitespace before the keyword and one whitespace character after it, so text like
     * 'band=1' or 'a=1and' is not split.
     */
    private static final Pattern Q_CON = Pattern.compile("\\p{Space}+(and|union)\\p{Space}");
    private static final String Q_PROP = QNAME;
    private static final String Q_OPER = "\\p{Space}*(=|!=|<|>|<=|>=)\\p{Space}*";
    /**
     * Strings may contain escaped quotes and may carry a ^^dateTime suffix; matched values keep
     * their quotes or angle brackets when handed to the term classes.
     */
    private static final String Q_VALUE = "(\\p{Digit}+" + // number
            "|true|false" + // boolean
            "|\"(\\\\\"|[^\"])*\"(\\^\\^dateTime)?" + // string or date
            "|<[^>]*>" + // uri
            ")";
    /**
     * The outer group around the comma-separated values becomes group 8 in Q_IN_TERM, so G_VALUE
     * yields the list content without its brackets.
     */
    private static final String Q_VALUE_LIST = "\\p{Space}*" + //
            "\\[\\p{Space}*" + //
            "(" + //
            Q_VALUE + // value
            "(\\p{Space}*,\\p{Space}*" + //
            Q_VALUE + // value
            "\\p{Space}*)*" + //
            ")" + //
            "\\p{Space}*\\]\\p{Space}*";
    /**
     * Not anchored at the end; parseTerm checks what follows the match itself.
     */
    private static final Pattern Q_TERM = Pattern.compile("^\\p{Space}*" + //
            Q_PROP + // property name
            Q_OPER + // operator
            Q_VALUE // value
    );
    private static final Pattern Q_IN_TERM = Pattern.compile("^\\p{Space}*" + //
            Q_PROP + // property name
            "\\p{Space}*(in)\\p{Space}*" + // operator: in
            Q_VALUE_LIST + // value-list
            "");

    private static final int G_CON = 1;
    private static final int G_PROP_NAME = 1;
    private static final int G_LIMIT_INT = 1;
    /**
     * Six QNAME groups precede the operator, making it group 7 and the value group 8 in Q_TERM; in
     * Q_IN_TERM group 7 is 'in' and group 8 is the list content.
     */
    private static final int G_OPERATOR = 7;
    private static final int G_VALUE = 8;

    private static final String EX_BAD_OP = Messages.getString("app.query.exceptions.operator-error"); //$NON-NLS-1$
    private static final String EX_BAD_TERM = Messages.getString("app.query.exceptions.term-error"); //$NON-NLS-1$

    /**
     * Throws InvalidQuerySyntax when neither term form matches or non-space text follows the
     * match, e.g. 'a=1 x' matches up to 1 and leaves 'x'.
     */
    private static Term parseTerm(String term) {
        Term parsed = null;
        Matcher match = Q_TERM.matcher(term);

        if (!match.find()) {
            // check for 'in' term
            match = Q_IN_TERM.matcher(term);
            if (match.find()) {
                if (match.end() < term.length()) {
                    String remainder = term.substring(match.end()).trim();
                    if (remainder.length() > 0) {
                        throw new InvalidQuerySyntax(String.format(EX_BAD_TERM, term));
                    }
                }

                parsed = new In(match.group(G_PROP_NAME));

                String list = match.group(G_VALUE);
                // Items keep their literal form, so [1, "x"] adds the values 1 and "x" with the
                // quotes included.
                String[] items = list.split("\\p{Space}*,\\p{Space}*");
                for (String value : items) {
                    parsed.addValue(value);
                }

                return parsed;
            }
            throw new InvalidQuerySyntax(String.format(EX_BAD_TERM, term));
        }

        if (match.end() < term.length()) {
            String remainder = term.substring(match.end()).trim();
            if (remainder.length() > 0) {
                throw new InvalidQuerySyntax(String.format(EX_BAD_TERM, term));
            }
        }

        String oper = match.group(G_OPERATOR);
        String name = match.group(G_PROP_NAME);
        String value = match.group(G_VALUE);
        Term.Datatype dt = null;

        // Ten is the length of ^^dateTime, so "t"^^dateTime becomes "t" with the dateTime
        // datatype.
        if (value.endsWith("^^dateTime")) {
            value = value.substring(0, value.length() - 10);
            dt = Term.Datatype.dateTime;
        }

        if (oper.equals(S_EQ)) {
            // A quoted value ending in an asterisk, e.g. "abc*", becomes a wildcard Eqw term
            // instead of Eq.
            if (value.endsWith("*\"")) {
                parsed = new Eqw(name, value);
            } else {
                parsed = new Eq(name, value);
            }
        } else if (oper.equals(S_NE)) {
            parsed = new Ne(name, value);
        } else if (oper.equals(S_LT)) {
            parsed = new Lt(name, value);
        } else if (oper.equals(S_GT)) {
            parsed = new Gt(name, value);
        } else if (oper.equals(S_LTE)) {
            parsed = new Lte(name, value);
        } else if (oper.equals(S_GTE)) {
            parsed = new Gte(name, value);
        } else {
            throw new InvalidQuerySyntax(String.format(EX_BAD_OP, oper));
        }

        // dt stays null unless the dateTime suffix was stripped above.
        parsed.setDatatype(dt);

        return parsed;
    }

    /**
     * Directives must come last in the order sort then limit; 'a=1 /limit=5 /sort=p' strips only
     * the sort, leaving '/limit=5' inside the term, which then fails to parse.
     */
    public static Query parse(String queryString) throws InvalidQuerySyntax {
        Query ast = new Query();
        Matcher match;

        // check for limit directive
        match = Q_LIMIT.matcher(queryString);
        // Because the pattern ends at $, at most one match is found; the matcher keeps scanning
        // its original input, not the truncated string.
        while (match.find()) {
            queryString = queryString.substring(0, match.start());
            // A digit run beyond int range makes Integer.valueOf throw NumberFormatException
            // rather than InvalidQuerySyntax.
            ast.setLimit(Integer.valueOf(match.group(G_LIMIT_INT)));
        }

        // check for sort directive
        match = Q_SORT.matcher(queryString);
        while (match.find()) {
            queryString = queryString.substring(0, match.start());
            ast.setSortProperty(match.group(G_PROP_NAME));
        }

        match = Q_CON.matcher(queryString);

        int start = 0;

        // Example: 'a=1 and b=2 union c=3' adds term a, term b, a Union node, then term c; 'and'
        // adds no node of its own.
        while (match.find()) {
            ast.add(parseTerm(queryString.substring(start, match.start())));
            if (match.group(G_CON).equals(S_UNION)) {
                ast.add(new Union());
            }
            start = match.end();
        }

        // The text after the last connector, or the whole string when there is none, is always
        // parsed, so an empty query fails inside parseTerm.
        ast.add(parseTerm(queryString.substring(start)));
        return ast;
    }
}
