package com.ibm.team.enterprise.zos.build.ant.internal.utils;

import com.ibm.jzos.ZUtil;
import com.ibm.team.build.common.IStaticReset;
import com.ibm.team.enterprise.build.ant.AbstractFileSystemUtil;
import com.ibm.team.enterprise.build.ant.IFileSystemUtil;
import com.ibm.team.enterprise.build.ant.internal.utils.SimulationUtil;
import com.ibm.team.enterprise.build.buildmap.common.model.IBuildFile;
import com.ibm.team.enterprise.build.buildmap.common.model.IOutputBuildFile;
import com.ibm.team.enterprise.build.common.IDeletedOutputFile;
import com.ibm.team.enterprise.build.common.simulationregistry.ISimulationRegistryFile;
import com.ibm.team.enterprise.scmee.zos.DataSetLocationFactory;
import com.ibm.team.filesystem.client.ILocation;
import com.ibm.teamz.build.ant.jni.ISPFStatistics;
import com.ibm.teamz.build.ant.zos.exceptions.UndefinedRecordFormatException;
import com.ibm.teamz.build.ant.zos.exceptions.ZosException;
import com.ibm.teamz.build.ant.zos.utils.SSISupport;

import java.util.Date;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.ProjectComponent;
import org.apache.tools.ant.Task;

/**
 * z/OS file system access for build files: partitioned and sequential data sets, HFS files, and
 * the simulation registry. staticMemoryReset clears the shared instance.
 */
public class FileSystemUtil extends AbstractFileSystemUtil implements IStaticReset {
    /**
     * true when the scmee.simulate system property is set
     */
    public static final boolean SIMULATION_ENABLED = (System.getProperty("scmee.simulate") != null); //$NON-NLS-1$
    
    private static final String RIGHT_PARENTHESIS = ")"; //$NON-NLS-1$
    private static final String LEFT_PARENTHESIS = "("; //$NON-NLS-1$
    /**
     * Used to cut millisecond times down to whole seconds.
     */
    private static final long ONE_THOUSAND = 1000L;
    
    private static IFileSystemUtil singleton = null;

    private FileSystemUtil() {
        // private constructor.
    }

    /**
     * The shared instance is built with the private no-argument constructor. The public
     * constructor creates separate instances carrying a prefix and workspace id.
     */
    public static IFileSystemUtil getInstance() {
        if (singleton == null) {
            singleton = new FileSystemUtil();
        }
        
        return singleton;
    }
    
    /**
     * Constructor.
     * 
     * @param prefix
     *            prefix to the path
     * @param workspaceUuid
     *            Id of the workspace being used
     */
    public FileSystemUtil(String prefix, String workspaceUuid) {
    	super(prefix, workspaceUuid);
    }

    /**
     * Determines if the content kind supported is native to the platform
     * 
     * @return true true if the content kind supported is native
     */
    public boolean isNativePlatform() {
        return ZOS.isZOS();
    }

    /**
     * Delete a file based on filename produced by this file system util.
     * 
     * @param task
     *            ProjectComponent task doing the work.
     * @param buildFile
     *            build file name to be deleted.
     */
    public void delete(Task task, IBuildFile buildFile) {
    	// In simulation mode only the registry entry is removed; no data set is touched.
    	if (SimulationUtil.isSimulationMode()) {
    		SimulationUtil.delete(buildFile);
    	} else {
	        try {
	        	// When a subprocess macro exec is registered for the task, the removal goes
	        	// through it; otherwise ZOS removes the data set directly.
	        	SubProcessMacroExec spme = SubProcessManager.getSubProcessMacroExec(task);
	        	if(spme!= null) {
	        		ZOS.removeDataset(task, getDataSetNameWithMember(task,buildFile),spme);
	        	}
	        	else {
	        		ZOS.removeDataset(task, getDataSetNameWithMember(task,buildFile));
	        	}
		    } catch (ZosException e) {
		    	throw new BuildException(e);
		    }
    	}
    }
    
