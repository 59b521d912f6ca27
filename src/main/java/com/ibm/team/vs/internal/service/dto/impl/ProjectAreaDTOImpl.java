/*
 * Extends the process-area DTO with a description, a summary and a lazily created list of
 * ContributorDTO member references. Its set bits 1<<5 and 1<<6 follow the parent's 1<<2 to 1<<4 in
 * the shared ALL_FLAGS int, and its feature IDs 5 to 7 follow the parent's 2 to 4. Each reflective
 * method handles 5 to 7 itself and hands other IDs to ProcessAreaDTOImpl, which passes its own
 * unknown IDs further up, so name, children and archived stay reachable through this class.
 */
package com.ibm.team.vs.internal.service.dto.impl;

import com.ibm.team.vs.internal.service.dto.ContributorDTO;
import com.ibm.team.vs.internal.service.dto.DtoPackage;
import com.ibm.team.vs.internal.service.dto.ProjectAreaDTO;

import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.util.EObjectResolvingEList;
import org.eclipse.emf.ecore.util.InternalEList;

/**
 * An implementation of the model object '<em><b>Project Area DTO</b></em>'.
 * <p>
 * The following features are implemented:
 * </p>
 * <ul>
 *   <li>{@link com.ibm.team.vs.internal.service.dto.impl.ProjectAreaDTOImpl#getDescription <em>Description</em>}</li>
 *   <li>{@link com.ibm.team.vs.internal.service.dto.impl.ProjectAreaDTOImpl#getMembers <em>Members</em>}</li>
 *   <li>{@link com.ibm.team.vs.internal.service.dto.impl.ProjectAreaDTOImpl#getSummary <em>Summary</em>}</li>
 * </ul>
 */
public class ProjectAreaDTOImpl extends ProcessAreaDTOImpl implements ProjectAreaDTO {
	/**
	 * The default value of the '{@link #getDescription() <em>Description</em>}' attribute.
	 * @see #getDescription()
	 */
	protected static final String DESCRIPTION_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getDescription() <em>Description</em>}' attribute.
	 * @see #getDescription()
	 */
	protected String description = DESCRIPTION_EDEFAULT;

	/**
	 * This is true if the Description attribute has been set.
	 */
	protected static final int DESCRIPTION_ESETFLAG = 1 << 5;

	/**
	 * The cached value of the '{@link #getMembers() <em>Members</em>}' reference list.
	 * @see #getMembers()
	 */
	protected EList members;

	/**
	 * The default value of the '{@link #getSummary() <em>Summary</em>}' attribute.
	 * @see #getSummary()
	 */
	protected static final String SUMMARY_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getSummary() <em>Summary</em>}' attribute.
	 * @see #getSummary()
	 */
	protected String summary = SUMMARY_EDEFAULT;

	/**
	 * This is true if the Summary attribute has been set.
	 */
	protected static final int SUMMARY_ESETFLAG = 1 << 6;

	protected ProjectAreaDTOImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return DtoPackage.Literals.PROJECT_AREA_DTO;
	}

	@Override
	public String getDescription() {
		return description;
	}

	@Override
	public void setDescription(String newDescription) {
		// The old value and old set bit are captured first so the SET notification reports both;
		// its last argument is true only on the first set after an unset.
		String oldDescription = description;
		description = newDescription;
		boolean oldDescriptionESet = (ALL_FLAGS & DESCRIPTION_ESETFLAG) != 0;
		ALL_FLAGS |= DESCRIPTION_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 5, oldDescription, description, !oldDescriptionESet));
	}

	@Override
	public void unsetDescription() {
		// Value and set bit are both cleared, so isSetDescription is false afterwards even if null
		// had been set explicitly.
		String oldDescription = description;
		boolean oldDescriptionESet = (ALL_FLAGS & DESCRIPTION_ESETFLAG) != 0;
		description = DESCRIPTION_EDEFAULT;
		ALL_FLAGS &= ~DESCRIPTION_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 5, oldDescription, DESCRIPTION_EDEFAULT, oldDescriptionESet));
	}

	@Override
	public boolean isSetDescription() {
		return (ALL_FLAGS & DESCRIPTION_ESETFLAG) != 0;
	}

	@Override
	public List getMembers() {
		// Built on first call with feature ID 6, the same ID used in the reflective switches.
		if (members == null) {
			members = new EObjectResolvingEList.Unsettable(ContributorDTO.class, this, 6);
		}
		return members;
	}

	@Override
	public void unsetMembers() {
		// Does nothing if the list was never created, since it is then already reported as not
		// set.
		if (members != null) ((InternalEList.Unsettable)members).unset();
	}

	@Override
	public boolean isSetMembers() {
		return members != null && ((InternalEList.Unsettable)members).isSet();
	}

	@Override
	public String getSummary() {
		return summary;
	}

	@Override
	public void setSummary(String newSummary) {
		// Uses feature ID 7, which here means summary, though the parent uses 7 for nothing and ID
		// 4 for archived.
		String oldSummary = summary;
		summary = newSummary;
		boolean oldSummaryESet = (ALL_FLAGS & SUMMARY_ESETFLAG) != 0;
		ALL_FLAGS |= SUMMARY_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 7, oldSummary, summary, !oldSummaryESet));
	}

	@Override
	public void unsetSummary() {
		// The notification's last argument tells listeners whether summary had been set before
		// this call.
		String oldSummary = summary;
		boolean oldSummaryESet = (ALL_FLAGS & SUMMARY_ESETFLAG) != 0;
		summary = SUMMARY_EDEFAULT;
		ALL_FLAGS &= ~SUMMARY_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 7, oldSummary, SUMMARY_EDEFAULT, oldSummaryESet));
	}

	@Override
	public boolean isSetSummary() {
		return (ALL_FLAGS & SUMMARY_ESETFLAG) != 0;
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		// IDs 5 to 7 are answered here; anything else, such as 2 for name, falls through to
		// ProcessAreaDTOImpl.
		switch (featureID) {
			case 5:
				return getDescription();
			case 6:
				return getMembers();
			case 7:
				return getSummary();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case 5:
				setDescription((String)newValue);
				return;
			case 6:
				// Clears and refills the existing list, so references held by other code still see
				// the new members; newValue must be a Collection.
				getMembers().clear();
				getMembers().addAll((Collection)newValue);
				return;
			case 7:
				setSummary((String)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		// Unknown IDs go to the parent, so unsetting ID 4 through this class clears archived.
		switch (featureID) {
			case 5:
				unsetDescription();
				return;
			case 6:
				unsetMembers();
				return;
			case 7:
				unsetSummary();
				return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		// Reports set-state per feature, with ID 6 true only once the members list exists and is
		// marked set.
		switch (featureID) {
			case 5:
				return isSetDescription();
			case 6:
				return isSetMembers();
			case 7:
				return isSetSummary();
		}
		return super.eIsSet(featureID);
	}

	@Override
	public String toString() {
		// The superclass text already ends with the parent's group, so a project named A with
		// summary S and nothing else set prints ... (name: A, archived: <unset>) (description:
		// <unset>, summary: S); members are not printed.
		if (eIsProxy()) return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (description: ");
		if ((ALL_FLAGS & DESCRIPTION_ESETFLAG) != 0) result.append(description); else result.append("<unset>");
		result.append(", summary: ");
		if ((ALL_FLAGS & SUMMARY_ESETFLAG) != 0) result.append(summary); else result.append("<unset>");
		result.append(')');
		return result.toString();
	}

} //ProjectAreaDTOImpl
