package com.ibm.team.projectmove.internal.projectmove.impl;

import com.ibm.team.projectmove.internal.projectmove.ProjectmovePackage;
import com.ibm.team.projectmove.internal.projectmove.ReportItemHandle;
import com.ibm.team.repository.common.model.impl.SimpleItemHandleImpl;

import org.eclipse.emf.ecore.EClass;

/**
 * The handle of a report item: it declares no features of its own, its class tells which kind of
 * item it refers to.
 */
public class ReportItemHandleImpl extends SimpleItemHandleImpl implements ReportItemHandle {
    protected ReportItemHandleImpl() {
        super();
    }

    protected EClass eStaticClass() {
        return ProjectmovePackage.Literals.REPORT_ITEM_HANDLE;
    }
}
