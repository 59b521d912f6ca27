package com.ibm.team.repository.service.internal.dataaccess;

import org.eclipse.emf.common.notify.impl.AdapterImpl;

/**
 * Holds, on a state of an auditable item that was read, whether that state is the item's current
 * state: 1 for the current state, 0 for an older one. Created by
 * {@link AuditableStateAdapterFactory} and kept among the item's adapters.
 */
public class AuditableStateAdapter extends AdapterImpl {

    private Integer state;

    AuditableStateAdapter() {
    }

    public void setState(Integer state) {
        this.state = state;
    }

    @Override
    public boolean isAdapterForType(Object type) {
        return type == AuditableStateAdapter.class;
    }
}
