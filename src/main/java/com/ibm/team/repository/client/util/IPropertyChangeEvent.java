package com.ibm.team.repository.client.util;

/**
 * The event of a change of a property of an object.
 */
public interface IPropertyChangeEvent extends IEvent {
	public Object getObject();

	public Object getProperty();

	public Object getOldValue();

	public Object getNewValue();
}
