/*
 * Lists the token positions where each non-special query term, which may be a multi-word phrase,
 * occurs in one indexed document, in ascending position order, using the index's stored term
 * positions. On the first nextDocument call, createMultiTermPositions builds one
 * MultiTermPositions per normal term, each holding one position cursor per phrase word.
 * nextDocument moves every cursor to the document and puts each term that has a first phrase match
 * into a priority queue keyed on the match's start position. findNextOccurrence pops the lowest
 * start and re-queues that term at its next match. An IOException does not propagate: it is stored
 * for getException and ends the iteration.
 */
package com.ibm.es.nuvo.search.summarizer.documentvectorizer;

import com.ibm.es.nuvo.search.summarizer.queryterms.HighlightQueryTerms;
import com.ibm.es.nuvo.search.summarizer.queryterms.HighlightTerm;
import com.ibm.es.nuvo.search.summarizer.queryterms.WeightedTerm;

import java.io.IOException;
import java.util.PriorityQueue;

import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.MultipleTermPositions;
import org.apache.lucene.index.Term;
import org.apache.lucene.index.TermPositions;

public class DocumentVectorizerUsingIndex implements DocumentVectorizer {
	
	private static final String copyright = "Examplesoft Confidential OCO Source Materials 5724-R21 © Copyright Examplesoft Inc.  2006, 2007.   All Rights Reserved. The source code for this program is not published or otherwise divested of its trade secrets, irrespective of what has been deposited with the U.S. Copyright Office.";
	

	private HighlightQueryTerms queryTerms;
	private IndexReader indexReader;
	private String field;
		
	/**
	 * Ordered by MultiTermPositions.compareTo, that is by phrase start position, so poll returns
	 * the earliest pending match.
	 */
	private PriorityQueue<MultiTermPositions> queue;
	private MultiTermPositions[] multiTermPositions = null;	
	
	private int curDocId;
	private boolean hasNext = false;
	private int nextOccurrencePosition;
	private int nextOccurrenceQueryTermIndex;
	/**
	 * Holds the most recently caught IOException; only the catch blocks assign it.
	 */
	private IOException exception = null;

	public DocumentVectorizerUsingIndex(HighlightQueryTerms queryTerms, IndexReader indexReader, String field) {
		this.queryTerms = queryTerms;
		this.indexReader = indexReader;
		this.field = field;		
		queue = new PriorityQueue<MultiTermPositions>();
	}
	
	
	
	
	public void nextDocument(int docId) 
	{
		curDocId = docId;
		queue.clear();

		try {

			// Built once and reused for every later document, because the set of query terms does
			// not change between documents.
			if(multiTermPositions==null) {
				createMultiTermPositions();
			}

			// A term enters the queue only if every one of its phrase words occurs in this
			// document and nextPosition finds at least one complete phrase.
			for(int i=0; i<multiTermPositions.length; i++) {
				if(multiTermPositions[i].nextDoc(curDocId)
						&& multiTermPositions[i].nextPosition()) {
					queue.offer(multiTermPositions[i]);
				}
			}
		} catch(IOException e) {
			exception = e;
		}

		hasNext = findNextOccurrence();
	}
	
	
	public boolean hasNextOccurrence() {
		return hasNext;
	}


	public void nextOccurrence(Occurrence occurrence) {
		if(!hasNext) return;
		occurrence.pos = nextOccurrencePosition;
		occurrence.queryTermIndex = nextOccurrenceQueryTermIndex;
		hasNext = findNextOccurrence();
	}

	public IOException getException() {
		return exception;
	}


	private boolean findNextOccurrence() {

		try {
			if(queue.isEmpty()) {
				return false;
			}
			// Takes the earliest match and advances only that term; a term with no further match
			// is not re-offered. Example: term 0 starting at 3 and 10, term 1 at 5 gives (3,0),
			// (5,1), (10,0).
			MultiTermPositions positions = queue.poll();
			nextOccurrencePosition = positions.getCurPosition();
			nextOccurrenceQueryTermIndex = positions.queryTermIndex;
			if(positions.nextPosition()) {
				queue.offer(positions);
			}
			return true;
		} catch(IOException e) {
			exception = e;
			return false;
		}
	}


	public void close() throws IOException {
		for(int i=0; i<multiTermPositions.length; i++) {
			multiTermPositions[i].close();
		}
	}


