package com.ibm.team.enterprise.deployment.hfs;

import com.ibm.team.enterprise.automation.hfs.HFSUtil;
import com.ibm.team.enterprise.automation.manifest.Container;
import com.ibm.team.enterprise.automation.manifest.Manifest;
import com.ibm.team.enterprise.automation.manifest.ManifestReader;
import com.ibm.team.enterprise.automation.manifest.Resource;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.DirectoryScanner;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;
import org.apache.tools.ant.types.FileSet;
import org.eclipse.osgi.util.NLS;

/**
 * Creates a tar file that contains a backup of the current state of the hfs dir before the
 * build is deployed. If a delta manifest is supplied the delta manifest should be updated with
 * the additional container information that was collected by this task.
 * 
 */
public class BackUpHFSFilesTask extends Task {
		
	private File manifestFile;
	private File outputDir;
	private String outputFile;
	/**
	 * Optional only used if the root of the HFS files isn't configured as ment team.enterprise.deployment.hfs.runtimeRoot.dir
	 */
	private String rootDir;
	
	public BackUpHFSFilesTask() {
		super();
	}

	public void execute() throws BuildException {
		
		if (manifestFile == null || !manifestFile.exists()) {
			throw new BuildException(NLS.bind(Messages.BackUpHFSFilesTask_PACKAGE_MANIFEST_NOT_FOUND_ERROR_MSG, manifestFile == null? "" : manifestFile.getAbsolutePath()));		 //$NON-NLS-1$
		}
		
		try {
			Manifest packageManifest = ManifestReader.getInstance().getManifest(manifestFile);
			String manifestDir = manifestFile.getParent();
			// A delta manifest that did not exist before is always written out, even when there is
			// nothing to back up, so the file exists after this task runs.
			boolean shouldSerialize = false;
			
			// if not supplied, create an empty manifest that we will populate and serialize
			File deltaManifestFile = new File(manifestDir + File.separator + "deltaDeployed.xml"); //$NON-NLS-1$
			Manifest deltaManifest;
			if (deltaManifestFile.exists()) {
				deltaManifest = ManifestReader.getInstance().getManifest(deltaManifestFile);
			} else {
				deltaManifest = new Manifest();
				deltaManifest.setType("MANIFEST_REPORT"); //$NON-NLS-1$
				shouldSerialize = true; // we will serialize
			}
					
			List<Container> createOrUpdateContainers = HFSUtil.getHFSContainers(packageManifest.getContainers());
			List<Container> deletedContainers = HFSUtil.getHFSContainers(packageManifest.getDeletedContainers());
			if (createOrUpdateContainers.size() == 0 && deletedContainers.size() == 0) {
				getProject().log(Messages.BackUpHFSFilesTask_NOTHING_TO_BACK_UP_INFO_MSG, Project.MSG_INFO);
			} else {
				shouldSerialize = true;

				final File targetOutputsDir = resolveTargetOutputsDir(getProject(), getRootDir());	
				// processFilesToDelete matches scanned directory paths against this string by
				// prefix, so every path it builds must start from this same canonical form.
				final String targetOutputsDirPath = targetOutputsDir.getCanonicalPath();
				
				boolean addedIncludes = false;
			
				// write out the list of files that we are going to include in the tar file
				final File includesFile = new File(manifestDir + File.separator + "deltaDeployed.asHFSFileSet"); //$NON-NLS-1$
				// One path per line, relative to the target root, in the format
				// FileSet.setIncludesfile reads below.
				PrintWriter includesFileOutput = new PrintWriter(new BufferedWriter(new OutputStreamWriter(new FileOutputStream(includesFile), "UTF-8"))); //$NON-NLS-1$

				// Deletions are recorded before creates and updates. Both write into the same
				// includes file and the same delta manifest.
				if (deletedContainers.size() > 0) {
					if (processFilesToDelete(deletedContainers, targetOutputsDirPath, includesFileOutput, deltaManifest, packageManifest, getProject())) {
						addedIncludes = true;
					}
				}
				
				if (processFilesToCreateOrUpdate(createOrUpdateContainers, targetOutputsDirPath, includesFileOutput, deltaManifest)) {
					addedIncludes = true;
				}
				
				// The writer must be flushed and closed before the FileSet reads the includes
				// file.
				includesFileOutput.flush();
				includesFileOutput.close();
				
				// When no existing file matched, no tar is created.
				if (addedIncludes) {
					// zip/tar up the update/create/delete files
					FileSet fileSet = new FileSet();
					fileSet.setProject(getProject());
					fileSet.setDir(targetOutputsDir);
					fileSet.setIncludesfile(includesFile);
					
					HFSUtil.createTar(Arrays.asList(new FileSet[] {fileSet}), new File(outputDir, outputFile), "HFS", getProject()); //$NON-NLS-1$
				}
				
				// The temporary includes file is removed whether or not a tar was created.
				includesFile.delete(); // no longer need this temp file
			}
			
			if (shouldSerialize) {
				HFSUtil.serializeManifest(deltaManifest, deltaManifestFile);
			}
		} catch (Exception e) {
			// Every failure, including a BuildException, is rethrown wrapped in a BuildException.
			throw new BuildException(e);
		}
	}
	
