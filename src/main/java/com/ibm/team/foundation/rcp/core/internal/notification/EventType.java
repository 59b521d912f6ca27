/*
 * Represents one event type within an EventCategory, identified by category and id, with a display
 * name that can be merged, compared and written to an IMemento. Construction validates the
 * arguments and registers the new instance with its category, which is how duplicate and loadFrom
 * attach their results.
 */
package com.ibm.team.foundation.rcp.core.internal.notification;

import com.ibm.team.foundation.common.util.IMemento;

import org.eclipse.core.runtime.Assert;

public class EventType {
	
	private static final String PREF_NAME = "name"; //$NON-NLS-1$
	private static final String PREF_ID = "id"; //$NON-NLS-1$
	private EventCategory fCategory;
	private String fId;
	private String fName;
	
	/**
	 * If the category already holds a type with this id, the category keeps that one, yet this new
	 * instance is still created and handed back.
	 */
	public EventType(EventCategory category, String id, String name) {
		Assert.isNotNull(category,"Event-Category must not be NULL"); //$NON-NLS-1$
		Assert.isNotNull(id,"ID of Event-Type must not be NULL"); //$NON-NLS-1$
		this.fCategory = category;
		this.fId = id;
		this.fName = name != null ? name : id;
		fCategory.addEventType(this);
	}
	
	public String getId() {
		return fId;
	}

	public String getName() {
		return fName;
	}

	public EventCategory getCategory() {
		return fCategory;
	}
	
	public void save(IMemento memento) {
		memento.putString(PREF_ID, this.fId);
		memento.putString(PREF_NAME, this.fName);		
	}

	/**
	 * Only the name is taken over; id and category must already match, as asserted.
	 */
	public void merge(EventType eventType) {
		Assert.isTrue(this.fId.equals(eventType.getId()));
		Assert.isTrue(this.fCategory.equals(eventType.getCategory()));
		this.fName = eventType.getName();
	}
		
	/**
	 * With id and category asserted equal, the name alone decides.
	 */
	public boolean isIdenticalTo(EventType eventType) {
		Assert.isTrue(this.fId.equals(eventType.getId()));
		Assert.isTrue(this.fCategory.equals(eventType.getCategory()));
		if (!this.fName.equals(eventType.getName()))
			return false;
		return true;
	}
	
	public EventType duplicate(EventCategory category) {
		EventType type = new EventType(category, this.fId, this.fName);
		return type;
	}
	
	/**
	 * A missing id fails the constructor's assertion; a missing name falls back to the id.
	 */
	public static EventType loadFrom(EventCategory category, IMemento memento) {
		String id = memento.getString(PREF_ID);
		String name = memento.getString(PREF_NAME);
		EventType type = new EventType(category, id,name);
		return type;
	}
	
	/**
	 * The category contributes only its id hash, so types with the same id in equal categories
	 * hash alike.
	 */
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((fCategory == null) ? 0 : fCategory.hashCode());
		result = prime * result + ((fId == null) ? 0 : fId.hashCode());
		return result;
	}

	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (obj == null) return false;
		if (getClass() != obj.getClass()) return false;
		final EventType other = (EventType) obj;
		if (fCategory == null) {
			if (other.fCategory != null) return false;
		} else if (!this.fCategory.equals(other.fCategory)) return false;
		if (fId == null) {
			if (other.fId != null) return false;
		} else if (!this.fId.equals(other.fId)) return false;
		return true;
	}

}
