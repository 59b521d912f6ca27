/*
 * Finds email addresses with a regex and links them as mailto URLs. getUrl URI-encodes the whole
 * match, and isResourceLink returns false, so they never get resource-link handling.
 */
package com.ibm.team.workitem.web.ui.internal.view.linkdetection;

import com.ibm.jdojo.dom.BrowserEnvironment;

public class EmailTextLinkDetector extends RegexTextLinkDetector {
	private final static String start = "[\\w-/?#&+'`~!$%*|^{}\u003D]",
			any = "[\\w-/?#&+'`~!$%*|^{}\u003D\\.]",
			host = "[\\w-]",
			PATTERN = "((("+start+")("+any+")*)(@((("+host+")+)\\.)+(\\w+)))";
	
	public String getPattern() {
		return PATTERN;
	}
	
	public String getUrl(String[] matches) {
		return "mailto:"+BrowserEnvironment.encodeURI(matches[0]);
	}
	
	protected boolean isResourceLink(String[] matches) {
		return false;
	}
}
