package com.ibm.team.repository.service.internal.rdbmap;

import org.eclipse.emf.ecore.EClass;

/**
 * The features that a subclass adds to the map of its superclass.
 *
 * @see com.ibm.team.repository.service.internal.rdbmap.RdbmapPackage#getSubclassContributionMap()
 */
public interface SubclassContributionMap extends AbstractORMap {

    EClass getSubClass();

    void setSubClass(EClass value);

    /**
     * The map of the superclass that this contribution belongs to.
     */
    AbstractORMap getParent();

    void setParent(AbstractORMap value);
}
