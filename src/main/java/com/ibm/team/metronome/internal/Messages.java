/*
 * Localised strings for the metronome UI, loaded through Eclipse's NLS mechanism. When the class
 * initialises, the static block fills each public static String field with the entry of the same
 * name from the messages properties bundle in this package, using a locale-specific variant when
 * one exists. Field names therefore have to match the keys exactly; a field without a matching key
 * gets an NLS missing-message text instead of staying null. MetronomeControl reads
 * openButtonTooltip for its tooltip, and MetronomeRepositorySelectionToolItem reads its
 * closeAction for the menu's last entry.
 */
package com.ibm.team.metronome.internal;

import org.eclipse.osgi.util.NLS;

public class Messages extends NLS {
    /**
     * Base name of the bundle: NLS turns the dots into path separators and looks for
     * messages.properties beside this class, along with locale variants such as
     * messages_de.properties.
     */
    private static final String BUNDLE_NAME = "com.ibm.team.metronome.internal.messages"; //$NON-NLS-1$
    /**
     * Fields must stay public, static and non-final so NLS can assign them by reflection when the
     * class loads.
     */
    public static String MetronomeModel_servicePluralHitsFormat;
    public static String MetronomeModel_serviceSingularHitsFormat;
    public static String MetronomeRepositorySelectionToolItem_closeAction;
    /**
     * Renaming a field here means renaming its key in every messages properties file too, or the
     * UI shows the missing-message text.
     */
    public static String MetronomeWindow_0;
    public static String MetronomeWindow_averageSecondsColumnHeading;
    public static String MetronomeWindow_closeAction;
    public static String MetronomeWindow_collapseAllAction;
    public static String MetronomeWindow_collapseAllButton;
    public static String MetronomeWindow_connectionErrorDialogTitle;
    public static String MetronomeWindow_copyAction;
    public static String MetronomeWindow_copyButton;
    public static String MetronomeWindow_countColumnHeading;
    public static String MetronomeWindow_downloadingFileProgress;
    public static String MetronomeWindow_downloadSpeed;
    public static String MetronomeWindow_downloadSpeedDefault;
    public static String MetronomeWindow_downloadSpeedPasteMessage;
    public static String MetronomeWindow_errorContactingServer;
    public static String MetronomeWindow_errorStatusMessage;
    public static String MetronomeWindow_expandAllAction;
    public static String MetronomeWindow_expandAllButton;
    public static String MetronomeWindow_explanationHtml;
    public static String MetronomeWindow_fileMenuAction;
    public static String MetronomeWindow_hitColumnHeading;
    public static String MetronomeWindow_hitCountColumnHeading;
    public static String MetronomeWindow_itemCountColumnHeading;
    public static String MetronomeWindow_itemManagerTab;
    public static String MetronomeWindow_itemTypeColumnHeading;
    public static String MetronomeWindow_itemTypeFormat;
    public static String MetronomeWindow_metronomeDialogTitle;
    public static String MetronomeWindow_missColumnHeading;
    public static String MetronomeWindow_missCountColumnHeading;
    public static String MetronomeWindow_netConnectionErrorMessage;
    public static String MetronomeWindow_networkConnectionTab;
    public static String MetronomeWindow_perSecond;
    public static String MetronomeWindow_pingTestsProgress;
    public static String MetronomeWindow_pingTime;
    public static String MetronomeWindow_pingTimeDefault;
    public static String MetronomeWindow_pingTimeFormat;
    public static String MetronomeWindow_pingTimePasteMessage;
    public static String MetronomeWindow_refreshColumnHeading;
    public static String MetronomeWindow_refreshCountColumnHeading;
    public static String MetronomeWindow_REPO_ID;
    public static String MetronomeWindow_REPO_IS_CACHED;
    public static String MetronomeWindow_REPO_IS_SHARED;
    public static String MetronomeWindow_REPO_NAME;
    public static String MetronomeWindow_REPO_STATE;
    public static String MetronomeWindow_REPO_URI;
    public static String MetronomeWindow_resetAction;
    public static String MetronomeWindow_resetButton;
    public static String MetronomeWindow_sendingFileProgress;
    public static String MetronomeWindow_serviceMethodColumnHeading;
    public static String MetronomeWindow_serviceMethodCopyTextFormat;
    public static String MetronomeWindow_servicesTab;
    public static String MetronomeWindow_sizeBytesColumnHeading;
    public static String MetronomeWindow_sizePercentColumnHeading;
    public static String MetronomeWindow_testingConnectionProgress;
    public static String MetronomeWindow_testSpeedButton;
    public static String MetronomeWindow_timeAverageColumnHeading;
    public static String MetronomeWindow_timeColumnHeading;
    public static String MetronomeWindow_timePercentColumnHeading;
    public static String MetronomeWindow_timeSecondsColumnHeading;
    public static String MetronomeWindow_timeWorstColumnHeading;
    public static String MetronomeWindow_uploadSpeed;
    public static String MetronomeWindow_uploadSpeedDefault;
    public static String MetronomeWindow_uploadSpeedPasteMessage;
    public static String MetronomeWindow_viewMenuAction;
    public static String MetronomeWindow_worstSecondsColumnHeading;
    public static String openButtonTooltip;
    public static String TrafficControl_hitError;
    public static String TrafficControl_hitPlural;
    public static String TrafficControl_hitSingular;
    public static String TrafficControl_recentlyClearedMessage;
    public static String TrafficControl_serverHits;
    public static String TrafficControl_serverHitsTooltip;
    public static String TrafficControl_stats;

    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    /**
     * Private so the class is used only through its static fields.
     */
    private Messages() {
    }
}
