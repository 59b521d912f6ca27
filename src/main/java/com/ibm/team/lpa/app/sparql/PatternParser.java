/*
 * Parses a compact application query string into the jfs query AST. parse first strips trailing
 * sort, limit and offset clauses, then splits the rest at "and" and "union" connectives. parseTerm
 * turns each piece into a comparison or "in" term, and parse adds a Union node after the term
 * before each "union". The G_ group numbers depend on the exact group layout of QNAME, so changing
 * that pattern shifts every index. Malformed terms raise InvalidQuerySyntax.
 */
package com.ibm.team.lpa.app.sparql;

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
    private static final String 
		S_UNION = "union",
		S_EQ = "=", S_NE = "!=", S_LT = "<", S_GT = ">", S_LTE = "<=", S_GTE = ">=";
    
    /**
     * A property name is one or more slash-separated segments, each with an optional prefix, such
     * as "a:b/c". It holds six capturing groups, and group 1 is the whole name.
     */
    private static final String QNAME = "(([\\p{Alnum}\\.\\-_]+(:[\\p{Alnum}\\.\\-_]+)?)(/([\\p{Alnum}\\.\\-_]+(:[\\p{Alnum}\\.\\-_]+)?))*)";
    
    /**
     * Each modifier pattern is anchored at the end, so parse can strip it only from the tail of
     * the string.
     */
    private static final Pattern 
    	Q_SORT   = Pattern.compile("\\p{Space}*/\\p{Space}*sort\\p{Space}*=\\p{Space}*" + QNAME + "$"),
        Q_LIMIT  = Pattern.compile("\\p{Space}*/\\p{Space}*limit\\p{Space}*=\\p{Space}*(\\p{Digit}+)$"),
        Q_OFFSET = Pattern.compile("\\p{Space}*/\\p{Space}*offset\\p{Space}*=\\p{Space}*(\\p{Digit}+)$");
    /**
     * A connective needs whitespace before it and one whitespace character after it, so "x=1and
     * y=2" is not split.
     */
    private static final Pattern Q_CON = Pattern.compile("\\p{Space}+(and|union)\\p{Space}"); 
    private static final String Q_PROP = QNAME;
    private static final String Q_OPER = "\\p{Space}*(=|!=|<|>|<=|>=)\\p{Space}*"; 
    
    /**
     * A value is digits, true or false, a double-quoted string with backslash-escaped quotes and
     * an optional ^^dateTime suffix, an angle-bracketed URI, or a /regex/ with flags.
     */
    private static final String 
    	Q_VALUE = "(\\p{Digit}+|true|false|\"(\\\\\"|[^\"])*\"(\\^\\^dateTime)?|<[^>]*>|/.*/[ismx]*)",
    	Q_VALUE_LIST = "\\p{Space}*\\[\\p{Space}*(.+)\\p{Space}*\\]\\p{Space}*";
    
    /**
     * The right side is either a value or another property name. Both patterns are anchored only
     * at the start, so parseTerm checks the trailing text itself.
     */
    private static final Pattern Q_TERM = Pattern.compile("^" + "\\p{Space}*" + Q_PROP + Q_OPER + "(" + Q_VALUE + "|" + Q_PROP + ")"),
    							 Q_IN_TERM = Pattern.compile("^" + "\\p{Space}*" + Q_PROP + "\\p{Space}*(in)" + "\\p{Space}*" + Q_VALUE_LIST);
    
    /**
     * Group 7 is the first group after QNAME's six: the operator in Q_TERM and "in" in Q_IN_TERM.
     * Group 8 is the whole right-hand side in Q_TERM and the list contents in Q_IN_TERM.
     */
    private static final int 
        G_CON = 1,
        G_PROP_NAME = 1,
        G_LIMIT_INT = 1,
        G_OFFSET_INT = 1,
        G_OPERATOR = 7,
        G_VALUE = 7+1;
    
    private static final String
		EX_BAD_OP = "Invalid query operator: %s",
		EX_BAD_TERM = "Invalid query term: %s";
 
    /**
     * Tries the comparison form first and falls back to the "in" form; in either form, any
     * non-whitespace text after the match rejects the term.
     */
    private static Term parseTerm(final String term) {
        Matcher match = Q_TERM.matcher(term);
        if (!match.find()) { // try the "in" form
        	match = Q_IN_TERM.matcher(term);
        	if (match.find()) {
        		if (match.end() < term.length()) {
        			String remainder = term.substring(match.end()).trim();
        			if (remainder.length() > 0) throw new InvalidQuerySyntax(String.format(EX_BAD_TERM, term));
        		}
        		final Term inTerm = new In(match.group(G_PROP_NAME));
        		// in a match of Q_IN_TERM the value list is the group after "in"
        		String values = match.group(G_VALUE);
        		// For "x in [1, 2,3]" the members are "1", "2" and "3", each added unchanged.
        		String[] valueArr = values.split("\\p{Space}*,\\p{Space}*");
        		for (String member : valueArr)
        			inTerm.addValue(member);
        		return inTerm;
        	} else { // not an in term either
        		throw new InvalidQuerySyntax( String.format(EX_BAD_TERM, term) );
        	}
        } else { // not an in term
	        if (match.end() < term.length()) {
	            String remainder = term.substring(match.end()).trim();
	            if (remainder.length() > 0)
	                throw new InvalidQuerySyntax( String.format(EX_BAD_TERM, term) );
	        }
        }
        
        final String oper = match.group(G_OPERATOR);
        final String name = match.group(G_PROP_NAME);
        String value = match.group(G_VALUE);
    	Term.Datatype dt = null;
        // A value such as "v"^^dateTime loses its 10-character suffix and gets the dateTime
        // datatype; every other value keeps a null datatype.
        if (value.endsWith("^^dateTime")) {
        	value = value.substring(0, value.length() - 10);
        	dt = Term.Datatype.dateTime;
        }

        Term termObj;
        if (oper.equals(S_EQ)) {
        	// An equality whose quoted value ends in an asterisk, such as name = "ab*", becomes a
        	// wildcard Eqw term instead of an Eq term.
        	if (value.endsWith("*\""))
        		termObj = new Eqw(name, value);
        	else
        		termObj = new Eq(name, value);
        } else if (oper.equals(S_NE)) {
            termObj = new Ne(name, value);
        } else if (oper.equals(S_LT)) {
            termObj = new Lt(name, value);
        } else if (oper.equals(S_GT)) {
            termObj = new Gt(name, value);
        } else if (oper.equals(S_LTE)) {
            termObj = new Lte(name, value);
        } else if (oper.equals(S_GTE)) {
            termObj = new Gte(name, value);
        } else {
        	throw new InvalidQuerySyntax( String.format(EX_BAD_OP, oper) );
        }
        
        termObj.setDatatype(dt);
        return termObj;
    }
    
    /**
     * Modifiers are stripped in the order offset, limit, sort, each only from the end of what
     * remains, so they are recognized only in the form ".../sort=p/limit=n/offset=n", where any of
     * them may be left out. Each while loop runs at most once, because its end-anchored match
     * leaves nothing after it to find.
     */
    public static Query parse(String queryString) throws InvalidQuerySyntax {
        final Query ast = new Query();
        Matcher match;

        match = Q_OFFSET.matcher(queryString);
        while (match.find()) {
            queryString = queryString.substring(0, match.start());
            // A digit run too large for an int makes Integer.valueOf throw NumberFormatException
            // rather than InvalidQuerySyntax.
            ast.setOffset( Integer.valueOf(match.group(G_OFFSET_INT)) );
        }
        
        match = Q_LIMIT.matcher(queryString);
        while (match.find()) {
            queryString = queryString.substring(0, match.start());
            ast.setLimit( Integer.valueOf(match.group(G_LIMIT_INT)) );
        }

        // Set sort property and sort order 
        match = Q_SORT.matcher(queryString);
        while (match.find()) {
            queryString = queryString.substring(0, match.start());
            String s = match.group(1);
            // A leading "-", which QNAME's character class allows, selects descending order:
            // "/sort=-dc:title" sorts on dc:title DESC.
            if (s.startsWith("-")) {
	            ast.setSortProperty( s.substring(1) ); // removes "-"
	            ast.setSortOrder(Query.SortOrder.DESC);
            } else {
	            ast.setSortProperty( s );
	            ast.setSortOrder(Query.SortOrder.ASC);
            }
        }
        
        match = Q_CON.matcher(queryString);
        int head = 0;
        // For "a=1 and b=2 union c=3", the loop adds the term a=1, then the term b=2 followed by a
        // Union, and leaves "c=3" for the last step.
        for (; match.find(); head = match.end()) {
            ast.add( parseTerm( queryString.substring(head, match.start()) ) );
            if ( match.group(G_CON).equals(S_UNION) )
                ast.add( new Union() );
        }
        // The text after the last connective, or the whole string when there is none, is always
        // parsed as the final term, so an empty query fails in parseTerm.
        ast.add( parseTerm( queryString.substring(head) ) );

        return ast;
    }
}
