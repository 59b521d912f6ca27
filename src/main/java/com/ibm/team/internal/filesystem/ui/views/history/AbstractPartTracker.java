/*
 * Watches a workbench page for the part with the given view id and turns its opened, activated,
 * brought-to-top, visible, hidden and closed events into a single visible-or-hidden state.
 * visibilityChanged is called only when that state flips. The listener is registered in the
 * constructor and stays on the page until dispose removes it.
 */
package com.ibm.team.internal.filesystem.ui.views.history;

import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPartReference;

/**
 * Tracks a part and reports visibility via the {@link #visibilityChanged(boolean)} method.
 */
public abstract class AbstractPartTracker {
    
    private String id;

    /**
     * Deactivation and input changes leave the state alone; only hidden and closed events mark the
     * part hidden.
     */
    private IPartListener2 partListener = new IPartListener2() {

        /*
         * (non-Javadoc)
         * @see org.eclipse.ui.IPartListener2#partActivated(org.eclipse.ui.IWorkbenchPartReference)
         */
        public void partActivated(IWorkbenchPartReference partRef) {
            if (partRef.getId().equals(id)) {
                setVisible(true);
            }
        }

        /*
         * (non-Javadoc)
         * @see org.eclipse.ui.IPartListener2#partBroughtToTop(org.eclipse.ui.IWorkbenchPartReference)
         */
        public void partBroughtToTop(IWorkbenchPartReference partRef) {
            if (partRef.getId().equals(id)) {
                setVisible(true);
            }
        }

        /*
         * (non-Javadoc)
         * @see org.eclipse.ui.IPartListener2#partClosed(org.eclipse.ui.IWorkbenchPartReference)
         */
        public void partClosed(IWorkbenchPartReference partRef) {
            if (partRef.getId().equals(id)) {
                setVisible(false);
            }
        }

        /*
         * (non-Javadoc)
         * @see org.eclipse.ui.IPartListener2#partDeactivated(org.eclipse.ui.IWorkbenchPartReference)
         */
        public void partDeactivated(IWorkbenchPartReference partRef) {
        }

        /*
         * (non-Javadoc)
         * @see org.eclipse.ui.IPartListener2#partHidden(org.eclipse.ui.IWorkbenchPartReference)
         */
        public void partHidden(IWorkbenchPartReference partRef) {
            if (partRef.getId().equals(id)) {
                setVisible(false);
            }
        }

        /*
         * (non-Javadoc)
         * @see org.eclipse.ui.IPartListener2#partInputChanged(org.eclipse.ui.IWorkbenchPartReference)
         */
        public void partInputChanged(IWorkbenchPartReference partRef) {
        }

        /*
         * (non-Javadoc)
         * @see org.eclipse.ui.IPartListener2#partOpened(org.eclipse.ui.IWorkbenchPartReference)
         */
        public void partOpened(IWorkbenchPartReference partRef) {
            if (partRef.getId().equals(id)) {
                setVisible(true);
            }
        }

        /*
         * (non-Javadoc)
         * @see org.eclipse.ui.IPartListener2#partVisible(org.eclipse.ui.IWorkbenchPartReference)
         */
        public void partVisible(IWorkbenchPartReference partRef) {
            if (partRef.getId().equals(id)) {
                setVisible(true);
            }
        }
        
    };
    /**
     * The page is kept so dispose can remove the listener from the same page it was added to.
     */
    private IWorkbenchPage page;
    /**
     * Starts as true, so events that show the part before any hide produce no callback, and the
     * first callback is always a hide.
     */
    private boolean wasVisible = true;
    
    public AbstractPartTracker(IWorkbenchPage page, String viewId)  {
        this.id = viewId;
        this.page = page;
        page.addPartListener(partListener);
    }

    /**
     * Sets the part visible.
     */
    protected final void setVisible(boolean visible) {
        // Repeated events with the same state, such as activated followed by brought to top,
        // collapse into one callback.
        if (wasVisible != visible) {
            wasVisible  = visible;
            visibilityChanged(visible);
        }
        
    }
    
    /**
     * Called with the current part visibility.
     */
    protected abstract void visibilityChanged(boolean visible);

    /**
     * Dispose of resources.  {@link #visibilityChanged(boolean)} is not called.
     */
    public void dispose() {
        page.removePartListener(partListener);
    }
}
