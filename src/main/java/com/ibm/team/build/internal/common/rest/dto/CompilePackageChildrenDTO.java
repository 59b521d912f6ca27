package com.ibm.team.build.internal.common.rest.dto;

import java.util.List;

import com.ibm.team.build.common.model.IBuildResultHandle;
import com.ibm.team.build.common.model.ICompilePackage;
import com.ibm.team.build.common.model.ICompilePackageHandle;
import com.ibm.team.build.common.model.ICompileSource;
import com.ibm.team.repository.common.model.Virtual;

/**
 * The Compile Package Children data transfer object of the build's REST service.
 */
public interface CompilePackageChildrenDTO extends Virtual {
	IBuildResultHandle getBuildResult();

	void setBuildResult(IBuildResultHandle value);

	void unsetBuildResult();

	boolean isSetBuildResult();

	ICompilePackageHandle getPackage();

	void setPackage(ICompilePackageHandle value);

	void unsetPackage();

	boolean isSetPackage();

	List<ICompilePackage> getSubPackages();

	void unsetSubPackages();

	boolean isSetSubPackages();

	List<ICompileSource> getSources();

	void unsetSources();

	boolean isSetSources();
}
