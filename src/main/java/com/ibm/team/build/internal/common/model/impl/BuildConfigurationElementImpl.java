/*
 * Stores one build configuration element: six attributes in fields and its configuration
 * properties in a containment list. Each attribute has a bit in eSetFlags. The setter turns the
 * bit on, and the unset method restores the default and turns it off, so isSet tells a stored
 * value from the default even when both are null or false. Setters and unsetters send EMF
 * notifications when listeners need them. The generic eGet, eSet, eUnset and eIsSet switch on the
 * BuildPackage feature ID to reach the typed methods, and pass any other ID to HelperImpl.
 */
package com.ibm.team.build.internal.common.model.impl;

import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.util.EObjectContainmentEList;
import org.eclipse.emf.ecore.util.InternalEList;

import com.ibm.team.build.common.model.BuildPhase;
import com.ibm.team.build.common.model.IConfigurationProperty;
import com.ibm.team.build.internal.common.model.BuildConfigurationElement;
import com.ibm.team.build.internal.common.model.BuildPackage;
import com.ibm.team.repository.common.model.impl.HelperImpl;

/**
 * A configuration element, with its features kept in fields; it contains its properties.
 */
public class BuildConfigurationElementImpl extends HelperImpl implements BuildConfigurationElement {
	/** One bit a feature of this class: set while the feature holds a value. */
	private int eSetFlags = 0;

	/**
	 * All string and phase defaults are null, so the value alone cannot tell unset from set to
	 * null; the flag bits do that.
	 */
	protected static final String ELEMENT_ID_EDEFAULT = null;

	protected String elementId = ELEMENT_ID_EDEFAULT;

	/**
	 * Bits 0 to 5 of eSetFlags belong one each to the six attributes; the properties list keeps
	 * its own set state instead.
	 */
	private static final int ELEMENT_ID_ESETFLAG = 1 << 0;

	protected static final String NAME_EDEFAULT = null;

	protected String name = NAME_EDEFAULT;

	private static final int NAME_ESETFLAG = 1 << 1;

	protected static final String DESCRIPTION_EDEFAULT = null;

	protected String description = DESCRIPTION_EDEFAULT;

	private static final int DESCRIPTION_ESETFLAG = 1 << 2;

	protected static final BuildPhase BUILD_PHASE_EDEFAULT = null;

	protected BuildPhase buildPhase = BUILD_PHASE_EDEFAULT;

	private static final int BUILD_PHASE_ESETFLAG = 1 << 3;

	/**
	 * The only primitive attribute, defaulting to false, so its getter returns false both when
	 * unset and when explicitly set false.
	 */
	protected static final boolean VARIABLE_SUBSTITUTION_ALLOWED_EDEFAULT = false;

	protected boolean variableSubstitutionAllowed = VARIABLE_SUBSTITUTION_ALLOWED_EDEFAULT;

	private static final int VARIABLE_SUBSTITUTION_ALLOWED_ESETFLAG = 1 << 4;

	protected static final String LICENSE_ID_EDEFAULT = null;

	protected String licenseId = LICENSE_ID_EDEFAULT;

	private static final int LICENSE_ID_ESETFLAG = 1 << 5;

	/**
	 * Null until getConfigurationProperties first runs; the unset and isSet methods check for null
	 * before casting.
	 */
	protected EList<IConfigurationProperty> configurationProperties;

	/**
	 * Protected: only subclasses and classes of this package can create instances.
	 */
	protected BuildConfigurationElementImpl() {
		super();
	}

	/**
	 * Gives the metaclass that EMF reflection uses for this object.
	 */
	@Override
	protected EClass eStaticClass() {
		return BuildPackage.Literals.BUILD_CONFIGURATION_ELEMENT;
	}

	public String getElementId() {
		return elementId;
	}

