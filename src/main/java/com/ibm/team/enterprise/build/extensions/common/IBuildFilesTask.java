/*
 * Declares the contract a build-files task offers to the code that works with it. Getters expose
 * the connection and system definition client as plain Object, the project area, the build file
 * and content item lists, and String-keyed maps of folders, translators, data set definitions,
 * file paths, languages and language outputs. Boolean options and setters let callers swap in new
 * item, content, component and component-project collections. Log overloads and report, work item
 * and fetch settings round it out.
 */
package com.ibm.team.enterprise.build.extensions.common;

import com.ibm.team.enterprise.systemdefinition.common.model.IDataSetDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.ILanguageDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.IResourceDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.ITranslator;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IFolder;
import com.ibm.team.workitem.common.model.IWorkItem;

import java.util.List;
import java.util.Map;
import java.util.Set;

public interface IBuildFilesTask {

	/**
	 * Typed as Object, so callers must cast to the concrete connection type they expect.
	 */
	public Object getWSConnection();

	public Object getSystemDefinitionClient();

	public String getProcessAreaName();

	public IProjectAreaHandle getProjectAreaHandle();

	/**
	 * Element type matches the items whose language and output fields are filled from the language
	 * definition maps below.
	 */
	public List<IBuildFileItem> getBuildFileItemList();

	public List<IBuildFileItemContentItem> getContentList();

	public Map<String, IFolder> getFolderMap();

	public Map<String, ITranslator> getTranslatorMap();

	public Map<String, IDataSetDefinition> getResourceDefinitionMap();

	public Map<String, String> getFilePathMap();

	public List<IComponent> getComponentList();

	/**
	 * Values are Sets, so a project name appears at most once under each String key.
	 */
	public Map<String, Set<String>> getComponentProjectMap();

	public Map<String, ILanguageDefinition> getLanguageDefinitionMap();

	/**
	 * The List<IResourceDefinition> values have the same type that
	 * IBuildFileItem.setFileLanguageOutputList takes.
	 */
	public Map<String, List<IResourceDefinition>> getLanguageDefinitionOutputMap();

	// --------------

	public boolean isOptionSetVariables();

	public boolean isOptionBuildOutputs();

	public boolean isOptionFindWorkItem();

	public boolean isOptionFileLoadFile();
	
	public boolean isFetchWorkspace();

	public Set<IWorkItem> getWorkItemSet();

	/**
	 * The int argument in these overloads is a log level; the single-String form carries no level
	 * or throwable.
	 */
	public void log(String message, Throwable t, int logLevelPerBuildResultEvent);

	public void log(Throwable t, int logLevelError);

	public void log(String message, int logLevelError);

	public void log(String message);

	// ----------------

	public void setBuildFileItemList(List<IBuildFileItem> bfiList);

	public void setContentList(List<IBuildFileItemContentItem> contentList);

	public void setComHandleList(List<IComponentHandle> comHandles);

	public void setOptionBuildOutputs(boolean optionBuildOutputs);

	public void setOptionFileLoadFile(boolean optionFileLoadFile);

	public void setOptionFindWorkItem(boolean optionFindWorkItem);

	public void setOptionSetVariables(boolean optionSetVariables);

	public Map<String, IWorkItem> getWorkItemMap();

	/**
	 * Turns a handle, such as those passed to setComHandleList, into the full IComponent kind held
	 * by setComponentList.
	 */
	public IComponent toIComponent(IComponentHandle componentHandle);

	public void setComponentList(List<IComponent> componentList);

	public void setComponentProjectMap(Map<String, Set<String>> componentProjectMap);

	public Object getProject();

	public String getBuildResultUUID();

	public String getBuildLoadFile();

	public String getBuildLoadFolder();

	public String getBuildFile();

	public String getBuildFolder();

	public String getReportFile();

	public String getReportFolder();

	public String getWorkspaceUUID();

	/**
	 * Several settings come in get and is pairs that return the same boolean type.
	 */
	public boolean getPersonalBuild();

	public boolean isPersonalBuild();

	public boolean getCreateFolders();

	public boolean isCreateFolders();

	public String getFetchDestination();

	public List<String> getInclude();

	public List<String> getExclude();

	public boolean getFetchWorkspace();

	public boolean getLinkWorkItems();

	public boolean isLinkWorkItems();

	public boolean getCheckContent();

	public boolean isCheckContent();

	public String getWorkItemProperty();

	public boolean getReportCondensed();

	public boolean isReportCondensed();

	public String getBuildPrefix();

	public String getWorkItemReportFolder();

	public String getWorkItemReportFile();

	public String getWorkItemReportHtmlTitle();

	public String getWorkItemReportHtmlFile();

	public String getWorkItemReportHtmlFolder();


}
