package com.ibm.team.luw.packaging.taskdefs;

import com.ibm.team.enterprise.automation.hfs.HFSUtil;
import com.ibm.team.enterprise.automation.manifest.Container;
import com.ibm.team.enterprise.automation.manifest.Manifest;
import com.ibm.team.enterprise.automation.manifest.ManifestReader;
import com.ibm.team.enterprise.automation.manifest.ManifestWriter;
import com.ibm.team.enterprise.automation.manifest.Resource;
import com.ibm.team.enterprise.packaging.hfs.PackageHFSFilesTask;
import com.ibm.team.enterprise.packaging.toolkit.util.CheckPackagingVersions;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.DirectoryScanner;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;
import org.apache.tools.ant.types.FileSet;
import org.eclipse.osgi.util.NLS;

/**
 * <p>
 * Generates the package manifest for the LUW packaging process from the
 * contents of the <code>build root</code>.
 * </p>
 * The manifest is build as follows:
 * <ul>
 * <li>
 * parse the contents of the shiplist file
 * <li>
 * all containers of the shiplist file must be directories (relative to the
 * buildroot)
 * <li>
 * attributes for the files will be taken directly from the physical
 * build filesystem
 * </ul>
 */
public class GenerateLUWManifestTask extends Task {

	/* Delimiter for container names */
	private static String SLASH = "/"; //$NON-NLS-1$

	/*
	 * A map between directories and resource names known in the directories
	 * (avoids duplication of resources and containers)
	 */
	protected HashMap<String, HashSet<String>> DirectoryToResourceNameMapping = new HashMap<String, HashSet<String>>();

	/*
	 * A map between directories and resources known in the directories
	 * (physical files)
	 */
	protected HashMap<String, HashSet<Resource>> DirectoryToResourceMapping = new HashMap<String, HashSet<Resource>>();

	/**
	 * Add the files and/or directories from the given exclude file to the
	 * fileset
	 * 
	 * @param fileset
	 *            - the fileset
	 * @param excludeFilePath
	 *            - the path to the filename which contains the list of files
	 *            and/or directories to remove from the fileset
	 */
	public void addExcludeFilesToFileSet(FileSet fileset, String excludeFilePath)
			throws Exception {
		// A missing exclude file fails the build.
		File excludeFile = new File(excludeFilePath);
		if (excludeFile.exists()) {
			Manifest excludeManifest = ManifestReader.getInstance().getManifest(
					excludeFile);
			List<Container> containers = excludeManifest.getContainers();
			// need to handle only LUW containers
			for (Container container : containers) {
				if (container.getType().equals("directory")) { //$NON-NLS-1$
					Iterator<Resource> iter = container
							.getResourcesIterator();
					while (iter.hasNext()) {
						Resource resource = iter.next();
						// Exclude patterns use the same "container/resource" form as the shiplist
						// includes and are resolved relative to the fileset directory, which is
						// the build root.
						fileset.createExclude().setName(
								container.getName()
										+ SLASH + resource.getName());
					}
				}
				// invalid format
				else {
					getProject()
							.log(
									Messages.GenerateLUWManifestTask_INCORRECT_EXCLUDE_FILE_FORMAT_ERROR_MSG);
				}
			}
		} else {
			throw new BuildException(NLS.bind(
					com.ibm.team.enterprise.packaging.hfs.Messages.PackageHFSFilesTask_EXCLUDE_FILE_DOES_NOT_EXIST_ERROR_MSG,
					excludeFilePath));
		}
	}
	
