package com.ibm.team.server.monitoring.management;

/**
 * Simple managed monitor identified only by its type.
 */
public class SimpleManagedMonitor extends AbstractManagedItem implements IManagedMonitor {

    private static final long serialVersionUID = 1L;

    private final String monitorType;
    
    /**
     * Construct a new ManagedItem of the given type.
     * 
     * @param type
     *            the type of this managed item
     */
    public SimpleManagedMonitor(String type) {
        // The type never changes after construction. Subclasses also use it as their name and as
        // the key for dismissing problems.
        monitorType = type;
    }

    /**
     * Null means "not adaptable". Subclasses handle their own interfaces first and then call this
     * as a fallback.
     */
    public Object getAdapter(Class adapter) {
        return null;
    }

    /**
     * @see com.ibm.team.server.monitoring.management.IManagedItem#getType()
     */
    public String getType() {
        return monitorType;
    }
}
