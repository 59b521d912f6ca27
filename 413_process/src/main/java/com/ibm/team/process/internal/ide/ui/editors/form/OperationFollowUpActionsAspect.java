/*
 * Manages the ordered follow-up actions of an operation as child aspects. restoreState rebuilds
 * them from followup-action mementos; addFollowUpAction, removeFollowUpActions and
 * moveFollowUpAction edit the list; saveState writes each child under its own tag. The list holds
 * no settings of its own: its project and team scope come from the parent. It is found in a stored
 * behavior configuration by matching its XML tag.
 */
package com.ibm.team.process.internal.ide.ui.editors.form;

import com.ibm.team.foundation.common.util.IMemento;
import com.ibm.team.foundation.common.util.XMLMemento;
import com.ibm.team.process.common.IProcessConfigurationElement;
import com.ibm.team.process.common.ModelElement;
import com.ibm.team.process.internal.common.model.AbstractElement;
import com.ibm.team.process.internal.common.model.settings.OperationBehaviorConfiguration;
import com.ibm.team.process.internal.ide.ui.extension.ParticipantExtension;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class OperationFollowUpActionsAspect extends AbstractProcessAspect {

	private final AbstractOperationsModel fModel;

	public OperationFollowUpActionsAspect(AbstractOperationsModel model, AbstractProcessAspect parent) {
		super(Messages.OperationFollowUpActionsAspect_0, "followup-actions", parent); //$NON-NLS-1$
		fModel= model;
	}
	
	public void restoreState(IMemento memento) {
		// Clears the existing children first so restoring twice does not duplicate entries; list
		// order follows the order of the memento's children.
		removeAllChildren();
		IMemento[] followUpActionMementos= memento.getChildren("followup-action"); //$NON-NLS-1$
		
		for (int i= 0; i < followUpActionMementos.length; i++) {
			IMemento followUpActionMemento= followUpActionMementos[i];
			String id= followUpActionMemento.getString("id"); //$NON-NLS-1$
			// Entries without an id are skipped silently.
			if (id != null) {
				OperationFollowUpActionAspect followUpActionAspect= new OperationFollowUpActionAspect(fModel, id, this);
				followUpActionAspect.restoreState(followUpActionMemento);
				
				addChild(followUpActionAspect);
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
		// The list itself is not configurable; only the child actions are.
		return false;
	}

	protected boolean isNextSibling(AbstractElement sibling) {
		return false;
	}

	protected ModelElement getConfigurationElement(ModelElement parentElement) {
		// Returns the first element of the behavior whose name equals this aspect's tag. Returns
		// null when the parent is not a behavior configuration, has no elements, or has no match.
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
	 * Appends at the end, so a new action comes after the existing ones in the saved order.
	 */
	public OperationFollowUpActionAspect addFollowUpAction(ParticipantExtension followUpAction) {
		OperationFollowUpActionAspect result= new OperationFollowUpActionAspect(fModel, followUpAction, this);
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
			// Relies on every child being a follow-up action, as the adding methods here ensure;
			// any other child type would throw ClassCastException.
			OperationFollowUpActionAspect child= (OperationFollowUpActionAspect)children[i];
			child.saveState(memento.createChild(child.getXmlTag()));
		}
	}
	
	/**
	 * Every list element must be a follow-up action aspect of this list.
	 */
	public void removeFollowUpActions(List toRemove) {
		Iterator i= toRemove.iterator();
		while (i.hasNext()) {
			OperationFollowUpActionAspect aspect= (OperationFollowUpActionAspect)i.next();
			removeChild(aspect);
		}
	}

	public void moveFollowUpAction(OperationFollowUpActionAspect followUpAction, boolean up) {
		// The array is wrapped as a fixed-size list, so set swaps entries in place; the children
		// are then removed and re-added in the new order. For children A, B, C, moving B up swaps
		// indexes 1 and 0 to give B, A, C.
		List children= Arrays.asList(getChildren());
		int index= children.indexOf(followUpAction);
		// An unknown action, a first action moving up, or a last action moving down leaves the
		// order unchanged.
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
			addChild((OperationFollowUpActionAspect)children.get(i));
		}
	}

}