	/**
	 * Recursively collects the file information of the given file, or of all
	 * files below it if it is a directory.
	 * 
	 * @param directory
	 *            - the directory part of the full path to the file to
	 *            descend into
	 * @param filename
	 *            - the remainder of the full path to the file to descend into
	 */
	public void recursivelyCollectFileInformation(String directory,
			String filename) {
		File file = new File(directory + "/" + filename); //$NON-NLS-1$

		/* this could occur for files option because filesets give us a directory
		 and filename, but we cant tell if filename is a file or a directory,
		 so just be careful.
		 */
		if (!file.exists()) {
            getProject() //
                    .log( //
                            NLS.bind(Messages.GenerateLUWManifestTask_FILE_NOT_FOUND_ERROR_MSG, //
                            directory + "/" + filename)); //$NON-NLS-1$
            return;
		}

		// A file is recorded once per directory key; the key is the directory string as passed, so
		// one directory spelled two ways gives two entries.
		if (file.isFile()) {
			HashSet<String> resourceNames = null;
			/*
			  * get a handle to the metadata about the container this file is
			  * in based on the name of the directory
			  * 
			  * makes sure that a resource can only exist once in a container
			  */
			if (DirectoryToResourceNameMapping.containsKey(directory)) {
				resourceNames = DirectoryToResourceNameMapping.get(directory);
			} else {
				resourceNames = new HashSet<String>();
				DirectoryToResourceNameMapping.put(directory, resourceNames);
			}

			// file not in the container
			if (!resourceNames.contains(filename)) {
				/*
				 * create the manifest resource with metadata about this file
				 * based on the current physical representation on disk
				 */
				Resource fileResource = new Resource();
				fileResource.setName(filename);
				Calendar cal = Calendar.getInstance();
				// The timestamp is stored as Date.toString(), so its text depends on the JVM's
				// default time zone and locale.
				cal.setTimeInMillis(file.lastModified());
				fileResource.setLastModifiedTimestamp(cal.getTime()
						.toString());
				fileResource.setType("file"); //$NON-NLS-1$

				/*
				 * add to the metadata about all resources for this container
				 */
				HashSet<Resource> resources = null;
				if (DirectoryToResourceMapping.containsKey(directory)) {
					resources = DirectoryToResourceMapping.get(directory);
				} else {
					resources = new HashSet<Resource>();
					DirectoryToResourceMapping.put(directory, resources);
				}
				resources.add(fileResource);

				/*
				 * keep track of resources by container so we dont add a single
				 * resource to a container twice
				 */
				resourceNames.add(filename);
			}
			return;
		}

		File[] listedFiles = file.listFiles();
		/* hook to cover the case where the user specifies an included/excluded
		 empty directory
		 */
		if (listedFiles.length == 0) {
			// An empty directory adds no entry to either map.
			return;
		}

		for (File listedFile : listedFiles) {
			// The child's directory argument is the parent's full path, so map keys are always
			// complete directory paths.
			recursivelyCollectFileInformation(directory + "/" //$NON-NLS-1$
					+ filename, listedFile.getName());
		}
	}

