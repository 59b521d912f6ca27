/*
 * Provides the service-lookup part of IItemGetter by holding one IServiceGetter and forwarding
 * requests to it, so subclasses only have to supply getItem and getResourceContext.
 */
package com.ibm.team.scm.service.internal.oslc;

import com.ibm.team.repository.common.IItem;
import com.ibm.team.rtc.service.oslc.util.IServiceGetter;

/**
 * Base implementation of {@link IItemGetter} that delegates service lookup
 * to an {@link IServiceGetter}.
 */
abstract class ItemGetter<T extends IItem> implements IItemGetter<T> {

    private final IServiceGetter serviceGetter;

    public ItemGetter(IServiceGetter serviceGetter) {
        super();
        this.serviceGetter = serviceGetter;
    }

    public <S> S getService(Class<S> serviceInterface) {
        return this.serviceGetter.getService(serviceInterface);
    }

    public IServiceGetter getServiceGetter() {
        return this.serviceGetter;
    }

}
