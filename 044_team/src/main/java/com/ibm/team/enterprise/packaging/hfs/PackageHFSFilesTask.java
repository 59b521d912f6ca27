package com.ibm.team.enterprise.packaging.hfs;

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
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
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
import org.apache.tools.ant.types.selectors.SelectorUtils;
import org.eclipse.osgi.util.NLS;

/**
 * Ant task to package the manifest files HFS container types.
 */
public class PackageHFSFilesTask extends Task {
	
	private File shiplist;
	private File packageDir;
	private String outputFile;
	private boolean preview;
	private String rootDir;
	private boolean useContainerRootDir;
	
	@Override
	public void execute() throws BuildException {
		if(shiplist == null || !shiplist.exists()){
			// When no manifest was set, an empty path is reported instead of dereferencing null.
			throw new BuildException(NLS.bind(Messages.PackageHFSFilesTask_SHIP_LIST_FILE_DOES_NOT_EXIST_ERROR_MSG,shiplist == null ? "" : shiplist.getAbsolutePath())); //$NON-NLS-1$
		}
		
		try{
			
			// read in and expand include manifest
			Manifest includeManifest = ManifestReader.getInstance().getManifest(shiplist);
			
			List<Container> deletionContainers = HFSUtil.getHFSContainers(includeManifest.getDeletedContainers(), false);
			
            // map output dirs to inclusion containers
            File eeOutputDir = null;
            // Keys are the raw rootDir strings, or the resolved absolute path. Two spellings of
            // one directory therefore become separate entries, each with its own file set and
            // includes file.
            Map<String, List<Container>> outputDirToContainerMap = new HashMap<String, List<Container>>();
            for(Container container : HFSUtil.getHFSContainers(includeManifest.getContainers())) {
                String outputDir;
                if (useContainerRootDir) {
                    // get container rootDir from container to build
                    outputDir = container.getRootDir();
                    if (outputDir == null || outputDir.isEmpty()) {
                        throw new Exception(NLS.bind(Messages.PackageHFSFilesTask_CONTAINER_MISSING_ATTRIBUTE, container.getName(),"rootDir")); //$NON-NLS-1$
                    }
                }
                else {
                    // resolve the output directory once for all containers.
                    if (eeOutputDir == null) {
                        // The outputs dir is resolved lazily, so a missing rootDir or build root
                        // property only fails the task when there is at least one inclusion
                        // container and useContainerRootDir is false.
                        eeOutputDir = resolveOutputsDir();
                    }
                    outputDir = eeOutputDir.getAbsolutePath();
                }
                List<Container> containers = outputDirToContainerMap.get(outputDir);
                if (containers == null) {
                    containers = new ArrayList<Container>();
                    outputDirToContainerMap.put(outputDir, containers);
                }
                containers.add(container);
            }
            
            // Returns before the package manifest is read or written, so an empty run leaves any
            // existing packageManifest.xml untouched.
            if(deletionContainers.isEmpty() && outputDirToContainerMap.isEmpty()){
                getProject().log(Messages.PackageHFSFilesTask_NOTHING_TO_PACKAGE_INFO_MSG,Project.MSG_INFO);
                return;
            }
			
			// initialize the package manifest (as a list of manifests)
			// this will enable us to package binaries at different points in the build
			File packageManifestFile = new File(packageDir + File.separator + "packageManifest.xml"); //$NON-NLS-1$
			Manifest packageManifest;
			// An existing package manifest is loaded and appended to, so several packaging steps
			// in one build accumulate into one manifest.
			if (packageManifestFile.exists()) {
				packageManifest = ManifestReader.getInstance().getManifest(packageManifestFile);
			}
			else {
				packageManifest = new Manifest();
				packageManifest.setType("MANIFEST_LIST"); //$NON-NLS-1$
			}
			// initialize the deletion containers list.
            packageManifest.getDeletedContainers().addAll(deletionContainers);
            
            // Exclude tar filter to try and match
            Manifest excludeManifest = null;
            // The exclude file is optional. When this property is set, the file must exist or the
            // build fails.
            String excludeFilePath = getProject().getProperty("team.package.common.excludeFilePath");
            if (excludeFilePath != null && !excludeFilePath.trim().isEmpty()) {
                File excludeFile = new File(excludeFilePath);
                if (!excludeFile.exists())
                    throw new BuildException(NLS.bind(Messages.PackageHFSFilesTask_EXCLUDE_FILE_DOES_NOT_EXIST_ERROR_MSG, excludeFilePath)); //$NON-NLS-1$
                excludeManifest = ManifestReader.getInstance().getManifest(excludeFile);
            }

            List<FileSet> fileSets = new ArrayList<FileSet>();
            List<File> includesFiles = new ArrayList<File>();
            Map<String, Container> newContainerMap = new HashMap<String, Container>();
            // iterate over output directories and corresponding inclusion containers
            for(Map.Entry<String, List<Container>> entry : outputDirToContainerMap.entrySet()) {
                FileSet resolvedFileSet = null;
                File includesFile = null;
                PrintWriter includesFileOutput = null;
                List<Container> containers = entry.getValue();
                // set outputsDir to current output directory from outerloop
                File outputsDir = new File(entry.getKey());
                // The canonical form matters because the directory keys produced by
                // collectFileInformation are compared against this path by prefix below. Resolved
                // files are also joined onto it.
                String outputsDirPath = outputsDir.getCanonicalPath();
			    // The same property is read for every output directory, so every pass gets the
			    // same value, or null when the property is unset.
			    Date timestamp = getTimestampFromBuildRequest(this);
                    
                for(Container container : containers) {
                    getProject().log("Adding container: \"" + container.getName() + "\"",Project.MSG_DEBUG); //$NON-NLS-1$ //$NON-NLS-2$
                    boolean containerHasWildcard = container.getName().contains("*") || container.getName().contains("?"); //$NON-NLS-1$ //$NON-NLS-2$
                    Iterator<Resource> resources = container.getResourcesIterator();
                    while(resources.hasNext()){
                        Resource resource = resources.next();
                        String relativePath = HFSUtil.getNormalizedPath(container, resource);
                        String[] resolvedFiles = null;
                        // A wildcard in either the container or the resource name sends the path
                        // through a directory scan. A scan that matches nothing adds no files and
                        // raises no error.
                        if(containerHasWildcard || resource.getName().contains("*") || resource.getName().contains("?")){ //$NON-NLS-1$ //$NON-NLS-2$
                            getProject().log("Resolving resource: \"" + relativePath + "\"",Project.MSG_DEBUG); //$NON-NLS-1$ //$NON-NLS-2$
                            FileSet fileSet = new FileSet();
                            fileSet.setDir(outputsDir); 
                            fileSet.createInclude().setName(relativePath);
                            // add the exclude tar filter to try and match paths.
                            if (excludeManifest != null)
                                HFSUtil.addContainersToFileSet(fileSet, excludeManifest.getContainers(), false);

                            DirectoryScanner scanner = fileSet.getDirectoryScanner(getProject());
                            resolvedFiles = scanner.getIncludedFiles();
                            for(String resolvedFile : resolvedFiles){
                                getProject().log("Adding file: " + resolvedFile,Project.MSG_DEBUG); //$NON-NLS-1$
                            }
                        }
                        else{
                            // A literal path must exist. A missing file fails the build unless it
                            // matches the exclude manifest.
                            File resolvedFile = new File(outputsDirPath + File.separator + relativePath);
                            getProject().log("Adding file: \"" + relativePath + "\"",Project.MSG_DEBUG);//$NON-NLS-1$ //$NON-NLS-2$
                            if(!resolvedFile.exists()){
                                // if the missing file matches the exclude manifest filter, skip over the file and log a debug message indicating why.
                                // its a missing file, but if it matches the exclude filter it can be skipped.
                                if (excludeManifest != null && pathMatchesExclude(relativePath, excludeManifest)) {
                                    getProject().log("Skipping missing file " + relativePath + " because it matches an exclude filter", Project.MSG_DEBUG); //$NON-NLS-1$ //$NON-NLS-2$
                                    // go to the next resource in the loop, otherwise it will generate a BuildException
                                    continue;
                                }
                                throw new BuildException(NLS.bind(Messages.PackageHFSFilesTask_FILE_NOT_FOUND,new Object[] {
                                        resolvedFile.getAbsolutePath(),
                                        container.getName(),
                                        resource.getName()}));
                            }
                            resolvedFiles = new String[]{relativePath};
                        }
                        
                        /* we have the resolved files. the files now need to get grouped by their container/sub-dir */
                        /*    the Map's key is the containerID, value is a Set of resources */
                        HashMap<String,HashSet<Resource>> directoryToResourceMapping = new HashMap<String, HashSet<Resource>>();
                        for(String resolvedFile : resolvedFiles){
                            // This splits on the platform separator, which is what
                            // DirectoryScanner returns. A path with no separator is treated as
                            // sitting at the outputs dir root.
                            int lastIndexofSlash = resolvedFile.lastIndexOf(File.separator);
                            if(lastIndexofSlash != -1){
                                HFSUtil.collectFileInformation(outputsDirPath + File.separator + resolvedFile.substring(0,lastIndexofSlash),
                                        resolvedFile.substring(lastIndexofSlash+1),
                                        timestamp,
                                        directoryToResourceMapping,
                                        getProject(),
                                        resource);
                            }
                            else{
                                /* the resolved file is at the container root */
                                HFSUtil.collectFileInformation(outputsDirPath,
                                        resolvedFile,
                                        timestamp,
                                        directoryToResourceMapping,
                                        getProject(),
                                        resource);
                            }
                        }
                        
                        
                        // object information has been collected. now serialize additional container manifests and build an includes file.
                        if(directoryToResourceMapping.size() > 0){
                            
                            // create a collective include file for the filesets.
                            if (resolvedFileSet == null) {
                                // One includes file is made per output directory, and only once
                                // that directory yields at least one resolved file.
                                includesFile  = new File(packageDir + File.separator + "packageManifest.asHFSFileSet-" + System.currentTimeMillis()); //$NON-NLS-1$
                                // In preview no writer is opened, so the includes file is never
                                // created. The file set still points at it, but no tar is built in
                                // preview, so it is never scanned.
                                includesFileOutput = preview ? null : new PrintWriter(new BufferedWriter(new OutputStreamWriter(new FileOutputStream(includesFile), "UTF-8"))); //$NON-NLS-1$
                                resolvedFileSet = new FileSet();
                                resolvedFileSet.setProject(getProject());
                                resolvedFileSet.setDir(outputsDir);
                                // The includes file is read when the file set is scanned, so it
                                // has to be fully written and closed before createTar runs.
                                resolvedFileSet.setIncludesfile(includesFile);
                            }

                            Set<String> containerNames = directoryToResourceMapping.keySet();
                            for(String containerName : containerNames) {
                                // only add containers that start with the current output path.
                                boolean containerIsOutputsDir = false;
                                // The equals test runs only when the prefix test fails, so
                                // containerIsOutputsDir is true just for a key that is exactly the
                                // outputs dir. Keys outside this outputs dir are skipped, and so
                                // is a sibling that merely shares the leading characters, because
                                // the separator is part of the prefix.
                                if (!containerName.startsWith(outputsDirPath+File.separator) && !(containerIsOutputsDir = containerName.equals(outputsDirPath)))
                                    continue;

                                // Turns an absolute directory into a name relative to the outputs
                                // dir. For example, outputs dir "/u/build" and key
                                // "/u/build/bin/lib" give "bin/lib", while the key "/u/build"
                                // itself gives ".".
                                String newContainerName = containerIsOutputsDir ? "." : containerName.substring(outputsDirPath.length()+1);
                                // newContainerMap spans every output directory. Two output dirs
                                // with the same relative sub-dir therefore share one container,
                                // and its rootDir, deployType and properties come from whichever
                                // source container reached it first.
                                Container newContainer = newContainerMap.get(newContainerName);
                                if (newContainer == null) {
                                    newContainer = new Container();
                                    newContainer.setName(newContainerName);
                                    newContainer.setType("directory"); //$NON-NLS-1$
                                    // associate to current container rootDir.
                                    newContainer.setRootDir(container.getRootDir());
                                    newContainer.setDeployType(container.getDeployType());
                                    newContainer.setProperties(container.getProperties());
                                    newContainerMap.put(newContainerName, newContainer);
                                    packageManifest.addContainer(newContainer);
                                }
                                HashSet<Resource> newResources = directoryToResourceMapping.get(containerName);
                                for(Resource newResource : newResources) {
                                    newContainer.addResource(newResource);
                                    if (includesFileOutput != null) {
                                        // Files at the outputs dir root are written without a
                                        // directory prefix, so the includes file never gets a
                                        // "./name" entry.
                                        if (containerIsOutputsDir)
                                            includesFileOutput.println(newResource.getName());
                                        else
                                            includesFileOutput.println(newContainer.getName() + File.separator + newResource.getName());
                                    }
                                }
                            }
                        }
                    } // end for resources
                } // end for containers
                // Closing here finishes this output dir's includes file before the next output dir
                // starts a new file set.
                if(!preview && (includesFileOutput!=null)){
                    includesFileOutput.flush();
                    includesFileOutput.close();
                    includesFiles.add(includesFile);
                }

                if (resolvedFileSet != null)
                    fileSets.add(resolvedFileSet);
            } // end for output directories

            // The manifest is serialized even in preview, but the tar is written only outside
            // preview and only when there are file sets. A run with only deletions still writes
            // the manifest.
            if(deletionContainers.size() > 0 || fileSets.size() > 0){

                if (!preview && (fileSets.size() > 0))
                    HFSUtil.createTar(fileSets,new File(packageDir,outputFile),"HFS",getProject()); //$NON-NLS-1$

                // serialize the package manifest
                HFSUtil.serializeManifest(packageManifest, packageManifestFile);
                    
            }
            else{
                getProject().log(Messages.PackageHFSFilesTask_NOTHING_TO_PACKAGE_INFO_MSG,Project.MSG_INFO);
            }
            // cleanup temporary files
            for (File incFile : includesFiles) {
                incFile.delete();
            }
		}
		catch (Exception e) {
			// Every failure, including BuildExceptions thrown inside the try, reaches the caller
			// wrapped in a new BuildException.
			throw new BuildException(e);
		}
	}
	
