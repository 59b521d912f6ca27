package com.ibm.team.enterprise.build.extensions.common;

import com.ibm.team.enterprise.systemdefinition.common.model.ILanguageDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.IResourceDefinition;
import com.ibm.team.scm.common.IChange;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.dto.IVersionableIdentifier;

import java.util.Date;
import java.util.List;

/**
 * delta item
 */

public interface IBuildFileItem {

	// Getters
	
	String getFileName();

	/**
	 * Returned separately from getFileName, getFilePath and getFilePathInner, each of which has
	 * its own setter. A value stored through one of them does not set the others, so a caller sets
	 * each one it needs.
	 */
	String getFile();

	/**
	 * @return fileTimestamp
	 */
	Date getFileTimestamp();

	/**
	 * @return fileUuid
	 */
	String getFileUuid();

	/**
	 * @return fileType
	 */
	String getFileType();

	/**
	 * @return fileStateUuid
	 */
	String getFileStateUuid();

	/**
	 * @return fileProject
	 */
	String getFileProject();

	/**
	 * @return filePath
	 */
	String getFilePath();

	/**
	 * @return filePathInner
	 */
	String getFilePathInner();

	/**
	 * @return fileComponent
	 */
	IComponent getFileComponent();

	/**
	 * @return fileVersionable
	 */
	IVersionable getFileVersionable();

	/**
	 * @return fileChange
	 */
	IChange getFileChange();

	/**
	 * @return fileBuildReason
	 */
	String getFileBuildReason();

	/**
	 * @return fileResourceName
	 */
	String getFileResourceName();

	/**
	 * @return fileResourcePath
	 */
	String getFileResourcePath();

	/**
	 * @return fileLanguage
	 */
	ILanguageDefinition getFileLanguage();

	/**
	 * @return fileLanguageOutputList
	 */
	List<IResourceDefinition> getFileLanguageOutputList();

	/**
	 * @return fileResourceId
	 */
	String getFileResourceId();

	/**
	 * @return fileResourceStateId
	 */
	String getFileResourceStateId();
	
	/**
	 * @return fileLanguageCode
	 */
	String getFileLanguageCode();

	/**
	 * @return fileLanguageName
	 */
	String getFileLanguageName();

	/**
	 * @return fileLanguageUuid
	 */
	String getFileLanguageUuid();

	
	/**
	 * @return processed
	 */
	boolean isProcessed();

	/**
	 * @return fileVersionableIdentifier
	 */
	public IVersionableIdentifier getFileVersionableIdentifier();

	/**
	 * @param fileVersionableIdentifier
	 */
	public void setFileVersionableIdentifier(IVersionableIdentifier fileVersionableIdentifier);

	/**
	 * @return isChanged()
	 */
	boolean isFileChanged();

	/**
	 * @param fileChanged
	 */
	void setFileChanged(boolean fileChanged);

	// Setters

	/**
	 * @param processed
	 *            the processed to set
	 */
	void setProcessed(boolean processed);

	/**
	 * @param file
	 *            the file to set
	 */
	void setFile(String file);

	/**
	 * @param fileLanguage
	 *            the fileLanguage to set
	 */
	void setFileLanguage(ILanguageDefinition fileLanguage);

	/**
	 * @param fileLanguageCode
	 *            the fileLanguageCode to set
	 */
	void setFileLanguageCode(String fileLanguageCode);

	/**
	 * @param fileLanguageName
	 *            the fileLanguageName to set
	 */
	void setFileLanguageName(String fileLanguageName);

	/**
	 * @param fileLanguageOutputList
	 *            the fileLanguageOutputList to set
	 */
	void setFileLanguageOutputList(List<IResourceDefinition> fileLanguageOutputList);

	/**
	 * @param fileLanguageUuid the file Language uuid to set
	 */
	void setFileLanguageUuid(String fileLanguageUuid);


	/**
	 * @param fileProject
	 *            the fileProject to set
	 */
	void setFileProject(String fileProject);


	/**
	 * @param fileTimestamp
	 *            the fileTimestamp to set
	 */
	void setFileTimestamp(Date fileTimestamp);


	/**
	 * @param fileResourceId the resourceId to set
	 */
	void setFileResourceId(String fileResourceId);

	/**
	 * @param fileResourceStateId the resourceStateId to set
	 */
	void setFileResourceStateId(String fileResourceStateId);
	
	/**
	 * @param fileUuid
	 *            the fileUuid to set
	 */
	void setFileUuid(String fileUuid);

	/**
	 * @param fileType
	 *            the fileType to set
	 */
	void setFileType(String fileType);

	/**
	 * @param fileResourceName
	 *            the fileResourceName to set
	 */
	void setFileResourceName(String fileResourceName);

	/**
	 * @param fileResourcePath
	 * the fileResourcePath to set
	 */
	void setFileResourcePath(String fileResourcePath);

	/**
	 * @param fileBuildReason
	 *            the fileBuildReason to set
	 */
	void setFileBuildReason(String fileBuildReason);

	/**
	 * @param fileComponent
	 *            the fileComponent to set
	 */
	void setFileComponent(IComponent fileComponent);

	/**
	 * @param fileVersionable
	 *            the fileVersionable to set
	 */
	void setFileVersionable(IVersionable fileVersionable);

	/**
	 * @param fileChange
	 *            the fileChange to set
	 */
	void setFileChange(IChange fileChange);

	/**
	 * @param fileStateUuid
	 *            the fileStateUuid to set
	 */
	void setFileStateUuid(String fileStateUuid);

	/**
	 * @param path the full path
	 */
	void setFilePath(String path);

	/**
	 * @param fileName
	 *            the fileName to set
	 */
	void setFileName(String fileName);

	/**
	 * @param filePathInner
	 *            the filePathInner to set
	 */
	void setFilePathInner(String filePathInner);

}
