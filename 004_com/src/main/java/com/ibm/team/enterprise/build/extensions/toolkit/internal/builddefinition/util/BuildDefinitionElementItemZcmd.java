/*
 * Describes one build definition template as a fixed, read-only record. Every getter returns a
 * static constant, so all instances report the same values and hold no state of their own. The
 * template is tied to the RBA engine template. It requires definition data but not the Ibmi
 * definition data, and it requires the command-line element. The alias list gives other names for
 * the template. The supported and defaulted element lists tell which configuration elements it
 * accepts and which of those it fills in by default.
 */
package com.ibm.team.enterprise.build.extensions.toolkit.internal.builddefinition.util;

import com.ibm.team.build.extensions.common.IBuildDefinitionElementItem;
import com.ibm.team.build.extensions.common.IBuildEngineDetailsEnumeration;
import com.ibm.team.build.extensions.common.nls.Descriptions;

import java.util.ArrayList;
import java.util.List;

public class BuildDefinitionElementItemZcmd implements IBuildDefinitionElementItem {

	/**
	 * Holds the same string as the private elementId field, so it agrees with getId and
	 * getElementId; changing one string without the other would make them differ.
	 */
	public final static String ELEMENT_ID = "com.ibm.rational.brinonix.buildagent.ui.buildDefinitionTemplate"; //$NON-NLS-1$

	/**
	 * getId and getElementId both return elementId, so this template's id and element id are
	 * always the same value.
	 */
	@Override
	public final String getId() {
		return elementId;
	}

	@Override
	public final String getElementId() {
		return elementId;
	}

	@Override
	public final String getName() {
		return name;
	}

	@Override
	public final String getDescription() {
		return description;
	}

	@Override
	public final IBuildEngineDetailsEnumeration.EngineTemplate getEngineTemplate() {
		return engineTemplate;
	}

	@Override
	public final List<String> getAliasList() {
		return aliasList;
	}

	@Override
	public final boolean hasBuildFolderSupport() {
		return buildFolderSupport;
	}

	@Override
	public final boolean isDefinitionDataRequired() {
		return definitionDataRequired;
	}

	@Override
	public final boolean isIbmiDefinitionDataRequired() {
		return ibmiDefinitionDataRequired;
	}

	@Override
	public final String getRequiredElement() {
		return requiredElement;
	}

	@Override
	public final String getRequiredDetails() {
		return requiredDetails;
	}

	@Override
	public final List<String> getSupportedElements() {
		// Like the alias list, this returns the shared static list rather than a copy.
		return supportedElements;
	}

	@Override
	public final List<String> getDefaultedElements() {
		return defaultedElements;
	}

	@Override
	public final String getScmElementId() {
		return scmElement;
	}

	@Override
	public String getScmWorkspaceProperty() {
		return scmWorkspaceProperty;
	}

	private static final String elementId = "com.ibm.rational.brinonix.buildagent.ui.buildDefinitionTemplate"; //$NON-NLS-1$
	private static final String name = Descriptions.BuildTemplateZCmdName;
	private static final String description = Descriptions.BuildTemplateZCmdDescription;
	private static final IBuildEngineDetailsEnumeration.EngineTemplate engineTemplate = IBuildEngineDetailsEnumeration.EngineTemplate.RBA;
	/**
	 * Built as an anonymous ArrayList subclass with an instance initializer; the serialVersionUID
	 * is declared because ArrayList is Serializable. The four entries are alternative names for
	 * this template.
	 */
	private static final List<String> aliasList = new ArrayList<String>() {
		private static final long serialVersionUID = 1L;
		{
			add("zcmd"); //$NON-NLS-1$
			add("Zcmd"); //$NON-NLS-1$
			add("zCommand Line"); //$NON-NLS-1$
			add("Command Line - Rational Build Agent"); //$NON-NLS-1$
		}
	};
	private static final boolean buildFolderSupport = true;
	private static final boolean definitionDataRequired = true;
	private static final boolean ibmiDefinitionDataRequired = false;
	/**
	 * The required element also appears in both the supported and the defaulted lists, so it is
	 * always filled in by default.
	 */
	private static final String requiredElement = "com.ibm.rational.brinonix.buildagent.cmdline"; //$NON-NLS-1$
	/**
	 * Null here, so getRequiredDetails returns null for this template.
	 */
	private static final String requiredDetails = null;
	private static final List<String> supportedElements = new ArrayList<String>() {
		private static final long serialVersionUID = 1L;

		{
			add("com.ibm.team.build.general"); //$NON-NLS-1$
			add("com.ibm.team.build.schedule"); //$NON-NLS-1$
			add("com.ibm.team.build.properties"); //$NON-NLS-1$
			add("com.ibm.rational.brinonix.buildagent.precmdline"); //$NON-NLS-1$
			add("com.ibm.rational.brinonix.buildagent.cmdline"); //$NON-NLS-1$
			add("com.ibm.rational.brinonix.buildagent.postcmdline"); //$NON-NLS-1$
			add("com.ibm.rational.brinonix.buildagent"); //$NON-NLS-1$
			add("com.ibm.team.build.jazzscm"); //$NON-NLS-1$
			add("com.ibm.team.build.email"); //$NON-NLS-1$
		}
	};

	/**
	 * Holds the first seven supported elements in the same order. The last two supported entries,
	 * the SCM element and email, are supported but not defaulted.
	 */
	private static final List<String> defaultedElements = new ArrayList<String>() {
		private static final long serialVersionUID = 1L;

		{
			add("com.ibm.team.build.general"); //$NON-NLS-1$
			add("com.ibm.team.build.schedule"); //$NON-NLS-1$
			add("com.ibm.team.build.properties"); //$NON-NLS-1$
			add("com.ibm.rational.brinonix.buildagent.precmdline"); //$NON-NLS-1$
			add("com.ibm.rational.brinonix.buildagent.cmdline"); //$NON-NLS-1$
			add("com.ibm.rational.brinonix.buildagent.postcmdline"); //$NON-NLS-1$
			add("com.ibm.rational.brinonix.buildagent"); //$NON-NLS-1$
		}
	};

	/**
	 * The SCM element is one of the supported elements but is not defaulted; scmWorkspaceProperty
	 * names the property that holds the workspace UUID.
	 */
	private static final String scmElement = "com.ibm.team.build.jazzscm"; //$NON-NLS-1$
	private static final String scmWorkspaceProperty = "team.scm.workspaceUUID"; //$NON-NLS-1$
}
