/*
 * Abstract base for sharable descriptor handles that adds no features of its own: it names
 * SHARABLE_DESCRIPTOR_HANDLE as its static EClass and takes all handle behaviour from
 * SimpleItemHandleImpl.
 */
package com.ibm.team.reports.common.internal.impl;

import com.ibm.team.reports.common.internal.ReportsPackage;
import com.ibm.team.reports.common.internal.SharableDescriptorHandle;
import com.ibm.team.repository.common.model.impl.SimpleItemHandleImpl;

import org.eclipse.emf.ecore.EClass;

public abstract class SharableDescriptorHandleImpl extends SimpleItemHandleImpl implements SharableDescriptorHandle {
    protected int ALL_FLAGS = 0;

    protected SharableDescriptorHandleImpl() {
        super();
    }

    protected EClass eStaticClass() {
        return ReportsPackage.Literals.SHARABLE_DESCRIPTOR_HANDLE;
    }

}
