package com.ibm.supa.search.resultsProcessors;

import com.ibm.es.nuvo.common.ExtendedException;
import com.ibm.es.nuvo.tokenizer.TToken;
import com.ibm.es.nuvo.tokenizer.TokenVector;
import com.ibm.es.nuvo.tokenizer.TokenVectorIterator;
import com.ibm.es.nuvo.tokenizer.TokenizedDocument;
import com.ibm.es.nuvo.util.Vint8;
import com.ibm.siapi.SiapiException;
import com.ibm.supa.common.SUPAUtils;
import com.ibm.supa.search.QueryFragment;
import com.ibm.supa.search.ResultsProcessor;
import com.ibm.supa.search.SpanResultImpl;
import com.ibm.supa.search.SupaQuery;
import com.ibm.supa.search.spans.SpanResult;
import com.ibm.supa.search.spans.SpanResultUtils;
import com.ibm.supa.search.spans.extended.ExtSpanUtils;
import com.ibm.supa.search.spans.extended.tags.TagExtSpans;
import com.ibm.supa.search.summarizer.highlighter.ExtendedSummaryFormatter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.TreeSet;

import org.apache.lucene.search.spans.extended.ExtSpanQuery;
import org.apache.lucene.search.spans.extended.ExtSpans;

/**
 * Builds each result's description by walking the document's plain-text tokens and marking the
 * spans that matched. The marking is done through the formatter. Text far from the matches is
 * trimmed.
 */
public class SummarizingResultsProcessor implements ResultsProcessor {

	private static final String CONNECTION_WORD = " ... ";
	private static final int CONNECTION_WORD_LENGTH = CONNECTION_WORD.length();
	private static final int MAX_WORDS_BEFORE_RESULTS = 20;
	private static final int NO_WORDS_REPLACED_BY_CONNECTION_WORD = 10;
	private static final int NO_WORDS_REPLACED_AFTER_RESULT = 5;


	/**
	 * Cursor over one document's token vector. It tracks the current line number and how much text
	 * falls inside the result. One instance is reused across results of the same document, so
	 * walking can resume forward without rescanning.
	 */
	private static class TVIter {
		private static final char LF = '\n';
		private static final char CR = '\r';
		private static final char FF = '\f';
		private static final char LS = '\u2028';
		private static final char PS = '\u2029';
		private static final char NEL= '\u0085';

		TokenVector vector;
		TokenVectorIterator iter;
		int endPos;
		int lineNum;
		int textLengthCoveredBySpan;
		char prevChar = 0;


		/**
		 * Line numbers are 1-based. prevChar is cleared so a CR seen in an earlier walk cannot
		 * suppress the count for a leading LF.
		 */
		void reset() {
			iter = vector.iterator(TokenVectorIterator.Mode.SUMMARY);
			lineNum = 1;
			textLengthCoveredBySpan = 0;
			prevChar = 0;
		}

		/**
		 * Returns both the fact that the token is in the interesting range and also
		 * tally of the new lines.
		 */

		boolean next() {
			// Returns false when the vector is exhausted or the token lies at or beyond endPos.
			// The iterator has still advanced in that case.
			boolean result =  iter.next() && iter.getPosition() < endPos;
			if (result) {
				char c = 0;
				for (int i = 0; i < iter.length(); i++) {
					c = iter.charAt(i);
					// CR, NEL, FF, LS and PS each end a line. An LF ends a line only when it does
					// not directly follow a CR, so CRLF counts once. prevChar persists across
					// tokens, so a CRLF split over two tokens also counts once.
					if (c == CR || c == NEL || c == FF || c == LS || c == PS) {
						lineNum++;
					}
					else if (c == LF && prevChar != CR) {
						lineNum++;
					}
					prevChar = c;
				}
			}
			return result;
		}
	}

	private class ResultImplHandler implements SpanResultUtils.VisitHandler<SpanResultImpl> {

		SupaQuery query;
		Map<List<QueryFragment>, Integer> fragmentNums;
		Map<ExtSpanQuery, List<QueryFragment>> fragmentLookup;
		PriorityQueue<ExtSpans> leafSpans;
		PriorityQueue<ExtSpans> sameDocExtSpans;
		TVIter tvi;
		StringBuilder sBuf;
		ArrayList<String> lines;
		Vint8.Position pos = new Vint8.Position();
		TokensInSbuf tokensInsBuf;

