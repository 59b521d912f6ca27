/*
 * Declares the stored compile contribution, adding an unset and isSet pair for each of its seven
 * features, from the build result link to the compile packages, to the public compile contribution
 * type.
 */
package com.ibm.team.build.internal.common.model;

import com.ibm.team.build.common.model.ICompileContribution;
import com.ibm.team.repository.common.model.Auditable;

/**
 * The compile results of a build as stored.
 */
public interface CompileContribution extends Auditable, CompileContributionHandle, ICompileContribution {
	void unsetBuildResult();

	boolean isSetBuildResult();

	void unsetClassCount();

	boolean isSetClassCount();

	void unsetErrorCount();

	boolean isSetErrorCount();

	void unsetWarningCount();

	boolean isSetWarningCount();

	void unsetErrors();

	boolean isSetErrors();

	void unsetWarnings();

	boolean isSetWarnings();

	void unsetCompilePackages();

	boolean isSetCompilePackages();
}
