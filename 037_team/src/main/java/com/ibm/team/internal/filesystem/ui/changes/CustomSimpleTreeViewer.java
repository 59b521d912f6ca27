/*
 * Wraps a CustomTreeViewer and a tree provider in a SimpleTreeViewer whose tooltip support is
 * built for that same viewer, with both flags set to true.
 */
package com.ibm.team.internal.filesystem.ui.changes;

import com.ibm.team.repository.rcp.ui.internal.viewers.ITreeProvider;
import com.ibm.team.repository.rcp.ui.internal.viewers.SimpleTreeViewer;

public class CustomSimpleTreeViewer extends SimpleTreeViewer {

    public CustomSimpleTreeViewer(CustomTreeViewer treeViewer, ITreeProvider provider) {
        super(treeViewer, provider, new CustomTreeViewerTooltipSupport(treeViewer, true, true));
    }
}