		/**
		 * Fragment lists are numbered 1..n in iteration order. Lookups are by list identity, so
		 * two equal but distinct lists still get different numbers. The number 0 is left for spans
		 * whose query has no fragment list.
		 */
		public ResultImplHandler(SupaQuery query,
				Map<ExtSpanQuery, List<QueryFragment>> fragmentLookup) {
			this.query = query;
			if (fragmentLookup == null) {
				fragmentLookup = Collections.emptyMap();
			}
			fragmentNums = new IdentityHashMap<List<QueryFragment>, Integer>();
			for (List<QueryFragment> fragments : fragmentLookup.values()) {
				fragmentNums.put(fragments, fragmentNums.size()+1);
			}
			this.fragmentLookup = fragmentLookup;
			leafSpans = new PriorityQueue<ExtSpans>(10,
					ExtSpanUtils.POSITION_COMPARATOR);
			sameDocExtSpans = new PriorityQueue<ExtSpans>(10,
					ExtSpanUtils.POSITION_COMPARATOR);
			tvi = new TVIter();
			sBuf = new StringBuilder();
			tokensInsBuf = new TokensInSbuf();
		}

		/**
		 * Restarts the walk from the document start at most once per result. This happens when
		 * more than one line has passed, no line has been dropped yet, and the highlight has not
		 * opened on line 1. The buffer is truncated to bufStart and the same-document spans are
		 * rebuilt. On true the caller skips the current token.
		 */
		private boolean resetIfNeeded(SpanResult result, boolean lineDeleted, int bufStart, boolean spanOpened, boolean firstLeafIsAtFirstLine){
			if (!lineDeleted && tvi.lineNum > 2 && (!spanOpened || !firstLeafIsAtFirstLine)) {
				// past the first lines without having dropped one: start over from the document start
				tvi.reset();
				sBuf.delete(bufStart, sBuf.length());
				tokensInsBuf.reset();
				extractSameDocExtSpans(result);
				return true;
			}
			return false;
		}

		/**
		 * Highlight leaves are preferred. Tag leaves are used only when no highlight leaf exists.
		 * Leaves here need not lie inside the result, but sub-spans must nest inside their parent.
		 */
		private void extractSameDocExtSpans(SpanResult result){
			if (result.getSameDocExtSpans() != null) {
				sameDocExtSpans.clear();
				// use only highlight spans first
				for (ExtSpans extSpans : result.getSameDocExtSpans()) {
					extractContainedLeaves(sameDocExtSpans, extSpans, false, result, false, true);
				}
				// if there are none, use tag ones
				if (sameDocExtSpans.isEmpty()) {
					for (ExtSpans extSpans : result.getSameDocExtSpans()) {
						extractContainedLeaves(sameDocExtSpans, extSpans, false, result, true, true);
					}
				}
			}
		}


		// given nulls are ok..
		private ExtSpans getFirst(ExtSpans leaf, ExtSpans sameDocLeaf){
			if (sameDocLeaf == null) {
				return leaf;
			}
			if (leaf == null) {
				return sameDocLeaf;
			}
			// On equal positions the primary leaf wins, because the comparison uses <= 0.
			return ExtSpanUtils.POSITION_COMPARATOR.compare(leaf,
					sameDocLeaf) <= 0 ? leaf : sameDocLeaf;
		}


		/**
		 * Collects the leaves of the span tree into resultSpans. A leaf is kept only if it is
		 * allowed as a tag span and, unless notContainedInSpanResultOk is set, it lies within
		 * containingResult. The tree is descended into a sub-span only if that sub-span nests
		 * inside its parent, unless subSpansNotRecursivelyContainedOk is set.
		 */
		private void extractContainedLeaves(PriorityQueue<ExtSpans> resultSpans, ExtSpans root,
				boolean subSpansNotRecursivelyContainedOk, SpanResult containingResult,
				boolean tagSpansOk, boolean notContainedInSpanResultOk) {
			if (root.numSubExtSpans() == 0) {
				if ((tagSpansOk || (!(root instanceof TagExtSpans))) &&      // tags spans ok flag?
					(notContainedInSpanResultOk || (((containingResult.start() <= root.start()) && (root.end() <= containingResult.end()))))) {// root span ok?
					resultSpans.add(root);
				}
			}
			else {
				for (int i = 0; i < root.numSubExtSpans(); i++) {
					ExtSpans subSpan = root.subExtSpan(i);
					if (subSpansNotRecursivelyContainedOk ||
							(((root.start() <= subSpan.start()) && (subSpan.end() <= root.end())))) {// sub span ok?
						extractContainedLeaves(resultSpans, subSpan, subSpansNotRecursivelyContainedOk, containingResult, tagSpansOk, notContainedInSpanResultOk);
					}
				}
			}
		}

