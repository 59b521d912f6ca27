/*
 * Collapses the spans produced by an ExtSpans iterator into SpanResult objects held in a TreeSet,
 * merging consecutive spans at the same location and keeping the lowest penalty computed by the
 * ExtSpanScorer. score fills the set, and later calls read it: extractTopLevel pops results tied
 * with the first one, copyOut pages through them with optional per-collection ResultFilter arrays,
 * and collectHits feeds per-document scores to a Lucene HitCollector. A scorer must be set before
 * score runs, because each penalty is computed through it. The doc-level ScoreDoc arrays used by
 * copyOut and collectHits are built lazily and cached.
 */
package com.ibm.supa.search.spans.extended;

import com.ibm.es.nuvo.common.ExtendedException;
import com.ibm.supa.search.PenaltyScore;
import com.ibm.supa.search.SearchSnapshot;
import com.ibm.supa.search.SearchWrapper;
import com.ibm.supa.search.SupaQuery;
import com.ibm.supa.search.filter.ResultFilter;
import com.ibm.supa.search.spans.SpanResult;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.TreeSet;

import org.apache.lucene.search.HitCollector;
import org.apache.lucene.search.ScoreDoc;
import org.apache.lucene.search.spans.extended.ExtSpans;

public class ExtSpanQueryScorer {
	/**
	 * Default tolerance used by extractTopLevel when deciding that two penalties are tied.
	 */
	private static final double ETA = 1e-6;

	private ExtSpanScorer scorer;
	/**
	 * When true, each result keeps a reference to the ExtSpans that gave its best penalty, which
	 * copySameDocExtSpans later reads.
	 */
	private boolean saveExtSpans = true;
	private boolean generateExplanations;
	/**
	 * maxInMemoryResults trims the set after every single add, while maxResults is applied only
	 * once at the end of score; both drop elements from the end of the set's ordering.
	 */
	private int maxResults;
	private int maxInMemoryResults;
	private TreeSet<SpanResult> spanResults;
	/**
	 * Counts every result added by score, including those later trimmed by the size caps, so it
	 * can exceed size(); only clearResults resets it.
	 */
	private int totalResults;
	/**
	 * Per-collection ScoreDoc arrays built by buildScoreDocs; null until first needed.
	 */
	private Map<String, ScoreDoc[]> scoreDocs;
	
	public ExtSpanQueryScorer() {
		this(null);
	}
	
	public ExtSpanQueryScorer(ExtSpanScorer scorer) {
		this.scorer = scorer;
		generateExplanations = false;
		maxResults = Integer.MAX_VALUE;
		maxInMemoryResults= Integer.MAX_VALUE;
		spanResults = new TreeSet<SpanResult>();
		scoreDocs = null;
	}
	
	public ExtSpanScorer getScorer() {
		return scorer;
	}

	public void setScorer(ExtSpanScorer scorer) {
		this.scorer = scorer;
	}

	public boolean savesExtSpans() {
		return saveExtSpans;
	}

	public void setSaveExtSpans(boolean saveExtSpans) {
		this.saveExtSpans = saveExtSpans;
	}

	public boolean isGenerateExplanations() {
		return generateExplanations;
	}

	public void setGenerateExplanations(boolean generateExplanations) {
		this.generateExplanations = generateExplanations;
	}

	public int getMaxResults() {
		return maxResults;
	}
	
	public void setMaxResults(int maxResults) {
		this.maxResults = maxResults;
	}
	
	public int getMaxInMemoryResults() {
		return maxInMemoryResults;
	}

	public void setMaxInMemoryResults(int maxInMemoryResults) {
		this.maxInMemoryResults = maxInMemoryResults;
	}

	public void clearResults() {
		spanResults.clear();
		totalResults = 0;
	}
	
	public int getTotalResults() {
		return totalResults;
	}
	
