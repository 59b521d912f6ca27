/*
 * Turns a compact query string into a Query syntax tree. parse first strips trailing /offset=,
 * /limit= and /sort= suffixes, then splits the rest on and/union connectives. Each piece goes to
 * parseTerm, which tries the comparison pattern and falls back to the "in [..]" list pattern. A
 * term must use its whole piece apart from whitespace, or InvalidQuerySyntax is thrown.
 */
package com.ibm.team.lpa.sparql;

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

public class PatternParser {

    private static final String S_UNION = "union";

    private static final String S_EQ = "=";
    private static final String S_NE = "!=";
    private static final String S_LT = "<";
    private static final String S_GT = ">";
    private static final String S_LTE = "<=";
    private static final String S_GTE = ">=";

    /**
     * A property name is one or more slash-separated segments, each optionally prefixed, e.g.
     * dc:title or a/b:c; the pattern yields capturing groups 1 through 6, with group 1 holding the
     * whole name.
     */
    private static final String QNAME =  "(([\\p{Alnum}\\.\\-_]+(:[\\p{Alnum}\\.\\-_]+)?)(/([\\p{Alnum}\\.\\-_]+(:[\\p{Alnum}\\.\\-_]+)?))*)";
    private static final Pattern Q_SORT = Pattern.compile("\\p{Space}*/\\p{Space}*sort\\p{Space}*=\\p{Space}*" + QNAME + "$");
    private static final Pattern Q_LIMIT = Pattern.compile("\\p{Space}*/\\p{Space}*limit\\p{Space}*=\\p{Space}*(\\p{Digit}+)$");
    private static final Pattern Q_OFFSET = Pattern.compile("\\p{Space}*/\\p{Space}*offset\\p{Space}*=\\p{Space}*(\\p{Digit}+)$");
    /**
     * A connective needs at least one whitespace character before and exactly one after the word
     * and or union.
     */
    private static final Pattern Q_CON = Pattern.compile("\\p{Space}+(and|union)\\p{Space}");

    private static final String Q_PROP = QNAME;
    private static final String Q_OPER = "\\p{Space}*(=|!=|<|>|<=|>=)\\p{Space}*";
    /**
     * Accepted values are digits, true, false, a double-quoted string (escaped quotes allowed)
     * with an optional ^^dateTime suffix, a <...> URI, or a /regex/ with flags.
     */
    private static final String Q_VALUE = "(\\p{Digit}+|true|false|\"(\\\\\"|[^\"])*\"(\\^\\^dateTime)?|<[^>]*>|/.*/[ismx]*)";
    private static final String Q_VALUE_LIST = "\\p{Space}*\\[\\p{Space}*(.+)\\p{Space}*\\]\\p{Space}*";

    /**
     * The value alternative also accepts a property name, so a=b is a valid comparison between two
     * properties.
     */
    private static final Pattern Q_TERM = Pattern.compile("^" +
                                                          "\\p{Space}*" +
                                                          Q_PROP + // 1, 2, 3, 4, 5, 6
                                                          Q_OPER + // 7
                                                          "(" + Q_VALUE + "|" + Q_PROP + ")"); // 8

    private static final Pattern Q_IN_TERM = Pattern.compile("^" +
            "\\p{Space}*" +
            Q_PROP + // 1, 2, 3, 4, 5, 6
            "\\p{Space}*" +
            "(in)" + // 7
            "\\p{Space}*" + Q_VALUE_LIST); // 8

    // groups
    private static final int G_CON = 1;
    /**
     * Group 1 serves both the property of a term and the property of the sort suffix, because
     * QNAME comes first in both patterns.
     */
    private static final int G_PROP_NAME = 1;
    private static final int G_LIMIT_INT = 1;
    private static final int G_OFFSET_INT = 1;
    private static final int G_OPERATOR = 7;
    private static final int G_VALUE = 8;

    // Exception strings;
    private static final String EX_BAD_OP = "Invalid query operator: %s";
    private static final String EX_BAD_TERM = "Invalid query term: %s";

