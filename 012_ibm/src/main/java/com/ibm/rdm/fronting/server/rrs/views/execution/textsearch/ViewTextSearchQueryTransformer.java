/*
 * Builds a text-search expression from the matches operations in a grid view's row query, runs it
 * through a text-search engine, and rewrites row SPARQL so that ?R1 is limited to the returned
 * resource URLs. The constructor extracts the search string and reads the result limit from the
 * view state. transformSparql runs the search on its first call that has a search string and
 * stores the results in a field. It then splices a VALUES or FILTER block, grouped with the ?R1
 * rdf:type triple, into the query's WHERE clause. cleanup passes cleanup on to the search object
 * if one was created.
 */
package com.ibm.rdm.fronting.server.rrs.views.execution.textsearch;

import com.ibm.rdm.fronting.server.common.views.GridView;
import com.ibm.rdm.fronting.server.common.views.View;
import com.ibm.rdm.fronting.server.common.views.ViewState;
import com.ibm.rdm.fronting.server.core.internal.InternalHttpExecutionContext;
import com.ibm.rdm.fronting.server.rrs.views.execution.grid.NoResultsException;
import com.ibm.rdm.fronting.server.rrs.views.execution.grid.QueryTransformer;
import com.ibm.rdm.fronting.server.rrs.views.execution.grid.ViewExecutionException;
import com.ibm.rdm.fronting.server.rrs.views.execution.sparql.QueryUtil;
import com.ibm.rdm.fronting.server.services.query.internal.TextSearch;
import com.ibm.rdm.fronting.server.services.query.internal.TextSearchResultsSaxHandler;
import com.ibm.rdm.rql.expr.RqlQuery;
import com.ibm.rdm.rql.expr.WhereExpr;
import com.ibm.rdm.rql.expr.op.MatchesOp;
import com.ibm.rdm.rql.expr.op.Op;

import java.util.ArrayList;
import java.util.List;

/**
 * Modifies a SPARQL query to add the result of a view's text search subquery.
 * 
 */
public class ViewTextSearchQueryTransformer extends QueryTransformer {
    protected TextSearch<List<TextSearchResultsSaxHandler.SearchResult>> textSearch = null;
    /**
     * Default result limit, replaced by the view state's value when the constructor finds one.
     */
    protected int maxTextSearchResults = 512;
    protected InternalHttpExecutionContext context;
    protected String textSearchQuery;
    private View view;
    /**
     * Null until the first transformSparql call that has a search string; later calls reuse these
     * results instead of searching again.
     */
    private List<TextSearchResultsSaxHandler.SearchResult> results;

    public ViewTextSearchQueryTransformer(InternalHttpExecutionContext context, View view, boolean luceneSparqlOpt) {
        this.context = context;
        // Context must already be assigned here, because getTextSearch may call
        // setRegExpToLuceneOptApplied, which writes into the context.
        textSearchQuery = getTextSearch(view, luceneSparqlOpt);
        this.view = view;

        // get the max text search results from the view
        ViewState viewState = view.getViewState();

        // With no view state, or a view state whose limit is null, the default of 512 stays in
        // effect.
        if (viewState != null) {
            Integer maxResults = viewState.getMaxTextSearchResults();

            if (maxResults != null) {
                this.maxTextSearchResults = maxResults;
            }
        }
    }

    public String transformSparql(String rowSparql) throws ViewExecutionException {
        // Without a search string the row SPARQL is returned unchanged.
        if (textSearchQuery != null) {
            if (results == null) {
                textSearch = (TextSearch) new ViewTextSearch(context);
                textSearch.setMaxResults(maxTextSearchResults);

                if (view != null) {
                    ViewState viewState = view.getViewState();

                    if (viewState != null) {
                        textSearch.setViewState(viewState);
                    }
                }

                results = (List) textSearch.search(textSearchQuery);
                // Records in the inherited partialResults field whether the engine reported that
                // the result list is partial.
                this.partialResults = textSearch.isPartialResults();

                // An empty result list means no row can match, so the caller gets
                // NoResultsException instead of a query.
                if (results.size() == 0) {
                    throw new NoResultsException();
                }
            }

            // The constraint is rebuilt from the stored results on every call, so each query
            // passed in gets the same URL restriction.
            rowSparql = addTextSearchConstraint(rowSparql, results);
        }

        return rowSparql;
    }

