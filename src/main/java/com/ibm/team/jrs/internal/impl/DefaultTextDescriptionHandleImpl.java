package com.ibm.team.jrs.internal.impl;

import com.ibm.team.jrs.internal.DefaultTextDescriptionHandle;
import com.ibm.team.jrs.internal.JrsPackage;
import com.ibm.team.repository.common.model.impl.SimpleItemHandleImpl;

import org.eclipse.emf.ecore.EClass;

/**
 * A handle type with no features of its own. Everything else comes from SimpleItemHandleImpl, and
 * eStaticClass supplies its model class.
 */
public class DefaultTextDescriptionHandleImpl extends SimpleItemHandleImpl implements DefaultTextDescriptionHandle {

    /**
     * An array of bit flags to represent the value of boolean attributes and the state of all features.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     */
    protected int ALL_FLAGS = 0;

    protected DefaultTextDescriptionHandleImpl() {
        super();
    }

    protected EClass eStaticClass() {
        return JrsPackage.Literals.DEFAULT_TEXT_DESCRIPTION_HANDLE;
    }

} //DefaultTextDescriptionHandleImpl
