package com.ibm.es.nuvo.search.summarizer.highlighter;

import com.ibm.es.nuvo.search.summarizer.Summarizer;
import com.ibm.es.nuvo.search.summarizer.documentvectorizer.DocumentVector;
import com.ibm.es.nuvo.search.summarizer.fragmentbuilder.Fragment;
import com.ibm.es.nuvo.search.summarizer.queryterms.HighlightQueryTerms;
import com.ibm.es.nuvo.search.summarizer.queryterms.WeightedTerm;
import com.ibm.es.nuvo.search.summarizer.util.TokenUtils;
import com.ibm.es.nuvo.search.summarizer.util.TokenVectorIterator;
import com.ibm.es.nuvo.tokenizer.TToken;
import com.ibm.es.nuvo.tokenizer.TokenVector;

import java.util.BitSet;
import java.util.SortedMap;
import java.util.TreeMap;

import org.apache.lucene.analysis.Token;

/**
 * 
 * Generates summary and highlights found text results
 * within the summary.
 */
public class Highlighter {
	@SuppressWarnings("unused")
	private static final String copyright = "Example Corp Confidential OCO Source Materials 5724-R21 © Copyright Example Corp.  2006, 2007.   All Rights Reserved. The source code for this program is not published or otherwise divested of its trade secrets, irrespective of what has been deposited with the U.S. Copyright Office.";

    private SummaryFormatter formatter;
    
    /**
     * Reused across calls and cleared at the start of each one, so a single instance can build
     * only one summary at a time.
     */
    private StringBuilder buffer;

    /**
     * Maps the token location where highlights end to the term indexes to close there. Sorting
     * keeps the nearest pending end at firstKey(), and an empty map means no highlight is open.
     */
    private SortedMap<Integer,HighlightPostfixPosition> highlightPostfixPositions;
    
    /**
     * Scratch set of the query-term indexes that match the current token. It is replaced only when
     * too small.
     */
    private BitSet hitIndexSorter;

    public Highlighter( SummaryFormatter formatter ) {
        this.formatter = formatter;
        buffer = new StringBuilder(160);
        highlightPostfixPositions = new TreeMap<Integer,HighlightPostfixPosition>();
    }

