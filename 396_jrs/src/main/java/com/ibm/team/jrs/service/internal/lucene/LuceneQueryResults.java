/*
 * Presents Lucene search results as a cacheable result set of LuceneHit values. The results are
 * backed by either an AllDocsCollector or a Hits object; exactly one is set, chosen by the
 * constructor. Both the inner iterator and the pages made by fetchPage walk a window of result
 * positions. For each position they load the stored document through the shared IndexSearcher to
 * read its "uri" field and its score. close, also reached through expired, closes that searcher,
 * so pages and iterators must be used before then.
 */
package com.ibm.team.jrs.service.internal.lucene;

import com.ibm.team.jrs.service.ICacheableQueryResults;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.io.IOException;
import java.util.Iterator;

import org.apache.lucene.document.Document;
import org.apache.lucene.search.Hits;
import org.apache.lucene.search.IndexSearcher;

public class LuceneQueryResults implements ICacheableQueryResults<ILuceneQueryPage> {

        /**
         * Iterator over Hit objects
         */
        private class LuceneQueryResultsIterator implements Iterator<LuceneHit>{

                /**
                 * Searcher used to load each stored document; it belongs to the enclosing results
                 * object and is closed by that object's close().
                 */
                private IndexSearcher searcher = null;
                /**
                 * Only one of results and hits is non-null; every method checks results first and
                 * falls back to hits.
                 */
                private AllDocsCollector results = null;
                private Hits hits = null;
                /**
                 * Absolute position of the next hit to return; it starts at start and grows by one
                 * on each call to next().
                 */
                private int current = 0;
                /**
                 * Upper bound on how many hits this iterator yields, counted from start.
                 */
                private int maxLength;
                private int start = 0;

                /**
                 * Iterates positions 0 to 99 at most.
                 */
                public LuceneQueryResultsIterator(IndexSearcher searcher, AllDocsCollector hits){
                        this(searcher,hits,0,100);

                }

                public LuceneQueryResultsIterator(IndexSearcher searcher, Hits hits){
                        this(searcher,hits,0,100);

                }

                public LuceneQueryResultsIterator(IndexSearcher searcher, AllDocsCollector hits, int start, int length) {
                        this.searcher = searcher;
                        this.results = hits;
                        this.current = start;
                        this.start = start;
                        this.maxLength = length;
                }

                public LuceneQueryResultsIterator(IndexSearcher searcher, Hits hits, int start, int length) {
                        this.searcher = searcher;
                        this.hits = hits;
                        this.current = start;
                        this.start = start;
                        this.maxLength = length;
                }

                /**
                 * True while current is inside the result set and fewer than maxLength hits have
                 * been returned; for example, start 100 and length 100 over 150 results yields
                 * positions 100 to 149.
                 */
                public boolean hasNext() {
                        if (this.results != null) {
                                if( this.current < this.results.length() && (this.current-this.start) < this.maxLength ) {
                                        return true; // has next
                                } else {
                                        return false;
                                }
                        } else {
                                if( this.current < this.hits.length() && (this.current-this.start) < this.maxLength ) {
                                        return true; // has next
                                } else {
                                        return false;
                                }
                        }
                }

                /**
                 * Reads the stored uri and the score at the current position; on an IOException
                 * the stack trace is printed and null is returned, but the position still
                 * advances.
                 */
                public LuceneHit next() {
                        LuceneHit hit = null;
                        try {
                                if (this.results != null) {
                                        Document doc = searcher.doc(this.results.id(this.current));
                                        hit = new LuceneHit(doc.get("uri"), this.results.score(this.current));
                                } else {
                                        Document doc = searcher.doc(this.hits.id(this.current));
                                        hit = new LuceneHit(doc.get("uri"), this.hits.score(this.current));
                                }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        this.current +=1;
                        return hit;
                }

                /**
                 * Results are read-only, so removal is refused.
                 */
                public void remove() {
                        throw new IllegalStateException("May not remove a hit from the Lucene results collection."); //$NON-NLS-1$
                }

        }

