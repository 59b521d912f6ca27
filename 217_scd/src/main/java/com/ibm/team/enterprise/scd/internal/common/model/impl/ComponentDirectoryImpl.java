/*
 * A component directory item holding a component handle and a map of file source code data
 * entries, reachable through typed accessors and through EMF's reflective feature-ID dispatch. The
 * component reference tracks its set state with bit 11 of ALL_FLAGS, resolves proxies on read, and
 * notifies listeners on SET, UNSET and RESOLVE. The map is created on first access as an
 * unsettable EcoreEMap of FileSourceCodeDataEntryImpl entries owned by this item. The reflective
 * methods subtract EOFFSET_CORRECTION to get the local numbers 18 and 19 and hand every other ID
 * to SimpleItemImpl.
 */
package com.ibm.team.enterprise.scd.internal.common.model.impl;

import com.ibm.team.enterprise.scd.common.model.IComponentDirectory;
import com.ibm.team.enterprise.scd.common.model.IComponentDirectoryHandle;
import com.ibm.team.enterprise.scd.internal.common.model.ComponentDirectory;
import com.ibm.team.enterprise.scd.internal.common.model.ComponentDirectoryHandle;
import com.ibm.team.enterprise.scd.internal.common.model.ScdPackage;
import com.ibm.team.repository.common.model.impl.SimpleItemImpl;
import com.ibm.team.scm.common.IComponentHandle;

import java.util.Map;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.common.util.EMap;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.util.EcoreEMap;
import org.eclipse.emf.ecore.util.InternalEList;

public class ComponentDirectoryImpl extends SimpleItemImpl  implements ComponentDirectory
{
	protected int ALL_FLAGS = 0;

	protected IComponentHandle component = null;
	/**
	 * Bit 11 of ALL_FLAGS marks the component as explicitly set, so null-but-set can be told apart
	 * from never set.
	 */
	protected static final int COMPONENT_ESETFLAG = 1 << 11;

	protected EMap fileSourceCodeDatas;

	/**
	 * The offset is the component's real feature ID minus 18, so subtracting it gives 18 for the
	 * component and 19 for the map. For example, a real component ID of 20 gives an offset of 2,
	 * and ID 21 then maps to 19.
	 */
	private static final int EOFFSET_CORRECTION = ScdPackage.Literals.COMPONENT_DIRECTORY.getFeatureID(ScdPackage.Literals.COMPONENT_DIRECTORY__COMPONENT)-18;

	protected ComponentDirectoryImpl() {
		super();
	}

	protected EClass eStaticClass() {
		return ScdPackage.Literals.COMPONENT_DIRECTORY;
	}

	public IComponentHandle getComponent() {
		// A proxy is resolved on read and the resolved object replaces the field; RESOLVE is sent
		// only when the object actually changed.
		if (component != null && ((EObject) component).eIsProxy()) {
			InternalEObject oldComponent = (InternalEObject) component;
			component = (IComponentHandle) eResolveProxy(oldComponent);
			if (component != oldComponent) {
				if (eNotificationRequired())
					eNotify(new ENotificationImpl(this, Notification.RESOLVE, 18 + EOFFSET_CORRECTION, oldComponent, component));
			}
		}
		return component;
	}

	public IComponentHandle basicGetComponent() {
		return component;
	}

