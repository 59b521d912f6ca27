/*
 * Escapes plain text into (X)HTML by running a Scanner over it with an ordered list of rules. At
 * each position the Scanner asks every rule in turn; the first rule that returns a string has
 * consumed its characters and supplies the output, and if none does, the raw character is copied.
 * Rules move through the text only by read and unread, and a rule that does not match must unread
 * what it read so the offset stays put. Callers call beginDocument, then text any number of times
 * to append, then getHTML.
 */
package com.ibm.team.rtc.foundation.web.text;

import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.JSConstants;
import com.ibm.jdojo.lang.annotations.Overload;

/**
 * Converts plain text to (X)HTML output.
 */
public class HTMLOutputHandler extends DojoObject {
	
	private static final String EMPTY_STRING= "";
	private String fXMLText;
    private Scanner fScanner;

	private static class Scanner extends DojoObject {
		private static final int EOF = -1;

		private final IRule[] _rules;
		private String _text;
		private int _offSet;
		
		public Scanner(IRule[] rules) {
			_rules = rules;
		}
		
		/**
		 * The offset advances even when EOF is returned, so every read, including one past the
		 * end, must be matched by an unread when a rule backs out.
		 */
		public int read() {
			try {
				return _offSet < _text.length() ? _text.charAt(_offSet) : EOF;
			} finally {
				++_offSet;
			}
		}		
		
		public void unread() {
			--_offSet;
		}
		
       /**
        * Resetting the offset and text here lets one Scanner serve repeated calls to text().
        */
       public String escapeText(String text) {
      	_offSet = 0;
       	_text = text;
			
       	String escaped = EMPTY_STRING;
			
       	while (true) {
       		String replacement= _getReplacement();
       		if (replacement != null) {
       			escaped = escaped.concat(replacement);
       		} else {
       			int ch = read();
       			if (ch == EOF) {
       				break;
       			}
       			escaped = escaped.concat(String.valueOf((char) ch));
       		}

       	}
       		
       	return escaped;
       }     
       
       /**
        * Rule order matters, because the first non-null replacement wins and later rules are not
        * asked.
        */
       private String _getReplacement() {
 		for (IRule rule : _rules) {
       		String replacement = rule.evaluate(this);
       		if (replacement != null) {
       			return replacement;
       		}
       	}
       	return null;
       }
	}
	
	public interface IRule {
		public String evaluate(Scanner scanner);
	}
		
	public static class LineDelimiterRule extends DojoObject implements IRule {

		private static final String BREAK_TAG = "<br/>";
		private static final String CANONICAL_BREAK_TAG = "<br></br>";

		private final String _breakTag;

		public LineDelimiterRule(boolean canonical) {
			this._breakTag = canonical ? CANONICAL_BREAK_TAG : BREAK_TAG;
		}
		
		public String evaluate(Scanner scanner) {
			int ch = scanner.read();
			if (ch == '\n'/* LF */)
				return _breakTag;
			// Both a CR LF pair and a lone CR give one break, so "a\r\nb" becomes "a<br/>b"; a
			// character after a lone CR is unread so it is scanned again.
			if (ch == '\r'/* CR */) {
				ch = scanner.read();
				if (ch != '\n')
					scanner.unread();
				return _breakTag;
			}
			scanner.unread();
			return null;
		}
	}

	
	public static class SpaceRule extends DojoObject implements IRule {

		private final static String ENTITY_REF_NBSP = "&nbsp;";//$NON-NLS-1$
		
		public String evaluate(Scanner scanner) {
			int ch = scanner.read();
			// Only a space followed by another space becomes &nbsp;, so the last space of a run
			// stays plain. Example: three spaces give "&nbsp;&nbsp; ".
			if (ch == ' ') {
				ch = scanner.read();
				scanner.unread();
				if (ch == ' ')
					return ENTITY_REF_NBSP;
			} 
			scanner.unread();
			return null;
		}
	}
	
	public static class EntityRule extends DojoObject implements IRule {

		private final static String CHARS = "<>&^~\"\t";//$NON-NLS-1$
		private final static String[] ENTITIES = {
			"&lt;",//$NON-NLS-1$
			"&gt;",//$NON-NLS-1$
			"&amp;",//$NON-NLS-1$
			"&circ;",//$NON-NLS-1$
			"&tilde;",//$NON-NLS-1$
			"&quot;",//$NON-NLS-1$
			"&#09;"//$NON-NLS-1$
		};

		public String evaluate(Scanner scanner) {
			int ch = scanner.read();
			// CHARS and ENTITIES match by position, so '&' at index 2 gives "&amp;"; EOF (-1) is
			// never found, so the rule backs out at the end.
			int index = CHARS.indexOf(ch);
			if (index > -1)
				return ENTITIES[index];
			scanner.unread();
			return null;
		}
	}

	@Overload
	public HTMLOutputHandler(boolean canonical) {
		this(canonical, (IRule[])JSConstants.VOID);
	}
	
	public HTMLOutputHandler(boolean canonical, IRule ... rules) {
		// If the rules are null or empty, the three default rules are used in this order.
		fScanner = new Scanner((rules != null && rules.length > 0) ? rules : new IRule[] {
			new LineDelimiterRule(canonical),	
			new SpaceRule(),
			new EntityRule()});
	}

	public void beginDocument() {
		// fXMLText has no value before this call, so text() needs it to run first; calling it
		// again discards earlier output.
		fXMLText = EMPTY_STRING;
	}

    public void text(String text) {
    	fXMLText = fXMLText.concat(fScanner.escapeText(text));
    }
    
    public String getHTML() {
    	return fXMLText;
    }
}
