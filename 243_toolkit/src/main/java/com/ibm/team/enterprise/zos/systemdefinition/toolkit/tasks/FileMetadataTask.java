/*
 * Ant task that chooses which folders of a z/OS project have their metadata processed. Source
 * members come from the zOSsrc folder under the project root, which is checked before it is
 * listed. HFS candidates are every other subfolder of the root. The two overrides split the root
 * between these two uses by the folder name zOSsrc. validateZOSsrc also requires that, when the
 * folder lies in the Eclipse workspace, it has a share.
 */
package com.ibm.team.enterprise.zos.systemdefinition.toolkit.tasks;

import com.ibm.team.enterprise.systemdefinition.toolkit.tasks.AbstractFileMetadataTask;
import com.ibm.team.enterprise.zos.systemdefinition.toolkit.nls.Messages;
import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.IShare;
import com.ibm.team.filesystem.client.IShareable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.tools.ant.BuildException;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.osgi.util.NLS;

public class FileMetadataTask extends AbstractFileMetadataTask {

	private static final String ZOSSRC = "zOSsrc"; //$NON-NLS-1$

	@Override
	protected File[] processProjectRootDir(String projectRoot) {
		// For example, a root of /work/proj gives /work/proj/zOSsrc on a system whose separator is
		// a slash.
		File zOSsrc = new File(new StringBuffer(projectRoot).append(
				File.separator).append(ZOSSRC).toString());

		// Validation throws a BuildException before listing, so a missing or non-directory zOSsrc
		// stops the task.
		validateZOSsrc(zOSsrc, projectRoot);

		return zOSsrc.listFiles();
	}

	@Override
	protected File[] processProjectRootHFSDir(String projectRootDir) {
		File[] dirs = new File(projectRootDir).listFiles();
		List<File> hfsCandidates = new ArrayList<File>(dirs.length);
		for (File dir : dirs) {
			// Plain files and the zOSsrc folder are skipped. For example, a root holding zOSsrc,
			// scripts and a build.xml file yields only scripts.
			if (dir.isDirectory() && !ZOSSRC.equals(dir.getName())) {
				hfsCandidates.add(dir);
			}
		}
		return hfsCandidates.toArray(new File[hfsCandidates.size()]);
	}

	private void validateZOSsrc(File zOSsrc, String projectPath) {
		if (!zOSsrc.exists())
			throw new BuildException(Messages.SOURCE_DIR_NOT_FOUND);

		if (!zOSsrc.isDirectory())
			throw new BuildException(Messages.SOURCE_DIR_NOT_DIRECTORY);

		IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
		IPath sourceFilePath = new Path(zOSsrc.getAbsolutePath());
		// A location the workspace does not map gives a null resource, and the share check below
		// is skipped.
		IResource eclipseResource = root.getFileForLocation(sourceFilePath);
		if (eclipseResource != null) {
			IShareable sourceShareable = (IShareable) eclipseResource
					.getAdapter(IShareable.class);
			try {
				IShare share = sourceShareable
						.getShare(new NullProgressMonitor());
				// A workspace resource with no share cannot be processed, so the task fails naming
				// the project path.
				if (share == null) {
					throw new BuildException(NLS.bind(Messages.CANNOT_EXECUTE_OP,
							projectPath));
				}
			} catch (FileSystemException e) {
				// Failures while reading the share are wrapped in a BuildException.
				throw new BuildException(e);
			}
		}
	}
}
