package com.ibm.team.process.client.workingcopies;

/**
 * A working copy change event describes a change to a property of a working copy.
 * <p>It carries following information:</p>
 * <ul>
 * <li>the changed working copy (<code>getSource()</code>)</li>
 * <li>the changed property (<code>getProperty()</code>)</li>
 * <li>the value before and after the change (<code>getOldValue()</code>, <code>getNewValue()</code>)</li>
 * </ul>
 */
public class WorkingCopyChangeEvent {
	/**
	 * All four fields are final and set only in the constructor, so an event never changes after
	 * it is created.
	 */
	private final IWorkingCopy fSource;
	private final String fProperty;
	private final Object fOldValue;
	private final Object fNewValue;
	
	/**
	 * Creates a working copy change event.
	 * @param source The working copy that has changed. 
	 * @param property The identifier of the changed property.
	 * @param oldValue The value before the change  
	 * @param newValue The value after the change
	 */
	public WorkingCopyChangeEvent(IWorkingCopy source, String property, Object oldValue, Object newValue) {
		// Stored as given, with no null checks or copies; a mutable old or new value seen by a
		// listener reflects later changes to that object.
		fSource = source;
		fProperty = property;
		fOldValue = oldValue;
		fNewValue = newValue;
	}
	
	/**
	 * Returns the source of this event.
	 * @return The source working copy that has changed by this event.
	 */
	public IWorkingCopy getSource() {
		return fSource;
	}
	
	/**
	 * Returns the changed property.
	 * @return The changed property ID
	 */
	public String getProperty() {
		return fProperty;
	}
	
	/**
	 * Returns the value before the change.
	 * @return The property's previous value
	 */
	public Object getOldValue() {
		return fOldValue;
	}

	/**
	 * Returns the value after the change.
	 * @return The property's new value
	 */
	public Object getNewValue() {
		return fNewValue;
	}
}
