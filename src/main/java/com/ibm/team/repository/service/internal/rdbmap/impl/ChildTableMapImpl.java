/*
 * A table map that lives inside a MultivaluedFeatureMap, held through container feature 6, with
 * feature 7 as the matching feature on the container. setFeatureMap, eInverseAdd, eInverseRemove
 * and eBasicRemoveFromContainerFeature keep both ends of that containment in step. eGet, eSet,
 * eUnset and eIsSet expose the containment reflectively. Feature path, label, feature maps and the
 * helper and reference flags are taken from the containing feature map, so these need the map to
 * be contained. Key and position columns are found by column kind, and getTopLevelEClass climbs
 * the container chain to the nearest ItemTableMap.
 */
package com.ibm.team.repository.service.internal.rdbmap.impl;

import com.ibm.team.repository.service.internal.rdbmap.ChildTableMap;
import com.ibm.team.repository.service.internal.rdbmap.ColumnMap;
import com.ibm.team.repository.service.internal.rdbmap.ItemTableMap;
import com.ibm.team.repository.service.internal.rdbmap.MultivaluedFeatureMap;
import com.ibm.team.repository.service.internal.rdbmap.RdbmapPackage;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.util.EcoreUtil;

public class ChildTableMapImpl extends TableMapImpl
        implements
            ChildTableMap
{

    protected ChildTableMapImpl()
    {
        super();
    }

    protected EClass eStaticClass()
    {
        return RdbmapPackage.Literals.CHILD_TABLE_MAP;
    }

    /**
     * Returns null when the map has no container or is held through some feature other than 6,
     * rather than casting whatever container it has.
     */
    public MultivaluedFeatureMap getFeatureMap()
    {
        // 6 is the featureMap container feature
        if (eContainerFeatureID != 6)
        {
            return null;
        }
        return (MultivaluedFeatureMap)eContainer();
    }

    public NotificationChain basicSetFeatureMap(
            MultivaluedFeatureMap newFeatureMap, NotificationChain msgs)
    {
        msgs = eBasicSetContainer((InternalEObject)newFeatureMap,
                6, msgs);
        return msgs;
    }

    /**
     * Does real work when the new container differs from the current one, or is the same object
     * holding this map through another feature; otherwise it only sends a SET notification with
     * equal old and new values. The cycle check rejects a new container that lies inside this map.
     * The order matters: leave the old container, have the new one add this map to its feature 7,
     * then record the container, and dispatch all collected notifications once at the end.
     */
    public void setFeatureMap(MultivaluedFeatureMap newFeatureMap)
    {
        if (newFeatureMap != eInternalContainer()
                || (eContainerFeatureID != 6 && null != newFeatureMap))
        {
            if (EcoreUtil.isAncestor(this, newFeatureMap))
            {
                throw new IllegalArgumentException(
                        "Recursive containment not allowed for "
                                + toString());
            }
            NotificationChain msgs = null;
            if (eInternalContainer() != null)
            {
                msgs = eBasicRemoveFromContainer(msgs);
            }
            if (newFeatureMap != null)
            {
                // 7 is the childTable feature of the multivalued feature map
                msgs = ((InternalEObject)newFeatureMap)
                        .eInverseAdd(
                                this,
                                7,
                                MultivaluedFeatureMap.class, msgs);
            }
            msgs = basicSetFeatureMap(newFeatureMap, msgs);
            if (msgs != null)
            {
                msgs.dispatch();
            }
        }
        else if (eNotificationRequired())
        {
            eNotify(new ENotificationImpl(this, Notification.SET,
                    6,
                    newFeatureMap, newFeatureMap));
        }
    }

    public NotificationChain eInverseAdd(InternalEObject otherEnd,
            int featureID, NotificationChain msgs)
    {
        switch (featureID)
        {
            // Runs when the container adds this map from its side; the map is first removed from
            // any previous container so it is never held by two parents.
            case 6: // featureMap
                if (eInternalContainer() != null)
                {
                    msgs = eBasicRemoveFromContainer(msgs);
                }
                return basicSetFeatureMap(
                        (MultivaluedFeatureMap)otherEnd, msgs);
        }
        return super.eInverseAdd(otherEnd, featureID, msgs);
    }

    public NotificationChain eInverseRemove(InternalEObject otherEnd,
            int featureID, NotificationChain msgs)
    {
        switch (featureID)
        {
            case 6: // featureMap
                return basicSetFeatureMap(null, msgs);
        }
        return super.eInverseRemove(otherEnd, featureID, msgs);
    }

    /**
     * When the map leaves its container from its own side, this asks the container to drop it from
     * feature 7.
     */
    public NotificationChain eBasicRemoveFromContainerFeature(
            NotificationChain msgs)
    {
        switch (eContainerFeatureID)
        {
            case 6: // featureMap
                return eInternalContainer()
                        .eInverseRemove(
                                this,
                                7,
                                MultivaluedFeatureMap.class, msgs);
        }
        return super.eBasicRemoveFromContainerFeature(msgs);
    }

    public Object eGet(int featureID, boolean resolve, boolean coreType)
    {
        switch (featureID)
        {
            case 6: // featureMap
                return getFeatureMap();
        }
        return super.eGet(featureID, resolve, coreType);
    }

    public void eSet(int featureID, Object newValue)
    {
        switch (featureID)
        {
            case 6: // featureMap
                setFeatureMap((MultivaluedFeatureMap)newValue);
                return;
        }
        super.eSet(featureID, newValue);
    }

    public void eUnset(int featureID)
    {
        switch (featureID)
        {
            case 6: // featureMap
                setFeatureMap((MultivaluedFeatureMap)null);
                return;
        }
        super.eUnset(featureID);
    }

    public boolean eIsSet(int featureID)
    {
        switch (featureID)
        {
            case 6: // featureMap
                return getFeatureMap() != null;
        }
        return super.eIsSet(featureID);
    }

    /**
     * The feature path methods pass straight to the containing feature map, so this map adds no
     * path segment of its own and needs a container to answer.
     */
    public String computeFeaturePath()
    {
        return getFeatureMap().computeFeaturePath();
    }

    public void appendFeaturePathSegment(StringBuffer sb)
    {
        getFeatureMap().appendFeaturePathSegment(sb);
    }

    public void appendFeaturePathFull(StringBuffer sb)
    {
        getFeatureMap().appendFeaturePathFull(sb);
    }

    /**
     * Each of these key lookups returns the first column map of the given kind among this map's
     * column maps, or null when there is none.
     */
    public ColumnMap getParentKeyColumn()
    {
        // column kind value of the parent key
        return findColumnByKind(3);
    }

    public ColumnMap getRootKeyColumn()
    {
        // column kind value of the root key
        return findColumnByKind(6);
    }

    public ColumnMap getPositionColumn()
    {
        // column kind value of the position
        return findColumnByKind(5);
    }

    @Override
    public String toString()
    {
        return super.toString();
    }

    @Override
    protected String getMapToStringLabel()
    {
        return getFeatureMap().computeFeaturePath();
    }

    /**
     * Returns the container's feature map list instead of this map's own, so inherited code that
     * calls getFeatureMaps() sees the container's feature maps.
     */
    @Override
    public EList getFeatureMaps()
    {
        return getFeatureMap().getFeatureMaps();
    }

    @Override
    public boolean isHelperCollection()
    {
        return getFeatureMap().isHelperRef();
    }

    @Override
    public boolean isItem()
    {
        return false;
    }

    @Override
    public boolean isReferenceCollection()
    {
        return getFeatureMap().isItemRef();
    }

    /**
     * Starts from this map and moves up one container at a time; the first ItemTableMap found
     * supplies the answer, and reaching the top of the tree without one throws RuntimeException.
     */
    @Override
    public EClass getTopLevelEClass()
    {
        EObject container = this;
        while ((container = container.eContainer()) != null)
        {
            if (container instanceof ItemTableMap)
            {
                return ((ItemTableMap)container).getTopLevelEClass();
            }
        }
        throw new RuntimeException("No top level eclass found");
    }

}
