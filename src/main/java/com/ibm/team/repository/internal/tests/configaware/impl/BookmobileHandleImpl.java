/*
 * Binds the auditable handle base to the package's bookmobile handle metaclass through
 * eStaticClass. It declares no model features of its own, so EMF reflection on it reaches only
 * inherited behaviour.
 */
package com.ibm.team.repository.internal.tests.configaware.impl;

import com.ibm.team.repository.common.model.impl.AuditableHandleImpl;
import com.ibm.team.repository.internal.tests.configaware.BookmobileHandle;
import com.ibm.team.repository.internal.tests.configaware.ConfigawarePackage;

import org.eclipse.emf.ecore.EClass;

public class BookmobileHandleImpl extends AuditableHandleImpl implements BookmobileHandle
{

    protected int ALL_FLAGS = 0;

    protected BookmobileHandleImpl() {
        super();
    }

    protected EClass eStaticClass()  {
        return ConfigawarePackage.Literals.BOOKMOBILE_HANDLE;
    }

}
