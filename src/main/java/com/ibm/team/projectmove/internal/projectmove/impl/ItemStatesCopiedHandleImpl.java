/*
 * Lightweight handle for an item-states-copied record. It adds no features to the inherited
 * item-handle behaviour and only binds each instance to its metaclass literal.
 */
package com.ibm.team.projectmove.internal.projectmove.impl;

import com.ibm.team.projectmove.internal.projectmove.ItemStatesCopiedHandle;
import com.ibm.team.projectmove.internal.projectmove.ProjectmovePackage;
import com.ibm.team.repository.common.model.impl.SimpleItemHandleImpl;

import org.eclipse.emf.ecore.EClass;

public class ItemStatesCopiedHandleImpl extends SimpleItemHandleImpl implements
        ItemStatesCopiedHandle {
    /**
     * The flag representing delegated bits.
     */
    protected int ALL_FLAGS = 0;

    protected ItemStatesCopiedHandleImpl()
    {
        super();
    }

    /**
     * Reflective feature lookups on this handle go through this metaclass, so it must name the
     * handle literal rather than the full item's.
     */
    protected EClass eStaticClass()
    {
        return ProjectmovePackage.Literals.ITEM_STATES_COPIED_HANDLE;
    }

} //ItemStatesCopiedHandleImpl