		@Override
		public void handleNewDoc(TokenizedDocument tDoc) throws ExtendedException,
				IOException, SiapiException {
			tvi.vector = tDoc.getField("_plain");
			tvi.iter = null;
			// Setting iter to null forces the next handle call to restart the walk for this
			// document.
			tvi.endPos = SUPAUtils.getEndPlainTextPos(tDoc.getDocument(), pos);

			sameDocExtSpans.clear();
		}

		@Override
		public void handle(SpanResultImpl resultImpl, TokenizedDocument tDoc)
				throws ExtendedException, IOException, SiapiException {
			if (resultImpl.getTokenizedDocument() != null &&
					resultImpl.getTokenizedDocument() != tDoc) {
				assert(false); // should not happen. assume that all documents are processed
				//in correct order.

				handleNewDoc(resultImpl.getTokenizedDocument());

			}

			boolean isCode = SUPAUtils.isStructured(tDoc.getDocument());
			if (isCode) {
				formatter.appendPreStylePrefix(sBuf);
				handleCode(resultImpl, tDoc);
			}
			else {
				handleDocument(resultImpl, tDoc);
			}
		}

		private void handleDocument(SpanResultImpl resultImpl, TokenizedDocument tDoc)
		throws ExtendedException, IOException, SiapiException {
			SpanResult spanResult = resultImpl.getSpanResult();
			boolean sentenceFound = false;
			int tokenType = TokenInSbuf.TOKEN_OTHER;

			tokensInsBuf.reset();

			// reset tvi if starting up or moving back
			if (tvi.iter == null || spanResult.start() < tvi.iter.getPosition() || tvi.lineNum == 1) {
				// Also restarts when still on line 1, so a result near the top always starts from
				// the first token.
				tvi.reset();
				sameDocExtSpans.clear();
			}

			// reset the string buffer we are writing to and the covered text length
			sBuf.delete(0, sBuf.length());
			tvi.textLengthCoveredBySpan = 0;

			// This is always 0 here, since the buffer was just emptied.
			int bufStart = sBuf.length();

			leafSpans.clear();
			extractSpans(spanResult);

			ExtSpans leaf = leafSpans.poll();
			ExtSpans sameDocLeaf = sameDocExtSpans.poll();
			ExtSpans curr = getFirst(leaf, sameDocLeaf);
			// When both queues are empty, curr and leaf are both null, so this is true. The whole
			// result is then marked as primary with fragment number 0.
			boolean currIsPrimary = curr == leaf;
			int currStart = curr != null ? curr.start() : spanResult.start();
			int currEnd = curr != null ? curr.end() : spanResult.end();
			int firstLeafStart = leaf != null ? leaf.start() : spanResult.start();
			boolean firstLeafIsAtFirstLine = false;
			int lastLeafEnd = spanResult.end();

			int fragNum = -1;
			boolean spanOpened = false;
			boolean open = false;
			boolean hadReset = false;
			boolean lineDeleted = false;

			while (tvi.next()) {
				int position = tvi.iter.getPosition();
				if (tvi.iter.getType() == TToken.Type.SENTENCE) {
					// This means a whole line should be deleted only if the text preceding the first position in the line was not
					// included in the result

					// if a whole line of text has been removed then reset the String buffer to where it was before processing
					// the line. a reset of all texts will be performed when either a whole line will be removed or span will
					// occur again, thus covering the case where two spans occur in the same line and one only part of the
					// line is removed


					if (position <= firstLeafStart) {
						// the last line was not included in the result
						// line will be deleted - clear sBuf
						lineDeleted = true;
						// A line break at or before the first leaf means the text so far precedes
						// the result's line, so it is dropped. sentenceFound turns on trimming of
						// leading words below.
						sBuf.delete(bufStart, sBuf.length());
						tokensInsBuf.reset();						// forget the tokens recorded for the deleted text
						sentenceFound = true;						// found end of line. Remember this for deleting whole sentences later.
					}
					else if (position >= lastLeafEnd) {             // skipping the last line
						// The first line break after the last leaf ends the description.
						if (!hadReset) {
							hadReset = resetIfNeeded(spanResult, lineDeleted, bufStart, spanOpened, firstLeafIsAtFirstLine);
							if (hadReset) {
								continue;
							}
						}
						break;
					}

				}
				else {
					// The strict > means the highlight opens at the first token whose position is
					// past currStart.
					if (!open && position > currStart) {
						if (!hadReset) {
							hadReset = resetIfNeeded(spanResult, lineDeleted, bufStart, spanOpened, firstLeafIsAtFirstLine);
							if (hadReset) {
								continue;
							}
						}

						open = true;

						if (!spanOpened && position > firstLeafStart) { // first line of highlight found.
							if (tvi.lineNum == 1) {
								firstLeafIsAtFirstLine = true;
							}
							resultImpl.setStartLine(tvi.lineNum);
							spanOpened = true;
						}


						// find out which fragment number this is
						if (curr != null) {
							// The lookup gives 0 when the query has no fragment list, or the list
							// was not numbered.
							Integer fragNumInteger = fragmentNums.get(fragmentLookup.get(curr.query()));
							fragNum = fragNumInteger == null ? 0 : fragNumInteger;
						}
						else {
							fragNum = 0;
						}

						if (currIsPrimary) {
							formatter.appendHighlightGroupPrefix(sBuf);
							formatter.appendHighlightPrefix(sBuf, fragNum);
							tokensInsBuf.reset();
						}
						else {
							formatter.appendSecondaryHighlightGroupPrefix(sBuf);
							formatter.appendSecondaryHighlightPrefix(sBuf, fragNum);
							tokensInsBuf.reset();
						}
					}
					
					// record token in tokensInsBuf. Used later for removing whole words if the result is too long.
					if (tvi.iter.getType() == TToken.Type.BOTH || tvi.iter.getType() == TToken.Type.ORIGINAL)
					{
						// Only BOTH and ORIGINAL tokens count as words for trimming. Other tokens
						// are removed along with words but are not counted.
						tokenType = TokenInSbuf.TOKEN_WORD;
					}
					else {
						tokenType = TokenInSbuf.TOKEN_OTHER;
					}
					// The offset is recorded before the text is appended, so it marks where this
					// token starts in sBuf.
					tokensInsBuf.insert(sBuf.length(), tvi.iter.length(), tokenType);

					formatter.appendText(sBuf, tvi.iter);


					// if we haven't started the span yet then keep only the last words
					if (firstLeafStart < position && (position < lastLeafEnd || (position == lastLeafEnd && open))) {
						tvi.textLengthCoveredBySpan += tvi.iter.length();
					}
					else if (sentenceFound && tokensInsBuf.numberOfWordTokens() > MAX_WORDS_BEFORE_RESULTS) {// no more than MAX_WORDS_BEFORE_RESULTS trailing words before the result are allowed
						// Before the result starts and after a line break, once more than 20 words
						// are held, the oldest 10 are replaced by the connection word.
						tokensInsBuf.deleteTokens(NO_WORDS_REPLACED_BY_CONNECTION_WORD, sBuf);
					}




					if (open && position >= currEnd) {
						open = false;

						if (currIsPrimary) {
							formatter.appendHighlightPostfix(sBuf, fragNum);
							formatter.appendHighlightGroupPostfix(sBuf);
							tokensInsBuf.reset();
						}
						else {
							formatter.appendSecondaryHighlightPostfix(sBuf, fragNum);
							formatter.appendSecondaryHighlightGroupPostfix(sBuf);
							tokensInsBuf.reset();
						}

						// get next leaf span
						ExtSpans current = leaf;
						int lastEnd = lastLeafEnd;
						// Leaves ending at or before this token are finished. When none remain,
						// the last end reached becomes lastLeafEnd, so the walk stops at the next
						// line break after it.
						while (current != null && position >= current.end()) {
							lastEnd = current.end();
							current = leafSpans.poll();

						}
						if (current == null) {
							lastLeafEnd = lastEnd;
							resultImpl.setEndLine(tvi.lineNum);
						}
						leaf = current;

						current = sameDocLeaf;
						while (current != null && position >= current.end()) {
							current = sameDocExtSpans.poll();
						}
						sameDocLeaf = current;

						if (curr != null) {   // prev was not null
							curr = getFirst(leaf, sameDocLeaf);
							currIsPrimary = curr == leaf;
						} // else curr == null
						// After the last span, MAX_VALUE keeps any further highlight from opening.
						// A curr that was null stays null.
						currStart = curr != null ? curr.start() : Integer.MAX_VALUE;
						currEnd = curr != null ? curr.end() : Integer.MAX_VALUE;
					}
				}

			}
			resultImpl.setDescription(sBuf.toString());
			resultImpl.setTextLengthCoveredBySpan(tvi.textLengthCoveredBySpan);
			sBuf.delete(0, sBuf.length());

		}

