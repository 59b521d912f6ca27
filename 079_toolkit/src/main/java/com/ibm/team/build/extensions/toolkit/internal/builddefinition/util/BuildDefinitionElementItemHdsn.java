/*
 * Describes the template with element id
 * com.ibm.rational.connector.hudson.ui.buildDefinitionTemplate as fixed data behind the
 * IBuildDefinitionElementItem getters. Its engine template is HUDSON, and the element it requires
 * is the hudson connector element rather than its own template id. It uses the same jazzscm
 * element and workspace property key as the Ant, command-line, brinonix-template and MSBuild
 * items. All values sit in static fields, so every instance returns the same list objects.
 */
package com.ibm.team.build.extensions.toolkit.internal.builddefinition.util;

import com.ibm.team.build.extensions.common.IBuildDefinitionElementItem;
import com.ibm.team.build.extensions.common.IBuildEngineDetailsEnumeration;
import com.ibm.team.build.extensions.common.nls.Descriptions;

import java.util.ArrayList;
import java.util.List;

public class BuildDefinitionElementItemHdsn implements IBuildDefinitionElementItem {

	/**
	 * Must stay equal to elementId, which getId and getElementId return.
	 */
	public static final String ELEMENT_ID = "com.ibm.rational.connector.hudson.ui.buildDefinitionTemplate";
	private static final String elementId = "com.ibm.rational.connector.hudson.ui.buildDefinitionTemplate"; //$NON-NLS-1$
	private static final String name = Descriptions.BuildTemplateHudsonName;
	private static final String description = Descriptions.BuildTemplateHudsonDescription;
	private static final IBuildEngineDetailsEnumeration.EngineTemplate engineTemplate = IBuildEngineDetailsEnumeration.EngineTemplate.HUDSON;
	/**
	 * Six lookup names: four short forms in lowercase and capitalized spellings, plus two display
	 * phrases.
	 */
	private static final List<String> aliasList = new ArrayList<String>() {
		private static final long serialVersionUID = 1L;
		{
			add("hdsn");
			add("Hdsn");
			add("hudson");
			add("Hudson");
			add("Hudson/Jenkins");
			add("Hudson/Jenkins Build");
		}
	};
	private static final boolean buildFolderSupport = true;
	private static final boolean definitionDataRequired = false;
	private static final boolean ibmiDefinitionDataRequired = false;
	/**
	 * The connector element, which appears in both supportedElements and defaultedElements.
	 */
	private static final String requiredElement = "com.ibm.rational.connector.hudson";
	private static final String requiredDetails = null;
	/**
	 * Unlike the Ant item, there are no udeploy, brinonix connector or publishing elements.
	 */
	private static final List<String> supportedElements = new ArrayList<String>() {
		private static final long serialVersionUID = 1L;
		{
			add("com.ibm.team.build.general");
			add("com.ibm.team.build.properties");
			add("com.ibm.team.build.schedule");
			add("com.ibm.rational.connector.hudson");
			add("com.ibm.team.build.jazzscm");
			add("com.ibm.team.build.autoDeliver");
			add("com.ibm.team.build.email");
		}
	};
	/**
	 * All four also appear in supportedElements, leaving jazzscm, autoDeliver and email as the
	 * optional supported entries.
	 */
	private static final List<String> defaultedElements = new ArrayList<String>() {
		private static final long serialVersionUID = 1L;
		{
			add("com.ibm.team.build.general");
			add("com.ibm.team.build.properties");
			add("com.ibm.team.build.schedule");
			add("com.ibm.rational.connector.hudson");
		}
	};
	
	/**
	 * The SCM element is supported but not defaulted, and getScmWorkspaceProperty returns the
	 * property key paired with it.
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
	 * Returns the static list itself, so an edit made through the result is shared by all
	 * instances.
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
	
	/**
	 * Unlike the other getters, this one is not final, so a subclass could override it.
	 */
	@Override
	public String getScmWorkspaceProperty() {
		return scmWorkspaceProperty;
	}
}
