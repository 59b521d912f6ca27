package com.ibm.team.scm.service.internal.oslc;

import com.ibm.team.repository.common.IItem;
import com.ibm.team.rtc.service.oslc.OslcException;
import com.ibm.team.rtc.service.oslc.util.IServiceGetter;

/**
 * Locates and fetches an item, and gives access to services.
 */
interface IItemGetter<T extends IItem> {

    /**
     * Get the item (fetching it if necessary).
     *
     * @return an item, non-<code>null</code>
     * @throws OslcException if there was an error
     */
    public T getItem() throws OslcException;

    /**
     * Get the URL context.
     *
     * @return a non-<code>null</code> URI context
     */
    public IResourceContext getResourceContext();

    /**
     * Get the service locator.
     *
     * @return a non-<code>null</code> service locator
     */
    public IServiceGetter getServiceGetter();

    /**
     * Get a service.
     *
     * @param serviceInterface the service interface to get
     * @return a non-<code>null</code> service
     */
    public <S> S getService(Class<S> serviceInterface);

}
