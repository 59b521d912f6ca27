/*
 * Holds four flow identifiers, the current and default flow for accepting and for delivering, each
 * as a UUID field paired with one bit in eSetFlags that records whether it was explicitly set.
 * Typed setters and unsetters change the field and the bit together and, when listeners need it,
 * send a SET or UNSET notification carrying the old and new value. The reflective eGet, eSet,
 * eUnset and eIsSet route each of the four feature ids to those methods and pass any other id up
 * to the helper class. A value set to null and a value never set both read as null, and only the
 * isSet methods tell them apart.
 */
package com.ibm.team.scm.common.internal.impl;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.impl.HelperImpl;
import com.ibm.team.scm.common.internal.CurrentFlows;
import com.ibm.team.scm.common.internal.ScmPackage;

/**
 * The CurrentFlows of the scm metamodel, with its features kept in fields.
 */
public class CurrentFlowsImpl extends HelperImpl implements CurrentFlows {
	/** One bit a feature of this class: set while the feature holds a value. */
	private int eSetFlags = 0;

	/**
	 * Value an unset current accept flow reads as; unsetting writes it back, so get returns null
	 * both before any set and after an unset.
	 */
	protected static final UUID CURRENT_ACCEPT_FLOW_EDEFAULT = null;

	protected UUID currentAcceptFlow = CURRENT_ACCEPT_FLOW_EDEFAULT;

	/**
	 * Bit 0 of eSetFlags; the four flags use bits 0 to 3, so they must stay distinct powers of
	 * two. After setting the default accept flow and then the current deliver flow, eSetFlags is 2
	 * | 4 = 6.
	 */
	private static final int CURRENT_ACCEPT_FLOW_ESETFLAG = 1 << 0;

	protected static final UUID DEFAULT_ACCEPT_FLOW_EDEFAULT = null;

	protected UUID defaultAcceptFlow = DEFAULT_ACCEPT_FLOW_EDEFAULT;

	private static final int DEFAULT_ACCEPT_FLOW_ESETFLAG = 1 << 1;

	protected static final UUID CURRENT_DELIVER_FLOW_EDEFAULT = null;

	protected UUID currentDeliverFlow = CURRENT_DELIVER_FLOW_EDEFAULT;

	private static final int CURRENT_DELIVER_FLOW_ESETFLAG = 1 << 2;

	protected static final UUID DEFAULT_DELIVER_FLOW_EDEFAULT = null;

	protected UUID defaultDeliverFlow = DEFAULT_DELIVER_FLOW_EDEFAULT;

	private static final int DEFAULT_DELIVER_FLOW_ESETFLAG = 1 << 3;