    public Summarizer.Summary highlight( HighlightQueryTerms queryTerms, String field, TokenVector tokenVector, DocumentVector documentVector, Fragment[] fragments, boolean appendEllipsis ) {
        
        // BitSet.size() is the allocated capacity, rounded up to whole 64-bit words. It is
        // reallocated only when there are more terms than fit.
        if ( hitIndexSorter == null || hitIndexSorter.size() < queryTerms.length() ) {
            hitIndexSorter = new BitSet( queryTerms.length());
        }
        
        int positionToBreak = 0;
        int plainTextLength = 0;
        // site and fileext terms are limited to their part of the URL, and only in the url field.
        boolean highlightSiteOrFileExt = field.equals("url") && containsSizeOrFileExt(queryTerms);
    
        buffer.setLength(0);
        highlightPostfixPositions.clear();
        documentVector.resetOccurrenceIterator();
    
        if ( appendEllipsis ) { 
            formatter.appendEllipsisPrefix( buffer );
            formatter.appendEllipsisPostfix( buffer );
        }
        int numberOfSentences = 0;
        int tokenLocation = 0;
        boolean summaryContainsText = false;
        boolean summaryContainsHighlightedTerms = false;
    
        int siteEndLocation = -1;
        int fileExtLocation = -1;
        // One pass over the URL, skipping and counting the first token. The site ends at the token
        // before the last "/" seen before "?". The file extension is the token before "?".
        if ( highlightSiteOrFileExt ) {
            
            tokenVector.setReadMode(2);
            tokenVector.begin();
            tokenLocation += tokenVector.skip(1);
            int lastTextTokenLocation = -1;
            while( fileExtLocation == -1 ) {
                Token token = tokenVector.next();

                // At end of input, any unset position falls back to the last text token. It stays
                // -1 when there was none, so no site or fileext highlight can match.
                if ( token == null ) {
                	if ( siteEndLocation == -1) {
                        siteEndLocation = lastTextTokenLocation;
                    }
                	if ( fileExtLocation == -1 ) {
                        fileExtLocation = lastTextTokenLocation;
                    }
                    break;
                }

                if (TokenUtils.isTextToken(token)) {
                    lastTextTokenLocation = tokenLocation;
                }

                if ( token.termText().equals("/") ) {
                    siteEndLocation = tokenLocation-1;
                }
                if ( token.termText().equals("?") ) {
                    fileExtLocation = tokenLocation-1;
                }
                if (siteEndLocation != -1 && fileExtLocation != -1) {
                    break;
                }
                
                // Locations advance by position increments, not by token count.
                tokenLocation += token.getPositionIncrement();
            }
        }
        
        // respond to each fragment
        tokenVector.setReadMode(2);
        // Rewinds for the main pass because the URL scan consumed tokens.
        tokenVector.begin();
        tokenLocation = 0;
        TokenVectorIterator tokenIterator = queryTerms.getTokenVectorIterator();
        tokenIterator.setTokenVector( tokenVector, true );
        for ( int i = 0; i < fragments.length; i++ ) {
            Fragment curFragment = fragments[i];
            // tokenLocation carries over from the previous fragment, so the skip distance is
            // measured from where that fragment stopped.
            tokenLocation += tokenIterator.skip( curFragment.getStartToken() - tokenLocation );
            boolean lastTokenWasPunctuation = false;
            boolean appendPeriodBeforeNextToken = false;
            // indicates how many n-gram tokens we need to suppress when adding a text snippet; needed to append content of character-based search correctly
            int numberOfNgramTokensToSuppress = 0;
            while ( tokenLocation <= curFragment.getEndToken() ) {
                Token token = tokenIterator.next();
                
                if (token == null) {
                    break;
                }
                
                // A sentence break without its own punctuation gets ". " before the next token.
                // Trailing spaces are removed first, and plainTextLength is kept in step.
                if ( appendPeriodBeforeNextToken ) {
                    int lastCharIndex = buffer.length() - 1;
                    while ( lastCharIndex >= 0 && buffer.charAt(lastCharIndex) == ' ' ) {
                        buffer.deleteCharAt( lastCharIndex );
                        lastCharIndex--;
                        plainTextLength--;
                    }
                    
                    // If trimming cut the buffer below the recorded break, the break moves to just
                    // after the coming ".". For example, "ab  " with a break at 4 is trimmed to
                    // length 2, and the break becomes 3.
                    if (buffer.length() < positionToBreak) {
                        positionToBreak = buffer.length() + 1;
                    }
                    appendPeriodBeforeNextToken = false;
                    buffer.append( ". " );
                    plainTextLength += 2;
                }
                if (TokenUtils.isTextToken(token)) {
                    summaryContainsText = true;
                    lastTokenWasPunctuation = false;
                    hitIndexSorter.clear();

                    // start searching for query terms at tokenLocation. For each of these matches, we need to find the weighted term
                    // index. If there is a phrase related to a weighted term, then we will get many matches on
                    // the word in tokenVector. We want to make sure we only treat this as one match. 
                    // Make sure that we don't add more than one term per term index.
                    queryTerms.specialTermMatches(hitIndexSorter);

                    if (!queryTerms.isSpecialQuery()) {
                        // Drains every occurrence at this location until a negative index comes
                        // back. The set merges repeated phrase hits for one term index.
                        int queryTermIndex = documentVector.getNextOccurrence(tokenLocation);

                        for (; queryTermIndex >= 0; queryTermIndex = documentVector.getNextOccurrence(tokenLocation)) {
                            hitIndexSorter.set(queryTermIndex);
                        }
                    }

                    boolean curHitIsSingleCharacterWildcard = false;
                    if ( hitIndexSorter.cardinality() > 0 ) {
                        summaryContainsHighlightedTerms = true;
                        
                        // there's at least one query term that matches the current token. For each of those
                        // query terms, we'll add a highlight around all of them.
                        for (int queryTermIndex = hitIndexSorter.nextSetBit(0); queryTermIndex >= 0; queryTermIndex = hitIndexSorter.nextSetBit(queryTermIndex+1)) {
                            WeightedTerm wt = queryTerms.getWeightedTerm(queryTermIndex);
                            // A site term is highlighted only up to the site end, and a fileext
                            // term only at the file extension token. Other terms are unaffected.
                            if ( !highlightSiteOrFileExt || (!wt.getField().equals("site") || tokenLocation <= siteEndLocation) && (!wt.getField().equals("fileext") || tokenLocation == fileExtLocation) ) {
                                int termLength = wt.length();
                                // The highlight closes on the last token the term spans. For
                                // example, location 10 with length 3 closes at 12.
                                int highlightEndPosition = tokenLocation + termLength - 1;
                                appendHighlight( queryTermIndex, highlightEndPosition );
                                
                                if ( termLength == 1 ) {
                                    // remember whether this single-position hit is a single-character wildcard
                                    curHitIsSingleCharacterWildcard = queryTerms.getWeightedTerm(queryTermIndex).isSingleCharacterWildcard();
                                    // Stops at the first single-position term, so further terms
                                    // matching this token get no highlight of their own.
                                    break; 
                                }
                            }
                        }
                    }
                
                    // N-gram tokens normally contribute only their first character. At a highlight
                    // end the whole token is written, and the next length-1 tokens are suppressed.
                    // For example, a 3-character token suppresses the next 2.
                    if ( TToken.Type.NGRAM.equals(token.type())) {
                        if ( !highlightPostfixPositions.isEmpty() && highlightPostfixPositions.firstKey() == tokenLocation ) {
                            // since there's a highlight ending at this n-gram token, append the entire token
                            // (only its first character for a single-character wildcard), skipping the characters
                            // that are still to be suppressed
                            char[] text = token.termText().toCharArray();
                            int length = curHitIsSingleCharacterWildcard ? 1 : text.length;
                            // Starts after the characters that earlier tokens already wrote.
                            for (int j=numberOfNgramTokensToSuppress; j < length; j++) {
                                // Spaces are dropped and not counted.
                                if (text[j] != ' ') {
                                    formatter.appendChar( buffer, text[j] );
                                    plainTextLength++;
                                }
                            }
                            numberOfNgramTokensToSuppress = length - 1;
                        } else if (numberOfNgramTokensToSuppress > 0) {
                            // we're in the range of a multi character wildcard search result
                            numberOfNgramTokensToSuppress--;
                        } else {
                            // this is an "unimportant" token, only add the first character
                            char c = token.termText().charAt(0);
                            if (c != ' ') {
                                formatter.appendChar( buffer, c );
                                plainTextLength++;
                            }
                        }
                    } else {
                        String termText = token.termText();
                        formatter.appendString( buffer, termText );
                        plainTextLength += termText.length();
                    }

                    boolean addGroupPostfix = false;
                    // Postfixes are written after the token text, so the closing tags follow the
                    // highlighted characters.
                    if ( !highlightPostfixPositions.isEmpty() && highlightPostfixPositions.firstKey() == tokenLocation ) {
                        // once we're at the end of one highlighted text, add postfixes.
                        HighlightPostfixPosition.Iterator it = highlightPostfixPositions.remove( tokenLocation ).iterator();
                        while (it.hasNext()) {
                            int termIndex = it.next();
                            formatter.appendHighlightPostfix(buffer, termIndex);                             
                        }
                        if (highlightPostfixPositions.isEmpty()) {
                            addGroupPostfix = true;
                        }
                    }
                    if (addGroupPostfix) {
                        formatter.appendHighlightGroupPostfix( buffer );
                    }
                } else if ( TToken.Type.PUNCTUATION.equals(token.type())) {
                    lastTokenWasPunctuation = true;
                    String termText = token.termText();
                    formatter.appendString( buffer, termText );
                    plainTextLength += termText.length();
                } else if ( TToken.Type.WHITESPACE.equals(token.type()) ) {
                    buffer.append(" ");
                    plainTextLength++;
                }

                if ( TToken.Type.SENTENCE.equals(token.type()) ) {
                    numberOfSentences++;
                    // A sentence break right after punctuation needs no added period.
                    if ( !lastTokenWasPunctuation ) {
                        appendPeriodBeforeNextToken = true;
                    }
                    lastTokenWasPunctuation = false;
                }
                
                /* This is where it gets hairy: the summary context is independent of the highlight context.
                 * So, even though the summary is e.g. only 40 characters long, we might have 
                 * a query that requires a 60 character highlight context. Hence, we won't know yet
                 * where we can break. In order to do this, we'll update the breaking position
                 * always when this particular token context is not affected by any "outstanding"
                 * highlights. {@see highlightPostfixPositions}
                 */
                if ( highlightPostfixPositions.isEmpty() && plainTextLength <= 170 ) { 
                    // plainTextLength counts visible characters only, so 170 limits the text a
                    // reader sees, not the markup.
                    positionToBreak = buffer.length();
                }
                
                tokenLocation += token.getPositionIncrement();
                
            }
            
            // Suppression never carries over into the next fragment.
            numberOfNgramTokensToSuppress = 0;
            
            // Highlights reaching past the fragment end are closed here, nearest end first, so
            // each fragment's markup is balanced before the separator.
            if (!highlightPostfixPositions.isEmpty()) {
                //	there was a highlighted term near the end of the line, but we haven't appended the postfixes yet.
                while (!highlightPostfixPositions.isEmpty()) { 
                    int first = highlightPostfixPositions.firstKey();
                	HighlightPostfixPosition.Iterator it = highlightPostfixPositions.remove( first ).iterator();
                    
                    while ( it.hasNext() ) {
                        int termIndex = it.next();
                        formatter.appendHighlightPostfix(buffer, termIndex);
                    }
                }
                formatter.appendHighlightGroupPostfix( buffer );
                if (plainTextLength <= 170) { 
                    // we did not go over the size of 170 with the current line, so mark it as good breaking position anyway
                    positionToBreak = buffer.length();
                }
            }

            // Separator between fragments, counted as visible text.
            buffer.append(" ");
            plainTextLength++;
            if ( appendEllipsis ) { 
                formatter.appendEllipsisPrefix( buffer );
                formatter.appendEllipsisPostfix( buffer );
            }
        }
    
        // Summaries of at most 200 visible characters need no short version; -1 marks "no break".
        if (plainTextLength <= 200) {
            positionToBreak = -1;
        }
        // Without any text token the result is empty, even if ellipses or spaces were written.
        Summarizer.Summary summary = new Summarizer.Summary(summaryContainsText ? buffer.toString() : "", summaryContainsHighlightedTerms);
        summary.setShortVersionBreakPosition(positionToBreak);
        return summary;
    }
    
