/*
 * Wraps another span query and regroups its leaf spans into overlapping fixed-size position
 * windows within each document, each window sliding by half its size. The returned iterator walks
 * the wrapped spans, collecting leaves that fit wholly inside the current or next window. When a
 * span moves to another document or past the next window, the current window is emitted as one
 * result whose bounds enclose its leaves, and the next window becomes current. Results lying
 * within the previous result's bounds in the same document are suppressed, and each emitted result
 * exposes copies of its leaves as sub-spans.
 */
package com.ibm.supa.search.spans.extended;

import java.io.IOException;
import java.util.Collection;
import java.util.Comparator;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import org.apache.lucene.index.IndexReader;
import org.apache.lucene.search.spans.extended.ExtSpanQuery;
import org.apache.lucene.search.spans.extended.ExtSpans;
import org.apache.lucene.search.spans.extended.IterableExtSpans;

public class ExtSpanSlidingWindowQuery extends ExtSpanQuery {
	private static final ExtSpans[] EMPTY = new ExtSpans[0];
	/**
	 * Never returns 0, so spans at equal positions are all kept in the window sets instead of
	 * being dropped as duplicates.
	 */
	private static final Comparator<ExtSpans> COMPARATOR = new Comparator<ExtSpans>() {
		public int compare(ExtSpans o1, ExtSpans o2) {
			int result = ExtSpanUtils.POSITION_COMPARATOR.compare(o1, o2);
			if ( result != 0 )
				return result;
			
			return -1;
		}
	};
	
	private int windowSize;
	private int slideSize;
	private ExtSpanQuery query;
	
	public ExtSpanSlidingWindowQuery( ExtSpanQuery query, int windowSize ) {
		this.query = query;
		this.windowSize = windowSize;
		// Example: windowSize 10 gives slideSize 5, so windows cover 0..10, 5..15, 10..20 and so
		// on.
		slideSize = (windowSize/2);
	}
	
