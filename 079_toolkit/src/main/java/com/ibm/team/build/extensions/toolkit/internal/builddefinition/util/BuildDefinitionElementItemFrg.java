/*
 * Describes the template with element id
 * com.ibm.rational.connector.brinonix.ui.buildDefinitionTemplate as constant data exposed through
 * IBuildDefinitionElementItem getters. Unlike the Ant, command-line and MSBuild items, its
 * template id differs from its required element, and its engine template is RBF rather than JBE.
 * Every getter returns a private static field, so the lists are shared across instances.
 */
package com.ibm.team.build.extensions.toolkit.internal.builddefinition.util;

import com.ibm.team.build.extensions.common.IBuildDefinitionElementItem;
import com.ibm.team.build.extensions.common.IBuildEngineDetailsEnumeration;
import com.ibm.team.build.extensions.common.nls.Descriptions;

import java.util.ArrayList;
import java.util.List;

public class BuildDefinitionElementItemFrg implements IBuildDefinitionElementItem {

	/**
	 * Keep equal to elementId, because getId and getElementId both return that field, not this
	 * one.
	 */
	public static final String ELEMENT_ID = "com.ibm.rational.connector.brinonix.ui.buildDefinitionTemplate";
	private static final String elementId = "com.ibm.rational.connector.brinonix.ui.buildDefinitionTemplate"; //$NON-NLS-1$
	private static final String name = Descriptions.BuildTemplateBrinoNixName;
	private static final String description = Descriptions.BuildTemplateBrinoNixDescription;
	/**
	 * RBF here, where the Ant, command-line, generic and MSBuild items use JBE.
	 */
	private static final IBuildEngineDetailsEnumeration.EngineTemplate engineTemplate = IBuildEngineDetailsEnumeration.EngineTemplate.RBF;
	/**
	 * Lookup names for the template, listed in lowercase and capitalized forms plus longer display
	 * phrases. Casings that are not listed are absent.
	 */
	private static final List<String> aliasList = new ArrayList<String>() {
		private static final long serialVersionUID = 1L;
		{
			add("frg");
			add("Frg");
			add("brinonix");
			add("Brinonix");
			add("Build Forge");
			add("Rational Build Forge");
		}
	};
	private static final boolean buildFolderSupport = true;
	private static final boolean definitionDataRequired = false;
	private static final boolean ibmiDefinitionDataRequired = false;
	/**
	 * The connector element, not the template id. It is listed in both supportedElements and
	 * defaultedElements.
	 */
	private static final String requiredElement = "com.ibm.rational.connector.brinonix";
	private static final String requiredDetails = null;
	/**
	 * Eight entries, without the jdt and junit publishing elements that the Ant and command-line
	 * items list.
	 */
	private static final List<String> supportedElements = new ArrayList<String>() {
		private static final long serialVersionUID = 1L;
		{
			add("com.ibm.team.build.general");
			add("com.ibm.rational.connector.brinonix");
			add("com.ibm.team.build.schedule");
			add("com.ibm.team.build.properties");
			add("com.ibm.team.build.jazzscm");
			add("com.ibm.team.build.autoDeliver");
			add("com.ibm.team.build.email");
			add("com.ibm.team.build.udeploy");
		}
	};
	/**
	 * All four entries also appear in supportedElements, so jazzscm, autoDeliver, email and
	 * udeploy are the optional ones.
	 */
	private static final List<String> defaultedElements = new ArrayList<String>() {
		private static final long serialVersionUID = 1L;
		{
			add("com.ibm.team.build.general");
			add("com.ibm.rational.connector.brinonix");
			add("com.ibm.team.build.schedule");
			add("com.ibm.team.build.properties");
		}
	};
	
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
	 * Returns the property key paired with the jazzscm element from getScmElementId.
	 */
	@Override
	public String getScmWorkspaceProperty() {
		return scmWorkspaceProperty;
	}
}