	private void createMultiTermPositions() throws IOException {

		// Sized by the count of normal terms, so this array's index differs from the query term
		// index, which each entry stores itself.
		multiTermPositions = new MultiTermPositions[queryTerms.getNumberOfNormalTerms()];
		int curMultiTermPositionIndex = 0;

		for(int i=0; i<queryTerms.length(); i++) {
			WeightedTerm curTerm = queryTerms.getWeightedTerm(i);

			if(curTerm.isSpecialTerm()) {
				continue;
			}

			TermPositions[] termPositions = new TermPositions[curTerm.length()];
			for(int j=0; j<termPositions.length ; j++) {
				HighlightTerm curHighlightTerm = curTerm.getTermArray(j);

				// A word with lemmas reads the merged positions of its surface text and every
				// lemma, so any of these forms fills this phrase slot.
				if(curHighlightTerm.hasLemma()) {
					String[] lemmas = curHighlightTerm.getLemmas();
					Term[] t = new Term[1+lemmas.length];
					t[0] = new Term(field,curHighlightTerm.getTermText());
					for(int k=0; k<lemmas.length; k++) {
						t[k+1] = new Term(field,lemmas[k]);
					}
					termPositions[j] = new MultipleTermPositions(indexReader,t);
				} else {
					termPositions[j] = indexReader.termPositions(new Term(field,curHighlightTerm.getTermText()));
				}
			}

			multiTermPositions[curMultiTermPositionIndex] = new MultiTermPositions(termPositions,i);
			curMultiTermPositionIndex++;
		}


	}
	
	

	/**
	 * Phrase matcher for one query term: curPosition[i] is the current position of word i, and
	 * positionIndex[i] counts how many positions of word i in this document have been consumed,
	 * checked against freq().
	 */
	private static final class MultiTermPositions implements Comparable {
		
		private int queryTermIndex;
		private TermPositions[] termPositions;

		private int[] curPosition;
		private int[] positionIndex;

		private int numTerms;
		
		private int getCurPosition() {
			return curPosition[0];
		}

		/**
		 * Calls next() on each cursor so doc() is defined before the first nextDoc.
		 */
		private MultiTermPositions(TermPositions[] termPositions, int queryTermIndex) throws IOException {
			this.termPositions = termPositions;
			this.numTerms = termPositions.length;
			this.queryTermIndex = queryTermIndex;
			
			curPosition = new int[numTerms];
			positionIndex = new int[numTerms];
			for(int i=0; i<numTerms; i++) {
				this.termPositions[i].next();
				positionIndex[i] = 0;
			}
		}

		/**
		 * Moves each cursor to docId and fails on the first word absent from it; a docId lower
		 * than one already reached also fails, because the cursors only move forward.
		 */
		private boolean nextDoc(int docId) throws IOException {
			for(int i=0;i<numTerms;i++) {
				if(termPositions[i].doc()<docId) {
					termPositions[i].skipTo(docId);
				}
				if(termPositions[i].doc()!=docId) {
					return false;
				}
				positionIndex[i] = 0;
				curPosition[i] = 0;
			}
			return true;
		}

		/**
		 * Advances word 0, then moves each later word until it is past the previous word, and
		 * requires exactly the next position. Example: "a b" with a at 2 and 7 and b at 4 and 8:
		 * a=2 and b=4 break the phrase; a=7 and b=8 match, so the start is 7.
		 */
		private boolean nextPosition() throws IOException {
			if(positionIndex[0]==termPositions[0].freq()) {
				return false;
			}
			curPosition[0] = termPositions[0].nextPosition();
			positionIndex[0]++;
			for(int i=1; i<numTerms; i++) {

				for(;;) {
					if(curPosition[i]>curPosition[i-1]) break;

					if(positionIndex[i]==termPositions[i].freq()) {
						return false;
					}

					curPosition[i] = termPositions[i].nextPosition();
					positionIndex[i]++;
				}
				if(curPosition[i]!=curPosition[i-1]+1) {
					return nextPosition(); // phrase broken, retry from the next position of the first term
				}
			}
			return true;
		}
		
		private void close() throws IOException {
			for(int i=0; i<numTerms; i++) {
				termPositions[i].close();
			}
		}

		public int compareTo(Object o) {
			MultiTermPositions otherPositions = (MultiTermPositions)o;
			return curPosition[0] - otherPositions.curPosition[0];
		}
	}

}
