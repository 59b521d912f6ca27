package com.ibm.team.workitem.rcp.ui.internal.wizards.templates;

/**
 *
 * Manages the template import file history.
 *
 */
public class TemplateImportHistory extends TemplateFileHistory {

    /**
     * Constructs and restores the file history from the state location of
     * the {@link WorkItemRCPUIPlugin}.
     */
    public TemplateImportHistory() {
        super(DEFAULT_MAXIMAL_SIZE);
        // Every construction replaces the shared instance, so constructing directly also changes
        // what getInstance returns.
        fgSingleton = TemplateImportHistory.this;
        restoreState();
    }

    /**
     * This is the file name under the plug-in state location, and it is distinct from the export
     * history's name.
     */
    private static final String TEMPLATE_IMPORT_HISTORY_MEMENTO = "WorkItemTemplateImportHistoryMemento"; //$NON-NLS-1$

    /** The default maximal size of the template import file history. */
    public static final int DEFAULT_MAXIMAL_SIZE = 8;

    /**
     * Returns the template import file history singleton instance.  Restores
     * the file history from the state location of the {@link WorkItemRCPUIPlugin}
     * if necessary.
     *
     * @return The template import file history singleton instance.
     */
    public static TemplateImportHistory getInstance() {
        if (fgSingleton == null) {
            // The constructor stores itself in fgSingleton.
            new TemplateImportHistory();
        }
        return fgSingleton;
    }

    private static TemplateImportHistory fgSingleton;

    @Override
    protected String getHistoryMemento() {
        return TEMPLATE_IMPORT_HISTORY_MEMENTO;
    }

}
