package com.ibm.team.workitem.web.ui.internal.view.linkdetection;

public class URITextLinkDetector extends RegexTextLinkDetector {

    private static final String protocol = "[\\w\\.]"; //$NON-NLS-1$
    private static final String end = "[\\w=$~\\-*/]"; //$NON-NLS-1$
    private static final String any = "[\\w\\d-%=\\./?#&:()|\\{}\\[\\]@+~!$;,_]"; //$NON-NLS-1$
    private static final String PATTERN = "(((" + protocol + ")*://(" + any + ")*("  + end + "))|(www\\.(" + any + ")*\\.(" + any + ")*("  + end + ")))";
			    
    // Group in PATTERN holding a URL with a protocol
    private static final int COMPLETE_URL_GROUP = 2;

    // Group in PATTERN holding a URL starting with "www."
    private static final int WWW_URL_GROUP = 6;

    public String getPattern() {
        return PATTERN;
    }

    public String getUrl(String[] match) {
        if (match[COMPLETE_URL_GROUP] != null) {
            return match[COMPLETE_URL_GROUP];
        }
        return new StringBuilder("http://").append(match[WWW_URL_GROUP]).toString(); //$NON-NLS-1$
    }
    
    @Override
    protected boolean isResourceLink(String[] match) {
        return false;
    }

}