	public static boolean processFilesToDelete(List<Container> containers, final String outputsDirPath, PrintWriter includesFileOutput, Manifest deltaManifest, Manifest packageManifest, Project project) {
		if (containers.isEmpty()) {
			return false;
		}
		
		Map<String, Container> deltaContainerMapping = new HashMap<String, Container>();
		if (deltaManifest != null) {
			// Keyed by container name so that matches from this run are appended to a DELETE
			// container already present in an existing delta manifest, instead of creating a
			// duplicate.
			for (Container deltaContainer : HFSUtil.getHFSContainers(deltaManifest.getDeletedContainers(), true)) {
				deltaContainerMapping.put(deltaContainer.getName(), deltaContainer);
			}
		}
		
		boolean addedIncludes = false;
		
		for (Container container : containers) {
			Iterator<Resource> resources = container.getResourcesIterator();
			while (resources.hasNext()) {
				Resource resource = resources.next();
				
				String relativePath = HFSUtil.getNormalizedPath(container, resource);
				
				// To determine if a deleted file was removed by a previous delete I assume the following for each resource:
				// >> if resource name contains no ?,* then I can check for its existence
				// >> if resource name contains *,? then I must find all paths that match
				
				FileSet fileSet = new FileSet();
				fileSet.setProject(project);
				fileSet.setDir(new File(outputsDirPath));
				fileSet.createInclude().setName(relativePath);
				
				// collect container information for the paths matching our current file set
				HashMap<String, HashSet<Resource>> directoryToResourceMapping = new HashMap<String, HashSet<Resource>>();
				scanFiles(fileSet, outputsDirPath, directoryToResourceMapping, project, resource);
				List<String> deletedFiles = new ArrayList<String>();
				
				if (directoryToResourceMapping.size() > 0) {
					Set<String> containerNames = directoryToResourceMapping.keySet();
					// check if the includes are for a full path or relative path
					for (String containerName : containerNames) {
						boolean containerIsOutputsDir = false;
						// The separator is appended so that a sibling such as /u/hfs2 does not
						// match /u/hfs. containerIsOutputsDir is assigned only when startsWith
						// fails, because of short-circuit evaluation; it is true only for files
						// sitting directly in the root.
						if (containerName.startsWith(outputsDirPath + File.separator) || (containerIsOutputsDir = containerName.equals(outputsDirPath))) {
							// The +1 skips the separator. For example, with root /u/hfs,
							// /u/hfs/bin/tools becomes bin/tools, and the root itself becomes ".".
							final String deltaContainerName = containerIsOutputsDir? "." : containerName.substring(outputsDirPath.length() + 1); //$NON-NLS-1$
							boolean isNewContainer = false;
							Container deltaContainer = deltaContainerMapping.get(deltaContainerName);
							if (deltaContainer == null) {
								isNewContainer = true;
								deltaContainer = new Container();
								deltaContainer.setType("directory"); //$NON-NLS-1$
								deltaContainer.setChangeType("DELETE"); //$NON-NLS-1$
								deltaContainer.setName(deltaContainerName);
							}
							
							for (Resource newResource : directoryToResourceMapping.get(containerName)) {
								
								// deltaManifest is null when this is called from
								// DeployHFSFilesTask. In that case only the includes file is
								// written and the manifest is left untouched.
								if (deltaManifest != null) {
									// record the resource in the delta manifest
									deltaContainer.addResource(newResource);
								}	

								final String includePath;
								// Files directly in the root are written as bare names, so the
								// includes file never holds a "./" prefix.
								if (containerIsOutputsDir) {
									includePath = newResource.getName();
								} else {
									includePath = deltaContainer.getName() + File.separator + newResource.getName();
								}
								if (deltaManifest != null) {
									deletedFiles.add(includePath);
								}
								
								// write the includes of the file to fileset
								includesFileOutput.println(includePath);
								addedIncludes = true;
							}
							
							// Only a newly built container that received at least one resource is
							// added. An existing one was changed in place through addResource
							// above.
							if (deltaManifest != null && isNewContainer && deltaContainer.getResourcesIterator().hasNext()) {
								deltaManifest.addDeletedContainer(deltaContainer);
								deltaContainerMapping.put(deltaContainer.getName(), deltaContainer);
							}
						}
					}
				}
								
				if (deltaManifest != null) {
					for (Container pkgContainer : HFSUtil.getHFSContainers(packageManifest.getDeletedContainers())) {
						boolean isNewContainer = false;
						Container deltaContainer = deltaContainerMapping.get(pkgContainer.getName());
						if (deltaContainer == null) {
							isNewContainer = true;
							deltaContainer = new Container();
							deltaContainer.setType("directory"); //$NON-NLS-1$
							deltaContainer.setChangeType("DELETE"); //$NON-NLS-1$
							deltaContainer.setName(pkgContainer.getName());
						}
		
						for (Iterator<Resource> pkgResources= pkgContainer.getResourcesIterator(); pkgResources.hasNext();) {
							Resource pkgResource = pkgResources.next();
							// Wildcard names are not literal paths, so an existence check means
							// nothing for them. Their matches are handled by the scan above.
							if (pkgResource.getName().contains("*") || pkgResource.getName().contains("?")) { //$NON-NLS-1$ //$NON-NLS-2$
								continue;
							}
							String path = HFSUtil.getNormalizedPath(pkgContainer, pkgResource);
							// A literal path that the scan did not record and that is not on disk
							// is kept in the delta manifest with missing="true".
							if (!deletedFiles.contains(path)
									&& !new File(outputsDirPath + File.separator + path).exists()) {
								Resource newResource = new Resource(pkgResource);
								newResource.setMissing("true"); //$NON-NLS-1$
								deltaContainer.addResource(newResource);
							}
						}
						
						if (isNewContainer && deltaContainer.getResourcesIterator().hasNext()) {
							deltaManifest.addDeletedContainer(deltaContainer);
							deltaContainerMapping.put(deltaContainer.getName(), deltaContainer);
						}
					}
				}
			}
		}	
		return addedIncludes;
	}
	
