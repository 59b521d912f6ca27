/*
 * Labels shareables with their local path as text; no image is set.
 */
package com.ibm.team.internal.filesystem.ui.labelproviders;

import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.repository.rcp.ui.internal.utils.BaseLabelProvider;

import org.eclipse.jface.viewers.ViewerLabel;

public class ShareableLabelProvider extends BaseLabelProvider {

    public ShareableLabelProvider(){
        super();
    }

    @Override
    public void updateLabel(ViewerLabel label, Object element) {
        IShareable shareable = (IShareable) element;
        // The label shows the full local path, not just the last segment.
        String text = shareable.getLocalPath().toString();
        label.setText(text);
    }
}
