package com.ibm.team.process.internal.ide.ui.settings.text;

import org.eclipse.jface.text.rules.ICharacterScanner;
import org.eclipse.jface.text.rules.IPredicateRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.MultiLineRule;
import org.eclipse.jface.text.rules.RuleBasedPartitionScanner;
import org.eclipse.jface.text.rules.Token;

/**
 * Splits the XML source of a process specification, customization or state into the partitions
 * the source editors color and assist: comments ("__xml_comment"), CDATA sections
 * ("__xml_cdata"), the document type ("__xml_dtd") and tags ("__xml_tag"), processing
 * instructions included. All other text is in the default partition.
 */
public class ProcessSourceEditorPartitionScanner extends RuleBasedPartitionScanner {

	public static final String XML_COMMENT = "__xml_comment"; //$NON-NLS-1$
	public static final String XML_CDATA = "__xml_cdata"; //$NON-NLS-1$
	public static final String XML_DTD = "__xml_dtd"; //$NON-NLS-1$
	public static final String XML_TAG = "__xml_tag"; //$NON-NLS-1$

	/**
	 * A tag, from "&lt;" to the first "&gt;" that is not inside a quoted attribute value.
	 */
	private static class TagRule extends MultiLineRule {

		TagRule(IToken token) {
			super("<", ">", token, (char) 0, true); //$NON-NLS-1$ //$NON-NLS-2$
		}

		protected boolean endSequenceDetected(ICharacterScanner scanner) {
			int quote = 0;
			int c;
			while ((c = scanner.read()) != ICharacterScanner.EOF) {
				if (quote != 0) {
					if (c == quote) {
						quote = 0;
					}
				} else if (c == '"' || c == '\'') {
					quote = c;
				} else if (c == '>') {
					return true;
				}
			}
			// An unterminated tag runs to the end of the document.
			return fBreaksOnEOF;
		}
	}

	public ProcessSourceEditorPartitionScanner() {
		// Comments, CDATA and the document type start with "<" as well, so they are tried first.
		setPredicateRules(new IPredicateRule[] {
				new MultiLineRule("<!--", "-->", new Token(XML_COMMENT), (char) 0, true), //$NON-NLS-1$ //$NON-NLS-2$
				new MultiLineRule("<![CDATA[", "]]>", new Token(XML_CDATA), (char) 0, true), //$NON-NLS-1$ //$NON-NLS-2$
				new DocTypeRule(new Token(XML_DTD)),
				new TagRule(new Token(XML_TAG)) });
	}
}
