/*
 * A model object holding two unsettable String attributes, id and topLevelGroupId, plus a lazily
 * created list of StateResolutionPairDTO references, on top of the UIItemDTOImpl features. The
 * attribute setters and unsetters record their set-state in ALL_FLAGS bits 128 and 256 and send
 * SET or UNSET notifications when listeners need one. The list instead keeps its own set-state.
 * The reflective eGet, eSet, eUnset and eIsSet methods shift a feature ID by EOFFSET_CORRECTION,
 * which is anchored on the id feature, to local numbers 7, 8 and 9, and pass other IDs to the
 * superclass. toString reports only the two attributes.
 */
package com.ibm.team.apt.internal.common.rest.dto.impl;

import com.ibm.team.apt.internal.common.rest.dto.RestPackage;
import com.ibm.team.apt.internal.common.rest.dto.StateResolutionPairDTO;
import com.ibm.team.apt.internal.common.rest.dto.WorkflowStateGroupDTO;
import com.ibm.team.apt.internal.common.rest.items.dto.impl.UIItemDTOImpl;

import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.util.EObjectResolvingEList;
import org.eclipse.emf.ecore.util.InternalEList;

public class WorkflowStateGroupDTOImpl extends UIItemDTOImpl implements WorkflowStateGroupDTO {

	/**
	 * The array of all flags <code>ALL_FLAGS</code>
	 * 
	 * @ordered
	 */
	protected int ALL_FLAGS = 0;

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
	protected static final int ID_ESETFLAG = 128;

