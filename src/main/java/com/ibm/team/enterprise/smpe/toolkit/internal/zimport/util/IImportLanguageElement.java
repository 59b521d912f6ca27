/*
 * Describes one language entry as a type and subtype plus its file extension, directory, MCS and
 * update folders, line-filter and long-record settings, and formatting option, all held as
 * strings. Three more flags cover compiler parameters, link-edit AMODE and the LE parm for
 * packaging.
 */
package com.ibm.team.enterprise.smpe.toolkit.internal.zimport.util;

/**
 * Interface to represent a zImport language element.
 *
 */
@SuppressWarnings({ "javadoc", "nls" })
public interface IImportLanguageElement {

	public String getType();

	public String getSubtype();

	public String getFileExtention();

	public String getFileDirectory();

	public String getFileFolderMcs();

	public String getFileFolderUpd();

	public String getFileLineFilter();

	public String getFileLongRecord();

	public String getFormattingOpt();

	// These getters return a boxed Boolean while their setters take a primitive boolean. A caller
	// that unboxes a null result into a boolean gets a NullPointerException.
	public Boolean isCompilerParms();

	public Boolean isLinkEditAmode();

	public Boolean isPackageLEParm();

	public void setType(String type);

	public void setSubtype(String subtype);

	public void setFileExtention(String fileExtention);

	public void setFileDirectory(String fileDirectory);

	public void setFileFolderMcs(String fileFolderMcs);

	public void setFileFolderUpd(String fileFolderUpd);

	public void setFileLineFilter(String fileLineFilter);

	public void setFileLongRecord(String fileLongRecord);

	public void setFormattingOpt(String formattingOpt);

	public void setCompilerParms(boolean compilerParms);

	public void setLinkEditAmode(boolean linkEditAmode);

	public void setPackageLEParm(boolean packageLEParm);
}
