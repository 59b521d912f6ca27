/*
 * Implements the resource handle type for EMF, adding no features to AuditableHandleImpl and only
 * reporting its own metaclass.
 */
package com.ibm.team.jfs.resource.internal.impl;

import com.ibm.team.jfs.resource.internal.ResourceHandle;
import com.ibm.team.jfs.resource.internal.ResourcePackage;
import com.ibm.team.repository.common.model.impl.AuditableHandleImpl;

import org.eclipse.emf.ecore.EClass;

public class ResourceHandleImpl extends AuditableHandleImpl
        implements ResourceHandle {
    protected int ALL_FLAGS = 0;

    protected ResourceHandleImpl() {
        super();
    }

    /**
     * Reflective feature lookups on this object resolve against RESOURCE_HANDLE.
     */
    protected EClass eStaticClass() {
        return ResourcePackage.Literals.RESOURCE_HANDLE;
    }

}
