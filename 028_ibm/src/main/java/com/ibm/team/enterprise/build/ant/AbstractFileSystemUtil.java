package com.ibm.team.enterprise.build.ant;

import com.ibm.team.build.extensions.client.util.SCMComponent;
import com.ibm.team.enterprise.build.ant.internal.messages.Messages;
import com.ibm.team.enterprise.build.ant.internal.utils.BuildFileUtil;
import com.ibm.team.enterprise.build.ant.internal.utils.FileSystemUtilFactory;
import com.ibm.team.enterprise.build.ant.internal.utils.SimulationUtil;
import com.ibm.team.enterprise.build.ant.tasks.AbstractCompileTask;
import com.ibm.team.enterprise.build.ant.tasks.InitTask;
import com.ibm.team.enterprise.build.buildmap.common.model.IBuildFile;
import com.ibm.team.enterprise.build.buildmap.common.model.IBuildMap;
import com.ibm.team.enterprise.build.buildmap.common.model.IInputBuildFile;
import com.ibm.team.enterprise.build.buildmap.common.model.IOutputBuildFile;
import com.ibm.team.enterprise.build.common.buildreport.BuildFileXMLModel;
import com.ibm.team.enterprise.build.common.buildreport.BuildReportGenerator;
import com.ibm.team.enterprise.build.common.simulationregistry.ISimulationRegistryFile;
import com.ibm.team.filesystem.client.FileSystemCore;
import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.ILocation;
import com.ibm.team.filesystem.client.IOperationFactory;
import com.ibm.team.filesystem.client.IRelativeLocation;
import com.ibm.team.filesystem.client.ISandbox;
import com.ibm.team.filesystem.client.internal.PathLocation;
import com.ibm.team.filesystem.client.internal.RelativeLocation;
import com.ibm.team.filesystem.client.internal.SharingManager;
import com.ibm.team.filesystem.client.internal.copyfileareas.ICorruptCopyFileAreaEvent;
import com.ibm.team.filesystem.client.internal.copyfileareas.ICorruptCopyFileAreaListener;
import com.ibm.team.filesystem.client.internal.load.LoadFilter;
import com.ibm.team.filesystem.client.operations.ILoadOperation;
import com.ibm.team.filesystem.client.operations.LoadDilemmaHandler;
import com.ibm.team.filesystem.common.IFileItem;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.IWorkspaceHandle;

import java.io.File;
import java.io.IOException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.DirectoryScanner;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.PropertyHelper;
import org.apache.tools.ant.Task;
import org.eclipse.core.runtime.Path;
import org.eclipse.osgi.util.NLS;

/**
 * FileSystemUtil is an abstract class for providing utility functions that
 * inspect the build path and timestamps of buildable files and related outputs
 * 
 */
public abstract class AbstractFileSystemUtil implements IFileSystemUtil {

    private static final String EMPTY_STRING = ""; //$NON-NLS-1$
    private static final char SLASH = '/';
    private static final String COLON = ":"; //$NON-NLS-1$
    private static final String RIGHT_PARENTHESIS = ")"; //$NON-NLS-1$
    private static final String LEFT_PARENTHESIS = "("; //$NON-NLS-1$
    private static final int INITIAL_SIZE = 5;

    /**
     * sandbox prefix parameter
     */
    private String prefix;
    private String teamPrefix;

    /**
     * workspaceUuid
     */
    private String workspaceUuid;
    private String teamWorkspaceUuid;

    /**
     * String representing the file system path
     */
    private String destinationPath;

    /**
     * Default constructor
     */
    public AbstractFileSystemUtil() {
        super();
    }

    /**
     * Constructor
     * 
     * @param prefix
     *            sandbox prefix parameter
     * @param workspaceUuid
     */
    public AbstractFileSystemUtil(final String prefix,
            final String workspaceUuid) {
        super();
        this.prefix = prefix;
        this.workspaceUuid = workspaceUuid;
    }

    /**
     * Because certain parser tasks require that the files exist in an actual
     * file system in order to parser them, this flag may be set to true to have
     * loadFiles load them in an actual sandbox before calling the parser task
     * 
     * @param task
     *            the currently executing task
     * @param outputFile
     *            the output build file to check
     * 
     * @return true if the file exists in the current file system
     */
    @Override
    public boolean doesFileExist(final Task task,
            final IOutputBuildFile outputFile) {
        // By default every output is assumed to exist.
        return true;
    }

    /**
     * Get the prefix
     * 
     * @return
     */
    @Override
    public String getPrefix() {
        return prefix;
    }

    /**
     * Set the prefix
     * 
     * @param prefix
     */
    @Override
    public void setPrefix(final String prefix) {
        this.prefix = prefix;
    }

    @Override
    public String getTeamPrefix() {
        return teamPrefix;
    }

    @Override
    public void setTeamPrefix(final String teamPrefix) {
        this.teamPrefix = teamPrefix;
    }

    /**
     * Get the workspace UUID
     * 
     * @return
     */
    @Override
    public String getWorkspaceUuid() {
        return workspaceUuid;
    }

    /**
     * Set the workspace UUID
     * 
     * @param workspaceUuid
     */
    @Override
    public void setWorkspaceUuid(final String workspaceUuid) {
        this.workspaceUuid = workspaceUuid;
    }

    @Override
    public String getTeamWorkspaceUuid() {
        return teamWorkspaceUuid;
    }

    @Override
    public void setTeamWorkspaceUuid(final String teamWorkspaceUuid) {
        this.teamWorkspaceUuid = teamWorkspaceUuid;
    }

    /**
     * Get the String representing the file system path
     * 
     * @return
     */
    @Override
    public String getDestinationPath() {
        return destinationPath;
    }

    /**
     * Set the String representing the file system path
     * 
     * @param destinationPath
     */
    @Override
    public void setDestinationPath(final String destinationPath) {
        this.destinationPath = destinationPath;
    }

    /**
     * Delete the file passed in
     * 
     * @param task
     * @param buildFile
     */
    @Override
    public abstract void delete(Task task, IBuildFile buildFile);

    /**
     * Delete the file at the specified path and name in the specified directory
     * 
     * @param task
     *            will be used for logging messages
     * @param buildPath
     * @param buildFile
     * @param baseDir
     *            of file to be deleted
     */
    @Override
    public abstract void delete(Task task, String buildPath, String buildFile,
            String baseDir);

    /**
     * Does the file exist in the file system
     * 
     * @param task
     * @param buildFile
     * @return true if exists, false if not
     */
    @Override
    public abstract boolean exists(Task task, IBuildFile buildFile);

