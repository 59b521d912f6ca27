package com.ibm.team.vs.internal.service.dto.impl;

import com.ibm.team.vs.internal.service.dto.ContributorDTO;
import com.ibm.team.vs.internal.service.dto.DevelopmentLineDTO;
import com.ibm.team.vs.internal.service.dto.DtoPackage;
import com.ibm.team.vs.internal.service.dto.TeamAreaDTO;

import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.util.EObjectResolvingEList;
import org.eclipse.emf.ecore.util.InternalEList;

/**
 * <!-- begin-user-doc -->
 * An implementation of the model object '<em><b>Team Area DTO</b></em>'.
 * <!-- end-user-doc -->
 * <p>
 * The following features are implemented:
 * <ul>
 *   <li>{@link com.ibm.team.vs.internal.service.dto.impl.TeamAreaDTOImpl#getDescription <em>Description</em>}</li>
 *   <li>{@link com.ibm.team.vs.internal.service.dto.impl.TeamAreaDTOImpl#getMembers <em>Members</em>}</li>
 *   <li>{@link com.ibm.team.vs.internal.service.dto.impl.TeamAreaDTOImpl#getSummary <em>Summary</em>}</li>
 *   <li>{@link com.ibm.team.vs.internal.service.dto.impl.TeamAreaDTOImpl#getDevelopmentLine <em>Development Line</em>}</li>
 * </ul>
 * </p>
 *
 * @generated
 */
public class TeamAreaDTOImpl extends ProcessAreaDTOImpl implements TeamAreaDTO {
	/**
	 * The default value of the '{@link #getDescription() <em>Description</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getDescription()
	 * @generated
	 * @ordered
	 */
	protected static final String DESCRIPTION_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getDescription() <em>Description</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getDescription()
	 * @generated
	 * @ordered
	 */
	protected String description = DESCRIPTION_EDEFAULT;

	/**
	 * The flag representing whether the Description attribute has been set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @ordered
	 */
	protected static final int DESCRIPTION_ESETFLAG = 1 << 5;

	/**
	 * The cached value of the '{@link #getMembers() <em>Members</em>}' reference list.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getMembers()
	 * @generated
	 * @ordered
	 */
	protected EList members;

	/**
	 * The default value of the '{@link #getSummary() <em>Summary</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getSummary()
	 * @generated
	 * @ordered
	 */
	protected static final String SUMMARY_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getSummary() <em>Summary</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getSummary()
	 * @generated
	 * @ordered
	 */
	protected String summary = SUMMARY_EDEFAULT;

	/**
	 * The flag representing whether the Summary attribute has been set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @ordered
	 */
	protected static final int SUMMARY_ESETFLAG = 1 << 6;

	/**
	 * The cached value of the '{@link #getDevelopmentLine() <em>Development Line</em>}' reference.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #getDevelopmentLine()
	 * @generated
	 * @ordered
	 */
	protected DevelopmentLineDTO developmentLine;

	/**
	 * The flag representing whether the Development Line reference has been set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @ordered
	 */
	protected static final int DEVELOPMENT_LINE_ESETFLAG = 1 << 7;

