package com.ibm.team.enterprise.systemdefinition.ui.editors;

import com.ibm.team.enterprise.systemdefinition.common.model.ISystemDefinition;

/**
 * Interface for classes that can notify listeners of changes to the
 * system definition workingCopy contained in the Eclipse UI.
 */
public interface ISysDefUIObserver 
{
    /**
     * Add the specified objects to the list of objects that receive notifications.
     * @param listener The object to receive notifications.
     */
    public void addListener(ISysDefUIListener listener);
    
    /**
     * Remove the specified objects from the list of objects that receive notifications.
     * @param listener The object to stop receiving notifications.
     */
    public void removeListener(ISysDefUIListener listener);
    
    /**
     * Notify listeners of the current resource workingCopy contained in the UI
     */
    public void notify(ISystemDefinition systemDefCopy);
}