    /**
     * Does the file exist in the file system
     * 
     * @param task
     * @param regFile
     * @return true if exists, false if not
     */
    @Override
    public abstract boolean fileExists(Task task, ISimulationRegistryFile regFile);

    /**
     * Does the file exist in the specified file system directory
     * 
     * @param task
     * @param path
     * @param baseDir
     * @return true if exists, false if not
     */
    public boolean fileExistsHFS(Task task, String path, String baseDir) {
        // Any exception, including a null path, is reported as "does not exist". A null baseDir
        // makes the path resolve on its own.
        boolean exists;
        try {
            File file = new File(baseDir, path);
            exists = file.exists();
        } catch (Exception e) {
            e.printStackTrace();
            exists = false;
        }
        task.log("HFS file exists: " + exists, Project.MSG_DEBUG); //$NON-NLS-1$
        return exists;
    }

    /**
     * Attempts to resolve a physical dataset from the datasetnames specified in
     * the parser output
     * 
     * @param task
     * @param buildableResource
     * @param inputFile
     * @return whether the inputFile was resolved to a physical dataset and also
     *         added to the buildableResource's resolved input files if
     *         calculatePhysicalDependencies is enabled
     */
    @Override
    public boolean resolveFile(Task task,
            IBuildableResource buildableResource, final BuildFileXMLModel inputFile)
            throws Exception {
        boolean result = false;

        final String buildPath = inputFile.getBuildPath();
        task.log("Attempt to resolve " + inputFile.getBuildFile() //$NON-NLS-1$
                + " with the following build path '" + buildPath + "' for " //$NON-NLS-1$ //$NON-NLS-2$
                + buildableResource, Project.MSG_DEBUG);

        Project project = task.getProject();
        PropertyHelper helper = PropertyHelper.getPropertyHelper(project);
        @SuppressWarnings("unchecked")
        Hashtable<String, Object> properties = project.getProperties();

        task.log("Parser output build path is : " //$NON-NLS-1$
                + inputFile.getParserOutputBuildPath(), Project.MSG_DEBUG);

        // A null build path means nothing can be resolved, and the method returns false.
        if (buildPath != null) {
            String buildPath2 = replaceProperties(buildPath, helper, properties);
            task.log("dsn is " + buildPath2, Project.MSG_DEBUG);

            List<String> parserOutputBuildPaths = new ArrayList<String>();
            // The parser output paths are kept lowercase so the z/OS allowed-path check below can
            // compare them case-insensitively. "A.B:C.D" becomes ["a.b", "c.d"].
            if (inputFile.getParserOutputBuildPath() != null
                    && inputFile.getParserOutputBuildPath().isEmpty() == false) {
                String parserOutputBuildPath = replaceProperties(
                        inputFile.getParserOutputBuildPath(), helper,
                        properties);

                // all lowercase, so don't have to worry about sensitivity
                parserOutputBuildPath = parserOutputBuildPath.toLowerCase();

                // Assumption: only : used as a delimeter
                String[] dsNames = parserOutputBuildPath.split(":"); //$NON-NLS-1$
                for (String dsName : dsNames) {
                    parserOutputBuildPaths.add(dsName);
                    task.log("parserOutputBuildPaths added " + dsName, Project.MSG_DEBUG); //$NON-NLS-1$
                }
            }

            // Resolution is attempted only for a concatenation of data sets (contains ':') or for
            // a file with no timestamp yet (0). Any other input returns false and is left
            // untouched.
            if (buildPath2.contains(":") //$NON-NLS-1$
                    || inputFile.getTimestamp() == 0L) {
                // Candidates are tried in the order listed, and the first one that exists wins.
                // Reordering the concatenation changes which data set is resolved.
                String[] dsnames = buildPath2.split(":"); //$NON-NLS-1$
                IInputBuildFile resolvedFile = null;
                // Each candidate path is set on clonedInputFile, not on inputFile. inputFile
                // changes only through setResolvedTo below.
                IInputBuildFile clonedInputFile = BuildFileUtil
                        .getInputFileFromXMLModel(inputFile);
                for (String dsname : dsnames) {
                	
            		// Excluded data sets are skipped before isPDSValid and the existence check, so
            		// no lookup is made for them.
            		if (BuildFileUtil.isDsNameExcludedFromParserOutput(dsname, clonedInputFile
            				.getBuildFile(), task)) {
            			task.log("excluding from parser output " + dsname, Project.MSG_DEBUG); //$NON-NLS-1$
            			continue;
                    }
                	
            		if (isPDSValid(task, dsname)) {
            			task
            					.log("PDS " + dsname + " is a valid PDS, trying to resolve " + clonedInputFile.getBuildFile(), Project.MSG_DEBUG); //$NON-NLS-1$
            			clonedInputFile.setBuildPath(dsname);
            			if (existsBuildFile(task, clonedInputFile)) {
            				task.log("file exists " + dsname, Project.MSG_DEBUG); //$NON-NLS-1$
            				resolvedFile = clonedInputFile;
            				break;
            			}
            		}
                }

                if (resolvedFile != null) {
                    boolean added = false;
                    task.log(
                            "fileFound = " + getDataSetNameWithMember(resolvedFile), Project.MSG_DEBUG); //$NON-NLS-1$

                    // The task must be an AbstractCompileTask, because the cache lives on it. Keys
                    // have the form "PATH(MEMBER)". A null value means the data set was checked
                    // and does not exist.
                    HashMap<String, IInputBuildFile> physicalDependencyCache = ((AbstractCompileTask) task)
                            .getPhysicalDependencyCache();
                    // If the resolved file is not in the cache, then we need to
                    // get the timestamp, and add the resolved file to the cache
                    IInputBuildFile inputFileClone = null;
                    // Reaching this point means existsBuildFile returned true, and it never caches
                    // positive results. The timestamped clone is stored here, so the first
                    // resolution pays for lastModified and later ones reuse it.
                    if (!physicalDependencyCache
                            .containsKey(getDataSetNameWithMember(resolvedFile))) {
                        task.log("not in cache", Project.MSG_DEBUG); //$NON-NLS-1$
                        long datasetLastModified = lastModified(task,
                                resolvedFile);
                        // A non-positive timestamp adds no cache entry. inputFileClone stays null,
                        // and the file falls through to the resolvedTo branch below.
                        if (0 < datasetLastModified) {
                            inputFileClone = BuildFileUtil
                                    .cloneInputBuildFile(resolvedFile);
                            inputFileClone.setTimestamp(new Timestamp(
                                    datasetLastModified));

                            physicalDependencyCache
                                    .put(getDataSetNameWithMember(resolvedFile),
                                            inputFileClone);
                            task.log("created new cache entry", Project.MSG_DEBUG); //$NON-NLS-1$
                        }
                    } else {
                        task.log(
                                "using clone from physical dependency cache " + getDataSetNameWithMember(resolvedFile), Project.MSG_DEBUG); //$NON-NLS-1$

                        inputFileClone = physicalDependencyCache
                                .get(getDataSetNameWithMember(resolvedFile));
                    }

                    task.log(
                            "cached inputfile is " + inputFileClone, Project.MSG_DEBUG); //$NON-NLS-1$
                    if (inputFileClone != null) {
                        // only do the allowed paths test if we're running on
                        // zOS
                        boolean allowedBuildPath = true;
                        // On z/OS the resolved data set must also appear in the parser output
                        // paths. Otherwise it is not added as a physical dependency, but it is
                        // still recorded through setResolvedTo.
                        if (FileSystemUtilFactory.isRunningOnZ()) {
                            allowedBuildPath = parserOutputBuildPaths
                                    .contains(inputFileClone.getBuildPath()
                                            .toLowerCase());
                        }

                        if (allowedBuildPath) {
                            // Created lazily, so buildables with no resolved dependencies keep a
                            // null set.
                            if (buildableResource.getResolvedInputFiles() == null) {
                                buildableResource
                                        .setResolvedInputFiles(new HashSet<BuildFileXMLModel>(10));
                            }

                            task.log(
                                    "Adding " + getDataSetNameWithMember(inputFileClone) + " to resolved input files", Project.MSG_DEBUG); //$NON-NLS-1$ //$NON-NLS-2$
                            buildableResource.getResolvedInputFiles().add(
                                    BuildFileUtil
                                            .getXMLModelFromInputBuildFile(inputFileClone));
                            result = true;

                            task.log(
                                    "Resolved input files size is now " + buildableResource.getResolvedInputFiles().size(), Project.MSG_DEBUG); //$NON-NLS-1$
                            added = true;
                        }
                    }

                    // Fallback for a failed timestamp or a disallowed path. The data set is
                    // recorded on inputFile, and the method still reports success, so once a
                    // candidate exists the result is always true.
                    if (!added) {
                        task.log("Setting resolvedTo on inputFile to " + resolvedFile.getBuildPath()); //$NON-NLS-1$
                        inputFile.setResolvedTo(resolvedFile.getBuildPath());
                        result = true;
                    }
                }
            }
        }

        return result;

    }

