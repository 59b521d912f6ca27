/*
 * Implements an EMF model object that describes a report engine through three boolean attributes
 * and two string lists, each of which can be unset. Feature IDs 0 to 4 map to titleHidden,
 * exportValues, exportLabels, hasCustomParams and supportsArchived, and the reflective eGet, eSet,
 * eUnset and eIsSet methods route those IDs to the typed accessors. The three booleans share one
 * int: each has a value bit and a separate "set" bit, so an explicit false can be told apart from
 * never set. Each list is created on first access and tracks its own set state.
 */
package com.ibm.team.reports.common.internal.dto.impl;

import com.ibm.team.reports.common.internal.dto.DtoPackage;
import com.ibm.team.reports.common.internal.dto.ReportEngineDescriptorDTO;

import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;
import org.eclipse.emf.ecore.util.EDataTypeEList;
import org.eclipse.emf.ecore.util.InternalEList;

public class ReportEngineDescriptorDTOImpl extends EObjectImpl implements ReportEngineDescriptorDTO {
	// Bit field holding the boolean attribute values and whether each one is set
	protected int ALL_FLAGS = 0;
	protected static final boolean TITLE_HIDDEN_EDEFAULT = false;
	/**
	 * The value bit and set bit come in pairs: titleHidden uses bits 0 and 1, hasCustomParams bits
	 * 2 and 3, supportsArchived bits 4 and 5. For example, setTitleHidden(true) on a fresh object
	 * leaves ALL_FLAGS at 3.
	 */
	protected static final int TITLE_HIDDEN_EFLAG = 1 << 0;
	protected static final int TITLE_HIDDEN_ESETFLAG = 1 << 1;

	/**
	 * Stays null until getExportValues is first called, and null counts as unset.
	 */
	protected EList exportValues;

	protected EList exportLabels;

	protected static final boolean HAS_CUSTOM_PARAMS_EDEFAULT = false;
	protected static final int HAS_CUSTOM_PARAMS_EFLAG = 1 << 2;
	protected static final int HAS_CUSTOM_PARAMS_ESETFLAG = 1 << 3;

	protected static final boolean SUPPORTS_ARCHIVED_EDEFAULT = false;
	protected static final int SUPPORTS_ARCHIVED_EFLAG = 1 << 4;
	protected static final int SUPPORTS_ARCHIVED_ESETFLAG = 1 << 5;

	protected ReportEngineDescriptorDTOImpl() {
		super();
	}

	/**
	 * EMF reflection reads this metaclass literal, so the feature IDs used below must match its
	 * feature order.
	 */
	protected EClass eStaticClass() {
		return DtoPackage.Literals.REPORT_ENGINE_DESCRIPTOR_DTO;
	}

	public boolean isTitleHidden() {
		return (ALL_FLAGS & TITLE_HIDDEN_EFLAG) != 0;
	}

