package com.ibm.team.repository.internal.tests.impl;

import com.ibm.team.repository.common.model.impl.SimpleItemHandleImpl;
import com.ibm.team.repository.internal.tests.HelperListWithContentHolderHandle;
import com.ibm.team.repository.internal.tests.TestsPackage;

import org.eclipse.emf.ecore.EClass;

/**
 * An implementation of the model object '<em><b>Helper List With Content Holder Handle</b></em>'.
 */
public class HelperListWithContentHolderHandleImpl extends SimpleItemHandleImpl implements HelperListWithContentHolderHandle {
    /**
     * Bit field recording which features have been set.
     */
    protected int ALL_FLAGS = 0;

    /**
     * Protected; this handle adds no features of its own.
     */
    protected HelperListWithContentHolderHandleImpl() {
        super();
    }

    /**
     * The handle's own EClass, whose features all come from SimpleItemHandleImpl.
     */
    @Override
    protected EClass eStaticClass() {
        return TestsPackage.Literals.HELPER_LIST_WITH_CONTENT_HOLDER_HANDLE;
    }

} //HelperListWithContentHolderHandleImpl
