/*
 * Gives the date holder's handle type a concrete EMF class that declares no features, reports
 * DATE_HOLDER_HANDLE as its EClass and inherits the rest from SimpleItemHandleImpl.
 */
package com.ibm.team.repository.internal.tests.impl;

import com.ibm.team.repository.common.model.impl.SimpleItemHandleImpl;
import com.ibm.team.repository.internal.tests.DateHolderHandle;
import com.ibm.team.repository.internal.tests.TestsPackage;

import org.eclipse.emf.ecore.EClass;

public class DateHolderHandleImpl extends SimpleItemHandleImpl implements DateHolderHandle {
    protected int ALL_FLAGS = 0;
    
    protected DateHolderHandleImpl() {
        
    }
        
    protected EClass eStaticClass() {
        return TestsPackage.Literals.DATE_HOLDER_HANDLE;
    }
}
