package com.ibm.team.lpa.events;

import com.ibm.team.lpa.common.util.IUtilStrings;
import com.ibm.team.lpa.resources.IApplication;
import com.ibm.team.lpa.resources.IComponent;
import com.ibm.team.lpa.resources.IResourceHandle;
import com.ibm.team.lpa.resources.IUser;
import com.ibm.team.lpa.util.Assert;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * An event containing and describing an action performed on one or more resources by an {@link IEventSource}.
 */
public class Event 
	implements IEvent {
	/**
	 * Objects and targets keep insertion order, and duplicates are allowed.
	 */
	protected final List<IResourceHandle> _objects = new ArrayList<IResourceHandle>();
	protected final List<IResourceHandle> _targets = new ArrayList<IResourceHandle>();
	protected final IVerb _verb;
	protected IEventDispatcher _dispatcher;
	/**
	 * Defaults to the time of construction. setTimestamp can replace it later.
	 */
	protected Timestamp _timestamp = new Timestamp(System.currentTimeMillis());
	protected IEventSource _source;

	/**
	 * Protected constructor for examining the base members and types of an Event.
	 * @param verb
	 */
	protected Event(final IVerb verb) {
		// Leaves the source unset. Call setSource before toString, which dereferences the source.
		_verb = Assert.notNull(verb, "verb");
	}	
	
	/**
	 * Constructor
	 * @param source Origin of the event
	 * @param verb The basic operation performed
	 * @param object Main resource being operated on
	 * @param target (optional) Author or secondary resource being operated on
	 */
	public Event(final IEventSource source, final IVerb verb, final IResourceHandle object, final IResourceHandle target) {
		// The verb and object are required and fail fast when null. A null target just leaves the
		// target list empty.
		this(Assert.notNull(verb, "verb"));
		
		addObject(Assert.notNull(object, "object"));
		
		if (target != null)
			addTarget(target);

		setSource(Assert.notNull(source, "source"));
	}
	
	/**
	 * Always null here. The originating application, component and user are reached through
	 * getSource().
	 */
	public IApplication getApplication() {
		return null;
	}

	public IComponent getComponent() {
		return null;
	}

	public IUser getUser() {
		return null;
	}

	/**
	 * Add another object involved in this event
	 * @param object
	 */
	public void addObject(IResourceHandle object) {
		_objects.add(object);
	}

	/**
	 * Returns the list of objects associated with this event.
	 * @return
	 */
	public List<IResourceHandle> getObjects() {
		// This is a read-only view, not a copy, so objects added later show up in it.
		return Collections.unmodifiableList(_objects);
	}
	
	/**
	 * Add a secondary or 'target' object of the event
	 * @param target
	 */
	public void addTarget(IResourceHandle target) {
		_targets.add(target);
	}
	
	public List<IResourceHandle> getTargets() {
		return Collections.unmodifiableList(_targets);
	}

	public void setSource(IEventSource source) {
		_source = source;
	}

	public IEventSource getSource() {
		return _source;
	}

	/**
	 * Set the 'occurrence time' of the event
	 * @param timestamp
	 */
	public void setTimestamp(Timestamp timestamp) {		
		_timestamp = timestamp;
	}

	/**
	 * Returns the 'occurrence time' of the event
	 * @return
	 */
	public Timestamp getTimestamp() {
		return _timestamp;
	}
	
	/**
	 * Returns the basic operator that was performed
	 * @return
	 */
	public IVerb getVerb() {
		return _verb;
	}

	/**
	 * Sets the event dispatcher containing this event.
	 * 
	 * @param dispatcher
	 */
	public void setDispatcher(IEventDispatcher dispatcher) {
		_dispatcher = dispatcher;
	}
	
	/**
	 * Returns the event dispatcher containing this event.
	 * 
	 * @return the event dispatcher associated with this event
	 */
	public IEventDispatcher getDispatcher() {
		return _dispatcher;
	}

	@Override
	public String toString() {
		// Gives one tab-indented line per field, then one per object and one per target, all
		// wrapped in "IEvent-name [" ... "]".
		StringBuilder sb = new StringBuilder();
		
		sb.append(IUtilStrings.NL).append(IEvent.class.getCanonicalName()).append(" [").append(IUtilStrings.NL);
		sb.append("\t").append("Source: ").append(_source.toString()).append(IUtilStrings.NL);
		sb.append("\t").append("Time: ").append(_timestamp.toString()).append(IUtilStrings.NL);		
		sb.append("\t").append("Verb: ").append(_verb.toString()).append(IUtilStrings.NL);
		
		for (IResourceHandle object : _objects) {
			sb.append("\t").append("Object: ").append(object.toString()).append(IUtilStrings.NL);
		}
		
		for (IResourceHandle target : _targets) {
			sb.append("\t").append("Target: ").append(target.toString()).append(IUtilStrings.NL);
		}

		sb.append("]");
		
		return sb.toString();
	}
	
	/*
	 * Utility Methods
	 */
	
	public boolean hasObject(final Object obj) {
		// Compares with each stored handle's equals against obj, in list order.
		Assert.notNull(obj, "obj");
		
		for (IResourceHandle object : getObjects()) {
			if (object.equals(obj)) {
				return true;
			}
		}
		
		return false;
	}
	
	public boolean hasObjectType(final Class<?> type) {
		Assert.notNull(type, "type");
		
		// Matches subtypes too, since isInstance is true for any subclass or implementor of type.
		for (IResourceHandle object : getObjects()) {
			if (type.isInstance(object)) {
				return true;
			}
		}
		
		return false;
	}
	
	public boolean hasTarget(final Object obj) {
		Assert.notNull(obj, "obj");
		
		for (IResourceHandle target : getTargets()) {
			if (target.equals(obj)) {
				return true;
			}
		}
		
		return false;
	}
	
	public boolean hasTargetType(final Class<?> type) {
		Assert.notNull(type, "type");
		
		for (IResourceHandle target : getTargets()) {
			if (type.isInstance(target)) {
				return true;
			}
		}
		
		return false;
	}
}
