package com.ibm.team.process.internal.ide.ui.settings.text;

import org.eclipse.jface.text.rules.ICharacterScanner;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.MultiLineRule;

/**
 * Check for embedded start tag characters.
 * 
 */
public class DocTypeRule extends MultiLineRule {
	
	/** Count of embedded tags characters. */
	private int fEmbeddedStart = 0;

	public DocTypeRule(IToken token) {
		super("<!DOCTYPE", ">", token); //$NON-NLS-1$//$NON-NLS-2$
	}
	
	/**
	 * Pairs each '<' inside the doctype with a later '>'. So "<!DOCTYPE a [<!ENTITY x>]>" ends at
	 * the last '>', not the first.
	 */
	protected boolean endSequenceDetected(ICharacterScanner scanner) {
		int c;
		while ((c = scanner.read()) != ICharacterScanner.EOF) {
			if (c == fEscapeCharacter) {
				// Skip escaped character
				scanner.read();
				continue;
			}
			if (c == '<') {
				// Assumed invalid start tag if another start tag character found in doc type tag
				// but do bump embedded count just in case.
				fEmbeddedStart++;
			} else if (c == '>') {
				if (fEmbeddedStart == 0) {
					return true;	// Found the actual end of this rule
				}
				fEmbeddedStart--;	// Able to pair off embedded start tag with end tag
			}
		}
		// Puts the EOF back so the scanner is left at the end of input.
		scanner.unread();	// Return the eof.
		return false;
	}
}
