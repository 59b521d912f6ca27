/*
 * Deploys the HFS containers listed in a package manifest into a runtime directory. It merges the
 * normal, created and updated container lists into one list to copy and keeps the deleted
 * containers apart. Both groups resolve their target root through
 * BackUpHFSFilesTask.resolveTargetOutputsDir. Deletions run first, through the shared
 * processFilesToDelete and an Ant Delete task, and then each listed file is moved from
 * outputDir/HFS.
 */
package com.ibm.team.enterprise.deployment.hfs;

import com.ibm.team.enterprise.automation.hfs.HFSUtil;
import com.ibm.team.enterprise.automation.manifest.Container;
import com.ibm.team.enterprise.automation.manifest.Manifest;
import com.ibm.team.enterprise.automation.manifest.ManifestReader;
import com.ibm.team.enterprise.automation.manifest.Resource;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Iterator;
import java.util.List;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;
import org.apache.tools.ant.taskdefs.Delete;
import org.eclipse.osgi.util.NLS;

/**
 * Deploys hfs files to runtime.
 * 
 */
public class DeployHFSFilesTask extends Task {
	
	private File manifestFile;
	private File outputDir;
	/**
	 * Optional root directory; when null or empty, the root comes from the
	 * team.enterprise.deployment.hfs.runtimeRoot.dir property.
	 */
	private String targetDir;
		
	public void execute() throws BuildException {
		
		if (manifestFile == null || !manifestFile.exists()) {
			// Reuses the backup task's message key, with an empty path when no manifest was set.
			throw new BuildException(NLS.bind(Messages.BackUpHFSFilesTask_PACKAGE_MANIFEST_NOT_FOUND_ERROR_MSG, manifestFile == null? "" : manifestFile.getAbsolutePath()));		 //$NON-NLS-1$
		}
		
		try {
			Manifest packageManifest = ManifestReader.getInstance().getManifest(manifestFile);
				
			List<Container> createOrUpdateContainers = HFSUtil.getHFSContainers(packageManifest.getContainers());
			// Created and updated lists are added too, so a manifest that records changes by type
			// deploys the same way as one using the plain container list.
			createOrUpdateContainers.addAll(HFSUtil.getHFSContainers(packageManifest.getCreatedContainers()));
			createOrUpdateContainers.addAll(HFSUtil.getHFSContainers(packageManifest.getUpdatedContainers()));
			
			List<Container> deletedContainers = HFSUtil.getHFSContainers(packageManifest.getDeletedContainers());
			if (createOrUpdateContainers.size() == 0 && deletedContainers.size() == 0) {
				getProject().log(Messages.DeployHFSFilesTask_NOTHING_TO_DEPLOY_INFO_MSG, Project.MSG_INFO);
			} else {
				final File targetOutputsDir = BackUpHFSFilesTask.resolveTargetOutputsDir(getProject(), getTargetDir());	
				
				// Deleting before copying means a path that is both deleted and supplied ends up
				// holding the new file.
				if (deletedContainers.size() > 0) {
					deleteFiles(deletedContainers, targetOutputsDir, packageManifest);
				}
				
				if (createOrUpdateContainers.size() > 0) {	
					File sourceDir = new File(outputDir, "HFS"); //$NON-NLS-1$
					for (Container container : createOrUpdateContainers) {
						copyFiles(container, sourceDir, targetOutputsDir);
					}
				}
			}
		} catch (Exception e) {
			// Any failure, including an IOException from deleteFiles, becomes a BuildException;
			// deletions and moves done before it are not undone.
			throw new BuildException(e);
		}
	}

	private void copyFiles(Container container, File sourceDir, File targetDir) {
		Iterator<Resource> resources = container.getResourcesIterator();
		
		while (resources.hasNext()) {
			final Resource resource = resources.next();
			// Joins the names directly, so container bin and resource app.sh map
			// outputDir/HFS/bin/app.sh to target/bin/app.sh.
			String relativePath = container.getName() + File.separator + resource.getName();
			final File sourceFile = new File(sourceDir, relativePath);
			// A missing source stops the build, but resources earlier in the loop have already
			// been moved.
			if (!sourceFile.exists()) {
				throw new BuildException(NLS.bind(Messages.DeployHFSFilesTask_FILE_NOT_FOUND, sourceFile.getAbsolutePath()));
			}
			final File targetFile = new File(targetDir, relativePath);
			
			HFSUtil.move(sourceFile, targetFile, getProject());
		}
		
	}
	
	private void deleteFiles(List<Container> containers, File targetOutputsDir, Manifest packageManifest) throws IOException {
		final File includesFile = new File(manifestFile.getParent() + File.separator + "deletionManifest.asHFSFileSet"); //$NON-NLS-1$
		PrintWriter includesFileOutput = new PrintWriter(new BufferedWriter(new OutputStreamWriter(new FileOutputStream(includesFile), "UTF-8"))); //$NON-NLS-1$

		// The canonical form is needed because processFilesToDelete matches scanned directories
		// against this path by prefix.
		final String targetOutputsDirPath = targetOutputsDir.getCanonicalPath();

		// A null delta manifest makes processFilesToDelete only write include paths; it returns
		// false when no existing file matched, and then Delete is skipped.
		if (BackUpHFSFilesTask.processFilesToDelete(containers, targetOutputsDirPath, includesFileOutput, null, packageManifest, getProject())) {
			includesFileOutput.flush();
			includesFileOutput.close();
		
			Delete delete = (Delete)getProject().createTask("delete"); //$NON-NLS-1$
			delete.setDir(targetOutputsDir);
			delete.setIncludesfile(includesFile);
			// Any file that cannot be removed fails the build.
			delete.setFailOnError(true);
			delete.execute();
		}
	}
	
	public void setManifest(File manifest) {
		manifestFile = manifest;
	}
	
	public void setOutputDir(File dir) {
		outputDir = dir;
	}
	
	public String getTargetDir() {
		return targetDir;
	}

	public void setTargetDir(String targetDir) {
		this.targetDir = targetDir;
	}

}
