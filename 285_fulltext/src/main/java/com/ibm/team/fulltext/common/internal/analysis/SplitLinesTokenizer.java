/*
 * Lucene tokenizer that emits each non-empty line of the input as a single token, reading the
 * input in 1024-character chunks. fBufferIndex and fDataLen persist between calls, so a line that
 * spans two reads is joined.
 */
package com.ibm.team.fulltext.common.internal.analysis;

import java.io.IOException;

import org.apache.lucene.analysis.Tokenizer;

public final class SplitLinesTokenizer extends Tokenizer {

	private static final int IO_BUFFER_SIZE = 1024;

	private final StringBuilder fBuffer = new StringBuilder();
	private final char[] fIoBuffer = new char[IO_BUFFER_SIZE];
	private int fBufferIndex;
	private int fDataLen;

	private ArtifactAttribute attribute = ArtifactAttributeImpl.addAttributeToStream(this);

	public boolean incrementToken() throws IOException {
		fBuffer.setLength(0);
		char c;
		while (true) {
			if (fBufferIndex >= fDataLen) {
				fDataLen = input.read(fIoBuffer);
				fBufferIndex = 0;
			}
			// At end of input a pending partial line is still emitted; only an empty buffer ends
			// the stream.
			if (fDataLen == -1) {
				if (fBuffer.length() > 0) {
					break;
				} else
					return false;
			}

			// Breaking only when characters were collected skips empty lines, so "ab\r\n\r\ncd"
			// yields just "ab" and "cd".
			c = fIoBuffer[fBufferIndex++];
			if (isTokenChar(c)) {               // if it's a token char
				fBuffer.append(c);
			} else if (fBuffer.length() > 0)    // at line break w/ chars
				break;                            // return 'em
		}

		attribute.setTermBuffer(fBuffer.toString());
		// Offsets are relative to the line (0 to its length), not positions in the whole input.
		attribute.setOffset(0, fBuffer.length());
		attribute.setType("word"); //$NON-NLS-1$
		return true;
	}
	
	private boolean isTokenChar(char c) {
		return c != '\n' && c != '\r';
	}
}
