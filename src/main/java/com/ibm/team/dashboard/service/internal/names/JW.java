/*
 * Constants for the widget XML namespace: a namespace string and prefix, paired local names, and
 * public URIs built from them. Each *_NAME string is appended to NAMESPACE_NAME once, when the
 * class is initialized, to fill the matching URI field. Code that reads a URI field relies on that
 * initialization having succeeded, since a failure leaves fields null rather than throwing.
 */
package com.ibm.team.dashboard.service.internal.names;

import java.net.URI;
import java.net.URISyntaxException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class JW {
    /**
     * Ends with a slash, so every URI is the namespace followed directly by one local name.
     */
    public static final String  NAMESPACE_NAME = "http://galbenia.net/xmlns/prod/jazz/widget/1.0/"; //$NON-NLS-1$
    
    public static final String  PREFIX         = "jw";  //$NON-NLS-1$

    /**
     * Each local name here has a URI field of the same stem below. Case is significant, so pairs
     * such as Column and columns, or Layout and layout, yield distinct URIs.
     */
    public static final String  COLLAPSED_NAME        = "collapsed"; //$NON-NLS-1$
    public static final String  COLUMN_NAME         = "Column"; //$NON-NLS-1$
    public static final String  COLUMNS_NAME        = "columns"; //$NON-NLS-1$
    public static final String CUSTOM_TITLE_NAME = "customTitle"; //$NON-NLS-1$
    public static final String DATA_NAME = "data"; //$NON-NLS-1$
    public static final String  DEFINITION_NAME        = "definition"; //$NON-NLS-1$
    public static final String ICON_NAME = "icon"; //$NON-NLS-1$
    /**
     * This differs from LAYOUT_RESOURCE_NAME only by the capital letter; the two are kept apart as
     * separate URIs.
     */
    public static final String LAYOUT_PROPERTY_NAME = "layout"; //$NON-NLS-1$
    public static final String LAYOUT_RESOURCE_NAME = "Layout"; //$NON-NLS-1$
    public static final String  LAYOUT_DATA_NAME       = "LayoutData"; //$NON-NLS-1$
    public static final String MEMENTO_NAME = "memento"; //$NON-NLS-1$
    public static final String  NAME_NAME        = "name"; //$NON-NLS-1$
    public static final String  PAGE_NAME         = "Page"; //$NON-NLS-1$
    public static final String  PAGES_NAME        = "pages"; //$NON-NLS-1$
    public static final String PREFERENCE_NAME = "Preference"; //$NON-NLS-1$
    public static final String  PREFERENCES_NAME       = "preferences"; //$NON-NLS-1$
    public static final String SHOW_BACKGROUND_NAME = "showBackground"; //$NON-NLS-1$
    public static final String TRIM_NAME = "trim"; //$NON-NLS-1$
    public static final String VALUE_NAME = "value"; //$NON-NLS-1$
    public static final String  WIDGET_NAME       = "Widget"; //$NON-NLS-1$
    public static final String  WIDGETS_NAME        = "widgets"; //$NON-NLS-1$
    public static final String  WIDTH_NAME         = "width"; //$NON-NLS-1$
    
    /**
     * These are mutable public statics that start null; only the static initializer assigns them.
     */
    public static URI           COLLAPSED      = null;
    public static URI           COLUMN      = null;
    public static URI           COLUMNS      = null;
    public static URI CUSTOM_TITLE = null;
    public static URI DATA = null;
    public static URI DEFINITION = null;
    public static URI ICON = null;
    public static URI LAYOUT_PROPERTY = null;
    public static URI LAYOUT_RESOURCE = null;
    public static URI LAYOUT_DATA = null;
    public static URI MEMENTO = null;
    public static URI NAME = null;
    public static URI           PAGE      = null;
    public static URI           PAGES      = null;
    public static URI PREFERENCE = null;
    public static URI PREFERENCES = null;
    public static URI SHOW_BACKGROUND = null;
    public static URI TRIM = null;
    public static URI VALUE = null;
    public static URI           WIDGET      = null;
    public static URI           WIDGETS      = null;
    public static URI           WIDTH      = null;

    /**
     * Only used to report a failure while building the URIs.
     */
    private static final Log    LOG            = LogFactory.getLog(JW.class);

    // Build the namespace URIs; on a syntax error the error is logged and the URIs stay null.
    static {
        // A single try covers every assignment in order, so an exception leaves the failing field
        // and all fields after it null. Adding a new constant therefore needs both a *_NAME string
        // and a line here, placed with that ordering in mind.
        try {
            COLLAPSED = new URI(NAMESPACE_NAME + COLLAPSED_NAME);
            COLUMN = new URI(NAMESPACE_NAME + COLUMN_NAME);
            COLUMNS = new URI(NAMESPACE_NAME + COLUMNS_NAME);
            CUSTOM_TITLE = new URI(NAMESPACE_NAME + CUSTOM_TITLE_NAME);
            DATA = new URI(NAMESPACE_NAME + DATA_NAME);
            DEFINITION = new URI(NAMESPACE_NAME + DEFINITION_NAME);
            ICON = new URI(NAMESPACE_NAME + ICON_NAME);
            LAYOUT_PROPERTY = new URI(NAMESPACE_NAME + LAYOUT_PROPERTY_NAME);
            LAYOUT_RESOURCE = new URI(NAMESPACE_NAME + LAYOUT_RESOURCE_NAME); 
            LAYOUT_DATA = new URI(NAMESPACE_NAME + LAYOUT_DATA_NAME);
            MEMENTO = new URI(NAMESPACE_NAME + MEMENTO_NAME);
            NAME = new URI(NAMESPACE_NAME + NAME_NAME);
            PAGE = new URI(NAMESPACE_NAME + PAGE_NAME);
            PAGES = new URI(NAMESPACE_NAME + PAGES_NAME);
            PREFERENCE = new URI(NAMESPACE_NAME + PREFERENCE_NAME);
            PREFERENCES = new URI(NAMESPACE_NAME + PREFERENCES_NAME);
            SHOW_BACKGROUND = new URI(NAMESPACE_NAME + SHOW_BACKGROUND_NAME);
            TRIM = new URI(NAMESPACE_NAME + TRIM_NAME);
            VALUE = new URI(NAMESPACE_NAME + VALUE_NAME);
            WIDGET = new URI(NAMESPACE_NAME + WIDGET_NAME);
            WIDGETS = new URI(NAMESPACE_NAME + WIDGETS_NAME);
            WIDTH = new URI(NAMESPACE_NAME + WIDTH_NAME);
        }
        catch (URISyntaxException e) {
            // The error is logged and printed, but class initialization still completes, so later
            // readers see null fields instead of an exception.
            LOG.error("Error initializing JW namespace constants", e); //$NON-NLS-1$
            e.printStackTrace();
        }

    }
}
