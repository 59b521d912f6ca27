/*
 * Replaces the German umlauts ä, ö, ü and ß in tokens with plain-letter forms. Matching tokens are
 * emitted as a normalized token plus an expanded variant at the same position, and for queries the
 * original text as well. Artifacts are changed only when they carry
 * NORMALIZE_EXPAND_MULTICHARACTER; every other token passes through unchanged.
 */
package com.ibm.team.fulltext.common.internal.analysis;

import com.ibm.team.fulltext.common.ArtifactToken;
import com.ibm.team.fulltext.common.TokenizerTypes;
import com.ibm.team.fulltext.common.internal.StandardTokenTypes;

import java.util.Arrays;

import org.apache.lucene.analysis.TokenStream;

/**
 * <p>Filter the input string red&#223;en to red<b>ss</b>en</p>
 * <p>Filter the input string red&#223;en to red<b>ß</b>en</p>
 */

public final class MultiCharacterFilter extends SplitTokenFilter {
	
	/**
	 * When true, the original spelling is also emitted so that queries match it as well as the
	 * folded forms.
	 */
	private boolean isQuery = false;
	
	protected MultiCharacterFilter(TokenStream input, boolean isQuery) {
		super(input);
		this.isQuery = isQuery;
	}

	@Override
	protected void splitToken(ArtifactAttribute token) {
		//It's not an artifact, or it is an artifact and the NORMALIZE_EXPAND_MULTICHARACTER trait is turned on,
		//meaning that the artifact should be normalized and expanded
		if(!token.isArtifact() || token.applies(TokenizerTypes.NORMALIZE_EXPAND_MULTICHARACTER)){
			String termText = token.term();
			// First handle normalizing (that is ä = a)
			String normalized = filterMultiCharacter(termText, false);
			// If the folded text is a single character, for example "ä" giving "a", the original
			// token is passed through unchanged instead.
			if(normalized != null && normalized.length() > 1) {
				// Increment 1 gives the normalized token its own position. Later replacements use
				// increment 0 and share that position, with the original offsets.
				ArtifactToken normalizedToken = internalCreateToken(normalized, token, 1, StandardTokenTypes.MULTICHARACTER_NORMALIZED, null);
				addToQueue(normalizedToken);
				// For queries, also add the original term text
				if(isQuery){
					addToQueue(createReplacement(termText, token, StandardTokenTypes.MULTICHARACTER, normalizedToken));
				}
				// Now handle expanding (that is ä = ae)
				String expanded = filterMultiCharacter(termText, true);
				// "bär" normalizes to "bar" and expands to "baer", both stacked at the same
				// position.
				if(expanded != null && expanded.length() > 1) {
					addToQueue(createReplacement(expanded, token, StandardTokenTypes.MULTICHARACTER_EXPANDED, normalizedToken));
				}
			}
			else {
				addToQueue(token);
			}
		}
		else {
			addToQueue(token);
		}
	}

	private ArtifactToken createReplacement(String termText, ArtifactAttribute token, StandardTokenTypes type, ArtifactToken createdFrom) {
		return internalCreateToken(termText, token, 0, type, createdFrom);
	}

	private ArtifactToken internalCreateToken(String termText, ArtifactAttribute token, int increment, StandardTokenTypes type, ArtifactToken createdFrom) {
		if(termText == null) {
			return null;
		}
		ArtifactToken newToken = new ArtifactToken(termText,
				token.startOffset(), token.endOffset(), type.getId(), createdFrom);
		newToken.setPositionIncrement(increment);
		return newToken;
	}
	
	/**
	 * Returns null when the text contains none of the four characters, which callers treat as
	 * "leave unchanged".
	 */
	public String filterMultiCharacter(String text, boolean expand) {
		boolean containsMultiCharacter = false;
		char[] buffer = text.toCharArray();
		int length = text.length();

		for (int i=0; i<length; i++) {
			switch (buffer[i]) {
			case '\u00e4': // ä lower-case
				containsMultiCharacter = true;
				if(expand) {
					// Worked trace for "bär" with expand: i=1 is written as 'a' and i moves to 2.
					// The buffer grows to 4, "r" shifts to index 3, and index 2 gets 'e', giving
					// "baer". The loop's i++ then skips the inserted 'e'.
					buffer[i++] = 'a';
					buffer = Arrays.copyOf(buffer, length+1);
					if (i<length) {
						System.arraycopy(buffer, i, buffer, i+1, length-i);
					}
					buffer[i] = 'e';
					length++;
				}
				else {
					buffer[i] = 'a';
				}
				break;

			case '\u00f6': // ö lower-case
				containsMultiCharacter = true;
				if(expand) {
					buffer[i++] = 'o';
					buffer = Arrays.copyOf(buffer, length+1);
					if (i<length) {
						System.arraycopy(buffer, i, buffer, i+1, length-i);
					}
					buffer[i] = 'e';
					length++;
				}
				else {
					buffer[i] = 'o';
				}
				break;

			case '\u00fc': // ü lower-case
				containsMultiCharacter = true;
				if(expand) {
					buffer[i++] = 'u';
					buffer = Arrays.copyOf(buffer, length+1);
					if (i<length) {
						System.arraycopy(buffer, i, buffer, i+1, length-i);
					}
					buffer[i] = 'e';
					length++;
				}
				else {
					buffer[i] = 'u';
				}
				break;

			case '\u00df': // ß lower-case
				containsMultiCharacter = true;
				if(expand) {
					buffer[i++] = 's';
					buffer = Arrays.copyOf(buffer, length+1);
					if (i<length) {
						System.arraycopy(buffer, i, buffer, i+1, length-i);
					}
					buffer[i] = 's';
					length++;
				}
				else {
					// The flag is still set here, so "straße" returns non-null unchanged text and
					// is emitted as a normalized token.
					buffer[i] = 'ß'; // kept unchanged when not expanding
				}
				break;
			}
		}

		if(containsMultiCharacter){
			return new String(buffer); 
		}
		else {
			return null;
		}
	}
}