    /**
     * Unlike the IBuildFile overload, this does nothing in simulation mode. sequential goes
     * through Boolean.parseBoolean, so null or any value other than "true" selects the member
     * form.
     */
    public void delete(Task task, String buildFile, String buildPath, String sequential) {
		if (!SimulationUtil.isSimulationMode()) {
			try {
				SubProcessMacroExec spme = SubProcessManager.getSubProcessMacroExec(task);
				if (spme != null) {
					ZOS.removeDataset(task, getDataSetNameWithMember(buildFile, buildPath, sequential),
							spme);
				} else {
					ZOS.removeDataset(task, getDataSetNameWithMember(buildFile, buildPath, sequential));
				}
			} catch (ZosException e) {
				throw new BuildException(e);
			}
		}
	}

    /**
     * Determines if a file exists by the build sequential, buildPath and buildFile
     * 
     * @param task
     *            ProjectComponent task doing the work.
     * @param buildFile the buildFile
     * @param buildPath the buildPath
     * @param sequential
     * @return true if the file exists
     */
    public boolean exists(Task task, String buildFile, String buildPath, String sequential) {
    	boolean result = false;
    	
		// A registry hit returns true at once. A miss returns false off z/OS, but on z/OS it falls
		// through to a real data set check.
		if (SimulationUtil.isSimulationMode()) {
			// if in simulation mode and the path registry contains the path, return true
			result = SimulationUtil.exists(buildFile, buildPath, getDataSetNameWithMember(buildFile, buildPath, sequential), false);
			// else in simulation mode but doesn't contain the path, return false
			if (!result) {
				if (!isNativePlatform()) { // if passed in buildpath does not exist and not running on z/OS, return false.
					return false;
				}
			} else {
				return result;
			}
		}
			
		try {
			// A ZosException becomes a BuildException, so a failed lookup stops the build rather
			// than reporting the file absent.
			result = ZOS.datasetExists(task, getDataSetNameWithMember(buildFile, buildPath, sequential));
		} catch (ZosException e) {
			throw new BuildException(e);
		}
		return result;
		
	}

    public boolean exists(Task task, IBuildFile buildFile) {
        boolean result = false;
    	
		if (SimulationUtil.isSimulationMode()) {
			// if in simulation mode and the path registry contains the path, return true
			String hfsOrSequentialPath = buildFile.isHFS() ? getHFSPath(buildFile) : 
				getDataSetNameWithMember(task, buildFile);
			result = SimulationUtil.exists(buildFile, hfsOrSequentialPath);
			// else in simulation mode but doesn't contain the path, return false
			if (!result) {
				if (!isNativePlatform()) { // if passed in buildpath does not exist and not running on z/OS, return false.
					return false;
				}
			} else {
				return result;
			}
		}
			
    	if (buildFile.isHFS()) {
    		String hfsPath = getHFSPath(buildFile);
			// The HFS check resolves relative to the team.enterprise.build.hfs.outputdir property.
			return fileExistsHFS(task, hfsPath, task.getProject().getProperty("team.enterprise.build.hfs.outputdir")); //$NON-NLS-1$
    	} else {
			try {
				result = ZOS.datasetExists(task, getDataSetNameWithMember(task, buildFile));
			} catch (ZosException e) {
				throw new BuildException(e);
			}
			return result;
    	}
    }
    
    /**
     * 
     * @param task
     * @param pdsName
     * @return
     */
    public boolean isPDSValid(Task task, String pdsName) {
    	try {
			// The real check runs unless simulating off z/OS; in that case the data set is always
			// reported valid.
			if (!SimulationUtil.isSimulationMode() || isNativePlatform()) {
		    	return ZOS.isPDSValid(task, pdsName);
			}
		} catch (ZosException e) {
			throw new BuildException(e);
		}
		return true;
    }

    /**
     * Determines if a file exists in the simulation registry
     * 
     * @param task
     *            task
     * @param registryFile
     *            registry file
     * @return true if the file exists
     */
    public boolean fileExists(Task task, ISimulationRegistryFile registryFile) {
    	if (registryFile.isHFS()) {
    		String hfsPath = registryFile.getNativePath();
			return fileExistsHFS(task, hfsPath, task.getProject().getProperty("team.enterprise.build.hfs.outputdir")); //$NON-NLS-1$
    	} else {
    		// Unlike exists, a ZosException here yields false instead of failing the build.
    		try {
    	    	return ZOS.datasetExists(task, registryFile.getNativePath());
    		} catch (ZosException e) {
    			// ignore exceptions here, return false.
    		}
    	}
    	
    	return false;
    }
    
