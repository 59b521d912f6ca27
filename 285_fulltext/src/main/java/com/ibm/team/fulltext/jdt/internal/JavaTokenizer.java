/*
 * Splits one line of text into search tokens for a full-text index, giving Java stack-trace method
 * references special treatment. tokenize asks the stack-trace detector for matches. When there are
 * any, it emits only each matched method reference and its unqualified form. Otherwise the whole
 * line goes through a simple word splitter. Tokens from both paths reach addToken, except the
 * unqualified references. addToken trims punctuation from the edges and, for text holding '.', '#'
 * or '$', queues the whole identifier followed by its parts.
 */
package com.ibm.team.fulltext.jdt.internal;

import com.ibm.team.fulltext.common.AbstractLineTokenizer;
import com.ibm.team.fulltext.common.ArtifactToken;
import com.ibm.team.fulltext.common.TokenizerTypes;
import com.ibm.team.fulltext.common.internal.analysis.ArtifactAttributeImpl;
import com.ibm.team.fulltext.common.internal.analysis.WordSpliter;
import com.ibm.team.fulltext.common.internal.index.IndexManagerImpl;

import java.io.IOException;
import java.io.StringReader;
import java.util.Collection;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.regex.Pattern;

import org.apache.lucene.analysis.TokenStream;

public class JavaTokenizer extends AbstractLineTokenizer {
	private final JavaStackTraceDetector fDetector = JavaStackTraceDetector.getDefault();
	private static final String DEFAULT_TOKEN_TYPE = "word"; //$NON-NLS-1$
	private static final EnumSet<TokenizerTypes> ALL_TOKENIZERS = EnumSet.of(TokenizerTypes.SPLIT_WHITESPACE,
			TokenizerTypes.SPLIT_NON_ALPHANUM, TokenizerTypes.EXPAND_CAMELCASE,
			TokenizerTypes.NORMALIZE_EXPAND_MULTICHARACTER, TokenizerTypes.LOWERCASE_TOKENS,
			TokenizerTypes.FILTER_STOP_WORDS, TokenizerTypes.PORTER_STEM_WORDS);
	/**
	 * Any one of '.', '#' or '$' separates identifier parts, so "java.util.List" splits into three
	 * parts.
	 */
	private static Pattern DELIMITER_PATTERN = Pattern.compile("[\\.#\\$]"); //$NON-NLS-1$

	@Override
	public void tokenize(ArtifactToken lineToken) throws IOException {
		String lineTokenText = lineToken.term();
		int offset = lineToken.startOffset();
		Collection<StackTraceElement> stackTraceElements = fDetector.getMatches(lineTokenText);
		Iterator<StackTraceElement> stackTraceElementIterator = stackTraceElements.iterator();
		// Matches are taken one at a time in iteration order, and the scan below emits a match
		// once the index reaches its start position.
		StackTraceElement curStackElement = stackTraceElementIterator.hasNext() ? stackTraceElementIterator.next()
				: null;
		// Once any match exists, text outside the matches yields no tokens at all.
		if (!stackTraceElements.isEmpty()) {
			for (int i = 0; i < lineTokenText.length(); i++) {
				if (curStackElement != null && curStackElement.getStartPosition() == i) {
					String methodReference = curStackElement.getMethodReference();
					ArtifactToken token = new ArtifactToken(methodReference, offset + i, offset + i
							+ methodReference.length());
					token.setType("<com.ibm.team.fulltext.jdt.METHOD_REFERENCE>"); //$NON-NLS-1$
					addToken(token);
					String unqualifiedMethodReference = curStackElement.getUnqualifiedMethodReference();
					// The start offset comes from indexOf, which finds the first occurrence of
					// this text anywhere in the line.
					addUnqualifiedMethodReferenceToken(unqualifiedMethodReference,
							offset + lineTokenText.indexOf(unqualifiedMethodReference),
							"<com.ibm.team.fulltext.jdt.UNQUALIFIED_METHOD_REFERENCE>"); //$NON-NLS-1$
					// skip past the current method reference
					i = curStackElement.getEndPosition() - 1;
					// Setting i to end minus one lets the loop's i++ land exactly on the end
					// position.
					curStackElement = stackTraceElementIterator.hasNext() ? stackTraceElementIterator.next() : null;
				}
			}
		} else {

			WordSpliter.Options options = IndexManagerImpl.getInstance().getOptions(false);
			TokenStream tokenStream = WordSpliter.newSimpleWordSpliter(new StringReader(lineTokenText), options);
			ArtifactAttributeImpl attribute = ArtifactAttributeImpl.addAttributeToStream(tokenStream);

			// The Lucene TokenStream contract needs reset before incrementToken and end before
			// close. The finally block closes the stream even if splitting throws.
			tokenStream.reset();
			try {
				while (tokenStream.incrementToken()) {
					addToken(attribute.toToken());
				}

				tokenStream.end();
			} finally {
				tokenStream.close();
			}
		}
	}

