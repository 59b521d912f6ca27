/*
 * Models one category's state selection: the states picked for the category itself, the states
 * offered for picking, and its types, each of which can carry its own states. Lookups by
 * identifier walk the lists in order, and the getters return the live lists, so callers that
 * change them change this element.
 */
package com.ibm.team.enterprise.internal.process.common.config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class CategoryElement extends AbstractModeledElement implements IStateContainerElement {
	
	/**
	 * Serves as the identifier and, through the inherited getName, as the display name and
	 * toString text.
	 */
	private String categoryId;
	private List<TypeElement> types;
	private List<StateElement> states;
	private List<StateElement> availableStates;
	
	public CategoryElement(String categoryId) {
		this.categoryId = categoryId;
		
		this.types = new ArrayList<TypeElement>();
		this.states = new ArrayList<StateElement>();
		this.availableStates = new ArrayList<StateElement>();
	}
	
	public void addType(TypeElement type) {
		this.types.add(type);
	}
	
	/**
	 * Duplicates are judged by StateElement.equals, which compares identifiers only, so a second
	 * state with the same id but another name is ignored.
	 */
	public void addState(StateElement state) {
		if (!this.states.contains(state)) {
			this.states.add(state);
		}
	}
	
	public void addAllAvailableStates(List<StateElement> states) {
		this.availableStates.addAll(states);
	}
	
	public void addAvailableState(StateElement state) {
		this.availableStates.add(state);
	}
	
	public List<StateElement> getAvailableStates() {
		return this.availableStates;
	}
	
	/**
	 * Returns the first available state whose identifier matches, or null when none does.
	 */
	public StateElement getAvailableState(String id) {
		for (StateElement state : this.availableStates) {
			if (state.getIdentifier().equals(id)) {
				return state;
			}
		}
		
		return null;
	}
	
	public void removeType(TypeElement type) {
		this.types.remove(type);
	}
	
	public List<TypeElement> getTypes() {
		return this.types;
	}
	
 	public TypeElement getType(String id) {
		for (TypeElement type : this.types) {
			if (type.getIdentifier().equals(id)) {
				return type;
			}
		}
		
		return null;
	}
	
	/**
	 * @return the identifier of this abstract element. In this
	 * case, it uses the categoryId
	 */
	public String getIdentifier() {
		return this.categoryId;
	}
	
	public String toString() {
		return getName();
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.internal.process.common.config.IStateContainerElement#getStates()
	 */
	public List<StateElement> getStates() {
		return this.states;
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.enterprise.internal.process.common.config.IStateContainerElement#getStatesAsString()
	 */
	public String getStatesAsString() {
		
		// With no directly selected states this shows the localized "none" text; states held only
		// by types are not counted here.
		if (this.states.size() == 0) {
			return Messages.AdvisorConfig_NONE;
		}
		else {
			StringBuffer buffer = new StringBuffer();
			
            Iterator<StateElement> iterator = states.iterator();
            while (iterator.hasNext()) {
                StateElement element = iterator.next();
                buffer.append(element.getName());
                if (iterator.hasNext()) {
                	// Names are joined by a bare comma, so states named Open and Closed give
                	// "Open,Closed".
                	buffer.append(',');
                }
            }
 
			return buffer.toString();
		}
	}
	
    public CategoryElement duplicate() {
		// The copy shares the same StateElement objects in its available list and gets a duplicate
		// of each type made against the copy, but starts with no directly selected states.
		CategoryElement copy = new CategoryElement(this.categoryId);
		copy.addAllAvailableStates(this.availableStates);
		for (TypeElement type : this.types) {
			copy.addType(type.duplicate(copy));
		}
		return copy;
	}

	public boolean hasStates() {
		// True when the category or any of its types has a state; the types are asked only when
		// the category's own list is empty.
		if (this.states.size() > 0) {
			return true;
		}
		else {
			for (TypeElement type : this.types) {
				if (type.hasStates()) {
					return true;
				}
			}
		}
		
		return false;
	}

	public List<StateElement> getInheritedStates() {
		// A category inherits nothing, and the returned list is immutable.
		return Collections.emptyList();
	}

	public void clearStates() {
		this.states.clear();
	}

}
