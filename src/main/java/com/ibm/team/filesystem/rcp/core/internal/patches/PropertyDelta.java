/*
 * Holds a change to a versionable's user properties as a set of removed names plus a map of names
 * to new values. A delta is built by diffing a before map with an after map, or from a given
 * removal set and change map. It can be applied to a local property map, tested for conflict
 * against another delta, and saved to or loaded from a preferences node holding one child node per
 * property.
 */
package com.ibm.team.filesystem.rcp.core.internal.patches;

import com.ibm.team.scm.common.internal.util.NewCollection;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

import org.osgi.service.prefs.BackingStoreException;
import org.osgi.service.prefs.Preferences;

public class PropertyDelta {
	/**
	 * Per-property child-node keys: the property's new value, or a boolean flag marking it
	 * removed.
	 */
	private static final String PROPERTIES_NODES = "propertiesNode"; //$NON-NLS-1$
	private static final String PROPERTY_VALUE = "propertyValue"; //$NON-NLS-1$
	private static final String PROPERTY_REMOVAL = "propertyRemoval"; //$NON-NLS-1$
	
	/**
	 * Diff-built deltas keep a name in at most one of removals and changes. The set-and-map
	 * factory copies its inputs without checking this.
	 */
	private Set<String> removals= NewCollection.hashSet();
	private Map<String,String> changes= NewCollection.hashMap();
	
	public static PropertyDelta createDelta(Map<String, String> before, Map<String, String> after){
		PropertyDelta propertyDelta= new PropertyDelta();
		Set<String> allNames= NewCollection.hashSet();
		allNames.addAll(before.keySet());
		allNames.addAll(after.keySet());
		// Example: before {a=1, b=2, d=5} and after {a=1, b=3, c=4} give removals {d} and changes
		// {b=3, c=4}; the unchanged a is dropped. A name mapped to null in after also counts as
		// removed.
		for (String name : allNames) {
			String afterValue = after.get(name);
			if (afterValue == null){
				//property removed
				propertyDelta.removals.add(name);
			}else{
				String beforeValue= before.get(name);
				if (beforeValue == null || ! beforeValue.equals(afterValue)){
					propertyDelta.changes.put(name, afterValue);
				}
			}
		}
		return propertyDelta;	
	}
	
	/**
	 * Copies the given names and entries into the delta's own collections, so later changes to the
	 * arguments do not affect it.
	 */
	public static PropertyDelta createDelta(Set<String> removals, Map<String, String> changes){
		PropertyDelta propertyDelta= new PropertyDelta();
		for (String name : removals) {
			propertyDelta.removals.add(name);
		}
		for (Map.Entry<String, String> entry  : changes.entrySet()) {
			propertyDelta.changes.put(entry.getKey(), entry.getValue());
		}
		return propertyDelta;	
	}
	
	
	public static PropertyDelta getEmptyDelta(){
		return new PropertyDelta();
	}

	private PropertyDelta() {
	}

	public boolean isEmpty() {
		if (removals.isEmpty() && changes.isEmpty()) return true;
		else return false;
	}

	/**
	 * @return true if a mine change overlaps with local changes
	 */
	public boolean overlaps(PropertyDelta other) {
		// Only names touched by either delta are checked. Example: this changes x to 1 and other
		// removes x, which overlaps. Both changing x to 1 does not overlap; 1 against 2 does.
		Set<String> allNames= NewCollection.hashSet();
		allNames.addAll(getAffectedProperties());
		allNames.addAll(other.getAffectedProperties());
		for (String name : allNames) {
			if (isRemoved(name) && other.isChanged(name)){
				return true;
			}
			if (other.isRemoved(name) && isChanged(name)){
				return true;
			}
			if (isChanged(name) && other.isChanged(name)){
				String value= getValue(name);
				String otherValue= other.getValue(name);
				if (! value.equals(otherValue)) return true;
			}
		}
		return false;
	}
	
	public String getValue(String name){
		return changes.get(name);
	}
	
	public boolean isChanged(String name){
		return changes.containsKey(name);
	}
	
	public boolean isRemoved(String name){
		return removals.contains(name);
	}

	private Collection<String> getAffectedProperties() {
		Set<String> allNames= NewCollection.hashSet();
		allNames.addAll(removals);
		allNames.addAll(changes.keySet());
		return allNames;
	}

	/**
	 * Builds a new map and leaves local untouched. Removals are applied before changes, so a name
	 * in both ends up with the changed value. Example: local {a=1, b=2}, removals {b}, changes
	 * {c=3} gives {a=1, c=3}.
	 */
	public Map<String, String> applyToLocal(Map<String, String> local) {
		Map<String, String> result= NewCollection.hashMap();
		for (Map.Entry<String, String> entry : local.entrySet()) {
			result.put(entry.getKey(), entry.getValue());
		}
		for (String name : removals) {
			result.remove(name);
		}
		for (Map.Entry<String, String> entry : changes.entrySet()) {
			result.put(entry.getKey(), entry.getValue());
		}
		return result;
	}
	public static PropertyDelta load(Preferences preferences) throws BackingStoreException {
		// Without a properties node, as after saving an empty delta, the result is an empty delta.
		if (! preferences.nodeExists(PROPERTIES_NODES)) return PropertyDelta.getEmptyDelta();
		Preferences properties= preferences.node(PROPERTIES_NODES);
		String[] childrenNames = properties.childrenNames();
		PropertyDelta delta= new PropertyDelta();
		for (String name : childrenNames) {
			if (properties.nodeExists(name)){
				Preferences node= properties.node(name);
				// The removal flag is checked first, so a node carrying both a flag and a value
				// loads as a removal. A node with neither is skipped.
				boolean removed = node.getBoolean(PROPERTY_REMOVAL, Boolean.FALSE);
				if (removed) {
					// it's a property removal
					delta.removals.add(name);
				}else{
					String value= node.get(PROPERTY_VALUE, null);
					if (value != null){
						delta.changes.put(name, value);
					}
				}
			}
		}
		return delta;
	}


	public void save(Preferences preferences) {
		// An empty delta writes nothing, which load reads back as empty. Otherwise each changed
		// name gets a value key and each removed name a removal flag under its own child node.
		if (! isEmpty()){
			Preferences properties= preferences.node(PROPERTIES_NODES);
			
			for (Map.Entry<String, String> entry : changes.entrySet()) {
				Preferences node= properties.node(entry.getKey());
				node.put(PROPERTY_VALUE, entry.getValue());
			}
			for (String name : removals) {
				Preferences node= properties.node(name);
				node.putBoolean(PROPERTY_REMOVAL, true);
			}
		}
	}
}