		private void extractSpans(SpanResult spanResult) {
			// parseBoolean gives false when the property is missing, so tag spans are then used
			// only if nothing else is found.
			boolean tagSpansOk = Boolean.parseBoolean(query.getProperty("displayTagSpans"));
			extractContainedLeaves(leafSpans, spanResult.getExtSpans(), true, spanResult, tagSpansOk, false);

			// if could not find any, try again accepting tag spans
			if (!tagSpansOk && leafSpans.isEmpty()) {
				extractContainedLeaves(leafSpans, spanResult.getExtSpans(), true, spanResult, true, false);
			}
			// Same-document spans persist across results of one document until a reset clears
			// them.
			if (sameDocExtSpans.isEmpty()) {
				extractSameDocExtSpans(spanResult);
			}

		}

		private void handleCode(SpanResultImpl resultImpl, TokenizedDocument tDoc)
		throws ExtendedException, IOException, SiapiException {
			SpanResult spanResult = resultImpl.getSpanResult();
			// reset tvi if starting up or moving back
			if (tvi.iter == null || spanResult.start() < tvi.iter.getPosition() || tvi.lineNum == 1) {
				tvi.reset();
				sameDocExtSpans.clear();
			}

			// reset the string buffer we are writing to and the covered text length
			sBuf.delete(0, sBuf.length());
			tvi.textLengthCoveredBySpan = 0;

			formatter.appendPreStylePrefix(sBuf);


			// This point is after the pre-style prefix, so line deletions keep the prefix.
			int bufStart = sBuf.length();
			formatter.appendLineStart(sBuf, tvi.lineNum);

			leafSpans.clear();
			extractSpans(spanResult);


			ExtSpans leaf = leafSpans.poll();
			ExtSpans sameDocLeaf = sameDocExtSpans.poll();
			ExtSpans curr = getFirst(leaf, sameDocLeaf);
			boolean currIsPrimary = curr == leaf;
			int currStart = curr != null ? curr.start() : spanResult.start();
			int currEnd = curr != null ? curr.end() : spanResult.end();
			int firstLeafStart = leaf != null ? leaf.start() : spanResult.start();
			boolean firstLeafIsAtFirstLine = false;
			int lastLeafEnd = spanResult.end();


			int fragNum = -1;
			boolean spanOpened = false;
			boolean open = false;
			boolean hadReset = false;
			boolean lineDeleted = false;

			while (tvi.next()) {
				int position = tvi.iter.getPosition();
				if (tvi.iter.getType() == TToken.Type.SENTENCE) {
					// This means a whole line should be deleted only if the text preceding the first position in the line was not
					// included in the result

					// if a whole line of text has been removed then reset the String buffer to where it was before processing
					// the line. a reset of all texts will be performed when either a whole line will be removed or span will
					// occur again, thus covering the case where two spans occur in the same line and one only part of the
					// line is removed

					if (position <= firstLeafStart) {              // this line was not included in the result
						lineDeleted = true;
						sBuf.delete(bufStart, sBuf.length());
					}
					else {

						// next() has already counted the break inside this token, so the line just
						// closed is lineNum - 1.
						formatter.appendLineEnd(sBuf, tvi.lineNum - 1);

						if (position >= lastLeafEnd) {             // skipping the last line
							if (!hadReset) {
								hadReset = resetIfNeeded(spanResult, lineDeleted, bufStart, spanOpened, firstLeafIsAtFirstLine);
								if (hadReset) {
									// The buffer was truncated to bufStart, so the line marker
									// must be written again.
									formatter.appendLineStart(sBuf, tvi.lineNum);
									continue;
								}
							}
							break;
						}
					}

					formatter.appendLineStart(sBuf, tvi.lineNum);

				}
				else {
					if (!open && position > currStart) {
						if (!hadReset) {
							hadReset = resetIfNeeded(spanResult, lineDeleted, bufStart, spanOpened, firstLeafIsAtFirstLine);
							if (hadReset) {
								formatter.appendLineStart(sBuf, tvi.lineNum);
								continue;
							}
						}

						open = true;

						if (!spanOpened && position > firstLeafStart) { // first line of highlight found.
							if (tvi.lineNum == 1) {
								firstLeafIsAtFirstLine = true;
							}
							resultImpl.setStartLine(tvi.lineNum);
							spanOpened = true;
						}


						// find out which fragment number this is
						if (curr != null) {
							Integer fragNumInteger = fragmentNums.get(fragmentLookup.get(curr.query()));
							fragNum = fragNumInteger == null ? 0 : fragNumInteger;
						}
						else {
							fragNum = 0;
						}

						if (currIsPrimary) {
							formatter.appendHighlightGroupPrefix(sBuf);
							formatter.appendHighlightPrefix(sBuf, fragNum);
						}
						else {
							formatter.appendSecondaryHighlightGroupPrefix(sBuf);
							formatter.appendSecondaryHighlightPrefix(sBuf, fragNum);
						}

					}
					formatter.appendText(sBuf, tvi.iter);




					if (firstLeafStart < position && (position < lastLeafEnd || (position == lastLeafEnd && open))) {
						tvi.textLengthCoveredBySpan += tvi.iter.length();
					}



					if (open && position >= currEnd) {
						open = false;

						if (currIsPrimary) {
							formatter.appendHighlightPostfix(sBuf, fragNum);
							formatter.appendHighlightGroupPostfix(sBuf);
						}
						else {
							formatter.appendSecondaryHighlightPostfix(sBuf, fragNum);
							formatter.appendSecondaryHighlightGroupPostfix(sBuf);
						}

						// get next leaf span
						ExtSpans current = leaf;
						int lastEnd = lastLeafEnd;
						while (current != null && position >= current.end()) {
							lastEnd = current.end();
							current = leafSpans.poll();

						}
						if (current == null) {
							lastLeafEnd = lastEnd;
							resultImpl.setEndLine(tvi.lineNum);
						}
						leaf = current;

						current = sameDocLeaf;
						while (current != null && position >= current.end()) {
							current = sameDocExtSpans.poll();
						}
						sameDocLeaf = current;

						if (curr != null) {   // prev was not null
							curr = getFirst(leaf, sameDocLeaf);
							currIsPrimary = curr == leaf;
						} // else curr == null
						currStart = curr != null ? curr.start() : Integer.MAX_VALUE;
						currEnd = curr != null ? curr.end() : Integer.MAX_VALUE;
					}
				}

			}

			formatter.appendPreStylePostfix(sBuf);


			resultImpl.setDescription(sBuf.toString());
			resultImpl.setTextLengthCoveredBySpan(tvi.textLengthCoveredBySpan);
			sBuf.delete(0, sBuf.length());

		}

	}

