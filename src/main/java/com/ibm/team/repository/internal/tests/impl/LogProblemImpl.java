package com.ibm.team.repository.internal.tests.impl;

import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.model.impl.AuditableImpl;
import com.ibm.team.repository.internal.tests.LogAttachment;
import com.ibm.team.repository.internal.tests.LogProblem;
import com.ibm.team.repository.internal.tests.LogProblemHandle;
import com.ibm.team.repository.internal.tests.ProblemState;
import com.ibm.team.repository.internal.tests.TestsPackage;
import com.ibm.team.repository.tests.common.IProblem;
import com.ibm.team.repository.tests.common.IProblemHandle;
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
 * <!-- begin-user-doc --> An implementation of the model object '
 * <em><b>Log Problem</b></em>'. <!-- end-user-doc -->
 * <p>
 * The following features are implemented:
 * <ul>
 *   <li>{@link com.ibm.team.repository.internal.tests.impl.LogProblemImpl#getProblemstate <em>Problemstate</em>}</li>
 *   <li>{@link com.ibm.team.repository.internal.tests.impl.LogProblemImpl#getTeamResponsible <em>Team Responsible</em>}</li>
 *   <li>{@link com.ibm.team.repository.internal.tests.impl.LogProblemImpl#getDuplicateOf <em>Duplicate Of</em>}</li>
 *   <li>{@link com.ibm.team.repository.internal.tests.impl.LogProblemImpl#getReports <em>Reports</em>}</li>
 *   <li>{@link com.ibm.team.repository.internal.tests.impl.LogProblemImpl#getSummary <em>Summary</em>}</li>
 *   <li>{@link com.ibm.team.repository.internal.tests.impl.LogProblemImpl#getSeverity <em>Severity</em>}</li>
 *   <li>{@link com.ibm.team.repository.internal.tests.impl.LogProblemImpl#getInitiallyReported <em>Initially Reported</em>}</li>
 *   <li>{@link com.ibm.team.repository.internal.tests.impl.LogProblemImpl#getArchiveLocation <em>Archive Location</em>}</li>
 *   <li>{@link com.ibm.team.repository.internal.tests.impl.LogProblemImpl#getEmergencyContacts <em>Emergency Contacts</em>}</li>
 *   <li>{@link com.ibm.team.repository.internal.tests.impl.LogProblemImpl#getAttachments <em>Attachments</em>}</li>
 *   <li>{@link com.ibm.team.repository.internal.tests.impl.LogProblemImpl#getInterestedParties <em>Interested Parties</em>}</li>
 * </ul>
 * </p>
 * 
 * @generated
 */
public class LogProblemImpl extends AuditableImpl implements LogProblem {
	private static final long serialVersionUID = 1L;

	/**
	 * Bit flags recording which features have been set.
	 * @generated not
	 */
	protected int ALL_FLAGS = 0;
	
	/**
	 * The default value of the '{@link #getProblemstate() <em>Problemstate</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getProblemstate()
	 * @generated
	 * @ordered
	 */
	protected static final ProblemState PROBLEMSTATE_EDEFAULT = ProblemState.SUBMITTED_LITERAL;

	/**
	 * The cached value of the '{@link #getProblemstate() <em>Problemstate</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getProblemstate()
	 * @generated
	 * @ordered
	 */
	protected ProblemState problemstate = PROBLEMSTATE_EDEFAULT;

	/**
	 * The flag representing whether the problemstate attribute has been set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final int PROBLEMSTATE_ESETFLAG = 1 << 14;

	/**
	 * The cached value of the '{@link #getTeamResponsible() <em>Team Responsible</em>}' reference.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getTeamResponsible()
	 * @generated
	 * @ordered
	 */
	protected ITeamHandle teamResponsible;

	/**
	 * The flag representing whether the teamResponsible reference has been set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final int TEAM_RESPONSIBLE_ESETFLAG = 1 << 15;

	/**
	 * The cached value of the '{@link #getDuplicateOf() <em>Duplicate Of</em>}' reference.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getDuplicateOf()
	 * @generated
	 * @ordered
	 */
	protected IProblemHandle duplicateOf;

	/**
	 * The flag representing whether the duplicateOf reference has been set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final int DUPLICATE_OF_ESETFLAG = 1 << 16;

	/**
	 * The cached value of the '{@link #getReports() <em>Reports</em>}' containment reference list.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getReports()
	 * @generated
	 * @ordered
	 */
	protected EList reports;

	/**
	 * The default value of the '{@link #getSummary() <em>Summary</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getSummary()
	 * @generated
	 * @ordered
	 */
	protected static final String SUMMARY_EDEFAULT = "";

	/**
	 * The cached value of the '{@link #getSummary() <em>Summary</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getSummary()
	 * @generated
	 * @ordered
	 */
	protected String summary = SUMMARY_EDEFAULT;

	/**
	 * The flag representing whether the summary attribute has been set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final int SUMMARY_ESETFLAG = 1 << 17;

	/**
	 * The default value of the '{@link #getSeverity() <em>Severity</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getSeverity()
	 * @generated
	 * @ordered
	 */
	protected static final int SEVERITY_EDEFAULT = 3;

	/**
	 * The cached value of the '{@link #getSeverity() <em>Severity</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getSeverity()
	 * @generated
	 * @ordered
	 */
	protected int severity = SEVERITY_EDEFAULT;

	/**
	 * The flag representing whether the severity attribute has been set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final int SEVERITY_ESETFLAG = 1 << 18;

	/**
	 * The default value of the '{@link #getInitiallyReported() <em>Initially Reported</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getInitiallyReported()
	 * @generated
	 * @ordered
	 */
	protected static final Date INITIALLY_REPORTED_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getInitiallyReported() <em>Initially Reported</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getInitiallyReported()
	 * @generated
	 * @ordered
	 */
	protected Date initiallyReported = INITIALLY_REPORTED_EDEFAULT;

	/**
	 * The flag representing whether the initiallyReported attribute has been set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final int INITIALLY_REPORTED_ESETFLAG = 1 << 19;

	/**
	 * The default value of the '{@link #getArchiveLocation() <em>Archive Location</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getArchiveLocation()
	 * @generated
	 * @ordered
	 */
	protected static final String ARCHIVE_LOCATION_EDEFAULT = "";

	/**
	 * The cached value of the '{@link #getArchiveLocation() <em>Archive Location</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getArchiveLocation()
	 * @generated
	 * @ordered
	 */
	protected String archiveLocation = ARCHIVE_LOCATION_EDEFAULT;

	/**
	 * The flag representing whether the archiveLocation attribute has been set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final int ARCHIVE_LOCATION_ESETFLAG = 1 << 20;

	/**
	 * The cached value of the '{@link #getEmergencyContacts() <em>Emergency Contacts</em>}' reference list.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getEmergencyContacts()
	 * @generated
	 * @ordered
	 */
	protected EList emergencyContacts;

	/**
	 * The cached value of the '{@link #getAttachments() <em>Attachments</em>}' containment reference list.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getAttachments()
	 * @generated
	 * @ordered
	 */
	protected EList attachments;

	/**
	 * The cached value of the '{@link #getInterestedParties() <em>Interested Parties</em>}' reference list.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getInterestedParties()
	 * @generated
	 * @ordered
	 */
	protected EList interestedParties;

    /** Offset between the class's feature IDs and the local feature indexes 20..30 used below */
    private static final int EOFFSET_CORRECTION = TestsPackage.Literals.LOG_PROBLEM.getFeatureID(TestsPackage.Literals.LOG_PROBLEM__PROBLEMSTATE) - 20;
    

    /**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	protected LogProblemImpl() {
		super();
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 */
	protected EClass eStaticClass() {
		return TestsPackage.Literals.LOG_PROBLEM;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public ProblemState getProblemstate() {
		return problemstate;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public void setProblemstate(ProblemState newProblemstate) {
		ProblemState oldProblemstate = problemstate;
		problemstate = newProblemstate == null ? PROBLEMSTATE_EDEFAULT : newProblemstate;
		boolean oldProblemstateESet = (ALL_FLAGS & PROBLEMSTATE_ESETFLAG) != 0;
		ALL_FLAGS |= PROBLEMSTATE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 20 + EOFFSET_CORRECTION, oldProblemstate, problemstate, !oldProblemstateESet));
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public void unsetProblemstate() {
		ProblemState oldProblemstate = problemstate;
		boolean oldProblemstateESet = (ALL_FLAGS & PROBLEMSTATE_ESETFLAG) != 0;
		problemstate = PROBLEMSTATE_EDEFAULT;
		ALL_FLAGS &= ~PROBLEMSTATE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 20 + EOFFSET_CORRECTION, oldProblemstate, PROBLEMSTATE_EDEFAULT, oldProblemstateESet));
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public boolean isSetProblemstate() {
    	if ((ALL_FLAGS & PROBLEMSTATE_ESETFLAG) != 0) {
    		return true;
    	} else {
    		return false;
    	}
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public ITeamHandle getTeamResponsible() {
		if (teamResponsible != null && ((EObject) teamResponsible).eIsProxy()) {
			InternalEObject oldTeamResponsible = (InternalEObject) teamResponsible;
			teamResponsible = (ITeamHandle) eResolveProxy(oldTeamResponsible);
			if (teamResponsible != oldTeamResponsible) {
				if (eNotificationRequired())
					eNotify(new ENotificationImpl(this, Notification.RESOLVE, 21 + EOFFSET_CORRECTION, oldTeamResponsible, teamResponsible));
			}
		}
		return teamResponsible;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public ITeamHandle basicGetTeamResponsible() {
		return teamResponsible;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public void setTeamResponsible(ITeamHandle newTeamResponsible) {
		ITeamHandle oldTeamResponsible = teamResponsible;
		teamResponsible = newTeamResponsible;
		boolean oldTeamResponsibleESet = (ALL_FLAGS & TEAM_RESPONSIBLE_ESETFLAG) != 0;
		ALL_FLAGS |= TEAM_RESPONSIBLE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 21 + EOFFSET_CORRECTION, oldTeamResponsible, teamResponsible, !oldTeamResponsibleESet));
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public void unsetTeamResponsible() {
		ITeamHandle oldTeamResponsible = teamResponsible;
		boolean oldTeamResponsibleESet = (ALL_FLAGS & TEAM_RESPONSIBLE_ESETFLAG) != 0;
		teamResponsible = null;
		ALL_FLAGS &= ~TEAM_RESPONSIBLE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 21 + EOFFSET_CORRECTION, oldTeamResponsible, null, oldTeamResponsibleESet));
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public boolean isSetTeamResponsible() {
    	if ((ALL_FLAGS & TEAM_RESPONSIBLE_ESETFLAG) != 0) {
    		return true;
    	} else {
    		return false;
    	}
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public IProblemHandle getDuplicateOf() {
		if (duplicateOf != null && ((EObject) duplicateOf).eIsProxy()) {
			InternalEObject oldDuplicateOf = (InternalEObject) duplicateOf;
			duplicateOf = (IProblemHandle) eResolveProxy(oldDuplicateOf);
			if (duplicateOf != oldDuplicateOf) {
				if (eNotificationRequired())
					eNotify(new ENotificationImpl(this, Notification.RESOLVE, 22 + EOFFSET_CORRECTION, oldDuplicateOf, duplicateOf));
			}
		}
		return duplicateOf;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public IProblemHandle basicGetDuplicateOf() {
		return duplicateOf;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public void setDuplicateOf(IProblemHandle newDuplicateOf) {
		IProblemHandle oldDuplicateOf = duplicateOf;
		duplicateOf = newDuplicateOf;
		boolean oldDuplicateOfESet = (ALL_FLAGS & DUPLICATE_OF_ESETFLAG) != 0;
		ALL_FLAGS |= DUPLICATE_OF_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 22 + EOFFSET_CORRECTION, oldDuplicateOf, duplicateOf, !oldDuplicateOfESet));
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public void unsetDuplicateOf() {
		IProblemHandle oldDuplicateOf = duplicateOf;
		boolean oldDuplicateOfESet = (ALL_FLAGS & DUPLICATE_OF_ESETFLAG) != 0;
		duplicateOf = null;
		ALL_FLAGS &= ~DUPLICATE_OF_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 22 + EOFFSET_CORRECTION, oldDuplicateOf, null, oldDuplicateOfESet));
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public boolean isSetDuplicateOf() {
    	if ((ALL_FLAGS & DUPLICATE_OF_ESETFLAG) != 0) {
    		return true;
    	} else {
    		return false;
    	}
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public List getReports() {
		if (reports == null) {
			reports = new EObjectContainmentEList.Unsettable(IReport.class, this, 23 + EOFFSET_CORRECTION);
		}
		return reports;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public void unsetReports() {
		if (reports != null) ((InternalEList.Unsettable) reports).unset();
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public boolean isSetReports() {
		return reports != null && ((InternalEList.Unsettable) reports).isSet();
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public String getSummary() {
		return summary;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public void setSummary(String newSummary) {
		String oldSummary = summary;
		summary = newSummary;
		boolean oldSummaryESet = (ALL_FLAGS & SUMMARY_ESETFLAG) != 0;
		ALL_FLAGS |= SUMMARY_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 24 + EOFFSET_CORRECTION, oldSummary, summary, !oldSummaryESet));
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public void unsetSummary() {
		String oldSummary = summary;
		boolean oldSummaryESet = (ALL_FLAGS & SUMMARY_ESETFLAG) != 0;
		summary = SUMMARY_EDEFAULT;
		ALL_FLAGS &= ~SUMMARY_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 24 + EOFFSET_CORRECTION, oldSummary, SUMMARY_EDEFAULT, oldSummaryESet));
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public boolean isSetSummary() {
    	if ((ALL_FLAGS & SUMMARY_ESETFLAG) != 0) {
    		return true;
    	} else {
    		return false;
    	}
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public int getSeverity() {
		return severity;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public void setSeverity(int newSeverity) {
		int oldSeverity = severity;
		severity = newSeverity;
		boolean oldSeverityESet = (ALL_FLAGS & SEVERITY_ESETFLAG) != 0;
		ALL_FLAGS |= SEVERITY_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 25 + EOFFSET_CORRECTION, oldSeverity, severity, !oldSeverityESet));
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public void unsetSeverity() {
		int oldSeverity = severity;
		boolean oldSeverityESet = (ALL_FLAGS & SEVERITY_ESETFLAG) != 0;
		severity = SEVERITY_EDEFAULT;
		ALL_FLAGS &= ~SEVERITY_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 25 + EOFFSET_CORRECTION, oldSeverity, SEVERITY_EDEFAULT, oldSeverityESet));
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public boolean isSetSeverity() {
    	if ((ALL_FLAGS & SEVERITY_ESETFLAG) != 0) {
    		return true;
    	} else {
    		return false;
    	}
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public Date getInitiallyReported() {
		return initiallyReported;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public void setInitiallyReported(Date newInitiallyReported) {
		Date oldInitiallyReported = initiallyReported;
		initiallyReported = newInitiallyReported;
		boolean oldInitiallyReportedESet = (ALL_FLAGS & INITIALLY_REPORTED_ESETFLAG) != 0;
		ALL_FLAGS |= INITIALLY_REPORTED_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 26 + EOFFSET_CORRECTION, oldInitiallyReported, initiallyReported, !oldInitiallyReportedESet));
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public void unsetInitiallyReported() {
		Date oldInitiallyReported = initiallyReported;
		boolean oldInitiallyReportedESet = (ALL_FLAGS & INITIALLY_REPORTED_ESETFLAG) != 0;
		initiallyReported = INITIALLY_REPORTED_EDEFAULT;
		ALL_FLAGS &= ~INITIALLY_REPORTED_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 26 + EOFFSET_CORRECTION, oldInitiallyReported, INITIALLY_REPORTED_EDEFAULT, oldInitiallyReportedESet));
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public boolean isSetInitiallyReported() {
    	if ((ALL_FLAGS & INITIALLY_REPORTED_ESETFLAG) != 0) {
    		return true;
    	} else {
    		return false;
    	}
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public String getArchiveLocation() {
		return archiveLocation;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public void setArchiveLocation(String newArchiveLocation) {
		String oldArchiveLocation = archiveLocation;
		archiveLocation = newArchiveLocation;
		boolean oldArchiveLocationESet = (ALL_FLAGS & ARCHIVE_LOCATION_ESETFLAG) != 0;
		ALL_FLAGS |= ARCHIVE_LOCATION_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 27 + EOFFSET_CORRECTION, oldArchiveLocation, archiveLocation, !oldArchiveLocationESet));
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public void unsetArchiveLocation() {
		String oldArchiveLocation = archiveLocation;
		boolean oldArchiveLocationESet = (ALL_FLAGS & ARCHIVE_LOCATION_ESETFLAG) != 0;
		archiveLocation = ARCHIVE_LOCATION_EDEFAULT;
		ALL_FLAGS &= ~ARCHIVE_LOCATION_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 27 + EOFFSET_CORRECTION, oldArchiveLocation, ARCHIVE_LOCATION_EDEFAULT, oldArchiveLocationESet));
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public boolean isSetArchiveLocation() {
    	if ((ALL_FLAGS & ARCHIVE_LOCATION_ESETFLAG) != 0) {
    		return true;
    	} else {
    		return false;
    	}
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public List getEmergencyContacts() {
		if (emergencyContacts == null) {
			emergencyContacts = new EObjectResolvingEList.Unsettable(IContributorHandle.class, this, 28 + EOFFSET_CORRECTION);
		}
		return emergencyContacts;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public void unsetEmergencyContacts() {
		if (emergencyContacts != null) ((InternalEList.Unsettable) emergencyContacts).unset();
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public boolean isSetEmergencyContacts() {
		return emergencyContacts != null && ((InternalEList.Unsettable) emergencyContacts).isSet();
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public List getAttachments() {
		if (attachments == null) {
			attachments = new EObjectContainmentEList.Unsettable(LogAttachment.class, this, 29 + EOFFSET_CORRECTION);
		}
		return attachments;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public void unsetAttachments() {
		if (attachments != null) ((InternalEList.Unsettable) attachments).unset();
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public boolean isSetAttachments() {
		return attachments != null && ((InternalEList.Unsettable) attachments).isSet();
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public List getInterestedParties() {
		if (interestedParties == null) {
			interestedParties = new EObjectResolvingEList.Unsettable(IContributorHandle.class, this, 30 + EOFFSET_CORRECTION);
		}
		return interestedParties;
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public void unsetInterestedParties() {
		if (interestedParties != null) ((InternalEList.Unsettable) interestedParties).unset();
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public boolean isSetInterestedParties() {
		return interestedParties != null && ((InternalEList.Unsettable) interestedParties).isSet();
	}

	/**
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated NOT
	 */
	public void archive() {
		throw new UnsupportedOperationException();
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		switch (featureID - EOFFSET_CORRECTION) {
		case 23:
			return ((InternalEList) getReports()).basicRemove(otherEnd, msgs);
		case 29:
			return ((InternalEList) getAttachments()).basicRemove(otherEnd, msgs);
		}
		return super.eInverseRemove(otherEnd, featureID, msgs);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID - EOFFSET_CORRECTION) {
		case 20:
			return getProblemstate();
		case 21:
			if (resolve) return getTeamResponsible();
			return basicGetTeamResponsible();
		case 22:
			if (resolve) return getDuplicateOf();
			return basicGetDuplicateOf();
		case 23:
			return getReports();
		case 24:
			return getSummary();
		case 25:
			return new Integer(getSeverity());
		case 26:
			return getInitiallyReported();
		case 27:
			return getArchiveLocation();
		case 28:
			return getEmergencyContacts();
		case 29:
			return getAttachments();
		case 30:
			return getInterestedParties();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public void eSet(int featureID, Object newValue) {
		switch (featureID - EOFFSET_CORRECTION) {
		case 20:
			setProblemstate((ProblemState) newValue);
			return;
		case 21:
			setTeamResponsible((ITeamHandle) newValue);
			return;
		case 22:
			setDuplicateOf((IProblemHandle) newValue);
			return;
		case 23:
			getReports().clear();
			getReports().addAll((Collection) newValue);
			return;
		case 24:
			setSummary((String) newValue);
			return;
		case 25:
			setSeverity(((Integer) newValue).intValue());
			return;
		case 26:
			setInitiallyReported((Date) newValue);
			return;
		case 27:
			setArchiveLocation((String) newValue);
			return;
		case 28:
			getEmergencyContacts().clear();
			getEmergencyContacts().addAll((Collection) newValue);
			return;
		case 29:
			getAttachments().clear();
			getAttachments().addAll((Collection) newValue);
			return;
		case 30:
			getInterestedParties().clear();
			getInterestedParties().addAll((Collection) newValue);
			return;
		}
		super.eSet(featureID, newValue);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public void eUnset(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
		case 20:
			unsetProblemstate();
			return;
		case 21:
			unsetTeamResponsible();
			return;
		case 22:
			unsetDuplicateOf();
			return;
		case 23:
			unsetReports();
			return;
		case 24:
			unsetSummary();
			return;
		case 25:
			unsetSeverity();
			return;
		case 26:
			unsetInitiallyReported();
			return;
		case 27:
			unsetArchiveLocation();
			return;
		case 28:
			unsetEmergencyContacts();
			return;
		case 29:
			unsetAttachments();
			return;
		case 30:
			unsetInterestedParties();
			return;
		}
		super.eUnset(featureID);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public boolean eIsSet(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
		case 20:
			return isSetProblemstate();
		case 21:
			return isSetTeamResponsible();
		case 22:
			return isSetDuplicateOf();
		case 23:
			return isSetReports();
		case 24:
			return isSetSummary();
		case 25:
			return isSetSeverity();
		case 26:
			return isSetInitiallyReported();
		case 27:
			return isSetArchiveLocation();
		case 28:
			return isSetEmergencyContacts();
		case 29:
			return isSetAttachments();
		case 30:
			return isSetInterestedParties();
		}
		return super.eIsSet(featureID);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass) {
		if (baseClass == IProblemHandle.class) {
			switch (baseFeatureID) {
				default: return -1;
			}
		}
		if (baseClass == LogProblemHandle.class) {
			switch (baseFeatureID) {
				default: return -1;
			}
		}
		if (baseClass == IProblem.class) {
			switch (baseFeatureID) {
				default: return -1;
			}
		}
		if (baseClass == LogProblem.class) {
			switch (baseFeatureID - EOFFSET_CORRECTION) {
				case 20: return 20 + EOFFSET_CORRECTION;
				case 21: return 21 + EOFFSET_CORRECTION;
				case 22: return 22 + EOFFSET_CORRECTION;
				case 23: return 23 + EOFFSET_CORRECTION;
				case 24: return 24 + EOFFSET_CORRECTION;
				case 25: return 25 + EOFFSET_CORRECTION;
				case 26: return 26 + EOFFSET_CORRECTION;
				case 27: return 27 + EOFFSET_CORRECTION;
				case 28: return 28 + EOFFSET_CORRECTION;
				case 29: return 29 + EOFFSET_CORRECTION;
				case 30: return 30 + EOFFSET_CORRECTION;
				default: return -1;
			}
		}
		return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public String toString() {
		if (eIsProxy()) return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (problemstate: ");
		if ((ALL_FLAGS & PROBLEMSTATE_ESETFLAG) != 0) result.append(problemstate); else result.append("<unset>");
		result.append(", summary: ");
		if ((ALL_FLAGS & SUMMARY_ESETFLAG) != 0) result.append(summary); else result.append("<unset>");
		result.append(", severity: ");
		if ((ALL_FLAGS & SEVERITY_ESETFLAG) != 0) result.append(severity); else result.append("<unset>");
		result.append(", initiallyReported: ");
		if ((ALL_FLAGS & INITIALLY_REPORTED_ESETFLAG) != 0) result.append(initiallyReported); else result.append("<unset>");
		result.append(", archiveLocation: ");
		if ((ALL_FLAGS & ARCHIVE_LOCATION_ESETFLAG) != 0) result.append(archiveLocation); else result.append("<unset>");
		result.append(')');
		return result.toString();
	}

	/**
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated
	 */
	public void addReport(IReport report) {
		getReports().add(report);
	}

	/**
     * Always throws a TeamRepositoryException.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @generated NOT
	 */
	public void callMeAndIWillThrow() throws TeamRepositoryException {
		throw new TeamRepositoryException("Team Repository Exception");
	}

} //LogProblemImpl