	@Override
	public ExtSpans getExtSpans(final IndexReader reader) throws IOException {
		return new IterableExtSpans(reader) {
			private ExtSpans spans = query.getExtSpans(reader);
			private SortedSet<ExtSpans> currWindow = new TreeSet<ExtSpans>(COMPARATOR);
			private SortedSet<ExtSpans> nextWindow = new TreeSet<ExtSpans>(COMPARATOR);
			// Leaf copies of the result currently reported by doc, start and end.
			private ExtSpans[] resultSpans = null;
			private int resultStart = -1;
			private int resultEnd = -1;
			private int resultDoc = -1;
			// Bounds of the previously reported result, used to suppress results it already
			// contains.
			private int prevStart = -2;
			private int prevEnd = -2;
			private int prevDoc = -2;
			private int currWindowStart = 0;
			private int currWindowEnd = windowSize;
			private int nextWindowStart = currWindowStart + slideSize;
			private int nextWindowEnd = currWindowEnd + slideSize;
			// -1 means iteration has not started; next sets it to 0 after the first advance of the
			// wrapped spans.
			private int currDoc = -1;
			private boolean iterDone = false;
			
			public int doc() {
				return resultDoc;
			}

			public int start() {
				return resultStart;
			}

			public int end() {
				return resultEnd;
			}
			
			private boolean loadNextResult() throws IOException {
				while ( !iterDone ) {
					int spanDoc = spans.doc();
					int spanStart = spans.start();
					// Spans of the current doc that start before the current window can no longer
					// land in any window and are skipped.
					while ( spanDoc == currDoc && spanStart < currWindowStart ) {
						if ( !spans.next() )
							return false;
						
						spanDoc = spans.doc();
						spanStart = spans.start();
					}
					
					// A span in another doc, or starting at or past nextWindowEnd, closes the
					// current window.
					if ( spanDoc != currDoc || spanStart >= nextWindowEnd ) {
						try {
							if ( !currWindow.isEmpty() && extractResult() )
								return true;
						} finally {
							// Realigns windows to a multiple of slideSize at or below the new
							// span's start, in finally so it happens whether or not a result is
							// returned. With slideSize 5, windowSize 10 and spanStart 23, current
							// becomes 20..30 and next 25..35.
							currWindowStart = (spanStart/slideSize)*slideSize;
							currWindowEnd = currWindowStart + windowSize;
							currDoc = spanDoc;
							nextWindowStart = currWindowStart + slideSize;
							nextWindowEnd = currWindowEnd + slideSize;
						}
					}
					
					int spanEnd = spans.end();
					// Only spans ending inside the current window or lying wholly inside the next
					// one are descended into; extractLeafNodes then checks each leaf itself.
					if ( spanEnd <= currWindowEnd || (spanStart >= nextWindowStart && spanEnd <= nextWindowEnd) )
						extractLeafNodes(spans);
					
					if ( !spans.next() )
						break;
				}
				
				// After the wrapped spans run out, the last window is flushed; null windows make
				// later next and skipTo calls return false.
				iterDone = true;
				if ( currWindow.isEmpty() ) {
					nextWindow = null;
					currWindow = null;
					return false;
				}
				
				return extractResult();
			}
			
			// Takes the minimum start and maximum end of the leaves as the result bounds, then
			// moves the next window's leaves into the current slot. Returns true only when the
			// result is in another doc or extends past the previous result on either side;
			// otherwise it is not reported and loading continues.
			private boolean extractResult() {
				prevDoc = resultDoc;
				prevStart = resultStart;
				prevEnd = resultEnd;
				
				resultDoc = currDoc;
				resultSpans = currWindow.toArray(EMPTY);
				resultStart = resultSpans[0].start();
				resultEnd = resultSpans[0].end();
				for ( int i=1; i < resultSpans.length; ++i ) {
					resultStart = Math.min( resultStart, resultSpans[i].start() );
					resultEnd = Math.max( resultEnd, resultSpans[i].end() );
				}
				
				currWindow.clear();
				swapWindows();
				if ( prevDoc != resultDoc || prevStart > resultStart || resultEnd > prevEnd ) {
					// make a copy
					for ( int i=0; i < resultSpans.length; ++ i ) {
						// The wrapped spans keep advancing, so leaves are replaced by non-iterable
						// copies that hold their positions for callers.
						resultSpans[i] = resultSpans[i].nonIterableCopy(true);
					}
					
					return true;
				}
				
				return false;
			}
			
			private void swapWindows() {
				SortedSet<ExtSpans> temp = currWindow;
				currWindow = nextWindow;
				nextWindow = temp;
			}

			// Recurses through sub-spans; only leaves in the current doc are added, and only to
			// windows that contain them wholly.
			private void extractLeafNodes( ExtSpans span ) {
				if ( span.numSubExtSpans() == 0 ) {
					if ( span.doc() == currDoc ) {
						int spanStart = span.start();
						int spanEnd = span.end();
						if ( currWindowStart <= spanStart && spanEnd <= currWindowEnd )
							currWindow.add(span);
						
						if ( nextWindowStart <= spanStart && spanEnd <= nextWindowEnd ) {
							nextWindow.add(span);
						}
					}
					
					return;
				}
				
				for ( int i=0; i < span.numSubExtSpans(); ++i )
					extractLeafNodes( span.subExtSpan( i ) );
			}

			public boolean next() throws IOException {
				if ( currWindow == null )
					return false;
				
				if ( currDoc < 0 ) {
					if ( !spans.next() )
						return false;
					
					currDoc = 0;
				}
				
				return loadNextResult();
			}

			public boolean skipTo(int target) throws IOException {
				if ( currWindow == null ) 
					return false;
				
				// A target at or before the current doc needs no skipping.
				if ( target <= currDoc )
					return next();
				
				currWindow.clear();
				swapWindows();
				if ( spans.doc() < target ) {
					if ( !spans.skipTo(target) )
						return false;
				}
				
				return loadNextResult();
			}

			public ExtSpanQuery query() {
				return ExtSpanSlidingWindowQuery.this;
			}

			public int numSubExtSpans() {
				// resultSpans stays null until the first result is produced.
				return resultSpans.length;
			}

			public ExtSpans subExtSpan(int index) {
				if ( index < 0 || index >= resultSpans.length )
					return null;
				
				return resultSpans[index];
			}
		};
	}

	@Override
	public ExtSpanQuery includedClause(int i) {
		return query;
	}

	@Override
	public int numIncludedClauses() {
		return 1;
	}
	
	@Override
	public ExtSpanQuery optimize( boolean recurseToClauses ) {
		// Returns this unless optimizing the wrapped query changes it, in which case a clone holds
		// the new wrapped query.
		ExtSpanSlidingWindowQuery result = this;
		if ( recurseToClauses ) {
			ExtSpanQuery q1 = query.optimize( true );
			if ( q1 != query ) {
				result = (ExtSpanSlidingWindowQuery)clone();
				result.query = q1;
			}
		}
		
		return result;
	}

	@Override
	public String getField() {
		return query.getField();
	}

	@Override
	public void extractTerms(Set terms) {
		query.extractTerms(terms);
	}

	@Override
	public Collection getTerms() {
		return query.getTerms();
	}
	
	@Override
	public String toString(String field) {
		return "slidingWindow(" + windowSize + ", " + slideSize + ", " +
			(query == null ? "null" : query.toString(field) + ")");
	}
	
	@Override
	public boolean equals( Object o ) {
		if ( o == null )
			return false;
		
		if ( !(o instanceof ExtSpanSlidingWindowQuery) )
			return false;
		
		ExtSpanSlidingWindowQuery other = (ExtSpanSlidingWindowQuery)o;
		return other.windowSize == windowSize && other.slideSize == slideSize &&
			(other.query == query || (other.query != null && other.query.equals(query)) );
	}
	
	@Override
	public int hashCode() {
		// Mixes the wrapped query's hash with rotated copies of itself before folding in both
		// sizes.
		int result = query.hashCode();
		result ^= ((result << 2) | (result >>> 30)); 
		result ^= windowSize;
		result ^= ((result << 3) | (result >>> 29));
		result ^= slideSize;
		return result;
	}
}
