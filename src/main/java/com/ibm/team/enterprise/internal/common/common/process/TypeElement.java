package com.ibm.team.enterprise.internal.common.common.process;

import com.ibm.team.enterprise.common.common.nls.Messages;
import com.ibm.team.enterprise.common.common.process.IStateContainerElement;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * element that holds information about a common type
 */

public class TypeElement extends AbstractModeledElement implements IStateContainerElement {

	private String id;
	private String name;
	private String icon;
	private String dimmedIcon;
	private List<String> aliases;
	private List<StateElement> states;
	private CategoryElement category;
	
	/*
	 * Constructs an element for a type 
	 */
	public TypeElement(CategoryElement category, String id, String name, String icon, String dimmedIcon, List<String> aliases) {
		// A null aliases list throws a NullPointerException.
		this.category = category;
		this.id = id;
		this.name = name;
		this.icon = icon;
		this.dimmedIcon = dimmedIcon;
		this.aliases = new ArrayList<String>();
		this.aliases.addAll(aliases); // copy so the given list of aliases is not modified
		this.states = new ArrayList<StateElement>();
	}
	
	/**
	 * Checks the category's states at the time of the call; states added to the category later are
	 * not removed from this type.
	 */
	@Override
	public void addState(StateElement state) {
		//since we're inheriting the states from the category, don't add it more than once 
		if (! category.getStates().contains(state) && ! states.contains(state)) {
			states.add(state);
		}
	}
	
	@Override
	public List<StateElement> getStates() {
		return states;
	}
	
	@Override
	public List<StateElement> getInheritedStates() {
		// The category's live list, not a copy.
		return getCategory().getStates();
	}
	
	/**
	 * @param id the id to set
	 */
	public void setId(String id) {
		this.id = id;
	}

	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @param icon the icon to set
	 */
	public void setIcon(String icon) {
		this.icon = icon;
	}

    public void setDimmedIcon(String dimmedIcon) {
        this.dimmedIcon = dimmedIcon;
    }

    /**
	 * @return the id
	 */
	public String getId() {
		return id;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @return the icon
	 */
	public String getIcon() {
		return icon;
	}

    public String getDimmedIcon() {
        return dimmedIcon;
    }

    /**
	 * @return the aliases
	 */
	public List<String> getAliases() {
		return aliases;
	}

	/**
	 * @param aliases the aliases to set
	 */
	public void setAliases(List<String> aliases) {
		// Unlike the constructor, stores the given list itself, so later edits to it show here.
		this.aliases = aliases;
	}
	
	public void addAlias(String alias) {
		this.aliases.add(alias);
	}
	
	public void removeAlias(String alias) {
		this.aliases.remove(alias);
	}

	public String getIdentifier() {
		return getId();
	}
	
	public CategoryElement getCategory() {
		return category;
	}

	@Override
	public String toString() {
		return getName();
	}
	
	@Override
	public String getStatesAsString() {
		// NONE only when neither this type nor its category has states. Inherited states are never
		// listed, so a type with only inherited states gives an empty string.
		if (states.size() == 0 && category.getStates().size() == 0) return Messages.AdvisorConfig_NONE;
		StringBuffer sb = new StringBuffer();
		for (Iterator<StateElement> it = states.iterator(); it.hasNext(); ) {
			StateElement se = it.next();
			sb.append(se.getName());
			if (it.hasNext()) sb.append(", "); //$NON-NLS-1$
		}
		return sb.toString();
	}
	
	/**
	 * Copies id, name, icons and aliases under the new parent; states are not copied.
	 */
	public TypeElement duplicate(CategoryElement parent) {
		TypeElement protoType = new TypeElement(parent, id, name, icon, dimmedIcon, aliases);
		return protoType;
	}
	
	@Override
	public boolean hasStates() {
		if (states.size() > 0) return true;
		return false;
	}
	
	@Override
	public void clearStates() {
		states.clear();	
	}
	
	/**
	 * Built from "categoryId:typeId", e.g. "cat:t1". setId changes it, so change ids only while
	 * the element is outside hashed collections.
	 */
	@Override
	public int hashCode() {
		StringBuilder sb = new StringBuilder(category.getIdentifier());
		sb.append(':').append(getId());
		return sb.toString().hashCode();
	}
}