    public void normalize(Task projectComponent, IBuildFile buildFile) {
        // currently not used.
    }
    
    /**
     * Returns the last modified timestamp for the buildFile.
     * 
     * @param task task
     * @param buildFile buildFile
     * @return last modified timestamp.
     */
    public long lastModified(Task task, IBuildFile buildFile) {
        return lastModified(task, buildFile, false);
    }
    
    /**
     * Checks if the output file exists as a data set member or HFS file.
     * 
     * @param task task
     * @param file the output file
     * @return true or false.
     */
    public boolean doesFileExist(Task task, IOutputBuildFile file) {
		// Ignores simulation mode and always checks the real file system; any ZosException yields
		// false.
		boolean isHFS = file.isHFS();
		try {
			if (!isHFS) {
				if (ZOS.datasetExists(task, getDataSetNameWithMember(task, file))) {
					return true;
				}
			} else {
				//OMVS
				String hfsPath = getHFSPath(file);
				if (fileExistsHFS(task, hfsPath, task.getProject().getProperty("team.enterprise.build.hfs.outputdir"))) { //$NON-NLS-1$
					return true;
				}
			}
		} catch (ZosException e) {
			// eat. do nothing.
		}
		return false;
    }

    /**
     * Returns the last modified timestamp for the buildFile.
     * 
     * @param task
     *            ProjectComponent task doing the work.
     * @param buildFile
     *            the build file
     * @param save
     *            updates the registry if true.
     * @return last modified timestamp for the buildFile
     */
    @Override
    public long lastModified(Task task, IBuildFile buildFile, boolean save) {
        long result = 0;
		boolean isHFS = buildFile.isHFS();
		// The real file system is consulted unless simulating off z/OS, which goes straight to the
		// registry lookup at the end.
		if (!SimulationUtil.isSimulationMode() || isNativePlatform()) {
        	if (buildFile instanceof IOutputBuildFile) {
        		IOutputBuildFile outputFile = (IOutputBuildFile)buildFile;
        		// Sequential output data sets have no member statistics, so 0 is returned without
        		// any registry lookup.
        		if (outputFile.isSequential()) {
        			return result;
        		}
        	}
        	// Boolean.valueOf treats an unset property as false.
        	boolean isSkipSSICheck = Boolean.valueOf(task.getProject().getProperty("team.enterprise.build.ant.skipSSICheck"));
        	ISPFStatistics stats = null;
        	if (isHFS) {
        		// OMVS
        		result = lastModifiedHFS(task, buildFile, task.getProject().getProperty("team.enterprise.build.hfs.outputdir")); //$NON-NLS-1$
        	} else {
	            try {
					try {
						String memberName = ZOS.convertMemberName(task, getMemberName(buildFile));
						stats = new ISPFStatistics(getDataSetName(buildFile), memberName);
						// initialize missing ISPF statistics with the current time (whole seconds) and line counts
						if (save && stats != null && stats.getCreationDate().getTime() == 0L && stats.getModificationDate().getTime() == 0L && !SimulationUtil.isSimulationMode()) {
							Date theDate = new Date((System.currentTimeMillis() / ONE_THOUSAND) * ONE_THOUSAND);
							stats.setCreationDate(theDate);
							stats.setModificationDate(theDate);
							long count = ZOS.getRecordCount(task, getDataSetNameWithMember(task, buildFile));
							// A count of -1 means the record count is unknown; the line counts are
							// then left as they are.
							if (count != -1) {
								stats.setInitialLines((int) count);
								stats.setCurrentLines((int) count);
							}
							stats.save();
						}
					} catch (UndefinedRecordFormatException e) {
						// For an undefined record format, statistics are opened with the extra
						// true flag. If skipSSICheck is set, stats stays null and the result is 0.
						if (!isSkipSSICheck) {
							stats = new ISPFStatistics(getDataSetName(buildFile), getMemberName(buildFile), true);
						}
					}
				} catch (Exception e) {
	            	// Any other failure is only logged at debug level; a null stats gives 0.
	            	task.log(e, Project.MSG_DEBUG);
				}
	            result = stats == null ? 0L : stats.getModificationDate().getTime();
        	}
				
			// Outside simulation the value is returned even when it is 0. In simulation a positive
			// timestamp is returned and, when saving, recorded in the registry.
			if (result > 0L || !SimulationUtil.isSimulationMode()) {

				if (save && SimulationUtil.isSimulationMode()) {
					// Add this file to the registry.
					String hfsOrSequentialName = isHFS ? getHFSPath(buildFile)
							: getDataSetNameWithMember(task, buildFile);
					SimulationUtil.addToRegistry(buildFile, result, hfsOrSequentialName);
				}
				return result;
			}
			// if the buildfile exists and the simulation registry isn't aware of it, add the file to the simulation registry. else
			// return the registry timestamp.
			try {
				// Reached only in simulation with a zero timestamp. A file that still exists is
				// added to the registry. The data set branch returns 0, while the HFS branch falls
				// through to the registry lookup.
				String hfsOrSequentialPath = null;
				if (stats != null) { // Make sure that we don't work on invalid or empty dataset again
					if (isHFS) {
						hfsOrSequentialPath = getHFSPath(buildFile);
						if (fileExistsHFS(task, hfsOrSequentialPath, task.getProject().getProperty("team.enterprise.build.hfs.outputdir"))) { //$NON-NLS-1$
							if (save) {
								SimulationUtil.addToRegistry(buildFile, result, hfsOrSequentialPath);
							}
						}
					} else if (ZOS.datasetExists(task, getDataSetNameWithMember(task, buildFile))) {
						hfsOrSequentialPath = getDataSetNameWithMember(task, buildFile);
						if (save) {
							SimulationUtil.addToRegistry(buildFile, result, hfsOrSequentialPath);
						}
						return result;
					}
				}
			} catch (ZosException e) {
				// eat, do nothing, and fall through to return the registry timestamp. We may
				// or may not even be in simulation mode.
			}
		}
		// return simulation registry timestamp.
		String hfsOrSequentialPath = isHFS ? getHFSPath(buildFile) : getDataSetNameWithMember(task, buildFile);
		// The registry gives 0 for a path it does not hold.
		return SimulationUtil.lastModified(buildFile, save, hfsOrSequentialPath); // will return 0 if file doesn't exist in
								// the registry.
	}
    
