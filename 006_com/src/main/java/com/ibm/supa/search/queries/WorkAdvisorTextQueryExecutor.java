/*
 * Runs text queries whose span query is wrapped in a sliding window, with the window size fixed
 * when each query is created and the window penalty rescaled by a custom scorer. The executor
 * creates WorkAdvisorTextQuery instances that carry its current slop and window sizes, and its
 * Executor reads them back by casting the query it is given.
 */
package com.ibm.supa.search.queries;

import com.ibm.es.nuvo.common.ExtendedException;
import com.ibm.siapi.SiapiException;
import com.ibm.supa.search.BaseQueryExecutor;
import com.ibm.supa.search.PenaltyScore;
import com.ibm.supa.search.ResultsProcessor;
import com.ibm.supa.search.SearchWrapper;
import com.ibm.supa.search.SupaQuery;
import com.ibm.supa.search.spans.extended.ExtSpanScorer;
import com.ibm.supa.search.spans.extended.ExtSpanSlidingWindowQuery;

import java.io.IOException;

import org.apache.lucene.search.spans.extended.ExtSpanQuery;
import org.apache.lucene.search.spans.extended.ExtSpans;

public class WorkAdvisorTextQueryExecutor extends TextQueryExecutor 
{
	private int slopSize = 30;
	private int windowSize = 80;

	public static class WorkAdvisorTextQuery extends TextQuery 
	{
		private static final long serialVersionUID = 7624962230764202847L;
		int slopSize;
		int windowSize;
		
		public WorkAdvisorTextQuery(int slopSize, int windowSize, String... collectionIds) throws SiapiException
		{
			super(collectionIds);
			this.slopSize = slopSize;
			this.windowSize = windowSize;
		}
	}
	
	static class Executor extends TextQueryExecutor.Executor
	{
		final WorkAdvisorTextQuery swQuery;

		public Executor(SupaQuery query, ResultsProcessor processor, SearchWrapper[] wrappers)
			throws SiapiException
		{
			super(query, processor, wrappers);
			// The cast throws ClassCastException if the query passed in is not a
			// WorkAdvisorTextQuery.
			swQuery = (WorkAdvisorTextQuery) WorkAdvisorTextQuery.class.cast(query);
		}
		
		ExtSpanQuery buildRootQuery(SearchWrapper wrapper) throws ExtendedException, SiapiException, IOException
		{
			// These inherited flags are assigned before super.buildRootQuery runs, while
			// enableScoringAdjustments is set only after it.
			forceOrInsteadOfNear = false;
			forceOptionals = true;
			termsAreOptional = true;
			partialsAllowed = false;
			enableAutoDocLevelQuerying = false;
			maxPenalty = 99;
			ExtSpanSlidingWindowQuery result = new ExtSpanSlidingWindowQuery(super.buildRootQuery(wrapper), swQuery.windowSize);
			enableScoringAdjustments = true;
			super.addScorer(result, new ExtSpanScorer()
			{
				public void updatePenaltyScore(ExtSpans extSpans, PenaltyScore result, boolean generateExplanations)
				{
					// Divides the raw penalty by the window size and negates it. With window 80
					// and raw penalty 80 this gives -1, and so -(ln 2)^2, about -0.48. A raw
					// penalty of -40 gives 0.5 and so 1.5, and a raw penalty of 0 gives 1.
					double penalty = -1.0 / swQuery.windowSize * result.getPenalty();
					if (penalty < 0) {
						penalty = Math.log(1 - penalty);
						penalty = -penalty * penalty;
					} else {
						penalty = 1 + penalty;
					}
					result.setPenalty(penalty);
				}
			});
			
			return result;
		}
    }
	
	public int getWindowSize()
	{
		return windowSize;
	}
	
	public void setWindowSize(int windowSize)
	{
		this.windowSize = windowSize;
	}
	
	public int getSlopSize()
	{
		return slopSize;
	}
	
	public void setSlopSize(int slopSize)
	{
		this.slopSize = slopSize;
	}
	
	protected SupaQuery subCreateQuery(String[] collectionIds) throws SiapiException
	{
		// Each query captures the sizes at creation, so later setter calls affect only queries
		// created afterwards.
		return new WorkAdvisorTextQuery(slopSize, windowSize, collectionIds);
	}
	
	protected BaseQueryExecutor.BaseExecutor createBaseExecutor(SupaQuery query, ResultsProcessor processor, SearchWrapper[] wrappers)
		throws SiapiException
	{
		return new Executor(query, processor, wrappers);
	}

	@Override
	public Class<? extends SupaQuery> getQueryClass() 
	{
		return WorkAdvisorTextQuery.class;
	}
	
}
