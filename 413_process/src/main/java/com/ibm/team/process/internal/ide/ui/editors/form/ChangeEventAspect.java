/*
 * Represents one change event, identified by its event id, with a single child aspect that holds
 * the event's handlers. Project or team scope is taken from the parent. The configuration element
 * is looked up by id inside a behavior element. Emptiness, restoring and saving all defer to the
 * handlers child, and the XML string form is produced by saving into a fresh memento.
 */
package com.ibm.team.process.internal.ide.ui.editors.form;

import com.ibm.team.foundation.common.util.IMemento;
import com.ibm.team.foundation.common.util.XMLMemento;
import com.ibm.team.process.common.ModelElement;
import com.ibm.team.process.internal.common.model.AbstractElement;
import com.ibm.team.process.internal.common.model.settings.BehaviorElement;

public class ChangeEventAspect extends AbstractProcessAspect {

	private final EventHandlersAspect fEventHandlersAspect;
	
	public ChangeEventAspect(EventsModel model, String eventId, AbstractChangeEventsAspect parent) {
		// The second super argument is picked from the parent's project flag, so project-level and
		// team-level change events use different strings.
		super(eventId, parent.isProjectAspect() ? "project-change-event" : "change-event", parent); //$NON-NLS-1$ //$NON-NLS-2$
		addChild(fEventHandlersAspect= new EventHandlersAspect(model, this));
	}
	
	public String getHtmlDescription() {
		return Messages.ChangeEventAspect_0;
	}
	
	/**
	 * The operation id is the event id itself.
	 */
	public String getOperationId() {
		return getId();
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
		return true;
	}

	public boolean hasSortedChildren() {
		return false;
	}
	
	protected boolean isNextSibling(AbstractElement sibling) {
		return false;
	}

	/**
	 * Only a BehaviorElement parent can hold the change event element; any other parent gives
	 * null.
	 */
	protected ModelElement getConfigurationElement(ModelElement parent) {
		if (parent instanceof BehaviorElement) {
			BehaviorElement behaviorElement= (BehaviorElement)parent;
			return behaviorElement.getChangeEventElement(getId());
		}
		return null;
	}

	public EventHandlersAspect getEventHandlersAspect() {
		return fEventHandlersAspect;
	}
	
	public boolean isEmpty() {
		return getEventHandlersAspect().isEmpty();
	}
	
	/**
	 * If the memento has no handlers child, the handlers aspect is left unchanged.
	 */
	public void restoreState(IMemento memento) {
		IMemento m= memento.getChild(getEventHandlersAspect().getXmlTag());
		if (m != null) {
			getEventHandlersAspect().restoreState(m);
		}
	}
	
	public String toString() {
		return toXML();
	}
	
	public String toXML() {
		XMLMemento xmlMemento= XMLMemento.createWriteRoot(getXmlTag());
		saveState(xmlMemento);
		return XMLUtil.asXMLString(xmlMemento);
	}
	
	/**
	 * The handlers child is written only when it is non-empty, so an empty aspect saves just its
	 * id; restoreState accepts that shape because it skips a missing child.
	 */
	public void saveState(IMemento memento) {
		memento.putString("id", getId()); //$NON-NLS-1$
		if (!getEventHandlersAspect().isEmpty()) {
			getEventHandlersAspect().saveState(memento.createChild(getEventHandlersAspect().getXmlTag()));
		}
	}
}
