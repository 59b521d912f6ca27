/*
 * Describes one build template purely through static final constants that the getters return
 * unchanged. These are an id, localized name and description, the RBA engine template, aliases,
 * flags, and lists of supported and defaulted build definition element ids. Since nothing changes
 * after class initialization, calls can come in any order and all instances agree. General
 * definition data is required but IBM i definition data is not. The required element is the
 * promotion build element with no details class, and no SCM element or workspace property is set.
 */
package com.ibm.team.enterprise.build.extensions.toolkit.internal.builddefinition.util;

import com.ibm.team.build.extensions.common.IBuildDefinitionElementItem;
import com.ibm.team.build.extensions.common.IBuildEngineDetailsEnumeration;
import com.ibm.team.build.extensions.common.nls.Descriptions;

import java.util.ArrayList;
import java.util.List;

/**
 * The definition of a z/OS Promotion Build Template
 */

public class BuildDefinitionElementItemPrmt implements IBuildDefinitionElementItem {

	public static final String ELEMENT_ID = "com.ibm.team.enterprise.promotion.zos"; //$NON-NLS-1$
	private static final String elementId = ELEMENT_ID;
	/**
	 * Copied from Descriptions once, at class initialization, and returned as is by getName.
	 */
	private static final String name = Descriptions.BuildTemplatePromotionName;
	private static final String description = Descriptions.BuildTemplatePromotionDescription;
	private static final IBuildEngineDetailsEnumeration.EngineTemplate engineTemplate = IBuildEngineDetailsEnumeration.EngineTemplate.RBA;
	/**
	 * An anonymous ArrayList subclass filled by its instance initializer; getAliasList returns
	 * this same mutable list, so edits through it affect every caller.
	 */
	private static final List<String> aliasList = new ArrayList<String>() {
		private static final long serialVersionUID = 1L;
		{
		add("prmt"); add("Prmt"); add("Promotion"); add("z/OS Promotion"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	}};
	private static final boolean buildFolderSupport = false;
	private static final boolean definitionDataRequired = true;
	private static final boolean ibmiDefinitionDataRequired = false;
	/**
	 * This id is also listed in supportedElements and defaultedElements.
	 */
	private static final String requiredElement = "com.ibm.team.enterprise.promotion.build"; //$NON-NLS-1$
	/**
	 * Null, so getRequiredDetails returns null.
	 */
	private static final String requiredDetails = null;
	/**
	 * Eight ids, including pre- and post-command-line entries placed before the promotion build
	 * element and after the agent element.
	 */
	private static final List<String> supportedElements = new ArrayList<String>() {
		private static final long serialVersionUID = 1L;
		{
		add("com.ibm.team.build.general"); //$NON-NLS-1$
		add("com.ibm.team.build.schedule"); //$NON-NLS-1$
		add("com.ibm.team.build.properties"); //$NON-NLS-1$
		add("com.ibm.rational.brinonix.buildagent.precmdline"); //$NON-NLS-1$
		add("com.ibm.team.enterprise.promotion.build"); //$NON-NLS-1$
		add("com.ibm.rational.brinonix.buildagent"); //$NON-NLS-1$
		add("com.ibm.rational.brinonix.buildagent.postcmdline"); //$NON-NLS-1$
		add("com.ibm.team.build.email"); //$NON-NLS-1$
	}};
	/**
	 * Only four of the eight supported ids; schedule, both command-line entries and email are
	 * supported but not defaulted, and every entry here is also supported.
	 */
	private static final List<String> defaultedElements = new ArrayList<String>() {
		private static final long serialVersionUID = 1L;
		{
		add("com.ibm.team.build.general"); //$NON-NLS-1$
		add("com.ibm.team.build.properties"); //$NON-NLS-1$
		add("com.ibm.team.enterprise.promotion.build"); //$NON-NLS-1$
		add("com.ibm.rational.brinonix.buildagent"); //$NON-NLS-1$
	}};
	/**
	 * With both SCM values null, getScmElementId and getScmWorkspaceProperty return null.
	 */
	private static final String scmElement = null;
	private static final String scmWorkspaceProperty = null;

	/**
	 * Returns the same constant as getElementId.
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
	 * Not declared final, unlike the other getters, so a subclass may override it.
	 */
	public String getScmWorkspaceProperty() {
		return scmWorkspaceProperty;
	}
	
}
