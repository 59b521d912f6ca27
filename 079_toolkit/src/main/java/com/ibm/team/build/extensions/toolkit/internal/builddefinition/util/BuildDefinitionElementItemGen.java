/*
 * Describes the generic template (element id com.ibm.team.build.generic) as constant data behind
 * the IBuildDefinitionElementItem getters. It has no required element and no SCM element, so
 * getRequiredElement, getScmElementId and getScmWorkspaceProperty all return null, and jazzscm is
 * absent from its supported list. Build folder support is still reported as true. All fields are
 * static, so instances share the same lists.
 */
package com.ibm.team.build.extensions.toolkit.internal.builddefinition.util;

import com.ibm.team.build.extensions.common.IBuildDefinitionElementItem;
import com.ibm.team.build.extensions.common.IBuildEngineDetailsEnumeration;
import com.ibm.team.build.extensions.common.nls.Descriptions;

import java.util.ArrayList;
import java.util.List;

public class BuildDefinitionElementItemGen implements IBuildDefinitionElementItem {

	/**
	 * Same literal as elementId, the field that getId and getElementId return, so change both
	 * together.
	 */
	public static final String ELEMENT_ID = "com.ibm.team.build.generic";
	private static final String elementId = "com.ibm.team.build.generic"; //$NON-NLS-1$
	private static final String name = Descriptions.BuildTemplateGenericName;
	private static final String description = Descriptions.BuildTemplateGenericDescription;
	private static final IBuildEngineDetailsEnumeration.EngineTemplate engineTemplate = IBuildEngineDetailsEnumeration.EngineTemplate.JBE;
	/**
	 * Aliases in lowercase and capitalized form only; for example, GEN is not listed.
	 */
	private static final List<String> aliasList = new ArrayList<String>() {
		private static final long serialVersionUID = 1L;
		{
			add("gen");
			add("Gen");
			add("generic");
			add("Generic");
		}
	};
	private static final boolean buildFolderSupport = true;
	private static final boolean definitionDataRequired = false;
	private static final boolean ibmiDefinitionDataRequired = false;
	/**
	 * Null, unlike the Ant, command-line and MSBuild items, whose required element equals their
	 * own id.
	 */
	private static final String requiredElement = null;
	private static final String requiredDetails = null;
	/**
	 * Five entries. The template's own id is not among them, which matches the null
	 * requiredElement.
	 */
	private static final List<String> supportedElements = new ArrayList<String>() {
		private static final long serialVersionUID = 1L;
		{
			add("com.ibm.team.build.general");
			add("com.ibm.team.build.properties");
			add("com.ibm.team.build.schedule");
			add("com.ibm.team.build.email");
			add("com.ibm.rational.connector.brinonix");
		}
	};
	/**
	 * Both entries also appear in supportedElements. schedule, email and the brinonix connector
	 * element are supported but not defaulted.
	 */
	private static final List<String> defaultedElements = new ArrayList<String>() {
		private static final long serialVersionUID = 1L;
		{
			add("com.ibm.team.build.general");
			add("com.ibm.team.build.properties");
		}
	};
	
	/**
	 * Both are null: this template has no SCM element, and jazzscm is not in supportedElements.
	 */
	private static final String scmElement = null;
	private static final String scmWorkspaceProperty = null;
	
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
	 * Returns the shared list object itself, not a copy, so changes made through the result are
	 * seen by every instance.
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
