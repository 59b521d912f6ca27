/*
 * Holds a work item type id and a list of references to DoneStatesDTO objects as an EMF model
 * object, where each feature also records whether it has been explicitly set. The typed setter and
 * unsetter for the id keep a bit in ALL_FLAGS in step with the value and send change notifications
 * to any listening adapters. The list tracks its own set state. The reflective eGet, eSet, eUnset
 * and eIsSet map this class's feature ids to the typed accessors and pass any other id to the
 * superclass.
 */
package com.ibm.team.tpt.internal.common.mspimport.dto.impl;

import com.ibm.team.tpt.internal.common.mspimport.dto.DoneStatesDTO;
import com.ibm.team.tpt.internal.common.mspimport.dto.DoneStatesForWorkItemTypeDTO;
import com.ibm.team.tpt.internal.common.mspimport.dto.MspimportPackage;

import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;
import org.eclipse.emf.ecore.util.EObjectResolvingEList;
import org.eclipse.emf.ecore.util.InternalEList;

/**
 * An implementation of the model object '
 * <em><b>Done States For Work Item Type DTO</b></em>'.
 * <p>
 * The following features are implemented:
 * <ul>
 *   <li>{@link com.ibm.team.tpt.internal.common.mspimport.dto.impl.DoneStatesForWorkItemTypeDTOImpl#getWorkItemTypeId <em>Work Item Type Id</em>}</li>
 *   <li>{@link com.ibm.team.tpt.internal.common.mspimport.dto.impl.DoneStatesForWorkItemTypeDTOImpl#getDoneStates <em>Done States</em>}</li>
 * </ul>
 * </p>
 */
public class DoneStatesForWorkItemTypeDTOImpl extends EObjectImpl implements DoneStatesForWorkItemTypeDTO {
	/**
	 * Bit flags recording which attributes have been explicitly set.
	 */
	protected int ALL_FLAGS = 0;

