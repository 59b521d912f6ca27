/*
 * Models one follow-up action: its id, name, description, an optional flag, and opaque child
 * mementos that hold its detail configuration. It is built either from an id and then filled by
 * restoreState, or from an EventHandlerExtension. It serializes back to a memento with saveState.
 * The schema namespace comes from the registered extension in EventsModel. Whether it counts as
 * project or team behaviour depends on its parent.
 */
package com.ibm.team.process.internal.ide.ui.editors.form;

import com.ibm.team.foundation.common.util.IMemento;
import com.ibm.team.foundation.common.util.XMLMemento;
import com.ibm.team.process.common.ModelElement;
import com.ibm.team.process.internal.common.model.AbstractElement;
import com.ibm.team.process.internal.ide.ui.extension.EventHandlerExtension;

public class EventHandlerAspect extends AbstractProcessAspect {

	private final EventsModel fModel;
	private String fDescription;
	private String fName;
	private boolean fOptional;
	private IMemento[] fDetailMementos;

	/**
	 * Leaves name, description and details unset, so restoreState is expected to follow; until
	 * then fOptional is false.
	 */
	public EventHandlerAspect(EventsModel model, String eventHandlerId, EventHandlersAspect parent) {
		super(eventHandlerId, "followup-action", parent); //$NON-NLS-1$
		fModel = model;
	}

	public void restoreState(IMemento memento) {
		fName = memento.getString("name"); //$NON-NLS-1$
		fDescription = memento.getString("description"); //$NON-NLS-1$
		fOptional = XMLUtil.getBooleanAttribute(memento, "optional", true); //$NON-NLS-1$
		// All child mementos are kept as detail data and copied back out unchanged by saveState.
		fDetailMementos = memento.getChildren();
	}

	public EventHandlerAspect(EventsModel model, EventHandlerExtension extension, EventHandlersAspect parent) {
		super(extension.getIdentifier(), "followup-action", parent); //$NON-NLS-1$
		fModel = model;
		fName = extension.getName();
		fDescription = extension.getDescription();
		// Handlers created from an extension start optional and with no detail mementos.
		fOptional = true;
	}

	/**
	 * Equality is identity only; two handlers with the same id are different objects here.
	 */
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		return false;
	}

	public String getSchemaNamespaceURI() {
		EventHandlerExtension extension = fModel.getEventHandlerExtension(getId());
		if (extension != null) {
			return extension.getSchemaNamespace();
		}
		return super.getSchemaNamespaceURI();
	}

	public String getName() {
		// Falls back to the id when no name is set, so saveAttributes writes a name whenever the
		// id is non-empty.
		return fName != null ? fName : getId();
	}

	public void setName(String text) {
		fName = text;
	}

	public String getDescription() {
		return fDescription;
	}

	public void setDescription(String text) {
		fDescription = text;
	}

	public boolean isOptional() {
		return fOptional;
	}

	public void setOptional(boolean selection) {
		fOptional = selection;
	}

	public boolean isBehaviorAspect() {
		return true;
	}

	public boolean isPermissionsAspect() {
		return false;
	}

	public boolean isProjectAspect() {
		// Project or team membership is taken from the parent.
		return getParent().isProjectAspect();
	}

	public boolean isTeamAspect() {
		return getParent().isTeamAspect();
	}

	public boolean isConfigurable() {
		return true;
	}

	protected boolean isNextSibling(AbstractElement sibling) {
		return false;
	}

	protected ModelElement getConfigurationElement(ModelElement parent) {
		// This aspect has no model element of its own, and callers must not ask it for one, since
		// the call always throws.
		throw new UnsupportedOperationException();
	}


	public String toString() {
		return toXML();
	}

	public String toXML() {
		XMLMemento memento = XMLMemento.createWriteRoot(getXmlTag());
		saveState(memento);
		return XMLUtil.asXMLString(memento);
	}

	/**
	 * Holds only the attributes; createFullMemento also adds the detail children and a non-default
	 * xmlns.
	 */
	public IMemento createSimpleMemento() {
		IMemento memento = XMLMemento.createWriteRoot(getXmlTag());
		saveAttributes(memento);
		return memento;
	}

	public IMemento createFullMemento() {
		XMLMemento memento = XMLMemento.createWriteRoot(getXmlTag());
		saveState(memento);
		return memento;
	}

	public void saveState(IMemento memento) {
		saveAttributes(memento);
    	IMemento[] detailMementos = getDetailMementos();
		if (detailMementos != null) {
        	XMLUtil.copyAsChildren(detailMementos, memento);
        }
		String namespaceURI = getSchemaNamespaceURI();
		// The namespace is written only when one is known and differs from the default process
		// namespace, so handlers in the default schema carry no xmlns attribute.
		if (namespaceURI != null && !"http://com.ibm.team.process".equals(namespaceURI)) { //$NON-NLS-1$
			memento.putString("xmlns", namespaceURI); //$NON-NLS-1$
		}
	}

	private void saveAttributes(IMemento memento) {
		memento.putString("id", getId()); //$NON-NLS-1$
		String name = getName();
		if (name != null && name.length() > 0) {
			memento.putString("name", name); //$NON-NLS-1$
		}
		String description = getDescription();
		if (description != null && description.length() > 0) {
			memento.putString("description", description); //$NON-NLS-1$
		}
		// "optional" is written only when false, so an absent attribute stands for true, matching
		// the true passed to XMLUtil in restoreState.
		if (!isOptional()) {
			memento.putBoolean("optional", isOptional()); //$NON-NLS-1$
		}
	}

	public void setDetailMementos(IMemento[] mementos) {
		fDetailMementos = mementos;
	}

	public IMemento[] getDetailMementos() {
		return fDetailMementos;
	}
}
