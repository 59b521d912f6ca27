package com.ibm.team.enterprise.build.ui.editors.result.internal;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Build report files in insertion order, with no duplicates as judged by equals, plus a flag that
 * says when loading has finished.
 */
public class BuildReportCache {

	private AtomicBoolean fIsCompleted = new AtomicBoolean(false);
	private List<IReportBuildFile> fBuildFilesCache = null;
	
	public BuildReportCache() {
		fBuildFilesCache = new ArrayList<IReportBuildFile>();
	}
	
	/**
	 * 
	 * @return true if the cache is ready to be accessed
	 */
	public boolean isEnded() {
		return fIsCompleted.get();
	}
	
	/**
	 * Marks the build report cache as being ready (and loading completed)
	 */
	public void markEnd() {
		// Only flips false to true, so calling it again after the end is a no-op.
		fIsCompleted.compareAndSet(false, true);
	}
	
	/**
	 * Clear the cache and mark it as not complete (not ready to be used)
	 */
	public void reset() {
		fBuildFilesCache.clear();
		// Clears the entries before the flag is reset. Resetting a cache that was never ended
		// leaves the flag false.
		fIsCompleted.compareAndSet(true, false);
	}
	
	/**
	 * Adds the given instance to the cache unless it is null or already cached
	 * @param reportBuildFile
	 */
	public void putReportBuildFile(IReportBuildFile reportBuildFile) {
		// contains is a linear scan, so adding n files costs on the order of n squared equals
		// calls.
		if (null != reportBuildFile && !fBuildFilesCache.contains(reportBuildFile))
			fBuildFilesCache.add(reportBuildFile);
	}

	/**
	 * @param index
	 * @return IReportBuildFile at the specified position, null if index is out of bounds
	 */
	public IReportBuildFile getReportBuildFile(int index) {
		IReportBuildFile result = null;
			if(index >= 0 && index < fBuildFilesCache.size()) {
				result = fBuildFilesCache.get(index);
			}
		return result;
	}
	
	/**
	 * This method returns the number of items in the cache
	 * @return int 
	 */
	public int getBuildFileSize(){
		return fBuildFilesCache.size();
	}
	
	/**
	 * @return true if the cache is empty 
	 */
	public boolean isEmpty(){
		return fBuildFilesCache.isEmpty();
	}
	
	/**
	 * Clear the cache and set the cache list to null
	 */
	public void clearFull() {
		fBuildFilesCache.clear();
		// After this, every method that touches the list throws NullPointerException, including
		// reset. Only isEnded and markEnd still work.
		fBuildFilesCache = null;
	}
	
}