	/**
	 * Default for the id; unsetWorkItemTypeId restores it, so after an unset the getter returns
	 * null.
	 */
	protected static final String WORK_ITEM_TYPE_ID_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getWorkItemTypeId() <em>Work Item Type Id</em>}' attribute.
	 * 
	 * @see #getWorkItemTypeId()
	 */
	protected String workItemTypeId = WORK_ITEM_TYPE_ID_EDEFAULT;

	/**
	 * The flag representing whether the Work Item Type Id attribute has been set.
	 */
	protected static final int WORK_ITEM_TYPE_ID_ESETFLAG = 1 << 0;

	/**
	 * The cached value of the '{@link #getDoneStates() <em>Done States</em>}' reference list.
	 * 
	 * @see #getDoneStates()
	 */
	protected EList doneStates;

	protected DoneStatesForWorkItemTypeDTOImpl() {
		super();
	}

	/**
	 * Supplies the EClass that EMF reflection uses to describe instances of this class.
	 */
	protected EClass eStaticClass() {
		return MspimportPackage.Literals.DONE_STATES_FOR_WORK_ITEM_TYPE_DTO;
	}

	public String getWorkItemTypeId() {
		return workItemTypeId;
	}

	/**
	 * Marks the id as set even when the new value is null or equal to the old one, so
	 * isSetWorkItemTypeId reports true after any call.
	 */
	public void setWorkItemTypeId(String newWorkItemTypeId) {
		String oldWorkItemTypeId = workItemTypeId;
		workItemTypeId = newWorkItemTypeId;
		// Read before the bit changes, so the notification can say whether this call moved the id
		// from unset to set: the first call on a new object gives true, a second call gives false.
		boolean oldWorkItemTypeIdESet = (ALL_FLAGS & WORK_ITEM_TYPE_ID_ESETFLAG) != 0;
		ALL_FLAGS |= WORK_ITEM_TYPE_ID_ESETFLAG;
		// The notification is only built when adapters are listening, so the cost is skipped
		// otherwise.
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, MspimportPackage.DONE_STATES_FOR_WORK_ITEM_TYPE_DTO__WORK_ITEM_TYPE_ID, oldWorkItemTypeId, workItemTypeId, !oldWorkItemTypeIdESet));
	}

	public void unsetWorkItemTypeId() {
		String oldWorkItemTypeId = workItemTypeId;
		boolean oldWorkItemTypeIdESet = (ALL_FLAGS & WORK_ITEM_TYPE_ID_ESETFLAG) != 0;
		// Clearing the bit is what separates an unset id from one explicitly set to null; both
		// read as null, but only the latter makes isSetWorkItemTypeId true.
		workItemTypeId = WORK_ITEM_TYPE_ID_EDEFAULT;
		ALL_FLAGS &= ~WORK_ITEM_TYPE_ID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, MspimportPackage.DONE_STATES_FOR_WORK_ITEM_TYPE_DTO__WORK_ITEM_TYPE_ID, oldWorkItemTypeId, WORK_ITEM_TYPE_ID_EDEFAULT, oldWorkItemTypeIdESet));
	}

	public boolean isSetWorkItemTypeId() {
		return (ALL_FLAGS & WORK_ITEM_TYPE_ID_ESETFLAG) != 0;
	}

	/**
	 * Creates the list on first access; the unsettable resolving list keeps its own set state and
	 * resolves proxy references when elements are read.
	 */
	public List getDoneStates() {
		if (doneStates == null) {
			doneStates = new EObjectResolvingEList.Unsettable(DoneStatesDTO.class, this, MspimportPackage.DONE_STATES_FOR_WORK_ITEM_TYPE_DTO__DONE_STATES);
		}
		return doneStates;
	}

	public void unsetDoneStates() {
		// A list never created has nothing to unset, so the call does nothing in that case.
		if (doneStates != null) ((InternalEList.Unsettable)doneStates).unset();
	}

	public boolean isSetDoneStates() {
		// Checks null first, so asking about a list that was never accessed does not create it.
		return doneStates != null && ((InternalEList.Unsettable)doneStates).isSet();
	}

	/**
	 * The resolve and coreType flags are not used for this class's two features; both are answered
	 * by the typed getters.
	 */
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case MspimportPackage.DONE_STATES_FOR_WORK_ITEM_TYPE_DTO__WORK_ITEM_TYPE_ID:
				return getWorkItemTypeId();
			case MspimportPackage.DONE_STATES_FOR_WORK_ITEM_TYPE_DTO__DONE_STATES:
				return getDoneStates();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case MspimportPackage.DONE_STATES_FOR_WORK_ITEM_TYPE_DTO__WORK_ITEM_TYPE_ID:
				setWorkItemTypeId((String)newValue);
				return;
			case MspimportPackage.DONE_STATES_FOR_WORK_ITEM_TYPE_DTO__DONE_STATES:
				// Replaces the list contents rather than the list object, so callers holding the
				// list from getDoneStates see the new elements; newValue must be a Collection.
				getDoneStates().clear();
				getDoneStates().addAll((Collection)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	public void eUnset(int featureID) {
		switch (featureID) {
			case MspimportPackage.DONE_STATES_FOR_WORK_ITEM_TYPE_DTO__WORK_ITEM_TYPE_ID:
				unsetWorkItemTypeId();
				return;
			case MspimportPackage.DONE_STATES_FOR_WORK_ITEM_TYPE_DTO__DONE_STATES:
				unsetDoneStates();
				return;
		}
		super.eUnset(featureID);
	}

	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case MspimportPackage.DONE_STATES_FOR_WORK_ITEM_TYPE_DTO__WORK_ITEM_TYPE_ID:
				return isSetWorkItemTypeId();
			case MspimportPackage.DONE_STATES_FOR_WORK_ITEM_TYPE_DTO__DONE_STATES:
				return isSetDoneStates();
		}
		return super.eIsSet(featureID);
	}

	/**
	 * Prints only the id, or "<unset>" when its bit is clear, giving a suffix such as "
	 * (workItemTypeId: <unset>)"; the list is not included.
	 */
	public String toString() {
		if (eIsProxy()) return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (workItemTypeId: ");
		if ((ALL_FLAGS & WORK_ITEM_TYPE_ID_ESETFLAG) != 0) result.append(workItemTypeId); else result.append("<unset>");
		result.append(')');
		return result.toString();
	}

} //DoneStatesForWorkItemTypeDTOImpl
