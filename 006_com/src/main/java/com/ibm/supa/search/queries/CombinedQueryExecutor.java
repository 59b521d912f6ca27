/*
 * Runs one query through several weighted delegate executors at once and merges what they return
 * into one result set. Each delegate gets its own copy of the query on the shared search executor,
 * and every wait counts against a single evaluation deadline. The merge has two passes. The first
 * sums the array sizes of the sets that arrived. The second copies each set into arrays of exactly
 * that size and multiplies its scores by the delegate's weight. Results are then sorted by
 * descending score, and the delegates' snapshot span results are combined per collection.
 */
package com.ibm.supa.search.queries;

import com.ibm.es.nuvo.search.ResultImpl;
import com.ibm.es.nuvo.search.ResultSetImpl;
import com.ibm.siapi.SiapiException;
import com.ibm.siapi.search.Result;
import com.ibm.siapi.search.ResultSet;
import com.ibm.siapi.search.SpellCorrection;
import com.ibm.siapi.search.SynonymExpansion;
import com.ibm.supa.common.SUPAUtils;
import com.ibm.supa.search.BaseQueryExecutor;
import com.ibm.supa.search.QueryExecutor;
import com.ibm.supa.search.ResultsProcessor;
import com.ibm.supa.search.SearchSnapshot;
import com.ibm.supa.search.SearchUtils;
import com.ibm.supa.search.SearchWrapper;
import com.ibm.supa.search.SpanResultImpl;
import com.ibm.supa.search.SupaQuery;
import com.ibm.supa.search.SupaQueryImpl;
import com.ibm.supa.search.spans.SpanResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.FutureTask;

public class CombinedQueryExecutor extends BaseQueryExecutor {

	/**
	 * Maps each delegate executor to the weight its scores are multiplied by; setSubExecutors
	 * makes every value a Double.
	 */
	private Map<QueryExecutor, Double> subExecutors;

	private class CombinedQuery extends SupaQueryImpl {

		/**
		 * A concurrent map, because the delegate tasks put their copied queries here from executor
		 * threads while subExecute runs on another.
		 */
		private Map<QueryExecutor, SupaQuery> subQueries = new ConcurrentHashMap<QueryExecutor, SupaQuery>();

		public CombinedQuery(String... collectionIds) throws SiapiException {
			super(collectionIds);
		}

	}

	private static class Executor extends BaseQueryExecutor.BaseExecutor {

		/**
		 * Orders results from highest to lowest score, since o2 is compared against o1.
		 */
		private static final Comparator<Result> SCORE_COMPARATOR = new Comparator<Result>() {
			public int compare(Result o1, Result o2) {
				return Double.compare(o2.getScore(), o1.getScore());
			}
		};
		private final CombinedQuery cQuery;
		private final Map<QueryExecutor, Double> delegates;

		public Executor(SupaQuery query, ResultsProcessor processor, SearchWrapper[] wrappers,
				Map<QueryExecutor, Double> delegates) throws SiapiException {
			super(query, processor, wrappers);
			cQuery = CombinedQuery.class.cast(query);
			this.delegates = delegates;
		}