	/**
	 * This method performs following operations:
	 * 1. create a manifest of all file resources in the build root based
	 * on a ship list manifest of directories.
	 * 2. write the manifest to a file in the manifest package directory
	 * 3. write the old shiplist-like file in packageManifest.asLUWFileSet file
	 * and package.mf file
	 * 4. set the "team.package.luw.temp.convertedShipListFile" property,
	 * pointing to the resulting shiplist
	 */
	public void execute() throws BuildException {
		Project proj = getProject();

		String packageDir = proj
				.getProperty("team.package.common.package.dir"); //$NON-NLS-1$
		String packagShipListFile = proj
				.getProperty("team.package.common.shiplistFilePath"); //$NON-NLS-1$

		try {
			File buildRootFile = new File(
					proj.getProperty(ILUWPackagingTaskConstants.PROPERTY_NAME_BUILDROOT_DIR));
			// The canonical form matters because container keys are compared against buildRootDir
			// + "/" with startsWith below. If the build root property is unset, new File(null)
			// throws NullPointerException, which the catch below turns into a BuildException.
			String buildRootDir = buildRootFile.getCanonicalPath();

			File shiplistManifestFile = new File(packagShipListFile);
			if (shiplistManifestFile.exists()) {
				/*
				 * Directory based shiplist support for definitions newer
				 * than version 3.0
				 */
				if (CheckPackagingVersions
						.isDefinitionVersionGreaterThan30(proj)) {

					/*
					 * Read the shiplist file and parse it into a shiplist
					 * manifest
					 */
					Manifest shiplistManifest = ManifestReader.getInstance()
							.getManifest(shiplistManifestFile);

					/*
					 * Convert the shiplist manifest into a fileset
					 */
					List<Container> shiplistContainers = shiplistManifest
							.getContainers();

					FileSet fileset = new FileSet();
					fileset.setProject(proj);
					fileset.setDir(buildRootFile);
					
		            // The same build timestamp is passed for every collected file.
		            Date timestamp = PackageHFSFilesTask.getTimestampFromBuildRequest(this);

					/*
					 * all containers in the shiplist manifest for the LUW build
					 * type must be directories
					 */
					for (Container container : shiplistContainers) {
						// Any container type other than "directory" aborts the whole build here,
						// while the same case in an exclude file is only logged and skipped.
						if (!container.getType().equals(
								"directory")) { //$NON-NLS-1$
							throw new BuildException(
									Messages.GenerateLUWManifestTask_INCORRECT_SHIP_LIST_FORMAT_LUW_CONTAINER_MUST_BE_DIRECTORY_ERROR_MSG);
						}
						Iterator<Resource> iter = container
								.getResourcesIterator();
						while (iter.hasNext()) {
							Resource resource = iter.next();
							// Names are Ant include patterns relative to the build root, so a
							// resource name may be a wildcard.
							fileset.createInclude().setName(
									container.getName() + SLASH
											+ resource.getName());
						}
					}

					/* Remove excluded files or directories */
					String excludeFilePath = proj
							.getProperty("team.package.common.excludeFilePath"); //$NON-NLS-1$
					// The exclude file is optional; an unset or blank property skips exclusion.
					if (excludeFilePath != null
							&& excludeFilePath.trim().length() > 0) {
						addExcludeFilesToFileSet(fileset, excludeFilePath);
					}

					/*
					 * Settle down the files so that we can process them
					 * 
					 * Only included files are processed, so no resources are
					 * created for empty directories.
					 */
					DirectoryScanner ds = fileset.getDirectoryScanner(fileset
							.getProject());
					// Only files are taken, so a directory that matches but holds no files
					// produces no container.
					String[] resolvedFiles = ds.getIncludedFiles();

					for (String resolvedFile : resolvedFiles) {
						// Splits at the last "/" into directory and file name, e.g.
						// "bin/lib/a.dll" gives directory buildRootDir + "/bin/lib" and name
						// "a.dll". A path with no "/" belongs directly to the build root.
						int lastIndexofSlash = resolvedFile.lastIndexOf(SLASH);
						if (lastIndexofSlash != -1) {
							HFSUtil.collectFileInformation(buildRootDir + SLASH
									+ resolvedFile
											.substring(0, lastIndexofSlash),
											resolvedFile
											.substring(lastIndexofSlash + 1), timestamp,
									DirectoryToResourceMapping, proj, null);
						} else {
							HFSUtil.collectFileInformation(buildRootDir, resolvedFile, timestamp, 
									DirectoryToResourceMapping, proj, null);
						}
					}

					/*
					 * by now it is an error if we dont have any containers to
					 * pack
					 */
					if (DirectoryToResourceMapping.keySet().size() > 0) {
						/*
						 * Write out the converted shiplist-like
						 * asLUWFileSet file
						 */
						String zipCompatibleShipListFileName = packageDir
								+ File.separator
								+ "packageManifest.asLUWFileSet"; //$NON-NLS-1$
						// Both branches set this property to the same file name, so later steps
						// find the converted shiplist at one path whatever the definition version.
						proj
								.setProperty(
										"team.package.luw.temp.convertedShipListFile", //$NON-NLS-1$
										zipCompatibleShipListFileName);
						// Written as UTF-8 whatever the platform encoding.
						PrintWriter out = new PrintWriter(
								new BufferedWriter(
										new OutputStreamWriter(
												new FileOutputStream(
														zipCompatibleShipListFileName),
														"UTF-8"))); //$NON-NLS-1$

						/*
						 * Setup the manifest that we want to write
						 */
						Manifest packageManifest = new Manifest();
						packageManifest.setType("MANIFEST_LIST"); //$NON-NLS-1$

						Set<String> containerNames = DirectoryToResourceMapping
								.keySet();
						for (String containerName : containerNames) {
							/*
							 *  Normalize the directory names to be REALLY be containers in 
							 *  the package manifest. Only those containers within the current buildroot are valid
							 */
							if (containerName.startsWith(buildRootDir + SLASH)) {
								/*
								 * Setup the container that we want to write
								 */
								Container container = new Container();
								container.setType("directory"); //$NON-NLS-1$
								// Normalize the container name to be relative to the current buildroot
								container.setName(containerName
										.substring(buildRootDir.length() + 1));

								/*
								 * Get all the resources in the container and
								 * write them to the asLUWFileSet file also
								 */
								HashSet<Resource> resources = DirectoryToResourceMapping
										.get(containerName);

								// Iteration order of the HashMap keys and HashSet resources is
								// unspecified, so line order in the asLUWFileSet file and resource
								// order in the manifest can differ between runs.
								for (Resource resource : resources) {
									// add resource into container
									container.addResource(resource);
									// Each line has the "container/resource" form, relative to the
									// build root.
									out
											.println(container.getName()
													+ SLASH
													+ resource
															.getName());
								}

								/*
								 * write the container into the manifest that we
								 * are building
								 */
								packageManifest.addContainer(container);
							}
						}

						/*
						 * Write out the packageManifest.xml
						 */
						ManifestWriter.getInstance().write(
								new File(packageDir + File.separator
										+ "packageManifest.xml"), packageManifest); //$NON-NLS-1$

						// The asLUWFileSet file is closed only after packageManifest.xml has been
						// written.
						out.flush();
						out.close();
					} else {
						// Reached when no file survived the include and exclude patterns.
						throw new BuildException(
								Messages.GenerateLUWManifestTask_NOTHING_TO_PACKAGE_ERROR_MSG);
					}

				}
				// Existing logic for supporting pre3.0 versions definitions
				else {
					/*
					 * Simply copy the content of the ship list file into the
					 * converted ship list file property without performing
					 * any additional checks or modifications on the file.
					 */

					/* Read shiplist and copy into converted shipfile */
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(
									new FileInputStream(shiplistManifestFile)));
					String zipCompatibleShipListFileName = packageDir
							+ File.separator + "packageManifest.asLUWFileSet"; //$NON-NLS-1$
					proj
							.setProperty(
									"team.package.luw.temp.convertedShipListFile", //$NON-NLS-1$
									zipCompatibleShipListFileName);
					PrintWriter out = new PrintWriter(
							new BufferedWriter(
									new OutputStreamWriter(
											new FileOutputStream(
													zipCompatibleShipListFileName),
													"UTF-8"))); //$NON-NLS-1$

					String line = null;
					// Copied line by line, so line endings become the platform line separator.
					while ((line = reader.readLine()) != null) {
						out.println(line);
					}

					out.flush();
					out.close();
					reader.close();

					/* Write the included directories and files to package.mf */
					FileSet fileset = new FileSet();
					// Each line of the shiplist is read as an Ant include pattern relative to the
					// build root.
					fileset.setIncludesfile(new File(packagShipListFile));
					fileset.setProject(proj);
					fileset.setDir(buildRootFile);

					// package.mf lists the matched directories first, then the matched files.
					String[] files = getFileNames(fileset);
					out = new PrintWriter(
							new BufferedWriter(
									new OutputStreamWriter(
											new FileOutputStream(packageDir
													+ File.separator
													+ "package.mf"), "UTF-8"))); //$NON-NLS-1$ //$NON-NLS-2$

					for (int i = 0; i < files.length; i++) {
						out.println(files[i]);
					}

					out.flush();
					out.close();
				}

			} else {
				// The shiplist file must exist for both definition versions.
				throw new BuildException(
				    NLS.bind(
				            com.ibm.team.enterprise.packaging.hfs.Messages.PackageHFSFilesTask_SHIP_LIST_FILE_DOES_NOT_EXIST_ERROR_MSG,
						packagShipListFile));
			}
		} catch (Exception e) {
			// Every failure, including the BuildExceptions thrown above, is rewrapped here,
			// keeping the original message and cause.
			throw new BuildException(e.getMessage(), e);
		}
	}

	/**
	 * Get a list of all directories and files included in this fileset
	 * 
	 * @param fs
	 *            - the fileset
	 * @return - the list of directories and files
	 */
	protected static final String[] getFileNames(FileSet fs) {
		DirectoryScanner ds = fs.getDirectoryScanner(fs.getProject());

		String[] directories = ds.getIncludedDirectories();
		String[] filesPerSe = ds.getIncludedFiles();

		// E.g. 2 directories and 3 files give an array of 5: directories at 0 and 1, files at 2 to
		// 4.
		String[] files = new String[directories.length + filesPerSe.length];
		System.arraycopy(directories, 0, files, 0, directories.length);
		System.arraycopy(filesPerSe, 0, files, directories.length,
				filesPerSe.length);

		return files;
	}

	/**
	 * Get a list of all directories included in the given fileset
	 * 
	 * @param fs
	 *            the fileset
	 * @return the directories in the fileset
	 */
	protected static final String[] getDirectories(FileSet fs) {
		DirectoryScanner ds = fs.getDirectoryScanner(fs.getProject());
		String[] directories = ds.getIncludedDirectories();

		return directories;
	}

}
