package com.ibm.team.rtc.foundation.web.ui;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.CSSAttributeName;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.jazz.app.I18n;
import com.ibm.jdojo.jazz.app.I18n.TextDirection;
import com.ibm.jdojo.lang.DojoObject;
import com.ibm.jdojo.lang.ICallable;
import com.ibm.jdojo.lang.IJSFunction;
import com.ibm.jdojo.lang.JSConstants;
import com.ibm.jdojo.lang.annotations.Inline;
import com.ibm.jdojo.lang.annotations.Overload;
import com.ibm.jdojo.lang.annotations.Stub;
import com.ibm.jdojo.util.JSRegExp;
import com.ibm.jdojo.util.JSStrings;
import com.ibm.jdojo.util.NLS;
import com.ibm.team.rtc.foundation.web.EventSource;
import com.ibm.team.rtc.foundation.web.model.IBindable;

/**
 * BiDi utility methods for escaping Bidi characters.
 */
public class Bidi extends DojoObject {

	@Inline("\"\\u200e\"") // &lrm;
	public static final String LRM = "\u200e";
	@Inline("\"\\u200f\"") // &rlm;
	public static final String RLM = "\u200f";
	@Inline("\"\\u202a\"") // &lre;
	public static final String LRE = "\u202a";
	@Inline("\"\\u202b\"") // &rle;
	public static final String RLE = "\u202b";
	@Inline("\"\\u202d\"") // &lro;
	public static final String LRO = "\u202d";
	@Inline("\"\\u202e\"") // &rlo;
	public static final String RLO = "\u202e";
	@Inline("\"\\u202c\"") // &pdf;
	public static final String PDF = "\u202c";

	private static final String ltrCssClass = "com-ibm-team-rtc-foundation-web-ui-bidi-ltr"; //$NON-NLS-1$
	private static final String rtlCssClass = "com-ibm-team-rtc-foundation-web-ui-bidi-rtl"; //$NON-NLS-1$

	/**
	 * Toggles the CSS classes "com-ibm-team-rtc-foundation-web-ui-bidi-ltr"
	 * (for LTR content) and "com-ibm-team-rtc-foundation-web-ui-bidi-rtl" (for
	 * RTL content) depending on the text direction of text.
	 * 
	 * Only toggles the class names corresponding to the text's text
	 * direction, and it leaves the other class name alone.
	 * 
	 * @param element
	 *            Element on which the CSS classes are to be toggled.
	 * @param text
	 *            Text whose direction is to be analyzed in order to
	 *            determine if the element needs the ltr or the rtl CSS class.
	 */
	public static void toggle(HTMLElement element, String text) {
		// For the AUTO or NONE results, neither class is left set. A null text gives the widget
		// base direction.
		TextDirection t = direction(text);
		// The third argument forces an add or a remove, so each class is set or cleared every
		// time, whatever it was before.
		dojo.toggleClass(element, ltrCssClass, t == TextDirection.LTR);
		dojo.toggleClass(element, rtlCssClass, t == TextDirection.RTL);
	}

	/**
	 * Determines the bidi direction for rendering widget labels. Typically,
	 * that is determined by the global locale of the web application.
	 * 
	 * @return the bidi direction for rendering widget labels
	 */
	@Overload
	public static TextDirection direction() {
		// VOID must reach the null branch of direction(String). direction(String) calls this
		// method, so otherwise the two would recurse without end.
		return direction((String)JSConstants.VOID);
	}

	/**
	 * Determines if text is left to right or right to left.
	 * 
	 * If the widget base text direction is not AUTO, it is returned. If it is
	 * AUTO, the text is scanned: the first bidi character gives RTL, the first
	 * Latin letter gives LTR, and otherwise the document's direction is
	 * returned.
	 * 
	 * @param text
	 *            The text value.
	 * @return the bidi direction  for rendering widget labels
	 */
	public static TextDirection direction(String text) {
		// The widget base direction is returned as is here, so direction() and direction(null) can
		// yield AUTO.
		if (text == null) {
			return I18n.getWidgetBaseTextDir();
		}
		TextDirection dir = direction();
		if (dir != TextDirection.AUTO) {
			return dir;
		}
		// This is the fallback when no strong character is found, and it can be NONE. Empty text
		// always ends with this value.
		dir = _documentDirection();
		// The first strong character decides. "12 abc" gives LTR because digits match neither
		// test.
		for (int i = 0; i < text.length(); i++) {
			
			// scan for bidi and Latin characters
			int c = JSStrings.charCodeAt(text, i);
			// charCodeAt yields UTF-16 units, so characters above 65535 arrive as surrogates and
			// never match either range.
			if (_isBidiCharacter(c)) {
				return TextDirection.RTL;
			}
			if (_isLatinCharacter(c)) {
				return TextDirection.LTR;
			}
		}
		return dir;
	}

	/**
	 * Applies LRE/RLE/PDF as appropriate to display text with the correct
	 * direction on LTR or RTL historically logical text blocks.
	 * 
	 * @param text
	 *            The text to display after applying bidi escapes
	 * @return the supplied text with the appropriate BIDI LTR/RTL escapes
	 */
	@Overload
	public static String forDisplay(String text) {
		// VOID leaves userInput null, which forDisplay(String, Boolean) treats as true.
		return forDisplay(text, (Boolean)JSConstants.VOID);
	}