	private void addToken(ArtifactToken token) {
		token = removeLeadingTrailingPuncation(token);
		String tokenText = token.term();
		// Tokens with no term text are dropped silently.
		if (tokenText == null) {
			return;
		}
		// Determines if this token is a java identifier
		String[] parts = DELIMITER_PATTERN.split(tokenText);

		if (parts.length > 1) {
			// A plain "word" becomes an identifier; any other type, such as a method reference,
			// keeps its own type.
			String type = DEFAULT_TOKEN_TYPE.equals(token.type()) ? "<com.ibm.team.fulltext.jdt.IDENTIFIER>" //$NON-NLS-1$
					: token.type();
			ArtifactToken identifierToken = new ArtifactToken(tokenText, token.startOffset(), token.endOffset(), type);
			addToQueue(identifierToken);

			for (int i = 0; i < parts.length; i++) {
				ArtifactToken t = new ArtifactToken(parts[i], token.startOffset(), token.endOffset(),
						"<com.ibm.team.fulltext.jdt.IDENTIFIER_PART>", identifierToken); //$NON-NLS-1$
				// Position increment 0 stacks every part on the identifier's position. Each part
				// carries the whole identifier's offsets and links back to it.
				t.setPositionIncrement(0);
				addToQueue(t);
			}
		} else {
			// Only plain words get the full tokenizer set: camel-case expansion, lowercasing,
			// stop-word filtering and stemming.
			if (DEFAULT_TOKEN_TYPE.equals(token.type())) {
				addToQueue(new ArtifactToken(tokenText, token.startOffset(), token.endOffset(), token.type(),
						ALL_TOKENIZERS));
			} else {
				addToQueue(new ArtifactToken(tokenText, token.startOffset(), token.endOffset(), token.type()));
			}
		}
	}

	/**
	 * Trims leading and trailing characters that are not letters or digits. For example,
	 * "(foo.bar);" starting at 10 gives skipStart 1 and skipEnd 8, so the result is "foo.bar"
	 * spanning 11 to 18.
	 */
	private ArtifactToken removeLeadingTrailingPuncation(ArtifactToken input) {
		String text = input.term();
		int length = text.length(), skipStart = 0, skipEnd = length;

		int offset = input.startOffset();
		for (; skipStart < length && !Character.isLetterOrDigit(text.charAt(skipStart)); skipStart++) {
			// do nothing
		}
		for (; skipEnd > 0 && !Character.isLetterOrDigit(text.charAt(skipEnd - 1)); skipEnd--) {
			// do nothing
		}
		// The input comes back unchanged when there is nothing to trim, or when it has no letter
		// or digit. Empty text also lands here, because skipStart and skipEnd are both 0.
		if ((skipStart <= 0 && skipEnd >= length) || skipStart >= skipEnd) {
			return input;
		}
		String newText = text.substring(skipStart, skipEnd);
		ArtifactToken token = new ArtifactToken(newText, offset + skipStart, offset + skipEnd);
		token.setType(input.type());
		return token;
	}

	private void addUnqualifiedMethodReferenceToken(String tokenString, int startOffset, String type) {
		ArtifactToken token = new ArtifactToken(tokenString, startOffset, startOffset + tokenString.length(), type);
		// Increment 0 puts the unqualified reference at the same position as the full method
		// reference queued just before it.
		token.setPositionIncrement(0);
		addToQueue(token);
	}
}
