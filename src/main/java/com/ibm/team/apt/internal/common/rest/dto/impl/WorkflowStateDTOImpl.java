/*
 * A model object holding two unsettable attributes, an int state group and a String id, on top of
 * the features inherited from UIItemDTOImpl. Each setter stores the value, sets a bit in ALL_FLAGS
 * so that a value equal to the default can be told apart from one never set, and sends a SET or
 * UNSET notification when listeners need one. The reflective eGet, eSet, eUnset and eIsSet methods
 * shift a feature ID by EOFFSET_CORRECTION to local numbers 7 and 8, and hand any other ID to the
 * superclass. toString prints "<unset>" for an attribute whose flag bit is clear.
 */
package com.ibm.team.apt.internal.common.rest.dto.impl;

import com.ibm.team.apt.internal.common.rest.dto.RestPackage;
import com.ibm.team.apt.internal.common.rest.dto.WorkflowStateDTO;
import com.ibm.team.apt.internal.common.rest.items.dto.impl.UIItemDTOImpl;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

public class WorkflowStateDTOImpl extends UIItemDTOImpl implements WorkflowStateDTO {

	/**
	 * The array of all flags <code>ALL_FLAGS</code>
	 * 
	 * @ordered
	 */
	protected int ALL_FLAGS = 0;

	/**
	 * The default value of the '{@link #getStateGroup() <em>State Group</em>}' attribute
	 * 
	 * @ordered
	 */
	protected static final int STATE_GROUP_EDEFAULT = 0;

	/**
	 * The cached value of the '{@link #getStateGroup() <em>State Group</em>}' attribute
	 * 
	 * @ordered
	 */
	protected int stateGroup = STATE_GROUP_EDEFAULT;

	/**
	 * The flag bit marking whether the State Group attribute has been set <code>STATE_GROUP_ESETFLAG</code>
	 * 
	 * @ordered
	 */
	protected static final int STATE_GROUP_ESETFLAG = 128;

	/**
	 * The default value of the '{@link #getId() <em>Id</em>}' attribute
	 * 
	 * @ordered
	 */
	protected static final String ID_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getId() <em>Id</em>}' attribute
	 * 
	 * @ordered
	 */
	protected String id = ID_EDEFAULT;

	/**
	 * The flag bit marking whether the Id attribute has been set <code>ID_ESETFLAG</code>
	 * 
	 * @ordered
	 */
	protected static final int ID_ESETFLAG = 256;

	protected WorkflowStateDTOImpl() {
		super();
	}

	protected EClass eStaticClass() {
		return RestPackage.Literals.WORKFLOW_STATE_DTO;
	}

	public int getStateGroup() {
		return stateGroup;
	}

	public void setStateGroup(int newStateGroup) {
		int oldStateGroup = stateGroup;
		stateGroup = newStateGroup;
		// The old flag is read before the bit is set, so the notification's last argument is true
		// only on the first set, when the set-state actually changes.
		boolean oldStateGroupESet = (ALL_FLAGS & STATE_GROUP_ESETFLAG) != 0;
		ALL_FLAGS |= STATE_GROUP_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 7 + EOFFSET_CORRECTION, oldStateGroup, stateGroup, !oldStateGroupESet));
	}

	public void unsetStateGroup() {
		int oldStateGroup = stateGroup;
		boolean oldStateGroupESet = (ALL_FLAGS & STATE_GROUP_ESETFLAG) != 0;
		// After this, getStateGroup returns 0 and isSetStateGroup returns false, whereas an
		// explicit setStateGroup(0) also yields 0 but reports set.
		stateGroup = STATE_GROUP_EDEFAULT;
		ALL_FLAGS &= ~STATE_GROUP_ESETFLAG;
		// Here the last argument is the old flag, so an unset on an already unset attribute
		// reports no set-state change.
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 7 + EOFFSET_CORRECTION, oldStateGroup, STATE_GROUP_EDEFAULT, oldStateGroupESet));
	}

	public boolean isSetStateGroup() {
		if ((ALL_FLAGS & STATE_GROUP_ESETFLAG) != 0)
			return true;
		return false;
	}

	public String getId() {
		return id;
	}

	public void setId(String newId) {
		String oldId = id;
		id = newId;
		boolean oldIdESet = (ALL_FLAGS & ID_ESETFLAG) != 0;
		ALL_FLAGS |= ID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 8 + EOFFSET_CORRECTION, oldId, id, !oldIdESet));
	}

	public void unsetId() {
		String oldId = id;
		boolean oldIdESet = (ALL_FLAGS & ID_ESETFLAG) != 0;
		id = ID_EDEFAULT;
		ALL_FLAGS &= ~ID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 8 + EOFFSET_CORRECTION, oldId, ID_EDEFAULT, oldIdESet));
	}

	public boolean isSetId() {
		if ((ALL_FLAGS & ID_ESETFLAG) != 0)
			return true;
		return false;
	}

	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		// EOFFSET_CORRECTION makes the state group's real ID land on 7; for example, if the
		// package gives it ID 20, the offset is 13, so ID 21 maps to case 8 and returns the id.
		switch (featureID - EOFFSET_CORRECTION) {
			case 7:
				// The int is boxed because eGet returns Object.
				return new Integer(getStateGroup());
			case 8:
				return getId();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	public void eSet(int featureID, Object newValue) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 7:
				// The value must be an Integer for this feature; null or another type throws
				// during the cast or unboxing.
				setStateGroup(((Integer) newValue).intValue());
				return;
			case 8:
				setId((String) newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	public void eUnset(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 7:
				unsetStateGroup();
				return;
			case 8:
				unsetId();
				return;
		}
		super.eUnset(featureID);
	}

	public boolean eIsSet(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 7:
				return isSetStateGroup();
			case 8:
				return isSetId();
		}
		return super.eIsSet(featureID);
	}

	public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass) {
		// Only IDs asked in terms of WorkflowStateDTO are mapped here; an ID it does not define
		// yields -1.
		if (baseClass == WorkflowStateDTO.class) {
			switch (baseFeatureID - EOFFSET_CORRECTION) {
				case 7:
					return 7 + EOFFSET_CORRECTION;
				case 8:
					return 8 + EOFFSET_CORRECTION;
				default:
					return -1;
			}
		}
		return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
	}

	/**
	 * The offset between this class's actual feature IDs and the local IDs used in the switches
	 * 
	 */
	private static final int EOFFSET_CORRECTION = RestPackage.Literals.WORKFLOW_STATE_DTO.getFeatureID(RestPackage.Literals.WORKFLOW_STATE_DTO__STATE_GROUP) - 7;

	public String toString() {
		// A proxy shows only the superclass text, without attribute values.
		if (eIsProxy()) return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (stateGroup: ");
		// The flag bit, not the value, decides the output, so an explicit 0 prints 0 while an
		// unset attribute prints "<unset>".
		if ((ALL_FLAGS & STATE_GROUP_ESETFLAG) != 0)
			result.append(stateGroup);
		else
			result.append("<unset>");
		result.append(", id: ");
		if ((ALL_FLAGS & ID_ESETFLAG) != 0)
			result.append(id);
		else
			result.append("<unset>");
		result.append(')');
		return result.toString();
	}

} //WorkflowStateDTOImpl