    /**
     * Creates an ILocation object given the base path.
     * 
     * @param basePath
     * @return
     */
    public ILocation createLocation(String basePath) {
    	ILocation result = null;
    	if (basePath != null) {
    		result = DataSetLocationFactory.createDataSetLocation(basePath);
    	}
    	return result;
    }
    
    /**
     * Returns the fully qualified dataset name for the buildfile plus the
     * buildfile in parentheses.
     * 
     * @param projectComponent
     *            named component
     * @param buildFile
     *            build file which has the build path and the base build file
     *            name
     * @return full build file name
     */
	private String getDataSetNameWithMember(ProjectComponent projectComponent, IBuildFile buildFile) {
		// Sequential output: path HLQ.DATA with file PGM1 gives HLQ.DATA.PGM1, and an empty or
		// null file gives HLQ.DATA. Otherwise the result is HLQ.DATA(PGM1), with the member passed
		// through ZOS.convertMemberName. A null build path is written as "null".
		String memberName = buildFile.getBuildFile();
		if (buildFile instanceof IOutputBuildFile) {
			IOutputBuildFile outputFile = (IOutputBuildFile) buildFile;
			if (outputFile.isSequential()) {
				if ((buildFile.getBuildFile() == null) || (buildFile.getBuildFile().isEmpty())) {
					return buildFile.getBuildPath();
				}
				return new StringBuilder(String.valueOf(buildFile.getBuildPath())).append(".").append(buildFile.getBuildFile()) //$NON-NLS-1$
						.toString();
			}
		}
		memberName = ZOS.convertMemberName(projectComponent, memberName);
		return new StringBuilder(String.valueOf(buildFile.getBuildPath())).append(LEFT_PARENTHESIS).append(memberName)
				.append(RIGHT_PARENTHESIS).toString();
	}
	
