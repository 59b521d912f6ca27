/*
 * Declares the contract for one source file's entry in a build report: its identity (UUID, state
 * and version IDs, component, project), the language definition and build map behind it, its
 * output type, path and timestamp, its maximum return and reason codes, build result and input
 * files. ReportBuildFile implements it, and its equals compares against any instance of this
 * interface through these getters. isChangedDependency answers whether a dependency UUID is among
 * those recorded as changed.
 */
package com.ibm.team.enterprise.build.common.buildreport;

import com.ibm.team.enterprise.build.common.BuildableFileBuildResult;
import com.ibm.team.enterprise.internal.buildmap.common.IBuildFile;

import java.net.URI;
import java.util.List;

public interface IReportBuildFile {

	public int getMaxRC();

	public void setMaxRC(int fMaxRC);

    public boolean isChangedDependency(String dependencyUUID);

	public int getReasonCode();
	
	public void setReasonCode(int fReturnCode);

	public String getComponent();

	public void setComponent(String fComponent);

	public String getComponentUUID();

	public void setComponentUUID(String id);

	public String getProject();

	public void setProject(String fProject);

	public String getUUID();

	public void setStateID(String fStateID);

	public String getStateID();

	public String getBuildFileFullPath();

	public void setBuildFileFullPath(String fBuildFileFullPath);

	public String getVersionID();

	public void setVersionID(String fVersionID);

	public String getLangDefName();

	public void setLangDefName(String fLangDefName);

	public String getLangDefUUID();
	
	public void setLangDefUUID(String fLangDefUUID);
	
	public String getLangDefStateID();

	public void setLangDefStateID(String fLangDefStateID);

	public URI getBuildMapURL();

	public void setBuildMapURL(URI fBuildMapURL);

	public String getOutputType();

	public void setOutputType(String fOutputType);

	public String getOutputFullPath();

	public void setOutputFullPath(String fOutputFullPath);

	public long getOutputTimestamp();

	public void setOutputTimestamp(long fOutputTimestamp);

	public BuildableFileBuildResult getBuildResult();

	public void setBuildResult(BuildableFileBuildResult fBuildResult);

	public void setInputs(List<IBuildFile> fInputs);

	public List<IBuildFile> getInputs();

	public boolean isHFS();

	/**
	 * Public and narrowed to this interface's type, so callers can copy through the interface
	 * without a cast; it keeps the checked exception of Object.clone.
	 */
	public IReportBuildFile clone() throws CloneNotSupportedException;
}
