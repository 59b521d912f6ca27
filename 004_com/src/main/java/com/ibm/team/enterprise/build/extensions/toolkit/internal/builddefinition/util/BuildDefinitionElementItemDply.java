/*
 * Supplies another build definition template as constants through the IBuildDefinitionElementItem
 * getters, in the same shape as the Antz item but with no build folder support and no SCM element.
 * All getters return static final values fixed when the class loads. The six defaulted element ids
 * are the seven supported ones minus the email entry, and the required element appears in both
 * lists.
 */
package com.ibm.team.enterprise.build.extensions.toolkit.internal.builddefinition.util;

import com.ibm.team.build.extensions.common.IBuildDefinitionElementItem;
import com.ibm.team.build.extensions.common.IBuildEngineDetailsEnumeration;
import com.ibm.team.build.extensions.common.nls.Descriptions;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("nls")
public class BuildDefinitionElementItemDply implements IBuildDefinitionElementItem {
	
	public static final String ELEMENT_ID = "com.ibm.team.enterprise.deployment.nonseq.zos";

	private static final String elementId = ELEMENT_ID;
	private static final String name = Descriptions.BuildTemplateDeploymentName;
	private static final String description = Descriptions.BuildTemplateDeploymentDescription;
	private static final IBuildEngineDetailsEnumeration.EngineTemplate engineTemplate = IBuildEngineDetailsEnumeration.EngineTemplate.RBA;
	/**
	 * Built with a double-brace initializer like the other lists, and getAliasList returns this
	 * same instance on every call.
	 */
	private static final List<String> aliasList = new ArrayList<String>() {
		private static final long serialVersionUID = 1L;
	{
		add("dply");
		add("Dply");
		add("Deployment");
		add("z/OS Deployment");
	}};
	private static final boolean buildFolderSupport = false;
	private static final boolean definitionDataRequired = true;
	private static final boolean ibmiDefinitionDataRequired = false;
	/**
	 * Uses the team prefix rather than the teamz prefix of the Antz item's required element; this
	 * id is listed among both the supported and the defaulted ids.
	 */
	private static final String requiredElement = "com.ibm.team.build.ant";
	/**
	 * Holds the fully qualified name of a class in this same package as a plain string, so
	 * renaming or moving that class leaves this value stale without any compile error.
	 */
	private static final String requiredDetails = "com.ibm.team.enterprise.build.extensions.toolkit.internal.builddefinition.util.BuildConfigurationPropertyAntDply";
	private static final List<String> supportedElements = new ArrayList<String>() {
		private static final long serialVersionUID = 1L;
	{
	    add("com.ibm.team.build.general");
	    add("com.ibm.team.build.schedule");
	    add("com.ibm.team.build.properties");
	    add("com.ibm.team.enterprise.deployment.nonseq");
	    add("com.ibm.team.build.ant");
	    add("com.ibm.team.build.email");
	    add("com.ibm.rational.brinonix.buildagent");
	}};
	private static final List<String> defaultedElements = new ArrayList<String>() {
		private static final long serialVersionUID = 1L;
	{
	    add("com.ibm.team.build.general");
	    add("com.ibm.team.build.schedule");
	    add("com.ibm.team.build.properties");
	    add("com.ibm.team.enterprise.deployment.nonseq");
	    add("com.ibm.team.build.ant");
	    add("com.ibm.rational.brinonix.buildagent");
	}};
	/**
	 * Both SCM values are null, so getScmElementId and getScmWorkspaceProperty return null and
	 * callers must check for null before using them.
	 */
	private static final String scmElement = null;
	private static final String scmWorkspaceProperty = null;

	public final String getId() {
		return ELEMENT_ID;
	}
	public final String getElementId() {
		return elementId;
	}
	public final String getName() {
		return name;
	}
	public final String getDescription() {
		return description;
	}
	public final IBuildEngineDetailsEnumeration.EngineTemplate getEngineTemplate() {
		return engineTemplate;
	}
	public final List<String> getAliasList() {
		return aliasList;
	}
	public final boolean hasBuildFolderSupport() {
		return buildFolderSupport;
	}
	public final boolean isDefinitionDataRequired() {
		return definitionDataRequired;
	}
	public final boolean isIbmiDefinitionDataRequired() {
		return ibmiDefinitionDataRequired;
	}
	public final String getRequiredElement() {
		return requiredElement;
	}
	public final String getRequiredDetails() {
		return requiredDetails;
	}
	public final List<String> getSupportedElements() {
		return supportedElements;
	}
	public final List<String> getDefaultedElements() {
		return defaultedElements;
	}
	public final String getScmElementId() {
		return scmElement;
	}
	public String getScmWorkspaceProperty() {
		return scmWorkspaceProperty;
	}

}
