/*
 * Adds no features of its own to ResourceHandleImpl; it differs only by reporting JrsPackage's
 * ATOM_ENTRY_HANDLE as its static EMF class.
 */
package com.ibm.team.jrs.internal.impl;

import com.ibm.team.jrs.internal.AtomEntryHandle;
import com.ibm.team.jrs.internal.JrsPackage;

import org.eclipse.emf.ecore.EClass;

/**
 * A handle to an AtomEntry.
 *
 */
public class AtomEntryHandleImpl extends ResourceHandleImpl implements AtomEntryHandle {

    protected AtomEntryHandleImpl() {
        super();
    }

    @Override
    protected EClass eStaticClass() {
        return JrsPackage.Literals.ATOM_ENTRY_HANDLE;
    }

}