    /**
     * Takes source and replaces any {@link BuildType}.${@link Property} or
     * {@link Property} with their actual value
     * 
     * @param source
     * @param helper
     * @param properties
     * 
     * @return
     */
    @SuppressWarnings("unchecked")
    private String replaceProperties(String source, PropertyHelper helper,
            @SuppressWarnings("rawtypes") Hashtable properties) {
        // The project's properties serve as the lookup table. In Ant, references with no matching
        // property are left in the text as written.
        String result = helper.replaceProperties(null, source, properties);

        return result;
    }

    /**
     * Checks for the existence of a file using the physical dependency cache to
     * avoid repeated callbacks to the z/OS side. A file that is cached with a
     * non-null entry exists, a file cached with a null entry does not. A file
     * that is not cached yet is checked and, if it does not exist, a null entry
     * is cached for it.
     * 
     * @param task
     * @param f
     * @return
     */
    private boolean existsBuildFile(Task task, IBuildFile f) {
        // Only negative results are cached here. A data set that exists is checked again on the
        // next call unless resolveFile has cached it with a timestamp.
        String fullName = getDataSetNameWithMember(f);
        boolean exists = false;
        HashMap<String, IInputBuildFile> physicalDependencyCache = ((AbstractCompileTask) task)
                .getPhysicalDependencyCache();
        IBuildFile file = physicalDependencyCache.get(fullName);

        // containsKey is needed, not just get, because a null value is a valid "does not exist"
        // entry.
        if (physicalDependencyCache.containsKey(fullName)) {
            task.log(fullName + " is in the cache", Project.MSG_DEBUG); //$NON-NLS-1$
            // The cache has this value, so check to see if it is null or not
            if (file != null) {
                exists = true;
            } else {
                exists = false;
            }
        } else {
            // Add this to the cache. It is not there
            task.log(fullName + " is not in the cache", Project.MSG_DEBUG); //$NON-NLS-1$
            exists = exists(task, f);

            if (!exists) {
                physicalDependencyCache.put(fullName, null);
            }
        }

        return exists;
    }

    /**
     * Returns data set(member) name
     * 
     * @param buildFile
     * 
     * @return data set(member) name
     */
    private String getDataSetNameWithMember(IBuildFile buildFile) {
        // Builds the cache key, for example path "A.B.C" and file "MEM" give "A.B.C(MEM)". The key
        // is case-sensitive.
        return buildFile.getBuildPath() + LEFT_PARENTHESIS
                + buildFile.getBuildFile() + RIGHT_PARENTHESIS;
    }

    /**
     * Gets the last modified time of the file passed in
     * 
     * @param task
     * @param buildFile
     *            the input build file on which to get the last modified time
     * 
     * @return the last modified time of the build file in the file system
     */
    @Override
    public abstract long lastModified(Task task, IBuildFile buildFile);

    /**
     * Gets the last modified time of the file passed in
     * 
     * @param task
     * @param buildFile
     *            the build file on which to get the last modified time
     * 
     * @param output
     *            whether the file passed in represents an output file
     * 
     * @return the last modified time of the build file in the file system
     */
    @Override
    public abstract long lastModified(Task task, IBuildFile buildFile, boolean output);

