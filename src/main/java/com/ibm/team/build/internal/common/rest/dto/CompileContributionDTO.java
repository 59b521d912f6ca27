package com.ibm.team.build.internal.common.rest.dto;

import com.ibm.team.build.common.model.ICompileContributionHandle;
import com.ibm.team.repository.common.model.Virtual;

/**
 * The Compile Contribution data transfer object of the build's REST service.
 */
public interface CompileContributionDTO extends Virtual {
	ICompileContributionHandle getCompileContribution();

	void setCompileContribution(ICompileContributionHandle value);

	void unsetCompileContribution();

	boolean isSetCompileContribution();

	String getComponentName();

	void setComponentName(String value);

	void unsetComponentName();

	boolean isSetComponentName();

	String getLabel();

	void setLabel(String value);

	void unsetLabel();

	boolean isSetLabel();

	int getErrorCount();

	void setErrorCount(int value);

	void unsetErrorCount();

	boolean isSetErrorCount();

	int getWarningCount();

	void setWarningCount(int value);

	void unsetWarningCount();

	boolean isSetWarningCount();

	int getPackageCount();

	void setPackageCount(int value);

	void unsetPackageCount();

	boolean isSetPackageCount();

	boolean isHasErrorData();

	void setHasErrorData(boolean value);

	void unsetHasErrorData();

	boolean isSetHasErrorData();

	boolean isHasWarningData();

	void setHasWarningData(boolean value);

	void unsetHasWarningData();

	boolean isSetHasWarningData();
}
