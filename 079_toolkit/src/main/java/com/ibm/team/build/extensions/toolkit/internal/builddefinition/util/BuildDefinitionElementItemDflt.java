/*
 * Supplies an empty fallback template with element id none: a blank name and description, no
 * aliases, no supported or defaulted elements, no required element and no SCM element. Its engine
 * template is still JBE. It is the only item shown here that reports no build folder support.
 */
package com.ibm.team.build.extensions.toolkit.internal.builddefinition.util;

import com.ibm.team.build.extensions.common.IBuildDefinitionElementItem;
import com.ibm.team.build.extensions.common.IBuildEngineDetailsEnumeration;

import java.util.ArrayList;
import java.util.List;

public class BuildDefinitionElementItemDflt implements IBuildDefinitionElementItem {

	/**
	 * ELEMENT_ID and elementId both hold none, and getId and getElementId return the private one.
	 */
	public static final String ELEMENT_ID = "none";
	private static final String elementId = "none"; //$NON-NLS-1$
	private static final String name = ""; //$NON-NLS-1$
	private static final String description = ""; //$NON-NLS-1$
	private static final IBuildEngineDetailsEnumeration.EngineTemplate engineTemplate = IBuildEngineDetailsEnumeration.EngineTemplate.JBE;
	/**
	 * These lists start empty and are shared by every instance, so anything a caller adds to a
	 * returned list stays there for all of them.
	 */
	private static final List<String> aliasList = new ArrayList<>();
	private static final boolean buildFolderSupport = false;
	private static final boolean definitionDataRequired = false;
	private static final boolean ibmiDefinitionDataRequired = false;
	/**
	 * Null rather than empty: getRequiredElement, getScmElementId and getScmWorkspaceProperty each
	 * return null from this item.
	 */
	private static final String requiredElement = null;
	private static final String requiredDetails = null;
	private static final List<String> supportedElements = new ArrayList<>();
	private static final List<String> defaultedElements = new ArrayList<>();
	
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