    /**
     * Resolves the path/resolvedName, i.e., resolves wildcard expressions or
     * reports a directory (if specified is a level 1 subdirectory) and returns
     * the last modified time for the path/resolvedName passed in (biggest of
     * all+subdirs).  Additionally, for all path/resolvedName returned, add the
     * file to the map using the unresolved value.  
     * 
     * @param task
     * @param path the hfs path name
     * @param unresolvedName is the name specified by the user
     * @param resolvedName is the fully resolved name (no wildcards)
     * @param buildMap has the resolved files added to it
     * @param resourceId the configuration resource id (or dynamically generated id)
     * @param resourceStateId the configuration resource state uuid (or dynamically generated id)
     * @param buildPropertiesForOutputs build definition properties 
     * @param deployType is the hfs deploy type (e.g. "Binary" or "Text")
     * @param buildProperties receives the timestamps of the added outputs, may be null
     * 
     * @return the last modified time of the build file in the file system
     */
    @Override
    public long resolveHFSOutputs(Task task, String path, String unresolvedName, String resolvedName, IBuildMap buildMap, String resourceId, String resourceStateId, 
    		List<String> buildPropertiesForOutputs, String deployType, Properties buildProperties) {
    	// A trailing slash marks the whole folder as one output. Its contents are then scanned for
    	// timestamps only, and a single directory entry is added at the end under the unresolved
    	// name.
    	boolean addToOutputs = !resolvedName.trim().endsWith("/"); //$NON-NLS-1$
    	return resolveHFSOutputs(task, path, unresolvedName, resolvedName, buildMap, addToOutputs, true, resourceId, resourceStateId, buildPropertiesForOutputs, deployType, buildProperties);
     }

    /**
     * Shared worker for the public resolveHFSOutputs and both lastModifiedHFS methods. It returns
     * the newest lastModified among the matched files and directories, or 0 if nothing matched.
     * Outputs are added only when addToOutputs is set and buildMap is non-null, so the
     * lastModifiedHFS callers, which pass a null map, only read timestamps. A non-wildcard name
     * that does not exist throws BuildException rather than returning 0.
     */
    private long resolveHFSOutputs(Task task, String path, String unresolvedFilename, String filename, IBuildMap buildMap, boolean addToOutputs, boolean isRootPath, String resourceId, String resourceStateId,  List<String> buildPropertiesForOutputs,  String deployType, Properties buildProperties) {
    	boolean addOutputs = addToOutputs && buildMap != null;
    	// A name with '*' or '?' is never checked with File.exists. It is handed to
    	// DirectoryScanner as a pattern, so a pattern that matches nothing yields no outputs and a
    	// result of 0.
    	boolean wildcard = filename.contains("*") || filename.contains("?"); //$NON-NLS-1$  //$NON-NLS-2$
    	boolean isDirectory = wildcard;
    	if (!wildcard) {
    		File f = new File(path, filename);
    		if (!f.exists()) {
    			throw new BuildException(NLS.bind(Messages.HFS_OUTPUT_DOES_NOT_EXIST, f.getAbsolutePath()));
    		}
    		boolean folder = filename.endsWith("/"); //$NON-NLS-1$
    		if (f.isDirectory()) {
    			isDirectory = true;
    			if (!folder) {
    				task.log(NLS.bind(Messages.HFS_OUTPUT_FOLDER_NOT_FILE, filename), Project.MSG_WARN);
    			}
    		}
    		else if (folder) {
    			task.log(NLS.bind(Messages.HFS_OUTPUT_FILE_NOT_FOLDER, filename), Project.MSG_WARN);
    		}
    	}
    	String[] files, dirs;
    	if (isDirectory) {
    		//  Let DirectoryScanner resolve the output paths to the terminating file(their names) or the (immediate)subdirectories
    		DirectoryScanner ds = new DirectoryScanner();
    		ds.setBasedir(path);
    		task.log("basedir is " + ds.getBasedir(), Project.MSG_DEBUG); //$NON-NLS-1$    		
    		// In Ant, a pattern ending in "/" has "**" appended, so "dir/" selects every file
    		// below dir. A plain "dir" pattern matches only the directory itself.
    		ds.setIncludes(new String[] {filename});
    		task.log("include is " + filename, Project.MSG_DEBUG); //$NON-NLS-1$
    		ds.scan();
    		task.log("includedFiles  ==  " + ds.getIncludedFilesCount(), Project.MSG_DEBUG); //$NON-NLS-1$
            task.log("includedDirs  ==  " + ds.getIncludedDirsCount(), Project.MSG_DEBUG); //$NON-NLS-1$
    		// Return the matching files, relative names (relative to passed path)
    		files = ds.getIncludedFiles();
            dirs = ds.getIncludedDirectories();
    	}
    	else {
    		files = new String[] { filename };
    		dirs = new String[] {};
    	}
    	long result = 0;

    	for (String file : files) {
    		File f = getHFSFile(task, path, file);
    		long lm = f.lastModified();
    		task.log("lastModified for " + file + " is " + lm, Project.MSG_DEBUG); //$NON-NLS-1$  //$NON-NLS-2$
    		result = Math.max(result, lm);
    		if (addOutputs) {
    			// Only the exact non-wildcard name keeps its unresolved form, which
    			// createOutputFile uses as the promotion path. Files matched by a pattern use
    			// their resolved relative names for both.
    			addOutput(task, buildMap, path, file.equals(filename) ? unresolvedFilename : file, file, false, lm, resourceId, resourceStateId, buildPropertiesForOutputs, deployType, buildProperties);
    		}
    	}
    	for (String dir : dirs) {
    		File f = getHFSFile(task, path, dir);
    		long lm = f.lastModified();
    		task.log("lastModified for " + dir + " is " + lm, Project.MSG_DEBUG); //$NON-NLS-1$  //$NON-NLS-2$
    		result = Math.max(result, lm);
    		// At the root level, each included directory adds only its own lastModified to the
    		// result. It is not scanned again here.
    		if (!isRootPath) {
    			// scan this directory for any files
    			lm = resolveHFSOutputs(task, path, unresolvedFilename, dir, buildMap, addToOutputs, false, resourceId, resourceStateId, buildPropertiesForOutputs, deployType, buildProperties);
    			result = Math.max(result, lm);
    		}
    		if (addOutputs) {
    			addOutput(task, buildMap, path, dir, dir, true, lm, resourceId, resourceStateId, buildPropertiesForOutputs, deployType, buildProperties);
            }
    	}
    	// now add the unresolved files if needed
    	if (isRootPath && !addToOutputs && buildMap != null) {
    		addOutput(task, buildMap, path, unresolvedFilename, filename, true, result, resourceId, resourceStateId, buildPropertiesForOutputs, deployType, buildProperties);
    	}
    	return result;
    }

    private File getHFSFile(Task task, String path, String filename) {
    	File f = new File(path + SLASH + filename).getAbsoluteFile();
    	task.log("resolved HFS file " + path + " " + filename + " == " + f.getAbsolutePath(), Project.MSG_DEBUG); //$NON-NLS-1$ //$NON-NLS-2$  //$NON-NLS-3$
    	return f;
    }

