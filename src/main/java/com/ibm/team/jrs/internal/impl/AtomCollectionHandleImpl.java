/*
 * Adds no features of its own to ResourceHandleImpl; its only change is reporting JrsPackage's
 * ATOM_COLLECTION_HANDLE as its static EMF class.
 */
package com.ibm.team.jrs.internal.impl;

import com.ibm.team.jrs.internal.AtomCollectionHandle;
import com.ibm.team.jrs.internal.JrsPackage;

import org.eclipse.emf.ecore.EClass;

/**
 * A handle to an AtomCollection.
 *
 */
public class AtomCollectionHandleImpl extends ResourceHandleImpl implements AtomCollectionHandle {

    protected AtomCollectionHandleImpl() {
        super();
    }

    @Override
    protected EClass eStaticClass() {
        return JrsPackage.Literals.ATOM_COLLECTION_HANDLE;
    }

}
