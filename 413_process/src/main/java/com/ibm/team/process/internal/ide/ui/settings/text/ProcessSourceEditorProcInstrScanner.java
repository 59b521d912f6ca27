/*
 * Tokenizes text for processing instructions: everything from <? to ?> gets a
 * processing-instruction token, whitespace is matched by a whitespace rule, and all other text
 * gets a default text token. Both tokens are built from a color key and its _bold and _italic
 * variants, and adaptToPreferenceChange updates whichever token a changed key belongs to.
 */
package com.ibm.team.process.internal.ide.ui.settings.text;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.MultiLineRule;
import org.eclipse.jface.text.rules.Token;
import org.eclipse.jface.text.rules.WhitespaceRule;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.SWT;

public class ProcessSourceEditorProcInstrScanner extends AbstractEditorScanner {

	Token fProcInstructionToken = null;

	/**
	 * Constructor for ProcessSourceEditorProcInstrScanner.
	 */
	public ProcessSourceEditorProcInstrScanner() {
		super();

		List rules = new ArrayList();

		fProcInstructionToken = new Token(createTextAttribute("com.ibm.team.process.client.ui.editor.config.processingInstructionsColor",
				"com.ibm.team.process.client.ui.editor.config.processingInstructionsColor_bold",
				"com.ibm.team.process.client.ui.editor.config.processingInstructionsColor_italic"));
		// MultiLineRule lets one instruction span line breaks; rules are tried in list order, so
		// this one is tried before the whitespace rule.
		rules.add(new MultiLineRule("<?", "?>", fProcInstructionToken)); //$NON-NLS-1$ //$NON-NLS-2$

		rules.add(new WhitespaceRule(new WhitespaceDetector()));

		// setRules takes an array, so the list is copied into one sized to its contents.
		IRule[] result= new IRule[rules.size()];
		rules.toArray(result);
		setRules(result);

		Token normalXMLToken = new Token(createTextAttribute("com.ibm.team.process.client.ui.editor.config.textColor",
				"com.ibm.team.process.client.ui.editor.config.textColor_bold",
				"com.ibm.team.process.client.ui.editor.config.textColor_italic")); 

		// Text matched by no rule gets this token, which getTokenAffected later reads back through
		// fDefaultReturnToken.
		setDefaultReturnToken(normalXMLToken);
	}

	private Token getTokenAffected(PropertyChangeEvent event) {
		Token token;

		// Any key with this prefix, including its _bold and _italic variants, maps to the
		// instruction token; every other key, such as the textColor_italic key, maps to the
		// default token.
		if (event.getProperty().startsWith("com.ibm.team.process.client.ui.editor.config.processingInstructionsColor")) {
			token = fProcInstructionToken;
		} else {
			token = (Token) fDefaultReturnToken;
		}
		return token;
	}

	/**
	 * Keys outside the two prefixes are ignored. The suffix picks the change: a key ending in
	 * _bold goes to adaptToStyleChange with SWT.BOLD, _italic with SWT.ITALIC, and a bare key such
	 * as the textColor key goes to adaptToColorChange.
	 */
	public void adaptToPreferenceChange(PropertyChangeEvent event) {
		String property = event.getProperty();
		if (property.startsWith("com.ibm.team.process.client.ui.editor.config.textColor") ||
				property.startsWith("com.ibm.team.process.client.ui.editor.config.processingInstructionsColor")) {
			if (property.endsWith("_bold"))
				adaptToStyleChange(event, getTokenAffected(event), SWT.BOLD);
			else if (property.endsWith("_italic"))
				adaptToStyleChange(event, getTokenAffected(event), SWT.ITALIC);
			else
				adaptToColorChange(event, getTokenAffected(event));
		}
	}

}