    /**
     * Splits a name into {path, file} and never returns null elements. "a/b/c.txt" gives {"a/b/",
     * "c.txt"}, "c.txt" gives {"", "c.txt"}, and "a/b/" gives {"a/b/", ""}. A directory keeps the
     * whole name as its path, with "" as the file.
     */
    private String[] getHFSBuildFile(String filename, boolean isDirectory) {
    	String buildPath = null, buildFile = null;
    	if (isDirectory) {
    		buildPath = filename;
    		buildFile = null;
    	}
    	else {
    	 	int x = filename == null ? -1 : filename.lastIndexOf(SLASH);
        	if (x >= 0) {
        		// The pre-increment keeps the trailing slash on the path part.
        		buildPath = filename.substring(0, ++x);
        		buildFile = x < filename.length() ? filename.substring(x,filename.length()) : null;
        	}
        	else {
        		buildPath = EMPTY_STRING;
        		buildFile = filename;
        	}
    	}
    	return new String[] { buildPath == null ? EMPTY_STRING : buildPath, buildFile == null ? EMPTY_STRING : buildFile }; 
    }

	private void addOutput(Task task, IBuildMap buildMap, String path, String unresolvedFilename, String filename, boolean isDirectory, long timestamp, String resourceId, String resourceStateId, List<String> buildDefProperties, String deployType, Properties temporaryOutputProperties) {
		IOutputBuildFile obf = createOutputFile(task, unresolvedFilename, filename, isDirectory, timestamp, resourceId, resourceStateId, buildDefProperties, deployType);
		if (temporaryOutputProperties != null) {
            // The recorded timestamp comes from lastModified(task, obf, true), not from the
            // timestamp argument. The key is the report's full path name for the output.
            long lastModified = lastModified(task, obf, true);
            temporaryOutputProperties.put(BuildReportGenerator.buildFileFullPathNameForProperties(BuildFileUtil.getXMLModelFromOutputBuildFile(obf)), String.valueOf(lastModified));
        }
		buildMap.getOutputs().add(obf);
	}

    /**
     * Creates an output file from the arguments provided. 
     * 
     * @param task used for output substitution
     * @param unresolvedFilename is the build file name which may have property value substitution
     * @param filename is the fully resolved file name
     * @param isDirectory is true for directory, false for a file
     * @param timestamp lastModified value
     * @param resourceId the configuration resource id (or dynamically generated id)
     * @param resourceStateId the configuration resource state uuid (or dynamically generated id)
     * @param buildDefProperties namespaces specified as valid for build def property substitution
     * @param deployType is the hfs deploy type (e.g. "Binary" or "Text")
     * 
     * @return an output build file object
     */
    public IOutputBuildFile createOutputFile(Task task, String unresolvedFilename, String filename, boolean isDirectory, long timestamp, String resourceId, String resourceStateId, List<String> buildDefProperties, String deployType ) {
        IOutputBuildFile obf = ((IOutputBuildFile) IOutputBuildFile.ITEM_TYPE.createItem());
        // The unresolved name becomes the promotion path after substitution, while the resolved
        // name becomes the build path and file. The two are split the same way so that they stay
        // comparable.
        String[] unresolvedPaths = getHFSBuildFile(unresolvedFilename, isDirectory);
        String[] paths2 = getHFSBuildFile(filename, isDirectory);
        if (unresolvedPaths[0].contains("$")) { //$NON-NLS-1$
            PropertyHelper helper = PropertyHelper.getPropertyHelper(task.getProject());

            // The thread-local filter limits substitution to the namespaces in buildDefProperties.
            // It is removed right after, so later replacements on the same thread are not
            // filtered.
            if (helper instanceof EEPropertyHelper) {                    
                ((EEPropertyHelper) helper).setThreadLocalFilter(buildDefProperties);
            }
            unresolvedPaths[0] = helper.replaceProperties(unresolvedPaths[0]);
            if (helper instanceof EEPropertyHelper) {
                ((EEPropertyHelper) helper).removeThreadLocalFilter();
            }
        }

        // System symbols are substituted after Ant properties, so values brought in by a property
        // are also processed.
        unresolvedPaths[0] = substituteSystemSymbols(unresolvedPaths[0]);
        obf.setBuildPath(paths2[0]);
        obf.setBuildFile(paths2[1]);
        obf.setHFS(true);
        obf.setTimestamp(new Timestamp(timestamp));
        obf.setType(EMPTY_STRING);
        obf.setSequential(false);
        obf.setPromotionBuildPath(unresolvedPaths[0]);
        obf.setDeployType(deployType);
        // Empty or null ids leave the resource definition UUIDs unset instead of parsing "".
        if (resourceStateId != null && resourceStateId.length() > 0) {
            obf.setResourceDefinitionStateUUID(UUID.valueOf(resourceStateId));
        }
        if (resourceId != null && resourceId.length() > 0) {
            obf.setResourceDefinitionUUID(UUID.valueOf(resourceId)); 
        }
        return obf;
    }


    /**
     * Get the timestamp of the buildFile residing in the specified directory
     * under the file system root
     * 
     * @param task
     * @param buildFile
     * @param baseDir
     * @return timestamp in milliseconds
     */
    protected long lastModifiedHFS(Task task, IBuildFile buildFile, String baseDir) {
    	String path = getHFSPath(buildFile);
        // The path is passed as both the unresolved and resolved name with a null build map, so
        // only the newest timestamp is returned. A trailing slash still reads the newest timestamp
        // under that folder.
        return resolveHFSOutputs(task, baseDir, path, path, null, null,null, null, null, null);
    }

    /**
     * Get the HFS path
     * 
     * @param buildFile
     * @return path
     */
    protected String getHFSPath(IBuildFile buildFile) {
    	StringBuilder buf = new StringBuilder();
    	// Joins with exactly one slash. "src/" plus "a.c" and "src" plus "a.c" both give
    	// "src/a.c". An empty path gives "a.c".
    	if (buildFile.getBuildPath() != null && !buildFile.getBuildPath().isEmpty()) buf.append(buildFile.getBuildPath());
    	if (buildFile.getBuildFile() != null && !buildFile.getBuildFile().isEmpty()) {
    		if (buf.length() > 0 && buf.charAt(buf.length()-1) != SLASH) buf.append(SLASH);
    		buf.append(buildFile.getBuildFile());
    	}
    	return buf.toString();
    }