		@Override
		protected ResultSet subExecute() throws SiapiException {

			Map<ResultSet, Double> subResults = new HashMap<ResultSet, Double>();
			Map<FutureTask<ResultSet>, Double> tasks = new HashMap<FutureTask<ResultSet>, Double>();

			// The future tasks map keeps each delegate's weight next to its task, so the weight is
			// still known once the result set arrives.
			for (final QueryExecutor queryExec : delegates.keySet()) {
				FutureTask<ResultSet> task = new FutureTask<ResultSet>(
						new Callable<ResultSet>() {

							public ResultSet call() throws Exception {
								// Each delegate gets its own copy of the query, and the copy is
								// recorded so its search snapshot can be read after the merge.
								SupaQuery subQuery = QueryUtils.copy(query, queryExec);
								cQuery.subQueries.put(queryExec, subQuery);
								return queryExec
										.execute(subQuery, processor, wrappers);
							}
						});
				SearchUtils.SEARCH_EXECUTOR.submit(task);
				tasks.put(task, delegates.get(queryExec));
			}

			int numResults = 0, numPredef = 0, numSpell = 0, numSyns = 0, numAvail = 0, totalResults = 0;
			boolean truncated = false;

			long startTime = System.currentTimeMillis();
			// The deadline is computed once, so every later wait gets only the time left, not a
			// fresh timeout.
			long targetTime = BaseQueryExecutor.getEvalTimeout(cQuery, startTime);

			for (Map.Entry<FutureTask<ResultSet>, Double> taskEntry : tasks.entrySet()) {

				try {
					// wait for results from delegate executor
					ResultSet resultSet = SUPAUtils.completeTask(taskEntry.getKey(),
										targetTime - System.currentTimeMillis());

					// A null result set counts as a timeout. The task is cancelled and adds
					// nothing to the counts, so the merged arrays are sized only for the sets that
					// arrived.
					if (resultSet == null) {
						// TODO: timeout thread?
						taskEntry.getKey().cancel(true);
						// TODO: log timeout?
						continue;
					}

					// Only the sizes are summed in this pass; the arrays are allocated from these
					// totals below.
					numResults += length(resultSet.getResults());
					numPredef += length(resultSet.getPredefinedResults());
					numSpell += length(resultSet.getSpellCorrections());
					numSyns += length(resultSet.getSynonymExpansions());
					numAvail += resultSet.getAvailableNumberOfResults();
					totalResults += resultSet.getEstimatedNumberOfResults();
					truncated |= resultSet.isEvaluationTruncated();

					// Any exception from a delegate is printed and that delegate is left out of
					// the merge.
					subResults.put(resultSet, taskEntry.getValue());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			long evalTime = System.currentTimeMillis() - startTime;

			// Each array stays null when its total is zero. A null array is never copied into,
			// because every source for it is null or empty.
			ResultImpl[] results = numResults > 0 ? new ResultImpl[numResults] : null,
					predefs = numPredef > 0 ? new ResultImpl[numPredef] : null;
			SpellCorrection[] spell = numSpell > 0 ? new SpellCorrection[numSpell] : null;
			SynonymExpansion[] syns = numSyns > 0 ? new SynonymExpansion[numSyns] : null;

			HashSet<String> queriedFieldSet = new HashSet<String>();

			for (Map.Entry<ResultSet, Double> entry : subResults.entrySet()) {
				// The counters now run down from their totals. Each copyToEnd places a block just
				// below the previous one and returns the block's start. For example, with 5
				// results, a set of 3 fills indices 2 to 4 and the counter becomes 2; the next set
				// of 2 fills 0 to 1.
				ResultSet resultSet = entry.getKey();
				// merge sub-results and pre-defined results
				numResults = copyToEnd(resultSet.getResults(), results,
						numResults);
				numPredef = copyToEnd(resultSet.getPredefinedResults(), predefs,
						numPredef);

				// re-score results according to delegate query weight
				rescore(results, numResults, length(resultSet.getResults()),
						entry.getValue());
				rescore(predefs, numPredef, length(resultSet.getPredefinedResults()),
						entry.getValue());

				numSpell = copyToEnd(resultSet.getSpellCorrections(), spell, numSpell);
				numSyns = copyToEnd(resultSet.getSynonymExpansions(), syns, numSyns);

				// merge fields queried against in this query
				if (resultSet instanceof ResultSetImpl) {
					ResultSetImpl resSet = (ResultSetImpl) resultSet;
					if (resSet.getQueriedFields() != null) {
						for (String field : resSet.getQueriedFields()) {
							queriedFieldSet.add(field);
						}
					}
				}
			}

			// sort re-scored results
			if (results != null) {
				// Results from all delegates are interleaved by weighted score, highest first.
				Arrays.sort(results, SCORE_COMPARATOR);
			}

			String[] queriedFields = queriedFieldSet.toArray(new String[queriedFieldSet.size()]);

			SearchSnapshot searchSnapshot = query.getSearchSnapshot();
			if (null != searchSnapshot) {
				for (SearchWrapper wrapper : wrappers) {
					ArrayList<SpanResult> spanResults = new ArrayList<SpanResult>();
					for (QueryExecutor queryExec : delegates.keySet()) {
						// The snapshot results are read from the per-delegate query copies stored
						// by the tasks.
						SearchSnapshot snapshot = cQuery.subQueries.get(queryExec)
								.getSearchSnapshot();
						SearchSnapshot.Results subResult = snapshot.getResults(wrapper.getCollectionId());
						if (subResult != null && subResult.getSpanResults() != null) {
							spanResults.addAll(subResult.getSpanResults());
						}
					}
					// Span results from different delegates are re-sorted by position before being
					// stored for this collection.
					Collections.sort(spanResults, SpanResult.POSITION_COMPARATOR);
					searchSnapshot.setResults(wrapper.getCollectionId(), spanResults, wrapper.getIndexVersion());
				}
			}

			return new ResultSetImpl(results, predefs, null, syns, spell, evalTime, numAvail,
					totalResults, queriedFields, truncated);
		}

		private <T> int length(T[] array) {
			return array == null ? 0 : array.length;
		}

		/**
		 * Copies src so that it ends at index end and returns its start index; a null src leaves
		 * end unchanged.
		 */
		private <T> int copyToEnd(T[] src, T[] dest, int end) {
			if (src != null) {
				System.arraycopy(src, 0, dest, end - src.length, src.length);
				end -= src.length;
			}

			return end;
		}

		/**
		 * Multiplies the scores at indices off to off + length - 1 by factor; a weight of 0.5
		 * turns a score of 0.8 into 0.4.
		 */
		private void rescore(Result[] results, int off, int length, double factor) {
			for (int i = off; i < off + length; i++) {
				if (results[i] instanceof ResultImpl) {
					((ResultImpl) results[i])
							.setScore(factor * results[i].getScore());
				}

				// This is a separate check from the one above, so an object of both types has its
				// result score and its span score scaled.
				if (results[i] instanceof SpanResultImpl) {
					SpanResultImpl spanResult = (SpanResultImpl) results[i];
					spanResult.setSpanScore(factor * spanResult.getSpanScore());
				}
			}
		}
	}

	public Map<QueryExecutor, Double> getSubExecutors() {
		return subExecutors;
	}

	/**
	 * Accepts a raw map so that weights given as strings or other number types can be converted in
	 * place before the map is stored.
	 */
	public void setSubExecutors(Map subExecutors) {
		ensureValueTypes(subExecutors);

		this.subExecutors = subExecutors;
	}

	/**
	 * Replaces each non-Double value with Double.parseDouble of its text, so "0.5" becomes 0.5.
	 * Text that is not a number makes parseDouble throw NumberFormatException.
	 */
	private void ensureValueTypes(Map<Object, Object> subExecutors) {
		for (Map.Entry entry : subExecutors.entrySet()) {
			if (!Double.class.equals(entry.getValue().getClass())) {
				entry.setValue(Double.parseDouble(entry.getValue().toString()));
			}
		}
	}

	@Override
	protected BaseExecutor createBaseExecutor(SupaQuery query, ResultsProcessor processor,
			SearchWrapper[] wrappers) throws SiapiException {
		// The executor gets this map itself, so changes made through setSubExecutors before
		// execution are what the delegates see.
		return new Executor(query, processor, wrappers, subExecutors);
	}

	@Override
	protected SupaQuery subCreateQuery(String[] collectionIds) throws SiapiException {
		return new CombinedQuery(collectionIds);
	}

	@Override
	protected SupaQuery subParse(String[] collectionIds, String queryString)
			throws SiapiException {
		// Only the raw text is stored here; each delegate receives a copy of this query when it is
		// executed.
		SupaQuery result = subCreateQuery(collectionIds);
		result.setText(queryString);
		return result;
	}

	public Class<? extends SupaQuery> getQueryClass() {
		return CombinedQuery.class;
	}
}