	protected CurrentFlowsImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return ScmPackage.Literals.CURRENT_FLOWS;
	}

	public UUID getCurrentAcceptFlow() {
		return currentAcceptFlow;
	}

	/**
	 * Old value and old set bit are captured before the write so the notification can report both;
	 * its last argument is true only when this call turns the feature from unset to set, so
	 * setting an already set feature again reports false even if the value changes.
	 */
	public void setCurrentAcceptFlow(UUID newValue) {
		UUID old = currentAcceptFlow;
		currentAcceptFlow = newValue;
		boolean oldESet = (eSetFlags & CURRENT_ACCEPT_FLOW_ESETFLAG) != 0;
		eSetFlags |= CURRENT_ACCEPT_FLOW_ESETFLAG;
		// eNotificationRequired gates the work, so no notification object is built when it would
		// reach no one.
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, ScmPackage.CURRENT_FLOWS__CURRENT_ACCEPT_FLOW, old, currentAcceptFlow, !oldESet));
	}

	/**
	 * Resets the field to the default and clears the bit; clearing with & ~flag leaves the other
	 * three bits alone, e.g. 6 & ~4 = 2. The UNSET notification's last argument is true only if
	 * the feature was set before.
	 */
	public void unsetCurrentAcceptFlow() {
		UUID old = currentAcceptFlow;
		boolean oldESet = (eSetFlags & CURRENT_ACCEPT_FLOW_ESETFLAG) != 0;
		currentAcceptFlow = CURRENT_ACCEPT_FLOW_EDEFAULT;
		eSetFlags &= ~CURRENT_ACCEPT_FLOW_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, ScmPackage.CURRENT_FLOWS__CURRENT_ACCEPT_FLOW, old, CURRENT_ACCEPT_FLOW_EDEFAULT, oldESet));
	}

	/**
	 * Reads only the bit, not the value: a feature set to null still counts as set.
	 */
	public boolean isSetCurrentAcceptFlow() {
		return (eSetFlags & CURRENT_ACCEPT_FLOW_ESETFLAG) != 0;
	}

	public UUID getDefaultAcceptFlow() {
		return defaultAcceptFlow;
	}

	public void setDefaultAcceptFlow(UUID newValue) {
		UUID old = defaultAcceptFlow;
		defaultAcceptFlow = newValue;
		boolean oldESet = (eSetFlags & DEFAULT_ACCEPT_FLOW_ESETFLAG) != 0;
		eSetFlags |= DEFAULT_ACCEPT_FLOW_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, ScmPackage.CURRENT_FLOWS__DEFAULT_ACCEPT_FLOW, old, defaultAcceptFlow, !oldESet));
	}

	public void unsetDefaultAcceptFlow() {
		UUID old = defaultAcceptFlow;
		boolean oldESet = (eSetFlags & DEFAULT_ACCEPT_FLOW_ESETFLAG) != 0;
		defaultAcceptFlow = DEFAULT_ACCEPT_FLOW_EDEFAULT;
		eSetFlags &= ~DEFAULT_ACCEPT_FLOW_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, ScmPackage.CURRENT_FLOWS__DEFAULT_ACCEPT_FLOW, old, DEFAULT_ACCEPT_FLOW_EDEFAULT, oldESet));
	}

	public boolean isSetDefaultAcceptFlow() {
		return (eSetFlags & DEFAULT_ACCEPT_FLOW_ESETFLAG) != 0;
	}

	public UUID getCurrentDeliverFlow() {
		return currentDeliverFlow;
	}

	public void setCurrentDeliverFlow(UUID newValue) {
		UUID old = currentDeliverFlow;
		currentDeliverFlow = newValue;
		boolean oldESet = (eSetFlags & CURRENT_DELIVER_FLOW_ESETFLAG) != 0;
		eSetFlags |= CURRENT_DELIVER_FLOW_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, ScmPackage.CURRENT_FLOWS__CURRENT_DELIVER_FLOW, old, currentDeliverFlow, !oldESet));
	}

	public void unsetCurrentDeliverFlow() {
		UUID old = currentDeliverFlow;
		boolean oldESet = (eSetFlags & CURRENT_DELIVER_FLOW_ESETFLAG) != 0;
		currentDeliverFlow = CURRENT_DELIVER_FLOW_EDEFAULT;
		eSetFlags &= ~CURRENT_DELIVER_FLOW_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, ScmPackage.CURRENT_FLOWS__CURRENT_DELIVER_FLOW, old, CURRENT_DELIVER_FLOW_EDEFAULT, oldESet));
	}

	public boolean isSetCurrentDeliverFlow() {
		return (eSetFlags & CURRENT_DELIVER_FLOW_ESETFLAG) != 0;
	}

	public UUID getDefaultDeliverFlow() {
		return defaultDeliverFlow;
	}

	public void setDefaultDeliverFlow(UUID newValue) {
		UUID old = defaultDeliverFlow;
		defaultDeliverFlow = newValue;
		boolean oldESet = (eSetFlags & DEFAULT_DELIVER_FLOW_ESETFLAG) != 0;
		eSetFlags |= DEFAULT_DELIVER_FLOW_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, ScmPackage.CURRENT_FLOWS__DEFAULT_DELIVER_FLOW, old, defaultDeliverFlow, !oldESet));
	}

	public void unsetDefaultDeliverFlow() {
		UUID old = defaultDeliverFlow;
		boolean oldESet = (eSetFlags & DEFAULT_DELIVER_FLOW_ESETFLAG) != 0;
		defaultDeliverFlow = DEFAULT_DELIVER_FLOW_EDEFAULT;
		eSetFlags &= ~DEFAULT_DELIVER_FLOW_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, ScmPackage.CURRENT_FLOWS__DEFAULT_DELIVER_FLOW, old, DEFAULT_DELIVER_FLOW_EDEFAULT, oldESet));
	}

	public boolean isSetDefaultDeliverFlow() {
		return (eSetFlags & DEFAULT_DELIVER_FLOW_ESETFLAG) != 0;
	}

	/**
	 * Only the four flow ids are handled here; resolve and coreType do not affect them, and every
	 * other id goes to the helper class's eGet.
	 */
	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
		case ScmPackage.CURRENT_FLOWS__CURRENT_ACCEPT_FLOW:
			return getCurrentAcceptFlow();
		case ScmPackage.CURRENT_FLOWS__DEFAULT_ACCEPT_FLOW:
			return getDefaultAcceptFlow();
		case ScmPackage.CURRENT_FLOWS__CURRENT_DELIVER_FLOW:
			return getCurrentDeliverFlow();
		case ScmPackage.CURRENT_FLOWS__DEFAULT_DELIVER_FLOW:
			return getDefaultDeliverFlow();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	/**
	 * Routes to the typed setters, so reflective writes update the set bits and notify just like
	 * direct calls; a value of another type fails the UUID cast with ClassCastException.
	 */
	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
		case ScmPackage.CURRENT_FLOWS__CURRENT_ACCEPT_FLOW:
			setCurrentAcceptFlow((UUID) newValue);
			return;
		case ScmPackage.CURRENT_FLOWS__DEFAULT_ACCEPT_FLOW:
			setDefaultAcceptFlow((UUID) newValue);
			return;
		case ScmPackage.CURRENT_FLOWS__CURRENT_DELIVER_FLOW:
			setCurrentDeliverFlow((UUID) newValue);
			return;
		case ScmPackage.CURRENT_FLOWS__DEFAULT_DELIVER_FLOW:
			setDefaultDeliverFlow((UUID) newValue);
			return;
		}
		super.eSet(featureID, newValue);
	}

	/**
	 * Routes to the unsetters, restoring the null default and clearing that feature's bit.
	 */
	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
		case ScmPackage.CURRENT_FLOWS__CURRENT_ACCEPT_FLOW:
			unsetCurrentAcceptFlow();
			return;
		case ScmPackage.CURRENT_FLOWS__DEFAULT_ACCEPT_FLOW:
			unsetDefaultAcceptFlow();
			return;
		case ScmPackage.CURRENT_FLOWS__CURRENT_DELIVER_FLOW:
			unsetCurrentDeliverFlow();
			return;
		case ScmPackage.CURRENT_FLOWS__DEFAULT_DELIVER_FLOW:
			unsetDefaultDeliverFlow();
			return;
		}
		super.eUnset(featureID);
	}

	/**
	 * Answers from the set bits; the values themselves are never compared with the defaults.
	 */
	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
		case ScmPackage.CURRENT_FLOWS__CURRENT_ACCEPT_FLOW:
			return isSetCurrentAcceptFlow();
		case ScmPackage.CURRENT_FLOWS__DEFAULT_ACCEPT_FLOW:
			return isSetDefaultAcceptFlow();
		case ScmPackage.CURRENT_FLOWS__CURRENT_DELIVER_FLOW:
			return isSetCurrentDeliverFlow();
		case ScmPackage.CURRENT_FLOWS__DEFAULT_DELIVER_FLOW:
			return isSetDefaultDeliverFlow();
		}
		return super.eIsSet(featureID);
	}

	/**
	 * A proxy prints only the inherited form. Otherwise each flow prints as its value when its bit
	 * is set, else as <unset>, e.g. " (currentAcceptFlow: <unset>, defaultAcceptFlow: null, ...)"
	 * after setting only the default accept flow to null.
	 */
	@Override
	public String toString() {
		if (eIsProxy()) return super.toString();
		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (currentAcceptFlow: "); //$NON-NLS-1$
		if ((eSetFlags & CURRENT_ACCEPT_FLOW_ESETFLAG) != 0) result.append(currentAcceptFlow); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", defaultAcceptFlow: "); //$NON-NLS-1$
		if ((eSetFlags & DEFAULT_ACCEPT_FLOW_ESETFLAG) != 0) result.append(defaultAcceptFlow); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", currentDeliverFlow: "); //$NON-NLS-1$
		if ((eSetFlags & CURRENT_DELIVER_FLOW_ESETFLAG) != 0) result.append(currentDeliverFlow); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", defaultDeliverFlow: "); //$NON-NLS-1$
		if ((eSetFlags & DEFAULT_DELIVER_FLOW_ESETFLAG) != 0) result.append(defaultDeliverFlow); else result.append("<unset>"); //$NON-NLS-1$
		result.append(')');
		return result.toString();
	}
}
