/*
 * Models a named group of event types, keyed by type id, with an optional image URL, and persists
 * it through an IMemento tree. Event types join a category on construction, so loadFrom and
 * duplicate build their types just by creating them against the new category. save can write only
 * the types that differ from a default category, while merge and isIdenticalTo combine or compare
 * two instances sharing an id. Equality and hash code depend on the id alone, which EventType
 * relies on for its own equality.
 */
package com.ibm.team.foundation.rcp.core.internal.notification;

import com.ibm.team.foundation.common.util.IMemento;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.core.runtime.Assert;

public class EventCategory {

	private static final String MEMENTO_EVENTTYPE = "eventtype"; //$NON-NLS-1$
	private static final String PREF_IMAGEURL = "imageUrl"; //$NON-NLS-1$
	private static final String PREF_NAME = "name"; //$NON-NLS-1$
	private static final String PREF_ID = "id"; //$NON-NLS-1$
	private String fId;
	private String fName;
	/**
	 * Maps type id to EventType; every value's category equals this one, as addEventType asserts.
	 */
	private Map fEventTypes;
	private String fImageUrl;
	
	/**
	 * A null name falls back to the id, so fName is never null.
	 */
	public EventCategory(String id, String name) {
		Assert.isNotNull(id,"ID of Event-Category must not be NULL"); //$NON-NLS-1$
		this.fId = id;
		this.fName = name != null ? name : id;
		fEventTypes = new HashMap();
	}

	public String getName() {
		return fName;
	}

	/**
	 * Every stored type shares this category, and EventType equality is category plus id, so
	 * containsValue is true exactly when the id is already present. The first type registered for
	 * an id stays and later ones are ignored.
	 */
	public void addEventType(EventType type) {
		Assert.isLegal(equals(type.getCategory()),"Event-Type has wrong Event-Category"); //$NON-NLS-1$
		if (!fEventTypes.containsValue(type)) {
			fEventTypes.put(type.getId(),type);
		}
	}
	
	/**
	 * Order follows the HashMap and is not fixed.
	 */
	public EventType[] getEventTypes() {
		return (EventType[])fEventTypes.values().toArray(new EventType[fEventTypes.size()]);
	}
	
	public boolean hasTypes() {
		if (fEventTypes.size() > 0) return true;
		return false;
	}
	
	public EventType getEventType(String id) {
		return (EventType)fEventTypes.get(id);
	}
	
	public boolean contains(String id) {
		return fEventTypes.containsKey(id);
	}

	public String getImageUrl() {
		return fImageUrl;
	}

	public void setImageUrl(String imageUrl) {
		fImageUrl = imageUrl;
	}

	public String getId() {
		return fId;
	}
	
	/**
	 * Types matching the default category's type of the same id are left out, so only changes and
	 * additions reach the memento. E.g. a default "build" named "Build" against an own "Build" is
	 * skipped, while an own "Builds" is written. Without a default category every type is written.
	 */
	public void save(IMemento memento, EventCategory defaultCategory) {
		memento.putString(PREF_ID, fId);
		memento.putString(PREF_NAME, fName);
		if (fImageUrl != null) memento.putString(PREF_IMAGEURL,fImageUrl);
		Collection eventTypes = fEventTypes.values();
		for (Iterator iterator = eventTypes.iterator(); iterator.hasNext();) {
			EventType eventType = (EventType) iterator.next();
			boolean saveRequired = true;
			if (defaultCategory != null) {
				EventType defaultType = defaultCategory.getEventType(eventType.getId());
				if (defaultType != null)
					saveRequired = !defaultType.isIdenticalTo(eventType);
			}
			if (saveRequired) {
				IMemento eventTypeMemento = memento.createChild(MEMENTO_EVENTTYPE);
				eventType.save(eventTypeMemento);
			}
		}
	}
		
	/**
	 * Takes the argument's name and image URL, even a null URL, and merges the names of types both
	 * hold. Extra types from the argument are adopted as the same objects, not copies, and types
	 * found only here are kept.
	 */
	public void merge(EventCategory category) {
		Assert.isTrue(this.fId.equals(category.getId()));
		this.fName = category.getName();
		this.fImageUrl = category.getImageUrl();
		EventType[] eventTypes = category.getEventTypes();
		for (int i = 0; i < eventTypes.length; i++) {
			EventType eventType = eventTypes[i];
			if (this.fEventTypes.containsKey(eventType.getId()))
				 ((EventType)this.fEventTypes.get(eventType.getId())).merge(eventType);
			else
				this.fEventTypes.put(eventType.getId(),eventType);
		}
	}
	
	public EventCategory duplicate() {
		EventCategory category = new EventCategory(this.fId,this.fName);
		category.setImageUrl(fImageUrl);
		Collection collection = fEventTypes.values();
		for (Iterator iterator = collection.iterator(); iterator.hasNext();) {
			EventType eventType = (EventType) iterator.next();
			// the copy registers itself with the new category
			eventType.duplicate(category);
		}
		return category;
	}
	
	/**
	 * Compares name, image URL and each type of the argument; a type present only in this category
	 * does not count as a difference.
	 */
	public boolean isIdenticalTo(EventCategory category) {
		Assert.isTrue(this.fId.equals(category.getId()));
		if (!this.fName.equals(category.getName())) return false;
		if (this.fImageUrl == null) {
			if (category.fImageUrl != null) return false;
		}
		else {
			if (!this.fImageUrl.equals(category.fImageUrl)) return false;
		}
		EventType[] eventTypes = category.getEventTypes();
		for (int i = 0; i < eventTypes.length; i++) {
			EventType eventType = eventTypes[i];
			if (!this.fEventTypes.containsKey(eventType.getId()))
				return false;
			else {
				boolean isIdentical = ((EventType)this.fEventTypes.get(eventType.getId())).isIdenticalTo(eventType);
				if (!isIdentical) return false;
			}
		}
		return true;
	}
	
	/**
	 * Loads an Event-Category and its Event-Types from the given memento.
	 * @param memento
	 * @return the loaded Event-Category
	 */
	public static EventCategory loadFrom(IMemento memento) {
		String id = memento.getString(PREF_ID);
		String name = memento.getString(PREF_NAME);
		String imageUrl = memento.getString(PREF_IMAGEURL);
		// A memento without an id fails the constructor's assertion; a missing name falls back to
		// the id.
		EventCategory category = new EventCategory(id,name);
		category.setImageUrl(imageUrl);
		IMemento[] eventTypes = memento.getChildren(MEMENTO_EVENTTYPE);
		for (int i = 0; i < eventTypes.length; i++) {
			IMemento eventType = eventTypes[i];
			// The returned type is dropped because the constructor already added it to category.
			EventType.loadFrom(category,eventType);
		}
		return category;
	}
	
	/**
	 * Hash uses only the id, matching equals.
	 */
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((fId == null) ? 0 : fId.hashCode());
		return result;
	}

	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (obj == null) return false;
		if (getClass() != obj.getClass()) return false;
		final EventCategory other = (EventCategory) obj;
		if (fId == null) {
			if (other.fId != null) return false;
		} else if (!this.fId.equals(other.fId)) return false;
		return true;
	}

}