	/**
	 * Walks extSpans once, merging runs of consecutive spans at the same location into one result
	 * with the lowest penalty seen. Returns false only when the timeout, an absolute
	 * System.currentTimeMillis value, passed before the walk finished; an empty iterator returns
	 * true with nothing added. New results join those already held, which are not cleared first.
	 */
	public boolean score( long timeout, ExtSpans extSpans, 
			SearchWrapper wrapper, SearchSnapshot snapshot,
			SupaQuery activeSupaQuery, double maxPenalty ) 
		throws IOException 
	{
		try {
			if ( !extSpans.next() )
				return true;
			
			SpanResult current = makePenalizedSpanResult( extSpans, wrapper, snapshot, activeSupaQuery );
			PenaltyScore compositePenaltyScore = null;
			double minPenalty = Double.MAX_VALUE;
			// The timeout is checked before each advance, so a result already started is still
			// added below even when time runs out.
			while ( System.currentTimeMillis() <= timeout && extSpans.next() ) {
				if ( current.isAtSameLocation(extSpans) ) {
					// compositePenaltyScore is a scratch object reused for each same-location span
					// and cleared after each comparison.
					compositePenaltyScore = updatePenaltyScore(extSpans, compositePenaltyScore);
					if ( compositePenaltyScore.getPenalty() < current.penalty() ) {
						// With explanations on, the whole PenaltyScore is swapped into the result
						// and the old one becomes the scratch; otherwise only the numeric penalty
						// is copied.
						if ( generateExplanations ) {
							PenaltyScore temp = current.getPenaltyScore();
							current.setPenaltyScore(compositePenaltyScore);
							compositePenaltyScore = temp;
							compositePenaltyScore.clear();
						} else {
							current.setPenalty(compositePenaltyScore.getPenalty());
							compositePenaltyScore.clear();
						}
						
						if ( saveExtSpans )
							current.setExtSpans(extSpans);
					} else {
						compositePenaltyScore.clear();
						// A same-location span that does not improve the penalty is only counted.
						current.incrementNumSamePosExtSpans();
					}
				} else {
					// A new location closes the current result; its penalty feeds minPenalty
					// before it is stored.
					minPenalty = Math.min( minPenalty, current.penalty() );
					addResult(current);
					current = makePenalizedSpanResult( extSpans, wrapper, snapshot, activeSupaQuery );
				}
			}
			
			minPenalty = Math.min( minPenalty, current.penalty() );
			addResult(current);
			ensureNoOverflow(maxResults);
			
			// When the best penalty is negative, penalties are rescaled to a percentage distance
			// from it, so the best becomes 0 and results beyond maxPenalty are dropped. With
			// minPenalty -10, a result at -5 becomes 100*(-10+5)/-10 = 50 and one at 0 becomes
			// 100.
			if ( minPenalty < 0 ) {
				Iterator<SpanResult> i = spanResults.iterator();
				while ( i.hasNext() ) {
					current = i.next();
					double scaledPenalty = 100*(minPenalty - current.penalty())/minPenalty;
					if ( scaledPenalty > maxPenalty )
						i.remove();
					else
						current.getPenaltyScore().setPenalty(scaledPenalty);
				}
			} 
			
			return System.currentTimeMillis() <= timeout;
		} finally {
			// Runs even on exception or timeout, so the snapshot receives whatever results are
			// held, sorted by position rather than by the set's order.
			if ( snapshot != null ) {
				List<SpanResult> resultsList = new ArrayList<SpanResult>();
				resultsList.addAll(spanResults);
				Collections.sort( resultsList, SpanResult.POSITION_COMPARATOR );
				snapshot.setResults(wrapper.getCollectionId(), resultsList, wrapper.getIndexVersion());
			}
		}
	}
	
	private void addResult( SpanResult current ) {
		spanResults.add(current);
		++totalResults;
		// Enforcing the cap on every add keeps the set from growing past maxInMemoryResults while
		// spans are still being read.
		ensureNoOverflow( maxInMemoryResults );
		
		if ( !saveExtSpans )
			return;
	}
	
	private void ensureNoOverflow( int max ) {
		while ( spanResults.size() > max )
			spanResults.remove(spanResults.last());
	}
	
	/**
	 * Builds a result at the spans' current position, typed COMPLETE_DOC when the query in effect
	 * is a DOC query and PARTIAL_DOC otherwise; that query comes from the snapshot's returned
	 * snapshot when a snapshot is given, else from activeSupaQuery.
	 */
	private SpanResult makePenalizedSpanResult( ExtSpans extSpans, 
			SearchWrapper wrapper, SearchSnapshot snapshot, SupaQuery activeSupaQuery )
	{
		SpanResult result = makeSpanResult(extSpans, wrapper);
		result.setType(SpanResult.Type.PARTIAL_DOC);
		SupaQuery returnedQuery = null;
		if ( snapshot == null ) {
			returnedQuery = activeSupaQuery;
		} else {
			returnedQuery = snapshot.getReturnedSnapshot().getQueryClone();
		}
		
	
		if ( returnedQuery != null ) {
			if ( returnedQuery.getType() == SupaQuery.Type.DOC )
				result.setType(SpanResult.Type.COMPLETE_DOC);
		}
		
		result.setPenaltyScore(updatePenaltyScore(extSpans, null));
		if ( saveExtSpans )
			result.setExtSpans(extSpans);
		
		return result;
	}
	
