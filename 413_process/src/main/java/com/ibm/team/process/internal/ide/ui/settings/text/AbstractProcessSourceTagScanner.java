package com.ibm.team.process.internal.ide.ui.settings.text;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.IWordDetector;
import org.eclipse.jface.text.rules.MultiLineRule;
import org.eclipse.jface.text.rules.SingleLineRule;
import org.eclipse.jface.text.rules.Token;
import org.eclipse.jface.text.rules.WhitespaceRule;
import org.eclipse.jface.util.PropertyChangeEvent;

/**
 * A rule-based scanner that can be used to partition XML documents.
 * 
 * 
 * 
 */
public abstract class AbstractProcessSourceTagScanner extends AbstractEditorScanner {

	/**
	 * The colors and fonts use by the tags.
	 */
	private Map fTokenMap = new HashMap();

	/**
	 * Create the tag scanner to use the default tag color properties.
	 */
	public AbstractProcessSourceTagScanner() {
		// Same key as IProcessSourceEditorColorConstants.TAG_COLOR.
		this("com.ibm.team.process.client.ui.editor.config.tagsColor"); //$NON-NLS-1$
	}

	/**
	 * Create the tag scanner to use the specified tag color property as default.
	 * 
	 * @param tagColorPrefId -	name of the preference name to be used for the default color.
	 * 							Note that the bold and italic preference values are derived from this setting.
	 * 							They will be <tagColorPreId> + "_bold" and <tagColorPreId> + "_italic".
	 */
	public AbstractProcessSourceTagScanner(String tagColorPrefId) {
		// This must come first because the tag name rule below is built with fDefaultReturnToken.
		// createToken also registers the key, so preference changes restyle the default token.
		setDefaultReturnToken(createToken(tagColorPrefId));
		
		Token stringToken = createToken("com.ibm.team.process.client.ui.editor.config.constantStringsColor"); //$NON-NLS-1$
		// Rules are tried in this order and the first match wins, so quoted values are consumed
		// before the tag name rule sees them. Double-quoted strings may span lines and
		// single-quoted ones may not. A backslash escapes the closing quote.
		IRule[] rules = new IRule[4];
		
		// Add rule for double quotes
		rules[0] = new MultiLineRule("\"", "\"", stringToken, '\\'); //$NON-NLS-1$ //$NON-NLS-2$

		// Add a rule for single quotes
		rules[1] = new SingleLineRule("'", "'", stringToken, '\\'); //$NON-NLS-1$ //$NON-NLS-2$
		
		// Add generic whitespace rule.
		rules[2] = new WhitespaceRule(new WhitespaceDetector());

		// Names start with a letter, '_' or ':' and continue with letters, digits, '-' or '.'.
		TagNameRule tagNameRule = new TagNameRule(new IWordDetector() {
			public boolean isWordStart(char c) {
				return Character.isLetter(c) || c == '_' || c == ':';
			}
			public boolean isWordPart(char c) {
				return Character.isLetterOrDigit(c) || c == '-' || c == '.';
			}
		}, fDefaultReturnToken);
		// This is called from the constructor before subclass field initializers run, so overrides
		// must not depend on subclass instance fields.
		initializeTagNameRule(tagNameRule);
		rules[3] = tagNameRule;
		setRules(rules);
	}

	/**
	 * Initialize the tag name rule to be used for processing.
	 * 
	 * @param tagNameRule
	 */
	protected abstract void initializeTagNameRule(TagNameRule tagNameRule);

	/**
	 * Create the token for the project source editor for the given preference.
	 * 
	 * @param colorPrefId -	also used for the bold and italic preference but in this case _bold and _italic
	 * 						will be appended to the color preference id to create the respective bold and
	 * 						italic preference id values.
	 * @return Token - the new color token with the text attribute from the preferences.
	 */
	protected Token createToken(String colorPrefId) {
		// Registering the same key again replaces the map entry, and only the latest token then
		// follows preference changes.
		Token newToken = new Token(createTextAttribute(colorPrefId, colorPrefId + "_bold", colorPrefId + "_italic")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		fTokenMap.put(colorPrefId, newToken);
		return newToken;
	}

	/**
	 * Process the change event. Change is based on one of the multiple preferences that may have been
	 * combined together before applying the final token value.
	 * 
	 * @param event - the preference change event being notified.
	 */
 	public void adaptToPreferenceChange(PropertyChangeEvent event) {
		String property= event.getProperty();		
		// Changes to keys that no token was created for are ignored.
		if (isUsedColorPref(property)) {
		 	if (property.endsWith("_bold")) { //$NON-NLS-1$
				adaptToStyleChange(event, getTokenAffected(event), 1);
			} else if (property.endsWith("_italic")) { //$NON-NLS-1$
				adaptToStyleChange(event, getTokenAffected(event), 2);
			} else {
				adaptToColorChange(event, getTokenAffected(event));
			}
		}
	}

	/**
	 * Determine if the property change event specified a preference change that was tracked by this editor.
	 * 
	 * @param pref - the preference name to check if we care about.
	 * @return boolean - <code>true</code> if the preference name is used by this scanner; <code>false</code> otherwise.
	 */
	private boolean isUsedColorPref(String pref) {
		// Strips the 5-character "_bold" or 7-character "_italic" suffix, so "x.tagsColor_bold"
		// checks "x.tagsColor".
		if (pref.endsWith("_bold")) { //$NON-NLS-1$
			return fTokenMap.containsKey(pref.substring(0, pref.length() - 5));
		} else if (pref.endsWith("_italic")) { //$NON-NLS-1$
			return fTokenMap.containsKey(pref.substring(0, pref.length() - 7));
		}
		return fTokenMap.containsKey(pref);
	}

	/**
	 * Get the token which is affected by this property change event.
	 * 
	 * @param event - the property change event.
	 * @return Token - the token being used by the scanner that has changed for this scanner.
	 */
	private Token getTokenAffected(PropertyChangeEvent event) {
		// Uses the same suffix stripping as isUsedColorPref. It returns null for unknown keys,
		// which adaptToPreferenceChange rules out first.
		String property = event.getProperty();
		if (property.endsWith("_bold")) { //$NON-NLS-1$
			return (Token)fTokenMap.get(property.substring(0, property.length() - 5));
		} else if (property.endsWith("_italic")) { //$NON-NLS-1$
			return (Token)fTokenMap.get(property.substring(0, property.length() - 7));
		}
		return (Token)fTokenMap.get(property);
	}
}