	public void setComponent(IComponentHandle newComponent) {
		IComponentHandle oldComponent = component;
		component = newComponent;
		// The previous set state is captured before the flag is raised, so the notification
		// reports a set-state change only on the first set.
		boolean oldComponentESet = (ALL_FLAGS & COMPONENT_ESETFLAG) != 0;
		ALL_FLAGS |= COMPONENT_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 18 + EOFFSET_CORRECTION, oldComponent, component, !oldComponentESet));
	}

	public void unsetComponent() {
		IComponentHandle oldComponent = component;
		boolean oldComponentESet = (ALL_FLAGS & COMPONENT_ESETFLAG) != 0;
		component = null;
		ALL_FLAGS &= ~COMPONENT_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 18 + EOFFSET_CORRECTION,
					oldComponent, null, oldComponentESet));
	}

	public boolean isSetComponent() {
		return (ALL_FLAGS & COMPONENT_ESETFLAG) != 0;
	}

	public Map getFileSourceCodeDatas() {
		// The map is built only when first needed, so a map that was never touched stays null and
		// reports as unset. It is created with this object as owner and feature ID 19 plus the
		// offset, which makes its entries contained by this item.
		if (fileSourceCodeDatas == null) {
			fileSourceCodeDatas = new EcoreEMap.Unsettable(ScdPackage.Literals.FILE_SOURCE_CODE_DATA_ENTRY, com.ibm.team.enterprise.scd.internal.common.model.impl.FileSourceCodeDataEntryImpl.class, this, 19 + EOFFSET_CORRECTION);
		}
		// Callers get the Map view, while the reflective code reaches the underlying EMap through
		// InternalMapView.eMap().
		return fileSourceCodeDatas.map();
	}

	public void unsetFileSourceCodeDatas() {
		// Nothing needs undoing if the map was never created; otherwise the unsettable list clears
		// its entries and its set state.
		if (fileSourceCodeDatas != null)
			((InternalEList.Unsettable) fileSourceCodeDatas).unset();
	}

	public boolean isSetFileSourceCodeDatas() {
		return fileSourceCodeDatas != null && ((InternalEList.Unsettable) fileSourceCodeDatas).isSet();
	}

	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {

		switch (featureID - EOFFSET_CORRECTION) {
			case 19:
				// When a contained entry is detached from the other end, it is removed from the
				// underlying list with basicRemove, which sends no inverse removal back.
				return ((InternalEList) ((EMap.InternalMapView) getFileSourceCodeDatas()).eMap()).basicRemove(otherEnd, msgs);
		}
		return super.eInverseRemove(otherEnd, featureID, msgs);
	}

	public Object eGet(int featureID, boolean resolve, boolean coreType) {

		switch (featureID - EOFFSET_CORRECTION) {
			case 18:
				if (resolve) return getComponent();
				return basicGetComponent();
			case 19:
				// A coreType request returns the EMap itself rather than the Map view that
				// ordinary callers receive.
				if (coreType) return ((EMap.InternalMapView) getFileSourceCodeDatas()).eMap();
				else return getFileSourceCodeDatas();
		}
	
		return super.eGet(featureID, resolve, coreType);
	}

	public void eSet(int featureID, Object newValue) {

		switch (featureID - EOFFSET_CORRECTION) {
			case 18:
				setComponent((IComponentHandle) newValue);
				return;
			// Assignment goes through the EMap as an EStructuralFeature.Setting, so newValue
			// replaces the map's whole contents rather than adding to them.
			case 19:
				((EStructuralFeature.Setting) ((EMap.InternalMapView) getFileSourceCodeDatas()).eMap()).set(newValue);
				return;
		}
	
		super.eSet(featureID, newValue);
		return;
	}

	public void eUnset(int featureID) {

		switch (featureID - EOFFSET_CORRECTION) {
			case 18:
				unsetComponent();
				return;
			case 19:
				unsetFileSourceCodeDatas();
				return;
		}
	
		super.eUnset(featureID);
		return;
	}

	public boolean eIsSet(int featureID) {

		switch (featureID - EOFFSET_CORRECTION) {
			case 18:
				return isSetComponent();
			case 19:
				return isSetFileSourceCodeDatas();
		}
		return super.eIsSet(featureID);
	}

	public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass) {
		// No feature ID requested through either handle interface or IComponentDirectory is mapped
		// here, so those give -1. Only ComponentDirectory's two features map onto their own IDs.
		if (baseClass == IComponentDirectoryHandle.class) {
			switch (baseFeatureID) {
				default:
					return -1;
			}
		}
		if (baseClass == ComponentDirectoryHandle.class) {
			switch (baseFeatureID) {
				default:
					return -1;
			}
		}
		if (baseClass == IComponentDirectory.class) {
			switch (baseFeatureID) {
				default:
					return -1;
			}
		}
		if (baseClass == ComponentDirectory.class) {
			switch (baseFeatureID - EOFFSET_CORRECTION) {
				case 18:
					return 18 + EOFFSET_CORRECTION;
				case 19:
					return 19 + EOFFSET_CORRECTION;
				default:
					return -1;
			}
		}
		return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
	}
}
