/*
 * Holds one user's navigation data as an EMF model object: a contributor reference, a user ID
 * string, a permissions reference and three containment lists of dashboard descriptors, process
 * areas and named templates. Each single-valued feature records in one bit of ALL_FLAGS whether it
 * has been explicitly set, so a null that was set on purpose differs from one never assigned. Each
 * change notifies adapters when any are listening. The reflective eGet, eSet, eUnset and eIsSet
 * map feature IDs 0 to 5 onto the typed accessors, and eInverseRemove lets EMF detach a contained
 * child from the matching list.
 */
package com.ibm.team.dashboard.common.internal.dto.impl;

import com.ibm.team.dashboard.common.internal.dto.ContributorDTO;
import com.ibm.team.dashboard.common.internal.dto.DashboardDescriptorDTO;
import com.ibm.team.dashboard.common.internal.dto.DtoPackage;
import com.ibm.team.dashboard.common.internal.dto.LeftNavDTO;
import com.ibm.team.dashboard.common.internal.dto.NamedTemplateDTO;
import com.ibm.team.dashboard.common.internal.dto.PermissionsDTO;
import com.ibm.team.dashboard.common.internal.dto.ProcessAreaDTO;

import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;
import org.eclipse.emf.ecore.util.EObjectContainmentEList;
import org.eclipse.emf.ecore.util.InternalEList;

public class LeftNavDTOImpl extends EObjectImpl implements LeftNavDTO {
	
	/**
	 * Explicit-set markers, one bit per single-valued feature: 1 for contributor, 2 for userID, 4
	 * for personalPermissions. After setContributor and setPersonalPermissions it holds 5, and
	 * unsetContributor then drops it to 4; the lists track their own set state instead.
	 */
	protected int ALL_FLAGS = 0;

	protected ContributorDTO contributor;
	protected static final int CONTRIBUTOR_ESETFLAG = 1;
	protected static final String USER_ID_EDEFAULT = null; 
	protected String userID = USER_ID_EDEFAULT;
	protected static final int USER_ID_ESETFLAG = 2;

	protected PermissionsDTO personalPermissions;
	protected static final int PERSONAL_PERMISSIONS_ESETFLAG = 4;
	/**
	 * The lists are created lazily by their getters, so a null field means the list was never
	 * touched.
	 */
	protected EList personalDashboards;
	protected EList projectAreas;
	protected EList namedTemplates;
	
	protected LeftNavDTOImpl() {
		super();
	}

	protected EClass eStaticClass() {
		return DtoPackage.Literals.LEFT_NAV_DTO;
	}

	public ContributorDTO getContributor() {
		// A proxy contributor is resolved in place on read, and a RESOLVE notification is sent
		// only when resolution yields a different object than the proxy.
		if (contributor != null && ((EObject)contributor).eIsProxy()) {
			InternalEObject oldContributor = (InternalEObject)contributor;
			contributor = (ContributorDTO)eResolveProxy(oldContributor);
			if (contributor != oldContributor) {
				if (eNotificationRequired())
					eNotify(new ENotificationImpl(this, Notification.RESOLVE, 0, oldContributor, contributor));
			}
		}
		return contributor;
	}

	/**
	 * Skips proxy resolution; eGet uses this when the caller passes resolve as false, so a proxy
	 * may come back.
	 */
	public ContributorDTO basicGetContributor() {
		return contributor;
	}