	/**
	 * The default value of the '{@link #getTopLevelGroupId() <em>Top Level Group Id</em>}' attribute
	 * 
	 * @ordered
	 */
	protected static final String TOP_LEVEL_GROUP_ID_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getTopLevelGroupId() <em>Top Level Group Id</em>}' attribute
	 * 
	 * @ordered
	 */
	protected String topLevelGroupId = TOP_LEVEL_GROUP_ID_EDEFAULT;

	/**
	 * The flag bit marking whether the Top Level Group Id attribute has been set <code>TOP_LEVEL_GROUP_ID_ESETFLAG</code>
	 * 
	 * @ordered
	 */
	protected static final int TOP_LEVEL_GROUP_ID_ESETFLAG = 256;

	/**
	 * The cached value of the '{@link #getStateResolutionPairs() <em>State Resolution Pairs</em>}' reference list
	 * 
	 * @ordered
	 */
	protected EList stateResolutionPairs;

	protected WorkflowStateGroupDTOImpl() {
		super();
	}

	protected EClass eStaticClass() {
		return RestPackage.Literals.WORKFLOW_STATE_GROUP_DTO;
	}

	public String getId() {
		return id;
	}

	public void setId(String newId) {
		String oldId = id;
		id = newId;
		// The flag is read before the bit is set, so the notification's last argument is true only
		// when this call moves id from unset to set.
		boolean oldIdESet = (ALL_FLAGS & ID_ESETFLAG) != 0;
		ALL_FLAGS |= ID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 7 + EOFFSET_CORRECTION, oldId, id, !oldIdESet));
	}

	public void unsetId() {
		String oldId = id;
		boolean oldIdESet = (ALL_FLAGS & ID_ESETFLAG) != 0;
		// Resetting to the null default and clearing the bit makes isSetId false, unlike
		// setId(null), which stores null but reports set.
		id = ID_EDEFAULT;
		ALL_FLAGS &= ~ID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 7 + EOFFSET_CORRECTION, oldId, ID_EDEFAULT, oldIdESet));
	}

	public boolean isSetId() {
		if ((ALL_FLAGS & ID_ESETFLAG) != 0)
			return true;
		return false;
	}

	public String getTopLevelGroupId() {
		return topLevelGroupId;
	}

	public void setTopLevelGroupId(String newTopLevelGroupId) {
		String oldTopLevelGroupId = topLevelGroupId;
		topLevelGroupId = newTopLevelGroupId;
		// The same ordering as in setId: capture whether the attribute was already set before
		// marking it set.
		boolean oldTopLevelGroupIdESet = (ALL_FLAGS & TOP_LEVEL_GROUP_ID_ESETFLAG) != 0;
		ALL_FLAGS |= TOP_LEVEL_GROUP_ID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 8 + EOFFSET_CORRECTION, oldTopLevelGroupId, topLevelGroupId, !oldTopLevelGroupIdESet));
	}

	public void unsetTopLevelGroupId() {
		String oldTopLevelGroupId = topLevelGroupId;
		boolean oldTopLevelGroupIdESet = (ALL_FLAGS & TOP_LEVEL_GROUP_ID_ESETFLAG) != 0;
		// The null default is restored and the bit is cleared, so getTopLevelGroupId returns null
		// and isSetTopLevelGroupId returns false.
		topLevelGroupId = TOP_LEVEL_GROUP_ID_EDEFAULT;
		ALL_FLAGS &= ~TOP_LEVEL_GROUP_ID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 8 + EOFFSET_CORRECTION, oldTopLevelGroupId, TOP_LEVEL_GROUP_ID_EDEFAULT, oldTopLevelGroupIdESet));
	}

	public boolean isSetTopLevelGroupId() {
		if ((ALL_FLAGS & TOP_LEVEL_GROUP_ID_ESETFLAG) != 0)
			return true;
		return false;
	}

	public List getStateResolutionPairs() {
		// The list is created on first access, restricted to StateResolutionPairDTO elements, and
		// tied to feature 9 plus the offset, so its own changes notify under that ID.
		if (stateResolutionPairs == null) {
			stateResolutionPairs = new EObjectResolvingEList.Unsettable(StateResolutionPairDTO.class, this, 9 + EOFFSET_CORRECTION);
		}
		// The live list is returned, not a copy, so callers' edits change this object directly.
		return stateResolutionPairs;
	}

	public void unsetStateResolutionPairs() {
		// A list that was never created is already unset, so nothing is allocated here.
		if (stateResolutionPairs != null)
			((InternalEList.Unsettable) stateResolutionPairs).unset();
	}

	public boolean isSetStateResolutionPairs() {
		// A null list counts as unset; otherwise the list's own set-state answers, without
		// creating it.
		if (stateResolutionPairs != null && ((InternalEList.Unsettable) stateResolutionPairs).isSet())
			return true;
		return false;
	}

	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		// The offset is chosen so that id's real ID maps to 7; for example, if id has ID 10, the
		// offset is 3 and ID 12 maps to case 9, the list.
		switch (featureID - EOFFSET_CORRECTION) {
			case 7:
				return getId();
			case 8:
				return getTopLevelGroupId();
			case 9:
				return getStateResolutionPairs();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	public void eSet(int featureID, Object newValue) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 7:
				setId((String) newValue);
				return;
			case 8:
				setTopLevelGroupId((String) newValue);
				return;
			case 9:
				// Contents are replaced, not merged: the old pairs are cleared, then every element
				// of the given Collection is added. Both calls go through the getter, so the list
				// is created if needed.
				getStateResolutionPairs().clear();
				getStateResolutionPairs().addAll((Collection) newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	public void eUnset(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 7:
				unsetId();
				return;
			case 8:
				unsetTopLevelGroupId();
				return;
			case 9:
				// This delegates to the list-level unset rather than assigning null, so an
				// existing list object is kept.
				unsetStateResolutionPairs();
				return;
		}
		super.eUnset(featureID);
	}

	public boolean eIsSet(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 7:
				return isSetId();
			case 8:
				return isSetTopLevelGroupId();
			case 9:
				return isSetStateResolutionPairs();
		}
		return super.eIsSet(featureID);
	}

	public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass) {
		// Only IDs asked in terms of WorkflowStateGroupDTO are mapped; any other value yields -1.
		if (baseClass == WorkflowStateGroupDTO.class) {
			switch (baseFeatureID - EOFFSET_CORRECTION) {
				case 7:
					return 7 + EOFFSET_CORRECTION;
				case 8:
					return 8 + EOFFSET_CORRECTION;
				case 9:
					return 9 + EOFFSET_CORRECTION;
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
	private static final int EOFFSET_CORRECTION = RestPackage.Literals.WORKFLOW_STATE_GROUP_DTO.getFeatureID(RestPackage.Literals.WORKFLOW_STATE_GROUP_DTO__ID) - 7;

	public String toString() {
		// A proxy shows only the superclass text, with no attribute values.
		if (eIsProxy()) return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (id: ");
		// The flag bit decides the output, so an id explicitly set to null prints "null" while an
		// unset one prints "<unset>".
		if ((ALL_FLAGS & ID_ESETFLAG) != 0)
			result.append(id);
		else
			result.append("<unset>");
		result.append(", topLevelGroupId: ");
		if ((ALL_FLAGS & TOP_LEVEL_GROUP_ID_ESETFLAG) != 0)
			result.append(topLevelGroupId);
		else
			result.append("<unset>");
		// The state resolution pairs are not included in the string.
		result.append(')');
		return result.toString();
	}

} //WorkflowStateGroupDTOImpl
