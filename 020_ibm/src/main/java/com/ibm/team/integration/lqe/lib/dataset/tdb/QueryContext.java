/*
 * Stores full-text search settings in a Jena query Context and reads them back with typed getters.
 * init checks its four arguments, takes the maximum bindings and minimum score from the query
 * config, and writes seven entries under LuceneConstants keys. Each getter fetches one key and
 * casts it, so the getters depend on init having run on the same Context first.
 */
package com.ibm.team.integration.lqe.lib.dataset.tdb;

import com.hp.hpl.jena.sparql.core.Var;
import com.hp.hpl.jena.sparql.util.Context;
import com.ibm.team.integration.lqe.lib.dataset.LuceneConstants;
import com.ibm.team.integration.lqe.lib.dataset.query.IQueryConfig;

import java.io.File;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.search.Sort;

/**
 * Contains utilities to operate on RDF {@link Query} level.
 */
public class QueryContext {

	/**
	 * Init a {@link Query} Context from a {@link IQueryConfig}.
	 */
	public static void init(Context context, IQueryConfig config, String luceneDir, Analyzer analyzer) {
		// All four arguments are checked before any entry is written, so a rejected call leaves
		// the context unchanged.
		if (context == null) {
			throw new IllegalArgumentException("context == null");
		}
		if (config == null) {
			throw new IllegalArgumentException("config == null");
		}
		if (luceneDir == null) {
			throw new IllegalArgumentException("luceneDir == null");
		}
		if (analyzer == null) {
			throw new IllegalArgumentException("analyzer == null");
		}

		int maxBindings = config.getFtsMaxBindings();
		float minScore = config.getFtsMinScore();

		// The match and score variables come from fixed constants, not from the config.
		context.set(LuceneConstants.LUCENE_MATCH_VAR, LuceneConstants.VAR_OBJECT);
		context.set(LuceneConstants.LUCENE_SCORE_VAR, LuceneConstants.VAR_SCORE);
		// The path is only wrapped in a File, and nothing here checks that the directory exists.
		context.set(LuceneConstants.LUCENE_DIRECTORY, new File(luceneDir));
		context.set(LuceneConstants.LUCENE_QUERY_ANALYZER, analyzer);
		context.set(LuceneConstants.LUCENE_MAX_BINDINGS, Integer.valueOf(maxBindings));
		context.set(LuceneConstants.LUCENE_MIN_SCORE, Float.valueOf(minScore));
		// The sort is always the default constant, whatever the config holds.
		context.set(LuceneConstants.LUCENE_QUERY_SORT, LuceneConstants.DEFAULT_SEARCH_SORT);
	}

	public static Var getLuceneMatchVar(Context context) {
		if (context == null) {
			throw new IllegalArgumentException("context == null");
		}
		return (Var) context.get(LuceneConstants.LUCENE_MATCH_VAR);
	}

	public static Var getLuceneScoreVar(Context context) {
		if (context == null) {
			throw new IllegalArgumentException("context == null");
		}
		return (Var) context.get(LuceneConstants.LUCENE_SCORE_VAR);
	}

	public static File getLuceneDirectory(Context context) {
		if (context == null) {
			throw new IllegalArgumentException("context == null");
		}
		return (File) context.get(LuceneConstants.LUCENE_DIRECTORY);
	}

	public static Analyzer getLuceneQueryAnalyzer(Context context) {
		if (context == null) {
			throw new IllegalArgumentException("context == null");
		}
		return (Analyzer) context.get(LuceneConstants.LUCENE_QUERY_ANALYZER);
	}

	public static int getLuceneMaxBindings(Context context) {
		if (context == null) {
			throw new IllegalArgumentException("context == null");
		}
		// The cast unboxes the Integer stored by init, so a config value of 100 comes back as 100;
		// a value of another type under this key fails the cast.
		return (Integer) context.get(LuceneConstants.LUCENE_MAX_BINDINGS);
	}

	public static float getLuceneMinScore(Context context) {
		if (context == null) {
			throw new IllegalArgumentException("context == null");
		}
		// This unboxes the Float min score the same way the max bindings getter unboxes its
		// Integer.
		return (Float) context.get(LuceneConstants.LUCENE_MIN_SCORE);
	}

	public static Sort getLuceneQuerySort(Context context) {
		if (context == null) {
			throw new IllegalArgumentException("context == null");
		}
		return (Sort) context.get(LuceneConstants.LUCENE_QUERY_SORT);
	}
}
