package com.ibm.team.build.common.model;

/**
 * A file that the compile of a source wrote, such as a class file, kept with the source's compile
 * results.
 */
public interface ICompileOutputFile {

	/**
	 * @param outputFilePath the path of the file the compile wrote
	 */
	void setOutputFilePath(String outputFilePath);
}
