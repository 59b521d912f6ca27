/*
 * Value holder for a work item state: identifier, display name, group and icon, all fixed at
 * construction.
 */
package com.ibm.team.enterprise.internal.common.common.process;

/*
 * Represents a state of a work item
 */
public class StateElement extends AbstractModeledElement {

	private String id;
	private String group;
	private String name;
	private String icon;
	
	public StateElement(String id, String name, String group, String icon) {
		this.id = id;
		this.name = name;
		this.group = group;
		this.icon = icon;
	}
	
	public String getIdentifier() {
		return id;
	}
	
	public String getName() {
		return name;
	}
	
	/**
	 * @return the state group
	 */
	public String getGroup() {
		return group;
	}
	
	/**
	 * @return the states icon
	 */
	public String getIcon() {
		return icon;
	}

	@Override
	public boolean equals(Object o) {
		// Equality uses the identifier alone, so two states with the same id but different names
		// are equal; CategoryElement.addState relies on this to skip duplicates.
		if (o != null && o instanceof StateElement) {
			return ((StateElement) o).getIdentifier().equals(id);
		}
		return false;
	}
}
