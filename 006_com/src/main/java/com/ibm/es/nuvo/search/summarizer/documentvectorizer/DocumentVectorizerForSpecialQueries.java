package com.ibm.es.nuvo.search.summarizer.documentvectorizer;

import com.ibm.es.nuvo.search.summarizer.queryterms.HighlightQueryTerms;
import com.ibm.es.nuvo.search.summarizer.util.TokenUtils;
import com.ibm.es.nuvo.search.summarizer.util.TokenVectorIterator;
import com.ibm.es.nuvo.tokenizer.TokenVector;

import java.util.BitSet;

import org.apache.lucene.analysis.Token;

/**
 * this class returns term occurrences that match the special queries
 *
 */
public class DocumentVectorizerForSpecialQueries implements DocumentVectorizer {
	
	private static final String copyright = "Examplesoft Confidential OCO Source Materials 5724-R21 © Copyright Examplesoft Inc.  2006, 2007.   All Rights Reserved. The source code for this program is not published or otherwise divested of its trade secrets, irrespective of what has been deposited with the U.S. Copyright Office.";
	

	private HighlightQueryTerms queryTerms; // the actual query terms
	private int maxCharacters = Integer.MAX_VALUE; // maximal number of characters up to which the document should be tokenized
	
	private TokenVectorIterator tokenIterator; // the token iterator for the current document
	private int numCharacters; // number of characters read so far in the current document
	private int curPosition;  // current token position
	
	private int nextOccurrencePosition;  // position of the next occurrence of a special term
	private int nextOccurrenceQueryTermIndex; // query term of the next occurrence of a special term
	private boolean hasNext; // true if there are more occurrences for the current doc available
	
	private BitSet hitIndexSorter; // bitvector used to return the query terms matched at the current position in index order
	

	public DocumentVectorizerForSpecialQueries(HighlightQueryTerms queryTerms) {
		this.queryTerms = queryTerms;		
		
		hitIndexSorter = new BitSet(queryTerms.length());
		tokenIterator = this.queryTerms.getTokenVectorIterator();
	}
	

	public void setMaxCharacters(int maxCharacters) {
		this.maxCharacters = maxCharacters;
	}
	
	/**
	 * Must be called before any occurrence is read. Position restarts at -1, so a first token with
	 * increment 1 sits at position 0.
	 */
	public void nextDocument(TokenVector tokenVector) 
	{
		tokenVector.setReadMode(1);
		tokenVector.begin();
		tokenIterator.setTokenVector(tokenVector,false);

		curPosition = -1;
		numCharacters = 0;
		
		hitIndexSorter.clear();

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


	/**
	 * Hits found at one token are held in the bit set and returned one per call, lowest query term
	 * index first, all at curPosition. Once the counted text characters exceed maxCharacters, no
	 * further hits come for this document.
	 */
	private boolean findNextOccurrence() {
		if(hitIndexSorter.cardinality()>0) {
			nextOccurrencePosition = curPosition;
			int nextSetBit = hitIndexSorter.nextSetBit(0);
			hitIndexSorter.clear(nextSetBit);
			nextOccurrenceQueryTermIndex = nextSetBit;
			return true;
		}
		
		Token curToken;
		while((curToken = tokenIterator.next()) != null)
		{			
			curPosition += curToken.getPositionIncrement();

			if(TokenUtils.isTextToken(curToken)) {
				numCharacters += TokenUtils.tokenLength(curToken);
			}

			// The token that crosses the limit is not matched.
			if(numCharacters > maxCharacters) {
				return false;
			}
			
			
			// Bits set in hitIndexSorter here are taken as query term indices matched at
			// curPosition.
			queryTerms.specialTermMatches(hitIndexSorter);
			
			if(hitIndexSorter.cardinality()>0) {
				// The recursive call takes the first branch at once, so it never goes more than
				// one level deep.
				return findNextOccurrence();
			}
		}

		return false;
	}
	
}
