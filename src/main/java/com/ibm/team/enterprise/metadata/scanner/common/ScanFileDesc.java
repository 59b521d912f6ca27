package com.ibm.team.enterprise.metadata.scanner.common;

import com.ibm.team.enterprise.systemdefinition.common.ILanguageDefinition;
import com.ibm.team.filesystem.common.IFileItem;

/**
 * A file to be scanned: its item, its path, whether it was deleted, and the language definition
 * it is scanned with.
 */
public class ScanFileDesc {

	private final IFileItem fileItem;
	private final String filePath;
	private final boolean delete;
	private ILanguageDefinition languageDefinition;

	/**
	 * @param fileItem the file
	 * @param filePath the file's path
	 * @param delete whether the file was deleted
	 */
	public ScanFileDesc(IFileItem fileItem, String filePath, boolean delete) {
		this.fileItem = fileItem;
		this.filePath = filePath;
		this.delete = delete;
	}

	public IFileItem getFileItem() {
		return fileItem;
	}

	public String getFilePath() {
		return filePath;
	}

	/**
	 * @return the file's name
	 */
	public String getFileName() {
		return fileItem.getName();
	}

	public boolean isDelete() {
		return delete;
	}

	public ILanguageDefinition getLanguageDefinition() {
		return languageDefinition;
	}

	public void setLanguageDefinition(ILanguageDefinition languageDefinition) {
		this.languageDefinition = languageDefinition;
	}
}
