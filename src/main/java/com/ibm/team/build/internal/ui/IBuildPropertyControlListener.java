package com.ibm.team.build.internal.ui;

import com.ibm.team.build.common.model.IBuildProperty;

/**
 * Interface for listeners interested in build property change events
 */
public interface IBuildPropertyControlListener {

    /**
     * A property has been added
     *
     * @param added the property added
     */
    void propertyAdded(IBuildProperty added);

    /**
     * A property has been edited
     *
     * @param edited the property edited
     */
    void propertyEdited(IBuildProperty edited);

    /**
     * Properties have been removed
     *
     * @param removed the array of removed properties
     */
    void propertiesRemoved(IBuildProperty[] removed);
}
