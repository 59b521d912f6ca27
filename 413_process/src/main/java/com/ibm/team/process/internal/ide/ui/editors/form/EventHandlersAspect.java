/*
 * Holds the ordered list of event handler entries configured under one change event and converts
 * it to and from memento XML. restoreState rebuilds the children from "followup-action" elements,
 * saveState writes one child element per handler in current order, and toXML wraps saveState in a
 * root named by getXmlTag. EventsModel drives adds, removals and reordering through
 * addEventHandler, removeEventHandlers and moveEventHandler, which all change this aspect's child
 * list in place.
 */
package com.ibm.team.process.internal.ide.ui.editors.form;

import com.ibm.team.foundation.common.util.IMemento;
import com.ibm.team.foundation.common.util.XMLMemento;
import com.ibm.team.process.common.IProcessConfigurationElement;
import com.ibm.team.process.common.ModelElement;
import com.ibm.team.process.internal.common.model.AbstractElement;
import com.ibm.team.process.internal.common.model.settings.ChangeEventConfiguration;
import com.ibm.team.process.internal.ide.ui.extension.EventHandlerExtension;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class EventHandlersAspect extends AbstractProcessAspect {

	private final EventsModel fModel;

	public EventHandlersAspect(EventsModel model, ChangeEventAspect parent) {
		super("event.handlers", Messages.EventHandlersAspect_name, "followup-actions", parent); //$NON-NLS-1$//$NON-NLS-2$
		fModel = model;
	}

	/**
	 * Existing children are discarded first, so restoring twice yields the same list rather than
	 * duplicates; entries lacking an id attribute are skipped silently.
	 */
	public void restoreState(IMemento memento) {
		removeAllChildren();
		IMemento[] followUpActionMementos = memento.getChildren("followup-action"); //$NON-NLS-1$
		for( int i = 0; i < followUpActionMementos.length; i++ ) {
			IMemento followUpActionMemento = followUpActionMementos[i];
			String id = followUpActionMemento.getString("id"); //$NON-NLS-1$
			if( id != null ) {
				EventHandlerAspect handlerAspect = new EventHandlerAspect(fModel, id, this);
				handlerAspect.restoreState(followUpActionMemento);
				addChild(handlerAspect);
			}
		}
	}
	

	public boolean isProjectAspect() {
		// Project and team scope are taken from the parent change event aspect rather than decided
		// here.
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
		return false;
	}
	
	protected boolean isNextSibling(AbstractElement sibling) {
		return false;
	}

	/**
	 * Returns the first element of a ChangeEventConfiguration whose name matches this aspect's XML
	 * tag, cast to AbstractElement; any other parent type, a null element array or no match gives
	 * null.
	 */
	protected ModelElement getConfigurationElement(ModelElement parentElement) {
		if( parentElement instanceof ChangeEventConfiguration) {
			ChangeEventConfiguration eventConfiguration = (ChangeEventConfiguration) parentElement;
			IProcessConfigurationElement[] configurations = eventConfiguration.getElements();
			if( configurations != null ) {
				for( int i = 0; i < configurations.length; i++ ) {
					IProcessConfigurationElement configuration = configurations[i];
					if( getXmlTag().equals(configuration.getName())) {
						return (AbstractElement) configuration;
					}
				}
				return null;
			}
		}
		return null;
	}
	
	public EventHandlerAspect addEventHandler(EventHandlerExtension eventHandler) {
		EventHandlerAspect result = new EventHandlerAspect(fModel, eventHandler, this);
		addChild(result);
		return result;
	}

	public boolean isEmpty() {
		if (getNumChildren() == 0) {
			return true;
		}
		return false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		return toXML();
	}

	public String toXML() {
		XMLMemento memento = XMLMemento.createWriteRoot(getXmlTag());
		saveState(memento);
		return XMLUtil.asXMLString(memento);
	}
	
	public void saveState(IMemento memento) {
		// Every child is cast to EventHandlerAspect, which holds as long as children only come
		// from restoreState and addEventHandler.
		AbstractProcessAspect[] children = getChildren();
		for( int i = 0; i < children.length; i++ ) {
			EventHandlerAspect child = (EventHandlerAspect) children[i];
			child.saveState(memento.createChild(child.getXmlTag()));
		}
	}

	public void removeEventHandlers(List toRemove) {
		Iterator i = toRemove.iterator();
		while (i.hasNext()) {
			EventHandlerAspect aspect = (EventHandlerAspect) i.next();
			removeChild(aspect);
		}
	}

	public void moveEventHandler(EventHandlerAspect eventHandler, boolean up) {
		List children = Arrays.asList(getChildren());
		int index = children.indexOf(eventHandler);
		// A handler that is not among the children, or a move past either end of the list, is
		// ignored.
		if (index == -1) {
			return;
		}
		if (up && index == 0 || !up && index >= children.size() - 1) {
			return;
		}
		// For [a, b, c] with b moved up, index is 1 and otherIndex is 0, giving [b, a, c].
		int otherIndex = (up ? index-1 : index+1);
		
		// swap two entries
		Object tmp = children.get(index);
		children.set(index,	children.get(otherIndex));
		children.set(otherIndex, tmp);
		
		// Rebuilding the children through addChild in list order makes the aspect's own child
		// order follow the swapped list.
		removeAllChildren();
		for (int i = 0; i < children.size(); i++) {
			addChild((EventHandlerAspect) children.get(i));
		}

	}

}
