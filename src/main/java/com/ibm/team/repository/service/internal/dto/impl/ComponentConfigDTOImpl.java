/*
 * Implements an EMF model object that holds two lazily created reference lists and one single
 * component reference, and each of them can be explicitly unset. The typed accessors and the
 * reflective eGet, eSet, eUnset and eIsSet methods work on the same fields. The reflective methods
 * subtract EOFFSET_CORRECTION from the incoming feature ID, dispatch on the local numbers 1 to 3,
 * and pass any other ID to HelperImpl. The set-state of the component reference lives in the
 * ALL_FLAGS bit mask, while each list tracks its own set-state.
 */
package com.ibm.team.repository.service.internal.dto.impl;

import com.ibm.team.repository.common.model.impl.HelperImpl;
import com.ibm.team.repository.service.internal.dto.ComponentConfigDTO;
import com.ibm.team.repository.service.internal.dto.ComponentDTO;
import com.ibm.team.repository.service.internal.dto.ComponentExtensionServiceConfigDTO;
import com.ibm.team.repository.service.internal.dto.ComponentServiceConfigDTO;
import com.ibm.team.repository.service.internal.dto.DtoPackage;

import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.util.EObjectResolvingEList;
import org.eclipse.emf.ecore.util.InternalEList;

public class ComponentConfigDTOImpl extends HelperImpl implements
		ComponentConfigDTO {
	/**
	 * All of the feature flags for this object
	 *  
	 */
	protected int ALL_FLAGS = 0;

	/**
	 * The cached value of the 'Extension Services' reference list
	 *  
	 */
	protected EList extensionServices;

	/**
	 * The cached value of the 'Services' reference list
	 *  
	 */
	protected EList services;

	/**
	 * The cached Component for the 'Component Info' feature
	 *  
	 */
	protected ComponentDTO componentInfo;

	protected ComponentConfigDTOImpl() {
		super();
	}

	protected EClass eStaticClass() {
		return DtoPackage.Literals.COMPONENT_CONFIG_DTO;
	}

	/**
	 * @return the 'Extension Services' feature
	 *  
	 */
	public List getExtensionServices() {
		if (extensionServices == null) {
			// The list is created on first access and is given its absolute feature ID. For
			// example, if the package reports 5 for Extension Services, EOFFSET_CORRECTION is 4
			// and the list uses 1 + 4 = 5, so its notifications name the right feature.
			extensionServices = new EObjectResolvingEList.Unsettable(
					ComponentExtensionServiceConfigDTO.class, this,
					1 + EOFFSET_CORRECTION);
		}
		return extensionServices;
	}

	/**
	 * Unsets the 'Extension Services' feature
	 *  
	 */
	public void unsetExtensionServices() {
		// A list that was never fetched has nothing to unset, so no list is created just to clear
		// it.
		if (extensionServices != null)
			((InternalEList.Unsettable) extensionServices).unset();
	}

	/**
	 * Return whether <em>Extension Services</em> is considered to be set.
	 *  
	 */
	public boolean isSetExtensionServices() {
		// A null field means the getter was never called, and that counts as unset.
		if (extensionServices != null
				&& ((InternalEList.Unsettable) extensionServices).isSet())
			return true;
		return false;
	}

	/**
	 * @return the 'Services' feature
	 *  
	 */
	public List getServices() {
		if (services == null) {
			services = new EObjectResolvingEList.Unsettable(
					ComponentServiceConfigDTO.class, this,
					2 + EOFFSET_CORRECTION);
		}
		return services;
	}

	/**
	 * Unsets the 'Services' feature
	 *  
	 */
	public void unsetServices() {
		if (services != null)
			((InternalEList.Unsettable) services).unset();
	}

	/**
	 * Return whether <em>Services</em> is considered to be set.
	 *  
	 */
	public boolean isSetServices() {
		if (services != null
				&& ((InternalEList.Unsettable) services).isSet())
			return true;
		return false;
	}

	/**
	 * @return the 'Component Info' feature
	 *  
	 */
	public ComponentDTO getComponentInfo() {
		// A proxy stands in for an object that is not yet loaded. Resolving it overwrites the
		// cached field, so later calls skip resolution.
		if (componentInfo != null && ((EObject) componentInfo).eIsProxy()) {
			InternalEObject oldComponentInfo = (InternalEObject) componentInfo;
			componentInfo = (ComponentDTO) eResolveProxy(oldComponentInfo);
			// Listeners hear RESOLVE only when resolution produced a different object. A proxy
			// that cannot be resolved is returned unchanged.
			if (componentInfo != oldComponentInfo) {
				if (eNotificationRequired())
					eNotify(new ENotificationImpl(this, Notification.RESOLVE,
							3 + EOFFSET_CORRECTION, oldComponentInfo,
							componentInfo));
			}
		}
		return componentInfo;
	}

	/**
	 * @return the component without resolving the proxy
	 *  
	 */
	public ComponentDTO basicGetComponentInfo() {
		return componentInfo;
	}

	/**
	 * Sets the new 'Component Info' feature
	 *  
	 */
	public void setComponentInfo(ComponentDTO newComponentInfo) {
		ComponentDTO oldComponentInfo = componentInfo;
		componentInfo = newComponentInfo;
		// The flag is read before it is raised, so the notification can report whether this call
		// moved the feature from unset to set. Setting null still marks the feature set.
		boolean oldComponentInfoESet = (ALL_FLAGS & COMPONENT_INFO_ESETFLAG) != 0;
		ALL_FLAGS |= COMPONENT_INFO_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET,
					3 + EOFFSET_CORRECTION, oldComponentInfo,
					componentInfo, !oldComponentInfoESet));
	}

	/**
	 * Unsets the 'Component Info' feature
	 *  
	 */
	public void unsetComponentInfo() {
		ComponentDTO oldComponentInfo = componentInfo;
		// Clears both the value and the flag; the last notification argument tells listeners
		// whether the feature had been set.
		boolean oldComponentInfoESet = (ALL_FLAGS & COMPONENT_INFO_ESETFLAG) != 0;
		componentInfo = null;
		ALL_FLAGS &= ~COMPONENT_INFO_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET,
					3 + EOFFSET_CORRECTION, oldComponentInfo, null,
					oldComponentInfoESet));
	}

	/**
	 * Return whether <em>Component Info</em> is considered to be set.
	 *  
	 */
	public boolean isSetComponentInfo() {
		if ((ALL_FLAGS & COMPONENT_INFO_ESETFLAG) != 0)
			return true;
		return false;
	}

	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID - EOFFSET_CORRECTION) {
		case 1:
			return getExtensionServices();
		case 2:
			return getServices();
		case 3:
			// When resolve is false, the raw reference is returned, so a caller can inspect a
			// proxy without loading it.
			if (resolve)
				return getComponentInfo();
			return basicGetComponentInfo();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	public void eSet(int featureID, Object newValue) {
		switch (featureID - EOFFSET_CORRECTION) {
		case 1:
			// List features are replaced wholesale: existing entries are cleared and then the new
			// value, which must be a Collection, is copied in.
			getExtensionServices().clear();
			getExtensionServices()
					.addAll((Collection) newValue);
			return;
		case 2:
			getServices().clear();
			getServices().addAll(
					(Collection) newValue);
			return;
		case 3:
			setComponentInfo((ComponentDTO) newValue);
			return;
		}
		super.eSet(featureID, newValue);
	}

	public void eUnset(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
		case 1:
			unsetExtensionServices();
			return;
		case 2:
			unsetServices();
			return;
		case 3:
			unsetComponentInfo();
			return;
		}
		super.eUnset(featureID);

	}

	public boolean eIsSet(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
		case 1:
			return isSetExtensionServices();
		case 2:
			return isSetServices();
		case 3:
			return isSetComponentInfo();
		}
		return super.eIsSet(featureID);

	}

	public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass) {
		if (baseClass == ComponentConfigDTO.class) {
			// Maps an ID declared against the ComponentConfigDTO interface to this class's ID.
			// Both use the same offset, so each feature maps to itself, and IDs outside 1 to 3
			// yield -1.
			switch (baseFeatureID - EOFFSET_CORRECTION) {
			case 1:
				return 1 + EOFFSET_CORRECTION;
			case 2:
				return 2 + EOFFSET_CORRECTION;
			case 3:
				return 3 + EOFFSET_CORRECTION;
			default:
				return -1;
			}
		}
		return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
	}

	/**
	 * The offset correction
	 *  
	 */
	private final static int EOFFSET_CORRECTION = DtoPackage.Literals.COMPONENT_CONFIG_DTO
			.getFeatureID(DtoPackage.Literals.COMPONENT_CONFIG_DTO__EXTENSION_SERVICES)
			- 1;

	/**
	 * The offset of the flag representing
	 * 		whether the 'Component Info' feature has been set.
	 *  
	 */
	protected static final int COMPONENT_INFO_ESETFLAG = 1 << 1;

}
