package com.ibm.team.repository.service.internal.globalconfiguration.GlobalConfigurationModel.impl;

import com.ibm.team.repository.common.model.impl.SimpleItemImpl;
import com.ibm.team.repository.service.globalconfiguration.model.IUriPair;
import com.ibm.team.repository.service.globalconfiguration.model.IUriPairHandle;
import com.ibm.team.repository.service.internal.globalconfiguration.GlobalConfigurationModel.GlobalConfigurationModelPackage;
import com.ibm.team.repository.service.internal.globalconfiguration.GlobalConfigurationModel.UriPair;
import com.ibm.team.repository.service.internal.globalconfiguration.GlobalConfigurationModel.UriPairHandle;

import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.util.EObjectResolvingEList;
import org.eclipse.emf.ecore.util.InternalEList;

/**
 * Holds five URI attributes and an unsettable list of child handles. Each attribute keeps its
 * value and a separate "set" bit in ALL_FLAGS, so being set to null is different from being unset.
 */
public class UriPairImpl extends SimpleItemImpl implements UriPair {
	/**
	 * Shift between the feature IDs used in this class (starting at 17 for
	 * ComponentURI) and the actual feature IDs of the URI_PAIR class.
	 * This class contributes:
	 * 	- ComponentURI
	 * 	- ConfigurationURI
	 * 	- OverriddenConfigurationURI
	 * 	- Children
	 * 	- ProjectAreaURI
	 * 	- OslcServiceProviderURI
	 */
	private static final int EOFFSET_CORRECTION = GlobalConfigurationModelPackage.Literals.URI_PAIR.getFeatureID(GlobalConfigurationModelPackage.Literals.URI_PAIR__COMPONENT_URI) - 17
;

