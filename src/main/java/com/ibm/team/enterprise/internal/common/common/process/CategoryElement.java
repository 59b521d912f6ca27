/*
 * Models a category of work item types for the state checks. It keeps the category's own chosen
 * states, a separate pool of available states to choose from, and its type elements, each of which
 * points back to this category. States are compared by identifier through StateElement.equals, so
 * the chosen list never holds two states with the same id, while the available pool takes whatever
 * is added. duplicate gives a fresh copy for use in another build definition.
 */
package com.ibm.team.enterprise.internal.common.common.process;

import com.ibm.team.enterprise.common.common.nls.Messages;
import com.ibm.team.enterprise.common.common.process.IStateContainerElement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/*
 * Represents a common category element and contains information about states and types of the category
 */
public class CategoryElement extends AbstractModeledElement implements IStateContainerElement {

	private final String categoryId;
	private final List<TypeElement> types;
	private final List<StateElement> states;
	private final List<StateElement> availableStates;
	
	public CategoryElement(String categoryId) {
		this.categoryId = categoryId;
		this.types = new ArrayList<TypeElement>();
		this.states = new ArrayList<StateElement>();
		this.availableStates = new ArrayList<StateElement>();
	}
	
	public void addType(TypeElement type) {
		types.add(type);
	}
	
	@Override
	public void addState(StateElement s) {
		// contains uses StateElement.equals, so a second state whose id is already present is
		// skipped even if its name differs.
		if (!states.contains(s)) {
			states.add(s);
		}
	}
	
	public void addAllAvailableStates(List<StateElement> states) {
		availableStates.addAll(states);
	}
	
	public void addAvailableState(StateElement s) {
		availableStates.add(s);
	}
	
	public List<StateElement> getAvailableStates() {
		return availableStates;
	}
	
	public StateElement getAvailableState(String id) {
		// Returns the first available state whose identifier matches, or null.
		for (StateElement se: availableStates) {
			if (se.getIdentifier().equals(id)) {
				return se;
			}
		}
		return null;
	}

	
	public void removeType(TypeElement type) {
		types.remove(type);
	}
	
	public List<TypeElement> getTypes() {
		return types;
	}
	
	public TypeElement getType(String id) {
		for (TypeElement te: types) {
			if (te.getIdentifier().equals(id)) {
				return te;
			}
		}
		return null;
	}
	
	public String getIdentifier() {
		return categoryId;
	}
	
	@Override
	public String toString() {
		return getName();
	}

	@Override
	public List<StateElement> getStates() {
		return states;
	}

	@Override
	public String getStatesAsString() {
		// Names are joined with a comma and no blank, e.g. states Open and Closed give
		// "Open,Closed"; an empty list gives the localized none label.
		if (states.size() == 0) return Messages.AdvisorConfig_NONE;
		StringBuffer sb = new StringBuffer();
		for (Iterator<StateElement> it = states.iterator(); it.hasNext(); ) {
			StateElement se = it.next();
			sb.append(se.getName());
			if (it.hasNext()) {
				sb.append(',');
			}
		}
		return sb.toString();
	}
	
	public CategoryElement duplicate() {
		// The copy shares the available state objects and gets new types re-parented to it, but
		// the chosen states of the category and its types are not carried over, so the copy starts
		// with none selected.
		CategoryElement protoCategory = new CategoryElement(this.categoryId);
		protoCategory.addAllAvailableStates(availableStates);
		for (TypeElement type: types) {
			protoCategory.addType(type.duplicate(protoCategory));
		}
		return protoCategory;
	}
	
	
	@Override
	public boolean hasStates() {
		// True when the category or any of its types has chosen states of its own; states a type
		// merely inherits from the category don't count.
		if (states.size() > 0) {
			// we have our own states
			return true;
		}
		for (TypeElement te: types) {
			if (te.hasStates()) {
				return true;
			}
		}
		return false;
	}

	@Override
	public List<StateElement> getInheritedStates() {
		// A category is the top of the chain, so it inherits nothing.
		return Collections.emptyList();
	}
	
	@Override
	public void clearStates() {
		// Only the category's own states are cleared; states chosen on its types stay.
		states.clear();
	}
}
