package com.ibm.team.enterprise.build.preprocess.common;

import com.ibm.team.enterprise.build.common.IDeletedBuildableFile;
import com.ibm.team.enterprise.internal.build.preprocess.service.FAFileInfo;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.common.IVersionable;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * First report of the analysis chain. It extends the preprocess request, so a report can be passed
 * wherever a request is expected.
 */
public interface IEnterpriseBuildChangesReport extends IEntepriseBuildPreprocessRequest
{
	/**
	 * Reasons a file enters the report. Each per-reason query below takes one of these.
	 */
	public enum FileChangeReason {
		NEW_FILE, 
		MODIFIED_FILE, 
		DELETED_FILE, 
		ALWAYS_BUILD
	}
	
	public enum FileLoadForceOpts {
		ALWAYS_LOAD, IGNORE_LOAD, PERSONAL_LOAD
	}

	/**
	 * Lists all the file UUID's for a certain change reason in this report.
	 * 
	 * @param reason
	 *            the reason type
	 * @return The list of file UUID's
	 */
	List<UUID> getAllFilesUUIDByChange(FileChangeReason reason);

	/**
	 * return the list of versionables per reason
	 * 
	 * @param reason
	 * @return
	 */
	List<IVersionable> getAllVersionablesByChange(FileChangeReason reason);
	
	/**
	 * Get the list of files UUID's by change per component
	 * 
	 * @param reason
	 * @return
	 */
	Map<UUID, List<UUID>> getFilesUUIDByChangeComponent(FileChangeReason reason);
	
	/**
	 * Get the list of all file UUID's by component.
	 * 
	 * @return
	 */
	Map<UUID, List<UUID>> getAllFilesUUIDByChangeComponent();
	
	Map<UUID, List<IVersionable>> getVersionablesByChangeComponent(FileChangeReason reason);
	/**
	 * Lists the files UUID's that should always load
	 * 
	 * @return the list of file UUID's
	 */
	List<UUID> getFilesUUIDAlwaysLoad();

	/**
	 * Lists the files UUID's that should never load
	 * 
	 * @return the list of file UUID's
	 */
	List<UUID> getFilesUUIDNotLoad();

	/*
	 * Lists all changed files that we care about in scope of build
	 * 	All files changes that are not AlwaysLoad, NotLoad and folders
	 */
	/**
	 * Lists all changed files that we care about in scope of build
	 * 
	 * @return the list of file UUID's
	 */
	List<UUID> getAllChangedFilesUUID();

	/**
	 * @return the list of file Versionables
	 */
	List<IVersionable> getAllChangedVersionables();

	IVersionable getVersionableChange(UUID uuid);
	
	/**
	 * @return Map of versionableUUID->WorkItem IDs
	 */
	Map<UUID, Set<Integer>> getVersionablesUUIDWorkItem();
	
	boolean haveBuildComponentsChanged();

	/**
	 * Have a list of changed properties
	 * 
	 * @return
	 */
	boolean haveBuildPropertiesChanged();
	
	/**
	 * Returns the deleted buildable files
	 * @return
	 */
	Map<String, IDeletedBuildableFile> getDeletedBuildables();
	
	/**
	 * These entries end up in getDeletedBuildables, which is keyed by String rather than by UUID
	 * like the other file maps in this report.
	 */
	void addDeletedBuildableFile(IDeletedBuildableFile file);
	
	/**
	 * add this file to fetch list
	 * @param forceFile
	 */
	void addFileToLoad(FAFileInfo forceFile);
	
	/**
	 * FAFileInfo form of the always-load files. getFilesUUIDAlwaysLoad gives their UUIDs only.
	 */
	Set<FAFileInfo> getAlwaysLoadFilesInfo();
}
