/*
 * Finds @user mentions in text and turns each into a user link under the context's root URL.
 * getPattern supplies one regular expression with two alternatives: a quoted name that may contain
 * spaces, and an unquoted name. The match array it yields is read by _getLink, which drops the
 * leading delimiter character so the link begins at the @. It is also read by getUrl, which takes
 * the name from whichever alternative matched.
 */
package com.ibm.team.workitem.web.ui.internal.view.linkdetection;

import com.ibm.jdojo.lang.reflection.Undefined;

public class AtUserTextLinkDetector extends AbstractResourceTextLinkDetector {
	/**
	 * Group indexes into MIXED_PATTERN: the unquoted alternative comes second, so its prefix, @
	 * and name groups are 4, 5 and 6, with 7 being the inner complex name.
	 */
	private static final int BEFORE_AT_GROUP = 4;
	private static final int USERNAME_GROUP = 6;
	
	/**
	 * The quoted alternative comes first, giving prefix 1, @ 2 and name 3, where group 3 excludes
	 * the quotes.
	 */
	private static final int BEFORE_AT_GROUP_WITH_QUOTES = 1;
	private static final int USERNAME_GROUP_WITH_QUOTES = 3;
	
    @SuppressWarnings("nls")
    public static final String DBCS_NOT_ALLOWED_IN_USERID = "\u3002\u3001\uff1c\uff1e\uff08\uff09\uff1a\uff1b\uff5b\uff5d\uff3c\uff3b\uff3d\u2019\u2018\uff0a\uff0c\uff0d\uff0e"; //$NON-NLS-1$
    
    @SuppressWarnings("nls")
    private static final String NOT_ALLOWED_IN_USERID = "\\s,<>():;{}\\[\\]'`*\u00A0"; //$NON-NLS-1$
    /**
     * Stop characters may neither precede nor end an unquoted name; STOPPERS adds them to the
     * characters that are forbidden anywhere in a name.
     */
    private static final String STOPPERS = ".!&%@\"" + NOT_ALLOWED_IN_USERID + DBCS_NOT_ALLOWED_IN_USERID; //$NON-NLS-1$
    
    @SuppressWarnings("nls")
    private static final String BEFOREAT = "[" + STOPPERS + "\\-]"; //$NON-NLS-1$ //$NON-NLS-2$
    private static final String NONSTOPPERS = "[^" + STOPPERS + "]"; //$NON-NLS-1$ //$NON-NLS-2$
    private static final String USERID_START_OR_END = "[^" + STOPPERS + "]"; //$NON-NLS-1$ //$NON-NLS-2$
    /**
     * Middle characters exclude only the forbidden set, so dots and other stoppers may sit inside
     * a name.
     */
    private static final String USERID_MIDDLE = "[^" + NOT_ALLOWED_IN_USERID + DBCS_NOT_ALLOWED_IN_USERID + "]"; //$NON-NLS-1$ //$NON-NLS-2$
    
    private static final String SIMPLE_USERID = USERID_START_OR_END + "+"; //$NON-NLS-1$
    private static final String COMPLEX_USERID = "(" +    //$NON-NLS-1$
    	USERID_START_OR_END +
    	USERID_MIDDLE + "+" +  //$NON-NLS-1$
    	USERID_START_OR_END +
    	")"; //$NON-NLS-1$
	
	@SuppressWarnings("nls")
	private static final String USERID = "(" + COMPLEX_USERID + "|" + SIMPLE_USERID + ")";
    /**
     * The @ must open the text or follow a stopper or hyphen, so "a@b" matches nothing here.
     */
    private static final String USERID_PATTERN = "(^|" + BEFOREAT + ")(@)" + USERID; //$NON-NLS-1$ //$NON-NLS-2$

    /**
     * Userid with spaces are only contained in quotes. We don't need to worry about @
     * in the middle of the name, since they must be quoted
     */
    @SuppressWarnings("nls")
    private static final String DELIMITER_WITHSPACES = "\\\""; //$NON-NLS-1$
	
    @SuppressWarnings("nls")
    private static final String NOT_ALLOWED_IN_USERID_WITHSPACES = ",<>():;{}\\[\\]'`*" + DELIMITER_WITHSPACES; //$NON-NLS-1$
    private static final String STOPPERS_WITHSPACES = ".!&%@\"" + NOT_ALLOWED_IN_USERID_WITHSPACES + DBCS_NOT_ALLOWED_IN_USERID; //$NON-NLS-1$
    @SuppressWarnings("nls")
    private static final String BEFOREAT_WITHSPACES = "[" + STOPPERS_WITHSPACES + "\\s\u00A0\\-]"; //$NON-NLS-1$ //$NON-NLS-2$
    private static final String NONSTOPPERS_WITHSPACES = "[^" + STOPPERS_WITHSPACES + "]"; //$NON-NLS-1$ //$NON-NLS-2$
    private static final String USERID_START_OR_END_WITHSPACES = "[^" + STOPPERS_WITHSPACES + "]"; //$NON-NLS-1$ //$NON-NLS-2$
    private static final String USERID_MIDDLE_WITHSPACES = "[^" + NOT_ALLOWED_IN_USERID_WITHSPACES + DBCS_NOT_ALLOWED_IN_USERID + "]"; //$NON-NLS-1$ //$NON-NLS-2$
    
    private static final String COMPLEX_USERID_WITHSPACES = DELIMITER_WITHSPACES +
    	"(" +  //$NON-NLS-1$
    	USERID_START_OR_END_WITHSPACES +
    	USERID_MIDDLE_WITHSPACES + "+" +  //$NON-NLS-1$
    	USERID_START_OR_END_WITHSPACES +
    	")" + DELIMITER_WITHSPACES; //$NON-NLS-1$
	
	private static final String USERID_WITHSPACES = COMPLEX_USERID_WITHSPACES;
    /**
     * The prefix group may be empty, so a quoted name right after any character also matches.
     */
    private static final String USERIDWITHSPACES_PATTERN = "(|" + BEFOREAT_WITHSPACES + ")(@)" + USERID_WITHSPACES; //$NON-NLS-1$ //$NON-NLS-2$
    
    private static final String MIXED_PATTERN = "(?:" + USERIDWITHSPACES_PATTERN + "|" + USERID_PATTERN + ")";
    
	public AtUserTextLinkDetector(TextLinkDetectorContext context) {
		super(context);
	}

	/**
	 * The groups of the alternative that did not match are undefined, so whichever name group is
	 * defined decides the name used.
	 */
	public String getUrl(String[] match) {
		return getContext().rootURL + "/users/" + (Undefined.isDefined(match[USERNAME_GROUP]) ? match[USERNAME_GROUP] : match[USERNAME_GROUP_WITH_QUOTES]); // $NON-NLS-1$
	}

	@Override
	public String getPattern() {
		return MIXED_PATTERN;
	}

	@Override
	protected DetectedLink _getLink(int index, String[] match) {
		// Example: " @bob" found at index 2 has a one-character prefix, giving a link at index 3
		// with length 4 that covers "@bob".
		int stopperLength = Undefined.isDefined(match[BEFORE_AT_GROUP]) ? match[BEFORE_AT_GROUP].length() : match[BEFORE_AT_GROUP_WITH_QUOTES].length(); 
		return new DetectedLink().index(index + stopperLength).length(match[0].length() - stopperLength).url(getUrl(match)).isResourceLink(true);
	}
}
