/*
 * Holds extension data as a map from extension point id to a list of configuration elements, kept
 * in an EMF map of ConfigurationElementEntryImpl entries under feature 0. The map is created
 * lazily by getExtensionElementMap; the other accessors either go through that getter or check for
 * null first, so a fresh object has no map and counts as unset.
 */
package com.ibm.team.dashboard.common.internal.dto.impl;

import com.ibm.team.dashboard.common.internal.dto.DashboardExtensionData;
import com.ibm.team.dashboard.common.internal.dto.DtoPackage;

import java.util.List;
import java.util.Map;

import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.common.util.EMap;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.EObjectImpl;
import org.eclipse.emf.ecore.util.EcoreEMap;
import org.eclipse.emf.ecore.util.InternalEList;

public class DashboardExtensionDataImpl extends EObjectImpl implements
		DashboardExtensionData {
	protected int ALL_FLAGS = 0;
	/**
	 * The cached value of the '{@link #getExtensionElementMap() <em>Extension Element Map</em>}' map.
	 */
	protected EMap extensionElementMap;

	protected DashboardExtensionDataImpl() {
		super();
	}

	protected EClass eStaticClass() {
		return DtoPackage.Literals.DASHBOARD_EXTENSION_DATA;
	}

	/**
	 * Returns the map view of the extension elements, creating the backing map on first use.
	 */
	public Map getExtensionElementMap() {
		// Created on first call as an unsettable EMap owned by this object under feature 0;
		// callers get its Map view, so changes through the view update the EMap.
		if (extensionElementMap == null) {
			extensionElementMap = new EcoreEMap.Unsettable(DtoPackage.Literals.CONFIGURATION_ELEMENT_ENTRY, ConfigurationElementEntryImpl.class, this, 0);
		}
		return extensionElementMap.map();
	}

	public void unsetExtensionElementMap() {
		// A map that was never created has nothing to unset.
		if (extensionElementMap != null) ((InternalEList.Unsettable)extensionElementMap).unset();
	}

	public boolean isSetExtensionElementMap() {
		return extensionElementMap != null && ((InternalEList.Unsettable)extensionElementMap).isSet();
	}

	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		switch (featureID) {
			case 0:
				return ((InternalEList)((EMap.InternalMapView)getExtensionElementMap()).eMap()).basicRemove(otherEnd, msgs);
		}
		return super.eInverseRemove(otherEnd, featureID, msgs);
	}

	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case 0:
				// With coreType the EMap itself, a list of entry objects, is returned; otherwise
				// its Map view.
				if (coreType) return ((EMap.InternalMapView)getExtensionElementMap()).eMap();
				else return getExtensionElementMap();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case 0:
				((EStructuralFeature.Setting)((EMap.InternalMapView)getExtensionElementMap()).eMap()).set(newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	public void eUnset(int featureID) {
		switch (featureID) {
			case 0:
				unsetExtensionElementMap();
				return;
		}
		super.eUnset(featureID);
	}

	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case 0:
				return isSetExtensionElementMap();
		}
		return super.eIsSet(featureID);
	}

	public List getConfigurationElements(String extensionPointId)
	{
		// Returns null when no entry exists for the id; a stored value that is not a List throws
		// ClassCastException.
		return (List)getExtensionElementMap().get(extensionPointId);
	}

	public void setConfigurationElements(String extensionPointId, List configurationElements) {
		// put replaces any list already stored under the same id.
		getExtensionElementMap().put(extensionPointId, configurationElements);
	}
} //DashboardExtensionDataImpl
