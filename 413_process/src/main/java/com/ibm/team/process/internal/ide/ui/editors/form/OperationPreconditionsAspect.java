/*
 * Keeps the ordered preconditions of one operation as child aspects. restoreState rebuilds them
 * from precondition mementos, the add, remove and move methods edit the list, and saveState writes
 * each child under its own tag. Project and team scope come from the parent operation aspect. The
 * list's stored element is located in a behavior configuration by its tag.
 */
package com.ibm.team.process.internal.ide.ui.editors.form;

import com.ibm.team.foundation.common.util.IMemento;
import com.ibm.team.foundation.common.util.XMLMemento;
import com.ibm.team.process.common.IProcessConfigurationElement;
import com.ibm.team.process.common.ModelElement;
import com.ibm.team.process.internal.common.model.AbstractElement;
import com.ibm.team.process.internal.common.model.settings.OperationBehaviorConfiguration;
import com.ibm.team.process.internal.ide.ui.extension.AdvisorExtension;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class OperationPreconditionsAspect extends AbstractProcessAspect {

	private final OperationsModel fModel;

	public OperationPreconditionsAspect(OperationsModel model, OperationAspect parent) {
		super(Messages.OperationPreconditionsAspect_0, "preconditions", parent); //$NON-NLS-1$
		fModel= model;
	}
	
	public void restoreState(IMemento memento) {
		// Clears the old children first, so a second restore replaces the list rather than
		// appending to it; memento order becomes list order.
		removeAllChildren();
		IMemento[] preconditionMementos= memento.getChildren("precondition"); //$NON-NLS-1$
		
		for (int i= 0; i < preconditionMementos.length; i++) {
			IMemento preconditionMemento= preconditionMementos[i];
			String id= preconditionMemento.getString("id"); //$NON-NLS-1$
			// Mementos lacking an id are skipped without error.
			if (id != null) {
				OperationPreconditionAspect preconditionAspect= new OperationPreconditionAspect(fModel, id, this);
				preconditionAspect.restoreState(preconditionMemento);
				
				addChild(preconditionAspect);
			}
		}
	}

	public boolean isProjectAspect() {
		return getParent().isProjectAspect();
	}

	public boolean isTeamAspect() {
		return getParent().isTeamAspect();
	}

	public boolean isBehaviorAspect() {
		return true;
	}

	public boolean isPermissionsAspect() {
		return false;
	}

	public boolean isConfigurable() {
		// The list itself is not configurable; the individual preconditions are.
		return false;
	}

	protected boolean isNextSibling(AbstractElement sibling) {
		// True only for a sibling element named followup-actions; any other sibling gives false.
		return "followup-actions".equals(sibling.getName()); //$NON-NLS-1$
	}

	protected ModelElement getConfigurationElement(ModelElement parentElement) {
		// Returns the first element of the behavior whose name equals this aspect's tag. Returns
		// null when the parent is not a behavior configuration, its element array is null, or
		// nothing matches.
		if (parentElement instanceof OperationBehaviorConfiguration) {
			OperationBehaviorConfiguration behavior= (OperationBehaviorConfiguration)parentElement;
			IProcessConfigurationElement[] configurations= behavior.getElements();
			if (configurations != null) {
				for (int i= 0; i < configurations.length; i++) {
					IProcessConfigurationElement configuration= configurations[i];
					if (getXmlTag().equals(configuration.getName()))
						return (AbstractElement)configuration;
				}
				return null;
			}
		}
		return null;
	}

	/**
	 * Appended last, after any existing preconditions.
	 */
	public OperationPreconditionAspect addPrecondition(AdvisorExtension precondition) {
		OperationPreconditionAspect result= new OperationPreconditionAspect(fModel, precondition, this);
		addChild(result);
		return result;
	}

	public boolean isEmpty() {
		if (getNumChildren() == 0)
			return true;
		return false;
	}

	public String toString() {
		return toXML();
	}
	
	public String toXML() {
		XMLMemento memento= XMLMemento.createWriteRoot(getXmlTag());
		saveState(memento);
		return XMLUtil.asXMLString(memento);
	}
	
	public void saveState(IMemento memento) {
		AbstractProcessAspect[] children= getChildren();
		for (int i= 0; i < children.length; i++) {
			// Assumes each child is a precondition aspect, as the adding methods here guarantee; a
			// different child would cause ClassCastException.
			OperationPreconditionAspect child= (OperationPreconditionAspect)children[i];
			child.saveState(memento.createChild(child.getXmlTag()));
		}
	}

	/**
	 * Each element must be a precondition of this list.
	 */
	public void removePreconditions(List toRemove) {
		Iterator i= toRemove.iterator();
		while (i.hasNext()) {
			OperationPreconditionAspect aspect= (OperationPreconditionAspect)i.next();
			removeChild(aspect);
		}
	}

	public void movePrecondition(OperationPreconditionAspect precondition, boolean up) {
		// Fixed-size list over the children array; the swap happens in it, then all children are
		// removed and re-added in that order. With P, Q, R, moving R down returns early because
		// index 2 is not below size minus 1; moving R up gives P, R, Q.
		List children= Arrays.asList(getChildren());
		int index= children.indexOf(precondition);
		if (index == -1)
			return;
		if (up && index == 0)
			return;
		if (!up && index >= children.size() - 1)
			return;
		int otherIndex= up ? index - 1 : index + 1;
		Object tmp= children.get(index);
		children.set(index, children.get(otherIndex));
		children.set(otherIndex, tmp);
		removeAllChildren();
		for (int i= 0; i < children.size(); i++) {
			addChild((OperationPreconditionAspect)children.get(i));
		}
	}

}