	/**
	 * An empty list returns false and leaves deltaManifest unchanged.
	 */
	private boolean processFilesToCreateOrUpdate(List<Container> containers, final String outputsDirPath, PrintWriter includesFileOutput, Manifest deltaManifest) {
		if (containers.isEmpty()) {
			return false;
		}
		
		boolean addedIncludes = false;
		
		Map<String, Container> createdContainers = new HashMap<String, Container>();
		Map<String, Container> updatedContainers = new HashMap<String, Container>();
		
		// gather files that will be updated/created
		for (Container container : containers) {
			Iterator<Resource> resources = container.getResourcesIterator();
			while (resources.hasNext()) {
				Resource resource = resources.next();
				
				// check if the file exists in the hfs dir
				// if it does we know that the file will be updated by the deploy process and must be backed up
				String relativePath = HFSUtil.getNormalizedPath(container, resource);
				File file = new File(outputsDirPath + File.separator + relativePath);
				Container newContainer;
				// An existing file will be overwritten by the deploy, so it goes into the tar and
				// an UPDATE container. A missing file is only recorded under an ADD container and
				// is not backed up.
				if (file.exists()) {
					newContainer = updatedContainers.get(container.getName());
					if (newContainer == null) {
						newContainer = new Container();
						newContainer.setName(container.getName());
						newContainer.setType("directory"); //$NON-NLS-1$
						newContainer.setChangeType("UPDATE"); //$NON-NLS-1$
						updatedContainers.put(newContainer.getName(), newContainer);
					}
					
					// write the file path to the file list
					includesFileOutput.println(relativePath);
					addedIncludes = true;
				} else {
					newContainer = createdContainers.get(container.getName());
					if (newContainer == null) {
						newContainer = new Container();
						newContainer.setName(container.getName());
						newContainer.setType("directory"); //$NON-NLS-1$
						newContainer.setChangeType("ADD"); //$NON-NLS-1$
						createdContainers.put(newContainer.getName(), newContainer);
					}
				}
				
				// record the resource in the delta manifest
				Resource newResource = new Resource(resource);
				newContainer.addResource(newResource);
			}
		}
		
		// The containers are appended as they are, not merged with same-named containers already
		// present in deltaManifest.
		deltaManifest.getCreatedContainers().addAll(createdContainers.values());
		deltaManifest.getUpdatedContainers().addAll(updatedContainers.values());
		
		return addedIncludes;
	}
	
