/*
 * Describes one build template entirely as constants: an id, a localized name and description, the
 * RBA engine template, aliases, flags, and the build definition element ids it supports and turns
 * on by default. Every value is a static final field set when the class initializes, and each
 * getter only returns one of them. Calls can therefore come in any order, and every instance
 * reports the same data. Here both the general and the IBM i definition-data flags are true, the
 * required element is the Ant element with a named details class, and no SCM element or workspace
 * property is given.
 */
package com.ibm.team.enterprise.build.extensions.toolkit.internal.builddefinition.util;

import com.ibm.team.build.extensions.common.IBuildDefinitionElementItem;
import com.ibm.team.build.extensions.common.IBuildEngineDetailsEnumeration;
import com.ibm.team.build.extensions.common.nls.Descriptions;

import java.util.ArrayList;
import java.util.List;

/**
 * The definition of a Non-Sequential IBM i Packaging Build Template
 */
public class BuildDefinitionElementItemIpkg implements IBuildDefinitionElementItem {

	public static final String ELEMENT_ID = "com.ibm.team.enterprise.packaging.nonseq.ibmi"; //$NON-NLS-1$
	private static final String elementId = ELEMENT_ID;
	/**
	 * Copied from Descriptions once, when this class initializes; getName and getDescription
	 * return that captured text.
	 */
	private static final String name = Descriptions.BuildTemplateIPackageTemplateName;  
	private static final String description = Descriptions.BuildTemplateIPackageTemplateDescription;
	private static final IBuildEngineDetailsEnumeration.EngineTemplate engineTemplate = IBuildEngineDetailsEnumeration.EngineTemplate.RBA;
	/**
	 * Filled by an instance initializer inside an anonymous ArrayList subclass, so it is an
	 * ordinary mutable list. getAliasList returns this same instance every time, so an add or
	 * remove by one caller is seen by every later caller.
	 */
	private static final List<String> aliasList = new ArrayList<String>() {
		// Declared because the anonymous subclass inherits Serializable from ArrayList and would
		// otherwise get a computed serial version.
		private static final long serialVersionUID = 1L;
		{
		add("ipkg"); add("Ipkg"); add("iPackage"); add("iPackaging"); add("IBM i Package"); add("IBM i Packaging"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
	}};
	private static final boolean buildFolderSupport = false;
	private static final boolean definitionDataRequired = true;
	private static final boolean ibmiDefinitionDataRequired = true;
	private static final String requiredElement = "com.ibm.team.build.ant"; //$NON-NLS-1$
	/**
	 * A fully qualified class name held as a plain string; nothing here loads or checks that the
	 * class exists.
	 */
	private static final String requiredDetails = "com.ibm.team.enterprise.build.extensions.toolkit.internal.builddefinition.util.BuildConfigurationPropertyAntPkg"; //$NON-NLS-1$
	private static final List<String> supportedElements = new ArrayList<String>() {
		private static final long serialVersionUID = 1L;
		{
		add("com.ibm.team.build.general"); //$NON-NLS-1$
		add("com.ibm.team.build.schedule"); //$NON-NLS-1$
		add("com.ibm.team.build.properties"); //$NON-NLS-1$
		add("com.ibm.team.enterprise.packaging.nonseq"); //$NON-NLS-1$
		add("com.ibm.team.build.ant"); //$NON-NLS-1$
		add("com.ibm.team.build.email"); //$NON-NLS-1$
		add("com.ibm.rational.brinonix.buildagent"); //$NON-NLS-1$
	}};
	/**
	 * Holds the same ids as supportedElements minus the email element, so every defaulted id is
	 * also supported, and requiredElement appears in both lists.
	 */
	private static final List<String> defaultedElements = new ArrayList<String>() {
		private static final long serialVersionUID = 1L;
		{
		add("com.ibm.team.build.general"); //$NON-NLS-1$
		add("com.ibm.team.build.schedule"); //$NON-NLS-1$
		add("com.ibm.team.build.properties"); //$NON-NLS-1$
		add("com.ibm.team.enterprise.packaging.nonseq"); //$NON-NLS-1$
		add("com.ibm.team.build.ant"); //$NON-NLS-1$
		add("com.ibm.rational.brinonix.buildagent"); //$NON-NLS-1$
	}};
	/**
	 * Both SCM values are null, so getScmElementId and getScmWorkspaceProperty return null.
	 */
	private static final String scmElement = null;
	private static final String scmWorkspaceProperty = null;

	/**
	 * Returns the same constant as getElementId, so the two ids never differ for this template.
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
	 * The only getter not declared final, so a subclass can override it while every other value
	 * stays fixed.
	 */
	public String getScmWorkspaceProperty() {
		return scmWorkspaceProperty;
	}

}
