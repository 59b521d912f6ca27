/*
 * Holds localized strings for the wiki compare UI. The static block fills each public field from
 * the messages bundle whose key matches the field name.
 */
package com.ibm.team.apt.internal.ide.ui.editor.wiki.compare;

import org.eclipse.osgi.util.NLS;

/**
 * Messages for wiki comparisons
 * 
 */
public class Messages extends NLS {

    private static final String BUNDLE_NAME = "com.ibm.team.apt.internal.ide.ui.editor.wiki.compare.messages"; //$NON-NLS-1$
    
    public static String WikiCompareEditorInput_LEFT_LOCAL;
    public static String WikiCompareEditorInput_RIGHT_SERVER;
    public static String WikiCompareEditorInput_MONITOR_COMPARE_PAGES;
    public static String WikiCompareEditorInput_TITLE;
    
    static {
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    private Messages() {
    }

}
