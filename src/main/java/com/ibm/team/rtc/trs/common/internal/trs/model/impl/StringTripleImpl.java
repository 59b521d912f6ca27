/*
 * A triple subtype that adds no fields or behavior. It only reports the string-triple metaclass,
 * so reflective access sees that type while every feature comes from TripleImpl.
 */
package com.ibm.team.rtc.trs.common.internal.trs.model.impl;

import com.ibm.team.rtc.trs.common.internal.trs.model.StringTriple;
import com.ibm.team.rtc.trs.common.internal.trs.model.TrsPackage;

import org.eclipse.emf.ecore.EClass;

/**
 * <!-- begin-user-doc --> An implementation of the model object '
 * <em><b>String Triple</b></em>'. <!-- end-user-doc -->
 * 
 */
public class StringTripleImpl extends TripleImpl implements StringTriple {
    protected StringTripleImpl() {
        super();
    }

    protected EClass eStaticClass() {
        return TrsPackage.Literals.STRING_TRIPLE;
    }

} //StringTripleImpl