    /**
     * Get the HFS path
     * 
     * @param path
     * @param member
     * @return path
     */
    private String getHFSPath(String path, String member) {
        // Always puts a '/' between two non-null parts: "X.Y" plus "M" gives "X.Y/M". A null part
        // is omitted along with its slash.
        StringBuffer b = new StringBuffer();
        if (path!=null) b.append(path);
        if (path!=null && member!=null) b.append('/');
        if (member!=null) b.append(member);
        return b.toString();
    }
    
    /**
     * Get the timestamp of a build file
     * 
     * @param task
     * @param baseDir
     * @param llqPaddedDSN
     * @param member
     * @return the timestamp of the build file
     */
    public long lastModifiedHFS(Task task, String baseDir, String llqPaddedDSN, String member) {
    	String path = getHFSPath(llqPaddedDSN, member);
        // Like the IBuildFile variant, this throws BuildException if a non-wildcard path does not
        // exist.
        return resolveHFSOutputs(task, baseDir, path, path, null, null, null, null, null, null);
    }
    
    /**
     * Create a location to a file
     * 
     * @param resourcename
     *            is the (absolute) path to a file or folder
     * @return an ILocation for the file or folder
     */
    @Override
    public abstract ILocation createLocation(String resourcename);

    /**
     * Returns whether the build definition is running on a native platform
     * 
     * @return true if the build definition is running on a native platform
     */
    @Override
    public abstract boolean isNativePlatform();

    /**
     * Substitutes the system symbols in the input
     * 
     * @param input
     * 
     * @return
     */
    @Override
    public abstract String substituteSystemSymbols(String input);

    /**
     * Returns the input string with the yen sign replaced with a backslash
     * 
     * @param input
     * @return the replaced string
     */
    @Override
    public String substituteYenSignIfNeeded(String input) {
        // no substitution by default
        return input;
    }

    /**
     * Loading files from a list of buildable resources.
     * 
     * @param task
     *            will be used for logging messages
     * @param buildables
     *            list of {@link IBuildableResource} to load
     */
    @Override
    public void loadFiles(Task task, List<IBuildableResource> buildables) {
    	this.loadFiles(task, buildables, false);
    }
    
    /**
     * Runs the load as an Ant task so it appears in Ant performance analysis. Checked load
     * exceptions are rethrown as BuildException.
     */
    public class LoadOperationTask extends Task {
        
        ILoadOperation loadOp;
        
        /**
         * @param loadOp
         */
        LoadOperationTask(ILoadOperation loadOp) {
            this.loadOp = loadOp;
        }
        
        public void execute() {
            try {
                // A null progress monitor is passed, as in the direct call in loadFiles.
                loadOp.run(null);
            } catch (FileSystemException e) {
                throw new BuildException(e);
            } catch (TeamRepositoryException e) {
                throw new BuildException(e);
            }
        }
    }