	private static void scanFiles(FileSet fileSet, String outputsDirPath, HashMap<String, HashSet<Resource>> directoryToResourceMapping, Project project, Resource originalResource) {
		DirectoryScanner scanner = fileSet.getDirectoryScanner(project);
		String[] resolvedFiles = scanner.getIncludedFiles();
				
		for (String resolvedFile : resolvedFiles) {
			// The scanner's relative path is split at its last separator into a directory and a
			// file name. For example, bin/tools/a.sh becomes outputsDir/bin/tools and a.sh.
			int lastIndexOfSlash = resolvedFile.lastIndexOf(File.separator);
			if (lastIndexOfSlash != -1) {
				HFSUtil.collectFileInformation(outputsDirPath + File.separator + resolvedFile.substring(0, lastIndexOfSlash), resolvedFile.substring(lastIndexOfSlash+1 ), null, directoryToResourceMapping, project, originalResource);
			} else {
				HFSUtil.collectFileInformation(outputsDirPath, resolvedFile, null, directoryToResourceMapping, project, originalResource);
			}
		}
	}
	
	/**
	 * The passed in parameter is optional. It is only used if the user has not configured 
	 * <code>${team.enterprise.deployment.hfs.runtimeRoot.dir}</code> property or wants to override it.
	 * @return the root of the HFS files directory that we will backup
	 */
	public static File resolveTargetOutputsDir(Project project, String targetDirParameter) {
		File outputsDir;
		// A non-empty parameter takes precedence over the project property. A property that is
		// blank after trimming is treated as unset.
		if (targetDirParameter != null && !targetDirParameter.isEmpty()) {
			outputsDir = new File(targetDirParameter);
		} else {
			String outputsDirProperty = project.getProperty("team.enterprise.deployment.hfs.runtimeRoot.dir"); //$NON-NLS-1$
			if (outputsDirProperty == null || outputsDirProperty.trim().isEmpty()) {
				throw new BuildException(NLS.bind(Messages.BackUpHFSFilesTask_MISSING_HFS_OUTPUTS_DIR_PROPERTY, "team.enterprise.deployment.hfs.runtimeRoot.dir")); //$NON-NLS-1$
			}			
			outputsDir = new File(outputsDirProperty);
		}
		
		// A missing root is created. A path that exists but is not a directory is rejected below.
		if (!outputsDir.exists()) {
			project.log("HFS target directory " + outputsDir.getPath() + " does not exist - attempting to create it", Project.MSG_DEBUG); //$NON-NLS-1$ //$NON-NLS-2$
			if (!outputsDir.mkdirs()) {
				throw new BuildException(NLS.bind(Messages.BackUpHFSFilesTask_HFS_OUTPUTS_DIR_COULD_NOT_CREATE, outputsDir.getAbsolutePath()));
			}
		}
		
		if (!outputsDir.isDirectory()) {
			throw new BuildException(NLS.bind(Messages.BackUpHFSFilesTask_HFS_OUTPUTS_DIR_NOT_A_DIR, outputsDir.getAbsolutePath()));
		}
		return outputsDir;
	}
			
	public void setManifest(File manifest) {
		manifestFile = manifest;
	}
	
	public void setOutputDir(File outputDir) {
		this.outputDir = outputDir;
	}

	public void setOutputFile(String outputFile) {
		this.outputFile = outputFile;
	}

	public String getRootDir() {
		return rootDir;
	}

	public void setRootDir(String rootDir) {
		this.rootDir = rootDir;
	}
	
}
