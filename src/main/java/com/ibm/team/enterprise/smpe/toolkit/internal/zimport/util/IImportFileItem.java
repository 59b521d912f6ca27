/*
 * Describes one file to move between a remote directory and file and a local file, carrying its
 * type, extension, transfer type, format option, sequence number, and line-filter and long-record
 * flags. Each property is a getter and setter pair. The interface holds no logic, so any checks on
 * the values belong to its implementations.
 */
package com.ibm.team.enterprise.smpe.toolkit.internal.zimport.util;

/**
 * Interface to represent a zImport file item.
 *
 */
@SuppressWarnings({ "javadoc", "nls" })
public interface IImportFileItem {

	public String getFileExtension();

	public String getFileFormatOption();

	public int getFileNumber();

	public String getFileTransferType();

	public String getFileType();

	public String getLocalFile();

	public String getRemoteDir();

	public String getRemoteFile();

	public boolean isFileLineFilter();

	public boolean isFileLongRecord();

	public void setFileExtension(String fileExtension);

	public void setFileFormatOption(String fileFormatOption);

	public void setFileLineFilter(boolean fileLineFilter);

	public void setFileLongRecord(boolean fileLongRecord);

	public void setFileNumber(int fileNumber);

	public void setFileTransferType(String fileTransferType);

	public void setFileType(String fileType);

	public void setLocalFile(String localDir);

	public void setRemoteDir(String remoteDir);

	public void setRemoteFile(String remoteFile);
}
