/*
 * Collects report entries for buildable files during a build and sorts them into three lists by
 * outcome: successful, failed and unbuilt. Callers register output sets per UUID with
 * putFailedOutput, then add entries with putReportBuildFile or putFailedReportBuildFile. A failed
 * entry whose UUID has registered outputs becomes one entry per output. An atomic flag records
 * when collection has ended, and results are read back by index and outcome, or all at once as a
 * report built from copies of the lists.
 */
package com.ibm.team.enterprise.build.common.buildreport;

import com.ibm.team.enterprise.build.buildmap.common.model.IOutputBuildFile;
import com.ibm.team.enterprise.build.common.BuildableFileBuildResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

public class BuildReportCache {

	/**
	 * Completion flag read by isEnded and changed only by markEnd and reset, through atomic
	 * compare-and-set.
	 */
	private AtomicBoolean fIsCompleted;
	private List<IReportBuildFile> fSuccessBuildFilesCache;
	private List<IReportBuildFile> fFailedBuildFilesCache;
	private List<IReportBuildFile> fUnbuiltBuildFilesCache;
	/**
	 * Outputs keyed by report file UUID, created on the first putFailedOutput call and consulted
	 * when failed entries are added.
	 */
	private Map<String, Set<IOutputBuildFile>> fFailedOuputsMap;
	
	public BuildReportCache() {
		this.fIsCompleted = new AtomicBoolean(false);
		this.fSuccessBuildFilesCache = null;
		this.fFailedBuildFilesCache = null;
		this.fUnbuiltBuildFilesCache = null;
		this.fFailedOuputsMap = null;
		
		this.fSuccessBuildFilesCache = new ArrayList<IReportBuildFile>();
		this.fFailedBuildFilesCache = new ArrayList<IReportBuildFile>();
		this.fUnbuiltBuildFilesCache = new ArrayList<IReportBuildFile>();
	}
	
	public boolean isEnded() {
		return this.fIsCompleted.get();
	}
	
	public void markEnd() {
		// Sets the flag only if it is still false, so repeated calls leave it true without effect.
		this.fIsCompleted.compareAndSet(false, true);
	}
	
	public void reset() {
		// Only the completion flag and the three lists are reset; failed outputs registered
		// earlier stay in the map.
		this.fIsCompleted.compareAndSet(true, false);
		this.fSuccessBuildFilesCache.clear();
		this.fFailedBuildFilesCache.clear();
		this.fUnbuiltBuildFilesCache.clear();
	}
	
	/**
	 * put one build file since the unbuilt output may have no build result, treat as unbuilt 
	 * so we check if the parse output failed, if the output is no build result, it must be unbuilt.
	 * @param reportBuildFile
	 * @param isParsFailed
	 */
	public void putReportBuildFile(IReportBuildFile reportBuildFile, boolean isParsFailed) {
		// A null entry is ignored.
		if (reportBuildFile != null) {
			BuildableFileBuildResult buildResult = reportBuildFile.getBuildResult();
			// Without a parse failure every new entry counts as a success whatever its result.
			// With a parse failure only a SUCCESS result goes here, and an UNBUILD result falls to
			// the unbuilt list. A parse-failed entry with a FAILED or null result, or an entry
			// already in the success list, is not added.
			if (!this.fSuccessBuildFilesCache.contains(reportBuildFile) &&
					(!isParsFailed || (isParsFailed && buildResult != null && BuildableFileBuildResult.SUCCESS.equals(buildResult)))) {
				this.fSuccessBuildFilesCache.add(reportBuildFile);
			}
			else if (isParsFailed && buildResult != null && BuildableFileBuildResult.UNBUILD.equals(buildResult) &&  
					!this.fUnbuiltBuildFilesCache.contains(reportBuildFile)) {
				this.fUnbuiltBuildFilesCache.add(reportBuildFile);
			}
		}
	}
	
	public void putFailedReportBuildFile(IReportBuildFile reportBuildFile) {
		if (reportBuildFile != null) {
			BuildableFileBuildResult buildResult = reportBuildFile.getBuildResult();
			// Only entries whose result is FAILED are stored; any other result is ignored.
			if (buildResult != null && BuildableFileBuildResult.FAILED.equals(buildResult)) {
				if (this.fFailedOuputsMap != null) {
					Set<IOutputBuildFile> outputs = this.fFailedOuputsMap.get(reportBuildFile.getUUID());
					// With registered outputs, one failed entry is made per output. For three
					// outputs, the first reuses the passed object and the other two are clones,
					// each given its own output full path.
					if (outputs != null && outputs.size() > 0) {
						boolean isFirst = true;
						for (IOutputBuildFile output: outputs) {
							IReportBuildFile addedReportBF = null;
							String outputStr = CommonBuildReportUtil.generateBuildFileFullPath(output.getBuildPath(),
									output.getBuildFile(), output.getOutputType(), 
										Boolean.toString(output.isSequential()), output.isHFS());
							// The first output takes the caller's object itself, so its output
							// full path is overwritten here.
							if (isFirst) {
								addedReportBF = reportBuildFile;
								isFirst = false;
							}
							else {
								try {
									addedReportBF = reportBuildFile.clone();
								} catch (CloneNotSupportedException e) {
									e.printStackTrace();
								}
							}
							
							addedReportBF.setOutputFullPath(outputStr);
							// Duplicates are detected with the list's contains, which depends on
							// how IReportBuildFile defines equality.
							if (!this.fFailedBuildFilesCache.contains(addedReportBF)) {
								this.fFailedBuildFilesCache.add(addedReportBF);
							}
						}
					}
					else if (!this.fFailedBuildFilesCache.contains(reportBuildFile)) {
						this.fFailedBuildFilesCache.add(reportBuildFile);
					}
				}
				else {
					if (!this.fFailedBuildFilesCache.contains(reportBuildFile)) {
						this.fFailedBuildFilesCache.add(reportBuildFile);
					}
				}
			}
		}
	}
	
