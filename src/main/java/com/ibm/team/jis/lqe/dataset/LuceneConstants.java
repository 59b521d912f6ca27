/*
 * Holds names that both the code writing the full-text index and the code searching it rely on, so
 * both sides must agree on them. These are document field names, the SPARQL variables for a match
 * and its score, the default result order, and Jena context symbols.
 */
package com.ibm.team.jis.lqe.dataset;

import com.hp.hpl.jena.sparql.core.Var;
import com.hp.hpl.jena.sparql.util.Symbol;

import org.apache.lucene.search.Sort;
import org.apache.lucene.search.SortField;

/**
 * This class stores the various constants that are used during the creation of lucene indexes
 * and index-readers.
 */
public class LuceneConstants
{
    /**
     * Lucene matches fields by exact name, so renaming one of these stops lookups against
     * documents indexed under the old name.
     */
    public static final String FIELD_GRAPH_KEY = "graphKey";

    public static final String FIELD_NODE_HASH = "nodeHash";
    public static final String FIELD_LEX = "lex";
    public static final String FIELD_LANG = "lang";
    public static final String FIELD_DATATYPE = "datatype";

    public static final String FIELD_GNODE_ID = "gNodeId";
    public static final String FIELD_PNODE_ID = "pNodeId";
    public static final String FIELD_ONODE_ID = "oNodeId";

    public static final Var VAR_OBJECT = Var.alloc("object");
    public static final Var VAR_SCORE = Var.alloc("score");

    /**
     * Orders hits by descending relevance score and breaks ties by ascending document number, so
     * hits with equal scores come back in index order.
     */
    public static final Sort DEFAULT_SEARCH_SORT = new Sort(SortField.FIELD_SCORE, SortField.FIELD_DOC);

    /*
     * Symbols used to dynamically configure FTS queries.
     */
    public static final String tempFtsNS = "x-lqe-fts-v1:";
    /**
     * Each symbol name is the tempFtsNS prefix plus a suffix, for example x-lqe-fts-v1:matchVar.
     * Code that sets a value and code that reads it must both use these constants, since changing
     * the prefix changes every key.
     */
    public static final Symbol LUCENE_MATCH_VAR     = Symbol.create(tempFtsNS + "matchVar");
    public static final Symbol LUCENE_SCORE_VAR     = Symbol.create(tempFtsNS + "scoreVar");
    public static final Symbol LUCENE_DIRECTORY     = Symbol.create(tempFtsNS + "indexDir");
    public static final Symbol LUCENE_QUERY_ANALYZER= Symbol.create(tempFtsNS + "queryAnalyzer");
    public static final Symbol LUCENE_MAX_BINDINGS  = Symbol.create(tempFtsNS + "maxBindings");
    public static final Symbol LUCENE_MIN_SCORE     = Symbol.create(tempFtsNS + "minScore");
    public static final Symbol LUCENE_QUERY_SORT    = Symbol.create(tempFtsNS + "querySort");
}
