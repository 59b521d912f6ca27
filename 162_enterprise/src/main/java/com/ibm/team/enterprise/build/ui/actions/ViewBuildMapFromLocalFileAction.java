/*
 * Resolves the shared versionable and its repository for the inherited build map view, starting
 * from a workspace selection. Only the first selected element counts. A file always qualifies. A
 * folder qualifies when its parent is a z component project and the folder is not a z source
 * folder, or when its parent is an HFS component project. The results go into the inherited
 * versionableHandle and repository fields. An error status is returned only when the chosen
 * resource is not shared.
 */
package com.ibm.team.enterprise.build.ui.actions;

import com.ibm.team.enterprise.build.ui.Activator;
import com.ibm.team.enterprise.common.client.util.ZComponentUtils;
import com.ibm.team.enterprise.internal.build.ui.nls.Messages;
import com.ibm.team.enterprise.internal.build.ui.utils.BuildUtils;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.ISharingDescriptor;
import com.ibm.team.filesystem.client.internal.utils.RepositoryUtils;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.osgi.util.NLS;

/**
 * View the Build Map from a selected shared file item in the scm implementation for the plugin.
 * 
 * Variation for Local Files
 * 
 */
public class ViewBuildMapFromLocalFileAction extends AbstractViewBuildMapAction {

	/**
	 * Resolves the versionable and repository of the selected local file or folder.
	 */
	@Override
	protected IStatus init(IStructuredSelection selection) throws Exception {

		Object obj = selection.getFirstElement();
		Object target = null;
		if (obj instanceof IFile) {
			target = (IFile) obj;
		} else if (obj instanceof IFolder) {
			IFolder folder = (IFolder) obj;
			if (ZComponentUtils.isZComponentProject(folder.getParent()) 
					&& !ZComponentUtils.isZSourceFolder(folder)){
				target = folder;
			} else if (ZComponentUtils.isZHfsComponentProject(folder.getParent())) {
				target = folder;
			}

		}
		// Any other element, or a folder that fails both tests, leaves both fields untouched and
		// still returns OK.
		if (target != null) {
			IShareable remoteFile = BuildUtils
					.getShareable((IAdaptable) target);
			// An unshared resource is reported with its full OS path in the error message.
			if (remoteFile == null) {
				return Activator.getDefault().createErrorStatus(
						NLS.bind(
								Messages.ViewBuildMapAction_ERROR_LOCAL_FILE_NOT_SHARED,
								((IResource) target).getFullPath().toOSString()));
			}
			versionableHandle = remoteFile.getRemote(null);
			// The repository is looked up only when a remote versionable exists; otherwise the
			// repository field is left as it was.
			if (versionableHandle != null) {
				ISharingDescriptor sharingDesc = remoteFile.getShare(null)
						.getSharingDescriptor();
				repository = RepositoryUtils.getTeamRepository(sharingDesc);
			}
		}

		return Status.OK_STATUS;
	}
}
