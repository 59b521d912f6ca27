/*
 * Holds a filter node made of an operator string, a field string and a list of plain string
 * values. Operator and field each keep their set state in their own ALL_FLAGS bit, apart from
 * their values, and fire SET or UNSET notifications when listeners need them; the values list
 * tracks its own set state. The reflective eGet, eSet, eUnset and eIsSet switches map the
 * DtoPackage feature IDs onto these accessors and pass any other ID to FilterDTOImpl.
 */
package com.ibm.team.reports.common.internal.dto.impl;

import com.ibm.team.reports.common.internal.dto.DtoPackage;
import com.ibm.team.reports.common.internal.dto.RelationalOperatorDTO;

import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.util.EDataTypeEList;
import org.eclipse.emf.ecore.util.InternalEList;

/**
 * A filter that compares a field with its values by its operator.
 */
public class RelationalOperatorDTOImpl extends FilterDTOImpl implements RelationalOperatorDTO {

	protected static final String OPERATOR_EDEFAULT = null;

	protected String operator = OPERATOR_EDEFAULT;

	/**
	 * Operator uses bit 0 (value 1) and field uses bit 1 (value 2), so both states fit in
	 * ALL_FLAGS at once: with only field set, masking gives 0 for operator and 2 for field, and
	 * isSetField alone is true.
	 */
	protected static final int OPERATOR_ESETFLAG = 1 << 0;

	protected static final String FIELD_EDEFAULT = null;

	protected String field = FIELD_EDEFAULT;

	protected static final int FIELD_ESETFLAG = 1 << 1;

	/**
	 * Values are held as plain strings, not as owned objects, so unlike the operands of a logical
	 * filter they have no container.
	 */
	protected EList values;

	protected RelationalOperatorDTOImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return DtoPackage.Literals.RELATIONAL_OPERATOR_DTO;
	}

	public String getOperator() {
		return operator;
	}

	public void setOperator(String newOperator) {
		String oldOperator = operator;
		operator = newOperator;
		// Read before the bit is raised, so the notification's set-state flag is true only on the
		// first set after construction or after unsetOperator.
		boolean oldESet = (ALL_FLAGS & OPERATOR_ESETFLAG) != 0;
		ALL_FLAGS |= OPERATOR_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, DtoPackage.RELATIONAL_OPERATOR_DTO__OPERATOR, oldOperator, operator, !oldESet));
	}

	/**
	 * Restores the null default and clears only the operator bit, leaving the field bit as it was.
	 */
	public void unsetOperator() {
		String oldOperator = operator;
		boolean oldESet = (ALL_FLAGS & OPERATOR_ESETFLAG) != 0;
		operator = OPERATOR_EDEFAULT;
		ALL_FLAGS &= ~OPERATOR_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, DtoPackage.RELATIONAL_OPERATOR_DTO__OPERATOR, oldOperator, OPERATOR_EDEFAULT, oldESet));
	}

	public boolean isSetOperator() {
		return (ALL_FLAGS & OPERATOR_ESETFLAG) != 0;
	}

	public String getField() {
		return field;
	}

	public void setField(String newField) {
		String oldField = field;
		field = newField;
		boolean oldESet = (ALL_FLAGS & FIELD_ESETFLAG) != 0;
		ALL_FLAGS |= FIELD_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, DtoPackage.RELATIONAL_OPERATOR_DTO__FIELD, oldField, field, !oldESet));
	}

	/**
	 * Clears only the field bit; the operator's bit and value are left untouched.
	 */
	public void unsetField() {
		String oldField = field;
		boolean oldESet = (ALL_FLAGS & FIELD_ESETFLAG) != 0;
		field = FIELD_EDEFAULT;
		ALL_FLAGS &= ~FIELD_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, DtoPackage.RELATIONAL_OPERATOR_DTO__FIELD, oldField, FIELD_EDEFAULT, oldESet));
	}

	public boolean isSetField() {
		return (ALL_FLAGS & FIELD_ESETFLAG) != 0;
	}

	/**
	 * Created lazily on first access; until then values is null and isSetValues reports false.
	 */
	public List getValues() {
		if (values == null)
			values = new EDataTypeEList.Unsettable(String.class, this, DtoPackage.RELATIONAL_OPERATOR_DTO__VALUES);
		return values;
	}

	/**
	 * Unsetting empties the list and marks it unset; if the list was never created there is
	 * nothing to do.
	 */
	public void unsetValues() {
		if (values != null) ((InternalEList.Unsettable) values).unset();
	}

	public boolean isSetValues() {
		return values != null && ((InternalEList.Unsettable) values).isSet();
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
		case DtoPackage.RELATIONAL_OPERATOR_DTO__OPERATOR:
			return getOperator();
		case DtoPackage.RELATIONAL_OPERATOR_DTO__FIELD:
			return getField();
		case DtoPackage.RELATIONAL_OPERATOR_DTO__VALUES:
			return getValues();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
		case DtoPackage.RELATIONAL_OPERATOR_DTO__OPERATOR:
			setOperator((String) newValue);
			return;
		case DtoPackage.RELATIONAL_OPERATOR_DTO__FIELD:
			setField((String) newValue);
			return;
		case DtoPackage.RELATIONAL_OPERATOR_DTO__VALUES:
			// Clearing first makes the given collection the whole new content; a value that is not
			// a Collection fails the cast.
			getValues().clear();
			getValues().addAll((Collection) newValue);
			return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
		case DtoPackage.RELATIONAL_OPERATOR_DTO__OPERATOR:
			unsetOperator();
			return;
		case DtoPackage.RELATIONAL_OPERATOR_DTO__FIELD:
			unsetField();
			return;
		case DtoPackage.RELATIONAL_OPERATOR_DTO__VALUES:
			unsetValues();
			return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
		case DtoPackage.RELATIONAL_OPERATOR_DTO__OPERATOR:
			return isSetOperator();
		case DtoPackage.RELATIONAL_OPERATOR_DTO__FIELD:
			return isSetField();
		case DtoPackage.RELATIONAL_OPERATOR_DTO__VALUES:
			return isSetValues();
		}
		return super.eIsSet(featureID);
	}

	@Override
	public String toString() {
		// Proxies print only the superclass form. Operator and field show <unset> when their bits
		// are clear, but values is printed as is: null when the list was never created, otherwise
		// the list's own string form.
		if (eIsProxy()) return super.toString();
		return super.toString() + " (operator: " + (isSetOperator() ? operator : "<unset>") + ", field: " //$NON-NLS-1$ //$NON-NLS-2$
				+ (isSetField() ? field : "<unset>") + ", values: " + values + ')'; //$NON-NLS-1$ //$NON-NLS-2$
	}
}
