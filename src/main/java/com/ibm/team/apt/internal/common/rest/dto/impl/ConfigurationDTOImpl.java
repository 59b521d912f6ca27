/*
 * Implements ConfigurationDTO on top of UIItemDTOImpl, adding five string features with feature
 * IDs 7 to 11 and a parameters list of PropertyDTO with ID 12. Each string feature keeps its value
 * in a field and its set state in one bit of ALL_FLAGS, so a feature set to null still counts as
 * set, while parameters keeps its set state inside the list. The typed accessors do the work; the
 * reflective eGet, eSet, eUnset and eIsSet switch on the feature ID to reach them and pass any
 * other ID to UIItemDTOImpl.
 */
package com.ibm.team.apt.internal.common.rest.dto.impl;

import com.ibm.team.apt.internal.common.rest.dto.ConfigurationDTO;
import com.ibm.team.apt.internal.common.rest.dto.PropertyDTO;
import com.ibm.team.apt.internal.common.rest.dto.RestPackage;
import com.ibm.team.apt.internal.common.rest.items.dto.impl.UIItemDTOImpl;

import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.util.EObjectResolvingEList;
import org.eclipse.emf.ecore.util.InternalEList;

/**
 * A configuration element sent to the web client. Its bits in ALL_FLAGS follow the seven of UIItemDTO
 * (7 to 11); subclasses in this package go on from 12.
 */
public class ConfigurationDTOImpl extends UIItemDTOImpl implements ConfigurationDTO {
	/**
	 * One bit a single-valued feature: set once the feature was given a value, even null.
	 */
	protected int ALL_FLAGS = 0;

	protected static final String ID_EDEFAULT = null;

	protected String id = ID_EDEFAULT;

	/**
	 * Bits 7 to 11 serve the five string features, and parameters has no bit. For example, after
	 * setId and setName, ALL_FLAGS is (1<<7)|(1<<8) = 384.
	 */
	protected static final int ID_ESETFLAG = 1 << 7;

	protected static final String NAME_EDEFAULT = null;

	protected String name = NAME_EDEFAULT;

	protected static final int NAME_ESETFLAG = 1 << 8;

	protected static final String DESCRIPTION_EDEFAULT = null;

	protected String description = DESCRIPTION_EDEFAULT;

	protected static final int DESCRIPTION_ESETFLAG = 1 << 9;

	protected static final String IMPLEMENTATION_EDEFAULT = null;

	protected String implementation = IMPLEMENTATION_EDEFAULT;

	protected static final int IMPLEMENTATION_ESETFLAG = 1 << 10;

	protected static final String DEPRECATED_EDEFAULT = null;

	protected String deprecated = DEPRECATED_EDEFAULT;

	protected static final int DEPRECATED_ESETFLAG = 1 << 11;

	/**
	 * Stays null until getParameters first runs; unsetParameters and isSetParameters test for null
	 * so they do not create the list.
	 */
	protected List parameters;

	/**
	 * Protected: outside this package, only subclasses can call it, and RestFactory declares
	 * createConfigurationDTO for other code.
	 */
	protected ConfigurationDTOImpl() {
		super();
	}

	/**
	 * Reads RestPackage.Literals, so the first call initializes Literals and, through it,
	 * RestPackage.eINSTANCE.
	 */
	protected EClass eStaticClass() {
		return RestPackage.Literals.CONFIGURATION_DTO;
	}

	public String getId() {
		return id;
	}

