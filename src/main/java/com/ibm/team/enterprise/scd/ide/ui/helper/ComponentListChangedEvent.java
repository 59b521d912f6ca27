/*
 * Describes a component list change. ADD events from the add button carry the previous and
 * resulting lists, while REMOVE events carry a null old list and the removed entries as the new
 * list.
 */
package com.ibm.team.enterprise.scd.ide.ui.helper;

import com.ibm.team.enterprise.scd.common.model.IComponentEntry;

import java.util.List;

public class ComponentListChangedEvent {
	
	public enum Type {ADD, REMOVE}
	
	private List<IComponentEntry> oldComponentList;
	private List<IComponentEntry> newComponentList;
	private Type type;
	
	public ComponentListChangedEvent(List<IComponentEntry> oldComponentList, List<IComponentEntry> newComponentList, Type type) {
		this.oldComponentList = oldComponentList;
		this.newComponentList = newComponentList;
		this.type = type;
	}
	
	public List<IComponentEntry> getOldComponentList() {
		return oldComponentList;
	}

	public List<IComponentEntry> getNewComponentList() {
		return newComponentList;
	}

	public Type getType() {
		return type;
	}

}
