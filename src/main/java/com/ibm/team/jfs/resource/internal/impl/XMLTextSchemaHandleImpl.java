package com.ibm.team.jfs.resource.internal.impl;

import com.ibm.team.jfs.resource.internal.ResourcePackage;
import com.ibm.team.jfs.resource.internal.XMLTextSchemaHandle;
import com.ibm.team.repository.common.model.impl.SimpleItemHandleImpl;

import org.eclipse.emf.ecore.EClass;

/**
 * An implementation of the model object '<em><b>XML Text Schema Handle</b></em>'.
 */
public class XMLTextSchemaHandleImpl extends SimpleItemHandleImpl implements XMLTextSchemaHandle {
    /**
     * Bits recording which features have been set.
     */
    protected int ALL_FLAGS = 0;

    protected XMLTextSchemaHandleImpl() {
        super();
    }

    /**
     * The handle has its own EClass and declares no features in this class. ALL_FLAGS is never
     * changed here.
     */
    protected EClass eStaticClass() {
        return ResourcePackage.Literals.XML_TEXT_SCHEMA_HANDLE;
    }

} //XMLTextSchemaHandleImpl