    private String getDataSetNameWithMember(String buildFile, String buildPath, String sequential) {
		// Same layout as the IBuildFile overload, but the member name is not converted here.
		if (Boolean.parseBoolean(sequential)) {
			if ((buildFile == null) || (buildFile.isEmpty())) {
				return buildPath;
			}
			return new StringBuilder(String.valueOf(buildPath)).append(".").append(buildFile)
					.toString();
		}
		return new StringBuilder(String.valueOf(buildPath)).append(LEFT_PARENTHESIS).append(buildFile)
				.append(RIGHT_PARENTHESIS).toString();
	}

    /**
     * Returns the fully qualified dataset name for the buildfile.
     * 
     * @param buildFile the buildfile information
     * @return the data set name
     */
    private String getDataSetName(IBuildFile buildFile) {
        return buildFile.getBuildPath();
    }
    
    /**
     * Returns the member name for the buildFile.
     * 
     * @param buildFile
     * @return
     */
    private String getMemberName(IBuildFile buildFile) {
        return buildFile.getBuildFile();
    }
    
    /**
     * Replaces JES/z/OS system symbols in String.
     * 
     * This method is for use on z/OS platform only.  Refer to {@link ZUtil}
     *
     * @param input input string containing symbols
     * @return output string with symbols replaced or original string if passed in string is null or
     * 		  		no changes to string were performed.
     */
    @Override
    public String substituteSystemSymbols(String input) {
    	// Skipped whenever the scmee.simulate system property is set, which is a separate check
    	// from SimulationUtil.isSimulationMode.
    	if (!SIMULATION_ENABLED) {
	    	// ZUtil is called only when the input contains '&'. A null or empty result from ZUtil
	    	// falls back to the original input.
	    	if (input != null && !input.isEmpty() && input.indexOf('&') != -1) {
		    	String substitutedInput = ZUtil.substituteSystemSymbols(input);
		    	if (substitutedInput != null && !substitutedInput.isEmpty()) {
		    		return substitutedInput;
		    	}
	    	}
    	}
    	return input;
    }

    /**
     * @param task the task
     * @param outputFile the data set name and member name
     * @return the timestamp
     */
	public long lastModified(Task task, IDeletedOutputFile outputFile) {
		// Reads ISPF statistics first and falls back to the SSI timestamp only for an undefined
		// record format. All failures return 0. Only the final message is logged at the default
		// level; the others are logged at debug.
		String dataset = outputFile.getBuildPath();
		String member = outputFile.getBuildFile();
		if (dataset == null) {
			task.log("Cannot find the last modified time because dataset is NULL", Project.MSG_DEBUG);
		} else if (member == null) { 
			task.log("Cannot find last modified time for the member of dataset(" + dataset + ") because the member is NULL", Project.MSG_DEBUG); //$NON-NLS-1$ //$NON-NLS-2$
		} else if (Boolean.parseBoolean(outputFile.getSequential())) {
			task.log("Cannot find the last modified time because the member(" + member + //$NON-NLS-1$
					") in the dataset(" + dataset + ") is sequential", Project.MSG_DEBUG); //$NON-NLS-1$ //$NON-NLS-2$
		} else {
			try {
				ISPFStatistics stats = new ISPFStatistics(dataset, member);
				return stats.getModificationDate().getTime();
			} catch (UndefinedRecordFormatException urfe) {
				try {
					SSISupport ssi = new SSISupport(dataset, member);
					return ssi.getTimestamp();
				} catch (Exception ex) {
					task.log(ex, Project.MSG_DEBUG);
				}
			} catch (Exception ex) {
				task.log(ex, Project.MSG_DEBUG);
			}
			task.log("Cannot find the last modified timestamp for the member(" + member + //$NON-NLS-1$
					") in the dataset(" + dataset + ") in both ISPF and SSI"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return 0;
	}

	/**
	 * The next getInstance call builds a fresh instance.
	 */
	public static void staticMemoryReset() {
		singleton = null;
	}	
}
