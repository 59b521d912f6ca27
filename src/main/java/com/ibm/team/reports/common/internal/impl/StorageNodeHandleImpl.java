/*
 * Handle type for storage nodes that adds nothing beyond its static EClass; the constructor is
 * protected, yet ReportsFactoryImpl in the same package can call it, since protected includes
 * package access.
 */
package com.ibm.team.reports.common.internal.impl;

import com.ibm.team.reports.common.internal.ReportsPackage;
import com.ibm.team.reports.common.internal.StorageNodeHandle;
import com.ibm.team.repository.common.model.impl.SimpleItemHandleImpl;

import org.eclipse.emf.ecore.EClass;

public class StorageNodeHandleImpl extends SimpleItemHandleImpl implements StorageNodeHandle {
    protected int ALL_FLAGS = 0;

    protected StorageNodeHandleImpl() {
        super();
    }

    protected EClass eStaticClass() {
        return ReportsPackage.Literals.STORAGE_NODE_HANDLE;
    }

}
