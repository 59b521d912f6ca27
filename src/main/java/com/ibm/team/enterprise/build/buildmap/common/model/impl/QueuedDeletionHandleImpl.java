/*
 * An EMF model object typed as a queued deletion handle; unlike the auditable handles, it inherits
 * from SimpleItemHandleImpl and adds only its EClass.
 */
package com.ibm.team.enterprise.build.buildmap.common.model.impl;

import com.ibm.team.enterprise.build.buildmap.common.model.BuildmapPackage;
import com.ibm.team.enterprise.build.buildmap.common.model.QueuedDeletionHandle;
import com.ibm.team.repository.common.model.impl.SimpleItemHandleImpl;

import org.eclipse.emf.ecore.EClass;

public class QueuedDeletionHandleImpl extends SimpleItemHandleImpl implements QueuedDeletionHandle {
    /**
     * A bit field recording, per feature, whether that feature has been explicitly set.
     */
    protected int ALL_FLAGS = 0;

    /**
     * Protected, so only subclasses and code in this package can construct it directly.
     */
    protected QueuedDeletionHandleImpl() {
        super();
    }

    /**
     * EMF's reflective and serialization code resolves this object's features through the class
     * returned here, so it must stay the queued deletion literal.
     */
    protected EClass eStaticClass() {
        return BuildmapPackage.Literals.QUEUED_DELETION_HANDLE;
    }

} // QueuedDeletionHandleImpl
