/*
 * Implements a UI item transfer object that adds two features to the inherited UI item: a single
 * focus string at local index 7 and a lazily created list of NodeDTO references at index 8. Focus
 * keeps its set state in a bit of ALL_FLAGS, separate from its value, so assigning null still
 * counts as set; the nodes list tracks its own set state. Reflective access subtracts
 * EOFFSET_CORRECTION from the feature ID, routes indexes 7 and 8 to the typed accessors, and
 * passes any other ID to the superclass.
 */
package com.ibm.team.apt.internal.common.rest.dto.impl;

import com.ibm.team.apt.internal.common.rest.dto.NodeDTO;
import com.ibm.team.apt.internal.common.rest.dto.RestPackage;
import com.ibm.team.apt.internal.common.rest.dto.UIItemHierarchyDTO;
import com.ibm.team.apt.internal.common.rest.items.dto.impl.UIItemDTOImpl;

import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.util.EObjectResolvingEList;
import org.eclipse.emf.ecore.util.InternalEList;

public class UIItemHierarchyDTOImpl extends UIItemDTOImpl implements
		UIItemHierarchyDTO {
	protected int ALL_FLAGS = 0;

	protected static final String FOCUS_EDEFAULT = null;

	protected String focus = FOCUS_EDEFAULT;

	/**
	 * Bit 7 of ALL_FLAGS; setFocus sets it and only unsetFocus clears it.
	 */
	protected static final int FOCUS_ESETFLAG = 128;

	protected EList nodes;

	// Shift between the generated feature IDs and the IDs actually registered in the package
	private static final int EOFFSET_CORRECTION = RestPackage.Literals.UI_ITEM_HIERARCHY_DTO
			.getFeatureID(RestPackage.Literals.UI_ITEM_HIERARCHY_DTO__FOCUS)
			- 7;

	protected UIItemHierarchyDTOImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return RestPackage.Literals.UI_ITEM_HIERARCHY_DTO;
	}

	public String getFocus() {
		return focus;
	}

	public void setFocus(String newFocus) {
		String oldFocus = focus;
		focus = newFocus;
		// The old set state is read before the flag is raised, so the notification can mark a
		// change from unset to set. If setFocus is called twice, only the first call reports that
		// change.
		boolean oldFocusESet = (ALL_FLAGS & FOCUS_ESETFLAG) != 0;
		ALL_FLAGS |= FOCUS_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(
					this,
					Notification.SET,
					7 + EOFFSET_CORRECTION,
					oldFocus, focus, !oldFocusESet));
	}

	public void unsetFocus() {
		String oldFocus = focus;
		boolean oldFocusESet = (ALL_FLAGS & FOCUS_ESETFLAG) != 0;
		focus = FOCUS_EDEFAULT;
		// Unsetting restores the null default and reports a set-state change only if focus had
		// been set before.
		ALL_FLAGS &= ~FOCUS_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(
					this,
					Notification.UNSET,
					7 + EOFFSET_CORRECTION,
					oldFocus, FOCUS_EDEFAULT, oldFocusESet));
	}

	public boolean isSetFocus() {
		return (ALL_FLAGS & FOCUS_ESETFLAG) != 0;
	}

	public List getNodes() {
		if (nodes == null) {
			// A resolving list of non-containment references: NodeDTO proxies are resolved when
			// elements are read, and the list is registered under the corrected index 8.
			nodes = new EObjectResolvingEList.Unsettable(NodeDTO.class, this,
					8 + EOFFSET_CORRECTION);
		}
		return nodes;
	}

	public void unsetNodes() {
		if (nodes != null)
			((InternalEList.Unsettable) nodes).unset();
	}

	public boolean isSetNodes() {
		if (nodes != null)
			return ((InternalEList.Unsettable) nodes).isSet();
		return false;
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID - EOFFSET_CORRECTION) {
		case 7:
			return getFocus();
		case 8:
			return getNodes();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID - EOFFSET_CORRECTION) {
		case 7:
			setFocus((String) newValue);
			return;
		case 8:
			getNodes().clear();
			getNodes().addAll((Collection) newValue);
			return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
		case 7:
			unsetFocus();
			return;
		case 8:
			unsetNodes();
			return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
		case 7:
			return isSetFocus();
		case 8:
			return isSetNodes();
		}
		return super.eIsSet(featureID);
	}

	@Override
	public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass) {
		if (baseClass == UIItemHierarchyDTO.class) {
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

	@Override
	public String toString() {
		if (eIsProxy())
			return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (focus: ");
		// Prints <unset> based on the flag, not the value, so a focus explicitly set to null
		// prints as null.
		if ((ALL_FLAGS & FOCUS_ESETFLAG) != 0)
			result.append(focus);
		else
			result.append("<unset>");
		result.append(')');
		return result.toString();
	}

} //UIItemHierarchyDTOImpl
