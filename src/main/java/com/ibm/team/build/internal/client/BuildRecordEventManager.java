/*
 * Keeps one process-wide registry of listeners for two kinds of build records, held in separate
 * lists: result records and definition status records. Producers call notifyRecordsReceived with
 * an array, and the overload chosen by the array's type forwards it to every listener of that
 * kind. The instance is created when the class loads and is reached only through getInstance.
 */
package com.ibm.team.build.internal.client;

import com.ibm.team.build.internal.common.model.dto.IBuildDefinitionStatusRecord;
import com.ibm.team.build.internal.common.model.dto.IBuildResultRecord;

import org.eclipse.core.runtime.ListenerList;

/**
 * Event manager for build records
 */
public class BuildRecordEventManager {

	private final ListenerList fBuildResultRecordListeners;
	private final ListenerList fBuildDefinitionStatusRecordListeners;
	
	/* The single record manager instance */
	private static BuildRecordEventManager fInstance = new BuildRecordEventManager();

	private BuildRecordEventManager() {
		fBuildResultRecordListeners = new ListenerList();
		fBuildDefinitionStatusRecordListeners = new ListenerList();
	}

	/**
	 * Get the singleton instance of the build record singleton
	 */
	public static BuildRecordEventManager getInstance() {
		return fInstance;
	}
	
	public void addListener(IBuildResultRecordListener listener) {
		fBuildResultRecordListeners.add(listener);
	}
	
	public void addListener(IBuildDefinitionStatusRecordListener listener) {
		fBuildDefinitionStatusRecordListeners.add(listener);
	}

	public void removeListener(IBuildResultRecordListener listener) {
		fBuildResultRecordListeners.remove(listener);
	}
	
	public void removeListener(IBuildDefinitionStatusRecordListener listener) {
		fBuildDefinitionStatusRecordListeners.remove(listener);
	}
	
	public void notifyRecordsReceived(IBuildResultRecord[] records) {
		// getListeners returns a snapshot array, so listeners added or removed during delivery
		// don't disturb this loop.
		Object[] listeners= fBuildResultRecordListeners.getListeners();
		for (Object object : listeners) {
			IBuildResultRecordListener listener= (IBuildResultRecordListener) object;
			// An exception from one listener stops delivery to the listeners after it.
			listener.recordsReceived(records);
		}
	}
	
	public void notifyRecordsReceived(IBuildDefinitionStatusRecord[] records) {
		Object[] listeners= fBuildDefinitionStatusRecordListeners.getListeners();
		for (Object object : listeners) {
			IBuildDefinitionStatusRecordListener listener= (IBuildDefinitionStatusRecordListener) object;
			listener.recordsReceived(records);
		}
	}

	/**
	 * Returns the number of registered build definition status record listeners
	 */
	public int getBuildDefinitionListenerCount() {
		return this.fBuildDefinitionStatusRecordListeners.size();
	}
	
	/**
	 * Returns the number of registered build result record listeners
	 */
	public int getBuildResultListenerCount() {
		return this.fBuildResultRecordListeners.size();
	}

}
