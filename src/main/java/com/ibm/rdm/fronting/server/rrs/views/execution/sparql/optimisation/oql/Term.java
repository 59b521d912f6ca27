/*
 * Holds one query line as raw text and answers every question by matching regular expressions
 * again on each call, so setTerm changes all later answers. A line may start with an optional
 * "@graph:N" label and is read as a FILTER(...), a VALUES ..., or three whitespace-separated
 * tokens ending in a dot. Accessors return null when their pattern does not match, and getVars
 * builds on these checks to report the variables a line mentions.
 */
package com.ibm.rdm.fronting.server.rrs.views.execution.sparql.optimisation.oql;

import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Term extends Expr {

    private static final String GRAPH_EXPR = "\\s*(@graph:\\d+)";

    /**
     * Group 1 is the label itself, without the whitespace before it.
     */
    private static final Pattern GRAPH = Pattern.compile("^" + GRAPH_EXPR + ".*$", Pattern.CASE_INSENSITIVE);
    
    private static final Pattern TERM = Pattern.compile("^" + GRAPH_EXPR + "?\\s*([^\\s]+)\\s+([^\\s]+)\\s+([^\\s]+)\\s*\\.$", Pattern.CASE_INSENSITIVE);
    /**
     * Group 2 is greedy: it runs from the first "(" after FILTER to the last ")".
     */
    private static final Pattern FILTER = Pattern.compile("^" + GRAPH_EXPR + "?\\s*FILTER\\s*\\((.*)\\)\\s*(\\.\\s*)?$", Pattern.CASE_INSENSITIVE);
    private static final Pattern VALUES = Pattern.compile("^" + GRAPH_EXPR + "?\\s*VALUES\\s*(.*)\\s*(\\.\\s*)?$", Pattern.CASE_INSENSITIVE);
    /**
     * Matches a "?" followed by letters, digits or underscores.
     */
    private static final Pattern VAR_PATTERN = Pattern.compile("\\?[A-Za-z0-9_]+");

    private String term;

    public Term(int level, boolean optional) {
        super(level, optional);
    }

    /**
     * Copies level, optional flag, text and position into a new instance.
     */
    public Term copy() {
        Term result = new Term(this.level, this.optional);
        result.setTerm(this.term);
        result.setPosition(this.position);
        return result;
    }

    public String getTerm() {
        return term;
    }
    public void setTerm(String term) {
        this.term = term;
    }

    @Override
    public String toString() {
        return term;
    }

    public boolean isFilter() {
        Matcher filterMatcher = FILTER.matcher(term);
        return filterMatcher.matches();
    }

    public boolean isValues() {
        Matcher valuesMatcher = VALUES.matcher(term);
        return valuesMatcher.matches();
    }

    public String getFilterExpression() {
        String filterExpr = null;
        Matcher filterMatcher = FILTER.matcher(term);
        if (filterMatcher.matches()) {
            filterExpr = filterMatcher.group(2);
        }
        return filterExpr;
    }

    public String getValuesExpression() {
        String valuesExpr = null;
        Matcher valuesMatcher = VALUES.matcher(term);
        if (valuesMatcher.matches()) {
            valuesExpr = valuesMatcher.group(2);
        }
        return valuesExpr;
    }

    public String getGraph() {
        String value = null;
        Matcher graphMatcher = GRAPH.matcher(term);
        if (graphMatcher.matches()) {
            value = graphMatcher.group(1);
        }
        return value;
    }

    public String getSubject() {
        String subject = getTermValue(2);
        return subject;
    }

    public String getPredicate() {
        String predicate = getTermValue(3);
        return predicate;
    }

    public String getObject() {
        String object = getTermValue(4);
        return object;
    }

    public void removeGraph() {
        term = withoutGraph();
    }

    public String withoutGraph() {
        String value = term;
        String graph = getGraph();
        if (graph != null) {
            // Cuts as many characters as the label has from the start. "@graph:3 ?s ?p ?o ." then
            // trims to "?s ?p ?o .".
            value = term.substring(graph.length());
        }
        return value.trim();
    }

    private String getTermValue(int pos) {
        String value = null;
        Matcher termMatcher = TERM.matcher(term);
        if (termMatcher.matches()) {
            value = termMatcher.group(pos);
        }
        return value;
    }

    /**
     * The filter check wins over the values check, which wins over triple parsing. For a triple
     * the predicate is never reported, and a line matching no pattern gives an empty set.
     * "FILTER(?a_1 = ?b)" gives {?a_1, ?b}.
     */
    public Set<String> getVars() {
        Set<String> vars = new HashSet<String>();

        if (isFilter()) {
            String filterExpression = getFilterExpression();
            Matcher matcher = VAR_PATTERN.matcher(filterExpression);
            while (matcher.find()) {
                String var = matcher.group(0);
                vars.add(var);
            }
            return vars;
        }

        if (isValues()) {
            String filterExpression = getValuesExpression();
            Matcher matcher = VAR_PATTERN.matcher(filterExpression);
            while (matcher.find()) {
                String var = matcher.group(0);
                vars.add(var);
            }
            return vars;
        }

        String subj = getSubject();
        String obj = getObject();

        if (subj != null && subj.startsWith("?")) {
            vars.add(subj);
        }
        if (obj != null && obj.startsWith("?")) {
            vars.add(obj);
        }
        return vars;
    }

    @Override
    public Expr clone() {
        return copy();
    }
}
