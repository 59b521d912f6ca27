/*
 * Describes one object to import. It holds where the object lives (a data set name and type, or a
 * file disk, name and type), how its bytes are read (code page, encoding, transfer type, line
 * delimiter), and the language, FMID, MCS part type, project, reuse type and source-update values
 * used when placing it. Every property except isContinue is a String getter and setter pair, so
 * codes are compared as text.
 */
package com.ibm.team.enterprise.smpe.toolkit.internal.zimport.util;

/**
 * Interface to represent a zImport object.
 *
 */
@SuppressWarnings({ "javadoc", "nls" })
public interface IImportObject {

	public String getCodePage();

	public String getDataSetName();

	public String getDataSetType();

	public String getEncoding();

	public String getFileDisk();

	public String getFileName();

	public String getFileType();

	public String getFmidId();

	public String getLanguageDefinition();

	public String getLanguageSubType();

	public String getLanguageType();

	public String getLineDelimiter();

	public String getMcsPartType();

	public String getProjectId();

	public String getReusType();

	public String getSourceUpdate();

	public String getTransferType();

	// The only property with no setter on the interface, so only the implementation decides its
	// value.
	public boolean isContinue();

	public void setCodePage(String codePage);

	public void setDataSetName(String dataSetName);

	public void setDataSetType(String dataSetType);

	public void setEncoding(String encoding);

	public void setFileDisk(String fileDisk);

	public void setFileName(String fileName);

	public void setFileType(String fileType);

	public void setFmidId(String fmidId);

	public void setLanguageDefinition(String languageDefinition);

	public void setLanguageSubType(String languageSubType);

	public void setLanguageType(String languageType);

	public void setLineDelimiter(String lineDelimiter);

	public void setMcsPartType(String mcsPartType);

	public void setProjectId(String projectId);

	public void setReusType(String reusType);

	public void setSourceUpdate(String sourceUpdate);

	public void setTransferType(String transferType);
}
