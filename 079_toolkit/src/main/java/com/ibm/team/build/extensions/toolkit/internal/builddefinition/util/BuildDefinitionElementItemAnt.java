/*
 * Describes, as constant data, the build definition template whose element id is
 * com.ibm.team.build.ant. The data covers its display texts, engine template, aliases, the
 * configuration elements it supports and turns on by default, and the SCM element paired with a
 * workspace property key. Every getter returns a private static final field, so all instances
 * share the same values and the same list objects. The lists are built once, when the class is
 * initialized, and are handed out directly without copying.
 */
package com.ibm.team.build.extensions.toolkit.internal.builddefinition.util;

import com.ibm.team.build.extensions.common.IBuildDefinitionElementItem;
import com.ibm.team.build.extensions.common.IBuildEngineDetailsEnumeration;
import com.ibm.team.build.extensions.common.nls.Descriptions;

import java.util.ArrayList;
import java.util.List;

public class BuildDefinitionElementItemAnt implements IBuildDefinitionElementItem {

	/**
	 * Holds the same literal as elementId, which getId and getElementId return. The two must be
	 * changed together, or callers comparing against ELEMENT_ID stop matching getId().
	 */
	public static final String ELEMENT_ID = "com.ibm.team.build.ant";
	private static final String elementId = "com.ibm.team.build.ant"; //$NON-NLS-1$
	private static final String name = Descriptions.BuildTemplateAntName;
	private static final String description = Descriptions.BuildTemplateAntDescription;
	private static final IBuildEngineDetailsEnumeration.EngineTemplate engineTemplate = IBuildEngineDetailsEnumeration.EngineTemplate.JBE;
	/**
	 * Filled through an anonymous ArrayList subclass with an instance initializer.
	 * serialVersionUID is declared because the subclass inherits Serializable from ArrayList.
	 */
	private static final List<String> aliasList = new ArrayList<String>() {
		private static final long serialVersionUID = 1L;
		{
			add("ant");
			add("Ant");
			add("Ant - Jazz Build Engine");
		}
	};
	private static final boolean buildFolderSupport = true;
	private static final boolean definitionDataRequired = false;
	private static final boolean ibmiDefinitionDataRequired = false;
	/**
	 * Names this template's own element, which also appears in supportedElements and
	 * defaultedElements.
	 */
	private static final String requiredElement = "com.ibm.team.build.ant";
	private static final String requiredDetails = null;
	private static final List<String> supportedElements = new ArrayList<String>() {
		private static final long serialVersionUID = 1L;
		{
			add("com.ibm.team.build.general");
			add("com.ibm.team.build.ant");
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
	 * Every entry here also appears in supportedElements. The jazzscm, publishing, email,
	 * brinonix, autoDeliver and udeploy entries are supported but not defaulted.
	 */
	private static final List<String> defaultedElements = new ArrayList<String>() {
		private static final long serialVersionUID = 1L;
		{
			add("com.ibm.team.build.general");
			add("com.ibm.team.build.ant");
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
	
	/**
	 * Returns the shared static list itself, so an add or remove through the result changes it for
	 * every instance.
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
