package com.ibm.team.build.internal.ui.views.query;

import com.ibm.team.build.internal.ui.query.BuildQueryRow;

import org.eclipse.jface.viewers.ILazyContentProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;

/**
 * Content provider for the build query result table viewer.
 */

public class BuildQueryContentProvider implements ILazyContentProvider {

    protected BuildQueryViewInput fInput;
    protected TableViewer fViewer;

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.viewers.IContentProvider#inputChanged(org.eclipse.jface.viewers.Viewer, java.lang.Object, java.lang.Object)
     */
    public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
        // Detaches the old input first, so it stops notifying this viewer once it has been
        // replaced.
        if (fInput != null) {
            fInput.detachItemManagerListener();
            fInput.detachResultRecordListener();
        }

        // A null input is allowed and clears the provider. Any other type than BuildQueryViewInput
        // throws ClassCastException.
        fInput = (BuildQueryViewInput) newInput;
        fViewer = (TableViewer) viewer;

        if (fInput != null) {
            // Only the item manager listener is attached here.
            fInput.attachItemManagerListener(viewer);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.viewers.IContentProvider#dispose()
     */
    public void dispose() {
        fInput = null;
        fViewer = null;

    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.viewers.ILazyContentProvider#updateElement(int)
     */
    public void updateElement(int index) {
        // An index at or beyond the row count is ignored. A null row leaves that element as it is
        // until a later update.
        if (fInput != null && fViewer != null && fInput.getRowCount() > index) {

            BuildQueryRow row = fInput.getQueryRow(index);

            if (row != null) {

                // replace is lightweight; if the row being replaced is visible it is repainted.
                fViewer.replace(row, index);
            }
        }
    }
}
