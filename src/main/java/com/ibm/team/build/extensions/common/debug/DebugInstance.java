package com.ibm.team.build.extensions.common.debug;

import com.ibm.team.build.extensions.common.PropertyTools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.config.Configuration;
import org.apache.logging.log4j.core.config.ConfigurationListener;
import org.apache.logging.log4j.core.config.LoggerConfig;
import org.apache.logging.log4j.core.config.Property;
import org.apache.logging.log4j.core.config.Reconfigurable;

/**
 * DebugInstance - controller of a debug instance and debugging classes and method debug
 */

public class DebugInstance {

	/**
	 * Shared instance. Every static method that reads or replaces it is synchronized on the class.
	 */
	private static DebugInstance instance;

	private IDebugger dbg;

	private boolean dbgClasses = false;

	private boolean dbgClassesSet = false;

	private boolean dbgGroups = false;

	private boolean dbgGroupsSet = false;

	private final AtomicInteger classVersion = new AtomicInteger();

	private final AtomicInteger groupVersion = new AtomicInteger();

	private final Map<String, IDebugClass> debugClasses = Collections.synchronizedMap(new HashMap<String, IDebugClass>());

	private final Map<String, IDebugClass> debugGroups = Collections.synchronizedMap(new HashMap<String, IDebugClass>());

	private final Map<String, StatisticsCounter> counters = Collections.synchronizedMap(new HashMap<String, StatisticsCounter>());

	/**
	 * Simple constructor
	 */

	private DebugInstance() {
		super();
	}

	/**
	 * DebugInstance
	 * 
	 * @param dbg
	 *            - the debugger to be initialized
	 * 
	 */

	private DebugInstance(IDebugger dbg) {
		super();
		this.dbg = dbg;
	}

	/**
	 * getInstance - creates a new instance or return the provided instance
	 * 
	 * @return the debugger instance
	 */

	public static synchronized DebugInstance getInstance() {
		if (instance == null) {
			// Entries are loaded from system properties and the log4j configuration only when the
			// instance is first created.
			instance = new DebugInstance(new Debugger());
			instance.initializeClasses();
			instance.initializeGroups();
		}
		return instance;
	}
	
	/**
	 * getInstance - creates a new instance or return the provided instance
	 * @param reset - reset the debug instance
	 * @return the debugger instance
	 */

	public static synchronized DebugInstance getInstance(boolean reset) {
		if (instance == null) {
			instance = new DebugInstance(new Debugger());
			instance.initializeClasses();
			instance.initializeGroups();
		} else if (reset) {
			// Reset clears and refills the same maps, so maps already handed out see the new
			// entries.
			instance.initializeClasses();
			instance.initializeGroups();			
		}
		return instance;
	}

	/**
	 * getInstance - creates a new instance or return the provided instance
	 * 
	 * @param dbg
	 *            - An instance of a debugger
	 * @return the debugger instance
	 */

	public static synchronized DebugInstance getInstance(IDebugger dbg) {
		if (instance == null) {
			instance = new DebugInstance(dbg);
			instance.initializeClasses();
			instance.initializeGroups();
		} else if (dbg != null) {
			instance.setDbg(dbg);
		}
		return instance;
	}

	/**
	 * deleteInstance - delete the debugger instance
	 * 
	 */

	public static synchronized void deleteInstance() {
		// The next getInstance builds and loads a new instance. Holders of the old one keep using
		// it.
		instance = null;
	}

	/**
	 * @return - the debugger instance
	 */

	public final IDebugger getDbg() {
		return dbg;
	}

	/**
	 * set debugger instance
	 * 
	 * @param dbg
	 *            - the debugger to execute (normally one object)
	 */

	public final void setDbg(IDebugger dbg) {
		this.dbg = dbg;

	}

	/**
	 * Checks if the debugging instance is set (may not be set)
	 * 
	 * @return dbg set boolean - normally true
	 */

