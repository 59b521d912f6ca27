/*
 * Decides whether a proposal fits the typed input. It accepts a case-insensitive prefix match or a
 * camel-case hump match, which is compiled once as a regular expression in the constructor. Null
 * or empty input accepts everything.
 */
package com.ibm.team.apt.internal.ide.ui.common.quickquery;

import java.util.regex.Pattern;

public class ProposalMatcher {

	private final Pattern fCamelCasePattern;
	private final String fLowerCaseInput;
	
	public ProposalMatcher(String input) {
		String lowerCaseInput = null;
		Pattern camelCasePattern = null;
		if(input != null && input.length() > 0) {
			StringBuilder camelCaseRegExBuilder = new StringBuilder();
			for (int i = 0; i < input.length(); i++) {
				int start = i;
				// group the camel humps
				do {
					i++;
				} while (i < input.length() && Character.isLowerCase(input.charAt(i)));
				// For input "ImA" the humps are "Im" and "A", giving \QIm\E[^A-Z]*\QA\E[^A-Z]*.*,
				// which matches "ImportAction". The i-- undoes the overshoot so the for loop's i++
				// lands on the next hump.
				camelCaseRegExBuilder.append(Pattern.quote(input.substring(start, i--)));
				camelCaseRegExBuilder.append("[^A-Z]*"); //$NON-NLS-1$
			}
			camelCaseRegExBuilder.append(".*"); //$NON-NLS-1$
			camelCasePattern = Pattern.compile(camelCaseRegExBuilder.toString());
			lowerCaseInput = input.toLowerCase(); 
		}
		fCamelCasePattern = camelCasePattern;
		fLowerCaseInput = lowerCaseInput;
	}
	
	public boolean matches(String proposal) {
		if(fLowerCaseInput == null) {
			// accept everything
			return true;
		}
		// Case insensitive startsWith
		if(proposal.toLowerCase().startsWith(fLowerCaseInput)) {
			return true;
		}
		// Match camelcase
		return fCamelCasePattern.matcher(proposal).matches();
	}
	
}