	protected TeamAreaDTOImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return DtoPackage.Literals.TEAM_AREA_DTO;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String newDescription) {
		String oldDescription = description;
		description = newDescription;
		boolean oldDescriptionESet = (ALL_FLAGS & DESCRIPTION_ESETFLAG) != 0;
		ALL_FLAGS |= DESCRIPTION_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 5, oldDescription, description, !oldDescriptionESet));
	}

	public void unsetDescription() {
		String oldDescription = description;
		boolean oldDescriptionESet = (ALL_FLAGS & DESCRIPTION_ESETFLAG) != 0;
		description = DESCRIPTION_EDEFAULT;
		ALL_FLAGS &= ~DESCRIPTION_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 5, oldDescription, DESCRIPTION_EDEFAULT, oldDescriptionESet));
	}

	public boolean isSetDescription() {
		return (ALL_FLAGS & DESCRIPTION_ESETFLAG) != 0;
	}

	public List getMembers() {
		if (members == null) {
			members = new EObjectResolvingEList.Unsettable(ContributorDTO.class, this, 6);
		}
		return members;
	}

	public void unsetMembers() {
		if (members != null) ((InternalEList.Unsettable)members).unset();
	}

	public boolean isSetMembers() {
		return members != null && ((InternalEList.Unsettable)members).isSet();
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String newSummary) {
		String oldSummary = summary;
		summary = newSummary;
		boolean oldSummaryESet = (ALL_FLAGS & SUMMARY_ESETFLAG) != 0;
		ALL_FLAGS |= SUMMARY_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 7, oldSummary, summary, !oldSummaryESet));
	}

	public void unsetSummary() {
		String oldSummary = summary;
		boolean oldSummaryESet = (ALL_FLAGS & SUMMARY_ESETFLAG) != 0;
		summary = SUMMARY_EDEFAULT;
		ALL_FLAGS &= ~SUMMARY_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 7, oldSummary, SUMMARY_EDEFAULT, oldSummaryESet));
	}

	public boolean isSetSummary() {
		return (ALL_FLAGS & SUMMARY_ESETFLAG) != 0;
	}

	public DevelopmentLineDTO getDevelopmentLine() {
		if (developmentLine != null && ((EObject)developmentLine).eIsProxy()) {
			InternalEObject oldDevelopmentLine = (InternalEObject)developmentLine;
			developmentLine = (DevelopmentLineDTO)eResolveProxy(oldDevelopmentLine);
			if (developmentLine != oldDevelopmentLine) {
				if (eNotificationRequired())
					eNotify(new ENotificationImpl(this, Notification.RESOLVE, 8, oldDevelopmentLine, developmentLine));
			}
		}
		return developmentLine;
	}

	public DevelopmentLineDTO basicGetDevelopmentLine() {
		return developmentLine;
	}

	public void setDevelopmentLine(DevelopmentLineDTO newDevelopmentLine) {
		DevelopmentLineDTO oldDevelopmentLine = developmentLine;
		developmentLine = newDevelopmentLine;
		boolean oldDevelopmentLineESet = (ALL_FLAGS & DEVELOPMENT_LINE_ESETFLAG) != 0;
		ALL_FLAGS |= DEVELOPMENT_LINE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 8, oldDevelopmentLine, developmentLine, !oldDevelopmentLineESet));
	}

	public void unsetDevelopmentLine() {
		DevelopmentLineDTO oldDevelopmentLine = developmentLine;
		boolean oldDevelopmentLineESet = (ALL_FLAGS & DEVELOPMENT_LINE_ESETFLAG) != 0;
		developmentLine = null;
		ALL_FLAGS &= ~DEVELOPMENT_LINE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 8, oldDevelopmentLine, null, oldDevelopmentLineESet));
	}

	public boolean isSetDevelopmentLine() {
		return (ALL_FLAGS & DEVELOPMENT_LINE_ESETFLAG) != 0;
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case 5:
				return getDescription();
			case 6:
				return getMembers();
			case 7:
				return getSummary();
			case 8:
				if (resolve) return getDevelopmentLine();
				return basicGetDevelopmentLine();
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
				getMembers().clear();
				getMembers().addAll((Collection)newValue);
				return;
			case 7:
				setSummary((String)newValue);
				return;
			case 8:
				setDevelopmentLine((DevelopmentLineDTO)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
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
			case 8:
				unsetDevelopmentLine();
				return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case 5:
				return isSetDescription();
			case 6:
				return isSetMembers();
			case 7:
				return isSetSummary();
			case 8:
				return isSetDevelopmentLine();
		}
		return super.eIsSet(featureID);
	}

	@Override
	public String toString() {
		if (eIsProxy()) return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (description: ");
		if ((ALL_FLAGS & DESCRIPTION_ESETFLAG) != 0) result.append(description); else result.append("<unset>");
		result.append(", summary: ");
		if ((ALL_FLAGS & SUMMARY_ESETFLAG) != 0) result.append(summary); else result.append("<unset>");
		result.append(')');
		return result.toString();
	}

} //TeamAreaDTOImpl