	public final boolean isDbgSet() {
		if (dbg != null) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * debugClasses - return a debug classes map
	 * 
	 * @return debug class entries
	 */

	public Map<String, IDebugClass> getDebugClasses() {
		return debugClasses;
	}

	/**
	 * @return Is there actually any debug entries (none means no debugging).
	 */

	public boolean isDebugClasses() {
		// An explicit setting wins. Until one is made, any entry in the map means class debugging
		// is on.
		return (dbgClassesSet) ? dbgClasses : debugClasses.isEmpty() ? false : true;
	}

	/**
	 * @return Was there a check to see if debug was to occur - if set, it does not
	 *         matter if it actually will occur.
	 */

	public boolean isDebugClassesSet() {
		return dbgClassesSet;
	}

	/**
	 * @param dbgClasses
	 */

	public synchronized void setDebugClasses(boolean dbgClasses) {
		this.dbgClasses = dbgClasses;
		dbgClassesSet = true;

	}

	public synchronized void unsetDebugClasses() {
		this.dbgClasses = false;
		dbgClassesSet = false;

	}

	/**
	 * addClassEntry - add a class entry
	 * 
	 * @param clazz
	 *            - class whose canonical name is the key
	 * @param entry
	 *            - the entry
	 */

	public void addClassEntry(Class<?> clazz, IDebugClass entry) {
		// Adding any entry switches class debugging on explicitly.
		debugClasses.put(clazz.getCanonicalName(), entry);
		setDebugClasses(true);
	}

	/**
	 * addClassEntry - add a class entry
	 * 
	 * @param className
	 *            - normally clazz canonical name
	 * @param entry
	 *            - the entry
	 */

	public void addClassEntry(String className, IDebugClass entry) {
		debugClasses.put(className, entry);
		setDebugClasses(true);
	}

	/**
	 * getClassEntry - get a class entry
	 * 
	 * @param clazz
	 *            - class used to retrieve entry (by canonical name)
	 * @return the entry, or null
	 */

	public IDebugClass getClassEntry(Class<?> clazz) {
		return debugClasses.get(clazz.getCanonicalName());
	}

	/**
	 * hasClassEntry - check the existence of a class entry
	 * 
	 * @return true if the class has an entry
	 */

	public boolean hasClassEntry(Class<?> clazz) {
		boolean result;
		result = debugClasses.containsKey(clazz.getCanonicalName());
		return result;
	}

	/**
	 * version of classes - used to indicate that there are changes to the class entries.
	 * 
	 * @return - version of class debugging levels
	 */

	public int getClassVersion() {
		return classVersion.get();
	}

	/**
	 * addDebugGroup - set a group system property and reinitialize the groups
	 * 
	 * @param propertyName
	 *            - the property name
	 * @param propertyValue
	 *            - the property value
	 */

	public void addDebugGroup(String propertyName, String propertyValue) {
		// The reload reads only properties under "team.build.extensions.debug.group." and clears
		// and rebuilds every group entry, not just this one.
		System.setProperty(propertyName, propertyValue);
		initializeGroups();
	}

	/**
	 * debugGroup - return a debug groups map
	 * 
	 * @return debug group entries
	 */

	public Map<String, IDebugClass> getDebugGroups() {
		return debugGroups;
	}

	/**
	 * @return Is there actually any debug entries (none means no debugging).
	 */

	public boolean isDebugGroups() {
		// An explicit setting wins. Until one is made, any entry in the map means group debugging
		// is on.
		return (dbgGroupsSet) ? dbgGroups : debugGroups.isEmpty() ? false : true;
	}

	/**
	 * @return Was there a check to see if debug was to occur - if set, it does not
	 *         matter if it actually will occur.
	 */

	public boolean isDebugGroupsSet() {
		return dbgGroupsSet;
	}

	/**
	 * @param dbgGroups
	 */

	public synchronized void setDebugGroups(boolean dbgGroups) {
		this.dbgGroups = dbgGroups;
		dbgGroupsSet = true;

	}

	public synchronized void unsetDebugGroups() {
		this.dbgGroups = false;
		dbgGroupsSet = false;

	}

	/**
	 * addGroupEntry - add a group entry
	 * 
	 * @param group
	 *            - the group name (key)
	 * @param entry
	 *            - the entry
	 */

	public void addGroupEntry(String group, IDebugClass entry) {
		debugGroups.put(group, entry);
		setDebugGroups(true);
	}

	/**
	 * getGroupEntry - get a group entry
	 * 
	 * @param group
	 *            - the group name
	 * @return the entry, or null
	 */

	public IDebugClass getGroupEntry(String group) {
		return debugGroups.get(group);
	}

	/**
	 * hasGroupEntry - check the existence of a group entry
	 * 
	 * @return true if the group has an entry
	 */

	public boolean hasGroupEntry(String group) {
		boolean result;
		result = debugGroups.containsKey(group);
		return result;
	}
	
	/**
	 * Review to see if the debug group exists
	 * @param debugGroup - the group which has been set by annotation for debug
	 */
	
	public boolean hasGroupEntry(DebugGroup debugGroup) {
		boolean result = false;
		
		// True as soon as any one of the listed groups has an entry.
		for (String group : debugGroup.value()) {				
			if (instance.getDebugGroups().containsKey(group)) {
				result = true;
				break;
			};
		}
		return result;		
	}

	/**
	 * version of groups - used to indicate that there are changes to the group entries.
	 * 
	 * @return - version of group debugging levels
	 */

	public int getGroupVersion() {
		return groupVersion.get();
	}

	/**
	 * @return Is there actually any debug entries (none means no debugging).
	 */

	public boolean isDebugActive() {
		// Inactive only when classes and groups are both off. Each side is judged by its explicit
		// setting if one was made, otherwise by whether its map is empty.
		if (((dbgClassesSet) ? !dbgClasses : debugClasses.isEmpty()) && ((dbgGroupsSet) ? !dbgGroups : debugGroups.isEmpty()))
			return false;
		else
			return true;
	}

	/**
	 * Counters
	 */

	public Map<String, StatisticsCounter> getCounters() {
		return counters;
	}

	/**
	 * initialize the debug class entries
	 */

	private void initializeClasses() {
		// Property entries are keyed by the text after the prefix. For example,
		// team.build.extensions.debug.class.a.B=debug gives key a.B with value debug.
		Map<String, String> properties = PropertyTools.getProperties(System.getProperties(), "team.build.extensions.debug.class.");
		// Loading reuses the current version. Only reconfiguration increments it.
		int classVersion = this.classVersion.get();
		debugClasses.clear();
		unsetDebugClasses();
		for (String property : properties.keySet()) {
			IDebugClass entry = new DebugClass(null, properties.get(property));
			entry.setClassVersion(classVersion);
			this.addClassEntry(property.substring("team.build.extensions.debug.class.".length()), entry);
		}
		try {
			LoggerContext ctx = (LoggerContext) LogManager.getContext(false);
			Configuration cfg = ctx.getConfiguration();
			for (Map.Entry<String, LoggerConfig> item : cfg.getLoggers().entrySet()) {
				// Any log4j logger with properties attached is taken as a class name. A configured
				// class replaces a property entry with the same canonical name. A name that cannot
				// be loaded throws and ends the scan, and entries added before it stay.
				if (!item.getKey().startsWith("team.build.extensions.debug.class.")) {
					if (item.getValue().getPropertyList() != null) {
						if (!item.getValue().getPropertyList().isEmpty()) {
							// check if a class
							Class<?> clazz = Class.forName(item.getKey());
							String value = getValue(item);
							IDebugClass entry = new DebugClass(clazz, value);
							entry.setClassVersion(classVersion);
							this.addClassEntry(clazz, entry);
						}
					}
				}
			}
		} catch (Exception e) {
			// do nothing - no properties.
		}
		// Replaces the explicit flag set by each add with one based only on whether any entry was
		// loaded.
		setDebugClasses((!debugClasses.isEmpty()) ? true : false);
	}

	/**
	 * initialize the debug groups
	 */

	private void initializeGroups() {
		Map<String, String> properties = PropertyTools.getProperties(System.getProperties(), "team.build.extensions.debug.group.");
		int groupVersion = this.groupVersion.get();
		debugGroups.clear();
		unsetDebugGroups();
		for (String property : properties.keySet()) {
			// The group is the last dot segment, so team.build.extensions.debug.group.x.y gives
			// group y. Two properties ending in the same segment overwrite each other.
			String[] segments = property.split("\\.");
			String group = segments[segments.length - 1];
			IDebugClass entry = new DebugClass(null, properties.get(property));
			entry.setGroup(true);
			entry.setGroupName(group);
			entry.setGroupVersion(groupVersion);
			debugGroups.put(group, entry);
		}
		try {
			LoggerContext ctx = (LoggerContext) LogManager.getContext(false);
			Configuration cfg = ctx.getConfiguration();
			for (Map.Entry<String, LoggerConfig> item : cfg.getLoggers().entrySet()) {
				if (item.getKey().startsWith("team.build.extensions.debug.group.")) {
					String group = this.getGroup(item);
					String value = this.getValue(item);
					IDebugClass entry = new DebugClass(null, value);
					entry.setGroup(true);
					// Here groupName is the full logger name while the map key is its last
					// segment. addLogger names the group's log after this full name.
					entry.setGroupName(item.getKey());
					entry.setGroupVersion(groupVersion);
					debugGroups.put(group, entry);
				}
			}
			// The listener runs updateClasses and updateGroups whenever this log4j configuration
			// reports a change.
			cfg.addListener(new DebugListener());
		} catch (Exception e) {
			// do nothing - no properties.
		}
		setDebugGroups((!debugGroups.isEmpty()) ? true : false);
	}

	/**
	 * Redefine the class entries with cfg to support when Debugger context changes
	 */

	private void updateClasses() {
		// The version increases on every reconfiguration even when nothing changed, so any holder
		// comparing versions sees a change.
		int classVersion = this.classVersion.incrementAndGet();
		try {
			LoggerContext ctx = (LoggerContext) LogManager.getContext(false);
			Configuration cfg = ctx.getConfiguration();
			List<String> keys = new ArrayList<String>();
			int classSize = debugClasses.size();
			for (Map.Entry<String, LoggerConfig> item : cfg.getLoggers().entrySet()) {
				if (!item.getKey().startsWith("team.build.extensions.debug.group.")) {
					if (item.getValue().getPropertyList() != null && !item.getValue().getPropertyList().isEmpty()) {
						// a class.
						Class<?> clazz = Class.forName(item.getKey());
						String className = clazz.getCanonicalName();
						String value = this.getValue(item);
						keys.add(className);
						// Existing entries are reinitialized in place so references already held
						// see the new levels.
						if (debugClasses.containsKey(className)) {
							debugClasses.get(className).reinit(value);
							debugClasses.get(className).setClassVersion(classVersion);
						} else {
							IDebugClass entry = new DebugClass(clazz, value);
							entry.setClassVersion(classVersion);
							this.addClassEntry(clazz, entry);
						}
					}
				}
			}
			// Entries absent from the new configuration are removed only when the map held more
			// entries beforehand than were found. Entries loaded from system properties are
			// removed along with them.
			if (classSize > keys.size()) {
				debugClasses.keySet().removeIf(key -> !keys.contains(key));
			}
		} catch (Exception e) {
			// the statement will catch if there is a problem
		}
		setDebugClasses((!debugClasses.isEmpty()) ? true : false);
	}

	/**
	 * redefine the group entries with cfg to support when Debugger context changes
	 */

	private void updateGroups() {
		try {
			LoggerContext ctx = (LoggerContext) LogManager.getContext(false);
			Configuration cfg = ctx.getConfiguration();
			List<String> keys = new ArrayList<String>();
			int groupSize = debugGroups.size();
			int groupVersion = this.groupVersion.incrementAndGet();
			for (Map.Entry<String, LoggerConfig> item : cfg.getLoggers().entrySet()) {
				if (item.getKey().startsWith("team.build.extensions.debug.group.")) {
					String group = this.getGroup(item);
					String value = this.getValue(item);
					keys.add(group);
					if (debugGroups.containsKey(group)) {
						debugGroups.get(group).reinit(value);
						debugGroups.get(group).setGroupVersion(groupVersion);
					} else {
						IDebugClass entry = new DebugClass(null, value);
						entry.setGroup(true);
						entry.setGroupName(item.getKey());
						entry.setGroupVersion(groupVersion);
						debugGroups.put(group, entry);
						// Counting new groups keeps the comparison meaningful. With this count,
						// removal runs only when some earlier group was not found again.
						groupSize += 1;
					}
				}
			}
			if (groupSize > keys.size()) {
				debugGroups.keySet().removeIf(key -> !keys.contains(key));
			}
		} catch (Exception e) {
			// the statement will catch if there is a problem
		}
		setDebugGroups((!debugGroups.isEmpty()) ? true : false);
	}

	/**
	 * get the group from a logger name (last segment)
	 * 
	 * @param item
	 *            logger name and LoggerConfig entry
	 * @return the group name
	 */

	private String getGroup(Map.Entry<String, LoggerConfig> item) {
		String[] segments = item.getKey().split("\\.");
		String group = segments[segments.length - 1];
		return group;
	}

	/**
	 * get the value from the LoggerConfig object
	 * 
	 * @param item
	 *            logger name and LoggerConfig entry
	 * @return value string
	 */

	private String getValue(Map.Entry<String, LoggerConfig> item) {
		boolean debugOn = false;
		boolean timerOn = false;
		boolean multi = false;
		boolean timer = false;
		LoggerConfig config = item.getValue();
		// The log4j level name, for example DEBUG, becomes the level that DebugClass matches
		// ignoring case. Options absent from the logger's properties default to false, and unknown
		// property names are ignored.
		String level = config.getLevel().toString();
		for (Property property : config.getPropertyList()) {
			switch (property.getName()) {
			case "debugOn":
				debugOn = Boolean.parseBoolean(property.getValue());
				break;
			case "timerOn":
				timerOn = Boolean.parseBoolean(property.getValue());
				break;
			case "multi":
				multi = Boolean.parseBoolean(property.getValue());
				break;
			case "timer":
				timer = Boolean.parseBoolean(property.getValue());
				break;
			}
		}
		return IDebugger.getPropertyValue(level, debugOn, timerOn, multi, timer);
	}

	/**
	 * Define a listener to handle a change in the logging configuration
	 */

	private class DebugListener implements ConfigurationListener {

		public void onChange(Reconfigurable reconfigurable) {
			// Classes are refreshed before groups. Where a key still exists, both updates keep the
			// same entry object.
			DebugInstance.instance.updateClasses();
			DebugInstance.instance.updateGroups();
		}
	}
}
