package com.ibm.team.foundation.common;

import java.util.regex.Pattern;

/**
 * Detects absolute URIs of the schemes that links use (http, https, ftp, file, news and the like:
 * the scheme, "://" and the rest of the URI) in plain text or in the text of rich content. The
 * scheme is found even where the text glues it to the word before it. A match ends before
 * trailing punctuation such as a closing period or comma, and never takes in quotes or angle
 * brackets, so URIs inside markup attributes come out bare.
 */
public class URILinkDetector {

	private static final String SCHEME = "(?i:https?|s?ftp|ftps|file|news|nntp|telnet)"; //$NON-NLS-1$
	private static final String BODY = "[\\w\\-.~%!$&*+,;=:@/?#\\[\\]()]*"; //$NON-NLS-1$
	private static final String LAST = "[\\w\\-~$&*+=@/#]"; //$NON-NLS-1$

	private static final Pattern URI_PATTERN = Pattern.compile(SCHEME + "://" + BODY + LAST); //$NON-NLS-1$

	/**
	 * @return the pattern whose whole match is one URI
	 */
	protected Pattern getPattern() {
		return URI_PATTERN;
	}
}