	/**
	 * A record of one token's start offset and length in sBuf, plus whether it counts as a word.
	 */
	private static class TokenInSbuf {
		static final int TOKEN_WORD = 0;
		static final int TOKEN_OTHER = 1;
		int sBufCHIndex;
		int tokenLength;
		int tokenType;
		
		void set(int sBufCHIndexParm, int tokenLegthParm, int tokenTypeParm) {
			sBufCHIndex = sBufCHIndexParm;
			tokenLength = tokenLegthParm;
			tokenType = tokenTypeParm;
		}
	}

	/**
	 * An ordered list of the tokens appended since the last reset. It is the pool that leading
	 * words are trimmed from.
	 */
	private static class TokensInSbuf {
		List<TokenInSbuf> tokensInsBuf;
		boolean externalReset;

		public TokensInSbuf() {
			tokensInsBuf = new LinkedList<TokenInSbuf>();
			externalReset = false;
		}
		
		void reset() {
			tokensInsBuf.clear();
			externalReset = true;
		}
		
		void insert(int index, int length, int type) {
			TokenInSbuf token = new TokenInSbuf();
			token.set(index, length, type);
			tokensInsBuf.add(token);
			// After a reset, the first 5 words are dropped from the list once recorded. This keeps
			// the words right after a highlight from ever being trimmed. It happens once per
			// reset.
			if (externalReset && numberOfWordTokens() == NO_WORDS_REPLACED_AFTER_RESULT) {
				tokensInsBuf.clear();
				externalReset = false;
			}
		}
		
