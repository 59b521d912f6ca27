/*
 * Holds the three child lists of an object-relational map element: subclass contributions, feature
 * maps and column maps. Each list is created on first access as a containment list whose children
 * point back through an inverse parent feature. The reflective eGet, eSet, eUnset, eIsSet,
 * eInverseAdd and eInverseRemove route feature IDs 0, 1 and 2 to these lists and pass other IDs to
 * MapElementImpl. Lookups are linear scans that return the first match. Feature lookup tries this
 * map's own feature maps before those of each subclass contribution, and column lookup tries own
 * column maps before recursing into each feature map.
 */
package com.ibm.team.repository.service.internal.rdbmap.impl;

import com.ibm.team.repository.service.internal.rdbmap.AbstractORMap;
import com.ibm.team.repository.service.internal.rdbmap.ColumnMap;
import com.ibm.team.repository.service.internal.rdbmap.FeatureMap;
import com.ibm.team.repository.service.internal.rdbmap.RdbmapPackage;
import com.ibm.team.repository.service.internal.rdbmap.SubclassContributionMap;
import com.ibm.team.repository.service.internal.rdbmodel.Column;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.util.EObjectContainmentWithInverseEList;
import org.eclipse.emf.ecore.util.InternalEList;

public abstract class AbstractORMapImpl extends MapElementImpl
        implements
            AbstractORMap
{

    /**
     * Null until getSubclassContributions first runs; code that must not create the list reads the
     * field and tests for null, as eIsSet and getSubclassContribution do.
     */
    protected EList<SubclassContributionMap> subclassContributions;

    protected EList<FeatureMap> featureMaps;

    protected EList<ColumnMap> columnMaps;

    protected AbstractORMapImpl()
    {
        super();
    }

    protected EClass eStaticClass()
    {
        return RdbmapPackage.Literals.ABSTRACT_OR_MAP;
    }

    /**
     * Creates the list on first call and then keeps returning the same instance; because it is a
     * containment list with an inverse, adding a contribution also sets that contribution's parent
     * and moves it out of any earlier container.
     */
    public EList<SubclassContributionMap> getSubclassContributions()
    {
        if (subclassContributions == null)
        {
            // feature 0 here, inverse feature 4 (parent) on the contribution
            subclassContributions = new EObjectContainmentWithInverseEList<SubclassContributionMap>(
                    SubclassContributionMap.class,
                    this,
                    0,
                    4);
        }
        return subclassContributions;
    }

    /**
     * Returns null without creating the list when it has never been made, otherwise the first
     * contribution whose subclass equals the argument; matching calls equals on the contribution's
     * subclass, so each stored contribution needs its subclass set.
     */
    public SubclassContributionMap getSubclassContribution(
            EClass subclass)
    {
        if (subclassContributions == null)
        {
            return null;
        }
        SubclassContributionMap map = null;
        for (int i = 0; i < subclassContributions.size(); i++)
        {
            map = (SubclassContributionMap)subclassContributions.get(i);
            if (map.getSubClass().equals(subclass))
            {
                return map;
            }
        }
        return null;
    }

    public EList<FeatureMap> getFeatureMaps()
    {
        if (featureMaps == null)
        {
            // feature 1 here, inverse feature 5 (parent) on the feature map
            featureMaps = new EObjectContainmentWithInverseEList<FeatureMap>(
                    FeatureMap.class,
                    this,
                    1,
                    5);
        }
        return featureMaps;
    }

    public EList<ColumnMap> getColumnMaps()
    {
        if (columnMaps == null)
        {
            // feature 2 here, inverse feature 2 (parent) on the column map
            columnMaps = new EObjectContainmentWithInverseEList<ColumnMap>(
                    ColumnMap.class,
                    this,
                    2,
                    2);
        }
        return columnMaps;
    }

    /**
     * Called from the child's side when a child sets its parent to this map; basicAdd inserts into
     * the list without calling back into the child, which keeps the two ends from updating each
     * other in a loop.
     */
    public NotificationChain eInverseAdd(InternalEObject otherEnd,
            int featureID, NotificationChain msgs)
    {
        switch (featureID)
        {
            case 0: // subclassContributions
                return ((InternalEList<InternalEObject>)(InternalEList<?>)getSubclassContributions())
                        .basicAdd(otherEnd, msgs);
            case 1: // featureMaps
                return ((InternalEList<InternalEObject>)(InternalEList<?>)getFeatureMaps())
                        .basicAdd(otherEnd, msgs);
            case 2: // columnMaps
                return ((InternalEList<InternalEObject>)(InternalEList<?>)getColumnMaps())
                        .basicAdd(otherEnd, msgs);
        }
        return super.eInverseAdd(otherEnd, featureID, msgs);
    }

    /**
     * Mirror of eInverseAdd: basicRemove drops the child from the matching list without calling
     * back to it, for a child that leaves this map from its own side.
     */
    public NotificationChain eInverseRemove(InternalEObject otherEnd,
            int featureID, NotificationChain msgs)
    {
        switch (featureID)
        {
            case 0: // subclassContributions
                return ((InternalEList<?>)getSubclassContributions())
                        .basicRemove(otherEnd, msgs);
            case 1: // featureMaps
                return ((InternalEList<?>)getFeatureMaps())
                        .basicRemove(otherEnd, msgs);
            case 2: // columnMaps
                return ((InternalEList<?>)getColumnMaps())
                        .basicRemove(otherEnd, msgs);
        }
        return super.eInverseRemove(otherEnd, featureID, msgs);
    }

    public Object eGet(int featureID, boolean resolve, boolean coreType)
    {
        switch (featureID)
        {
            case 0: // subclassContributions
                return getSubclassContributions();
            case 1: // featureMaps
                return getFeatureMaps();
            case 2: // columnMaps
                return getColumnMaps();
        }
        return super.eGet(featureID, resolve, coreType);
    }

    /**
     * Replaces the list contents: clear detaches the current children before addAll attaches the
     * new ones; newValue must be a collection of the matching element type or the cast fails.
     */
    public void eSet(int featureID, Object newValue)
    {
        switch (featureID)
        {
            case 0: // subclassContributions
                getSubclassContributions().clear();
                getSubclassContributions().addAll(
                        (Collection<? extends SubclassContributionMap>)newValue);
                return;
            case 1: // featureMaps
                getFeatureMaps().clear();
                getFeatureMaps().addAll(
                        (Collection<? extends FeatureMap>)newValue);
                return;
            case 2: // columnMaps
                getColumnMaps().clear();
                getColumnMaps()
                        .addAll(
                                (Collection<? extends ColumnMap>)newValue);
                return;
        }
        super.eSet(featureID, newValue);
    }

    public void eUnset(int featureID)
    {
        switch (featureID)
        {
            case 0: // subclassContributions
                getSubclassContributions().clear();
                return;
            case 1: // featureMaps
                getFeatureMaps().clear();
                return;
            case 2: // columnMaps
                getColumnMaps().clear();
                return;
        }
        super.eUnset(featureID);
    }

    /**
     * Tests the fields directly so that asking whether a list is set never creates it; a list that
     * exists but is empty counts as unset.
     */
    public boolean eIsSet(int featureID)
    {
        switch (featureID)
        {
            case 0: // subclassContributions
                return subclassContributions != null
                        && !subclassContributions.isEmpty();
            case 1: // featureMaps
                return featureMaps != null && !featureMaps.isEmpty();
            case 2: // columnMaps
                return columnMaps != null && !columnMaps.isEmpty();
        }
        return super.eIsSet(featureID);
    }

    /**
     * Searches this map first and then each subclass contribution in list order, so a feature
     * mapped both here and in a contribution resolves to this map's entry; calling it creates the
     * contribution list if it was absent.
     */
    public FeatureMap getFeatureMap(EStructuralFeature feature)
    {
        FeatureMap aMap = primGetFeatureMap(feature);
        if (aMap != null)
        {
            return aMap;
        }

        EList subclassContributions = getSubclassContributions();
        SubclassContributionMap subclassMap = null;
        for (int i = 0; i < subclassContributions.size(); i++)
        {
            subclassMap = (SubclassContributionMap)subclassContributions
                    .get(i);
            aMap = subclassMap.primGetFeatureMap(feature);
            if (aMap != null)
            {
                return aMap;
            }
        }
        return null;
    }

    public FeatureMap primGetFeatureMap(EStructuralFeature feature)
    {
        // getFeatureMaps is called virtually here, so a subclass that overrides it changes which
        // list is scanned.
        List maps = getFeatureMaps();
        FeatureMap aMap = null;
        for (int i = 0; i < maps.size(); i++)
        {
            aMap = (FeatureMap)maps.get(i);
            // Shall we use trueFeature or just plain feature?
            if (aMap.getFeature() == feature)
            {
                return aMap;
            }
        }
        return null;
    }

    /**
     * Compares each kind's integer value with the argument and returns the first column map that
     * matches, or null; for example ChildTableMapImpl asks for kind 3 to find its parent key
     * column.
     */
    public ColumnMap findColumnByKind(int columnKind)
    {
        List cols = getColumnMaps();
        ColumnMap aCol = null;
        for (int i = 0; i < cols.size(); i++)
        {
            aCol = (ColumnMap)cols.get(i);
            if (aCol.getKind().getValue() == columnKind)
            {
                return aCol;
            }
        }
        return null;
    }

    /**
     * Reads the field directly without creating the list, so the list must already exist;
     * getFeatureMaps(EClass) calls this only after checking that the list is non-null and
     * non-empty.
     */
    public SubclassContributionMap getContributionForSubclass(
            EClass leaf)
    {
        SubclassContributionMap subclassContribution = null;
        for (int i = 0; i < subclassContributions.size(); i++)
        {
            subclassContribution = (SubclassContributionMap)subclassContributions
                    .get(i);
            if (subclassContribution.getSubClass().equals(leaf))
            {
                return subclassContribution;
            }
        }
        return null;
    }

    public List<FeatureMap> getFeatureMaps(EClass leaf)
    {
        // With no contributions the live containment list is returned, so a caller that changes
        // the result changes this map; the other branches return fresh copies.
        if (subclassContributions == null || subclassContributions.isEmpty())
        {
            return getFeatureMaps();
        }

        List<FeatureMap> base = getFeatureMaps();
        SubclassContributionMap subclassMap = getContributionForSubclass(leaf);
        if (subclassMap == null)
        {
            return new ArrayList<FeatureMap>(base);
        }
        List<FeatureMap> subs = subclassMap.getFeatureMaps();
        // Sized to fit both lists, base maps first and then the leaf's own: with 3 base maps and 2
        // contributed ones the result holds 5, with the base 3 at indexes 0 to 2.
        List<FeatureMap> result = new ArrayList<FeatureMap>(base.size()
                + subs.size());
        result.addAll(base);
        result.addAll(subs);
        return result;
    }

    /**
     * Default for a plain map: not inlined; ownsTable, isSubordinateMap and getSubordinateParent
     * below give the matching defaults.
     */
    public boolean isInlined()
    {
        return false;
    }

    /**
     * Depth-first search for the column map bound to exactly this Column instance: own column maps
     * first, then each feature map's subtree in order, returning the first hit or null.
     */
    public ColumnMap columnMapFor(Column aColumn)
    {
        ColumnMap aMap = null;
        List colMaps = getColumnMaps();
        for (int i = 0; i < colMaps.size(); i++)
        {
            aMap = (ColumnMap)colMaps.get(i);
            if (aMap.getColumn() == aColumn)
            {
                return aMap;
            }
        }

        FeatureMap featureMap = null;
        List children = getFeatureMaps();
        for (int i = 0; i < children.size(); i++)
        {
            featureMap = (FeatureMap)children.get(i);
            // Each feature map is cast to AbstractORMapImpl so the same search runs inside it; a
            // feature map of any other class would make the cast fail.
            aMap = ((AbstractORMapImpl)featureMap).columnMapFor(aColumn);
            if (aMap != null)
            {
                return aMap;
            }
        }

        // Column's ColumnMap not found in the tree rooted at "this".
        return null;
    }

    public boolean ownsTable()
    {
        return false;
    }

    public boolean isSubordinateMap()
    {
        return false;
    }

    public AbstractORMap getSubordinateParent()
    {
        return null;
    }

}
