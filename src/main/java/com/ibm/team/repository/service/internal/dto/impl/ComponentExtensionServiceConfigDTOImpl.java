/*
 * Implements an EMF model object that pairs one extension service reference with one service
 * configuration reference. Both references may hold proxies, and both can be explicitly unset. The
 * typed accessors and the reflective eGet, eSet, eUnset and eIsSet methods share the same fields.
 * The reflective methods shift incoming feature IDs by EOFFSET_CORRECTION into the local numbers 1
 * and 2 and hand every other ID to HelperImpl. Each reference has its own bit in ALL_FLAGS, so its
 * set-state is independent of whether its value is null.
 */
package com.ibm.team.repository.service.internal.dto.impl;

import com.ibm.team.repository.common.model.impl.HelperImpl;
import com.ibm.team.repository.service.internal.dto.ComponentExtensionServiceConfigDTO;
import com.ibm.team.repository.service.internal.dto.DtoPackage;
import com.ibm.team.repository.service.internal.dto.ExtensionServiceDTO;
import com.ibm.team.repository.service.internal.dto.ServiceConfigurationDTO;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

public class ComponentExtensionServiceConfigDTOImpl extends
		HelperImpl implements ComponentExtensionServiceConfigDTO {
	/**
	 * All of the feature flags for this object.
	 *  
	 */
	protected int ALL_FLAGS = 0;

	/**
	 * The cached value of the 'Service' reference
	 *  
	 */
	protected ExtensionServiceDTO service;

	/**
	 * The cached value of the 'Config' reference
	 *  
	 */
	protected ServiceConfigurationDTO config;

	protected ComponentExtensionServiceConfigDTOImpl() {
		super();
	}

	protected EClass eStaticClass() {
		return DtoPackage.Literals.COMPONENT_EXTENSION_SERVICE_CONFIG_DTO;
	}

	/**
	 * @return the 'Service' feature
	 *  
	 */
	public ExtensionServiceDTO getService() {
		// Resolving the proxy overwrites the cached field, so the resolved object is returned
		// directly on later calls.
		if (service != null && ((EObject) service).eIsProxy()) {
			InternalEObject oldService = (InternalEObject) service;
			service = (ExtensionServiceDTO) eResolveProxy(oldService);
			// RESOLVE is sent only when resolution yielded a different object and someone is
			// listening; an unresolved proxy is returned as is.
			if (service != oldService) {
				if (eNotificationRequired())
					eNotify(new ENotificationImpl(this, Notification.RESOLVE,
							1 + EOFFSET_CORRECTION, oldService, service));
			}
		}
		return service;
	}

	/**
	 * @return the service without resolving the proxy
	 *  
	 */
	public ExtensionServiceDTO basicGetService() {
		// This returns the field without resolving it, so it may be a proxy; eGet uses it when
		// resolve is false.
		return service;
	}

	/**
	 * Sets the new 'Service' feature
	 *  
	 */
	public void setService(ExtensionServiceDTO newService) {
		ExtensionServiceDTO oldService = service;
		service = newService;
		// The old flag is captured before being raised so the SET notification can say whether the
		// feature went from unset to set.
		boolean oldServiceESet = (ALL_FLAGS & SERVICE_ESETFLAG) != 0;
		// The Service bit has value 2 and the Config bit has value 4. After setService alone
		// ALL_FLAGS is 2, and after both setters it is 6. Passing null here still leaves the
		// feature marked set.
		ALL_FLAGS |= SERVICE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET,
					1 + EOFFSET_CORRECTION, oldService, service,
					!oldServiceESet));
	}

	/**
	 * Unsets the 'Service' feature
	 *  
	 */
	public void unsetService() {
		ExtensionServiceDTO oldService = service;
		// Unsetting clears both the value and the bit; the notification carries whether the
		// feature had been set beforehand.
		boolean oldServiceESet = (ALL_FLAGS & SERVICE_ESETFLAG) != 0;
		service = null;
		ALL_FLAGS &= ~SERVICE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET,
					1 + EOFFSET_CORRECTION, oldService, null,
					oldServiceESet));
	}

	/**
	 * Return whether <em>Service</em> is considered to be set.
	 *  
	 */
	public boolean isSetService() {
		if ((ALL_FLAGS & SERVICE_ESETFLAG) != 0)
			return true;
		return false;
	}

	/**
	 * @return the 'Config' feature
	 *  
	 */
	public ServiceConfigurationDTO getConfig() {
		if (config != null && ((EObject) config).eIsProxy()) {
			InternalEObject oldConfig = (InternalEObject) config;
			// The same resolve-and-cache step as getService, reported under local feature 2.
			config = (ServiceConfigurationDTO) eResolveProxy(oldConfig);
			if (config != oldConfig) {
				if (eNotificationRequired())
					eNotify(new ENotificationImpl(this, Notification.RESOLVE,
							2 + EOFFSET_CORRECTION, oldConfig, config));
			}
		}
		return config;
	}

	/**
	 * @return the config without resolving the proxy
	 *  
	 */
	public ServiceConfigurationDTO basicGetConfig() {
		return config;
	}

	/**
	 * Sets the new 'Config' feature
	 *  
	 */
	public void setConfig(ServiceConfigurationDTO newConfig) {
		ServiceConfigurationDTO oldConfig = config;
		config = newConfig;
		boolean oldConfigESet = (ALL_FLAGS & CONFIG_ESETFLAG) != 0;
		ALL_FLAGS |= CONFIG_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET,
					2 + EOFFSET_CORRECTION, oldConfig, config,
					!oldConfigESet));
	}

	/**
	 * Unsets the 'Config' feature
	 *  
	 */
	public void unsetConfig() {
		ServiceConfigurationDTO oldConfig = config;
		// If the feature was already unset, listeners still receive UNSET, with false for the
		// set-state change.
		boolean oldConfigESet = (ALL_FLAGS & CONFIG_ESETFLAG) != 0;
		config = null;
		ALL_FLAGS &= ~CONFIG_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET,
					2 + EOFFSET_CORRECTION, oldConfig, null,
					oldConfigESet));
	}

	/**
	 * Return whether <em>Config</em> is considered to be set.
	 *  
	 */
	public boolean isSetConfig() {
		if ((ALL_FLAGS & CONFIG_ESETFLAG) != 0)
			return true;
		return false;
	}

	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		// Subtracting the offset maps the absolute feature ID to 1 for Service or 2 for Config.
		// For example, an offset of 3 turns an incoming 4 into case 1.
		switch (featureID - EOFFSET_CORRECTION) {
		case 1:
			if (resolve)
				return getService();
			return basicGetService();
		case 2:
			if (resolve)
				return getConfig();
			return basicGetConfig();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	public void eSet(int featureID, Object newValue) {
		// The value is cast to the reference type, so an object of the wrong type fails here with
		// a ClassCastException.
		switch (featureID - EOFFSET_CORRECTION) {
		case 1:
			setService((ExtensionServiceDTO) newValue);
			return;
		case 2:
			setConfig((ServiceConfigurationDTO) newValue);
			return;
		}
		super.eSet(featureID, newValue);
	}

	public void eUnset(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
		case 1:
			unsetService();
			return;
		case 2:
			unsetConfig();
			return;
		}
		super.eUnset(featureID);

	}

	public boolean eIsSet(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
		case 1:
			return isSetService();
		case 2:
			return isSetConfig();
		}
		return super.eIsSet(featureID);

	}

	public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass) {
		if (baseClass == ComponentExtensionServiceConfigDTO.class) {
			// Translates an ID declared against the ComponentExtensionServiceConfigDTO interface
			// into this class's ID. The same offset applies on both sides, so IDs 1 and 2 map to
			// themselves, and anything else yields -1.
			switch (baseFeatureID - EOFFSET_CORRECTION) {
			case 1:
				return 1 + EOFFSET_CORRECTION;
			case 2:
				return 2 + EOFFSET_CORRECTION;
			default:
				return -1;
			}
		}
		// IDs based on other classes are translated by the superclass.
		return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
	}

	/**
	 * The offset correction
	 *  
	 */
	private final static int EOFFSET_CORRECTION = DtoPackage.Literals.COMPONENT_EXTENSION_SERVICE_CONFIG_DTO
			.getFeatureID(DtoPackage.Literals.COMPONENT_EXTENSION_SERVICE_CONFIG_DTO__SERVICE)
			- 1;

	/**
	 * The offset of the flag representing
	 * 		whether the 'Service' feature has been set.
	 *  
	 */
	protected static final int SERVICE_ESETFLAG = 1 << 1;

	/**
	 * The offset of the flag representing
	 * 		whether the 'Config' feature has been set.
	 *  
	 */
	protected static final int CONFIG_ESETFLAG = 1 << 2;

}
