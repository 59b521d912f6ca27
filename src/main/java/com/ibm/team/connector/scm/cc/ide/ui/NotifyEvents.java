package com.ibm.team.connector.scm.cc.ide.ui;

/**
 * Simple container class for notification events.
 */
public class NotifyEvents
{
    private EventTypes m_type;
    private IInteropObject [] m_objects;
    
    /**
     * Constructor for events with multiple objects.
     * 
     * @param type of notification event.
     * @param objects of interest.
     */
    public NotifyEvents(EventTypes type, IInteropObject [] objects)
    {
        this.m_type = type;
        // The array is stored as passed, not copied. Later changes by the caller show through
        // getEventObjects().
        this.m_objects = objects;
    }
    
    /**
     * Constructor for events with one object.
     * 
     * @param type of notification event.
     * @param object of interest.
     */
    public NotifyEvents(EventTypes type, IInteropObject object)
    {
        this.m_type = type;
        // A single object is wrapped in a one-element array so that consumers handle both
        // constructors the same way. A null object gives an array holding null.
        this.m_objects = new IInteropObject [1];
        this.m_objects[0] = object;
    }
    
    /**
     * Accessor to see what type of notification event this is.
     * 
     * @return event type.
     */
    public EventTypes getEventType()
    {
        return this.m_type;
    }
    
    /**
     * If event has associate objects, they are returned in array form.
     * 
     * @return array of objects associated with the notification event.
     */
    public IInteropObject [] getEventObjects()
    {
        return this.m_objects;
    }
}