    /**
     * Loading files from a list of buildable resources.
     * 
     * @param task
     *            will be used for logging messages
     * @param buildables
     *            list of {@link IBuildableResource} to load
     * @param cleanup whether to start up the file system with a corrupt sandbox
     *            listener and shut it down again when done
     */
	@Override
	public void loadFiles(Task task, List<IBuildableResource> buildables, boolean cleanup) {
		// avoid loading when running a simulation build
		if (SimulationUtil.isSimulationMode()) {
			task.log("Simulation build enabled;  skipping the loading of buildable files", Project.MSG_DEBUG); //$NON-NLS-1$
			return;
		}

		// Null or empty input returns before any repository connection is opened or the file
		// system is started.
		if (buildables == null || buildables.size() == 0) {
			return;
		}

		long loadStartTime = System.currentTimeMillis();

		task.log("loadFiles: entry - # of buildable files: " //$NON-NLS-1$
				+ buildables.size(), Project.MSG_DEBUG);
		task.log("loadFiles:  prefix: " + getPrefix() + "  workspaceUuid: " //$NON-NLS-1$ //$NON-NLS-2$
				+ getWorkspaceUuid(), Project.MSG_DEBUG);
		if (getTeamPrefix() != null) {
			task.log("loadFiles:  teamPrefix: " + getTeamPrefix() + "  teamWorkspaceUuid: " //$NON-NLS-1$
							+ getTeamWorkspaceUuid(), Project.MSG_DEBUG);
		}

		ICorruptCopyFileAreaListener listener = null;
		SharingManager sharingManager = null;
		try {
			ITeamRepository repo = InitTask.getInstance().getTeamRepository();
			// Components are resolved from the workspace named by workspaceUuid. The team prefix
			// and team workspace are only logged in this method.
			IWorkspaceConnection wsConn = SCMPlatform.getWorkspaceManager(repo).getWorkspaceConnection(
					(IWorkspaceHandle) IWorkspace.ITEM_TYPE.createItemHandle(UUID.valueOf(getWorkspaceUuid()), null), null);
			List<IComponentHandle> compHandles = wsConn.getComponents();
			Map<String, IComponent> resolvedComponents = new HashMap<String, IComponent>(compHandles.size());
			// Only the root folder and name are fetched. The map is keyed by name, so if two
			// components share a name, the later one replaces the earlier.
			List<IComponent> teamComponents = repo.itemManager().fetchPartialItems(compHandles, 1, Arrays.asList(IComponent.ROOT_FOLDER_PROPERTY, IComponent.NAME_PROPERTY), null);
			for (IComponent team : teamComponents) {
				resolvedComponents.put(team.getName(), team);
			}

			// Despite its name, this set collects every workspace component name. It is used
			// afterwards to reject buildables whose component is not in the workspace.
			Set<String> excludedComponentNameList = new HashSet<String>(compHandles.size());

			// With cleanup, the file system is started only after the connection exists. The
			// finally block removes the listener and shuts the file system down, even on failure.
			if (cleanup) {
				// start up the file system, now that the connection is established.
				FileSystemCore.startUp();
				listener = new ICorruptCopyFileAreaListener() {
					public void corrupt(final ICorruptCopyFileAreaEvent event) {
						// Throwing from the listener aborts the load in progress, and with it the
						// build.
						if (event.isCorrupt()) {
							task.log(NLS.bind(Messages.CORRUPT_SANDBOX_DURING_LOAD, event
									.getRoot().toOSString()));
							throw new RuntimeException(NLS.bind(
									Messages.CORRUPT_SANDBOX_DURING_LOAD_2, event.getRoot().toOSString()));
						}
					}
				};

				// add an corrupt sandbox listener to abort the build when it occurs
				sharingManager = (SharingManager) FileSystemCore.getSharingManager();
				sharingManager.addListener(listener);
			}
			
			// get the list of buildable files and the list of related SCM buildable files
			List<IBuildableResource> hfsFiles = new  ArrayList<IBuildableResource>();
			List<IBuildableResource> nonHfsFiles = new ArrayList<IBuildableResource>();
			
			for (IBuildableResource l : buildables) {
				if (l.isHFS()) {
					hfsFiles.add(l);
				} else {
					nonHfsFiles.add(l);
				}
			}
			
			if (!hfsFiles.isEmpty()) {
				// handle HFS files
				String createFoldersForCompsKey = "team.enterprise.scm.createFoldersForComponents"; //$NON-NLS-1$
				Project p = task.getProject();
				// Only "true", in any case, enables per-component folders. A missing property
				// means false.
				String createFoldersForCompsValue = p.getProperty(createFoldersForCompsKey);
				boolean createFoldersForCompsBoolean = Boolean.parseBoolean(createFoldersForCompsValue);

				long hfsloadstart = System.currentTimeMillis();
				task.log("load HFS contents...", Project.MSG_DEBUG);
				File root = new File(getDestinationPath());
				Path rootPath;
				try {
					// A root that cannot be canonicalized fails before any directory is created.
					rootPath = new Path(root.getCanonicalPath());
				} catch (IOException e) {
					throw new TeamRepositoryException(NLS.bind(Messages.SourceControlUtility_INVALID_ROOT_PATH, root), e);
				}
				root.mkdirs();
				Map<String, Map<String, IVersionable>> buildableMap = getHFSProjects(hfsFiles, repo, wsConn, resolvedComponents);
				ISandbox sandbox = FileSystemCore.getSharingManager().getSandbox(new PathLocation(rootPath), false);

				LoadDilemmaHandler conflictHandler = SourceControlUtility.getLoadDilemmaHandler(task, hfsFiles);
				ILoadOperation loadOp = IOperationFactory.instance.getLoadOperation(conflictHandler);
                // These names are never loaded into the HFS sandbox.
                LoadFilter loadFilter = LoadFilter.exclude(new String[] {"zOSsrc", ".zOSbin", "zOSout"}); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				loadOp.setLoadFilter(loadFilter);

				for (String componentName : resolvedComponents.keySet()) {
					IComponent resolvedComponent = resolvedComponents.get(componentName);
					excludedComponentNameList.add(componentName);
					
					Map<String, IVersionable> projectList = buildableMap.get(componentName);
					// Components with no project folders found get no load request. They are still
					// checked against the workspace below.
					if (projectList != null && !projectList.isEmpty()) {
						IRelativeLocation relativeLocation = null;
						// With a null relative location, projects load directly under the sandbox
						// root.
						if (createFoldersForCompsBoolean) {
							relativeLocation = new RelativeLocation(componentName);
						}
						loadOp.requestLoad(sandbox, relativeLocation, wsConn, resolvedComponent, projectList.values());
					}
				}	

				// validate the component from the buildableMap are part of the workspace
				Set<String> comps = buildableMap.keySet();
				// Validation runs after the load requests but before the run, so a missing
				// component aborts the build before anything is loaded.
				for (String comp : comps) {
					if (!excludedComponentNameList.contains(comp)) {
						throw new BuildException(NLS.bind(Messages.COMPONENT_NOT_FOUND, comp));
					}
				}
				task.log("call load operation.", Project.MSG_DEBUG);

				//Using ANT task in order to get visibility in the Ant Performance Analysis when enabled
				if (InitTask.getInstance() != null && InitTask.getInstance().isPerformanceAnalysisEnabled()) {
					Task loadOperationTask = new LoadOperationTask(loadOp);
					loadOperationTask.bindToOwner(task);
					loadOperationTask.setTaskName("(internal) loadoperationtask");
					loadOperationTask.perform();
				}
				else {
					loadOp.run(null);
				}

				task.log("returned from load operation.", Project.MSG_DEBUG);
				task.log("done... Elapsed time: " + (System.currentTimeMillis() - hfsloadstart) + " msecs.", Project.MSG_DEBUG);
			}
			
			if (!nonHfsFiles.isEmpty()) {
				Map<String, Map<String, IVersionableHandle>> buildableMap;
				try {
					// nonHfsFiles is non-empty here, so getBuildableMap returns a map, not null.
					buildableMap = getBuildableMap(task, nonHfsFiles);
				} catch (Exception e) {
					throw new BuildException(e);
				}

				// Non-HFS files load into a separate sandbox at the prefix, not at the destination
				// path.
				ILocation libLocation = createLocation(getPrefix());
				ISandbox sandbox = FileSystemCore.getSharingManager().getSandbox(libLocation, false);

				ILoadOperation loadOp = IOperationFactory.instance.getLoadOperation(SourceControlUtility.getLoadDilemmaHandler(task, nonHfsFiles));

				// let's loop through the list of buildable resources by components and load files
				for (String componentName : resolvedComponents.keySet()) {
					IComponent resolvedComponent = resolvedComponents.get(componentName);
					excludedComponentNameList.add(componentName);

					Map<String, IVersionableHandle> resolvedFileList = buildableMap.get(componentName);
					if (resolvedFileList != null) {
						Collection<IVersionableHandle> fileHandles = resolvedFileList.values();
						if (fileHandles != null) {
							// A null relative location loads the files at the sandbox root.
							loadOp.requestLoad(sandbox, null, wsConn, resolvedComponent, fileHandles);
						}
					}
				}

				// validate the component from the buildableMap are part of the workspace
				Set<String> comps = buildableMap.keySet();
				for (String comp : comps) {
					if (!excludedComponentNameList.contains(comp)) {
						throw new BuildException(NLS.bind(Messages.COMPONENT_NOT_FOUND, comp));
					}
				}

				task.log("call load operation.", Project.MSG_DEBUG);

				//Using ANT task in order to get visibility in the Ant Performance Analysis when enabled
				if (InitTask.getInstance() != null && InitTask.getInstance().isPerformanceAnalysisEnabled()) {
					Task loadOperationTask = new LoadOperationTask(loadOp);
					loadOperationTask.bindToOwner(task);
					loadOperationTask.setTaskName("(internal) loadoperationtask");
					loadOperationTask.perform();
				}
				else {
					loadOp.run(null);
				}

				task.log("returned from load operation.", Project.MSG_DEBUG);
			}
		} catch (TeamRepositoryException e) {
			throw new BuildException(e);
		} finally {
			if (cleanup) {
				// Both checks are needed because startUp or addListener may have failed before
				// either was set.
				if (sharingManager != null & listener != null) {
					sharingManager.removeListener(listener);
				}

				// shutdown the file system
				try {
					FileSystemCore.shutDown();
				} catch (FileSystemException e) {
					throw new BuildException(e);
				}
			}
		}

		task.log(NLS.bind(Messages.LOAD_FILE_TIME,
				System.currentTimeMillis() - loadStartTime), Project.MSG_VERBOSE);
	}

    
    /**
     * HFS Projects are organized as Components (string) mapping to a map of project names (strings) to Projects
     * @param buildables
     * @param repository
     * @param wsConn
     * @param resolvedComponents
     * @return returns the projects related to the components
     * @throws TeamRepositoryException
     */
	private Map<String, Map<String, IVersionable>> getHFSProjects(
			List<IBuildableResource> buildables, ITeamRepository repository,
			IWorkspaceConnection wsConn,
			Map<String, IComponent> resolvedComponents)
			throws TeamRepositoryException {
		// The result always holds one key per buildable component, even when no project folder was
		// found. An unknown component therefore still reaches the workspace check in loadFiles.
		Map<String, Map<String, IVersionable>> resultMap = new HashMap<String, Map<String, IVersionable>>();
		if (buildables == null || buildables.isEmpty()) {
			return resultMap;
		}
		
		for (IBuildableResource res : buildables) {
			// add the file to the list
			Map<String, IVersionable> projectUUIDMap = resultMap.get(res
					.getComponentName());
			if (projectUUIDMap == null) {
				projectUUIDMap = new HashMap<String, IVersionable>();
				resultMap.put(res.getComponentName(), projectUUIDMap);
			}

			// Each project is looked up once per component. A project that cannot be found is not
			// recorded, so it is looked up again for later buildables of the same project.
			if (!projectUUIDMap.containsKey(res.getProjectName())) {
				IComponent resolvedComponent = resolvedComponents.get(res
						.getComponentName());
				if (resolvedComponent != null) {
					IVersionable project = SCMComponent.getProjectFolder(repository, wsConn, resolvedComponent, res.getProjectName());
					if (project != null) {
						projectUUIDMap.put(res.getProjectName(), project);
					}
				}
			}
		}
		return resultMap;
	}
    
    
	/**
	 * Return a map of component -> map of unique uuid -> file resources
	 * 
	 * @param task
	 * @param buildables
	 *            list of IBuildableResource to process
	 * @return the map
	 */
	private Map<String, Map<String, IVersionableHandle>> getBuildableMap(
			Task task, List<IBuildableResource> buildables) throws Exception {

		// Returns null, not an empty map, for null or empty input.
		Map<String, Map<String, IVersionableHandle>> resultMap = null;

		if (buildables == null || buildables.isEmpty()) {
			return resultMap;
		}

		resultMap = new HashMap<String, Map<String, IVersionableHandle>>(
				INITIAL_SIZE);

		for (IBuildableResource res : buildables) {
			Set<BuildFileXMLModel> resolvedInputs = res.getInputFiles();
			if (resolvedInputs != null && !resolvedInputs.isEmpty()) {
				for (BuildFileXMLModel f : resolvedInputs) {
					// If the do load flag is set to false, then we need to skip
					// this input file
					if (f.doLoad()) {
						String compName = f.getComponentName();

						// skip any entries if the component name is not set.
						if (compName != null && compName.length() > 0) {

							String uuidString = f.getFileUUID();
							if (uuidString != null && uuidString.length() > 0) {
								String buildFile = f.getBuildFile();
								if (buildFile != null && buildFile.length() > 0) {
									// skip relative path files. All dependency
									// files should have a locatoin associated
									// with them
									String SCMLocation = f.getScmLocation();
									if (SCMLocation != null
											&& SCMLocation.length() > 0) {
										// The SCM location must contain at least two slashes.
										// "/proj/src/" (i=0, j=9) is loaded, while "/file" (i=j=0)
										// and "file" (i=j=-1) are skipped. An empty or missing
										// location is loaded.
										int i = SCMLocation.indexOf('/');
										int j = SCMLocation.lastIndexOf('/');
										if (i < j) {
											// add the file to the list
											addResourceToMap(task, resultMap,
													compName, uuidString,
													buildFile);
										}
									} else {
										addResourceToMap(task, resultMap,
												compName, uuidString, buildFile);
									}
								}
							}
						}
					}
				}

				// If there is no resolved inputs, we need to load the main file
			} else {
				// only add the base file when it has a build macro
				if (res.getBuildMacro() != null) {
					addResourceToMap(task, resultMap, res.getComponentName(),
							res.getUuid(), res.getBuildFile());
				}
			}
		}
		return resultMap;
	}
    
