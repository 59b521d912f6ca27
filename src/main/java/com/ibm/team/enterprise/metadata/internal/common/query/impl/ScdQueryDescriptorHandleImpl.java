package com.ibm.team.enterprise.metadata.internal.common.query.impl;

import com.ibm.team.enterprise.metadata.internal.common.query.QueryPackage;
import com.ibm.team.enterprise.metadata.internal.common.query.ScdQueryDescriptorHandle;
import com.ibm.team.repository.common.model.impl.AuditableHandleImpl;

import org.eclipse.emf.ecore.EClass;

/**
 * Handle of a query descriptor: the item id and state id of the descriptor, none of its values.
 */
public class ScdQueryDescriptorHandleImpl extends AuditableHandleImpl implements ScdQueryDescriptorHandle {

    protected ScdQueryDescriptorHandleImpl() {
        super();
    }

    @Override
    protected EClass eStaticClass() {
        return QueryPackage.Literals.SCD_QUERY_DESCRIPTOR_HANDLE;
    }
}
