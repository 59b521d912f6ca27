package com.ibm.team.jfs.resource.internal.impl;

import com.ibm.team.jfs.resource.internal.ResourcePackage;
import com.ibm.team.jfs.resource.internal.XMLSchemaHandle;
import com.ibm.team.repository.common.model.impl.SimpleItemHandleImpl;

import org.eclipse.emf.ecore.EClass;

@SuppressWarnings("serial")
public class XMLSchemaHandleImpl extends SimpleItemHandleImpl implements XMLSchemaHandle {

    /**
     * A bit field of all flags which were set before the setter or unsetter was called.
     * <p>
     *
     * @generated
     * @ordered
     */
    @SuppressWarnings("hiding")
    protected int ALL_FLAGS = 0;

    protected XMLSchemaHandleImpl() {
        super();
    }

    @Override
    protected EClass eStaticClass() {
        return ResourcePackage.Literals.XML_SCHEMA_HANDLE;
    }

} //XMLSchemaHandleImpl
