package com.ibm.team.build.common.model;

import java.util.List;

import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IItemType;

/**
 * The compile results of one package (or other unit) of a compile contribution.
 */
public interface ICompilePackage extends IAuditable, ICompilePackageHandle {

	/**
	 * The item type of these items.
	 */
	IItemType ITEM_TYPE = IItemType.IRegistry.INSTANCE.getItemType("CompilePackage", "com.ibm.team.build"); //$NON-NLS-1$ //$NON-NLS-2$

	/**
	 * The name of the property that holds the item id.
	 */
	String ITEM_ID_PROPERTY = "itemId"; //$NON-NLS-1$

	String PROPERTY_BUILD_RESULT = "buildResult"; //$NON-NLS-1$

	String PROPERTY_CLASS_COUNT = "classCount"; //$NON-NLS-1$

	String PROPERTY_ERROR_COUNT = "errorCount"; //$NON-NLS-1$

	String PROPERTY_PACKAGE_NAME = "packageName"; //$NON-NLS-1$

	String PROPERTY_PACKAGE_TYPE = "packageType"; //$NON-NLS-1$

	String PROPERTY_SUB_COMPILE_PACKAGES = "subCompilePackages"; //$NON-NLS-1$

	String PROPERTY_WARNING_COUNT = "warningCount"; //$NON-NLS-1$

	IBuildResultHandle getBuildResult();

	void setBuildResult(IBuildResultHandle buildResult);

	String getPackageName();

	void setPackageName(String packageName);

	/**
	 * @return the kind of unit compiled (a package, a project, a folder and the like)
	 */
	String getPackageType();

	void setPackageType(String packageType);

	int getClassCount();

	void setClassCount(int classCount);

	int getErrorCount();

	void setErrorCount(int errorCount);

	int getWarningCount();

	void setWarningCount(int warningCount);

	/**
	 * @return the packages within this one
	 */
	List<ICompilePackage> getSubCompilePackages();

	List<ICompileSource> getCompileSources();
}
