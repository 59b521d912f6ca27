/*
 * Finds query term occurrences by reading a document's tokens and looking up each token's text in
 * a map from term text or lemma to (query term index, word slot) pairs. Each query term has a
 * PhrasePosition, a ring of its last length positions that records which phrase words matched
 * where. A term is reported at its start position once every slot holds its own word. When one
 * token completes several terms, the remaining map entries are kept so the extra terms are
 * reported at the same position before another token is read. Special terms get a ring but no map
 * entries, so this class never reports them.
 */
package com.ibm.es.nuvo.search.summarizer.documentvectorizer;

import com.ibm.es.nuvo.search.summarizer.queryterms.HighlightQueryTerms;
import com.ibm.es.nuvo.search.summarizer.queryterms.HighlightTerm;
import com.ibm.es.nuvo.search.summarizer.queryterms.WeightedTerm;
import com.ibm.es.nuvo.tokenizer.TokenVector;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.lucene.analysis.Token;

/**
 * this class basically tokenizes the document and returns hits on query terms
 * in the document
 */
public class DocumentVectorizerUsingStringComparison implements DocumentVectorizer 
{
	
	private static final String copyright = "Examplesoft Confidential OCO Source Materials 5724-R21 © Copyright Examplesoft Inc.  2006, 2007.   All Rights Reserved. The source code for this program is not published or otherwise divested of its trade secrets, irrespective of what has been deposited with the U.S. Copyright Office.";
	
	
	private HighlightQueryTerms queryTerms; //the actual query terms
	/**
	 * Lists every (term, slot) pair that a text can fill; the same text used in several terms or
	 * slots yields several entries.
	 */
	private Map<String,List<TermIndex>> termStringMap = null; // indices of all terms
	
	private TokenVector curTokenVector = null;
	/**
	 * Indexed by query term index.
	 */
	private PhrasePosition[] phrasePositions; // the current positions of all query terms in the document
	
	private boolean hasNext = false;
	private int nextOccurrencePosition;
	private int nextOccurrenceQueryTermIndex;
	/**
	 * Starts at -1, so a first token with increment 1 sits at position 0.
	 */
	private int curPosition = -1;

	public DocumentVectorizerUsingStringComparison(HighlightQueryTerms queryTerms) {
		this.queryTerms = queryTerms;
		// Must exist before createTermStringMap, which fills one ring per query term.
		phrasePositions = new PhrasePosition[this.queryTerms.length()];
		createTermStringMap();
	}

