/*
 * Finds @user mentions in plain text with one regular expression and turns each into a resource
 * link to the server's users path for the matched id.
 */
package com.ibm.team.workitem.web.ui.internal.view.linkdetection;

public class AtUserTextLinkDetector extends AbstractResourceTextLinkDetector {
	private static final String NOT_ALLOWED_IN_USERID = "\\s,<>():;{}\\[\\]'`*\u00A0"; //$NON-NLS-1$
	private static final String STOPPERS = ".!&%@\"" + NOT_ALLOWED_IN_USERID; //$NON-NLS-1$
	/**
	 * A mention has to start the text or follow a stopper or a hyphen. That leading character is
	 * captured as group 1 so it can be cut off the link later.
	 */
	private static final String BEFOREAT = "[" + STOPPERS + "\\-" + "]"; //$NON-NLS-1$ //$NON-NLS-2$
	private static final String NONSTOPPERS = "[^" + STOPPERS + "]"; //$NON-NLS-1$ //$NON-NLS-2$
	private static final String USERID_START_OR_END = "[^" + STOPPERS + "]"; //$NON-NLS-1$ //$NON-NLS-2$
	private static final String USERID_MIDDLE = "[^" + NOT_ALLOWED_IN_USERID + "]"; //$NON-NLS-1$ //$NON-NLS-2$

	private static final String SIMPLE_USERID = NONSTOPPERS + "+"; //$NON-NLS-1$

	private static final String COMPLEX_USERID = "(" + //$NON-NLS-1$
			USERID_START_OR_END +  USERID_MIDDLE + "+" + USERID_START_OR_END + ")"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

	private static final String USERID = "(" + 
	// Use the complex user ID format
	COMPLEX_USERID + 
	"|" + 
	// Or the simple user ID format
	SIMPLE_USERID + ")"; //$NON-NLS-1$

	private static final String PATTERN = "(^|" + BEFOREAT + ")" + "(@)" + USERID; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

	public AtUserTextLinkDetector(TextLinkDetectorContext context) {
		super(context);
	}

	@Override
	public String getUrl(String[] match) {
		return new StringBuilder(
					String.valueOf(this.getContext().rootURL)
				)
				.append("/users/") //$NON-NLS-1$
				.append(match[3])
				.toString();
	}

	@Override
	public String getPattern() {
		return PATTERN;
	}

	@Override
	protected DetectedLink _getLink(int index, String[] match) {
		// Group 1 is the character before the @, or empty at the start of the text; a match "
		// @bob" at index 2 gives index 3 and length 4, covering "@bob" only.
		int stopperLength = match[1].length();
		return new DetectedLink()
				.index(index + stopperLength)
				.length(match[0].length() - stopperLength)
				.url(this.getUrl(match))
				.isResourceLink(true);
	}
}