	/**
	 * The old value and old flag are read before the bit is set so the notification can report
	 * both; its last argument is true only when this call moved the feature from unset to set.
	 * Example: on a new element setElementId("x") sends SET with old null, new "x" and true, and a
	 * second call sends false. Setting null still turns the bit on.
	 */
	public void setElementId(String newValue) {
		String old = elementId;
		elementId = newValue;
		boolean oldESet = (eSetFlags & ELEMENT_ID_ESETFLAG) != 0;
		eSetFlags |= ELEMENT_ID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, BuildPackage.BUILD_CONFIGURATION_ELEMENT__ELEMENT_ID, old, elementId, !oldESet));
	}

	/**
	 * Restores null and clears bit 0; it notifies even when the feature was already unset, then
	 * passing false as the old set state.
	 */
	public void unsetElementId() {
		String old = elementId;
		boolean oldESet = (eSetFlags & ELEMENT_ID_ESETFLAG) != 0;
		elementId = ELEMENT_ID_EDEFAULT;
		eSetFlags &= ~ELEMENT_ID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, BuildPackage.BUILD_CONFIGURATION_ELEMENT__ELEMENT_ID, old, ELEMENT_ID_EDEFAULT, oldESet));
	}

	public boolean isSetElementId() {
		return (eSetFlags & ELEMENT_ID_ESETFLAG) != 0;
	}

	public String getName() {
		return name;
	}

	/**
	 * Same pattern as the element ID, using bit 1 (value 2).
	 */
	public void setName(String newValue) {
		String old = name;
		name = newValue;
		boolean oldESet = (eSetFlags & NAME_ESETFLAG) != 0;
		eSetFlags |= NAME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, BuildPackage.BUILD_CONFIGURATION_ELEMENT__NAME, old, name, !oldESet));
	}

	public void unsetName() {
		String old = name;
		boolean oldESet = (eSetFlags & NAME_ESETFLAG) != 0;
		name = NAME_EDEFAULT;
		eSetFlags &= ~NAME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, BuildPackage.BUILD_CONFIGURATION_ELEMENT__NAME, old, NAME_EDEFAULT, oldESet));
	}

	public boolean isSetName() {
		return (eSetFlags & NAME_ESETFLAG) != 0;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String newValue) {
		String old = description;
		description = newValue;
		boolean oldESet = (eSetFlags & DESCRIPTION_ESETFLAG) != 0;
		eSetFlags |= DESCRIPTION_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, BuildPackage.BUILD_CONFIGURATION_ELEMENT__DESCRIPTION, old, description, !oldESet));
	}

	public void unsetDescription() {
		String old = description;
		boolean oldESet = (eSetFlags & DESCRIPTION_ESETFLAG) != 0;
		description = DESCRIPTION_EDEFAULT;
		eSetFlags &= ~DESCRIPTION_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, BuildPackage.BUILD_CONFIGURATION_ELEMENT__DESCRIPTION, old, DESCRIPTION_EDEFAULT, oldESet));
	}

	public boolean isSetDescription() {
		return (eSetFlags & DESCRIPTION_ESETFLAG) != 0;
	}

	public BuildPhase getBuildPhase() {
		return buildPhase;
	}

	/**
	 * Same pattern with bit 3 (value 8); a null phase passed here still counts as set.
	 */
	public void setBuildPhase(BuildPhase newValue) {
		BuildPhase old = buildPhase;
		buildPhase = newValue;
		boolean oldESet = (eSetFlags & BUILD_PHASE_ESETFLAG) != 0;
		eSetFlags |= BUILD_PHASE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, BuildPackage.BUILD_CONFIGURATION_ELEMENT__BUILD_PHASE, old, buildPhase, !oldESet));
	}

	public void unsetBuildPhase() {
		BuildPhase old = buildPhase;
		boolean oldESet = (eSetFlags & BUILD_PHASE_ESETFLAG) != 0;
		buildPhase = BUILD_PHASE_EDEFAULT;
		eSetFlags &= ~BUILD_PHASE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, BuildPackage.BUILD_CONFIGURATION_ELEMENT__BUILD_PHASE, old, BUILD_PHASE_EDEFAULT, oldESet));
	}

	public boolean isSetBuildPhase() {
		return (eSetFlags & BUILD_PHASE_ESETFLAG) != 0;
	}

	public boolean isVariableSubstitutionAllowed() {
		return variableSubstitutionAllowed;
	}

	/**
	 * The set bit lets isSetVariableSubstitutionAllowed tell an explicit false from the default;
	 * old and new values are boxed into the notification.
	 */
	public void setVariableSubstitutionAllowed(boolean newValue) {
		boolean old = variableSubstitutionAllowed;
		variableSubstitutionAllowed = newValue;
		boolean oldESet = (eSetFlags & VARIABLE_SUBSTITUTION_ALLOWED_ESETFLAG) != 0;
		eSetFlags |= VARIABLE_SUBSTITUTION_ALLOWED_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, BuildPackage.BUILD_CONFIGURATION_ELEMENT__VARIABLE_SUBSTITUTION_ALLOWED, old, variableSubstitutionAllowed, !oldESet));
	}

	/**
	 * Restores false and clears bit 4 (value 16).
	 */
	public void unsetVariableSubstitutionAllowed() {
		boolean old = variableSubstitutionAllowed;
		boolean oldESet = (eSetFlags & VARIABLE_SUBSTITUTION_ALLOWED_ESETFLAG) != 0;
		variableSubstitutionAllowed = VARIABLE_SUBSTITUTION_ALLOWED_EDEFAULT;
		eSetFlags &= ~VARIABLE_SUBSTITUTION_ALLOWED_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, BuildPackage.BUILD_CONFIGURATION_ELEMENT__VARIABLE_SUBSTITUTION_ALLOWED, old, VARIABLE_SUBSTITUTION_ALLOWED_EDEFAULT, oldESet));
	}

	public boolean isSetVariableSubstitutionAllowed() {
		return (eSetFlags & VARIABLE_SUBSTITUTION_ALLOWED_ESETFLAG) != 0;
	}

	public String getLicenseId() {
		return licenseId;
	}

	public void setLicenseId(String newValue) {
		String old = licenseId;
		licenseId = newValue;
		boolean oldESet = (eSetFlags & LICENSE_ID_ESETFLAG) != 0;
		eSetFlags |= LICENSE_ID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, BuildPackage.BUILD_CONFIGURATION_ELEMENT__LICENSE_ID, old, licenseId, !oldESet));
	}

	public void unsetLicenseId() {
		String old = licenseId;
		boolean oldESet = (eSetFlags & LICENSE_ID_ESETFLAG) != 0;
		licenseId = LICENSE_ID_EDEFAULT;
		eSetFlags &= ~LICENSE_ID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, BuildPackage.BUILD_CONFIGURATION_ELEMENT__LICENSE_ID, old, LICENSE_ID_EDEFAULT, oldESet));
	}

	public boolean isSetLicenseId() {
		return (eSetFlags & LICENSE_ID_ESETFLAG) != 0;
	}

	/**
	 * Builds the list lazily as an unsettable containment list, so adding a property makes this
	 * element its container and the list tracks its own set state. Its notifications carry this
	 * feature's ID. Later calls return the same list object.
	 */
	public List<IConfigurationProperty> getConfigurationProperties() {
		if (configurationProperties == null)
			configurationProperties = new EObjectContainmentEList.Unsettable<IConfigurationProperty>(IConfigurationProperty.class, this, BuildPackage.BUILD_CONFIGURATION_ELEMENT__CONFIGURATION_PROPERTIES);
		return configurationProperties;
	}

	/**
	 * Never creates the list; if it exists, unset empties it and marks it unset.
	 */
	public void unsetConfigurationProperties() {
		if (configurationProperties != null) ((EObjectContainmentEList.Unsettable<?>) configurationProperties).unset();
	}

	/**
	 * False while the list has not been created; calling the getter alone does not make it set,
	 * but a change to the list does.
	 */
	public boolean isSetConfigurationProperties() {
		return configurationProperties != null && ((EObjectContainmentEList.Unsettable<?>) configurationProperties).isSet();
	}

	/**
	 * Scans in list order and returns the first property whose name equals the argument, or null
	 * if none does. Properties with a null name are skipped, and a null argument matches nothing.
	 * Calling it creates the list if needed.
	 */
	public IConfigurationProperty getConfigurationProperty(String name) {
		for (IConfigurationProperty property : getConfigurationProperties()) {
			if (property.getName() != null && property.getName().equals(name))
				return property;
		}
		return null;
	}

	/**
	 * When a contained property is detached from the other side, basicRemove takes it out of the
	 * list without calling back to the property; other IDs go to the supertype.
	 */
	@Override
	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		switch (featureID) {
		case BuildPackage.BUILD_CONFIGURATION_ELEMENT__CONFIGURATION_PROPERTIES:
			return ((InternalEList<?>) getConfigurationProperties()).basicRemove(otherEnd, msgs);
		}
		return super.eInverseRemove(otherEnd, featureID, msgs);
	}

	/**
	 * Dispatches on the feature ID; the boolean comes back boxed, and resolve and coreType only
	 * matter for inherited features passed on to the supertype.
	 */
	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
		case BuildPackage.BUILD_CONFIGURATION_ELEMENT__ELEMENT_ID:
			return getElementId();
		case BuildPackage.BUILD_CONFIGURATION_ELEMENT__NAME:
			return getName();
		case BuildPackage.BUILD_CONFIGURATION_ELEMENT__DESCRIPTION:
			return getDescription();
		case BuildPackage.BUILD_CONFIGURATION_ELEMENT__BUILD_PHASE:
			return getBuildPhase();
		case BuildPackage.BUILD_CONFIGURATION_ELEMENT__VARIABLE_SUBSTITUTION_ALLOWED:
			return isVariableSubstitutionAllowed();
		case BuildPackage.BUILD_CONFIGURATION_ELEMENT__LICENSE_ID:
			return getLicenseId();
		case BuildPackage.BUILD_CONFIGURATION_ELEMENT__CONFIGURATION_PROPERTIES:
			return getConfigurationProperties();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	/**
	 * The casts are unchecked, so newValue must match the feature's type; the boolean feature
	 * needs a non-null Boolean, since null fails when unboxed.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
		case BuildPackage.BUILD_CONFIGURATION_ELEMENT__ELEMENT_ID:
			setElementId((String) newValue);
			return;
		case BuildPackage.BUILD_CONFIGURATION_ELEMENT__NAME:
			setName((String) newValue);
			return;
		case BuildPackage.BUILD_CONFIGURATION_ELEMENT__DESCRIPTION:
			setDescription((String) newValue);
			return;
		case BuildPackage.BUILD_CONFIGURATION_ELEMENT__BUILD_PHASE:
			setBuildPhase((BuildPhase) newValue);
			return;
		case BuildPackage.BUILD_CONFIGURATION_ELEMENT__VARIABLE_SUBSTITUTION_ALLOWED:
			setVariableSubstitutionAllowed((Boolean) newValue);
			return;
		case BuildPackage.BUILD_CONFIGURATION_ELEMENT__LICENSE_ID:
			setLicenseId((String) newValue);
			return;
		// Replaces the contents: clear takes the old properties out of this element, then addAll
		// adds those of the given collection in its order.
		case BuildPackage.BUILD_CONFIGURATION_ELEMENT__CONFIGURATION_PROPERTIES:
			getConfigurationProperties().clear();
			getConfigurationProperties().addAll((Collection<? extends IConfigurationProperty>) newValue);
			return;
		}
		super.eSet(featureID, newValue);
	}

	/**
	 * Each case calls the typed unset method, so defaults and notifications follow the same rules
	 * as the direct calls.
	 */
	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
		case BuildPackage.BUILD_CONFIGURATION_ELEMENT__ELEMENT_ID:
			unsetElementId();
			return;
		case BuildPackage.BUILD_CONFIGURATION_ELEMENT__NAME:
			unsetName();
			return;
		case BuildPackage.BUILD_CONFIGURATION_ELEMENT__DESCRIPTION:
			unsetDescription();
			return;
		case BuildPackage.BUILD_CONFIGURATION_ELEMENT__BUILD_PHASE:
			unsetBuildPhase();
			return;
		case BuildPackage.BUILD_CONFIGURATION_ELEMENT__VARIABLE_SUBSTITUTION_ALLOWED:
			unsetVariableSubstitutionAllowed();
			return;
		case BuildPackage.BUILD_CONFIGURATION_ELEMENT__LICENSE_ID:
			unsetLicenseId();
			return;
		case BuildPackage.BUILD_CONFIGURATION_ELEMENT__CONFIGURATION_PROPERTIES:
			unsetConfigurationProperties();
			return;
		}
		super.eUnset(featureID);
	}

	/**
	 * Reports the set bits, and for the list its own set state, rather than whether a value
	 * differs from its default.
	 */
	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
		case BuildPackage.BUILD_CONFIGURATION_ELEMENT__ELEMENT_ID:
			return isSetElementId();
		case BuildPackage.BUILD_CONFIGURATION_ELEMENT__NAME:
			return isSetName();
		case BuildPackage.BUILD_CONFIGURATION_ELEMENT__DESCRIPTION:
			return isSetDescription();
		case BuildPackage.BUILD_CONFIGURATION_ELEMENT__BUILD_PHASE:
			return isSetBuildPhase();
		case BuildPackage.BUILD_CONFIGURATION_ELEMENT__VARIABLE_SUBSTITUTION_ALLOWED:
			return isSetVariableSubstitutionAllowed();
		case BuildPackage.BUILD_CONFIGURATION_ELEMENT__LICENSE_ID:
			return isSetLicenseId();
		case BuildPackage.BUILD_CONFIGURATION_ELEMENT__CONFIGURATION_PROPERTIES:
			return isSetConfigurationProperties();
		}
		return super.eIsSet(featureID);
	}

	@Override
	public String toString() {
		// A proxy prints only what the supertype prints.
		if (eIsProxy()) return super.toString();
		// Each attribute prints its value when its bit is set and <unset> otherwise, so a value
		// explicitly set to null prints as null; the properties list is not printed. Example: with
		// only name set to "compile" the text ends "(elementId: <unset>, name: compile,
		// description: <unset>, ...)".
		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (elementId: "); //$NON-NLS-1$
		if ((eSetFlags & ELEMENT_ID_ESETFLAG) != 0) result.append(elementId); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", name: "); //$NON-NLS-1$
		if ((eSetFlags & NAME_ESETFLAG) != 0) result.append(name); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", description: "); //$NON-NLS-1$
		if ((eSetFlags & DESCRIPTION_ESETFLAG) != 0) result.append(description); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", buildPhase: "); //$NON-NLS-1$
		if ((eSetFlags & BUILD_PHASE_ESETFLAG) != 0) result.append(buildPhase); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", variableSubstitutionAllowed: "); //$NON-NLS-1$
		if ((eSetFlags & VARIABLE_SUBSTITUTION_ALLOWED_ESETFLAG) != 0) result.append(variableSubstitutionAllowed); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", licenseId: "); //$NON-NLS-1$
		if ((eSetFlags & LICENSE_ID_ESETFLAG) != 0) result.append(licenseId); else result.append("<unset>"); //$NON-NLS-1$
		result.append(')');
		return result.toString();
	}
}
