package com.ibm.team.enterprise.build.ui.actions;

import com.ibm.team.filesystem.common.IFileItem;
import com.ibm.team.filesystem.ui.wrapper.FileItemWrapper;
import com.ibm.team.filesystem.ui.wrapper.FolderItemWrapper;
import com.ibm.team.scm.common.IFolder;
import com.ibm.team.scm.common.IVersionableHandle;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.viewers.IStructuredSelection;

/**
 * View the Build Map from a selected remote shared file item in the scm tree.
 * 
 * Variation for Remote Files
 * 
 */
public class ViewBuildMapFromRemoteFileAction extends AbstractViewBuildMapAction {

	/**
	 * Resolves the versionable and repository of the selected remote file or folder.
	 */
	
	@Override
	protected IStatus init(IStructuredSelection selection) throws Exception {
		// Only the first element is used. For either wrapper the handle is built from the item
		// UUID alone, and the item type, file or folder, follows the wrapper class. Any other
		// element leaves both fields as they were and still returns OK.
		Object obj = selection.getFirstElement();
		if (obj instanceof FileItemWrapper) {
			FileItemWrapper remoteFile = (FileItemWrapper) obj;
			String remoteFileUuidValue = remoteFile.getFileItem().getItemUUID().getUuidValue();
			versionableHandle = (IVersionableHandle) IFileItem.ITEM_TYPE.createItemHandle(com.ibm.team.repository.common.UUID.valueOf(remoteFileUuidValue), null);
			repository = remoteFile.getRepository();
		} else if (obj instanceof FolderItemWrapper){
			FolderItemWrapper remoteFile = (FolderItemWrapper) obj;
			String remoteFileUuidValue = remoteFile.getFileItem().getItemUUID().getUuidValue();
			versionableHandle = (IVersionableHandle) IFolder.ITEM_TYPE.createItemHandle(com.ibm.team.repository.common.UUID.valueOf(remoteFileUuidValue), null);
			repository = remoteFile.getRepository();
		}
		return Status.OK_STATUS;		
	}
}