    /**
     * Add Resources the a set.
     * 
     * @param task
     * @param resultMap
     * @param compName
     * @param uuidString
     * @param buildFile
     */
    private void addResourceToMap(Task task,
                             Map<String, Map<String, IVersionableHandle>> resultMap, String compName, String uuidString, String buildFile) {

        String substituedBuildFile = buildFile;

        // The substituted name is used only in log messages. The map is keyed by UUID.
        substituedBuildFile = substituteYenSignIfNeeded(substituedBuildFile);

        if (compName != null) {
            Map<String, IVersionableHandle> fileMap = resultMap.get(compName);

            if (fileMap == null) {
                fileMap = new HashMap<String, IVersionableHandle>(INITIAL_SIZE);
                resultMap.put(compName, fileMap);
            }

            IVersionableHandle fileHandle = fileMap
                    .get(uuidString);
            // The same file UUID within a component is added only once. The first build file name
            // is the one logged.
            if (fileHandle == null) {
                fileHandle = (IVersionableHandle) IFileItem.ITEM_TYPE
                        .createItemHandle(UUID.valueOf(uuidString), null);
                task.log(
                        NLS.bind(Messages.ADD_FILE_TO_LIST, substituedBuildFile,
                                compName), Project.MSG_VERBOSE);
                fileMap.put(uuidString, fileHandle);
            }
        } else {
            task.log(
                    "component name is null. res=" + substituedBuildFile, Project.MSG_DEBUG); //$NON-NLS-1$
        }
    }

    @Override
    public boolean isPDSValid(Task task, String dsName) {
        // By default every data set name counts as valid, so resolveFile tries each one that is
        // not excluded.
        return true;
    }
}
