package com.ibm.team.jrs.internal.impl;

import com.ibm.team.jrs.internal.JrsPackage;
import com.ibm.team.jrs.internal.XMLSchemaHandle;
import com.ibm.team.repository.common.model.impl.SimpleItemHandleImpl;

import org.eclipse.emf.ecore.EClass;

/**
 * Handle type for XML schema items. It reports XML_SCHEMA_HANDLE as its EClass and adds no
 * features beyond SimpleItemHandleImpl.
 */
public class XMLSchemaHandleImpl extends SimpleItemHandleImpl
        implements XMLSchemaHandle {

    /**
     * An additional set of bit flags to represent which features have been set.
     */
    protected int ALL_FLAGS = 0;

    protected XMLSchemaHandleImpl() {
        super();
    }

    @Override
    protected EClass eStaticClass() {
        return JrsPackage.Literals.XML_SCHEMA_HANDLE;
    }

} // XMLSchemaHandleImpl