        private String searchLabel = "Lucene search"; //$NON-NLS-1$
        private IndexSearcher searcher = null;
        private AllDocsCollector results = null;
        private Hits hits = null;
        /**
         * Single iterator made at construction over the first 100 positions; iterator() hands back
         * this same object every time, so it can only be consumed once.
         */
        private LuceneQueryResultsIterator _iterator = null;
        // Never going to page more than this many results so...
        private int pageSize = 100;

        public LuceneQueryResults(IndexSearcher searcher, AllDocsCollector hits) {
                this.searcher = searcher;
                this.results = hits;
                this._iterator = new LuceneQueryResultsIterator(searcher, hits);
        }

        public LuceneQueryResults(IndexSearcher searcher, Hits hits) {
                this.searcher = searcher;
                this.hits = hits;
                this._iterator = new LuceneQueryResultsIterator(searcher, hits);
        }

        public int getPageSize() {
                return this.pageSize;
        }

        /**
         * Values of 100 or more are ignored and the page size stays as it was.
         */
        public void setPageSize(int pageSize) {
        	if( pageSize < 100 ){
        		this.pageSize = pageSize;
        	}
        }

        /**
         * Total number of matches, not limited by any page.
         */
        public int length() {
                if ( results != null){
                        return this.results.length();
                } else {
                        return this.hits.length();
                }
        }

        public String getProviderName() {
                return this.getClass().getSimpleName();
        }

        public String getQueryDisplayLabel() {
                return this.searchLabel;
        }

        public void setQueryDisplayLabel(String label) {
                this.searchLabel = label;
        }


        public Iterator<?> iterator() {
                return this._iterator;
        }

        /**
         * Drops the result references and closes the searcher, which also affects any iterator or
         * page that still needs to load documents; an IOException on close is printed, not thrown.
         */
        public void close() {
                this._iterator = null;
                this.results = null;
                this.hits = null;
                try {
                	this.searcher.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
        }

        /**
         * Builds a lazy page view over positions startIndex up to startIndex + pageSize; no
         * document is read until the page's iterator is walked.
         */
        public ILuceneQueryPage fetchPage(final int startIndex, final int pageSize)
                        throws TeamRepositoryException {
                return new ILuceneQueryPage() {


                        // Counts the results left after this page; for 250 results, start 100 and
                        // size 100 this is 50, so the next page starts at 200, while start 200
                        // gives -50 and the method returns -1 to mean no further page.
                        public int getNextStartPosition() {
                                int nextChunkSize = 0;
                                if (LuceneQueryResults.this.results != null) {
                                        nextChunkSize = LuceneQueryResults.this.results.length() - (startIndex + pageSize);
                                } else {
                                        nextChunkSize = LuceneQueryResults.this.hits.length() - (startIndex + pageSize);
                                }
                                if( nextChunkSize <= 0 ){
                                	return -1;
                                }
                                return startIndex+pageSize;
                        }


                        // Each call makes a fresh iterator bounded to this page, independent of
                        // the shared iterator.
                        public Iterator<LuceneHit> iterator() {
                                if (LuceneQueryResults.this.results != null) {
                                        return new LuceneQueryResultsIterator(LuceneQueryResults.this.searcher,LuceneQueryResults.this.results, startIndex, pageSize);
                                } else {
                                        return new LuceneQueryResultsIterator(LuceneQueryResults.this.searcher,LuceneQueryResults.this.hits, startIndex, pageSize);
                                }
                        }


                        public int getResultSize() {
                                if( LuceneQueryResults.this.results != null){
                                        return LuceneQueryResults.this.results.length();
                                } else {
                                        return LuceneQueryResults.this.hits.length();
                                }
                        }


                        public int getSize() {
                        	int s = this.getResultSize() - startIndex + 1;
                        	if( s < pageSize ){
                        		return s;
                        	}
                            return pageSize;
                        }

                        public int getStartPosition() {
                                return startIndex;
                        }

                        // Another page exists only when getNextStartPosition found results beyond
                        // this one.
                        public boolean hasNext() {
                                if( this.getNextStartPosition() >= 0 ){
                                        return true;
                                }
                                return false;
                        }

                };
        }

        public boolean allowsRemoteCaching() {
                // We do not allow query results to be shared
                return false;
        }

        /**
         * When the cache expires this entry, the searcher is closed through close().
         */
        public void expired() {
                this.close();
        }

}