	public void setContributor(ContributorDTO newContributor) {
		ContributorDTO oldContributor = contributor;
		contributor = newContributor;
		// The old set state is read before the bit is raised so the SET notification can report
		// whether this call moved the feature from unset to set: true on the first call, false on
		// later ones, even when the new value is null.
		boolean oldContributorESet = (ALL_FLAGS & CONTRIBUTOR_ESETFLAG) != 0;
		ALL_FLAGS |= CONTRIBUTOR_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 0, oldContributor, contributor, !oldContributorESet));
	}

	public void unsetContributor() {
		ContributorDTO oldContributor = contributor;
		// Capturing the old bit lets the UNSET notification report no set-state change when the
		// feature was already unset.
		boolean oldContributorESet = (ALL_FLAGS & CONTRIBUTOR_ESETFLAG) != 0;
		contributor = null;
		ALL_FLAGS &= ~CONTRIBUTOR_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 0, oldContributor, null, oldContributorESet));
	}

	public boolean isSetContributor() {
		if ((ALL_FLAGS & CONTRIBUTOR_ESETFLAG) != 0) {
			return true;
		} else {
			return false;
		}
	}

	public String getUserID() {
		return userID;
	}

	/**
	 * Passing null still marks the feature as set, so isSetUserID returns true and toString prints
	 * null rather than <unset>.
	 */
	public void setUserID(String newUserID) {
		String oldUserID = userID;
		userID = newUserID;
		boolean oldUserIDESet = (ALL_FLAGS & USER_ID_ESETFLAG) != 0;
		ALL_FLAGS |= USER_ID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 1, oldUserID, userID, !oldUserIDESet));
	}

	public void unsetUserID() {
		String oldUserID = userID;
		boolean oldUserIDESet = (ALL_FLAGS & USER_ID_ESETFLAG) != 0;
		userID = USER_ID_EDEFAULT;
		ALL_FLAGS &= ~USER_ID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 1, oldUserID, USER_ID_EDEFAULT, oldUserIDESet));
	}

	public boolean isSetUserID() {
		if ((ALL_FLAGS & USER_ID_ESETFLAG) != 0) {
			return true;
		} else {
			return false;
		}
	}

	public PermissionsDTO getPersonalPermissions() {
		// Same in-place proxy resolution as getContributor, reported under feature ID 2.
		if (personalPermissions != null && ((EObject)personalPermissions).eIsProxy()) {
			InternalEObject oldPersonalPermissions = (InternalEObject)personalPermissions;
			personalPermissions = (PermissionsDTO)eResolveProxy(oldPersonalPermissions);
			if (personalPermissions != oldPersonalPermissions) {
				if (eNotificationRequired())
					eNotify(new ENotificationImpl(this, Notification.RESOLVE, 2, oldPersonalPermissions, personalPermissions));
			}
		}
		return personalPermissions;
	}

	public PermissionsDTO basicGetPersonalPermissions() {
		return personalPermissions;
	}

	public void setPersonalPermissions(PermissionsDTO newPersonalPermissions) {
		PermissionsDTO oldPersonalPermissions = personalPermissions;
		personalPermissions = newPersonalPermissions;
		boolean oldPersonalPermissionsESet = (ALL_FLAGS & PERSONAL_PERMISSIONS_ESETFLAG) != 0;
		ALL_FLAGS |= PERSONAL_PERMISSIONS_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 2, oldPersonalPermissions, personalPermissions, !oldPersonalPermissionsESet));
	}

	public void unsetPersonalPermissions() {
		PermissionsDTO oldPersonalPermissions = personalPermissions;
		boolean oldPersonalPermissionsESet = (ALL_FLAGS & PERSONAL_PERMISSIONS_ESETFLAG) != 0;
		personalPermissions = null;
		ALL_FLAGS &= ~PERSONAL_PERMISSIONS_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 2, oldPersonalPermissions, null, oldPersonalPermissionsESet));
	}

	public boolean isSetPersonalPermissions() {
		if ((ALL_FLAGS & PERSONAL_PERMISSIONS_ESETFLAG) != 0) {
			return true;
		} else {
			return false;
		}
	}

	public List getPersonalDashboards() {
		if (personalDashboards == null) {
			// Feature ID 3 ties this list's notifications and inverse removal to this object; the
			// Unsettable variant keeps its own set state, so a list emptied by clear still counts
			// as set.
			personalDashboards = new EObjectContainmentEList.Unsettable(DashboardDescriptorDTO.class, this, 3);
		}
		return personalDashboards;
	}

	public void unsetPersonalDashboards() {
		// A list that was never created is left alone; otherwise unset empties it and makes it
		// report not set.
		if (personalDashboards != null) ((InternalEList.Unsettable)personalDashboards).unset();
	}

	public boolean isSetPersonalDashboards() {
		// A never-created list reads as not set without being allocated.
		if (personalDashboards != null) return ((InternalEList.Unsettable)personalDashboards).isSet();
		return false;
	}

	public List getProjectAreas() {
		if (projectAreas == null) {
			projectAreas = new EObjectContainmentEList.Unsettable(ProcessAreaDTO.class, this, 4);
		}
		return projectAreas;
	}

	public void unsetProjectAreas() {
		if (projectAreas != null) ((InternalEList.Unsettable)projectAreas).unset();
	}

	public boolean isSetProjectAreas() {
		if (projectAreas != null) return ((InternalEList.Unsettable)projectAreas).isSet();
		return false;
	}

	public List getNamedTemplates() {
		if (namedTemplates == null) {
			namedTemplates = new EObjectContainmentEList.Unsettable(NamedTemplateDTO.class, this, 5);
		}
		return namedTemplates;
	}

	public void unsetNamedTemplates() {
		if (namedTemplates != null) ((InternalEList.Unsettable)namedTemplates).unset();
	}

	public boolean isSetNamedTemplates() {
		if (namedTemplates != null) return ((InternalEList.Unsettable)namedTemplates).isSet();
		return false;
	}

	/**
	 * Removes a contained child from the list matching the feature ID using basicRemove, which
	 * skips inverse handling, and returns the chain so notifications go out together; the getter
	 * call creates the list if it was null.
	 */
	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		switch (featureID) {
			case 3:
				return ((InternalEList)getPersonalDashboards()).basicRemove(otherEnd, msgs);
			case 4:
				return ((InternalEList)getProjectAreas()).basicRemove(otherEnd, msgs);
			case 5:
				return ((InternalEList)getNamedTemplates()).basicRemove(otherEnd, msgs);
		}
		return super.eInverseRemove(otherEnd, featureID, msgs);
	}

	/**
	 * IDs 0 and 2 are references that honour the resolve flag; IDs 3 to 5 return the live lists
	 * and so allocate them on a reflective read.
	 */
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case 0:
				if (resolve) return getContributor();
				return basicGetContributor();
			case 1:
				return getUserID();
			case 2:
				if (resolve) return getPersonalPermissions();
				return basicGetPersonalPermissions();
			case 3:
				return getPersonalDashboards();
			case 4:
				return getProjectAreas();
			case 5:
				return getNamedTemplates();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case 0:
				setContributor((ContributorDTO)newValue);
				return;
			case 1:
				setUserID((String)newValue);
				return;
			case 2:
				setPersonalPermissions((PermissionsDTO)newValue);
				return;
			case 3:
				// List features are replaced by clearing and then adding every element of the
				// given collection, so newValue must be a Collection and the list instance stays
				// the same.
				getPersonalDashboards().clear();
				getPersonalDashboards().addAll((Collection)newValue);
				return;
			case 4:
				getProjectAreas().clear();
				getProjectAreas().addAll((Collection)newValue);
				return;
			case 5:
				getNamedTemplates().clear();
				getNamedTemplates().addAll((Collection)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	public void eUnset(int featureID) {
		switch (featureID) {
			case 0:
				unsetContributor();
				return;
			case 1:
				unsetUserID();
				return;
			case 2:
				unsetPersonalPermissions();
				return;
			case 3:
				unsetPersonalDashboards();
				return;
			case 4:
				unsetProjectAreas();
				return;
			case 5:
				unsetNamedTemplates();
				return;
		}
		super.eUnset(featureID);
	}

	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case 0:
				return isSetContributor();
			case 1:
				return isSetUserID();
			case 2:
				return isSetPersonalPermissions();
			case 3:
				return isSetPersonalDashboards();
			case 4:
				return isSetProjectAreas();
			case 5:
				return isSetNamedTemplates();
		}
		return super.eIsSet(featureID);
	}

	public String toString() {
		// A proxy prints only the superclass form, without reading its features.
		if (eIsProxy()) return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (userID: ");
		// Only userID is printed; the references and lists are left out.
		if ((ALL_FLAGS & USER_ID_ESETFLAG) != 0) result.append(userID); else result.append("<unset>"); //$NON-NLS-1$
		result.append(')');
		return result.toString();
	}

}
