package com.ibm.team.repository.internal.tests.impl;

import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.model.impl.HelperImpl;
import com.ibm.team.repository.internal.tests.LogReport;
import com.ibm.team.repository.internal.tests.LogTag;
import com.ibm.team.repository.internal.tests.TestsPackage;
import com.ibm.team.repository.tests.common.IReport;
import com.ibm.team.repository.tests.common.ITeamHandle;

import java.util.Collection;
import java.util.Date;
import java.util.List;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.util.EObjectContainmentEList;
import org.eclipse.emf.ecore.util.EObjectResolvingEList;
import org.eclipse.emf.ecore.util.InternalEList;

/**
 * <!-- begin-user-doc -->
 * An implementation of the model object '<em><b>Log Report</b></em>'.
 * <!-- end-user-doc -->
 * <p>
 * The following features are implemented:
 * <ul>
 *   <li>{@link com.ibm.team.repository.internal.tests.impl.LogReportImpl#getReporter <em>Reporter</em>}</li>
 *   <li>{@link com.ibm.team.repository.internal.tests.impl.LogReportImpl#getSymptoms <em>Symptoms</em>}</li>
 *   <li>{@link com.ibm.team.repository.internal.tests.impl.LogReportImpl#getDate <em>Date</em>}</li>
 *   <li>{@link com.ibm.team.repository.internal.tests.impl.LogReportImpl#getResponse <em>Response</em>}</li>
 *   <li>{@link com.ibm.team.repository.internal.tests.impl.LogReportImpl#getStandardTags <em>Standard Tags</em>}</li>
 *   <li>{@link com.ibm.team.repository.internal.tests.impl.LogReportImpl#getInterestedTeams <em>Interested Teams</em>}</li>
 *   <li>{@link com.ibm.team.repository.internal.tests.impl.LogReportImpl#getCustomTags <em>Custom Tags</em>}</li>
 * </ul>
 * </p>
 *
 * @generated NOT
 */
public class LogReportImpl extends HelperImpl implements LogReport {
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Optimized field initialization flags.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 */
	protected int ALL_FLAGS = 0;

	/**
	 * The cached value of the '{@link #getReporter() <em>Reporter</em>}' reference.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getReporter()
	 * @generated
	 * @ordered
	 */
	protected IContributorHandle reporter;

	/**
	 * This is true if the Reporter reference has been set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final int REPORTER_ESETFLAG = 1 << 1;

	/**
	 * The default value of the '{@link #getSymptoms() <em>Symptoms</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getSymptoms()
	 * @generated
	 * @ordered
	 */
	protected static final String SYMPTOMS_EDEFAULT = "";

	/**
	 * The cached value of the '{@link #getSymptoms() <em>Symptoms</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getSymptoms()
	 * @generated
	 * @ordered
	 */
	protected String symptoms = SYMPTOMS_EDEFAULT;

	/**
	 * This is true if the Symptoms attribute has been set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final int SYMPTOMS_ESETFLAG = 1 << 2;

	/**
	 * The default value of the '{@link #getDate() <em>Date</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getDate()
	 * @generated
	 * @ordered
	 */
	protected static final Date DATE_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getDate() <em>Date</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getDate()
	 * @generated
	 * @ordered
	 */
	protected Date date = DATE_EDEFAULT;

	/**
	 * This is true if the Date attribute has been set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final int DATE_ESETFLAG = 1 << 3;

	/**
	 * The default value of the '{@link #getResponse() <em>Response</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getResponse()
	 * @generated
	 * @ordered
	 */
	protected static final String RESPONSE_EDEFAULT = "";

	/**
	 * The cached value of the '{@link #getResponse() <em>Response</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getResponse()
	 * @generated
	 * @ordered
	 */
	protected String response = RESPONSE_EDEFAULT;

	/**
	 * This is true if the Response attribute has been set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final int RESPONSE_ESETFLAG = 1 << 4;

	/**
	 * The cached value of the '{@link #getStandardTags() <em>Standard Tags</em>}' containment reference list.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getStandardTags()
	 * @generated
	 * @ordered
	 */
	protected EList standardTags;

	/**
	 * The cached value of the '{@link #getInterestedTeams() <em>Interested Teams</em>}' reference list.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getInterestedTeams()
	 * @generated
	 * @ordered
	 */
	protected EList interestedTeams;

	/**
	 * The cached value of the '{@link #getCustomTags() <em>Custom Tags</em>}' containment reference list.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getCustomTags()
	 * @generated
	 * @ordered
	 */
	protected EList customTags;

