package com.ibm.team.scm.service.internal.oslc;

import com.hp.hpl.jena.rdf.model.RDFNode;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.rtc.service.oslc.OslcException;

import java.util.Collection;

/**
 * An updater for a single property.
 */
interface IItemPropertyUpdater {
    /**
     * Update the property.
     *
     * @param itemGetter the getter used to locate and fetch the item being
     *            updated.
     * @param value the value(s) to update to
     * @throws OslcException if the property could not be set.
     * @throws TeamRepositoryException if the property could not be set because
     *             of a Team RTC error.
     */
    public void updateProperty(IItemGetter<?> itemGetter, Collection<RDFNode> value)
            throws OslcException, TeamRepositoryException;
}
