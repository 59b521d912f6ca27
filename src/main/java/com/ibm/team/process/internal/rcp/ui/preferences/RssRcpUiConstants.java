package com.ibm.team.process.internal.rcp.ui.preferences;

public class RssRcpUiConstants {
    
    /*
     * Hidden constructor to prevent instantiation.
     */
    private RssRcpUiConstants() {
        //prevent instantiation
    }
    
    /**
     * Boolean preference key. Its default of true is registered in RssUiPreferencePage.init.
     */
    public static final String RSS_FEED_ACCURATE = "rss_feed_accurate"; //$NON-NLS-1
}