    private String addTextSearchConstraint(String rowSparql, List<TextSearchResultsSaxHandler.SearchResult> results) {
        StringBuilder sb;

        // Two equivalent forms: for URLs a and b the VALUES form is "  VALUES ?R1 { <a> <b> }" and
        // the FILTER form is "  FILTER (?R1 = <a> || ?R1 = <b>) .", each ending in a newline.
        if (QueryUtil.isViewSparqlValuesEnabled()) {
            sb = new StringBuilder("  VALUES ?R1 {");

            for (TextSearchResultsSaxHandler.SearchResult result : results) {
                sb.append(" <").append(result.url).append(">");
            }

            sb.append(" }\n");
        } else {
            sb = new StringBuilder("  FILTER (");

            int i = 0;

            for (TextSearchResultsSaxHandler.SearchResult result : results) {
                // The counter is tested before it is incremented, so " || " goes before every term
                // except the first.
                if (i++ > 0) {
                    sb.append(" || ");
                }

                sb.append("?R1").append(" = <").append(result.url).append(">");
            }

            sb.append(") .\n");
        }

        String filter = sb.toString();

        // The splice expects a "WHERE {" line and, after it, a line starting with "?R1 rdf:type";
        // lastIndexOf takes the last such type line.
        int whereIdx = rowSparql.indexOf("WHERE {");
        int whereNl = rowSparql.indexOf("\n", whereIdx);

        int typeIdx = rowSparql.lastIndexOf("?R1 rdf:type");
        int typeNl = rowSparql.indexOf("\n", typeIdx);

        // Output order: everything up to the end of the WHERE line, then a new group "{" + filter
        // + type triple + "}", then the text between the WHERE line and the type line, then
        // everything after the type line, which is removed from its old place.
        String newQuery = rowSparql.substring(0, whereNl) + " \n" + "{" + filter + rowSparql.substring(typeIdx, typeNl)
                + "}" + rowSparql.substring(whereNl, typeIdx) + rowSparql.substring(typeNl + 1);

        return newQuery;
    }

    public void cleanup() {
        if (textSearch != null) {
            textSearch.cleanup();
        }
    }

    /**
     * The flag counts as set when the key is present in the context with any non-null value.
     */
    public static boolean wasRegExpToLuceneOptApplied(InternalHttpExecutionContext context) {
        if (context.getObject(REGEXP_TO_LUCENE_OPT_APPLIED) != null) {
            return true;
        }
        
        return false;
    }
    
    public void setRegExpToLuceneOptApplied() {
        context.putObject(REGEXP_TO_LUCENE_OPT_APPLIED, Boolean.TRUE);
    }
    
    // Context key flagging that the regexp-to-Lucene optimization was applied
    public static final String REGEXP_TO_LUCENE_OPT_APPLIED = "regexpLuceneOptApplied";
    
    /**
     * 
     * @param view
     * @return the search expression to pass to the text search engine or null
     */
    private String getTextSearch(View view, boolean luceneSparqlOpt) {
        // Any view that is not a GridView yields null, so no text search is done.
        String textSearch = null;

        if (view instanceof GridView) {
            GridView gridView = (GridView) view;
            RqlQuery rowQuery = gridView.getRowQuery();
            WhereExpr where = rowQuery.getWhere();
            List<Op> ops = where.getOps();
            List<String> textTerms = new ArrayList<String>();

            for (Op op : ops) {
                if (op instanceof MatchesOp) {
                    MatchesOp matchesOp = (MatchesOp) op;
                    MatchesOp luceneOp = null;
                    
                    // Text matches are used as they are; regular-expression matches are converted
                    // only when luceneSparqlOpt is true, and the context is flagged only when the
                    // conversion returns an operation.
                    if (matchesOp.isTextMatch()) {
                        luceneOp = matchesOp;
                    }
                    else if (luceneSparqlOpt) {
                        luceneOp = new RegexpToLuceneConv().convert(matchesOp);
                        if (luceneOp != null) {
                            setRegExpToLuceneOptApplied();
                        }
                    }
                    
                    if (luceneOp != null) {
                        luceneOp.getE1AsField();
                        String s = luceneOp.getE2AsString();

                        // A quoted operand loses its outer quotes and has escaped quotes restored;
                        // for example "a \"b\"" becomes a "b".
                        if (s.startsWith("\"") && s.endsWith("\"")) {
                            // un-escape and strip quotes
                            s = s.substring(1, s.length() - 1);
                            s = s.replaceAll("\\\\\"", "\"");
                        }

                        textTerms.add(s);
                    }
                }
            }

            // One term is passed on bare; terms x and y become "(x) AND (y)"; no terms leaves the
            // result null.
            if (textTerms.size() == 1) {
                textSearch = textTerms.get(0);
            } else if (textTerms.size() > 1) {
                StringBuilder sb = new StringBuilder();

                for (int i = 0; i < textTerms.size(); i++) {
                    if (i > 0) {
                        sb.append(" AND ");
                    }

                    String term = textTerms.get(i);

                    sb.append("(").append(term).append(")");
                }

                textSearch = sb.toString();
            }
        }

        return textSearch == null ? null : textSearch.toString();
    }
}
