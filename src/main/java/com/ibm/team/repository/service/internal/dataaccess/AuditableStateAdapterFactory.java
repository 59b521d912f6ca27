package com.ibm.team.repository.service.internal.dataaccess;

import com.ibm.team.repository.common.model.Auditable;

import org.eclipse.emf.common.notify.Adapter;
import org.eclipse.emf.common.notify.Notifier;
import org.eclipse.emf.common.notify.impl.AdapterFactoryImpl;

/**
 * Gives each auditable item state one {@link AuditableStateAdapter}: {@link #adapt(Object, Object)}
 * returns the adapter the state already has, or creates one and adds it to the state's adapters.
 * Objects that are not auditable get none (<code>null</code>).
 */
public class AuditableStateAdapterFactory extends AdapterFactoryImpl {

    public static final AuditableStateAdapterFactory INSTANCE = new AuditableStateAdapterFactory();

    private AuditableStateAdapterFactory() {
    }

    @Override
    public boolean isFactoryForType(Object type) {
        return type == AuditableStateAdapter.class;
    }

    @Override
    protected Adapter createAdapter(Notifier target, Object type) {
        if (!isFactoryForType(type) || !(target instanceof Auditable)) {
            return null;
        }
        return new AuditableStateAdapter();
    }
}
