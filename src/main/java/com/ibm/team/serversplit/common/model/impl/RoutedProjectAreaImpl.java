/*
 * Stores three string features of a project area: an id, a name and a target server URL. Bits 11,
 * 12 and 13 of ALL_FLAGS record whether each one has been explicitly set. Each feature has a
 * setter, an unsetter and an isSet check that keep the field and its bit in step and notify
 * listeners when eNotificationRequired says so. The reflective calls subtract EOFFSET_CORRECTION
 * from a feature ID, send local numbers 17, 18 and 19 to the typed methods, and pass any other ID
 * to SimpleItemImpl. All three features are plain strings, so there is no proxy resolution.
 */
package com.ibm.team.serversplit.common.model.impl;

import com.ibm.team.repository.common.model.impl.SimpleItemImpl;
import com.ibm.team.serversplit.common.IRoutedProjectArea;
import com.ibm.team.serversplit.common.IRoutedProjectAreaHandle;
import com.ibm.team.serversplit.common.model.RoutedProjectArea;
import com.ibm.team.serversplit.common.model.RoutedProjectAreaHandle;
import com.ibm.team.serversplit.common.model.ServersplitPackage;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

public class RoutedProjectAreaImpl extends SimpleItemImpl implements
		RoutedProjectArea {
	/**
	 * All the flags indicating the status of simple attributes and embedded
	 * items
	 * 
	 */
	protected int ALL_FLAGS = 0;

	/**
	 * The default value of the '{@link #getProjectAreaId() <em>Project Area Id</em>}' attribute.
	 * @see #getProjectAreaId()
	 */
	protected static final String PROJECT_AREA_ID_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getProjectAreaId() <em>Project Area Id</em>}' attribute.
	 * @see #getProjectAreaId()
	 */
	protected String projectAreaId = PROJECT_AREA_ID_EDEFAULT;

	/**
	 * The flag representing whether the Project Area Id attribute has been set.
	 */
	protected static final int PROJECT_AREA_ID_ESETFLAG = 1 << 11;

	/**
	 * The default value of the '{@link #getProjectAreaName() <em>Project Area Name</em>}' attribute.
	 * @see #getProjectAreaName()
	 */
	protected static final String PROJECT_AREA_NAME_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getProjectAreaName() <em>Project Area Name</em>}' attribute.
	 * @see #getProjectAreaName()
	 */
	protected String projectAreaName = PROJECT_AREA_NAME_EDEFAULT;

	/**
	 * The flag representing whether the Project Area Name attribute has been set.
	 */
	protected static final int PROJECT_AREA_NAME_ESETFLAG = 1 << 12;

	/**
	 * The default value of the '{@link #getTargetServerURL() <em>Target Server URL</em>}' attribute.
	 * @see #getTargetServerURL()
	 */
	protected static final String TARGET_SERVER_URL_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getTargetServerURL() <em>Target Server URL</em>}' attribute.
	 * @see #getTargetServerURL()
	 */
	protected String targetServerURL = TARGET_SERVER_URL_EDEFAULT;

	/**
	 * The flag representing whether the Target Server URL attribute has been set.
	 */
	protected static final int TARGET_SERVER_URL_ESETFLAG = 1 << 13;

	/**
	 * Offset between the actual feature IDs of this class and the local
	 * numbering used below, where Project Area Id is 17.
	 */
	private static final int EOFFSET_CORRECTION = ServersplitPackage.Literals.ROUTED_PROJECT_AREA.getFeatureID(ServersplitPackage.Literals.ROUTED_PROJECT_AREA__PROJECT_AREA_ID) - 17;

	protected RoutedProjectAreaImpl() {
		super();
	}

	protected EClass eStaticClass() {
		return ServersplitPackage.Literals.ROUTED_PROJECT_AREA;
	}

	public String getProjectAreaId() {
		return projectAreaId;
	}

	/**
	 * The old set-state must be read before bit 11 (2048) is OR-ed in, so the notification's last
	 * argument is true only on the first set after construction or after an unset. A null argument
	 * still marks the feature as set.
	 */
	public void setProjectAreaId(String newProjectAreaId) {
		String oldProjectAreaId = projectAreaId;
		projectAreaId = newProjectAreaId;
		boolean oldProjectAreaIdESet = (ALL_FLAGS & PROJECT_AREA_ID_ESETFLAG) != 0;
		ALL_FLAGS |= PROJECT_AREA_ID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 17 + EOFFSET_CORRECTION, oldProjectAreaId, projectAreaId, !oldProjectAreaIdESet));
	}

	/**
	 * Resets the id to its null default and clears bit 11. The notification reports a set-state
	 * change only if the id had been set, so repeated unsets report no change.
	 */
	public void unsetProjectAreaId() {
		String oldProjectAreaId = projectAreaId;
		boolean oldProjectAreaIdESet = (ALL_FLAGS & PROJECT_AREA_ID_ESETFLAG) != 0;
		projectAreaId = PROJECT_AREA_ID_EDEFAULT;
		ALL_FLAGS &= ~PROJECT_AREA_ID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 17 + EOFFSET_CORRECTION, oldProjectAreaId, PROJECT_AREA_ID_EDEFAULT, oldProjectAreaIdESet));
	}

	public boolean isSetProjectAreaId() {
		if ((ALL_FLAGS & PROJECT_AREA_ID_ESETFLAG) != 0)
			return true;
		return false;
	}

	public String getProjectAreaName() {
		return projectAreaName;
	}

	/**
	 * Follows the same order as setProjectAreaId, using bit 12 (4096) and local feature 18.
	 * Swapping the flag read and the OR would make every notification claim the feature was
	 * already set.
	 */
	public void setProjectAreaName(String newProjectAreaName) {
		String oldProjectAreaName = projectAreaName;
		projectAreaName = newProjectAreaName;
		boolean oldProjectAreaNameESet = (ALL_FLAGS & PROJECT_AREA_NAME_ESETFLAG) != 0;
		ALL_FLAGS |= PROJECT_AREA_NAME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 18 + EOFFSET_CORRECTION, oldProjectAreaName, projectAreaName, !oldProjectAreaNameESet));
	}

	/**
	 * Clears bit 12 with the complement mask, so bits 11 and 13 keep their values.
	 */
	public void unsetProjectAreaName() {
		String oldProjectAreaName = projectAreaName;
		boolean oldProjectAreaNameESet = (ALL_FLAGS & PROJECT_AREA_NAME_ESETFLAG) != 0;
		projectAreaName = PROJECT_AREA_NAME_EDEFAULT;
		ALL_FLAGS &= ~PROJECT_AREA_NAME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 18 + EOFFSET_CORRECTION, oldProjectAreaName, PROJECT_AREA_NAME_EDEFAULT, oldProjectAreaNameESet));
	}

	public boolean isSetProjectAreaName() {
		if ((ALL_FLAGS & PROJECT_AREA_NAME_ESETFLAG) != 0)
			return true;
		return false;
	}

	public String getTargetServerURL() {
		return targetServerURL;
	}

	/**
	 * Uses bit 13 (8192) and local feature 19. The URL is stored as given, without any check of
	 * its format.
	 */
	public void setTargetServerURL(String newTargetServerURL) {
		String oldTargetServerURL = targetServerURL;
		targetServerURL = newTargetServerURL;
		boolean oldTargetServerURLESet = (ALL_FLAGS & TARGET_SERVER_URL_ESETFLAG) != 0;
		ALL_FLAGS |= TARGET_SERVER_URL_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 19 + EOFFSET_CORRECTION, oldTargetServerURL, targetServerURL, !oldTargetServerURLESet));
	}

	public void unsetTargetServerURL() {
		String oldTargetServerURL = targetServerURL;
		boolean oldTargetServerURLESet = (ALL_FLAGS & TARGET_SERVER_URL_ESETFLAG) != 0;
		targetServerURL = TARGET_SERVER_URL_EDEFAULT;
		ALL_FLAGS &= ~TARGET_SERVER_URL_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 19 + EOFFSET_CORRECTION, oldTargetServerURL, TARGET_SERVER_URL_EDEFAULT, oldTargetServerURLESet));
	}

	public boolean isSetTargetServerURL() {
		if ((ALL_FLAGS & TARGET_SERVER_URL_ESETFLAG) != 0)
			return true;
		return false;
	}

	/**
	 * The resolve and coreType arguments are ignored for the local features because the values are
	 * plain strings. Example: with an offset of 3, feature ID 22 becomes 19 and returns the target
	 * server URL.
	 */
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 17:
				return getProjectAreaId();
			case 18:
				return getProjectAreaName();
			case 19:
				return getTargetServerURL();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	/**
	 * Each local case casts the value to String, so a value of another type throws
	 * ClassCastException before any field or flag changes.
	 */
	public void eSet(int featureID, Object newValue) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 17:
				setProjectAreaId((String)newValue);
				return;
			case 18:
				setProjectAreaName((String)newValue);
				return;
			case 19:
				setTargetServerURL((String)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	public void eUnset(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 17:
				unsetProjectAreaId();
				return;
			case 18:
				unsetProjectAreaName();
				return;
			case 19:
				unsetTargetServerURL();
				return;
		}
		super.eUnset(featureID);
	}

	/**
	 * Reports the explicit-set bit, not whether the value is non-null; a feature set to null still
	 * answers true here.
	 */
	public boolean eIsSet(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 17:
				return isSetProjectAreaId();
			case 18:
				return isSetProjectAreaName();
			case 19:
				return isSetTargetServerURL();
		}
		return super.eIsSet(featureID);
	}

	/**
	 * Maps a feature ID declared on another type to this class's ID. The handle types and
	 * IRoutedProjectArea give -1, meaning none of their features exist here. A RoutedProjectArea
	 * ID whose local number is 17, 18 or 19 is returned unchanged, any other RoutedProjectArea ID
	 * gives -1, and other classes are left to the superclass.
	 */
	public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass) {
		if (baseClass == IRoutedProjectAreaHandle.class) {
			return -1;
		}
		if (baseClass == RoutedProjectAreaHandle.class) {
			return -1;
		}
		if (baseClass == IRoutedProjectArea.class) {
			return -1;
		}
		if (baseClass == RoutedProjectArea.class) {
			switch (baseFeatureID - EOFFSET_CORRECTION) {
				case 17: return 17 + EOFFSET_CORRECTION;
				case 18: return 18 + EOFFSET_CORRECTION;
				case 19: return 19 + EOFFSET_CORRECTION;
				default: return -1;
			}
		}
		return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
	}

	/**
	 * A proxy prints only the superclass text. Otherwise each of the three values is appended, or
	 * "<unset>" where its bit is clear. For example, with only the name set to "A" the suffix
	 * reads " (projectAreaId: <unset>, projectAreaName: A, targetServerURL: <unset>)".
	 */
	public String toString() {
		if (eIsProxy()) return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (projectAreaId: ");
		if ((ALL_FLAGS & PROJECT_AREA_ID_ESETFLAG) != 0) result.append(projectAreaId); else result.append("<unset>");
		result.append(", projectAreaName: ");
		if ((ALL_FLAGS & PROJECT_AREA_NAME_ESETFLAG) != 0) result.append(projectAreaName); else result.append("<unset>");
		result.append(", targetServerURL: ");
		if ((ALL_FLAGS & TARGET_SERVER_URL_ESETFLAG) != 0) result.append(targetServerURL); else result.append("<unset>");
		result.append(')');
		return result.toString();
	}

} // RoutedProjectAreaImpl
