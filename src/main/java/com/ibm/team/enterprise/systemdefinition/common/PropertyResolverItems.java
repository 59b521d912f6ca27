package com.ibm.team.enterprise.systemdefinition.common;

import com.ibm.team.enterprise.systemdefinition.common.model.IFunctionDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.ILanguageDefinition;
import com.ibm.team.enterprise.systemdefinition.common.model.IResourceDefinition;
import com.ibm.team.process.common.IProjectAreaHandle;

import java.util.ArrayList;
import java.util.List;

/**
 * The system definitions the property resolvers look names and ids up in: the function, language
 * and resource definitions of one project area, set once by the task that loads them and shared
 * by every resolver of the run.
 */
public final class PropertyResolverItems {

	private static final PropertyResolverItems INSTANCE = new PropertyResolverItems();

	private List<IFunctionDefinition> functions = new ArrayList<IFunctionDefinition>();
	private List<ILanguageDefinition> languages = new ArrayList<ILanguageDefinition>();
	private List<IResourceDefinition> resources = new ArrayList<IResourceDefinition>();
	private IProjectAreaHandle projectAreaHandle;

	private PropertyResolverItems() {
	}

	public static PropertyResolverItems getInstance() {
		return INSTANCE;
	}

	/**
	 * Whether the definitions held are those of the given project area.
	 */
	public synchronized boolean isConfigured(IProjectAreaHandle projectArea) {
		return projectAreaHandle != null && projectArea != null && projectAreaHandle.sameItemId(projectArea);
	}

	public synchronized void setProjectAreaHandle(IProjectAreaHandle projectAreaHandle) {
		this.projectAreaHandle = projectAreaHandle;
	}

	public synchronized List<IFunctionDefinition> getFunctions() {
		return functions;
	}

	public synchronized void setFunctions(List<IFunctionDefinition> functions) {
		this.functions = functions == null ? new ArrayList<IFunctionDefinition>() : functions;
	}

	public synchronized void setLanguages(List<ILanguageDefinition> languages) {
		this.languages = languages == null ? new ArrayList<ILanguageDefinition>() : languages;
	}

	public synchronized List<IResourceDefinition> getResources() {
		return resources;
	}

	public synchronized void setResources(List<IResourceDefinition> resources) {
		this.resources = resources == null ? new ArrayList<IResourceDefinition>() : resources;
	}
}
