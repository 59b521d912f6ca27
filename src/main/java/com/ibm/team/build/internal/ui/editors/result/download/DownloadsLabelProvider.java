package com.ibm.team.build.internal.ui.editors.result.download;

import com.ibm.team.build.internal.ui.editors.result.BuildLabelProvider;

import org.eclipse.jface.viewers.ITableColorProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;

/**
 * Label provider for the download page tree
 *
 */
public class DownloadsLabelProvider extends BuildLabelProvider implements ITableColorProvider {

    public Color getBackground(Object element, int columnIndex) {
        // Null keeps the tree's default background.
        return null;
    }

    /**
     * Show the size column of contribution nodes in dark gray
     */
    public Color getForeground(Object element, int columnIndex) {
        if (element instanceof DownloadContributionNode && columnIndex == 2) {
            // Column 2 of a contribution node is its size. A system color belongs to the display
            // and must not be disposed.
            return Display.getDefault().getSystemColor(SWT.COLOR_DARK_GRAY);
        }
        return null;
    }
}
