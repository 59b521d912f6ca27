/*
 * Represents a named group of report parameter values as an EMF object. It holds a group name
 * string and a containment list of IReportParameterValues. The typed accessors hold the state, and
 * the reflective eGet, eSet, eUnset and eIsSet switch on feature ID and call those same accessors,
 * so both routes share one set of fields and send the same notifications. Whether the name was
 * explicitly set is kept in one bit of ALL_FLAGS, while the list is built lazily and tracks its
 * own set state.
 */
package com.ibm.team.reports.common.internal.dto.impl;

import com.ibm.team.reports.common.dto.IReportParameterValues;
import com.ibm.team.reports.common.internal.dto.DtoPackage;
import com.ibm.team.reports.common.internal.dto.ReportParameterGroupValuesDTO;

import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;
import org.eclipse.emf.ecore.util.EObjectContainmentEList;
import org.eclipse.emf.ecore.util.InternalEList;

public class ReportParameterGroupValuesDTOImpl extends EObjectImpl implements
		ReportParameterGroupValuesDTO {

	/**
	 * Bit field of explicit-set markers for single-valued features; bit 0 belongs to the group
	 * name, so a name set to null still differs from one never set.
	 */
	protected int ALL_FLAGS = 0;

	protected static final String GROUP_NAME_EDEFAULT = null;

	protected String groupName = GROUP_NAME_EDEFAULT;

	protected static final int GROUP_NAME_ESETFLAG = 1 << 0;

	protected EList parameters;

	protected ReportParameterGroupValuesDTOImpl() {
		super();
	}

	protected EClass eStaticClass() {
		return DtoPackage.Literals.REPORT_PARAMETER_GROUP_VALUES_DTO;
	}

	public String getGroupName() {
		return groupName;
	}

	/**
	 * The old value and old set bit are captured before the update; the notification's last
	 * argument is true only when this call moves the name from unset to set.
	 */
	public void setGroupName(String newGroupName) {
		String oldGroupName = groupName;
		groupName = newGroupName;
		boolean oldGroupNameESet = (ALL_FLAGS & GROUP_NAME_ESETFLAG) != 0;
		ALL_FLAGS |= GROUP_NAME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET,
					DtoPackage.REPORT_PARAMETER_GROUP_VALUES_DTO__GROUP_NAME,
					oldGroupName, groupName, !oldGroupNameESet));
	}

	/**
	 * Resets the name to the null default and clears bit 0; the notification reports a set-state
	 * change only if the name had been set.
	 */
	public void unsetGroupName() {
		String oldGroupName = groupName;
		boolean oldGroupNameESet = (ALL_FLAGS & GROUP_NAME_ESETFLAG) != 0;
		groupName = GROUP_NAME_EDEFAULT;
		ALL_FLAGS &= ~GROUP_NAME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(
					this,
					Notification.UNSET,
					DtoPackage.REPORT_PARAMETER_GROUP_VALUES_DTO__GROUP_NAME,
					oldGroupName, GROUP_NAME_EDEFAULT, oldGroupNameESet));
	}

	public boolean isSetGroupName() {
		if ((ALL_FLAGS & GROUP_NAME_ESETFLAG) != 0)
			return true;
		return false;
	}

	public List getParameters() {
		if (parameters == null) {
			// Built on first request; adding a parameter makes this object its container.
			parameters = new EObjectContainmentEList.Unsettable(
					IReportParameterValues.class,
					this,
					DtoPackage.REPORT_PARAMETER_GROUP_VALUES_DTO__PARAMETERS);
		}
		return parameters;
	}

	/**
	 * Tests for null rather than calling getParameters, so unsetting or checking an untouched list
	 * never allocates one; such a list counts as unset.
	 */
	public void unsetParameters() {
		if (parameters != null)
			((InternalEList.Unsettable) parameters).unset();
	}

	public boolean isSetParameters() {
		if (parameters != null
				&& ((InternalEList.Unsettable) parameters).isSet())
			return true;
		return false;
	}

	public NotificationChain eInverseRemove(InternalEObject otherEnd,
			int featureID, NotificationChain msgs) {
		switch (featureID) {
		case DtoPackage.REPORT_PARAMETER_GROUP_VALUES_DTO__PARAMETERS:
			// Invoked when a contained parameter moves to another container; basicRemove drops it
			// without sending a further inverse update.
			return ((InternalEList) getParameters()).basicRemove(otherEnd,
					msgs);
		default:
			return super.eInverseRemove(otherEnd, featureID, msgs);
		}
	}

	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
		case DtoPackage.REPORT_PARAMETER_GROUP_VALUES_DTO__GROUP_NAME:
			return getGroupName();
		case DtoPackage.REPORT_PARAMETER_GROUP_VALUES_DTO__PARAMETERS:
			return getParameters();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
		case DtoPackage.REPORT_PARAMETER_GROUP_VALUES_DTO__GROUP_NAME:
			setGroupName((String) newValue);
			return;
		case DtoPackage.REPORT_PARAMETER_GROUP_VALUES_DTO__PARAMETERS:
			// Replaces the whole list: it is cleared, then every element of newValue, which must
			// be a Collection, is added.
			getParameters().clear();
			getParameters().addAll((Collection) newValue);
			return;
		}
		super.eSet(featureID, newValue);
	}

	public void eUnset(int featureID) {
		switch (featureID) {
		case DtoPackage.REPORT_PARAMETER_GROUP_VALUES_DTO__GROUP_NAME:
			unsetGroupName();
			return;
		case DtoPackage.REPORT_PARAMETER_GROUP_VALUES_DTO__PARAMETERS:
			unsetParameters();
			return;
		}
		super.eUnset(featureID);
	}

	public boolean eIsSet(int featureID) {
		switch (featureID) {
		case DtoPackage.REPORT_PARAMETER_GROUP_VALUES_DTO__GROUP_NAME:
			return isSetGroupName();
		case DtoPackage.REPORT_PARAMETER_GROUP_VALUES_DTO__PARAMETERS:
			return isSetParameters();
		}
		return super.eIsSet(featureID);
	}

	public String toString() {
		if (eIsProxy())
			return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (groupName: ");
		// Shows the name only when bit 0 is set: after setGroupName(null) this prints null, while
		// a fresh object prints <unset>.
		if ((ALL_FLAGS & GROUP_NAME_ESETFLAG) != 0)
			result.append(groupName);
		else
			result.append("<unset>");
		result.append(')');
		return result.toString();
	}

} // ReportParameterGroupValuesDTOImpl