	public void setId(String newId) {
		String oldId = id;
		id = newId;
		// The old set state must be read before the flag is raised below, because it decides
		// whether the notification reports a change of set state.
		boolean oldIdESet = (ALL_FLAGS & ID_ESETFLAG) != 0;
		ALL_FLAGS |= ID_ESETFLAG;
		// The notification is built only when listeners need it, and its last argument is true
		// only on the first set. On a fresh object, setId("a") reports a set-state change and a
		// later setId("b") does not. setId(null) still raises the flag.
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 7, oldId, id, !oldIdESet));
	}

	public void unsetId() {
		String oldId = id;
		// Read before the flag is cleared, so the UNSET notification can say whether the feature
		// was set. Unsetting an id that is already unset still notifies, with that argument false.
		boolean oldIdESet = (ALL_FLAGS & ID_ESETFLAG) != 0;
		id = ID_EDEFAULT;
		ALL_FLAGS &= ~ID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 7, oldId, ID_EDEFAULT, oldIdESet));
	}

	/**
	 * Reports the flag, not the value: true after setId(null) and false after unsetId, even though
	 * getId returns null in both cases.
	 */
	public boolean isSetId() {
		return (ALL_FLAGS & ID_ESETFLAG) != 0;
	}

	public String getName() {
		return name;
	}

	/**
	 * Same steps as setId, using flag bit 8 and feature ID 8. The setters for description,
	 * implementation and deprecated differ only in field, bit and ID.
	 */
	public void setName(String newName) {
		String oldName = name;
		name = newName;
		boolean oldNameESet = (ALL_FLAGS & NAME_ESETFLAG) != 0;
		ALL_FLAGS |= NAME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 8, oldName, name, !oldNameESet));
	}

	public void unsetName() {
		String oldName = name;
		boolean oldNameESet = (ALL_FLAGS & NAME_ESETFLAG) != 0;
		name = NAME_EDEFAULT;
		ALL_FLAGS &= ~NAME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 8, oldName, NAME_EDEFAULT, oldNameESet));
	}

	public boolean isSetName() {
		return (ALL_FLAGS & NAME_ESETFLAG) != 0;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String newDescription) {
		String oldDescription = description;
		description = newDescription;
		boolean oldDescriptionESet = (ALL_FLAGS & DESCRIPTION_ESETFLAG) != 0;
		ALL_FLAGS |= DESCRIPTION_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 9, oldDescription, description, !oldDescriptionESet));
	}

	public void unsetDescription() {
		String oldDescription = description;
		boolean oldDescriptionESet = (ALL_FLAGS & DESCRIPTION_ESETFLAG) != 0;
		description = DESCRIPTION_EDEFAULT;
		ALL_FLAGS &= ~DESCRIPTION_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 9, oldDescription, DESCRIPTION_EDEFAULT, oldDescriptionESet));
	}

	public boolean isSetDescription() {
		return (ALL_FLAGS & DESCRIPTION_ESETFLAG) != 0;
	}

	public String getImplementation() {
		return implementation;
	}

	public void setImplementation(String newImplementation) {
		String oldImplementation = implementation;
		implementation = newImplementation;
		boolean oldImplementationESet = (ALL_FLAGS & IMPLEMENTATION_ESETFLAG) != 0;
		ALL_FLAGS |= IMPLEMENTATION_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 10, oldImplementation, implementation, !oldImplementationESet));
	}

	public void unsetImplementation() {
		String oldImplementation = implementation;
		boolean oldImplementationESet = (ALL_FLAGS & IMPLEMENTATION_ESETFLAG) != 0;
		implementation = IMPLEMENTATION_EDEFAULT;
		ALL_FLAGS &= ~IMPLEMENTATION_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 10, oldImplementation, IMPLEMENTATION_EDEFAULT, oldImplementationESet));
	}

	public boolean isSetImplementation() {
		return (ALL_FLAGS & IMPLEMENTATION_ESETFLAG) != 0;
	}

	public String getDeprecated() {
		return deprecated;
	}

	public void setDeprecated(String newDeprecated) {
		String oldDeprecated = deprecated;
		deprecated = newDeprecated;
		boolean oldDeprecatedESet = (ALL_FLAGS & DEPRECATED_ESETFLAG) != 0;
		ALL_FLAGS |= DEPRECATED_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 11, oldDeprecated, deprecated, !oldDeprecatedESet));
	}

	public void unsetDeprecated() {
		String oldDeprecated = deprecated;
		boolean oldDeprecatedESet = (ALL_FLAGS & DEPRECATED_ESETFLAG) != 0;
		deprecated = DEPRECATED_EDEFAULT;
		ALL_FLAGS &= ~DEPRECATED_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 11, oldDeprecated, DEPRECATED_EDEFAULT, oldDeprecatedESet));
	}

	public boolean isSetDeprecated() {
		return (ALL_FLAGS & DEPRECATED_ESETFLAG) != 0;
	}

	public List getParameters() {
		if (parameters == null) {
			// Non-containment list of PropertyDTO with feature ID 12: adding a PropertyDTO does
			// not make this object its container, and proxies are resolved when elements are read.
			// Its set state lives in the list itself.
			parameters = new EObjectResolvingEList.Unsettable(PropertyDTO.class, this, 12);
		}
		return parameters;
	}

	public void unsetParameters() {
		// If the list was never created there is nothing to unset, and isSetParameters already
		// reports false.
		if (parameters != null)
			((InternalEList.Unsettable) parameters).unset();
	}

	public boolean isSetParameters() {
		return parameters != null && ((InternalEList.Unsettable) parameters).isSet();
	}

	/**
	 * resolve and coreType are not used for features 7 to 12. Reading feature 12 creates the
	 * parameters list if it does not exist yet.
	 */
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case 7:
				return getId();
			case 8:
				return getName();
			case 9:
				return getDescription();
			case 10:
				return getImplementation();
			case 11:
				return getDeprecated();
			case 12:
				return getParameters();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	/**
	 * newValue is cast to the feature's type, so a value of the wrong type throws
	 * ClassCastException before any field changes.
	 */
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case 7:
				setId((String) newValue);
				return;
			case 8:
				setName((String) newValue);
				return;
			case 9:
				setDescription((String) newValue);
				return;
			case 10:
				setImplementation((String) newValue);
				return;
			case 11:
				setDeprecated((String) newValue);
				return;
			case 12:
				// Feature 12 is replaced, not merged: the existing parameters are cleared and the
				// given collection's elements are added in its order.
				getParameters().clear();
				getParameters().addAll((Collection) newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	public void eUnset(int featureID) {
		switch (featureID) {
			case 7:
				unsetId();
				return;
			case 8:
				unsetName();
				return;
			case 9:
				unsetDescription();
				return;
			case 10:
				unsetImplementation();
				return;
			case 11:
				unsetDeprecated();
				return;
			case 12:
				unsetParameters();
				return;
		}
		super.eUnset(featureID);
	}

	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case 7:
				return isSetId();
			case 8:
				return isSetName();
			case 9:
				return isSetDescription();
			case 10:
				return isSetImplementation();
			case 11:
				return isSetDeprecated();
			case 12:
				return isSetParameters();
		}
		return super.eIsSet(featureID);
	}

	public String toString() {
		// A proxy prints only the superclass text, without its feature values.
		if (eIsProxy())
			return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (id: "); //$NON-NLS-1$
		// Each string feature prints its value only if its flag is set, otherwise <unset>, and a
		// feature set to null prints null. Parameters are not printed. With only id set to "x",
		// the tail reads (id: x, name: <unset>, description: <unset>, implementation: <unset>,
		// deprecated: <unset>).
		if ((ALL_FLAGS & ID_ESETFLAG) != 0)
			result.append(id);
		else
			result.append("<unset>"); //$NON-NLS-1$
		result.append(", name: "); //$NON-NLS-1$
		if ((ALL_FLAGS & NAME_ESETFLAG) != 0)
			result.append(name);
		else
			result.append("<unset>"); //$NON-NLS-1$
		result.append(", description: "); //$NON-NLS-1$
		if ((ALL_FLAGS & DESCRIPTION_ESETFLAG) != 0)
			result.append(description);
		else
			result.append("<unset>"); //$NON-NLS-1$
		result.append(", implementation: "); //$NON-NLS-1$
		if ((ALL_FLAGS & IMPLEMENTATION_ESETFLAG) != 0)
			result.append(implementation);
		else
			result.append("<unset>"); //$NON-NLS-1$
		result.append(", deprecated: "); //$NON-NLS-1$
		if ((ALL_FLAGS & DEPRECATED_ESETFLAG) != 0)
			result.append(deprecated);
		else
			result.append("<unset>"); //$NON-NLS-1$
		result.append(')');
		return result.toString();
	}

}