	/**
	 * Resolve the current output directory.
	 * @return output directory
	 * @throws BuildException
	 */
    private File resolveOutputsDir() {
        // get the output directory where the data sets are located
        File outputsDir = null;
        // The rootDir attribute takes precedence, and the build root property is consulted only
        // when rootDir is null or empty.
        if(getRootDir() != null && !getRootDir().isEmpty()) {
            outputsDir = new File(getRootDir());
        }
        else {
            String outputsDirProperty = getProject().getProperty("team.enterprise.packaging.hfs.buildRoot.dir"); //$NON-NLS-1$
            if (outputsDirProperty == null || outputsDirProperty.trim().isEmpty())
                throw new BuildException(NLS.bind(Messages.PackageHFSFilesTask_MISSING_HFS_OUTPUTS_DIR_PROPERTY, "team.enterprise.packaging.hfs.buildRoot.dir")); //$NON-NLS-1$
            outputsDir = new File(outputsDirProperty);
        }
        
        // Both checks run whichever source the path came from.
        if (!outputsDir.exists())
            throw new BuildException(NLS.bind(Messages.PackageHFSFilesTask_HFS_OUTPUTS_DIR_DOES_NOT_EXIST, outputsDir.getAbsolutePath()));
        if (!outputsDir.isDirectory())
            throw new BuildException(NLS.bind(Messages.PackageHFSFilesTask_HFS_OUTPUTS_DIR_NOT_A_DIR, outputsDir.getAbsolutePath()));
        return outputsDir;
    }

