package com.ibm.team.feed.core.internal;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.Platform;
import org.eclipse.emf.ecore.sdo.impl.EDataObjectImpl;

/**
 * Implementation of IAdaptable on top of a data object to allow adapter factories
 * to be used. Use this class to create adaptable objects for EMF data objects which
 * you need to extend using adapter factories.
 */
public class AdaptableDataObject extends EDataObjectImpl implements IAdaptable {
    
    private static final long serialVersionUID = 1L;
    
    /**
     * Adapters come only from factories registered with the platform adapter manager, and the
     * result is null when none applies.
     */
    public Object getAdapter(Class adapter) {
        return Platform.getAdapterManager().getAdapter(this, adapter);
    }

}
