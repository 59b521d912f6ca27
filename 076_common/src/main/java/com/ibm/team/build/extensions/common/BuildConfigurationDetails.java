/*
 * Gives read-only, per-id access to the build configuration element items that the service loader
 * found. When the class first initializes it copies the singleton's element map and wraps the copy
 * as unmodifiable, so later reloads of the singleton are not seen here. Each instance holds only
 * an id and passes every getter through to the map entry for that id, while the static helpers let
 * callers check or fetch an entry first.
 */
package com.ibm.team.build.extensions.common;

import com.ibm.team.build.common.model.BuildPhase;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *	Encapsulates access to the details about build configuration element items.  The items
 *	are held in an unmodifiable map keyed by element id.
 *	<p>
 *	Instantiate a build configuration details with an element id as a parameter.
 *	</p>
 */
public class BuildConfigurationDetails implements IBuildConfigurationDetails {

	/**
	 * Every getter looks up this key. The constructor does not check it, so confirm it with
	 * isElementValid before calling any getter.
	 */
	private final String id;
	private static final Map<String, IBuildConfigurationElementItem> elementMap;

	static {
		// BuildConfigurationElementItem.getInstance(Object, IDebugger) must have run before this
		// class first initializes. If the stored instance is still null, the getElementMap call
		// below throws and class initialization fails.
		BuildConfigurationElementItem elementItemInstance = BuildConfigurationElementItem.getInstance();
		Map<String, IBuildConfigurationElementItem> loadMap = new HashMap<String, IBuildConfigurationElementItem>();
		// The singleton's clear and load change its own map, so copying here fixes the contents at
		// the moment of class initialization.
		loadMap.putAll(elementItemInstance.getElementMap());
		elementMap = Collections.unmodifiableMap(loadMap);
	}

	public BuildConfigurationDetails(String id) {
		super();
		this.id = id;
	}

	public static final IBuildConfigurationElementItem getElement(String id) {
		// Returns null for a null id and for an id with no entry, so callers get null instead of
		// an exception.
		return (id == null) ? null : (elementMap.containsKey(id) ? elementMap.get(id) : null);
	}

	public static final Map<String, IBuildConfigurationElementItem> getElementMap() {
		return elementMap;
	}

	@Override
	public final String getId() {
		// When the id has no entry, get returns null and this call throws NullPointerException.
		// Every getter below behaves the same way.
		return elementMap.get(id).getId();
	}

	@Override
	public final String getElementId() {
		return elementMap.get(id).getElementId();
	}

	@Override
	public final String getLicenseId() {
		return elementMap.get(id).getLicenseId();
	}

	@Override
	public final String getName() {
		return elementMap.get(id).getName();
	}

	@Override
	public final String getDescription() {
		return elementMap.get(id).getDescription();
	}

	@Override
	public final BuildPhase getBuildPhase() {
		return elementMap.get(id).getBuildPhase();
	}

	@Override
	public final boolean getSubstitution() {
		return elementMap.get(id).getSubstitution();
	}

	@Override
	public final List<String> getPropertyNameList() {
		return elementMap.get(id).getPropertyNameList();
	}

	@Override
	public final List<String> getBuildPropertyList() {
		return elementMap.get(id).getBuildPropertyList();
	}

	@Override
	public final String getXmlComment() {
		return elementMap.get(id).getXmlComment();
	}

	@Override
	public final String getXmlElement() {
		return elementMap.get(id).getXmlElement();
	}

	public static final boolean isElementValid(String id) {
		// A null id gives false and is never looked up.
		return (id != null) ? elementMap.containsKey(id) : false;
	}

}
