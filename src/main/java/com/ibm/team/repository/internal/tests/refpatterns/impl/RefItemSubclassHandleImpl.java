/*
 * Reuses all of RefItemHandleImpl's behaviour and overrides only eStaticClass, so EMF reports
 * instances as the Item Subclass Handle class and takes their features from it.
 */
package com.ibm.team.repository.internal.tests.refpatterns.impl;

import com.ibm.team.repository.internal.tests.refpatterns.RefItemSubclassHandle;
import com.ibm.team.repository.internal.tests.refpatterns.RefpatternsPackage;

import org.eclipse.emf.ecore.EClass;

/**
 * An implementation of the model object '<em><b>Item Subclass Handle</b></em>'.
 */
public class RefItemSubclassHandleImpl extends RefItemHandleImpl implements RefItemSubclassHandle {
    protected RefItemSubclassHandleImpl() {
        super();
    }

    protected EClass eStaticClass() {
        return RefpatternsPackage.Literals.REF_ITEM_SUBCLASS_HANDLE;
    }

} //RefItemSubclassHandleImpl
