package com.ibm.team.jrs.internal.impl;

import com.ibm.team.jrs.internal.JrsPackage;
import com.ibm.team.jrs.internal.XMLTextSchemaHandle;
import com.ibm.team.repository.common.model.impl.SimpleItemHandleImpl;

import org.eclipse.emf.ecore.EClass;

/**
 * Handle type for XML text schema items. It reports XML_TEXT_SCHEMA_HANDLE as its EClass and adds
 * no features beyond SimpleItemHandleImpl.
 */
public class XMLTextSchemaHandleImpl extends SimpleItemHandleImpl
        implements XMLTextSchemaHandle {

    /**
     * An additional set of bit flags to represent which features have been set.
     */
    protected int ALL_FLAGS = 0;

    protected XMLTextSchemaHandleImpl() {
        super();
    }

    @Override
    protected EClass eStaticClass() {
        return JrsPackage.Literals.XML_TEXT_SCHEMA_HANDLE;
    }

} // XMLTextSchemaHandleImpl
