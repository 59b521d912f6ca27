/*
 * Gives read-only access to build definition templates, keyed by element id, and resolves template
 * aliases. The template map is a frozen copy of the BuildDefinitionElementItem singleton's map,
 * taken when the class first initializes. Instances keep one id and pass each getter through to
 * that template. The static alias methods scan every template's alias list in turn.
 */
package com.ibm.team.build.extensions.common;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 *	Encapsulates access to the details about the various build definition templates.  The
 *	templates are held in an unmodifiable map keyed by element id.
 *	<p>
 *	Instantiate a build definition details with a template id as a parameter.
 *	</p>
 */
public class BuildDefinitionDetails implements IBuildDefinitionDetails {

	private final String id;
	private static final Map<String, IBuildDefinitionElementItem> templateMap;

	static {
		// BuildDefinitionElementItem.getInstance(IDebugger) must already have loaded the
		// singleton. Otherwise this returns null and class initialization fails on the next line.
		BuildDefinitionElementItem elementItemInstance = BuildDefinitionElementItem.getInstance();
		Map<String, IBuildDefinitionElementItem> loadMap = new HashMap<String, IBuildDefinitionElementItem>();
		// Copying means later changes to the singleton's map never reach this class.
		loadMap.putAll(elementItemInstance.getElementMap());
		templateMap = Collections.unmodifiableMap(loadMap);
	}

	public BuildDefinitionDetails(String id) {
		super();
		this.id = id;
	}

	/**
	 * A null id or an unknown id yields null.
	 */
	public static final IBuildDefinitionElementItem getTemplate(String id) {
		return (id == null) ? null : (templateMap.containsKey(id) ? templateMap.get(id) : null);
	}

	public static final String getTemplateIdFromAlias(String id) {
		String result = null;
		if (id == null)
			return result;
		// The scan stops at the first template whose alias list contains the id and returns that
		// template's getId, not the map key. HashMap gives no fixed order, so if two templates
		// share an alias, which one is returned is not defined.
		for (IBuildDefinitionElementItem bt : templateMap.values()) {
			if (bt.getAliasList().contains(id)) {
				result = bt.getId();
				break;
			}
		}
		return result;
	}

	public static final Map<String, IBuildDefinitionElementItem> getTemplateMap() {
		return templateMap;
	}

	@Override
	public final String getId() {
		// An id not in the map makes this and every later getter throw NullPointerException. Check
		// it with isTemplateValid first.
		return templateMap.get(id).getId();
	}

	@Override
	public final String getElementId() {
		return templateMap.get(id).getElementId();
	}

	@Override
	public final String getName() {
		return templateMap.get(id).getName();
	}

	@Override
	public final String getDescription() {
		return templateMap.get(id).getDescription();
	}

	@Override
	public final IBuildEngineDetailsEnumeration.EngineTemplate getEngineTemplate() {
		return templateMap.get(id).getEngineTemplate();
	}

	@Override
	public final List<String> getAliasList() {
		return templateMap.get(id).getAliasList();
	}

	@Override
	public final boolean hasBuildFolderSupport() {
		return templateMap.get(id).hasBuildFolderSupport();
	}

	@Override
	public final boolean isDefinitionDataRequired() {
		return templateMap.get(id).isDefinitionDataRequired();
	}

	@Override
	public final boolean isIbmiDefinitionDataRequired() {
		return templateMap.get(id).isIbmiDefinitionDataRequired();
	}

	@Override
	public final String getRequiredElement() {
		return templateMap.get(id).getRequiredElement();
	}

	@Override
	public final String getRequiredDetails() {
		return templateMap.get(id).getRequiredDetails();
	}

	@Override
	public final List<String> getSupportedElements() {
		return templateMap.get(id).getSupportedElements();
	}

	@Override
	public final List<String> getDefaultedElements() {
		return templateMap.get(id).getDefaultedElements();
	}

	public static final boolean isTemplateAlias(String id) {
		boolean result = false;
		if (id == null)
			return result;
		// The same scan as getTemplateIdFromAlias, but it only reports whether any template lists
		// the id.
		for (IBuildDefinitionElementItem bt : templateMap.values()) {
			if (bt.getAliasList().contains(id)) {
				result = true;
				break;
			}
		}
		return result;
	}

	public static final boolean isTemplateValid(String id) {
		// Matches map keys (element ids) only. An alias returns false here even when
		// isTemplateAlias returns true.
		return (id != null) ? templateMap.containsKey(id) : false;
	}
}
