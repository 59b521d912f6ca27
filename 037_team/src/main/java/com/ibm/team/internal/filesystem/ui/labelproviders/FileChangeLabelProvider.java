/*
 * Labels a file change with the name from its non-deleted path and an image picked from the item
 * type of its initial state. Folders get the generic file system image, symbolic links the pool
 * image, and any other type an image looked up by that name.
 */
package com.ibm.team.internal.filesystem.ui.labelproviders;

import com.ibm.team.filesystem.common.ISymbolicLink;
import com.ibm.team.filesystem.common.changemodel.FileChange;
import com.ibm.team.filesystem.common.changemodel.VersionablePathSegment;
import com.ibm.team.filesystem.ui.UiPlugin;
import com.ibm.team.internal.filesystem.ui.ImagePool;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.rcp.ui.internal.utils.BaseLabelProvider;
import com.ibm.team.scm.common.IFolder;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ViewerLabel;

/**
 * LabelProvider for a {@link FileChange} model element
 */
public class FileChangeLabelProvider extends BaseLabelProvider {

	public void updateLabel(ViewerLabel label, Object element) {
		FileChange fc= (FileChange) element;
		VersionablePathSegment path= fc.getNonDeleted(false).getPath();
		
		IItemType itemType= fc.getInitial().getStateId().getItemType();
		ImageDescriptor imageDescriptor= null;
		// Item types are compared by identity with the shared ITEM_TYPE constants; a null name
		// yields the image not tied to a file name.
		if(itemType == IFolder.ITEM_TYPE) {
			imageDescriptor= UiPlugin.getFileSystemImageDescriptor(null);
		} else if(itemType == ISymbolicLink.ITEM_TYPE) {
			imageDescriptor= ImagePool.SYMBOLIC_LINK;
		} else {
			imageDescriptor= UiPlugin.getFileSystemImageDescriptor(path.getName());
		}
		
		label.setText(path.getName());
		label.setImage(getImage(imageDescriptor));
	}

}
