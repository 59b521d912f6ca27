package com.ibm.team.repository.service.internal.rdbmap.impl;

import com.ibm.team.repository.service.internal.rdbmap.MapElement;
import com.ibm.team.repository.service.internal.rdbmap.RdbmapPackage;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.EObjectImpl;

/**
 * The root of the mapping elements. It has no features; each kind of element says how it
 * appends its own segment and its full path, and the path is built from that.
 */
public abstract class MapElementImpl extends EObjectImpl implements MapElement {

    protected MapElementImpl() {
        super();
    }

    @Override
    protected EClass eStaticClass() {
        return RdbmapPackage.Literals.MAP_ELEMENT;
    }

    /**
     * The full feature path of this element, as appendFeaturePathFull writes it.
     */
    public String computeFeaturePath() {
        StringBuffer sb = new StringBuffer(128);
        appendFeaturePathFull(sb);
        return sb.toString();
    }

} // MapElementImpl