	public void setTitleHidden(boolean newTitleHidden) {
		// The old value is captured before the bit changes so the notification can carry both old
		// and new values.
		boolean oldTitleHidden = (ALL_FLAGS & TITLE_HIDDEN_EFLAG) != 0;
		if (newTitleHidden) ALL_FLAGS |= TITLE_HIDDEN_EFLAG; else ALL_FLAGS &= ~TITLE_HIDDEN_EFLAG;
		// The final notification argument is true only when this call moves the attribute from
		// unset to set.
		boolean oldTitleHiddenESet = (ALL_FLAGS & TITLE_HIDDEN_ESETFLAG) != 0;
		ALL_FLAGS |= TITLE_HIDDEN_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 0, oldTitleHidden, newTitleHidden, !oldTitleHiddenESet));
	}

	/**
	 * Clears both bits, so the getter returns the default false again. A notification is still
	 * sent when the attribute was already unset, with its set-change flag false.
	 */
	public void unsetTitleHidden() {
		boolean oldTitleHidden = (ALL_FLAGS & TITLE_HIDDEN_EFLAG) != 0;
		boolean oldTitleHiddenESet = (ALL_FLAGS & TITLE_HIDDEN_ESETFLAG) != 0;
		ALL_FLAGS &= ~TITLE_HIDDEN_EFLAG;
		ALL_FLAGS &= ~TITLE_HIDDEN_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 0, oldTitleHidden, TITLE_HIDDEN_EDEFAULT, oldTitleHiddenESet));
	}

	public boolean isSetTitleHidden() {
		return (ALL_FLAGS & TITLE_HIDDEN_ESETFLAG) != 0;
	}

	/**
	 * An Unsettable list stays set after any change, even if it ends up empty, until unset() is
	 * called. Feature ID 1 ties list notifications to this attribute.
	 */
	public List getExportValues() {
		if (exportValues == null) {
			exportValues = new EDataTypeEList.Unsettable(String.class, this, 1);
		}
		return exportValues;
	}

	public void unsetExportValues() {
		// Does nothing when the list was never created, because such a list already counts as
		// unset.
		if (exportValues != null) ((InternalEList.Unsettable)exportValues).unset();
	}

	public boolean isSetExportValues() {
		// Checks for null first so that asking about the set state does not create the list.
		return exportValues != null && ((InternalEList.Unsettable)exportValues).isSet();
	}

	public List getExportLabels() {
		if (exportLabels == null) {
			exportLabels = new EDataTypeEList.Unsettable(String.class, this, 2);
		}
		return exportLabels;
	}

	public void unsetExportLabels() {
		if (exportLabels != null) ((InternalEList.Unsettable)exportLabels).unset();
	}

	public boolean isSetExportLabels() {
		return exportLabels != null && ((InternalEList.Unsettable)exportLabels).isSet();
	}

	public boolean isHasCustomParams() {
		return (ALL_FLAGS & HAS_CUSTOM_PARAMS_EFLAG) != 0;
	}

	public void setHasCustomParams(boolean newHasCustomParams) {
		boolean oldHasCustomParams = (ALL_FLAGS & HAS_CUSTOM_PARAMS_EFLAG) != 0;
		if (newHasCustomParams) ALL_FLAGS |= HAS_CUSTOM_PARAMS_EFLAG; else ALL_FLAGS &= ~HAS_CUSTOM_PARAMS_EFLAG;
		boolean oldHasCustomParamsESet = (ALL_FLAGS & HAS_CUSTOM_PARAMS_ESETFLAG) != 0;
		ALL_FLAGS |= HAS_CUSTOM_PARAMS_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 3, oldHasCustomParams, newHasCustomParams, !oldHasCustomParamsESet));
	}

	public void unsetHasCustomParams() {
		boolean oldHasCustomParams = (ALL_FLAGS & HAS_CUSTOM_PARAMS_EFLAG) != 0;
		boolean oldHasCustomParamsESet = (ALL_FLAGS & HAS_CUSTOM_PARAMS_ESETFLAG) != 0;
		ALL_FLAGS &= ~HAS_CUSTOM_PARAMS_EFLAG;
		ALL_FLAGS &= ~HAS_CUSTOM_PARAMS_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 3, oldHasCustomParams, HAS_CUSTOM_PARAMS_EDEFAULT, oldHasCustomParamsESet));
	}

	public boolean isSetHasCustomParams() {
		return (ALL_FLAGS & HAS_CUSTOM_PARAMS_ESETFLAG) != 0;
	}

	public boolean isSupportsArchived() {
		return (ALL_FLAGS & SUPPORTS_ARCHIVED_EFLAG) != 0;
	}

	public void setSupportsArchived(boolean newSupportsArchived) {
		boolean oldSupportsArchived = (ALL_FLAGS & SUPPORTS_ARCHIVED_EFLAG) != 0;
		if (newSupportsArchived) ALL_FLAGS |= SUPPORTS_ARCHIVED_EFLAG; else ALL_FLAGS &= ~SUPPORTS_ARCHIVED_EFLAG;
		boolean oldSupportsArchivedESet = (ALL_FLAGS & SUPPORTS_ARCHIVED_ESETFLAG) != 0;
		ALL_FLAGS |= SUPPORTS_ARCHIVED_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 4, oldSupportsArchived, newSupportsArchived, !oldSupportsArchivedESet));
	}

	public void unsetSupportsArchived() {
		boolean oldSupportsArchived = (ALL_FLAGS & SUPPORTS_ARCHIVED_EFLAG) != 0;
		boolean oldSupportsArchivedESet = (ALL_FLAGS & SUPPORTS_ARCHIVED_ESETFLAG) != 0;
		ALL_FLAGS &= ~SUPPORTS_ARCHIVED_EFLAG;
		ALL_FLAGS &= ~SUPPORTS_ARCHIVED_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 4, oldSupportsArchived, SUPPORTS_ARCHIVED_EDEFAULT, oldSupportsArchivedESet));
	}

	public boolean isSetSupportsArchived() {
		return (ALL_FLAGS & SUPPORTS_ARCHIVED_ESETFLAG) != 0;
	}

	/**
	 * The three booleans are returned boxed. The resolve and coreType flags only reach the
	 * superclass, for IDs not handled here.
	 */
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case 0:
				return isTitleHidden() ? Boolean.TRUE : Boolean.FALSE;
			case 1:
				return getExportValues();
			case 2:
				return getExportLabels();
			case 3:
				// Goes through the hasCustomParams alias, which returns the same bit as
				// isHasCustomParams.
				return hasCustomParams() ? Boolean.TRUE : Boolean.FALSE;
			case 4:
				return isSupportsArchived() ? Boolean.TRUE : Boolean.FALSE;
		}
		return super.eGet(featureID, resolve, coreType);
	}

	/**
	 * For booleans, newValue must be a non-null Boolean, or the unboxing cast throws.
	 */
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case 0:
				setTitleHidden(((Boolean)newValue).booleanValue());
				return;
			case 1:
				// Replaces the contents by clearing and then adding, which leaves the list marked
				// set even when the new collection is empty. newValue must be a Collection.
				getExportValues().clear();
				getExportValues().addAll((Collection)newValue);
				return;
			case 2:
				getExportLabels().clear();
				getExportLabels().addAll((Collection)newValue);
				return;
			case 3:
				setHasCustomParams(((Boolean)newValue).booleanValue());
				return;
			case 4:
				setSupportsArchived(((Boolean)newValue).booleanValue());
				return;
		}
		super.eSet(featureID, newValue);
	}

	/**
	 * Each case also sets the attribute back to its default: false for the booleans, and an
	 * emptied list for the two lists.
	 */
	public void eUnset(int featureID) {
		switch (featureID) {
			case 0:
				unsetTitleHidden();
				return;
			case 1:
				unsetExportValues();
				return;
			case 2:
				unsetExportLabels();
				return;
			case 3:
				unsetHasCustomParams();
				return;
			case 4:
				unsetSupportsArchived();
				return;
		}
		super.eUnset(featureID);
	}

	/**
	 * Reports the set bit or list state, not whether the value differs from the default. An
	 * explicit false therefore still counts as set.
	 */
	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case 0:
				return isSetTitleHidden();
			case 1:
				return isSetExportValues();
			case 2:
				return isSetExportLabels();
			case 3:
				return isSetHasCustomParams();
			case 4:
				return isSetSupportsArchived();
		}
		return super.eIsSet(featureID);
	}

	public String toString() {
		// A proxy prints only the superclass form, without the attribute values.
		if (eIsProxy()) return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (titleHidden: ");
		// Unset booleans print as "<unset>" rather than false, so the two cases can be told apart.
		if ((ALL_FLAGS & TITLE_HIDDEN_ESETFLAG) != 0) result.append((ALL_FLAGS & TITLE_HIDDEN_EFLAG) != 0); else result.append("<unset>");
		result.append(", exportValues: ");
		// A list that was never accessed prints as null.
		result.append(exportValues);
		result.append(", exportLabels: ");
		result.append(exportLabels);
		result.append(", hasCustomParams: ");
		if ((ALL_FLAGS & HAS_CUSTOM_PARAMS_ESETFLAG) != 0) result.append((ALL_FLAGS & HAS_CUSTOM_PARAMS_EFLAG) != 0); else result.append("<unset>");
		result.append(", supportsArchived: ");
		if ((ALL_FLAGS & SUPPORTS_ARCHIVED_ESETFLAG) != 0) result.append((ALL_FLAGS & SUPPORTS_ARCHIVED_EFLAG) != 0); else result.append("<unset>");
		result.append(')');
		return result.toString();
	}

	/**
	 * Alias that returns the same value as isSupportsArchived.
	 */
	public boolean supportsArchived() {
		return isSupportsArchived();
	}

	/**
	 * Alias for isHasCustomParams. eGet uses it for feature 3.
	 */
	@Override
	public boolean hasCustomParams() {
		return isHasCustomParams();
	}

} // ReportEngineDescriptorDTOImpl
