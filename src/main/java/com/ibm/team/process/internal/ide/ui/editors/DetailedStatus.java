/*
 * Carries a title and a summary alongside the usual Status fields, which the constructor hands to
 * Status unchanged; both extra values are fixed at construction and read back by the two getters.
 */
package com.ibm.team.process.internal.ide.ui.editors;

import org.eclipse.core.runtime.Status;

public class DetailedStatus extends Status {

    private final String fSummary;
    private final String fTitle;

    public DetailedStatus(int severity, String pluginId, int code, String title, String summary, String message, Throwable t) {
        super(severity, pluginId, code, message, t);
        fTitle= title;
        fSummary= summary;
    }

    public String getTitle() {
        return fTitle;
    }

    public String getSummary() {
        return fSummary;
    }

}