    /**
     * Check if the path matches an exclude filter
     * @param path Resource path to compare.
     * @param excludeManifest Exclude manifest
     * @return true if path matches an exclude pattern
     */
	private boolean pathMatchesExclude(String path, Manifest excludeManifest) {
		// loop through all HFS containers of the exclude manifest
		for (Iterator itr = HFSUtil.getHFSContainers(excludeManifest.getContainers(),false).iterator(); itr.hasNext();) {
			Container container = (Container) itr.next();
			for (Iterator<Resource> itr1 = container.getResourcesIterator(); itr1.hasNext();) {
				Resource resource = itr1.next();
				String matchAgainst = HFSUtil.getNormalizedPath(container, resource);
				// The match is an Ant path pattern match and is case-sensitive. The first matching
				// exclude resource decides the result.
				if (SelectorUtils.matchPath(matchAgainst, path, true))
					return true;
			}
		}
		return false;
		
	}

    /**
     * Returns a timestamp to exclude files that are older than the timestamp.
     * @param task
     * @return the timestamp, or null if none is set
     */
    public static Date getTimestampFromBuildRequest(Task task) {
        String timestamp = task.getProject().getProperty("team.package.common.packageBinariesSinceTimestamp");//$NON-NLS-1$
        if (timestamp == null || timestamp.trim().isEmpty())
            return null;
        Date baseTimestamp = null;
        try {
            // handle timestamps with dash delimiters.
            if (timestamp.indexOf("-") > 0) //$NON-NLS-1$
                timestamp = timestamp.substring(0,8) + timestamp.substring(9, 15);
            // The value is parsed in the JVM default time zone.
            baseTimestamp = new SimpleDateFormat("yyyyMMddHHmmss").parse(timestamp); //$NON-NLS-1$
        } catch (ParseException e) {
            e.printStackTrace();
        }
        task.getProject().log(task, NLS.bind(Messages.PackageHFSFilesTask_PACKAGING_OBJECTS_NEWER_THAN_TIMESTAMP_INFO_MSG, baseTimestamp.toString()),Project.MSG_INFO);
        return baseTimestamp;
    }

