package com.ibm.team.build.internal.ui.editors.result.workitem;

import org.eclipse.jface.action.SubStatusLineManager;
import org.eclipse.ui.forms.events.HyperlinkAdapter;
import org.eclipse.ui.forms.events.HyperlinkEvent;

/**
 * Hyperlink listener that displays a custom message in the status line when
 * hovering over a link.
 */
public class WorkItemHyperlinkListener extends HyperlinkAdapter {
    
    /** The status line manager.  This may be null. */
    private SubStatusLineManager fStatusLineManager;

    /**
     * Initializes the hyperlink listener.
     * 
     * @param statusLineManager The status line manager.  If <code>null</code>
     *     the status line message will not be set.
     */
    public WorkItemHyperlinkListener(SubStatusLineManager statusLineManager) {
        fStatusLineManager = statusLineManager;
    }
    
    /* (non-Javadoc)
     * @see org.eclipse.ui.forms.events.IHyperlinkListener#linkExited(org.eclipse.ui.forms.events.HyperlinkEvent)
     */
    @Override
    public void linkExited(HyperlinkEvent e) {
        if (fStatusLineManager != null) {
            // Setting a null message clears the hover text when the pointer leaves the link.
            fStatusLineManager.setMessage(null);
        }
        super.linkExited(e);
    }

    /* (non-Javadoc)
     * @see org.eclipse.ui.forms.events.IHyperlinkListener#linkEntered(org.eclipse.ui.forms.events.HyperlinkEvent)
     */
    @Override
    public void linkEntered(HyperlinkEvent e) {
        // A SubStatusLineManager passes messages to its parent only while visible, so it is made
        // visible before the text is set.
        if (fStatusLineManager != null) {
            // Set the status line message
            fStatusLineManager.setVisible(true);
            fStatusLineManager.setMessage(getStatusLineText());
        }
        super.linkEntered(e);
    }
    
    /**
     * Returns the text to display in the status line when hovering over the 
     * link.
     * 
     * @return The status line text.
     */
    protected String getStatusLineText() {
        // The default is empty; subclasses return their own hover text.
        return "";  //$NON-NLS-1$
    }
}
