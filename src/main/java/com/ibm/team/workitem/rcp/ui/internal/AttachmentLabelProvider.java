/*
 * Sets viewer label text and image for attachment elements, taking the text from
 * WorkItemTextUtilities and the image from the workbench editor registry by file name; labels of
 * other elements are left unchanged.
 */
package com.ibm.team.workitem.rcp.ui.internal;

import com.ibm.team.jface.JazzResources;
import com.ibm.team.jface.labelProviders.TypeLabelProvider;
import com.ibm.team.workitem.common.model.IAttachment;
import com.ibm.team.workitem.common.text.WorkItemTextUtilities;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ViewerLabel;
import org.eclipse.ui.PlatformUI;

public class AttachmentLabelProvider extends TypeLabelProvider {
    public void updateLabel(ViewerLabel label, Object element) {
        if (element instanceof IAttachment) {
            IAttachment attachment = (IAttachment)element;
            // Both id and name must be set before text and image are built; otherwise the label
            // stays as it was.
            if(attachment.isPropertySet(IAttachment.ID_PROPERTY) && attachment.isPropertySet(IAttachment.NAME_PROPERTY)){
                label.setText(WorkItemTextUtilities.getAttachmentText(attachment));
                // The editor registry picks the image from the attachment's file name, such as its
                // extension.
                ImageDescriptor descriptor = PlatformUI.getWorkbench().getEditorRegistry().getImageDescriptor(attachment.getName());
                label.setImage(JazzResources.getImageWithDefault(getResources(), descriptor));
            }
        }
    }
}