    private static Term parseTerm(String term) {
        Term parsed = null;

        Matcher match = Q_TERM.matcher(term);
        // The comparison form is tried first, and the in-list form only when it fails, e.g. "p in
        // [1, 2]" has no operator after p.
        if(!match.find()) {
        	Matcher match1 = Q_IN_TERM.matcher(term);
            if(match1.find()) {

            	 // check for trailing characters.
                if(match1.end() < term.length()) {
                    String remainder = term.substring(match1.end()).trim();
                    if(remainder.length() > 0)
                        throw new InvalidQuerySyntax(String.format(EX_BAD_TERM, term));
                }

            	parsed = new In(match1.group(1));
            	String valueList = match1.group(8);
            	// Commas with any surrounding whitespace separate the items, so "[1, 2 ,3]" gives
            	// the values 1, 2 and 3, each added to the In term as raw text.
            	String[] values = valueList.split("\\p{Space}*,\\p{Space}*");
                for (String value : values){
                	parsed.addValue(value);
                }
                return parsed;
            } else { 
                throw new InvalidQuerySyntax(String.format(EX_BAD_TERM, term));
            }
        }

        // check for trailing characters.
        if(match.end() < term.length()) {
            String remainder = term.substring(match.end()).trim();
            if(remainder.length() > 0)
                throw new InvalidQuerySyntax(String.format(EX_BAD_TERM, term));
        }

        // We've got a good match.
        String oper = match.group(G_OPERATOR);
        String name = match.group(G_PROP_NAME);
        String value = match.group(G_VALUE);

        Term.Datatype dt = null;
        // The 10 characters removed are exactly the ^^dateTime suffix, so "x"^^dateTime becomes
        // "x" with the dateTime datatype.
        if(value.endsWith("^^dateTime")) {
            value = value.substring(0, value.length() - 10);
            dt = Term.Datatype.dateTime;
        }

        if(oper.equals(S_EQ)) {
            // An equality value ending in *" such as "ab*" makes a wildcard Eqw; every other
            // equality value makes an Eq.
            if(value.endsWith("*\"")) {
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
            // shouldn't be possible
            throw new InvalidQuerySyntax(String.format(EX_BAD_OP, oper));
        }

        // dt stays null unless the dateTime suffix was present.
        parsed.setDatatype(dt);

        return parsed;
    }

    public static Query parse(String queryString) throws InvalidQuerySyntax {
        Query ast = new Query();

        // find /offset=\d+$
        Matcher match = Q_OFFSET.matcher(queryString);
        while(match.find()) {
            queryString = queryString.substring(0, match.start());
            ast.setOffset(Integer.valueOf(match.group(G_OFFSET_INT)));
        }

        // find /limit=\d+$
        match = Q_LIMIT.matcher(queryString);
        while (match.find()) {
            queryString = queryString.substring(0, match.start());
            ast.setLimit(Integer.valueOf(match.group(G_LIMIT_INT)));
        }


        // find /sort=<property>$, a leading '-' means descending
        match = Q_SORT.matcher(queryString);
        while (match.find()) {
            queryString = queryString.substring(0, match.start());
            String sortProperty = match.group(G_PROP_NAME);
            // A leading '-' can reach here because QNAME segments may contain '-', so
            // "/sort=-title" sets property title with descending order.
            if(sortProperty.startsWith("-")) {
                ast.setSortProperty(sortProperty.substring(1));
                ast.setSortOrder(Query.SortOrder.DESC);
            } else {
                ast.setSortProperty(sortProperty);
                ast.setSortOrder(Query.SortOrder.ASC);
            }
        }

        int start = 0;
        match = Q_CON.matcher(queryString);
        // Each match closes the term before it: "a=1 union b=2" gives term a=1, a Union marker,
        // then term b=2, while and adds no marker.
        while (match.find()) {
            // parse out and add term
            ast.add(parseTerm(queryString.substring(start, match.start())));

            if(match.group(G_CON).equals(S_UNION))
                ast.add(new Union());

            start = match.end();
        }

        // parse out and add last term
        ast.add(parseTerm(queryString.substring(start)));

        return ast;
    }
}