		int numberOfWordTokens() {
			Iterator<TokenInSbuf> iter = tokensInsBuf.iterator();
			TokenInSbuf token;
			int nWords = 0;
			
			while (iter.hasNext()) {
				token = iter.next();
				if (token.tokenType == TokenInSbuf.TOKEN_WORD) {
					nWords++;
				}				
			}
			
			return nWords;
		}
		
		void printContent() {
			Iterator<TokenInSbuf> iter = tokensInsBuf.iterator();
			TokenInSbuf token;
			
			while (iter.hasNext()) {
				token = iter.next();
				System.out.println(" Index = " + token.sBufCHIndex + " Length = " + token.tokenLength + " Type = " + token.tokenType);				
			}
		}
		
		/**
		 * Removes tokens from the front until numTokens words are gone, deletes their text, and
		 * puts the connection word where the run began. The remaining offsets are then shifted.
		 * Example: tokens at 0 (4, word), 4 (1, other), 5 (3, word) and 8. Deleting 2 words
		 * removes 8 chars at offset 0 and inserts " ... " (5 chars) there. The token at 8 moves to
		 * 5, and the new token sits at 0.
		 */
		void deleteTokens(int numTokens, StringBuilder sBuf) {
			ListIterator<TokenInSbuf> iter = tokensInsBuf.listIterator();
			TokenInSbuf token;
			int nTokens;
			int accumulatedLength = 0;
			int index = 0;
			
			nTokens = 0;
			nTokens = numTokens;
			
			while (iter.hasNext() && nTokens > 0) {
				token = iter.next();
				
				index = token.sBufCHIndex - accumulatedLength; 
				
				if (token.tokenLength != 0) {
					sBuf.delete(index, index + token.tokenLength);
					accumulatedLength = accumulatedLength + token.tokenLength;
				}
					
				if (token.tokenType == TokenInSbuf.TOKEN_WORD) {
					nTokens--;
				}
				
				iter.remove();
			}
			
			//insert a connection word before the picked result
			token = new TokenInSbuf();
			// The loop below adds CONNECTION_WORD_LENGTH and subtracts accumulatedLength from
			// every entry, this one included. That lands it exactly at index. It counts as a word,
			// so later trimming can remove it.
			token.set(index + accumulatedLength - CONNECTION_WORD_LENGTH, CONNECTION_WORD_LENGTH, TokenInSbuf.TOKEN_WORD);
			sBuf.insert(index, CONNECTION_WORD);
			tokensInsBuf.add(0, token);
			
			iter = tokensInsBuf.listIterator();
			while (iter.hasNext()) {
				token = iter.next();
				token.sBufCHIndex = token.sBufCHIndex + CONNECTION_WORD_LENGTH;
				token.sBufCHIndex = token.sBufCHIndex - accumulatedLength;
			}
		}

	}

	private final ExtendedSummaryFormatter formatter;

	public SummarizingResultsProcessor(ExtendedSummaryFormatter formatter) {
		this.formatter = formatter;
	}

	/**
	 * Results are ordered first so each document is walked forward once. A SiapiException is
	 * rethrown as is; any other exception is wrapped unchecked.
	 */
	public void process(SpanResultImpl[] resultImpls, SupaQuery query,
			Map<ExtSpanQuery, List<QueryFragment>> fragmentLookup) throws SiapiException {
		try {
		TreeSet<SpanResultImpl> orderedImpls = SpanResultUtils.toTreeSet(resultImpls);
		TokenizedDocument[][] tDocs = SpanResultImpl.toTokenizedDocuments(orderedImpls);

		SpanResultUtils.visit(orderedImpls, tDocs, new ResultImplHandler(query, fragmentLookup));
		}
		catch (Exception e) {
			if (e instanceof SiapiException) {
				throw (SiapiException) e;
			}
			else {
				throw new RuntimeException(e);
		}
	}
	}



}
