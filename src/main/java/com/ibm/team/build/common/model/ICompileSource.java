package com.ibm.team.build.common.model;

import java.util.List;

/**
 * A source file of a compile package, with the problems reported in it.
 */
public interface ICompileSource {

	String getSourceName();

	void setSourceName(String sourceName);

	void setSourcePath(String sourcePath);

	/**
	 * @return the package the source belongs to
	 */
	ICompilePackage getCompilePackage();

	int getErrorCount();

	void setErrorCount(int errorCount);

	int getWarningCount();

	void setWarningCount(int warningCount);

	List<ICompileProblem> getErrors();

	List<ICompileProblem> getWarnings();

	/**
	 * @return the files the compile of this source wrote, in the order they were added
	 */
	List<ICompileOutputFile> getCompileOutputFiles();
}
