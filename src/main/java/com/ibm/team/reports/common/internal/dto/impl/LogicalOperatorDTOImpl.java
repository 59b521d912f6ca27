/*
 * Holds a filter node made of an operator string and an ordered list of FilterDTO operands that it
 * owns, so filters can nest into a tree. Each feature can be read, set, unset and tested through
 * its typed accessors or through the reflective eGet, eSet, eUnset and eIsSet switches. Those
 * switches map the DtoPackage feature IDs onto the accessors and pass any other ID to
 * FilterDTOImpl. The operator's set state lives in an ALL_FLAGS bit, apart from its value, and SET
 * or UNSET notifications go out whenever eNotificationRequired reports listeners.
 */
package com.ibm.team.reports.common.internal.dto.impl;

import com.ibm.team.reports.common.internal.dto.DtoPackage;
import com.ibm.team.reports.common.internal.dto.FilterDTO;
import com.ibm.team.reports.common.internal.dto.LogicalOperatorDTO;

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

/**
 * A filter that joins its operand filters, which it owns, with its operator.
 */
public class LogicalOperatorDTOImpl extends FilterDTOImpl implements LogicalOperatorDTO {

	/**
	 * The operator defaults to null, and unsetOperator restores this value.
	 */
	protected static final String OPERATOR_EDEFAULT = null;

	protected String operator = OPERATOR_EDEFAULT;

	/**
	 * Bit 0 of ALL_FLAGS records whether operator has been set, so an operator explicitly set to
	 * null still counts as set, while one never set does not.
	 */
	protected static final int OPERATOR_ESETFLAG = 1 << 0;

	protected EList operands;

	protected LogicalOperatorDTOImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return DtoPackage.Literals.LOGICAL_OPERATOR_DTO;
	}

	public String getOperator() {
		return operator;
	}

	public void setOperator(String newOperator) {
		String oldOperator = operator;
		operator = newOperator;
		// The earlier set state is read before the bit is raised, so the notification's last
		// argument is true only when this call turns an unset operator into a set one, as on the
		// first call after construction or after unsetOperator.
		boolean oldOperatorESet = (ALL_FLAGS & OPERATOR_ESETFLAG) != 0;
		ALL_FLAGS |= OPERATOR_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, DtoPackage.LOGICAL_OPERATOR_DTO__OPERATOR, oldOperator, operator, !oldOperatorESet));
	}

	/**
	 * Resets the value to the default and clears the set bit. The UNSET notification reports a
	 * set-state change only if the operator was set before, so unsetting twice reports that change
	 * once.
	 */
	public void unsetOperator() {
		String oldOperator = operator;
		boolean oldOperatorESet = (ALL_FLAGS & OPERATOR_ESETFLAG) != 0;
		operator = OPERATOR_EDEFAULT;
		ALL_FLAGS &= ~OPERATOR_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, DtoPackage.LOGICAL_OPERATOR_DTO__OPERATOR, oldOperator, OPERATOR_EDEFAULT, oldOperatorESet));
	}

	public boolean isSetOperator() {
		return (ALL_FLAGS & OPERATOR_ESETFLAG) != 0;
	}

	/**
	 * The list is created on first access, so operands stays null until this getter, eGet, eSet or
	 * eInverseRemove touches it; being a containment list, adding a FilterDTO makes this object
	 * its container.
	 */
	public List getOperands() {
		if (operands == null)
			operands = new EObjectContainmentEList.Unsettable(FilterDTO.class, this, DtoPackage.LOGICAL_OPERATOR_DTO__OPERANDS);
		return operands;
	}

	/**
	 * With no list created yet there is nothing to unset, and isSetOperands already reports false
	 * for that case.
	 */
	public void unsetOperands() {
		if (operands != null) ((InternalEList.Unsettable) operands).unset();
	}

	public boolean isSetOperands() {
		return operands != null && ((InternalEList.Unsettable) operands).isSet();
	}

	/**
	 * Runs when an operand is moved away or removed from outside, so the list drops it through
	 * basicRemove without starting another inverse removal on the operand.
	 */
	@Override
	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		if (featureID == DtoPackage.LOGICAL_OPERATOR_DTO__OPERANDS) return ((InternalEList) getOperands()).basicRemove(otherEnd, msgs);
		return super.eInverseRemove(otherEnd, featureID, msgs);
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
		case DtoPackage.LOGICAL_OPERATOR_DTO__OPERATOR:
			return getOperator();
		case DtoPackage.LOGICAL_OPERATOR_DTO__OPERANDS:
			return getOperands();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
		case DtoPackage.LOGICAL_OPERATOR_DTO__OPERATOR:
			setOperator((String) newValue);
			return;
		case DtoPackage.LOGICAL_OPERATOR_DTO__OPERANDS:
			// The list is cleared first, so eSet with a collection of two filters leaves exactly
			// those two; a value that is not a Collection fails the cast.
			getOperands().clear();
			getOperands().addAll((Collection) newValue);
			return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
		case DtoPackage.LOGICAL_OPERATOR_DTO__OPERATOR:
			unsetOperator();
			return;
		case DtoPackage.LOGICAL_OPERATOR_DTO__OPERANDS:
			unsetOperands();
			return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
		case DtoPackage.LOGICAL_OPERATOR_DTO__OPERATOR:
			return isSetOperator();
		case DtoPackage.LOGICAL_OPERATOR_DTO__OPERANDS:
			return isSetOperands();
		}
		return super.eIsSet(featureID);
	}

	@Override
	public String toString() {
		// Proxies print only the superclass form; otherwise the operator is shown, or <unset> when
		// its bit is clear, and the operands are not printed.
		if (eIsProxy()) return super.toString();
		return super.toString() + " (operator: " + (isSetOperator() ? operator : "<unset>") + ')'; //$NON-NLS-1$ //$NON-NLS-2$
	}
}