	/**
	 * Set the manifest of resources to include. The manifest can be a single container or a collection of containers.
	 * 
	 * @param manifest
	 */
	public void setManifest(File manifest) {
		this.shiplist = manifest;
	}

	/**
	 * Set the directory to store the package manifest.
	 * 
	 * @param packageDir
	 */
	public void setPackageDir(File packageDir) {
		this.packageDir = packageDir;
	}

	/**
	 * Set the name of the tar file to produce. This file will be stored in the packageDir directory.
	 * 
	 * @param outputFile
	 */
	public void setOutputFile(String outputFile) {
		this.outputFile = outputFile;
	}

	/**
	 * If set, no tar file will be created.
	 * 
	 * @param preview
	 */
	public void setPreview(boolean preview) {
		this.preview = preview;
	}
	
	/**
	 * If set, use the containers root directory instead
	 * of the current build directory.
	 * 
	 * If a container has a missing rootDir, an exception is thrown.
	 * 
	 * @param value true to use container rootDir
	 */
	public void setUseContainerRootDir(boolean value) {
		useContainerRootDir = value;
	}
	
	public String getRootDir() {
	    return rootDir;
	}
	
	/**
     * Define the root directory to resolve data set names against.
	 * @param rootDir
	 */
	public void setRootDir(String rootDir) {
        this.rootDir = rootDir;
    }
}
