/*
 * Concrete handle class for application storage areas; it reuses ResourceHandleImpl and only
 * reports its own EClass.
 */
package com.ibm.team.jfs.resource.internal.impl;

import com.ibm.team.jfs.resource.internal.ApplicationStorageAreaHandle;
import com.ibm.team.jfs.resource.internal.ResourcePackage;

import org.eclipse.emf.ecore.EClass;

public class ApplicationStorageAreaHandleImpl extends ResourceHandleImpl implements ApplicationStorageAreaHandle {
    protected ApplicationStorageAreaHandleImpl() {
        super();
    }

    /**
     * Returning this EClass makes reflective EMF access see the object as an application storage
     * area handle rather than a plain resource handle.
     */
    protected EClass eStaticClass() {
        return ResourcePackage.Literals.APPLICATION_STORAGE_AREA_HANDLE;
    }
}
