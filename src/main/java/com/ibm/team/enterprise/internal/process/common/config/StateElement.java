/*
 * Holds one state's id, display name, group and icon, all fixed at construction.
 */
package com.ibm.team.enterprise.internal.process.common.config;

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
	
	/**
	 * @return the identifier of this abstract element. In this
	 * case, it uses the stateId
	 */
	public String getIdentifier() {
		return this.id;
	}
	
	public String getName() {
		return this.name;
	}
	
	public String getGroup() {
		return this.group;
	}
	
	public String getIcon() {
		return this.icon;
	}
	
	/**
	 * Equal when identifiers match; name, group and icon are ignored, which lets
	 * CategoryElement.addState skip a state already in its list.
	 */
	public boolean equals(Object object) {
		
		if (object != null && object instanceof StateElement) {
			return ((StateElement) object).getIdentifier().equals(this.id);
		}
		
		return false;
	}

}
