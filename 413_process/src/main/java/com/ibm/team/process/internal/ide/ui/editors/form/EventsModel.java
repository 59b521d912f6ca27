/*
 * Keeps the change events with configured handlers for one process aspect, together with the
 * registry of available categories, events and handler extensions. Registry queries go through a
 * ProcessExtensionInfo that must be initialized before categories are read; the event tree does
 * this through EventsContentProvider. restoreState and saveState move the change event list to and
 * from memento XML, and the handler operations look up or create the matching ChangeEventAspect
 * before delegating to its EventHandlersAspect.
 */
package com.ibm.team.process.internal.ide.ui.editors.form;

import com.ibm.team.foundation.common.util.IMemento;
import com.ibm.team.foundation.common.util.XMLMemento;
import com.ibm.team.process.internal.ide.ui.extension.CategoryExtension;
import com.ibm.team.process.internal.ide.ui.extension.EventExtension;
import com.ibm.team.process.internal.ide.ui.extension.EventHandlerExtension;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

public class EventsModel {
	
	private final ProcessExtensionInfo fRegistryInfo;
	private final AbstractChangeEventsAspect fAspect;
	/**
	 * Change event aspects in restore or creation order; duplicate ids are not rejected, and a
	 * lookup by id returns the first match.
	 */
	private final List fChangeEventAspects = new ArrayList();

	protected EventsModel(AbstractChangeEventsAspect aspect) {
		fAspect = aspect;
		fRegistryInfo = new ProcessExtensionInfo(aspect, ProcessExtensionInfo.KIND_EVENTS);
	}

	/**
	 * Clears the list first; change-event elements without an id attribute are dropped.
	 */
	public void restoreState(IMemento memento) {
		fChangeEventAspects.clear();
		IMemento[] changeEventMementos = memento.getChildren("change-event"); //$NON-NLS-1$
		for(int i = 0; i < changeEventMementos.length; i++) {
			IMemento changeEventMemento = changeEventMementos[i];
			String id = changeEventMemento.getString("id"); //$NON-NLS-1$
			if( id != null ) {
				ChangeEventAspect changeEventAspect = new ChangeEventAspect(this, id, fAspect);
				changeEventAspect.restoreState(changeEventMemento);				
				addChangeEventAspect(changeEventAspect);
			}
		}
	}
	
	private void addChangeEventAspect(ChangeEventAspect aspect) {
		fChangeEventAspects.add(aspect);
	}

	public AbstractProcessAspect getAspect() {
		return fAspect;
	}
	
	public boolean isInitialized() {
		return fRegistryInfo.isInitialized();
	}

	public void initialize(IProgressMonitor monitor) {
		fRegistryInfo.initialize(monitor);
	}

	public CategoryExtension[] getCategoryExtensions() {
		return fRegistryInfo.getCategoryExtensions();
	}

	public EventExtension[] getEventsInCategory(String categoryId) {
		return fRegistryInfo.getEventsInCategory(categoryId);
	}

	public EventHandlerExtension[] getEventHandlerExtensionsFor(String eventId) {
		return fRegistryInfo.getEventHandlerExtensionsFor(eventId, false);
	}
	
	public String toString() {
		return toXML();
	}
	
	public String toXML() {
		XMLMemento memento = XMLMemento.createWriteRoot(fAspect.getXmlTag());
		saveState(memento);
		return XMLUtil.asXMLString(memento);
	}
	
	public void saveState(IMemento memento) {
		Iterator i = fChangeEventAspects.iterator();
		while (i.hasNext()) {
			ChangeEventAspect eventAspect = (ChangeEventAspect) i.next();
			eventAspect.saveState(memento.createChild(eventAspect.getXmlTag()));
		}
	}
	
	public EventHandlerExtension getEventHandlerExtension(String id) {
		return fRegistryInfo.getEventHandlerExtension(id);
	}
	
	/**
	 * Searches by id and, when create is true and nothing matches, appends a new aspect so later
	 * calls find the same instance; otherwise a miss returns null.
	 */
	public ChangeEventAspect getChangeEventAspect(String eventId, boolean create) {
		Iterator i = fChangeEventAspects.iterator();
		while(i.hasNext()) {
			ChangeEventAspect eventAspect = (ChangeEventAspect) i.next();
			if( eventId.equals(eventAspect.getId()) ) {
				return eventAspect;
			}
		}
		if( create ) {
			ChangeEventAspect newEventAspect = new ChangeEventAspect(this, eventId, fAspect);
			addChangeEventAspect(newEventAspect);
			return newEventAspect;
		}
		return null;
	}

	/**
	 * An event counts as configured only when its change event exists and holds at least one
	 * handler; this check never creates the change event.
	 */
	public boolean isConfigured(EventExtension event) {
		ChangeEventAspect eventAspect = getChangeEventAspect(event.getIdentifier(), false);
		if( eventAspect != null && ! eventAspect.isEmpty() ) {
			return true;
		}
		return false;
	}
	
	/**
	 * True as soon as one event of the category is configured; for events A and B where only B has
	 * a handler, A yields false and B true, so the category is bold.
	 */
	public boolean isConfigured(CategoryExtension category) {
		EventExtension[] events = getEventsInCategory(category.getIdentifier());
		for( int i = 0; i < events.length; i++ ) {
			if( isConfigured(events[i]) ) {
				return true;
			}
		}
		return false;
	}
	
	public EventHandlerAspect addEventHandler(EventHandlerExtension eventHandler) {
		// The change event is keyed by the handler's getValidCategory value and created if absent.
		ChangeEventAspect eventAspect = getChangeEventAspect(eventHandler.getValidCategory(), true);
		return eventAspect.getEventHandlersAspect().addEventHandler(eventHandler);
	}

	public void removeEventHandlers(EventExtension event, List toRemove) {
		// These create the change event when missing, so removing or moving on an unconfigured
		// event leaves an empty entry in the list that saveState will write.
		ChangeEventAspect eventAspect = getChangeEventAspect(event.getIdentifier(), true);
		eventAspect.getEventHandlersAspect().removeEventHandlers(toRemove);
	}

	public void moveEventHandler(EventExtension event, EventHandlerAspect eventHandler, boolean up) {
		ChangeEventAspect eventAspect = getChangeEventAspect(event.getIdentifier(), true);
		eventAspect.getEventHandlersAspect().moveEventHandler(eventHandler, up);
	}
	
	public CategoryExtension getCategory(EventExtension event) {
		return fRegistryInfo.getCategoryExtension(event.getCategoryId());
	}

}
