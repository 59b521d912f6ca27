/*
 * Labels a folder item with its name and with the file system image looked up by a null name, the
 * same image FileChangeLabelProvider uses for folders.
 */
package com.ibm.team.internal.filesystem.ui.labelproviders;

import com.ibm.team.filesystem.ui.UiPlugin;
import com.ibm.team.filesystem.ui.wrapper.FolderItemWrapper;
import com.ibm.team.repository.rcp.ui.internal.utils.BaseLabelProvider;

import org.eclipse.jface.viewers.ViewerLabel;

/**
 * LabelProvider for a {@link FolderItemWrapper} model element
 */
public class FolderItemLabelProvider extends BaseLabelProvider {

    public void updateLabel(ViewerLabel label, Object element) {
        FolderItemWrapper folder = (FolderItemWrapper)element;
        label.setImage(getImage(UiPlugin.getFileSystemImageDescriptor(null)));
        label.setText(folder.getName());
    }
    
}
