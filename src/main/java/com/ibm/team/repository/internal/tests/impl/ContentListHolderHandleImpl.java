/*
 * Gives the content list holder's handle type a concrete EMF class that declares no features,
 * reports CONTENT_LIST_HOLDER_HANDLE as its EClass and inherits the rest from
 * SimpleItemHandleImpl.
 */
package com.ibm.team.repository.internal.tests.impl;

import com.ibm.team.repository.common.model.impl.SimpleItemHandleImpl;
import com.ibm.team.repository.internal.tests.ContentListHolderHandle;
import com.ibm.team.repository.internal.tests.TestsPackage;

import org.eclipse.emf.ecore.EClass;

public class ContentListHolderHandleImpl extends SimpleItemHandleImpl implements ContentListHolderHandle {
    protected int ALL_FLAGS = 0;
    
    protected ContentListHolderHandleImpl() {
        
    }
        
    protected EClass eStaticClass() {
        return TestsPackage.Literals.CONTENT_LIST_HOLDER_HANDLE;
    }
}