	/**
	 * Applies LRE/RLE/PDF as appropriate to display text with the correct
	 * direction on LTR or RTL historically logical text blocks.
	 * 
	 * @param text
	 *            The text to display after applying bidi escapes
	 * @param userInput
	 *            Set to true if this value is user input, and hence requires
	 *            bidi encoding; false returns the text unchanged. If omitted,
	 *            this value defaults to true
	 * @return the supplied text with the appropriate BIDI LTR/RTL escapes
	 */
	public static String forDisplay(String text, Boolean userInput) {
		if (text == null) {
			throw new RuntimeException("text argument must not be null");
		}
		// Both null and an omitted argument mean user input.
		boolean uInput = (userInput != null) ? userInput : true;

		if (!uInput) {
			return text;
		}
		// The direction is read before clearing. The cleared characters lie outside both scanned
		// ranges, so the order does not change the result.
		TextDirection dir = direction(text);
		// Existing LRE/RLE/PDF marks are stripped so that text which was already wrapped is not
		// embedded twice.
		text = clear(text);

		if (dir == TextDirection.LTR) {
			return LRE + text + PDF;
		} else if (dir == TextDirection.RTL) {
			return RLE + text + PDF;
		} else {
			// For NONE or AUTO the text comes back without its marks but without a new wrap.
			return text;
		}
	}

	/**
	 * Applies LRE/RLE/PDF to textual bindings in a pattern string, and applies
	 * the bindings to the pattern
	 * 
	 * @param pattern
	 *            The pattern
	 * @param firstBinding
	 *            The first binding for the pattern
	 * @param otherBindings
	 *            The rest of the bindings of the pattern
	 * @return A string with appropriate bidirectional markers inserted, and the
	 *         binding string parameters inserted into the {?} placeholder
	 *         positions in the pattern
	 */
	public static String bind(String pattern, String firstBinding, String... otherBindings) {
		// Slot 0 holds firstBinding, and the rest are shifted by one. Every binding goes through
		// forDisplay, so a null binding throws, while the pattern itself is not wrapped.
		String[] bindings = new String[otherBindings.length + 1];

		bindings[0] = forDisplay(firstBinding);
		for (int i = 0; i < otherBindings.length; i++)
			bindings[i + 1] = forDisplay(otherBindings[i]);

		return NLS.bind(pattern, bindings);
	}

	/**
	 * Removes all the BIDI control characters from the string.
	 * 
	 * @param text
	 *            The text whose Bidi control characters are to be removed.
	 * @return The text with all its Bidi control characters removed.
	 */
	public static String clear(String text) {
		// The "g" flag removes every occurrence. LRO and RLO are not in the class and are kept.
		return JSStrings.replace(text, new JSRegExp("[" + LRM + RLM + LRE + RLE + PDF + "]", "g"), "");
	}

	/**
	 * Determines the document's text direction.
	 * 
	 * @return One of the values of the TextDirection constants; one of LTR, RTL or
	 *         NONE.
	 */
	private static TextDirection _documentDirection() {
		
		// get the document's text direction
		String direction = dojo.style(dojo.body(), CSSAttributeName.DIRECTION);
		// Any other style value, including an empty one, yields NONE.
		if (direction == String.valueOf(TextDirection.RTL)) {
			return TextDirection.RTL;
		} else if (direction == String.valueOf(TextDirection.LTR)) {
			return TextDirection.LTR;
		} else {
			return TextDirection.NONE;
		}
	}

	/**
	 * Determines if the character is a bidi. It does not include Latin or Latin
	 * extended characters.
	 * 
	 * @param c
	 *            The code of which to check.
	 * @return A boolean value; true if the code is bidi and false otherwise.
	 */
	private static boolean _isBidiCharacter(int c) {
		// Code units 1632 to 1785 and 65024 to 65135 fall between these ranges and never decide
		// the direction.
		return ((c >= 1488 && c <= 1535) || (c >= 1536 && c <= 1631) || (c >= 1786 && c <= 2047) || (c >= 64336 && c <= 65023)
				|| (c >= 65136 && c <= 65276));
	}
	
	/**
	 * Determines if the character is a basic Latin letter (A-Z or a-z).
	 * 
	 * @param c
	 *            Latin character
	 * @return <tt>true</tt> if the character is a latin character,
	 *         <tt>false</tt> otherwise
	 */
	private static boolean _isLatinCharacter(int c) {
		// Only ASCII A-Z (65-90) and a-z (97-122) count. Accented Latin letters do not decide the
		// direction.
		return ((c > 64 && c < 91) || (c > 96 && c < 123));
	}

	/**
	 * This is one shared, read-only view of the widget base text direction.
	 */
	public static final IBindable<TextDirection> textDirection = new BidiBindable();

	static class BidiBindable extends DojoObject implements IBindable<TextDirection> {
		EventSource<Void> _eventSource;

		private BidiBindable() {
		}

		@Override
		public void setValue(TextDirection t) {
			// The direction can only be read through this bindable.
			throw new com.ibm.jdojox.util.UnsupportedOperationException("Cannot set Bidi text direction over this bindable");
		}

		@Override
		public EventSource<Void> onChanged() {
			// The source is created on the first call only, so later calls share one topic
			// subscription. That subscription is never removed.
			if (_eventSource == null) {
				_eventSource = new EventSource<Void>();
				dojo.subscribe("bidiStorageChanged", null, new dojo.ITopicListener() {
					public void topicInvoked(Object... args) {
						// No payload is sent. Listeners must call getValue() for the new
						// direction.
						_eventSource.fire(null);
					}
				});
			}
			return _eventSource;
		}

		@Override
		public TextDirection getValue() {
			// This may be AUTO, and it is not resolved against any text.
			return I18n.getWidgetBaseTextDir();
		}

	}

	public interface IRenderFunction extends IJSFunction {
		void render();
	}

	@Stub
	private static class StaticInitializer {
		@Inline("(${initializer})()")
		public static native Void initialize(ICallable<Void, RuntimeException> initializer);
	}
}
