/*
 * Puts full-text search settings into a query execution context and reads them back. init checks
 * all its inputs and reads the maximum bindings and the minimum score from configuration, with
 * defaults. It stores these under LuceneConstants keys, together with the match and score
 * variables, the index directory, the analyzer and a default sort. Each getter rejects a null
 * context and casts whatever is stored under its key, so init must run on a context before its
 * getters are used.
 */
package com.ibm.team.jis.lqe.dataset.tdb;

import com.hp.hpl.jena.sparql.core.Var;
import com.hp.hpl.jena.sparql.util.Context;
import com.ibm.team.jis.lqe.dataset.LuceneConstants;

import java.io.File;

import org.apache.commons.configuration.Configuration;
import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.search.Sort;

/**
 * Initializes LQE-specific properties in a query execution context.  Contains methods to retrieve the properties
 * from the context. 
 *
 */
public class QueryContext {

    /**
     * Initialize the context.
     * @param context The context
     * @param config The configuration 
     * @param luceneDir The Lucene text index directory 
     * @param analyzer The analyzer 
     */
    public static void init(Context context, Configuration config, String luceneDir, Analyzer analyzer) {
        if (context == null) {
            throw new IllegalArgumentException("context == null"); //$NON-NLS-1$
        }
        
        if (config == null) {
            throw new IllegalArgumentException("config == null"); //$NON-NLS-1$
        }
        
        if (luceneDir == null) {
            throw new IllegalArgumentException("luceneDir == null"); //$NON-NLS-1$
        }
        
        if (analyzer == null) {
            throw new IllegalArgumentException("analyzer == null"); //$NON-NLS-1$
        }
        // Defaults to 10000 bindings when lqe.fts.maxBindings is unset.
        int maxBindings = config.getInt("lqe.fts.maxBindings", 10000); //$NON-NLS-1$
        // Read as a string and then parsed, so a non-numeric value throws NumberFormatException
        // here; an unset key gives 0.0.
        float minScore = Float.valueOf(config.getString("lqe.fts.minScore", "0.0")); //$NON-NLS-1$ //$NON-NLS-2$
        
        // Setup default values s.t. these properties are at least defined, even if unusable
        context.set(LuceneConstants.LUCENE_MATCH_VAR, LuceneConstants.VAR_OBJECT);
        context.set(LuceneConstants.LUCENE_SCORE_VAR, LuceneConstants.VAR_SCORE);
        // Wrapped as a File without checking that the directory exists.
        context.set(LuceneConstants.LUCENE_DIRECTORY, new File(luceneDir));
        context.set(LuceneConstants.LUCENE_QUERY_ANALYZER, analyzer);
        context.set(LuceneConstants.LUCENE_MAX_BINDINGS,  Integer.valueOf(maxBindings));
        context.set(LuceneConstants.LUCENE_MIN_SCORE,  Float.valueOf(minScore));
        // The sort is always the LuceneConstants default, since init takes no sort setting.
        context.set(LuceneConstants.LUCENE_QUERY_SORT,  LuceneConstants.DEFAULT_SEARCH_SORT);
    }

    public static Var getLuceneMatchVar(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context == null"); //$NON-NLS-1$
        }
        // Returns null when init was never called on this context.
        return (Var) context.get(LuceneConstants.LUCENE_MATCH_VAR);
    }

    public static Var getLuceneScoreVar(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context == null"); //$NON-NLS-1$
        }
        return (Var) context.get(LuceneConstants.LUCENE_SCORE_VAR);
    }

    public static File getLuceneDirectory(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context == null"); //$NON-NLS-1$
        }
        return (File) context.get(LuceneConstants.LUCENE_DIRECTORY);
    }

    public static Analyzer getLuceneQueryAnalyzer(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context == null"); //$NON-NLS-1$
        }
        return (Analyzer) context.get(LuceneConstants.LUCENE_QUERY_ANALYZER);
    }

    public static int getLuceneMaxBindings(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context == null"); //$NON-NLS-1$
        }
        // Unboxing throws NullPointerException when init was not called, since nothing is stored
        // under the key.
        return (Integer) context.get(LuceneConstants.LUCENE_MAX_BINDINGS);
    }
    
    public static float getLuceneMinScore(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context == null"); //$NON-NLS-1$
        }
        // As with max bindings, unboxing fails with NullPointerException on a context that init
        // never set up.
        return (Float) context.get(LuceneConstants.LUCENE_MIN_SCORE);
    }
    
    public static Sort getLuceneQuerySort(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context == null"); //$NON-NLS-1$
        }
        return (Sort) context.get(LuceneConstants.LUCENE_QUERY_SORT);
    }
}
