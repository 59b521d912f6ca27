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
 *	configuration item map.  Each element item provider, i.e., is a repository 
 *	for build configuration items, should provide one of these members in the {@link java.util.Map}.
 *	<p>
 *	The items are found with a {@link java.util.ServiceLoader} and are reloaded
 *	whenever a different instance object is passed in.
 *	</p>
 */
public class BuildConfigurationElementItem {

	/**
	 * @uml.property  name="className"
	 */
	private static final String className = BuildConfigurationElementItem.class.getSimpleName();
	/**
	 * @uml.property  name="instance"
	 */
	private static BuildConfigurationElementItem instance;
	/**
	 * The object the current map was loaded for. Passing an object that is not equal to it makes
	 * getInstance clear and reload the map.
	 */
	private Object instanceObject;
	/**
	 * @uml.property  name="elementMap"
	 */
	private final Map<String, IBuildConfigurationElementItem<?>> elementMap = new HashMap<String, IBuildConfigurationElementItem<?>>();

	private BuildConfigurationElementItem() {
		super();
	}

	/**
	 * Returns null until getInstance(Object, IDebugger) has run once.
	 */
	public static synchronized BuildConfigurationElementItem getInstance() {
		return instance;
	}

	/**
	 * o must not be null, since equals is called on it. On the first call the stored object is o
	 * itself, so the reload check below does not load a second time.
	 */
	public static synchronized BuildConfigurationElementItem getInstance(Object o, IDebugger dbg) {
		if (instance == null) {
			instance = new BuildConfigurationElementItem();
			instance.setInstanceObject(o);
			instance.load(dbg);
		}
		// Objects that are equal but distinct do not cause a reload. The argument to
		// getInstanceObject is ignored.
		if (!o.equals(instance.getInstanceObject(o))) {
			instance.setInstanceObject(o);
			// Clearing first drops providers that the new service lookup no longer finds.
			instance.clear();
			instance.load(dbg);
		}
		return instance;
	}

	/**
	 * @return  the elementMap
	 * @uml.property  name="elementMap"
	 */
	public synchronized Map<String, IBuildConfigurationElementItem<?>> getElementMap() {
		// Returns the map itself, so callers see the clear and refill done by a later reload.
		return elementMap;
	}

	/**
	 * Removes all loaded element items.
	 */
	private void clear() {
		elementMap.clear();
	}

	/**
	 * Loads the element item providers into the map, keyed by element id.
	 */
	@SuppressWarnings("unchecked")
	private void load(IDebugger dbg) throws ServiceConfigurationError {
		// Providers are instantiated lazily while iterating. A provider that fails raises
		// ServiceConfigurationError, which propagates with the map only partly filled.
		ServiceLoader<IBuildConfigurationElementItem> loader = ServiceLoader.load(IBuildConfigurationElementItem.class);
		@SuppressWarnings("rawtypes")
		Iterator<IBuildConfigurationElementItem> elements = loader.iterator();
		while (elements.hasNext()) {
			@SuppressWarnings("rawtypes")
			IBuildConfigurationElementItem element = elements.next();
			// When two providers share an element id, the one found later replaces the earlier
			// one.
			elementMap.put(element.getElementId(), element);
			// dbg must not be null.
			if (dbg.isItems())
				Debug.items(dbg, new String[] { className, new MethodName() {
				}.getName(), "item", LogString.valueOf(element.getElementId()) });
		}
		if (dbg.isDebug())
			Debug.inout(dbg, new String[] { className, new MethodName() {
			}.getName(), Integer.toString(elementMap.size()) });
	}

	private Object getInstanceObject(Object o) {
		return instanceObject;
	}

	private void setInstanceObject(Object o) {
		instanceObject = o;
	}

}
