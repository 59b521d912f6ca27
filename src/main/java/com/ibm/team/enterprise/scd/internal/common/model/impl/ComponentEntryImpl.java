/*
 * EMF model object holding one reference, a component handle, with get, set, unset and isSet
 * accessors that the reflective eGet, eSet, eUnset and eIsSet switches reach by feature ID. A bit
 * in ALL_FLAGS records whether the reference was explicitly set, apart from its value, so setting
 * null still counts as set. Listeners get SET, UNSET or RESOLVE events only when
 * eNotificationRequired reports that one is attached.
 */
package com.ibm.team.enterprise.scd.internal.common.model.impl;

import com.ibm.team.enterprise.scd.common.model.IComponentEntry;
import com.ibm.team.enterprise.scd.internal.common.model.ComponentEntry;
import com.ibm.team.enterprise.scd.internal.common.model.ScdPackage;
import com.ibm.team.repository.common.model.impl.HelperImpl;
import com.ibm.team.scm.common.IComponentHandle;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

public class ComponentEntryImpl extends HelperImpl implements ComponentEntry{

	protected ComponentEntryImpl(){
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return ScdPackage.Literals.COMPONENT_ENTRY;
	}	
	
	protected int ALL_FLAGS = 0;

	protected IComponentHandle component;
	protected static final int COMPONENT_ESETFLAG = 1 << 1;
	/**
	 * Shifts the local feature number 1 onto the ID the package really assigns: if the package
	 * reported 5, the offset is 4, and eGet(5) lands on case 1.
	 */
	private static final int EOFFSET_CORRECTION = ScdPackage.Literals.COMPONENT_ENTRY.getFeatureID(ScdPackage.Literals.COMPONENT_ENTRY__COMPONENT) - 1;

	public IComponentHandle getComponent() {
		// A proxy reference is resolved on first access and the result replaces the field, so
		// later calls skip resolution; RESOLVE fires only when a different object came back.
		if (component != null && ((EObject) component).eIsProxy()) {
			InternalEObject oldComponent = (InternalEObject) component;
			component = (IComponentHandle) eResolveProxy(oldComponent);
			if (component != oldComponent) {
				if (eNotificationRequired())
					eNotify(new ENotificationImpl(this, Notification.RESOLVE, 1 + EOFFSET_CORRECTION, oldComponent, component));				
			}
		}
		return component;
	}

	/**
	 * Returns the field as stored, possibly a proxy; eGet uses this when resolve is false.
	 */
	public IComponentHandle basicGetComponent() {
		return component;
	}

	public void setComponent(IComponentHandle newComponent) {
		IComponentHandle oldComponent = component;
		component = newComponent;
		// The old set-state is read before the flag is raised so the event can report whether this
		// call moved the feature from unset to set.
		boolean oldComponentESet = (ALL_FLAGS & COMPONENT_ESETFLAG) != 0;
		ALL_FLAGS |= COMPONENT_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 1 + EOFFSET_CORRECTION, oldComponent, component, !oldComponentESet));
	}

	public void unsetComponent() {
		IComponentHandle oldComponent = component;
		boolean oldComponentESet = (ALL_FLAGS & COMPONENT_ESETFLAG) != 0;
		component = null;
		ALL_FLAGS &= ~COMPONENT_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 1 + EOFFSET_CORRECTION, oldComponent, null, oldComponentESet));
	}

	public boolean isSetComponent() {
		return (ALL_FLAGS & COMPONENT_ESETFLAG) != 0;
	}

	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 1:
				if (resolve) return getComponent();
				return basicGetComponent();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	public void eSet(int featureID, Object newValue) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 1:
				setComponent((IComponentHandle)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	public void eUnset(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 1:
				unsetComponent();
				return;
		}
		super.eUnset(featureID);
	}

	public boolean eIsSet(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 1:
				return isSetComponent();
		}
		return super.eIsSet(featureID);
	}

	public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass) {
		// The public interface contributes no features here and yields -1, while the internal
		// interface's component feature maps onto this class's own ID.
		if (baseClass == IComponentEntry.class) {
			return -1;
		}
		if (baseClass == ComponentEntry.class) {
			switch (baseFeatureID - EOFFSET_CORRECTION) {
				case 1: return 1 + EOFFSET_CORRECTION;
				default: return -1;
			}
		}
		return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
	}
}
