/*
 * Describes one build definition template as fixed constants returned through the
 * IBuildDefinitionElementItem getters. Every getter returns a static final value set when the
 * class loads, and no method takes input or changes state. The alias list gives other names for
 * the template, and the supported and defaulted lists hold element ids. All eight defaulted ids
 * also appear among the eleven supported ones, and the required element and SCM element are in
 * both lists.
 */
package com.ibm.team.enterprise.build.extensions.toolkit.internal.builddefinition.util;

import com.ibm.team.build.extensions.common.IBuildDefinitionElementItem;
import com.ibm.team.build.extensions.common.IBuildEngineDetailsEnumeration;
import com.ibm.team.build.extensions.common.nls.Descriptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Silences warnings about non-externalized string literals for the ids and aliases below; the name
 * and description shown to users come from Descriptions instead.
 */
@SuppressWarnings("nls")
public class BuildDefinitionElementItemAntz implements IBuildDefinitionElementItem {

	public static final String ELEMENT_ID = "com.ibm.teamz.build.antz";

	private static final String elementId = ELEMENT_ID;
	private static final String name = Descriptions.BuildTemplateAntzName;
	private static final String description = Descriptions.BuildTemplateAntzDescription;
	private static final IBuildEngineDetailsEnumeration.EngineTemplate engineTemplate = IBuildEngineDetailsEnumeration.EngineTemplate.RBA;
	/**
	 * Filled by an instance initializer in an anonymous ArrayList subclass, which declares
	 * serialVersionUID because it inherits Serializable from ArrayList. Every getAliasList call
	 * returns this same list object, so a change made by one caller is seen by all later callers.
	 */
	private static final List<String> aliasList = new ArrayList<String>() {
		private static final long serialVersionUID = 1L;
	{
	    add("antz");
	    add("Antz");
	    add("Ant with Enterprise Extensions");
	    add("Ant with Enterprise Extensions - Rational Build Agent");
	}};
	private static final boolean buildFolderSupport = true;
	private static final boolean definitionDataRequired = true;
	private static final boolean ibmiDefinitionDataRequired = false;
	private static final String requiredElement = "com.ibm.teamz.build.ant";
	/**
	 * Null here, so getRequiredDetails gives callers no details class name for this template.
	 */
	private static final String requiredDetails = null;
	private static final List<String> supportedElements = new ArrayList<String>() {
		private static final long serialVersionUID = 1L;
	{
	    add("com.ibm.team.build.general");
	    add("com.ibm.team.build.schedule");
	    add("com.ibm.team.build.properties");
	    add("com.ibm.rational.brinonix.buildagent.precmdline");
	    add("com.ibm.teamz.build.preprocess.buildfiles");
	    add("com.ibm.teamz.build.fileagentjazzscm");
	    add("com.ibm.teamz.build.ant");
	    add("com.ibm.teamz.build.joboutput.publishing");
	    add("com.ibm.rational.brinonix.buildagent.postcmdline");
	    add("com.ibm.rational.brinonix.buildagent");
	    add("com.ibm.team.build.email");
	}};
	/**
	 * Eight of the eleven supported ids; the two command line entries and the email entry are
	 * supported but left out of this list.
	 */
	private static final List<String> defaultedElements = new ArrayList<String>() {
		private static final long serialVersionUID = 1L;
	{
	    add("com.ibm.team.build.general");
	    add("com.ibm.team.build.schedule");
	    add("com.ibm.team.build.properties");
	    add("com.ibm.teamz.build.preprocess.buildfiles");
	    add("com.ibm.teamz.build.fileagentjazzscm");
	    add("com.ibm.teamz.build.ant");
	    add("com.ibm.teamz.build.joboutput.publishing");
	    add("com.ibm.rational.brinonix.buildagent");
	}};
	private static final String scmElement = "com.ibm.teamz.build.fileagentjazzscm";
	private static final String scmWorkspaceProperty = "teamz.scm.workspaceUUID";

	/**
	 * Returns the same value as getElementId, because elementId is initialized from ELEMENT_ID.
	 */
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
	/**
	 * Unlike the other getters this one is not final, so a subclass can override it.
	 */
	public String getScmWorkspaceProperty() {
		return scmWorkspaceProperty;
	}

}
