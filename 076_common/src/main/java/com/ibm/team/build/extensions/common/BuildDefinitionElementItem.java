package com.ibm.team.build.extensions.common;

import com.ibm.team.build.extensions.common.debug.Debug;
import com.ibm.team.build.extensions.common.debug.IDebugger;
import com.ibm.team.build.extensions.common.debug.LogString;
import com.ibm.team.build.extensions.common.debug.MethodName;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.ServiceConfigurationError;
import java.util.ServiceLoader;

/**
 *	Effectively, this is the definition of a singleton for access to the build 
 *	definition template map.  Each element item template provider, i.e., is a  
 *	repository for build definition items, should provide one of these members 
 *	in the {@link java.util.Map}.
 *	<p>
 *	Lazily load, requires {@link com.ibm.team.build.extensions.common.debug.IDebugger}.
 *	</p>
 */
public class BuildDefinitionElementItem {

	/**
	 * @uml.property  name="className"
	 */
	private static final String className = BuildDefinitionElementItem.class.getSimpleName();
	/**
	 * @uml.property  name="instance"
	 */
	private static BuildDefinitionElementItem instance;
	/**
	 * @uml.property  name="elementMap"
	 */
	private final Map<String, IBuildDefinitionElementItem> elementMap = new HashMap<String, IBuildDefinitionElementItem>();

	private BuildDefinitionElementItem() {
		super();
	}

	/**
	 * Returns null until getInstance(IDebugger) has run. BuildDefinitionDetails reads this when it
	 * is initialized.
	 */
	public static BuildDefinitionElementItem getInstance() {
		return instance;
	}

	/**
	 * The map is loaded once. Later calls ignore dbg and never reload, unlike the configuration
	 * element singleton. dbg must not be null on the first call.
	 */
	public static BuildDefinitionElementItem getInstance(IDebugger dbg) {
		if (instance == null) {
			synchronized (BuildDefinitionElementItem.class) {
				if (instance == null) {
					instance = new BuildDefinitionElementItem();
					// instance is already assigned when load runs. If load throws, later calls
					// return the partly filled map without retrying.
					instance.load(dbg);
				}
			}
		}
		return instance;
	}

	/**
	 * @return  the elementMap
	 * @uml.property  name="elementMap"
	 */
	public Map<String, IBuildDefinitionElementItem> getElementMap() {
		// Returns the map itself, not a copy.
		return elementMap;
	}

	/**
	 * Loads the template providers into the map, keyed by element id.
	 */
	private void load(IDebugger dbg) throws ServiceConfigurationError {
		ServiceLoader<IBuildDefinitionElementItem> loader = ServiceLoader.load(IBuildDefinitionElementItem.class);
		Iterator<IBuildDefinitionElementItem> elements = loader.iterator();
		while (elements.hasNext()) {
			IBuildDefinitionElementItem element = elements.next();
			// When two providers share an element id, the one found later replaces the earlier
			// one.
			elementMap.put(element.getElementId(), element);
			if (dbg.isItems())
				Debug.items(dbg, new String[] { className, new MethodName() {
				}.getName(), "item", LogString.valueOf(element.getElementId()) });
		}
		if (dbg.isDebug())
			Debug.inout(dbg, new String[] { className, new MethodName() {
			}.getName(), Integer.toString(elementMap.size()) });
	}

}