	/**
	 * Creates a fresh PenaltyScore when given null; otherwise the scorer updates the passed object
	 * in place.
	 */
	private PenaltyScore updatePenaltyScore( ExtSpans extSpans, PenaltyScore result ) {
		if ( result == null )
			result = new PenaltyScore();
		
		scorer.updatePenaltyScore( extSpans, result, generateExplanations );
		return result;
	}

	public static SpanResult makeSpanResult( ExtSpans extSpans, SearchWrapper wrapper ) {
		return new SpanResult(wrapper, extSpans.start(), extSpans.end(), extSpans.doc());
	}
	
	public int size() {
		return spanResults.size();
	}
	
	public boolean isEmpty() {
		return spanResults.isEmpty();
	}
	
	public int extractTopLevel( List<SpanResult> spanResultsList ) {
		return extractTopLevel( spanResultsList, ETA );
	}
	
	/**
	 * Pops the first result and then each following one whose penalty is within eta of it,
	 * appending them in set order and returning how many moved. With eta 1e-6 and leading
	 * penalties 0, 0.0000005 and 0.1, two results move. Moved results are removed from this
	 * object.
	 */
	public int extractTopLevel( List<SpanResult> spanResultsList, double eta ) {
		if ( spanResults.isEmpty() )
			return 0;
			
		SpanResult top = pop();
		spanResultsList.add(top);
		
		int result = 1;
		double topPenalty = top.penalty();
		while ( !spanResults.isEmpty() && Math.abs(topPenalty - spanResults.first().penalty()) < eta) {
			spanResultsList.add(pop());
			++result;
		}
		
		return result;
	}
	
	/**
	 * Appends, in position order, the stored ExtSpans of every held result from the same
	 * SearchWrapper instance (compared by reference) and the same doc as sourceResult; nothing is
	 * added when none match.
	 */
	public void copySameDocExtSpans( List<ExtSpans> extSpansList, SpanResult sourceResult ) {
		PriorityQueue<ExtSpans> orderedSpans = null;
		for ( SpanResult result : spanResults ) {
			if ( result.getSearchWrapper() == sourceResult.getSearchWrapper() &&
					result.doc() == sourceResult.doc() )
			{
				if ( orderedSpans == null )
					orderedSpans = new PriorityQueue<ExtSpans>(11, ExtSpanUtils.POSITION_COMPARATOR);
				
				orderedSpans.add(result.getExtSpans());
			}
		}
		
		if ( orderedSpans != null ) {
			while ( !orderedSpans.isEmpty() )
				extSpansList.add(orderedSpans.poll());
		}
	}
	
