/*
 * Labels workspace resources with the image a WorkbenchLabelProvider gives for them and with the
 * resource's name; subclasses can replace either part by overriding updateImage or updateText.
 */
package com.ibm.team.internal.filesystem.ui.labelproviders;

import com.ibm.team.repository.rcp.ui.internal.utils.BaseLabelProvider;

import org.eclipse.core.resources.IResource;
import org.eclipse.jface.viewers.ViewerLabel;
import org.eclipse.ui.model.WorkbenchLabelProvider;

public class ResourceLabelProvider extends BaseLabelProvider {
    
    private WorkbenchLabelProvider workbenchLabels = new WorkbenchLabelProvider();
    
    @Override
    public void updateLabel(ViewerLabel label, Object element) {
        // Casts without a check, so a non-resource element throws ClassCastException.
        IResource resource = (IResource)element;
        updateImage(label, resource);
        updateText(label, resource);
    }

    protected void updateImage(ViewerLabel label, IResource resource) {
        label.setImage(workbenchLabels.getImage(resource));
    }

    protected void updateText(ViewerLabel label, IResource resource) {
        label.setText(resource.getName());
    }

}
