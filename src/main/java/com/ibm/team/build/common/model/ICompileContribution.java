package com.ibm.team.build.common.model;

import java.util.List;

import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.IItemType;

/**
 * The compile results a build contributes: counts of classes, errors and warnings, by package.
 */
public interface ICompileContribution extends IAuditable, ICompileContributionHandle {

	/**
	 * The item type of these items.
	 */
	IItemType ITEM_TYPE = IItemType.IRegistry.INSTANCE.getItemType("CompileContribution", "com.ibm.team.build"); //$NON-NLS-1$ //$NON-NLS-2$

	/**
	 * The type id of the build result contributions that stand for these items.
	 */
	String EXTENDED_CONTRIBUTION_TYPE_ID = "com.ibm.team.build.common.model.ICompileContribution"; //$NON-NLS-1$

	String PROPERTY_BUILD_RESULT = "buildResult"; //$NON-NLS-1$

	String PROPERTY_CLASS_COUNT = "classCount"; //$NON-NLS-1$

	String PROPERTY_COMPILE_PACKAGES = "compilePackages"; //$NON-NLS-1$

	String PROPERTY_ERRORS = "errors"; //$NON-NLS-1$

	String PROPERTY_ERROR_COUNT = "errorCount"; //$NON-NLS-1$

	String PROPERTY_WARNINGS = "warnings"; //$NON-NLS-1$

	String PROPERTY_WARNING_COUNT = "warningCount"; //$NON-NLS-1$

	IBuildResultHandle getBuildResult();

	void setBuildResult(IBuildResultHandle buildResult);

	int getClassCount();

	void setClassCount(int classCount);

	int getErrorCount();

	void setErrorCount(int errorCount);

	int getWarningCount();

	void setWarningCount(int warningCount);

	/**
	 * @return the error messages of the compile
	 */
	IContent getErrors();

	void setErrors(IContent errors);

	/**
	 * @return the warning messages of the compile
	 */
	IContent getWarnings();

	void setWarnings(IContent warnings);

	/**
	 * @return the packages compiled
	 */
	List<ICompilePackage> getCompilePackages();
}
