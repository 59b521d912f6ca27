/*
 * Holds three optional references, a team and a project (both ProcessAreaDTO) and a contributor,
 * as an EMF object whose features are numbered 0, 1 and 2. Each reference has a proxy-resolving
 * getter, a raw basic getter, a setter, an unsetter and an is-set test. The reflective eGet, eSet,
 * eUnset and eIsSet methods dispatch on the feature number to those accessors. Whether a reference
 * was set is kept apart from its value, in the shared ALL_FLAGS bit set, so a reference explicitly
 * set to null still counts as set. Listeners get SET, UNSET or RESOLVE notifications only when
 * eNotificationRequired reports that some are wanted.
 */
package com.ibm.team.dashboard.common.internal.dto.impl;

import com.ibm.team.dashboard.common.internal.dto.ContributorDTO;
import com.ibm.team.dashboard.common.internal.dto.DashboardDefaultsDTO;
import com.ibm.team.dashboard.common.internal.dto.DtoPackage;
import com.ibm.team.dashboard.common.internal.dto.ProcessAreaDTO;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;

public class DashboardDefaultsDTOImpl extends EObjectImpl implements
		DashboardDefaultsDTO {
	/**
	 * Bit set recording which of the references have been set.
	 */
	protected int ALL_FLAGS = 0;
	/**
	 * The cached value of the '{@link #getTeam() <em>Team</em>}' reference.
	 */
	protected ProcessAreaDTO team;
	/**
	 * The flag indicating whether the teamreference has been set.
	 */
	protected static final int TEAM_ESETFLAG = 1 << 0;

	/**
	 * The cached value of the '{@link #getProject() <em>Project</em>}' reference.
	 */
	protected ProcessAreaDTO project;
	/**
	 * The flag indicating whether the projectreference has been set.
	 */
	protected static final int PROJECT_ESETFLAG = 1 << 1;

	/**
	 * The cached value of the '{@link #getContributor() <em>Contributor</em>}' reference.
	 */
	protected ContributorDTO contributor;
	/**
	 * The flag indicating whether the contributorreference has been set.
	 */
	protected static final int CONTRIBUTOR_ESETFLAG = 1 << 2;

	/**
	 * Starts with all three references null and ALL_FLAGS at 0, so every isSet test returns false
	 * until a setter runs.
	 */
	protected DashboardDefaultsDTOImpl() {
		super();
	}

	/**
	 * Names the DASHBOARD_DEFAULTS_DTO class from the package literals; the reflective feature
	 * numbers 0 to 2 used below index the features of that class.
	 */
	protected EClass eStaticClass() {
		return DtoPackage.Literals.DASHBOARD_DEFAULTS_DTO;
	}

	public ProcessAreaDTO getTeam() {
		// A proxy team is swapped for the resolved object and stored back, so later calls skip
		// resolving; a RESOLVE notice for feature 0 goes out only when resolution gave a different
		// object.
		if (team != null && ((EObject) team).eIsProxy()) {
			InternalEObject oldTeam = (InternalEObject) team;
			team = (ProcessAreaDTO) eResolveProxy(oldTeam);
			if (team != oldTeam) {
				if (eNotificationRequired())
					eNotify(new ENotificationImpl(this, Notification.RESOLVE, 0, oldTeam, team));
			}
		}
		return team;
	}

	/**
	 * Returns the stored team as is, even if it is still a proxy; eGet uses this when resolve is
	 * false.
	 */
	public ProcessAreaDTO basicGetTeam() {
		return team;
	}

	public void setTeam(ProcessAreaDTO newTeam) {
		ProcessAreaDTO oldTeam = team;
		team = newTeam;
		// The old set-state is read before the bit is raised, so the notice reports a set change
		// only on the first set after construction or an unset; a second setTeam passes false.
		boolean oldTeamESet = (ALL_FLAGS & TEAM_ESETFLAG) != 0;
		ALL_FLAGS |= TEAM_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 0, oldTeam, team, !oldTeamESet));
	}

	public void unsetTeam() {
		ProcessAreaDTO oldTeam = team;
		// Set-state is captured before clearing, so the UNSET notice marks a set change only if
		// the team had been set; unsetting twice reports false the second time.
		boolean oldTeamESet = (ALL_FLAGS & TEAM_ESETFLAG) != 0;
		team = null;
		ALL_FLAGS &= ~TEAM_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 0, oldTeam, null, oldTeamESet));
	}

	public boolean isSetTeam() {
		if ((ALL_FLAGS & TEAM_ESETFLAG) != 0)
			return true;
		return false;
	}

	public ProcessAreaDTO getProject() {
		// Same proxy handling as getTeam, with RESOLVE notices on feature 1 and the project field.
		if (project != null && ((EObject) project).eIsProxy()) {
			InternalEObject oldProject = (InternalEObject) project;
			project = (ProcessAreaDTO) eResolveProxy(oldProject);
			if (project != oldProject) {
				if (eNotificationRequired())
					eNotify(new ENotificationImpl(this, Notification.RESOLVE, 1, oldProject, project));
			}
		}
		return project;
	}

	public ProcessAreaDTO basicGetProject() {
		return project;
	}

	public void setProject(ProcessAreaDTO newProject) {
		ProcessAreaDTO oldProject = project;
		project = newProject;
		boolean oldProjectESet = (ALL_FLAGS & PROJECT_ESETFLAG) != 0;
		ALL_FLAGS |= PROJECT_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 1, oldProject, project, !oldProjectESet));
	}

	public void unsetProject() {
		ProcessAreaDTO oldProject = project;
		boolean oldProjectESet = (ALL_FLAGS & PROJECT_ESETFLAG) != 0;
		project = null;
		ALL_FLAGS &= ~PROJECT_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 1, oldProject, null, oldProjectESet));
	}

	public boolean isSetProject() {
		if ((ALL_FLAGS & PROJECT_ESETFLAG) != 0)
			return true;
		return false;
	}

	public ContributorDTO getContributor() {
		// Same proxy handling as getTeam, with RESOLVE notices on feature 2 and the contributor
		// field.
		if (contributor != null && ((EObject) contributor).eIsProxy()) {
			InternalEObject oldContributor = (InternalEObject) contributor;
			contributor = (ContributorDTO) eResolveProxy(oldContributor);
			if (contributor != oldContributor) {
				if (eNotificationRequired())
					eNotify(new ENotificationImpl(this, Notification.RESOLVE, 2, oldContributor, contributor));
			}
		}
		return contributor;
	}

	public ContributorDTO basicGetContributor() {
		return contributor;
	}

	public void setContributor(ContributorDTO newContributor) {
		ContributorDTO oldContributor = contributor;
		contributor = newContributor;
		boolean oldContributorESet = (ALL_FLAGS & CONTRIBUTOR_ESETFLAG) != 0;
		ALL_FLAGS |= CONTRIBUTOR_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 2, oldContributor, contributor, !oldContributorESet));
	}

	public void unsetContributor() {
		ContributorDTO oldContributor = contributor;
		boolean oldContributorESet = (ALL_FLAGS & CONTRIBUTOR_ESETFLAG) != 0;
		contributor = null;
		ALL_FLAGS &= ~CONTRIBUTOR_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 2, oldContributor, null, oldContributorESet));
	}

	public boolean isSetContributor() {
		if ((ALL_FLAGS & CONTRIBUTOR_ESETFLAG) != 0)
			return true;
		return false;
	}

	/**
	 * Feature 0 is team, 1 project and 2 contributor; resolve picks between the resolving getter
	 * and the raw basic getter, and any other number goes to the superclass.
	 */
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case 0:
				if (resolve) return getTeam();
				return basicGetTeam();
			case 1:
				if (resolve) return getProject();
				return basicGetProject();
			case 2:
				if (resolve) return getContributor();
				return basicGetContributor();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	/**
	 * newValue is cast to the feature's type, so a value of the wrong type throws
	 * ClassCastException; null stores a null reference but still marks the feature as set.
	 */
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case 0:
				setTeam((ProcessAreaDTO)newValue);
				return;
			case 1:
				setProject((ProcessAreaDTO)newValue);
				return;
			case 2:
				setContributor((ContributorDTO)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	public void eUnset(int featureID) {
		switch (featureID) {
			case 0:
				unsetTeam();
				return;
			case 1:
				unsetProject();
				return;
			case 2:
				unsetContributor();
				return;
		}
		super.eUnset(featureID);
	}

	/**
	 * Answers from the set bits only, not from whether the reference is non-null.
	 */
	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case 0:
				return isSetTeam();
			case 1:
				return isSetProject();
			case 2:
				return isSetContributor();
		}
		return super.eIsSet(featureID);
	}

}
