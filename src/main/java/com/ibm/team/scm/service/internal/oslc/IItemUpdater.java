package com.ibm.team.scm.service.internal.oslc;

import com.ibm.team.rtc.service.oslc.IOslcResource;
import com.ibm.team.rtc.service.oslc.OslcException;

import javax.servlet.http.HttpServletRequest;

/**
 * An updater that updates the properties of an item.
 */
interface IItemUpdater {
    /**
     * Update a handle from a request. The implementation is not required to be
     * thread safe.
     *
     * @param itemGetter the getter to use to locate and fetch the item being
     *            updated.
     * @param request the requested updates
     * @return a non-null representation of the handle
     * @throws OslcException if the properties could not be updated or there was
     *             an error and this method cannot construct the result.
     */
    public IOslcResource update(IItemGetter<?> itemGetter, HttpServletRequest request) throws OslcException;

}
