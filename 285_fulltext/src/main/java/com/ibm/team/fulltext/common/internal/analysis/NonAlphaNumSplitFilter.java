package com.ibm.team.fulltext.common.internal.analysis;

import com.ibm.team.fulltext.common.ArtifactToken;
import com.ibm.team.fulltext.common.TokenizerTypes;
import com.ibm.team.fulltext.common.internal.index.IndexManagerImpl;
import com.ibm.team.fulltext.common.internal.util.QueryUtils;

import java.util.regex.Pattern;

import org.apache.lucene.analysis.TokenStream;

/**
 * Splits terms at characters that are neither letters nor digits. Each CJK or Thai character ends
 * the current token.
 */
public final class NonAlphaNumSplitFilter extends SplitTokenFilter {
		private final boolean fWildcardAware;
		//version pattern 
		private static final String VERSION_PATTERN = "\\d+\\.\\d+(\\.\\d+)*"; //$NON-NLS-1$

		public NonAlphaNumSplitFilter(TokenStream tokenStream, boolean wildcardAware) {
			super(tokenStream);
			this.fWildcardAware = wildcardAware;
		}

		@Override
		protected void splitToken(ArtifactAttribute token) {
			boolean splitNonAlphaNum = true;
			
			//It's not an artifact, or it is an artifact and the SPLIT_NON_ALPHANUM trait is turned on,
			//meaning that the artifact should be split up
			if(token.isArtifact()){
				splitNonAlphaNum = token.applies(TokenizerTypes.SPLIT_NON_ALPHANUM);	
				if(!splitNonAlphaNum){
					addToQueue(token);
					return;
				}
			}
			
			//now it's a simple string, or it's an artifact but the SPLIT_NON_ALPHANUM trait is turned on
			
			int tokenStart = -1;
			int offset = 0;
			boolean split = false;
			boolean isCJK = false;
			boolean isThai = false;
			StringBuilder buffer = new StringBuilder();
			String text = token.term();			
			//If the text is version format just do index the string.
			if(!Pattern.matches(VERSION_PATTERN, text.trim())){
				boolean isSpecialHandlingEnabled = false;				
				boolean specialHandling = false;	
				// Requires an IndexManagerImpl instance; without one this line throws
				// NullPointerException.
				IndexManagerImpl indexManager = IndexManagerImpl.getInstance();
				isSpecialHandlingEnabled = indexManager.isSpecialHandling();				
				// With special handling, text without two adjacent letters, such as "c++", is
				// never split and is kept whole.
				if (isSpecialHandlingEnabled && text.length() > 1) {
					specialHandling = containsTwoConsecutiveAlphabetics(text); 
				}
					
				for (offset = 0; offset < text.length(); offset++) {
					char ch = text.charAt(offset);
					split = false;
					isCJK = false;
					isThai = QueryUtils.isThai(ch);
					final boolean isWhitespace = Character.isWhitespace(ch);
					final boolean isWildcard = isWildcard(ch);
					if (isWildcard && !fWildcardAware) {
						split = true;
					} else if (isWhitespace || isWildcard) {
						// Whitespace and, when wildcard aware, wildcards do not split
						split = false;
					} else if (splitNonAlphaNum){
						// Japanese symbols and Thai characters never split.
						split = !QueryUtils.isJapaneseSymbol(ch) && !isThai;
						if(split){
							split = !Character.isLetterOrDigit(ch);
						}
					}
					
					if (specialHandling) { // text without two consecutive alphabetics is never split
						split = false;
					}
		
		
					if(!split){
						if (tokenStart == -1) {
							tokenStart = offset + token.startOffset();
						}
						buffer.append(ch);
						isCJK = QueryUtils.isCJK(ch); 
					}
					// The CJK or Thai character ends the token it was appended to. For "ab中c" this
					// gives "ab中", then the lone "c", which is dropped by the length rule.
					if(split || isCJK || isThai){
						addToQueue(buffer, tokenStart, token, isCJK || isThai);
						buffer.setLength(0);
						tokenStart = -1;
					}
				}
			}else{
				buffer.append(text.trim());
				tokenStart = 0;
			}
			
			if (buffer.length() > 0) {
				addToQueue(buffer, tokenStart, token, false);
			}
		}

		// Returns true for a text like !!++ that has no two consecutive alphabetic characters,
		// false if the text has any 2 consecutive alphabetic characters.
		private static boolean containsTwoConsecutiveAlphabetics(String searchWord) { 
		    for(int i = 0; i < searchWord.length(); i++)
		    {
				boolean isCurrentCharAlphaBetic = Character.isAlphabetic(searchWord.charAt(i));
						
				// deal with index out of bound exception
				boolean isNextCharAlphaBetic = false;
				if ( isCurrentCharAlphaBetic && (i+1 < searchWord.length()) ) {
					isNextCharAlphaBetic = Character.isAlphabetic(searchWord.charAt(i + 1)); 
				}
				
				if (isCurrentCharAlphaBetic && isNextCharAlphaBetic) {
					return false;
				}
		    }
		    return true;
		}

		private boolean isWildcard(char ch) {
			return ch == '?' || ch=='*';
		}

		/**
		 * A token is kept if it has at least two characters or is a single digit; CJK and Thai
		 * tokens are always kept. For "a-1" only "1" survives.
		 */
		private void addToQueue(StringBuilder buffer, int start, ArtifactAttribute initial, boolean overrideLengthCheck) {
			if (overrideLengthCheck
				|| buffer.length() > 1
				|| (buffer.length() == 1 && Character.isDigit(buffer.charAt(0)))) {
					addToQueue(createToken(buffer.toString(), start, start + buffer.length(), initial));
			}
		}
		
		/**
		 * Cloning from the incoming token keeps its attributes; a plain token is created only as a
		 * last resort.
		 */
		private ArtifactToken createToken(String value, int start, int end, ArtifactAttribute initial) {
			if(initial instanceof ArtifactToken) {
				return ((ArtifactToken)initial).clone(value, start, end);
			}
			else if(initial instanceof ArtifactAttributeImpl) {
				return (((ArtifactAttributeImpl)initial).toToken(value, start, end));
			}
			else {
				return new ArtifactToken(value, start, end);
			}
		}
	}
