package com.ibm.team.process.internal.ide.ui.editors.util;

import com.ibm.team.process.internal.rcp.ui.DisplayHelper;

import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;

public class ViewerHelper {

    public static void refreshViewer(Viewer viewer) {
        refreshViewer(viewer, (Runnable)null);
    }
    
    public static void refreshViewer(final Viewer viewer, final Runnable postRefreshRunnable) {
        // Display.getCurrent is non-null only on a UI thread. Otherwise the refresh is handed to
        // DisplayHelper for the viewer's control.
        if (Display.getCurrent() != null) {
            // already in UI thread -> run directly
            internalRefresh(viewer, postRefreshRunnable);    
        }
        else {
            Control control = viewer.getControl();
            DisplayHelper.updateControl(control, new Runnable() {
                public void run() {
                    internalRefresh(viewer, postRefreshRunnable);
                }
            });
        }
    }
    
    /**
     * Internal method that refreshes the whole viewer and then runs the given runnable.
     * @param viewer the viewer to refresh
     * @param postRefreshRunnable a runnable to be executed after the refresh, or <code>null</code>
     */
    private static void internalRefresh(Viewer viewer, Runnable postRefreshRunnable) {
        // The runnable runs only after the full refresh, on the same thread as the refresh.
        viewer.refresh();
        if (postRefreshRunnable != null)
            postRefreshRunnable.run();
    }
    
    /**
     * Refreshes the given array of elements in the given viewer.
     * 
     * @param viewer
     * @param elements the elements to be refreshed; <code>null</code> refreshes none
     */
    public static void refreshViewer(final StructuredViewer viewer, final Object[] elements) {
        // No runnable follows this refresh.
        refreshViewer(viewer, elements, null);
    }
    
    /**
     * Refreshes the given array of elements in the given table. Elements are refreshed with the "updateLabels"
     * flag; which updates the elements with their own label and icon. Is saver than a normal refresh.
     * @param elements the elements to be updated
     * @param postRefreshRunnable a runnable to be executed after updating every element in the table
     */
    public static void refreshViewer(final StructuredViewer viewer, final Object[] elements, final Runnable postRefreshRunnable) {
        // Same thread rule as the whole-viewer refresh: run directly on the UI thread, otherwise
        // hand off through the control.
        if (Display.getCurrent() != null) // already in UI thread -> run directly
            internalRefresh(viewer, elements, postRefreshRunnable);
        else {
            Control control = viewer.getControl();
            DisplayHelper.updateControl(control, new Runnable() {
                public void run() {
                    internalRefresh(viewer, elements, postRefreshRunnable);
                }
            });
        }
    }
    
    /**
     * Internal method that performs the refresh of the given elements itself.
     * @param viewer
     * @param elements the elements to be refreshed; <code>null</code> refreshes none
     */
    private static void internalRefresh(StructuredViewer viewer, Object[] elements, Runnable postRefreshRunnable) {
        if (elements != null) {
            for (int i = 0; i < elements.length; i++) {
                // Null entries are skipped. The true flag also re-reads labels and icons of
                // elements whose items already exist.
                if (elements[i] != null)
                    viewer.refresh(elements[i], true);
            }
        }
        // Runs once after all elements, even when elements is null or empty.
        if (postRefreshRunnable != null)
            postRefreshRunnable.run();
    }
    
}
