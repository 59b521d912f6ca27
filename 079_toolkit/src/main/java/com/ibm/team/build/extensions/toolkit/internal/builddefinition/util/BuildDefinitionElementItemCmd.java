/*
 * Defines the command-line build template (element id com.ibm.team.build.cmdline) as fixed data
 * behind the IBuildDefinitionElementItem getters. Its settings match the Ant item except for the
 * element id, name, description and aliases. The cmdline element takes the place of the ant
 * element in the required, supported and defaulted entries. All values are static, so every
 * instance reports the same data and shares the same list objects.
 */
package com.ibm.team.build.extensions.toolkit.internal.builddefinition.util;

import com.ibm.team.build.extensions.common.IBuildDefinitionElementItem;
import com.ibm.team.build.extensions.common.IBuildEngineDetailsEnumeration;
import com.ibm.team.build.extensions.common.nls.Descriptions;

import java.util.ArrayList;
import java.util.List;

public class BuildDefinitionElementItemCmd implements IBuildDefinitionElementItem {

	/**
	 * Public copy of the id for callers. Keep it equal to elementId, which getId and getElementId
	 * both return.
	 */
	public static final String ELEMENT_ID = "com.ibm.team.build.cmdline";
	private static final String elementId = "com.ibm.team.build.cmdline"; //$NON-NLS-1$
	private static final String name = Descriptions.BuildTemplateCmdName;
	private static final String description = Descriptions.BuildTemplateCmdDescription;
	private static final IBuildEngineDetailsEnumeration.EngineTemplate engineTemplate = IBuildEngineDetailsEnumeration.EngineTemplate.JBE;
	/**
	 * Short names that identify this template. Only the listed spellings are present: for example
	 * cmd and Cmd, but not CMD.
	 */
	private static final List<String> aliasList = new ArrayList<String>() {
		private static final long serialVersionUID = 1L;
		{
			add("cmd");
			add("Cmd");
			add("cmdline");
			add("Cmdline");
			add("Command Line");
			add("Command Line - Jazz Build Engine");
		}
	};
	private static final boolean buildFolderSupport = true;
	private static final boolean definitionDataRequired = false;
	private static final boolean ibmiDefinitionDataRequired = false;
	/**
	 * Same value as elementId, so the command-line element is both the template id and the element
	 * it requires.
	 */
	private static final String requiredElement = "com.ibm.team.build.cmdline";
	private static final String requiredDetails = null;
	private static final List<String> supportedElements = new ArrayList<String>() {
		private static final long serialVersionUID = 1L;
		{
			add("com.ibm.team.build.general");
			add("com.ibm.team.build.cmdline");
			add("com.ibm.team.build.schedule");
			add("com.ibm.team.build.properties");
			add("com.ibm.team.build.jazzscm");
			add("com.ibm.team.build.jdt.publishing");
			add("com.ibm.team.build.junit.publishing");
			add("com.ibm.team.build.email");
			add("com.ibm.rational.connector.brinonix");
			add("com.ibm.team.build.autoDeliver");
			add("com.ibm.team.build.udeploy");
		}
	};
	/**
	 * A subset of supportedElements. The four entries general, cmdline, schedule and properties
	 * are on by default, and the other seven supported entries are optional.
	 */
	private static final List<String> defaultedElements = new ArrayList<String>() {
		private static final long serialVersionUID = 1L;
		{
			add("com.ibm.team.build.general");
			add("com.ibm.team.build.cmdline");
			add("com.ibm.team.build.schedule");
			add("com.ibm.team.build.properties");
		}
	};
	/**
	 * The SCM element, present in supportedElements but not in defaultedElements.
	 * getScmWorkspaceProperty returns the property key paired with it.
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
	
	public final List<String> getSupportedElements() {
		return supportedElements;
	}
	
	public final List<String> getDefaultedElements() {
		return defaultedElements;
	}
	
	public final String getScmElementId() {
		return scmElement;
	}
	
	/**
	 * Not final, unlike the other getters, so a subclass may override it.
	 */
	@Override
	public String getScmWorkspaceProperty() {
		return scmWorkspaceProperty;
	}
}
