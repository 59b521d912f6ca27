/*
 * Represents one report parameter's values as an EMF object. It holds a parameter name, an int
 * flags value, lists of string values and labels, and a containment list of nested
 * IReportParameterValues children, which lets parameters form a tree. The typed accessors own the
 * state, and the reflective eGet, eSet, eUnset and eIsSet switch on feature ID and call them.
 * Explicit-set state for the name and flags lives in two bits of ALL_FLAGS, while each list is
 * created lazily and tracks its own set state.
 */
package com.ibm.team.reports.common.internal.dto.impl;

import com.ibm.team.reports.common.dto.IReportParameterValues;
import com.ibm.team.reports.common.internal.dto.DtoPackage;
import com.ibm.team.reports.common.internal.dto.ReportParameterValuesDTO;

import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;
import org.eclipse.emf.ecore.util.EDataTypeEList;
import org.eclipse.emf.ecore.util.EObjectContainmentEList;
import org.eclipse.emf.ecore.util.InternalEList;

public class ReportParameterValuesDTOImpl extends EObjectImpl implements
		ReportParameterValuesDTO {

	/**
	 * Explicit-set bits: bit 0 for the parameter name, bit 1 for flags. For example, after only
	 * setFlags(5) this holds 2, so isSetFlags is true and isSetParameterName is false.
	 */
	protected int ALL_FLAGS = 0;

	protected static final String PARAMETER_NAME_EDEFAULT = null;

	protected String parameterName = PARAMETER_NAME_EDEFAULT;

	protected static final int PARAMETER_NAME_ESETFLAG = 1 << 0;

	protected static final int FLAGS_EDEFAULT = 0;

	/**
	 * A plain value feature, separate from ALL_FLAGS; its default is 0, so setFlags(0) leaves the
	 * value unchanged but still marks it set.
	 */
	protected int flags = FLAGS_EDEFAULT;

	protected static final int FLAGS_ESETFLAG = 1 << 1;

	protected EList values;

	protected EList labels;

	protected EList children;

	protected ReportParameterValuesDTOImpl() {
		super();
	}

	protected EClass eStaticClass() {
		return DtoPackage.Literals.REPORT_PARAMETER_VALUES_DTO;
	}

	public String getParameterName() {
		return parameterName;
	}

	/**
	 * Captures the old value and old set bit before updating; the last notification argument is
	 * true only on the transition from unset to set.
	 */
	public void setParameterName(String newParameterName) {
		String oldParameterName = parameterName;
		parameterName = newParameterName;
		boolean oldParameterNameESet = (ALL_FLAGS & PARAMETER_NAME_ESETFLAG) != 0;
		ALL_FLAGS |= PARAMETER_NAME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET,
					DtoPackage.REPORT_PARAMETER_VALUES_DTO__PARAMETER_NAME,
					oldParameterName, parameterName, !oldParameterNameESet));
	}

	/**
	 * Clears bit 0 and restores null; the notification marks a set-state change only when the name
	 * had been set.
	 */
	public void unsetParameterName() {
		String oldParameterName = parameterName;
		boolean oldParameterNameESet = (ALL_FLAGS & PARAMETER_NAME_ESETFLAG) != 0;
		parameterName = PARAMETER_NAME_EDEFAULT;
		ALL_FLAGS &= ~PARAMETER_NAME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(
					this,
					Notification.UNSET,
					DtoPackage.REPORT_PARAMETER_VALUES_DTO__PARAMETER_NAME,
					oldParameterName, PARAMETER_NAME_EDEFAULT,
					oldParameterNameESet));
	}

	public boolean isSetParameterName() {
		if ((ALL_FLAGS & PARAMETER_NAME_ESETFLAG) != 0)
			return true;
		return false;
	}

	public int getFlags() {
		return flags;
	}

	/**
	 * Follows the same pattern as setParameterName, using bit 1.
	 */
	public void setFlags(int newFlags) {
		int oldFlags = flags;
		flags = newFlags;
		boolean oldFlagsESet = (ALL_FLAGS & FLAGS_ESETFLAG) != 0;
		ALL_FLAGS |= FLAGS_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET,
					DtoPackage.REPORT_PARAMETER_VALUES_DTO__FLAGS, oldFlags,
					flags, !oldFlagsESet));
	}

	/**
	 * Returns flags to 0 and clears bit 1, so getFlags cannot tell an unset value from an explicit
	 * 0, but isSetFlags can.
	 */
	public void unsetFlags() {
		int oldFlags = flags;
		boolean oldFlagsESet = (ALL_FLAGS & FLAGS_ESETFLAG) != 0;
		flags = FLAGS_EDEFAULT;
		ALL_FLAGS &= ~FLAGS_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET,
					DtoPackage.REPORT_PARAMETER_VALUES_DTO__FLAGS, oldFlags,
					FLAGS_EDEFAULT, oldFlagsESet));
	}

	public boolean isSetFlags() {
		if ((ALL_FLAGS & FLAGS_ESETFLAG) != 0)
			return true;
		return false;
	}

	public List getValues() {
		if (values == null) {
			// Created on first call; it holds String data values rather than contained model
			// objects.
			values = new EDataTypeEList.Unsettable(
					String.class,
					this,
					DtoPackage.REPORT_PARAMETER_VALUES_DTO__VALUES);
		}
		return values;
	}

	/**
	 * The null check keeps unset and isSet from allocating an unused list, here and for labels and
	 * children; a list never created counts as unset.
	 */
	public void unsetValues() {
		if (values != null)
			((InternalEList.Unsettable) values).unset();
	}

	public boolean isSetValues() {
		if (values != null && ((InternalEList.Unsettable) values).isSet())
			return true;
		return false;
	}

	public List getLabels() {
		if (labels == null) {
			labels = new EDataTypeEList.Unsettable(
					String.class,
					this,
					DtoPackage.REPORT_PARAMETER_VALUES_DTO__LABELS);
		}
		return labels;
	}

	public void unsetLabels() {
		if (labels != null)
			((InternalEList.Unsettable) labels).unset();
	}

	public boolean isSetLabels() {
		if (labels != null && ((InternalEList.Unsettable) labels).isSet())
			return true;
		return false;
	}

	public List getChildren() {
		if (children == null) {
			// Containment list: each added child gets this object as its container, which is what
			// lets parameters nest.
			children = new EObjectContainmentEList.Unsettable(
					IReportParameterValues.class,
					this,
					DtoPackage.REPORT_PARAMETER_VALUES_DTO__CHILDREN);
		}
		return children;
	}

	public void unsetChildren() {
		if (children != null)
			((InternalEList.Unsettable) children).unset();
	}

	public boolean isSetChildren() {
		if (children != null && ((InternalEList.Unsettable) children).isSet())
			return true;
		return false;
	}

	public NotificationChain eInverseRemove(InternalEObject otherEnd,
			int featureID, NotificationChain msgs) {
		switch (featureID) {
		case DtoPackage.REPORT_PARAMETER_VALUES_DTO__CHILDREN:
			// Called when a child is moved to another container; basicRemove drops it here without
			// a further inverse update.
			return ((InternalEList) getChildren()).basicRemove(otherEnd, msgs);
		default:
			return super.eInverseRemove(otherEnd, featureID, msgs);
		}
	}

	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
		case DtoPackage.REPORT_PARAMETER_VALUES_DTO__PARAMETER_NAME:
			return getParameterName();
		case DtoPackage.REPORT_PARAMETER_VALUES_DTO__FLAGS:
			// Boxes the primitive flags because the reflective API returns Object; eSet expects an
			// Integer back.
			return new Integer(getFlags());
		case DtoPackage.REPORT_PARAMETER_VALUES_DTO__VALUES:
			return getValues();
		case DtoPackage.REPORT_PARAMETER_VALUES_DTO__LABELS:
			return getLabels();
		case DtoPackage.REPORT_PARAMETER_VALUES_DTO__CHILDREN:
			return getChildren();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
		case DtoPackage.REPORT_PARAMETER_VALUES_DTO__PARAMETER_NAME:
			setParameterName((String) newValue);
			return;
		case DtoPackage.REPORT_PARAMETER_VALUES_DTO__FLAGS:
			// newValue must be an Integer; it is unboxed before the typed setter runs.
			setFlags(((Integer) newValue).intValue());
			return;
		case DtoPackage.REPORT_PARAMETER_VALUES_DTO__VALUES:
			// Each list feature is replaced wholesale: it is cleared first, then filled with every
			// element of the given Collection.
			getValues().clear();
			getValues().addAll((Collection) newValue);
			return;
		case DtoPackage.REPORT_PARAMETER_VALUES_DTO__LABELS:
			getLabels().clear();
			getLabels().addAll((Collection) newValue);
			return;
		case DtoPackage.REPORT_PARAMETER_VALUES_DTO__CHILDREN:
			getChildren().clear();
			getChildren().addAll((Collection) newValue);
			return;
		}
		super.eSet(featureID, newValue);
	}

	public void eUnset(int featureID) {
		switch (featureID) {
		case DtoPackage.REPORT_PARAMETER_VALUES_DTO__PARAMETER_NAME:
			unsetParameterName();
			return;
		case DtoPackage.REPORT_PARAMETER_VALUES_DTO__FLAGS:
			unsetFlags();
			return;
		case DtoPackage.REPORT_PARAMETER_VALUES_DTO__VALUES:
			unsetValues();
			return;
		case DtoPackage.REPORT_PARAMETER_VALUES_DTO__LABELS:
			unsetLabels();
			return;
		case DtoPackage.REPORT_PARAMETER_VALUES_DTO__CHILDREN:
			unsetChildren();
			return;
		}
		super.eUnset(featureID);
	}

	public boolean eIsSet(int featureID) {
		switch (featureID) {
		case DtoPackage.REPORT_PARAMETER_VALUES_DTO__PARAMETER_NAME:
			return isSetParameterName();
		case DtoPackage.REPORT_PARAMETER_VALUES_DTO__FLAGS:
			return isSetFlags();
		case DtoPackage.REPORT_PARAMETER_VALUES_DTO__VALUES:
			return isSetValues();
		case DtoPackage.REPORT_PARAMETER_VALUES_DTO__LABELS:
			return isSetLabels();
		case DtoPackage.REPORT_PARAMETER_VALUES_DTO__CHILDREN:
			return isSetChildren();
		}
		return super.eIsSet(featureID);
	}

	public String toString() {
		if (eIsProxy())
			return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (parameterName: ");
		// Name and flags show <unset> unless their bit is set, so an explicit setFlags(0) prints 0
		// while an unset one prints <unset>.
		if ((ALL_FLAGS & PARAMETER_NAME_ESETFLAG) != 0)
			result.append(parameterName);
		else
			result.append("<unset>");
		result.append(", flags: ");
		if ((ALL_FLAGS & FLAGS_ESETFLAG) != 0)
			result.append(flags);
		else
			result.append("<unset>");
		result.append(", values: ");
		// The lists are appended directly, so a list never accessed prints null and an accessed
		// empty one prints []; children are not included.
		result.append(values);
		result.append(", labels: ");
		result.append(labels);
		result.append(')');
		return result.toString();
	}

} // ReportParameterValuesDTOImpl
