/*
 * Describes one build template purely through constants that its getters return unchanged. These
 * cover an id, localized name and description, the RBA engine template, aliases, flags, and lists
 * of supported and defaulted build definition element ids. All values are static final fields
 * fixed at class initialization, so methods may be called in any order and every instance agrees.
 * General definition data is required but IBM i definition data is not. The required element is
 * the Ant element with a details class named by string, and no SCM element or workspace property
 * is set.
 */
package com.ibm.team.enterprise.build.extensions.toolkit.internal.builddefinition.util;

import com.ibm.team.build.extensions.common.IBuildDefinitionElementItem;
import com.ibm.team.build.extensions.common.IBuildEngineDetailsEnumeration;
import com.ibm.team.build.extensions.common.nls.Descriptions;

import java.util.ArrayList;
import java.util.List;

/**
 * The definition of a Linux/UNIX Packaging Build Template
 */
public class BuildDefinitionElementItemXpkg implements IBuildDefinitionElementItem {

	public static final String ELEMENT_ID = "com.ibm.team.enterprise.packaging.luw"; //$NON-NLS-1$
	private static final String elementId = ELEMENT_ID;
	/**
	 * Read from Descriptions once, when this class initializes; getName and getDescription return
	 * the captured text.
	 */
	private static final String name = Descriptions.BuildTemplateXPackageTemplateName;  
	private static final String description = Descriptions.BuildTemplateXPackageTemplateDescription;
	private static final IBuildEngineDetailsEnumeration.EngineTemplate engineTemplate = IBuildEngineDetailsEnumeration.EngineTemplate.RBA;
	/**
	 * Filled by an instance initializer in an anonymous ArrayList subclass. getAliasList returns
	 * this same instance, which remains mutable, so changes made by any caller persist for every
	 * later caller.
	 */
	private static final List<String> aliasList = new ArrayList<String>() {
		// Present because the anonymous subclass inherits Serializable from ArrayList and would
		// otherwise get a computed serial version.
		private static final long serialVersionUID = 1L;
		{
		add("xpkg"); add("Xpkg"); add("xPackage"); add("xPackaging"); add("Linux/UNIX Package"); add("Linux/UNIX Packaging"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
	}};
	private static final boolean buildFolderSupport = false;
	private static final boolean definitionDataRequired = true;
	private static final boolean ibmiDefinitionDataRequired = false;
	private static final String requiredElement = "com.ibm.team.build.ant"; //$NON-NLS-1$
	/**
	 * The details class appears only as a fully qualified name string; it is not loaded or checked
	 * here.
	 */
	private static final String requiredDetails = "com.ibm.team.enterprise.build.extensions.toolkit.internal.builddefinition.util.BuildConfigurationPropertyAntXpkg"; //$NON-NLS-1$
	private static final List<String> supportedElements = new ArrayList<String>() {
		private static final long serialVersionUID = 1L;
		{
		add("com.ibm.team.build.general"); //$NON-NLS-1$
		add("com.ibm.team.build.schedule"); //$NON-NLS-1$
		add("com.ibm.team.build.properties"); //$NON-NLS-1$
		add("com.ibm.team.build.ant"); //$NON-NLS-1$
		add("com.ibm.team.enterprise.packaging"); //$NON-NLS-1$
		add("com.ibm.team.build.email"); //$NON-NLS-1$
		add("com.ibm.rational.brinonix.buildagent"); //$NON-NLS-1$
	}};
	/**
	 * Matches supportedElements except for the email element, so every defaulted id is also
	 * supported, and the required Ant element is in both lists.
	 */
	private static final List<String> defaultedElements = new ArrayList<String>() {
		private static final long serialVersionUID = 1L;
		{
		add("com.ibm.team.build.general"); //$NON-NLS-1$
		add("com.ibm.team.build.schedule"); //$NON-NLS-1$
		add("com.ibm.team.build.properties"); //$NON-NLS-1$
		add("com.ibm.team.build.ant"); //$NON-NLS-1$
		add("com.ibm.team.enterprise.packaging"); //$NON-NLS-1$
		add("com.ibm.rational.brinonix.buildagent"); //$NON-NLS-1$
	}};
	/**
	 * No SCM values are set, so both SCM getters return null.
	 */
	private static final String scmElement = null;
	private static final String scmWorkspaceProperty = null;

	/**
	 * Same value as getElementId; both return ELEMENT_ID.
	 */
	public final String getId() {
		return ELEMENT_ID;
	}

	public final String getElementId() {
		return ELEMENT_ID;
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
	 * Unlike the other getters this one is not final, so a subclass may replace it.
	 */
	public String getScmWorkspaceProperty() {
		return scmWorkspaceProperty;
	}

}
