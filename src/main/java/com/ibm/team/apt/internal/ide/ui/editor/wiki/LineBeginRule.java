package com.ibm.team.apt.internal.ide.ui.editor.wiki;

import org.eclipse.jface.text.rules.ICharacterScanner;
import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.Token;

/**
 * A rule for detecting runs of a character that must start at the beginning
 * of the line.
 */
public final class LineBeginRule implements IRule {

	/** The rule's token to be returned on success */
	private final IToken fToken;
	/** The character to be detected by this rule starting from the beginning of the line */
	private final char fCh;
	/** The maximum number of characters consumed on success */
	private final int fLen;

	/**
	 * Creates a rule which, when a run of the specified character is detected
	 * at the beginning of a line, returns the specified token.
	 *
	 * @param ch the character to detect
	 * @param len the maximum number of characters to consume
	 * @param token the token to return on success
	 */
	LineBeginRule(char ch, int len, IToken token) {
		fCh= ch;
		fLen= len;
		fToken= token;
	}

	public IToken evaluate(ICharacterScanner scanner) {
		// Matches only at column 0. Anywhere else nothing is read, so the scanner is left as it
		// was.
		if (scanner.getColumn() != 0) {
			return Token.UNDEFINED;
		}

		int len= len(scanner);
		if (len > 0) { // valid line detected
			// give back the characters beyond the maximum length
			while (len > fLen) {
				scanner.unread();
				len--;
			}
			return fToken;
		}

		return Token.UNDEFINED;
	}

	/**
	 * Counts consecutive fCh characters, one recursive call per character. The first other
	 * character is unread. EOF is not, because read() consumed nothing.
	 */
	private int len(ICharacterScanner scanner) {
		int c= scanner.read();
		if (c == fCh) {
			return 1 + len(scanner);
		} else if (c != ICharacterScanner.EOF) {
			scanner.unread();
		}
		return 0;
	}
}
