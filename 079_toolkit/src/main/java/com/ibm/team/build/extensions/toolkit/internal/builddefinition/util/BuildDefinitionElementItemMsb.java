/*
 * Describes the MSBuild template (element id com.ibm.team.build.msbuild) as constant data behind
 * the IBuildDefinitionElementItem getters. Like the Ant and command-line items, it requires its
 * own element id and uses the JBE engine template. It also adds mstest, vstest and nunit
 * configuration elements to its supported list. Every value is a static field, so all instances
 * return the same shared list objects.
 */
package com.ibm.team.build.extensions.toolkit.internal.builddefinition.util;

import com.ibm.team.build.extensions.common.IBuildDefinitionElementItem;
import com.ibm.team.build.extensions.common.IBuildEngineDetailsEnumeration;
import com.ibm.team.build.extensions.common.nls.Descriptions;

import java.util.ArrayList;
import java.util.List;

public class BuildDefinitionElementItemMsb implements IBuildDefinitionElementItem {

	/**
	 * Duplicate of elementId for callers. getId and getElementId return elementId, so the two
	 * literals have to match.
	 */
	public static final String ELEMENT_ID = "com.ibm.team.build.msbuild";
	private static final String elementId = "com.ibm.team.build.msbuild"; //$NON-NLS-1$
	private static final String name = Descriptions.BuildTemplateMSBuildName;
	private static final String description = Descriptions.BuildTemplateMSBuildDescription;
	private static final IBuildEngineDetailsEnumeration.EngineTemplate engineTemplate = IBuildEngineDetailsEnumeration.EngineTemplate.JBE;
	/**
	 * Six lookup names: each short form is listed in lowercase and capitalized spelling, followed
	 * by two longer display phrases.
	 */
	private static final List<String> aliasList = new ArrayList<String>() {
		private static final long serialVersionUID = 1L;
		{
			add("msb");
			add("Msb");
			add("visual studio");
			add("Visual Studio");
			add("Microsoft Visual Studio Solution");
			add("Microsoft Visual Studio Solution - Jazz Build Engine");
		}
	};
	private static final boolean buildFolderSupport = true;
	private static final boolean definitionDataRequired = false;
	private static final boolean ibmiDefinitionDataRequired = false;
	/**
	 * Same as elementId, and listed in both supportedElements and defaultedElements.
	 */
	private static final String requiredElement = "com.ibm.team.build.msbuild";
	private static final String requiredDetails = null;
	/**
	 * Twelve entries, the most of the items shown, and the three test configuration elements
	 * appear only here.
	 */
	private static final List<String> supportedElements = new ArrayList<String>() {
		private static final long serialVersionUID = 1L;
		{
			add("com.ibm.team.build.general");
			add("com.ibm.team.build.msbuild");
			add("com.ibm.team.build.schedule");
			add("com.ibm.team.build.properties");
			add("com.ibm.team.build.jazzscm");
			add("com.ibm.team.build.mstest.config");
			add("com.ibm.team.build.vstest.config");
			add("com.ibm.team.build.nunit.config");
			add("com.ibm.team.build.email");
			add("com.ibm.rational.connector.brinonix");
			add("com.ibm.team.build.autoDeliver");
			add("com.ibm.team.build.udeploy");
		}
	};
	/**
	 * All four are also supported, so the other eight supported entries, including the test
	 * configuration elements, are optional.
	 */
	private static final List<String> defaultedElements = new ArrayList<String>() {
		private static final long serialVersionUID = 1L;
		{
			add("com.ibm.team.build.general");
			add("com.ibm.team.build.msbuild");
			add("com.ibm.team.build.schedule");
			add("com.ibm.team.build.properties");
		}
	};
	
	/**
	 * Paired with scmWorkspaceProperty: getScmElementId and getScmWorkspaceProperty report the SCM
	 * element and its property key.
	 */
	private static final String scmElement = "com.ibm.team.build.jazzscm";
	private static final String scmWorkspaceProperty = "team.scm.workspaceUUID";
	
	public final String getId() {
		return elementId;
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
	
	@Override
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
	
	/**
	 * Returns the shared static list itself, not a copy.
	 */
	public final List<String> getSupportedElements() {
		return supportedElements;
	}
	
	public final List<String> getDefaultedElements() {
		return defaultedElements;
	}
	
	public final String getScmElementId() {
		return scmElement;
	}
	
	@Override
	public String getScmWorkspaceProperty() {
		return scmWorkspaceProperty;
	}
}