	/**
	 * Outputs must be registered before the matching failed entry is added, or that entry is
	 * stored once without expansion. A second call with the same UUID replaces the earlier set.
	 */
	public void putFailedOutput(String uuid, Set<IOutputBuildFile> outputs) {
		if (this.fFailedOuputsMap == null) {
			this.fFailedOuputsMap = new HashMap<String, Set<IOutputBuildFile>>();
		}
		this.fFailedOuputsMap.put(uuid, outputs);
	}
	
	public IReportBuildFile getSuccessReportBuildFile(int index) {
		IReportBuildFile result = null;
		// An index at or past the list size yields null instead of an exception.
		if (index < this.fSuccessBuildFilesCache.size()) {
			result = this.fSuccessBuildFilesCache.get(index);
		}
		return result;
	}
	
	public IReportBuildFile getFailedReportBuildFile(int index) {
		IReportBuildFile result = null;
		if (index < this.fFailedBuildFilesCache.size()) {
			result = this.fFailedBuildFilesCache.get(index);
		}
		return result;
	}
	
	public IReportBuildFile getUnbuiltReportBuildFile(int index) {
		IReportBuildFile result = null;
		if (index < this.fUnbuiltBuildFilesCache.size()) {
			result = this.fUnbuiltBuildFilesCache.get(index);
		}
		return result;
	}
	
	public IReportBuildFile getReportBuildFile(int index, BuildableFileBuildResult buildResult) {
		IReportBuildFile result = null;
		
		// A null outcome is treated as SUCCESS here and in the size and empty checks below.
		if (buildResult == null) {
			// default
			buildResult = BuildableFileBuildResult.SUCCESS;
		}
		
		if (BuildableFileBuildResult.SUCCESS.equals(buildResult)) {
			result = getSuccessReportBuildFile(index);
		}
		else if (BuildableFileBuildResult.FAILED.equals(buildResult)) {
			result = getFailedReportBuildFile(index);
		}
		else if (BuildableFileBuildResult.UNBUILD.equals(buildResult)) {
			result = getUnbuiltReportBuildFile(index);
		}
		
		return result;
	}
	
	public int getBuildFileSize(BuildableFileBuildResult buildResult) {
		// Stays -1 when the outcome is none of SUCCESS, FAILED or UNBUILD.
		int result = -1;
		if (buildResult == null) {
			// default
			buildResult = BuildableFileBuildResult.SUCCESS;
		}
		
		if (BuildableFileBuildResult.SUCCESS.equals(buildResult)) {
			result = getSuccessBuildFileSize();
		}
		else if (BuildableFileBuildResult.FAILED.equals(buildResult)) {
			result = getFailedBuildFileSize();
		}
		else if (BuildableFileBuildResult.UNBUILD.equals(buildResult)) {
			result = getUnBuiltBuildFileSize();
		}
		return result;
	}
	
	public int getSuccessBuildFileSize() {
		return this.fSuccessBuildFilesCache.size();
	}
	public int getFailedBuildFileSize() {
		return this.fFailedBuildFilesCache.size();
	}
	public int getUnBuiltBuildFileSize() {
		return this.fUnbuiltBuildFilesCache.size();
	}
	
	public boolean isEmpty(BuildableFileBuildResult buildResult) {
		// Stays false for an outcome that none of the branches match.
		boolean isEmpty = false;
		
		if (buildResult == null) {
			// default
			buildResult = BuildableFileBuildResult.SUCCESS;
		}
		
		if (BuildableFileBuildResult.SUCCESS.equals(buildResult)) {
			isEmpty = this.fSuccessBuildFilesCache.isEmpty();
		}
		else if (BuildableFileBuildResult.FAILED.equals(buildResult)) {
			isEmpty = this.fFailedBuildFilesCache.isEmpty();
		}
		else if (BuildableFileBuildResult.UNBUILD.equals(buildResult)) {
			isEmpty = this.fUnbuiltBuildFilesCache.isEmpty();
		}
		return isEmpty;
	}
	
	public void clearFull() {
		this.fSuccessBuildFilesCache.clear();
		// Unlike reset, this drops the lists and the map entirely rather than keeping them for
		// reuse.
		this.fSuccessBuildFilesCache = null;
		this.fFailedBuildFilesCache.clear();
		this.fFailedBuildFilesCache = null;
		this.fUnbuiltBuildFilesCache.clear();
		this.fUnbuiltBuildFilesCache = null;
		// the failed outputs map is only created lazily by putFailedOutput
		if (this.fFailedOuputsMap != null) {
			this.fFailedOuputsMap.clear();
		}
		this.fFailedOuputsMap = null;
	}
	
	public IBuildReport createBuildReport() {
		// Each list is copied into a new ArrayList, so a later reset does not empty the report's
		// lists, though the entries themselves are shared.
		return new BuildReport(new ArrayList<IReportBuildFile>(this.fSuccessBuildFilesCache), 
				new ArrayList<IReportBuildFile>(this.fFailedBuildFilesCache),
				new ArrayList<IReportBuildFile>(this.fUnbuiltBuildFilesCache));
	}
}
