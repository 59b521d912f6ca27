package com.ibm.team.workitem.rcp.ui.internal.wizards.templates;

/**
 *
 * Manages the template export file history.
 *
 */
public class TemplateExportHistory extends TemplateFileHistory {

    /**
     * Constructs and restores the file history from the state location of
     * the {@link WorkItemRCPUIPlugin}.
     */
    public TemplateExportHistory() {
        super(DEFAULT_MAXIMAL_SIZE);
        // Every construction replaces the shared instance, so constructing directly also changes
        // what getInstance returns.
        fgSingleton = TemplateExportHistory.this;
        restoreState();
    }

    /**
     * This is the file name under the plug-in state location, and it is distinct from the import
     * history's name.
     */
    private static final String TEMPLATE_EXPORT_HISTORY_MEMENTO = "WorkItemTemplateExportHistoryMemento"; //$NON-NLS-1$

    /** The default maximal size of the template export file history. */
    public static final int DEFAULT_MAXIMAL_SIZE = 8;

    /**
     * Returns the template export file history singleton instance.  Restores
     * the file history from the state location of the {@link WorkItemRCPUIPlugin}
     * if necessary.
     *
     * @return The template export file history singleton instance.
     */
    public static TemplateExportHistory getInstance() {
        if (fgSingleton == null) {
            // The constructor stores itself in fgSingleton.
            new TemplateExportHistory();
        }
        return fgSingleton;
    }

    private static TemplateExportHistory fgSingleton;

    @Override
    protected String getHistoryMemento() {
        return TEMPLATE_EXPORT_HISTORY_MEMENTO;
    }

}