	/**
	 * The default value of the '{@link #getComponentURI() <em>Component URI</em>}' attribute.
	 * @see #isSetComponentURI()
	 * @see #getComponentURI()
	 * @see #setComponentURI(String)
	 * @see #unsetComponentURI()
	 */
	protected static final String COMPONENT_URI_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getComponentURI() <em>Component URI</em>}' attribute.
	 * @see #isSetComponentURI()
	 * @see #getComponentURI()
	 * @see #setComponentURI(String)
	 * @see #unsetComponentURI()
	 */
	protected String componentURI = COMPONENT_URI_EDEFAULT;

	/**
	 * The bit in ALL_FLAGS that is set once the Component URI attribute has been set.
	 */
	protected static final int COMPONENT_URI_ESETFLAG = 1<<11;

	/**
	 * The default value of the '{@link #getConfigurationURI() <em>Configuration URI</em>}' attribute.
	 * @see #isSetConfigurationURI()
	 * @see #getConfigurationURI()
	 * @see #setConfigurationURI(String)
	 * @see #unsetConfigurationURI()
	 */
	protected static final String CONFIGURATION_URI_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getConfigurationURI() <em>Configuration URI</em>}' attribute.
	 * @see #isSetConfigurationURI()
	 * @see #getConfigurationURI()
	 * @see #setConfigurationURI(String)
	 * @see #unsetConfigurationURI()
	 */
	protected String configurationURI = CONFIGURATION_URI_EDEFAULT;

	/**
	 * The bit in ALL_FLAGS that is set once the Configuration URI attribute has been set.
	 */
	protected static final int CONFIGURATION_URI_ESETFLAG = 1<<12;

	/**
	 * The default value of the '{@link #getOverriddenConfigurationURI() <em>Overridden Configuration URI</em>}' attribute.
	 * @see #isSetOverriddenConfigurationURI()
	 * @see #getOverriddenConfigurationURI()
	 * @see #setOverriddenConfigurationURI(String)
	 * @see #unsetOverriddenConfigurationURI()
	 */
	protected static final String OVERRIDDEN_CONFIGURATION_URI_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getOverriddenConfigurationURI() <em>Overridden Configuration URI</em>}' attribute.
	 * @see #isSetOverriddenConfigurationURI()
	 * @see #getOverriddenConfigurationURI()
	 * @see #setOverriddenConfigurationURI(String)
	 * @see #unsetOverriddenConfigurationURI()
	 */
	protected String overriddenConfigurationURI = OVERRIDDEN_CONFIGURATION_URI_EDEFAULT;

	/**
	 * The bit in ALL_FLAGS that is set once the Overridden Configuration URI attribute has been set.
	 */
	protected static final int OVERRIDDEN_CONFIGURATION_URI_ESETFLAG = 1<<13;

	/**
	 * The cached value of the '{@link #getChildren() <em>Children</em>}' reference list.
	 * @see #getChildren()
	 */
	protected EList children;

	/**
	 * The default value of the '{@link #getProjectAreaURI() <em>Project Area URI</em>}' attribute.
	 * @see #isSetProjectAreaURI()
	 * @see #getProjectAreaURI()
	 * @see #setProjectAreaURI(String)
	 * @see #unsetProjectAreaURI()
	 */
	protected static final String PROJECT_AREA_URI_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getProjectAreaURI() <em>Project Area URI</em>}' attribute.
	 * @see #isSetProjectAreaURI()
	 * @see #getProjectAreaURI()
	 * @see #setProjectAreaURI(String)
	 * @see #unsetProjectAreaURI()
	 */
	protected String projectAreaURI = PROJECT_AREA_URI_EDEFAULT;

	/**
	 * The bit in ALL_FLAGS that is set once the Project Area URI attribute has been set.
	 */
	protected static final int PROJECT_AREA_URI_ESETFLAG = 1<<14;

	/**
	 * The default value of the '{@link #getOslcServiceProviderURI() <em>Oslc Service Provider URI</em>}' attribute.
	 * @see #isSetOslcServiceProviderURI()
	 * @see #getOslcServiceProviderURI()
	 * @see #setOslcServiceProviderURI(String)
	 * @see #unsetOslcServiceProviderURI()
	 */
	protected static final String OSLC_SERVICE_PROVIDER_URI_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getOslcServiceProviderURI() <em>Oslc Service Provider URI</em>}' attribute.
	 * @see #isSetOslcServiceProviderURI()
	 * @see #getOslcServiceProviderURI()
	 * @see #setOslcServiceProviderURI(String)
	 * @see #unsetOslcServiceProviderURI()
	 */
	protected String oslcServiceProviderURI = OSLC_SERVICE_PROVIDER_URI_EDEFAULT;

	/**
	 * The bit in ALL_FLAGS that is set once the Oslc Service Provider URI attribute has been set.
	 */
	protected static final int OSLC_SERVICE_PROVIDER_URI_ESETFLAG = 1<<15;

    /**
     * The cached ESetFlags.
     */
	protected int ALL_FLAGS = 0;

    protected UriPairImpl() {
		super();
    }

	/**
	 * EOFFSET_CORRECTION is computed against this same URI_PAIR class, so both must refer to one
	 * EClass.
	 */
	protected EClass eStaticClass() {
		return GlobalConfigurationModelPackage.Literals.URI_PAIR;
	}

	public String getComponentURI() {
		return componentURI;
	}

	/**
	 * The old "set" bit is read before it is raised, so the notification's last argument is true
	 * only on the first set after construction or an unset. Setting the same value again still
	 * marks the attribute set and still notifies.
	 */
	public void setComponentURI(String newComponentURI) {
		String oldComponentURI = componentURI;
		componentURI = newComponentURI;
		boolean oldComponentURIESet = (ALL_FLAGS & COMPONENT_URI_ESETFLAG) != 0;
		ALL_FLAGS |= COMPONENT_URI_ESETFLAG;
		// Local ID 17 plus EOFFSET_CORRECTION gives the real URI_PAIR feature ID. For example, if
		// the package numbers COMPONENT_URI as 20, the correction is 3 and listeners receive 20.
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 17 + EOFFSET_CORRECTION, oldComponentURI, componentURI, !oldComponentURIESet));
	}

	/**
	 * The old value and old "set" bit are captured before both are reset, so the UNSET
	 * notification reports what was there. Unsetting an already unset attribute changes nothing
	 * but still notifies, with false as its last argument.
	 */
	public void unsetComponentURI() {
		String oldComponentURI = componentURI;
		boolean oldComponentURIESet = (ALL_FLAGS & COMPONENT_URI_ESETFLAG) != 0;
		componentURI = COMPONENT_URI_EDEFAULT;
		ALL_FLAGS &= ~COMPONENT_URI_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 17 + EOFFSET_CORRECTION, oldComponentURI, COMPONENT_URI_EDEFAULT, oldComponentURIESet));
	}

	/**
	 * Reads only the flag bit, so a value explicitly set to null still counts as set.
	 */
	public boolean isSetComponentURI() {
		if((ALL_FLAGS & COMPONENT_URI_ESETFLAG) != 0) return true;
		return false;
	}

	public String getConfigurationURI() {
		return configurationURI;
	}

	public void setConfigurationURI(String newConfigurationURI) {
		String oldConfigurationURI = configurationURI;
		configurationURI = newConfigurationURI;
		boolean oldConfigurationURIESet = (ALL_FLAGS & CONFIGURATION_URI_ESETFLAG) != 0;
		ALL_FLAGS |= CONFIGURATION_URI_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 18 + EOFFSET_CORRECTION, oldConfigurationURI, configurationURI, !oldConfigurationURIESet));
	}

	public void unsetConfigurationURI() {
		String oldConfigurationURI = configurationURI;
		boolean oldConfigurationURIESet = (ALL_FLAGS & CONFIGURATION_URI_ESETFLAG) != 0;
		configurationURI = CONFIGURATION_URI_EDEFAULT;
		ALL_FLAGS &= ~CONFIGURATION_URI_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 18 + EOFFSET_CORRECTION, oldConfigurationURI, CONFIGURATION_URI_EDEFAULT, oldConfigurationURIESet));
	}

	public boolean isSetConfigurationURI() {
		if((ALL_FLAGS & CONFIGURATION_URI_ESETFLAG) != 0) return true;
		return false;
	}

	public String getOverriddenConfigurationURI() {
		return overriddenConfigurationURI;
	}

	public void setOverriddenConfigurationURI(String newOverriddenConfigurationURI) {
		String oldOverriddenConfigurationURI = overriddenConfigurationURI;
		overriddenConfigurationURI = newOverriddenConfigurationURI;
		boolean oldOverriddenConfigurationURIESet = (ALL_FLAGS & OVERRIDDEN_CONFIGURATION_URI_ESETFLAG) != 0;
		ALL_FLAGS |= OVERRIDDEN_CONFIGURATION_URI_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 19 + EOFFSET_CORRECTION, oldOverriddenConfigurationURI, overriddenConfigurationURI, !oldOverriddenConfigurationURIESet));
	}

	public void unsetOverriddenConfigurationURI() {
		String oldOverriddenConfigurationURI = overriddenConfigurationURI;
		boolean oldOverriddenConfigurationURIESet = (ALL_FLAGS & OVERRIDDEN_CONFIGURATION_URI_ESETFLAG) != 0;
		overriddenConfigurationURI = OVERRIDDEN_CONFIGURATION_URI_EDEFAULT;
		ALL_FLAGS &= ~OVERRIDDEN_CONFIGURATION_URI_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 19 + EOFFSET_CORRECTION, oldOverriddenConfigurationURI, OVERRIDDEN_CONFIGURATION_URI_EDEFAULT, oldOverriddenConfigurationURIESet));
	}

	public boolean isSetOverriddenConfigurationURI() {
		if((ALL_FLAGS & OVERRIDDEN_CONFIGURATION_URI_ESETFLAG) != 0) return true;
		return false;
	}

	/**
	 * The list is created lazily on first access, so it stays null until something reads or writes
	 * children. It accepts only IUriPairHandle elements and reports changes under feature 20 plus
	 * EOFFSET_CORRECTION.
	 */
	public List getChildren() {
		if(children == null) {
			children = new EObjectResolvingEList.Unsettable(IUriPairHandle.class, this, 20 + EOFFSET_CORRECTION);
		}
		return children;
	}

	/**
	 * Does nothing when the list has never been created, since there is nothing to unset.
	 */
	public void unsetChildren() {
		if(children != null) ((InternalEList.Unsettable)children).unset();
	}

	/**
	 * A list that was never created counts as unset. An empty list counts as set only if the list
	 * itself records a change.
	 */
	public boolean isSetChildren() {
		if(children != null && ((InternalEList.Unsettable)children).isSet()) return true;
		return false;
	}

	public String getProjectAreaURI() {
		return projectAreaURI;
	}

	public void setProjectAreaURI(String newProjectAreaURI) {
		String oldProjectAreaURI = projectAreaURI;
		projectAreaURI = newProjectAreaURI;
		boolean oldProjectAreaURIESet = (ALL_FLAGS & PROJECT_AREA_URI_ESETFLAG) != 0;
		ALL_FLAGS |= PROJECT_AREA_URI_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 21 + EOFFSET_CORRECTION, oldProjectAreaURI, projectAreaURI, !oldProjectAreaURIESet));
	}

	public void unsetProjectAreaURI() {
		String oldProjectAreaURI = projectAreaURI;
		boolean oldProjectAreaURIESet = (ALL_FLAGS & PROJECT_AREA_URI_ESETFLAG) != 0;
		projectAreaURI = PROJECT_AREA_URI_EDEFAULT;
		ALL_FLAGS &= ~PROJECT_AREA_URI_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 21 + EOFFSET_CORRECTION, oldProjectAreaURI, PROJECT_AREA_URI_EDEFAULT, oldProjectAreaURIESet));
	}

	public boolean isSetProjectAreaURI() {
		if((ALL_FLAGS & PROJECT_AREA_URI_ESETFLAG) != 0) return true;
		return false;
	}

	public String getOslcServiceProviderURI() {
		return oslcServiceProviderURI;
	}

	public void setOslcServiceProviderURI(String newOslcServiceProviderURI) {
		String oldOslcServiceProviderURI = oslcServiceProviderURI;
		oslcServiceProviderURI = newOslcServiceProviderURI;
		boolean oldOslcServiceProviderURIESet = (ALL_FLAGS & OSLC_SERVICE_PROVIDER_URI_ESETFLAG) != 0;
		ALL_FLAGS |= OSLC_SERVICE_PROVIDER_URI_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 22 + EOFFSET_CORRECTION, oldOslcServiceProviderURI, oslcServiceProviderURI, !oldOslcServiceProviderURIESet));
	}

	public void unsetOslcServiceProviderURI() {
		String oldOslcServiceProviderURI = oslcServiceProviderURI;
		boolean oldOslcServiceProviderURIESet = (ALL_FLAGS & OSLC_SERVICE_PROVIDER_URI_ESETFLAG) != 0;
		oslcServiceProviderURI = OSLC_SERVICE_PROVIDER_URI_EDEFAULT;
		ALL_FLAGS &= ~OSLC_SERVICE_PROVIDER_URI_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 22 + EOFFSET_CORRECTION, oldOslcServiceProviderURI, OSLC_SERVICE_PROVIDER_URI_EDEFAULT, oldOslcServiceProviderURIESet));
	}

	public boolean isSetOslcServiceProviderURI() {
		if((ALL_FLAGS & OSLC_SERVICE_PROVIDER_URI_ESETFLAG) != 0) return true;
		return false;
	}

	/**
	 * The incoming real feature ID is shifted back to the local 17..22 range before the switch.
	 * IDs outside that range go to the superclass unchanged.
	 */
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch(featureID - EOFFSET_CORRECTION) {
			case 17:
				return getComponentURI();
			case 18:
				return getConfigurationURI();
			case 19:
				return getOverriddenConfigurationURI();
			case 20:
				return getChildren();
			case 21:
				return getProjectAreaURI();
			case 22:
				return getOslcServiceProviderURI();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	/**
	 * Attribute values must be Strings and children values must be a Collection, or the cast
	 * throws ClassCastException.
	 */
	public void eSet(int featureID, Object newValue) {
		switch(featureID - EOFFSET_CORRECTION) {
			case 17:
				setComponentURI((String)newValue);
				return;
			case 18:
				setConfigurationURI((String)newValue);
				return;
			case 19:
				setOverriddenConfigurationURI((String)newValue);
				return;
			// The list is cleared before addAll. If newValue is this same list, it ends up empty.
			case 20:
				getChildren().clear();
				getChildren().addAll((Collection)newValue);
				return;
			case 21:
				setProjectAreaURI((String)newValue);
				return;
			case 22:
				setOslcServiceProviderURI((String)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	/**
	 * Each case goes through the matching unset method so flags and notifications stay consistent
	 * with a direct call.
	 */
	public void eUnset(int featureID) {
		switch(featureID - EOFFSET_CORRECTION) {
			case 17:
				unsetComponentURI();
				return;
			case 18:
				unsetConfigurationURI();
				return;
			case 19:
				unsetOverriddenConfigurationURI();
				return;
			case 20:
				unsetChildren();
				return;
			case 21:
				unsetProjectAreaURI();
				return;
			case 22:
				unsetOslcServiceProviderURI();
				return;
		}
		super.eUnset(featureID);
	}

	/**
	 * Answers from the "set" bits and the list state, not from whether the value is null.
	 */
	public boolean eIsSet(int featureID) {
		switch(featureID - EOFFSET_CORRECTION) {
			case 17:
				return isSetComponentURI();
			case 18:
				return isSetConfigurationURI();
			case 19:
				return isSetOverriddenConfigurationURI();
			case 20:
				return isSetChildren();
			case 21:
				return isSetProjectAreaURI();
			case 22:
				return isSetOslcServiceProviderURI();
		}
		return super.eIsSet(featureID);
	}

	/**
	 * Maps a feature ID seen from baseClass to this class's ID. The handle and IUriPair types
	 * contribute no features here, so every ID maps to -1.
	 */
	public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass) {
		if(baseClass == IUriPairHandle.class) {
			switch (baseFeatureID) {
				default: {
					return -1;
				}
			}
		}
		if(baseClass == UriPairHandle.class) {
			switch (baseFeatureID) {
				default: {
					return -1;
				}
			}
		}
		if(baseClass == IUriPair.class) {
			switch (baseFeatureID) {
				default: {
					return -1;
				}
			}
		}
		// IDs from UriPair map to themselves because this class numbers them the same way.
		// Anything outside 17..22 yields -1 rather than falling through to the superclass.
		if(baseClass == UriPair.class) {
			switch (baseFeatureID - EOFFSET_CORRECTION) {
				case 17: {
					return 17 + EOFFSET_CORRECTION;
				}
				case 18: {
					return 18 + EOFFSET_CORRECTION;
				}
				case 19: {
					return 19 + EOFFSET_CORRECTION;
				}
				case 20: {
					return 20 + EOFFSET_CORRECTION;
				}
				case 21: {
					return 21 + EOFFSET_CORRECTION;
				}
				case 22: {
					return 22 + EOFFSET_CORRECTION;
				}
				default: {
					return -1;
				}
			}
		}
		return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
	}

	/**
	 * A proxy prints only the superclass form, because its attribute fields are not meaningful.
	 */
	public String toString() {
		if(eIsProxy()) return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (componentURI: ");
		// Prints "<unset>" for an unset attribute. An attribute explicitly set to null prints as
		// "null", which keeps the two states apart. Children are not printed.
		if((ALL_FLAGS & COMPONENT_URI_ESETFLAG) != 0) result.append(componentURI);
		else result.append("<unset>");
		result.append(", configurationURI: ");
		if((ALL_FLAGS & CONFIGURATION_URI_ESETFLAG) != 0) result.append(configurationURI);
		else result.append("<unset>");
		result.append(", overriddenConfigurationURI: ");
		if((ALL_FLAGS & OVERRIDDEN_CONFIGURATION_URI_ESETFLAG) != 0) result.append(overriddenConfigurationURI);
		else result.append("<unset>");
		result.append(", projectAreaURI: ");
		if((ALL_FLAGS & PROJECT_AREA_URI_ESETFLAG) != 0) result.append(projectAreaURI);
		else result.append("<unset>");
		result.append(", oslcServiceProviderURI: ");
		if((ALL_FLAGS & OSLC_SERVICE_PROVIDER_URI_ESETFLAG) != 0) result.append(oslcServiceProviderURI);
		else result.append("<unset>");
		result.append(')');
		return result.toString();
	}

} //UriPairImpl