	public void nextDocument(TokenVector tokenVector)
	{
		curTokenVector = tokenVector;
		curTokenVector.setReadMode(1); 
		curTokenVector.begin();
		
		curPosition = -1;
		// Clears the rings so that partial phrases from the previous document cannot complete
		// here.
		for(int i=0; i<phrasePositions.length; i++) 
		{
			phrasePositions[i].clear();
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

	private void addTermToMap(String termText, TermIndex termIndex) 
	{
		List<TermIndex> indexList = termStringMap.get(termText);
		if(indexList==null) {
			indexList = new LinkedList<TermIndex>();
			termStringMap.put(termText,indexList);
		}
		indexList.add(termIndex);
	}


	private void createTermStringMap() 
	{
		termStringMap = new HashMap<String,List<TermIndex>>();
		for(int i=0; i<queryTerms.length(); i++) 
		{
			WeightedTerm curTerm = queryTerms.getWeightedTerm(i);

			phrasePositions[i] = new PhrasePosition(curTerm.length());
			
			if(curTerm.isSpecialTerm()) {
				continue;
			}
			
			// Adds the words from last to first, so a text repeated within one phrase lists its
			// later slots first.
			for(int j=curTerm.length()-1; j>=0; j--) {
				HighlightTerm curHighlightTerm = curTerm.getTermArray(j);

				// The surface text and its lemmas share one TermIndex, so any of these forms fills
				// the same slot.
				TermIndex termIndex = new TermIndex(i,j);
				
				addTermToMap(curHighlightTerm.getTermText(),termIndex);
				
				if(curHighlightTerm.hasLemma()) {
					for(String lemma : curHighlightTerm.getLemmas()) {
						addTermToMap(lemma,termIndex);
					}
				}
			}
		}
	}

	/**
	 * Holds the map entries for the current token that are not yet processed; when it is non-null,
	 * the next search resumes here before it reads another token.
	 */
	private Iterator<TermIndex> curHitTermIterator = null;

	private boolean findNextOccurrence() 
	{
		if(curHitTermIterator!=null
				&& findNextOccurrenceInIterator()) {
			return true;
		}
		
		Token curToken;
		while((curToken = curTokenVector.next()) != null)
		{
			// Shifts before matching, so the newest ring slot stands for this token's position. An
			// increment of 0 keeps the same slot, so tokens stacked at one position combine.
			shiftAllPhrasePositions(curToken.getPositionIncrement());
			curPosition += curToken.getPositionIncrement();
			
			// Exact string lookup; a token with no entry only advances the position.
			List<TermIndex> matchedWeightedTerm = termStringMap.get(curToken.termText());
			if(matchedWeightedTerm==null) {
				continue;
			} 
			
			curHitTermIterator = matchedWeightedTerm.iterator();
			if(findNextOccurrenceInIterator()) {
				return true;
			} 
		}
		return false;
	}
	
	private void shiftAllPhrasePositions(int n) 
	{
		// Every ring shifts, including rings of terms this token did not match, so all slots stay
		// aligned to the same absolute positions.
		for(int i=0; i<phrasePositions.length; i++) {
			phrasePositions[i].shift(n);
		}
	}
	
	private boolean findNextOccurrenceInIterator() 
	{
		while(curHitTermIterator.hasNext()) 
		{ 
			TermIndex curTermIndex = curHitTermIterator.next();
			
			phrasePositions[curTermIndex.weightedTermIndex].addMatch(curTermIndex);
			
			if(phrasePositions[curTermIndex.weightedTermIndex].matches())
			{
				// A match completes on the phrase's last word, so the start lies length-1
				// positions back. Example: a 3-word phrase completed at 12 is reported at 10.
				int length = queryTerms.getWeightedTerm(curTermIndex.weightedTermIndex).length()-1;
				nextOccurrencePosition = curPosition - length;
				nextOccurrenceQueryTermIndex = curTermIndex.weightedTermIndex;
				return true;
			}
		}
		// Set to null so that the next call reads a new token.
		curHitTermIterator = null;
		return false;
	}


	private static class TermIndex 
	{
		int weightedTermIndex;
		int indexInTermArray;
		TermIndex(int weightedTermIndex, int indexInTermArray) {
			this.weightedTermIndex = weightedTermIndex;
			this.indexInTermArray = indexInTermArray;
		}
	}

	/**
	 * Ring of size slots in which logical slot i (0 is the oldest, size-1 the current token) maps
	 * to a physical list through offset, so shifting moves no data.
	 */
	private static class PhrasePosition
	{

		private List<List<TermIndex>> matchingPositions = new ArrayList<List<TermIndex>>();
		private int size;
		private int offset;

		PhrasePosition(int size) {
			for(int i=0;i<size;i++) {
				matchingPositions.add(new ArrayList<TermIndex>());
			}
			this.size = size;
			offset = 0;
		}

		private int index(int i) {
			// Example: size 3, offset 2, logical slot 2 maps to physical slot 1.
			return (i+offset)%size;
		}

		void addMatch(TermIndex ti)
		{
			matchingPositions.get(index(size-1)).add(ti);
		}
		
		void clear(int i) 
		{
			matchingPositions.get(index(i)).clear();
		}
		void clear() {
			for(int i=0;i<size;i++) {
				clear(i);
			}
		}

		void shift(int n) {
			// Raising offset by n moves every logical slot n places toward the oldest; the newest
			// slot is then cleared for the new position.
			offset = (offset + n)%size;
			if(n>0) {
				clear(size-1);
			}
		}

		boolean matches() 
		{
			for(int i=0; i<size; i++) 
			{
				List<TermIndex> curMatchList = matchingPositions.get(i);
				boolean match = false;
				for(int j=0; j<curMatchList.size(); j++) 
				{
					// Entry k is valid only in the list where logical slot k lies, that is, at
					// start+k; one valid entry per slot is enough, and other entries in the list
					// are ignored.
					if(i==index(curMatchList.get(j).indexInTermArray)) 
					{
						match = true;
					}
				}
				if(!match) {
					return false;
				}
			}
			return true;
		}

	}
}
