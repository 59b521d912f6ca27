package com.ibm.team.repository.service.internal.rdbmap;

import org.eclipse.emf.ecore.EClass;

/**
 * The map of the table of an item class (and of the subclasses mapped with it).
 *
 * @see com.ibm.team.repository.service.internal.rdbmap.RdbmapPackage#getItemTableMap()
 */
public interface ItemTableMap extends TableMap {

    EClass getItemClass();

    void setItemClass(EClass value);

    /**
     * Whether the items are auditable, simple or unmanaged; auditable by default.
     */
    ItemKind getKind();

    void setKind(ItemKind value);

    boolean isAuditable();

    boolean isSimple();

    boolean isUnmanaged();

    /**
     * Whether the class is the item class of this map or one of its subclasses.
     */
    boolean isMapForSelfOrSubclass(EClass aClass);

    /**
     * Whether the class is the item class of this map.
     */
    boolean isRoot(EClass eClass);

    /**
     * Whether the class is a subclass of the item class of this map.
     */
    boolean isSubclass(EClass eClass);
}
