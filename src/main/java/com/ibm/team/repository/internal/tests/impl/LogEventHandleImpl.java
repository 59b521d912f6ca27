/*
 * Gives the log event handle type its EMF class, the LOG_EVENT_HANDLE literal from the tests
 * package; all other behaviour is inherited from SimpleItemHandleImpl.
 */
package com.ibm.team.repository.internal.tests.impl;

import com.ibm.team.repository.common.model.impl.SimpleItemHandleImpl;
import com.ibm.team.repository.internal.tests.LogEventHandle;
import com.ibm.team.repository.internal.tests.TestsPackage;

import org.eclipse.emf.ecore.EClass;

public class LogEventHandleImpl extends SimpleItemHandleImpl
    implements LogEventHandle {
    private static final long serialVersionUID = 1L;

    protected int ALL_FLAGS = 0;

    protected LogEventHandleImpl() {
        super();
    }

    protected EClass eStaticClass() {
        return TestsPackage.Literals.LOG_EVENT_HANDLE;
    }

}