	/**
	 * Copies a page of held results into spanResultsList, skipping the first firstRequestedResult
	 * matching results. Without filters it returns the held result count as soon as the page
	 * fills; with filters it keeps counting and returns how many results passed, or 0 when every
	 * filtered collection came out empty.
	 */
	public int copyOut( List<SpanResult> spanResultsList, 
			int firstRequestedResult, int numRequestedResults, 
			String[] collectionIds, ResultFilter[][] filters ) throws ExtendedException 
	{
		Map<String, ScoreDoc[]> filteredDocs = null;
		Map<String, Integer> collectionIndexLookup = null;
		boolean useFilters = false;
		// Filtering is on only if at least one entry of filters is a non-empty array; filters is
		// indexed in parallel with collectionIds.
		if ( filters != null && filters.length != 0 ) {
			for ( ResultFilter[] subFilters : filters ) {
				if ( subFilters != null && subFilters.length != 0 ) {
					useFilters = true;
					break;
				}
			}
		}
		
		boolean resultsAvailable = false;
		if ( useFilters ) {
			// These maps compare keys by reference, so collection ids must be the same String
			// instances that SpanResult.getCollectionId returns.
			filteredDocs = new IdentityHashMap<String, ScoreDoc[]>();
			collectionIndexLookup = new IdentityHashMap<String, Integer>();
			
			buildScoreDocs();
			filteredDocs.putAll(scoreDocs);
			
			for ( int i=0; i < collectionIds.length; ++i ) {
				if ( filters[i] != null && filters[i].length != 0 ) {
					String collectionId = collectionIds[i];
					ScoreDoc[] colFilterDocs = filteredDocs.get(collectionId);
					if ( colFilterDocs != null ) {
						for ( ResultFilter filter : filters[i] ) {
							// Filters of one collection are chained, each receiving the previous
							// one's output along with the requested page bounds.
							colFilterDocs = filter.filter( colFilterDocs, firstRequestedResult, numRequestedResults );
						}
						
						if ( colFilterDocs.length != 0 )
							resultsAvailable = true;
						filteredDocs.put(collectionId, colFilterDocs);
						collectionIndexLookup.put( collectionId, i );
					}
				}
			}
		} else {
			resultsAvailable = true;
		}

		if ( !resultsAvailable )
			return 0;
		
		int current = 0;
		// One forward-only cursor per collection into its filtered ScoreDoc array, indexed through
		// collectionIndexLookup.
		int[] docIndeces = new int[collectionIds.length];
		for ( SpanResult spanResult : spanResults ) {
			if ( filteredDocs != null ) {
				String collectionId = spanResult.getCollectionId();
				ScoreDoc[] colFilterDocs = filteredDocs.get(collectionId);
				if ( colFilterDocs != null ) {
					int index = collectionIndexLookup.get(collectionId);
					int docIndex = docIndeces[index];
					if ( docIndex >= colFilterDocs.length)
						continue;
					
					// Advance past smaller doc numbers; the result is kept only when the cursor
					// lands on an equal doc.
					while ( docIndex < colFilterDocs.length && colFilterDocs[docIndex].doc < spanResult.doc() )
						++docIndex;
					
					docIndeces[index] = docIndex;
					if ( docIndex >= colFilterDocs.length || colFilterDocs[docIndex].doc > spanResult.doc() )
						continue;
				}
			}
			
			// The page limit counts the list's whole size, including entries already in it. With
			// firstRequestedResult 10, numRequestedResults 5 and an empty list, matching results
			// 10 to 14 are added.
			if ( current >= firstRequestedResult && spanResultsList.size() < numRequestedResults) {
				spanResultsList.add(spanResult);
				if ( filteredDocs == null && spanResultsList.size() == numRequestedResults )
					return spanResults.size();
			}
			
			++current;
		}
		
		return current;
	}
	
	/**
	 * Reports each document of the collection once, in ascending doc order, with its penalty as
	 * the score; an unknown collection reports nothing.
	 */
	public void collectHits( HitCollector collector, String collectionId ) {
		buildScoreDocs();
		ScoreDoc[] collectionScoreDocs = scoreDocs.get(collectionId);
		if ( collectionScoreDocs == null )
			return;
		
		for ( ScoreDoc scoreDoc : collectionScoreDocs )
			collector.collect(scoreDoc.doc, scoreDoc.score);
	}
	
	private void buildScoreDocs() {
		// The map is built once and reused as is on later calls.
		if ( scoreDocs != null )
			return;
		
		Comparator<SpanResult> comparator = new Comparator<SpanResult>() {
			public int compare(SpanResult o1, SpanResult o2) {
				return (o1.doc() - o2.doc());
			}
		};
		
		Map<String, TreeSet<SpanResult>> spanResultDocs = new IdentityHashMap<String, TreeSet<SpanResult>>();
		// Group span results by collection, keeping one result per doc
		for ( SpanResult spanResult : spanResults ) {
			TreeSet<SpanResult> docs = spanResultDocs.get(spanResult.getCollectionId());
			if ( docs == null ) {
				// The comparator treats results with the same doc as equal, so TreeSet.add ignores
				// later ones and the kept result is the first in the main set's order.
				docs = new TreeSet<SpanResult>(comparator);
				spanResultDocs.put( spanResult.getCollectionId(), docs );
			}
			
			docs.add(spanResult);
		}
		
		scoreDocs = new HashMap<String, ScoreDoc[]>();
		for ( Map.Entry<String, TreeSet<SpanResult>> entry : spanResultDocs.entrySet() ) {
			ScoreDoc[] collectionScoreDocs = new ScoreDoc[entry.getValue().size()];
			int current = 0;
			for ( SpanResult result : entry.getValue() ) {
				// The penalty, narrowed to float, serves as the ScoreDoc score.
				collectionScoreDocs[current] = new ScoreDoc( result.doc(), (float)result.penalty() );
				++current;
			}
			
			scoreDocs.put( entry.getKey(), collectionScoreDocs );
		}
	}
	
	/**
	 * Callers check for emptiness first, since TreeSet.first throws on an empty set.
	 */
	private SpanResult pop() {
		SpanResult result = spanResults.first();
		spanResults.remove(result);
		return result;
	}
}