    /**
     * The group span opens only when no highlight is pending. Terms ending at the same position
     * share one entry.
     */
    private void appendHighlight( int queryTermIndex, int highlightEndPosition ) {
        if (highlightPostfixPositions.isEmpty()) {
            formatter.appendHighlightGroupPrefix( buffer );
        }
        formatter.appendHighlightPrefix( buffer, queryTermIndex );
        HighlightPostfixPosition termIndexes = highlightPostfixPositions.get( highlightEndPosition );
        if ( termIndexes == null ) {
            termIndexes = new HighlightPostfixPosition( queryTermIndex );
            highlightPostfixPositions.put( highlightEndPosition, termIndexes );
        } else {
            termIndexes.addTermIndex( queryTermIndex );
        }
    }
    
    /**
     * True as soon as any term targets the site or fileext field.
     */
    private boolean containsSizeOrFileExt(HighlightQueryTerms terms) {
        for (int i=0; i < terms.length(); i++) {
            String field = terms.getWeightedTerm(i).getField();
            if (field.equals("site") || field.equals("fileext") ) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Term indexes whose highlights close at one position. A lone index is kept in an int, and the
     * BitSet is created only when a second index arrives.
     */
    private final class HighlightPostfixPosition {
        // once we've reached a specific position or the highlight, we'll iterate over this list. 
        private int firstQueryTermIndex;
        private BitSet termIndexes = null; 

        // initialize with the first postfix
        private HighlightPostfixPosition( int termIndex ) {
            this.firstQueryTermIndex = termIndex;
        }

        // add another postfix
        private void addTermIndex( int termIndex ) {
            if ( termIndexes == null ) {
                this.termIndexes = new BitSet(hitIndexSorter.size());
                // Seeds the set with the first index so iteration still returns it.
                this.termIndexes.set(this.firstQueryTermIndex);
            }
            termIndexes.set(termIndex);
        }

        private Iterator iterator() {
            return new Iterator();
        }

        private final class Iterator { 
            /**
             * With a set, yields indexes in ascending order; otherwise yields firstQueryTermIndex
             * once.
             */
            private int next = ( HighlightPostfixPosition.this.termIndexes == null ? HighlightPostfixPosition.this.firstQueryTermIndex : HighlightPostfixPosition.this.termIndexes.nextSetBit(0) );   
            private boolean hasNext() {
                return next >= 0;
            }
            private int next() {
                int ret = next;
                next = ( HighlightPostfixPosition.this.termIndexes == null ? -1 : HighlightPostfixPosition.this.termIndexes.nextSetBit( next+1 ) );
                return ret;
            }
        }
    }
    

}
