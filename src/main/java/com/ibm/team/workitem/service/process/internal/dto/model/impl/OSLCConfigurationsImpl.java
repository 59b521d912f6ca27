/*
 * Holds a configuration record as an EMF object with two references, to an OSLCTypes and an
 * OSLCStateGroups, and four attributes: two booleans and two strings. Every feature has its own
 * set or unset state, kept as bits in ALL_FLAGS next to the two boolean values themselves. The
 * typed getters, setters and unsetters update a field and its bit, then notify listeners. eGet,
 * eSet, eUnset and eIsSet route reflective access by feature IDs 0 to 5 to those same methods, so
 * both paths keep the same state.
 */
package com.ibm.team.workitem.service.process.internal.dto.model.impl;

import com.ibm.team.workitem.service.process.internal.dto.model.DtoPackage;
import com.ibm.team.workitem.service.process.internal.dto.model.OSLCConfigurations;
import com.ibm.team.workitem.service.process.internal.dto.model.OSLCStateGroups;
import com.ibm.team.workitem.service.process.internal.dto.model.OSLCTypes;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;

public class OSLCConfigurationsImpl extends EObjectImpl implements
		OSLCConfigurations {
	/**
	 * Bit field shared by all features: bits 0, 1, 4 and 5 record whether typeBindings,
	 * stateGroups, processProviderURL and processProviderName were set, bits 2 and 6 hold the two
	 * boolean values, and bits 3 and 7 hold their set state. For example, setIsFinal(true) on a
	 * fresh object gives 4 | 8 = 12.
	 */
	protected int ALL_FLAGS = 0;
	/**
	 * May hold an unresolved proxy until getTypeBindings resolves it; basicGetTypeBindings returns
	 * whatever is stored.
	 */
	protected OSLCTypes typeBindings;

	protected static final int TYPE_BINDINGS_ESETFLAG = 1 << 0;

	protected OSLCStateGroups stateGroups;

	protected static final int STATE_GROUPS_ESETFLAG = 1 << 1;

	/**
	 * Value isIsFinal reports after unsetIsFinal, since clearing IS_FINAL_EFLAG yields false.
	 */
	protected static final boolean IS_FINAL_EDEFAULT = false;

	protected static final int IS_FINAL_EFLAG = 1 << 2;

	protected static final int IS_FINAL_ESETFLAG = 1 << 3;

	protected static final String PROCESS_PROVIDER_URL_EDEFAULT = null;

	protected String processProviderURL = PROCESS_PROVIDER_URL_EDEFAULT;

	protected static final int PROCESS_PROVIDER_URL_ESETFLAG = 1 << 4;

	protected static final String PROCESS_PROVIDER_NAME_EDEFAULT = null;

	protected String processProviderName = PROCESS_PROVIDER_NAME_EDEFAULT;

	protected static final int PROCESS_PROVIDER_NAME_ESETFLAG = 1 << 5;

	protected static final boolean IS_PROCESS_PROVIDER_FINAL_EDEFAULT = false;

	protected static final int IS_PROCESS_PROVIDER_FINAL_EFLAG = 1 << 6;

	protected static final int IS_PROCESS_PROVIDER_FINAL_ESETFLAG = 1 << 7;

	/**
	 * Protected, so instances come from subclasses or the same package; every feature starts
	 * unset, with null references and strings and both booleans false.
	 */
	protected OSLCConfigurationsImpl() {
	}

	@Override
	protected EClass eStaticClass() {
		return DtoPackage.Literals.OSLC_CONFIGURATIONS;
	}

	public OSLCTypes getTypeBindings() {
		// A stored proxy is resolved and the result kept in the field, so later calls skip
		// resolution; a RESOLVE notification for feature 0 goes out only when resolution produced
		// a different object.
		if (typeBindings != null && ((EObject) typeBindings).eIsProxy()) {
			InternalEObject oldTypeBindings = (InternalEObject) typeBindings;
			typeBindings = (OSLCTypes) eResolveProxy(oldTypeBindings);
			if (typeBindings != oldTypeBindings) {
				if (eNotificationRequired())
					eNotify(new ENotificationImpl(this, Notification.RESOLVE,
							0,
							oldTypeBindings, typeBindings));
			}
		}
		return typeBindings;
	}

	/**
	 * Returns the stored reference without proxy resolution; eGet uses it when called with resolve
	 * false.
	 */
	public OSLCTypes basicGetTypeBindings() {
		return typeBindings;
	}

	public void setTypeBindings(OSLCTypes newTypeBindings) {
		OSLCTypes oldTypeBindings = typeBindings;
		typeBindings = newTypeBindings;
		// The previous set state is read before the bit is raised, so the notification can report
		// whether this call moved the feature from unset to set.
		boolean oldTypeBindingsESet = (ALL_FLAGS & TYPE_BINDINGS_ESETFLAG) != 0;
		// The bit is raised even for a null value, so setTypeBindings(null) leaves the feature
		// set, unlike unsetTypeBindings.
		ALL_FLAGS |= TYPE_BINDINGS_ESETFLAG;
		// The last argument is true only on the first set, which tells listeners that the set
		// state changed.
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET,
					0,
					oldTypeBindings, typeBindings, !oldTypeBindingsESet));
	}

	public void unsetTypeBindings() {
		OSLCTypes oldTypeBindings = typeBindings;
		boolean oldTypeBindingsESet = (ALL_FLAGS & TYPE_BINDINGS_ESETFLAG) != 0;
		// The reference returns to null and its bit is cleared; the notification flags a set-state
		// change only if the feature was set before.
		typeBindings = null;
		ALL_FLAGS &= ~TYPE_BINDINGS_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET,
					0,
					oldTypeBindings, null, oldTypeBindingsESet));
	}

	public boolean isSetTypeBindings() {
		return (ALL_FLAGS & TYPE_BINDINGS_ESETFLAG) != 0;
	}

	public OSLCStateGroups getStateGroups() {
		// Same proxy resolution as getTypeBindings, reported under feature 1.
		if (stateGroups != null && ((EObject) stateGroups).eIsProxy()) {
			InternalEObject oldStateGroups = (InternalEObject) stateGroups;
			stateGroups = (OSLCStateGroups) eResolveProxy(oldStateGroups);
			if (stateGroups != oldStateGroups) {
				if (eNotificationRequired())
					eNotify(new ENotificationImpl(this, Notification.RESOLVE,
							1,
							oldStateGroups, stateGroups));
			}
		}
		return stateGroups;
	}

	public OSLCStateGroups basicGetStateGroups() {
		return stateGroups;
	}

	public void setStateGroups(OSLCStateGroups newStateGroups) {
		OSLCStateGroups oldStateGroups = stateGroups;
		stateGroups = newStateGroups;
		// Same order as setTypeBindings: read the old set state first, then raise
		// STATE_GROUPS_ESETFLAG.
		boolean oldStateGroupsESet = (ALL_FLAGS & STATE_GROUPS_ESETFLAG) != 0;
		ALL_FLAGS |= STATE_GROUPS_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET,
					1,
					oldStateGroups, stateGroups, !oldStateGroupsESet));
	}

	public void unsetStateGroups() {
		OSLCStateGroups oldStateGroups = stateGroups;
		boolean oldStateGroupsESet = (ALL_FLAGS & STATE_GROUPS_ESETFLAG) != 0;
		stateGroups = null;
		ALL_FLAGS &= ~STATE_GROUPS_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET,
					1,
					oldStateGroups, null, oldStateGroupsESet));
	}

	public boolean isSetStateGroups() {
		return (ALL_FLAGS & STATE_GROUPS_ESETFLAG) != 0;
	}

	/**
	 * The value lives in bit 2 of ALL_FLAGS rather than in a field.
	 */
	public boolean isIsFinal() {
		return (ALL_FLAGS & IS_FINAL_EFLAG) != 0;
	}

	public void setIsFinal(boolean newIsFinal) {
		// The old value is captured before the bit changes, so the notification carries both
		// values.
		boolean oldIsFinal = (ALL_FLAGS & IS_FINAL_EFLAG) != 0;
		if (newIsFinal)
			ALL_FLAGS |= IS_FINAL_EFLAG;
		else
			ALL_FLAGS &= ~IS_FINAL_EFLAG;
		// Set state is a separate bit, so after setIsFinal(false) isIsFinal is false while
		// isSetIsFinal is true.
		boolean oldIsFinalESet = (ALL_FLAGS & IS_FINAL_ESETFLAG) != 0;
		ALL_FLAGS |= IS_FINAL_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET,
					2, oldIsFinal,
					newIsFinal, !oldIsFinalESet));
	}

	public void unsetIsFinal() {
		boolean oldIsFinal = (ALL_FLAGS & IS_FINAL_EFLAG) != 0;
		boolean oldIsFinalESet = (ALL_FLAGS & IS_FINAL_ESETFLAG) != 0;
		// Both the value bit and the set bit are cleared; for example, ALL_FLAGS 12 becomes 0, and
		// isIsFinal again returns the default false.
		ALL_FLAGS &= ~IS_FINAL_EFLAG;
		ALL_FLAGS &= ~IS_FINAL_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET,
					2, oldIsFinal,
					IS_FINAL_EDEFAULT, oldIsFinalESet));
	}

	public boolean isSetIsFinal() {
		return (ALL_FLAGS & IS_FINAL_ESETFLAG) != 0;
	}

	public String getProcessProviderURL() {
		return processProviderURL;
	}

	public void setProcessProviderURL(String newProcessProviderURL) {
		String oldProcessProviderURL = processProviderURL;
		processProviderURL = newProcessProviderURL;
		boolean oldProcessProviderURLESet = (ALL_FLAGS & PROCESS_PROVIDER_URL_ESETFLAG) != 0;
		ALL_FLAGS |= PROCESS_PROVIDER_URL_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET,
					3,
					oldProcessProviderURL, processProviderURL,
					!oldProcessProviderURLESet));
	}

	public void unsetProcessProviderURL() {
		String oldProcessProviderURL = processProviderURL;
		boolean oldProcessProviderURLESet = (ALL_FLAGS & PROCESS_PROVIDER_URL_ESETFLAG) != 0;
		// Restores the null default and clears bit 4; listeners see the default as the new value.
		processProviderURL = PROCESS_PROVIDER_URL_EDEFAULT;
		ALL_FLAGS &= ~PROCESS_PROVIDER_URL_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET,
					3,
					oldProcessProviderURL, PROCESS_PROVIDER_URL_EDEFAULT,
					oldProcessProviderURLESet));
	}

	public boolean isSetProcessProviderURL() {
		return (ALL_FLAGS & PROCESS_PROVIDER_URL_ESETFLAG) != 0;
	}

	public boolean isIsProcessProviderFinal() {
		return (ALL_FLAGS & IS_PROCESS_PROVIDER_FINAL_EFLAG) != 0;
	}

	/**
	 * Same scheme as setIsFinal using bits 6 and 7, but the notifications use feature ID 5,
	 * because eGet maps feature 4 to processProviderName.
	 */
	public void setIsProcessProviderFinal(boolean newIsProcessProviderFinal) {
		boolean oldIsProcessProviderFinal = (ALL_FLAGS & IS_PROCESS_PROVIDER_FINAL_EFLAG) != 0;
		if (newIsProcessProviderFinal)
			ALL_FLAGS |= IS_PROCESS_PROVIDER_FINAL_EFLAG;
		else
			ALL_FLAGS &= ~IS_PROCESS_PROVIDER_FINAL_EFLAG;
		boolean oldIsProcessProviderFinalESet = (ALL_FLAGS & IS_PROCESS_PROVIDER_FINAL_ESETFLAG) != 0;
		ALL_FLAGS |= IS_PROCESS_PROVIDER_FINAL_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET,
					5,
					oldIsProcessProviderFinal, newIsProcessProviderFinal,
					!oldIsProcessProviderFinalESet));
	}

	public void unsetIsProcessProviderFinal() {
		boolean oldIsProcessProviderFinal = (ALL_FLAGS & IS_PROCESS_PROVIDER_FINAL_EFLAG) != 0;
		boolean oldIsProcessProviderFinalESet = (ALL_FLAGS & IS_PROCESS_PROVIDER_FINAL_ESETFLAG) != 0;
		ALL_FLAGS &= ~IS_PROCESS_PROVIDER_FINAL_EFLAG;
		ALL_FLAGS &= ~IS_PROCESS_PROVIDER_FINAL_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET,
					5,
					oldIsProcessProviderFinal, IS_PROCESS_PROVIDER_FINAL_EDEFAULT,
					oldIsProcessProviderFinalESet));
	}

	public boolean isSetIsProcessProviderFinal() {
		return (ALL_FLAGS & IS_PROCESS_PROVIDER_FINAL_ESETFLAG) != 0;
	}

	public String getProcessProviderName() {
		return processProviderName;
	}

	public void setProcessProviderName(String newProcessProviderName) {
		String oldProcessProviderName = processProviderName;
		processProviderName = newProcessProviderName;
		boolean oldProcessProviderNameESet = (ALL_FLAGS & PROCESS_PROVIDER_NAME_ESETFLAG) != 0;
		ALL_FLAGS |= PROCESS_PROVIDER_NAME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET,
					4,
					oldProcessProviderName, processProviderName,
					!oldProcessProviderNameESet));
	}

	public void unsetProcessProviderName() {
		String oldProcessProviderName = processProviderName;
		boolean oldProcessProviderNameESet = (ALL_FLAGS & PROCESS_PROVIDER_NAME_ESETFLAG) != 0;
		processProviderName = PROCESS_PROVIDER_NAME_EDEFAULT;
		ALL_FLAGS &= ~PROCESS_PROVIDER_NAME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET,
					4,
					oldProcessProviderName, PROCESS_PROVIDER_NAME_EDEFAULT,
					oldProcessProviderNameESet));
	}

	public boolean isSetProcessProviderName() {
		return (ALL_FLAGS & PROCESS_PROVIDER_NAME_ESETFLAG) != 0;
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		// Feature IDs are 0 typeBindings, 1 stateGroups, 2 isFinal, 3 processProviderURL, 4
		// processProviderName and 5 isProcessProviderFinal, the same numbers every notification
		// above uses; any other ID goes to the superclass.
		switch (featureID) {
		case 0:
			// Only the references honour the resolve flag; with false, a proxy comes back
			// unresolved.
			if (resolve)
				return getTypeBindings();
			return basicGetTypeBindings();
		case 1:
			if (resolve)
				return getStateGroups();
			return basicGetStateGroups();
		case 2:
			// Boolean values are returned as the shared Boolean constants.
			return isIsFinal() ? Boolean.TRUE : Boolean.FALSE;
		case 3:
			return getProcessProviderURL();
		case 4:
			return getProcessProviderName();
		case 5:
			return isIsProcessProviderFinal() ? Boolean.TRUE : Boolean.FALSE;
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		// Values are cast to each feature's type, so a mismatched type throws ClassCastException,
		// and the boolean cases need a non-null Boolean to unbox.
		switch (featureID) {
		case 0:
			setTypeBindings((OSLCTypes) newValue);
			return;
		case 1:
			setStateGroups((OSLCStateGroups) newValue);
			return;
		case 2:
			setIsFinal(((Boolean) newValue).booleanValue());
			return;
		case 3:
			setProcessProviderURL((String) newValue);
			return;
		case 4:
			setProcessProviderName((String) newValue);
			return;
		case 5:
			setIsProcessProviderFinal(((Boolean) newValue).booleanValue());
			return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		// Unsetting by ID restores the default and clears the set bit, the same as the typed unset
		// methods.
		switch (featureID) {
		case 0:
			unsetTypeBindings();
			return;
		case 1:
			unsetStateGroups();
			return;
		case 2:
			unsetIsFinal();
			return;
		case 3:
			unsetProcessProviderURL();
			return;
		case 4:
			unsetProcessProviderName();
			return;
		case 5:
			unsetIsProcessProviderFinal();
			return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		// Reports the set bits, not whether a value differs from its default: a feature set to
		// null or false still counts as set.
		switch (featureID) {
		case 0:
			return isSetTypeBindings();
		case 1:
			return isSetStateGroups();
		case 2:
			return isSetIsFinal();
		case 3:
			return isSetProcessProviderURL();
		case 4:
			return isSetProcessProviderName();
		case 5:
			return isSetIsProcessProviderFinal();
		}
		return super.eIsSet(featureID);
	}

	@Override
	public String toString() {
		// Lists only the four attributes, not the two references; a proxy prints only the
		// superclass text.
		if (eIsProxy())
			return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (isFinal: ");
		// A feature never set prints <unset>, while a string set to null prints null, as
		// StringBuffer does for a null String.
		if ((ALL_FLAGS & IS_FINAL_ESETFLAG) != 0)
			result.append((ALL_FLAGS & IS_FINAL_EFLAG) != 0);
		else
			result.append("<unset>");
		result.append(", processProviderURL: ");
		if ((ALL_FLAGS & PROCESS_PROVIDER_URL_ESETFLAG) != 0)
			result.append(processProviderURL);
		else
			result.append("<unset>");
		result.append(", processProviderName: ");
		if ((ALL_FLAGS & PROCESS_PROVIDER_NAME_ESETFLAG) != 0)
			result.append(processProviderName);
		else
			result.append("<unset>");
		result.append(", isProcessProviderFinal: ");
		if ((ALL_FLAGS & IS_PROCESS_PROVIDER_FINAL_ESETFLAG) != 0)
			result.append((ALL_FLAGS & IS_PROCESS_PROVIDER_FINAL_EFLAG) != 0);
		else
			result.append("<unset>");
		result.append(')');
		return result.toString();
	}
}