	// Shift between the feature IDs of this class and the local indices used in the switches below.
	private static final int EOFFSET_CORRECTION = TestsPackage.Literals.LOG_REPORT.getFeatureID(TestsPackage.Literals.LOG_REPORT__REPORTER) - 1;

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	protected LogReportImpl() {
		super();
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	protected EClass eStaticClass() {
		return TestsPackage.Literals.LOG_REPORT;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public IContributorHandle getReporter() {
		if (reporter != null && ((EObject)reporter).eIsProxy()) {
			InternalEObject oldReporter = (InternalEObject)reporter;
			reporter = (IContributorHandle)eResolveProxy(oldReporter);
			if (reporter != oldReporter) {
				if (eNotificationRequired())
					eNotify(new ENotificationImpl(this, Notification.RESOLVE, 1 + EOFFSET_CORRECTION, oldReporter, reporter));
			}
		}
		return reporter;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public IContributorHandle basicGetReporter() {
		return reporter;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void setReporter(IContributorHandle newReporter) {
		IContributorHandle oldReporter = reporter;
		reporter = newReporter;
		boolean oldReporterESet = (ALL_FLAGS & REPORTER_ESETFLAG) != 0;
		ALL_FLAGS |= REPORTER_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 1 + EOFFSET_CORRECTION, oldReporter, reporter, !oldReporterESet));
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void unsetReporter() {
		IContributorHandle oldReporter = reporter;
		boolean oldReporterESet = (ALL_FLAGS & REPORTER_ESETFLAG) != 0;
		reporter = null;
		ALL_FLAGS &= ~REPORTER_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 1 + EOFFSET_CORRECTION, oldReporter, null, oldReporterESet));
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public boolean isSetReporter() {
		if ((ALL_FLAGS & REPORTER_ESETFLAG) != 0) return true;
		return false;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public String getSymptoms() {
		return symptoms;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void setSymptoms(String newSymptoms) {
		String oldSymptoms = symptoms;
		symptoms = newSymptoms;
		boolean oldSymptomsESet = (ALL_FLAGS & SYMPTOMS_ESETFLAG) != 0;
		ALL_FLAGS |= SYMPTOMS_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 2 + EOFFSET_CORRECTION, oldSymptoms, symptoms, !oldSymptomsESet));
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void unsetSymptoms() {
		String oldSymptoms = symptoms;
		boolean oldSymptomsESet = (ALL_FLAGS & SYMPTOMS_ESETFLAG) != 0;
		symptoms = SYMPTOMS_EDEFAULT;
		ALL_FLAGS &= ~SYMPTOMS_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 2 + EOFFSET_CORRECTION, oldSymptoms, SYMPTOMS_EDEFAULT, oldSymptomsESet));
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public boolean isSetSymptoms() {
		if ((ALL_FLAGS & SYMPTOMS_ESETFLAG) != 0) return true;
		return false;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public Date getDate() {
		return date;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void setDate(Date newDate) {
		Date oldDate = date;
		date = newDate;
		boolean oldDateESet = (ALL_FLAGS & DATE_ESETFLAG) != 0;
		ALL_FLAGS |= DATE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 3 + EOFFSET_CORRECTION, oldDate, date, !oldDateESet));
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void unsetDate() {
		Date oldDate = date;
		boolean oldDateESet = (ALL_FLAGS & DATE_ESETFLAG) != 0;
		date = DATE_EDEFAULT;
		ALL_FLAGS &= ~DATE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 3 + EOFFSET_CORRECTION, oldDate, DATE_EDEFAULT, oldDateESet));
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public boolean isSetDate() {
		if ((ALL_FLAGS & DATE_ESETFLAG) != 0) return true;
		return false;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public String getResponse() {
		return response;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void setResponse(String newResponse) {
		String oldResponse = response;
		response = newResponse;
		boolean oldResponseESet = (ALL_FLAGS & RESPONSE_ESETFLAG) != 0;
		ALL_FLAGS |= RESPONSE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 4 + EOFFSET_CORRECTION, oldResponse, response, !oldResponseESet));
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void unsetResponse() {
		String oldResponse = response;
		boolean oldResponseESet = (ALL_FLAGS & RESPONSE_ESETFLAG) != 0;
		response = RESPONSE_EDEFAULT;
		ALL_FLAGS &= ~RESPONSE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 4 + EOFFSET_CORRECTION, oldResponse, RESPONSE_EDEFAULT, oldResponseESet));
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public boolean isSetResponse() {
		if ((ALL_FLAGS & RESPONSE_ESETFLAG) != 0) return true;
		return false;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public List getStandardTags() {
		if (standardTags == null) {
			standardTags = new EObjectContainmentEList.Unsettable(LogTag.class, this, 5 + EOFFSET_CORRECTION);
		}
		return standardTags;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void unsetStandardTags() {
		if (standardTags != null) ((InternalEList.Unsettable)standardTags).unset();
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public boolean isSetStandardTags() {
		if (standardTags != null) return ((InternalEList.Unsettable)standardTags).isSet();
		return false;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public List getInterestedTeams() {
		if (interestedTeams == null) {
			interestedTeams = new EObjectResolvingEList.Unsettable(ITeamHandle.class, this, 6 + EOFFSET_CORRECTION);
		}
		return interestedTeams;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void unsetInterestedTeams() {
		if (interestedTeams != null) ((InternalEList.Unsettable)interestedTeams).unset();
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public boolean isSetInterestedTeams() {
		if (interestedTeams != null) return ((InternalEList.Unsettable)interestedTeams).isSet();
		return false;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public List getCustomTags() {
		if (customTags == null) {
			customTags = new EObjectContainmentEList.Unsettable(LogTag.class, this, 7 + EOFFSET_CORRECTION);
		}
		return customTags;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void unsetCustomTags() {
		if (customTags != null) ((InternalEList.Unsettable)customTags).unset();
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public boolean isSetCustomTags() {
		if (customTags != null) return ((InternalEList.Unsettable)customTags).isSet();
		return false;
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 5:
				return ((InternalEList)getStandardTags()).basicRemove(otherEnd, msgs);
			case 7:
				return ((InternalEList)getCustomTags()).basicRemove(otherEnd, msgs);
		}
		return super.eInverseRemove(otherEnd, featureID, msgs);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 1:
				if (resolve) return getReporter();
				return basicGetReporter();
			case 2:
				return getSymptoms();
			case 3:
				return getDate();
			case 4:
				return getResponse();
			case 5:
				return getStandardTags();
			case 6:
				return getInterestedTeams();
			case 7:
				return getCustomTags();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void eSet(int featureID, Object newValue) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 1:
				setReporter((IContributorHandle)newValue);
				return;
			case 2:
				setSymptoms((String)newValue);
				return;
			case 3:
				setDate((Date)newValue);
				return;
			case 4:
				setResponse((String)newValue);
				return;
			case 5:
				getStandardTags().clear();
				getStandardTags().addAll((Collection)newValue);
				return;
			case 6:
				getInterestedTeams().clear();
				getInterestedTeams().addAll((Collection)newValue);
				return;
			case 7:
				getCustomTags().clear();
				getCustomTags().addAll((Collection)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public void eUnset(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 1:
				unsetReporter();
				return;
			case 2:
				unsetSymptoms();
				return;
			case 3:
				unsetDate();
				return;
			case 4:
				unsetResponse();
				return;
			case 5:
				unsetStandardTags();
				return;
			case 6:
				unsetInterestedTeams();
				return;
			case 7:
				unsetCustomTags();
				return;
		}
		super.eUnset(featureID);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public boolean eIsSet(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 1:
				return isSetReporter();
			case 2:
				return isSetSymptoms();
			case 3:
				return isSetDate();
			case 4:
				return isSetResponse();
			case 5:
				return isSetStandardTags();
			case 6:
				return isSetInterestedTeams();
			case 7:
				return isSetCustomTags();
		}
		return super.eIsSet(featureID);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass) {
        if (baseClass == IReport.class) {
			return -1;
        }
        if (baseClass == LogReport.class) {
			switch (baseFeatureID - EOFFSET_CORRECTION) {
				case 1: return 1 + EOFFSET_CORRECTION;
				case 2: return 2 + EOFFSET_CORRECTION;
				case 3: return 3 + EOFFSET_CORRECTION;
				case 4: return 4 + EOFFSET_CORRECTION;
				case 5: return 5 + EOFFSET_CORRECTION;
				case 6: return 6 + EOFFSET_CORRECTION;
				case 7: return 7 + EOFFSET_CORRECTION;
				default: return -1;
			}
        }
        return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	public String toString() {
		if (eIsProxy()) return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (symptoms: ");
		if ((ALL_FLAGS & SYMPTOMS_ESETFLAG) != 0) result.append(symptoms); else result.append("<unset>");
		result.append(", date: ");
		if ((ALL_FLAGS & DATE_ESETFLAG) != 0) result.append(date); else result.append("<unset>");
		result.append(", response: ");
		if ((ALL_FLAGS & RESPONSE_ESETFLAG) != 0) result.append(response); else result.append("<unset>");
		result.append(')');
		return result.toString();
	}

} //LogReportImpl
