package com.ibm.team.enterprise.scd.internal.common.model.impl;

import com.ibm.team.enterprise.scd.common.model.IScanConfigurationHandle;
import com.ibm.team.enterprise.scd.common.model.IScanProperty;
import com.ibm.team.enterprise.scd.common.model.IScanRequestHandle;
import com.ibm.team.enterprise.scd.common.model.IScanResult;
import com.ibm.team.enterprise.scd.common.model.IScanResultContribution;
import com.ibm.team.enterprise.scd.common.model.IScanResultHandle;
import com.ibm.team.enterprise.scd.common.model.IScanSummary;
import com.ibm.team.enterprise.scd.common.model.ScanState;
import com.ibm.team.enterprise.scd.common.model.ScanStatus;
import com.ibm.team.enterprise.scd.internal.common.model.ScanResult;
import com.ibm.team.enterprise.scd.internal.common.model.ScanResultHandle;
import com.ibm.team.enterprise.scd.internal.common.model.ScdPackage;
import com.ibm.team.repository.common.model.impl.SimpleItemImpl;

import java.util.Collection;
import java.util.List;

import org.eclipse.core.runtime.Assert;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.util.EObjectContainmentEList;
import org.eclipse.emf.ecore.util.InternalEList;

/**
 * <!-- begin-user-doc -->
 * An implementation of the model object '<em><b>Scan Result</b></em>'.
 * <!-- end-user-doc -->
 * <p>
 * The following features are implemented:
 * <ul>
 *   <li>{@link com.ibm.team.enterprise.scd.internal.common.model.impl.ScanResultImpl#getScanStatus <em>Scan Status</em>}</li>
 *   <li>{@link com.ibm.team.enterprise.scd.internal.common.model.impl.ScanResultImpl#getScanState <em>Scan State</em>}</li>
 *   <li>{@link com.ibm.team.enterprise.scd.internal.common.model.impl.ScanResultImpl#getLabel <em>Label</em>}</li>
 *   <li>{@link com.ibm.team.enterprise.scd.internal.common.model.impl.ScanResultImpl#getScanFinishTime <em>Scan Finish Time</em>}</li>
 *   <li>{@link com.ibm.team.enterprise.scd.internal.common.model.impl.ScanResultImpl#getScanStartTime <em>Scan Start Time</em>}</li>
 *   <li>{@link com.ibm.team.enterprise.scd.internal.common.model.impl.ScanResultImpl#getScanRequest <em>Scan Request</em>}</li>
 *   <li>{@link com.ibm.team.enterprise.scd.internal.common.model.impl.ScanResultImpl#getScanConfiguration <em>Scan Configuration</em>}</li>
 *   <li>{@link com.ibm.team.enterprise.scd.internal.common.model.impl.ScanResultImpl#getScanLog <em>Scan Log</em>}</li>
 *   <li>{@link com.ibm.team.enterprise.scd.internal.common.model.impl.ScanResultImpl#getScanSummary <em>Scan Summary</em>}</li>
 *   <li>{@link com.ibm.team.enterprise.scd.internal.common.model.impl.ScanResultImpl#getProperties <em>Properties</em>}</li>
 * </ul>
 * </p>
 *
 * @generated
 */
public class ScanResultImpl extends SimpleItemImpl implements ScanResult {
	protected int ALL_FLAGS = 0;

	/**
	 * The default value of the '{@link #getScanStatus() <em>Scan Status</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getScanStatus()
	 * @generated
	 * @ordered
	 */
	protected static final String SCAN_STATUS_EDEFAULT = "OK"; //$NON-NLS-1$

	/**
	 * The cached value of the '{@link #getScanStatus() <em>Scan Status</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getScanStatus()
	 * @generated
	 * @ordered
	 */
	protected String scanStatus = SCAN_STATUS_EDEFAULT;

	/**
	 * This is true if the Scan Status attribute has been set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final int SCAN_STATUS_ESETFLAG = 1 << 11;

	/**
	 * The default value of the '{@link #getScanState() <em>Scan State</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getScanState()
	 * @generated
	 * @ordered
	 */
	protected static final String SCAN_STATE_EDEFAULT = "NOT_STARTED"; //$NON-NLS-1$

	/**
	 * The cached value of the '{@link #getScanState() <em>Scan State</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getScanState()
	 * @generated
	 * @ordered
	 */
	protected String scanState = SCAN_STATE_EDEFAULT;

	/**
	 * This is true if the Scan State attribute has been set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final int SCAN_STATE_ESETFLAG = 1 << 12;

	/**
	 * The default value of the '{@link #getLabel() <em>Label</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getLabel()
	 * @generated
	 * @ordered
	 */
	protected static final String LABEL_EDEFAULT = ""; //$NON-NLS-1$

	/**
	 * The cached value of the '{@link #getLabel() <em>Label</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getLabel()
	 * @generated
	 * @ordered
	 */
	protected String label = LABEL_EDEFAULT;

	/**
	 * This is true if the Label attribute has been set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final int LABEL_ESETFLAG = 1 << 13;

	/**
	 * The default value of the '{@link #getScanFinishTime() <em>Scan Finish Time</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getScanFinishTime()
	 * @generated
	 * @ordered
	 */
	protected static final long SCAN_FINISH_TIME_EDEFAULT = -1L;

	/**
	 * The cached value of the '{@link #getScanFinishTime() <em>Scan Finish Time</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getScanFinishTime()
	 * @generated
	 * @ordered
	 */
	protected long scanFinishTime = SCAN_FINISH_TIME_EDEFAULT;

	/**
	 * This is true if the Scan Finish Time attribute has been set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final int SCAN_FINISH_TIME_ESETFLAG = 1 << 14;

	/**
	 * The default value of the '{@link #getScanStartTime() <em>Scan Start Time</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getScanStartTime()
	 * @generated
	 * @ordered
	 */
	protected static final long SCAN_START_TIME_EDEFAULT = -1L;

	/**
	 * The cached value of the '{@link #getScanStartTime() <em>Scan Start Time</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getScanStartTime()
	 * @generated
	 * @ordered
	 */
	protected long scanStartTime = SCAN_START_TIME_EDEFAULT;

	/**
	 * This is true if the Scan Start Time attribute has been set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final int SCAN_START_TIME_ESETFLAG = 1 << 15;

	/**
	 * The cached value of the '{@link #getScanRequest() <em>Scan Request</em>}' reference.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getScanRequest()
	 * @generated
	 * @ordered
	 */
	protected IScanRequestHandle scanRequest;

	/**
	 * This is true if the Scan Request reference has been set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final int SCAN_REQUEST_ESETFLAG = 1 << 16;

	/**
	 * The cached value of the '{@link #getScanConfiguration() <em>Scan Configuration</em>}' reference.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getScanConfiguration()
	 * @generated
	 * @ordered
	 */
	protected IScanConfigurationHandle scanConfiguration;

	/**
	 * This is true if the Scan Configuration reference has been set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final int SCAN_CONFIGURATION_ESETFLAG = 1 << 17;

	/**
	 * The cached value of the '{@link #getScanLog() <em>Scan Log</em>}' containment reference.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getScanLog()
	 * @generated
	 * @ordered
	 */
	protected IScanResultContribution scanLog;

	/**
	 * This is true if the Scan Log containment reference has been set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final int SCAN_LOG_ESETFLAG = 1 << 18;

	/**
	 * The cached value of the '{@link #getScanSummary() <em>Scan Summary</em>}' containment reference.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getScanSummary()
	 * @generated
	 * @ordered
	 */
	protected IScanSummary scanSummary;

	/**
	 * This is true if the Scan Summary containment reference has been set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final int SCAN_SUMMARY_ESETFLAG = 1 << 19;

	/**
	 * The cached value of the '{@link #getProperties() <em>Properties</em>}' containment reference list.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getProperties()
	 * @generated
	 * @ordered
	 */
	protected EList properties;

	private static final int EOFFSET_CORRECTION = ScdPackage.Literals.SCAN_RESULT
			.getFeatureID(ScdPackage.Literals.SCAN_RESULT__SCAN_STATUS)
			- 17;

	protected ScanResultImpl() {
		super();
	}

	protected EClass eStaticClass() {
		return ScdPackage.Literals.SCAN_RESULT;
	}

	public String getScanStatus() {
		return scanStatus;
	}

	public void setScanStatus(String newScanStatus) {
		String oldScanStatus = scanStatus;
		scanStatus = newScanStatus;
		boolean oldScanStatusESet = (ALL_FLAGS & SCAN_STATUS_ESETFLAG) != 0;
		ALL_FLAGS |= SCAN_STATUS_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 17
					+ EOFFSET_CORRECTION, oldScanStatus, scanStatus,
					!oldScanStatusESet));
	}

	public void unsetScanStatus() {
		String oldScanStatus = scanStatus;
		boolean oldScanStatusESet = (ALL_FLAGS & SCAN_STATUS_ESETFLAG) != 0;
		scanStatus = SCAN_STATUS_EDEFAULT;
		ALL_FLAGS &= ~SCAN_STATUS_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 17
					+ EOFFSET_CORRECTION, oldScanStatus, SCAN_STATUS_EDEFAULT,
					oldScanStatusESet));
	}

	public boolean isSetScanStatus() {
		return (ALL_FLAGS & SCAN_STATUS_ESETFLAG) != 0;
	}

	public String getScanState() {
		return scanState;
	}

	public void setScanState(String newScanState) {
		String oldScanState = scanState;
		scanState = newScanState;
		boolean oldScanStateESet = (ALL_FLAGS & SCAN_STATE_ESETFLAG) != 0;
		ALL_FLAGS |= SCAN_STATE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 18
					+ EOFFSET_CORRECTION, oldScanState, scanState,
					!oldScanStateESet));
	}

	public void unsetScanState() {
		String oldScanState = scanState;
		boolean oldScanStateESet = (ALL_FLAGS & SCAN_STATE_ESETFLAG) != 0;
		scanState = SCAN_STATE_EDEFAULT;
		ALL_FLAGS &= ~SCAN_STATE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 18
					+ EOFFSET_CORRECTION, oldScanState, SCAN_STATE_EDEFAULT,
					oldScanStateESet));
	}

	public boolean isSetScanState() {
		return (ALL_FLAGS & SCAN_STATE_ESETFLAG) != 0;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String newLabel) {
		String oldLabel = label;
		label = newLabel;
		boolean oldLabelESet = (ALL_FLAGS & LABEL_ESETFLAG) != 0;
		ALL_FLAGS |= LABEL_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 19
					+ EOFFSET_CORRECTION, oldLabel, label, !oldLabelESet));
	}

	public void unsetLabel() {
		String oldLabel = label;
		boolean oldLabelESet = (ALL_FLAGS & LABEL_ESETFLAG) != 0;
		label = LABEL_EDEFAULT;
		ALL_FLAGS &= ~LABEL_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 19
					+ EOFFSET_CORRECTION, oldLabel, LABEL_EDEFAULT,
					oldLabelESet));
	}

	public boolean isSetLabel() {
		return (ALL_FLAGS & LABEL_ESETFLAG) != 0;
	}

	public long getScanFinishTime() {
		return scanFinishTime;
	}

	public void setScanFinishTime(long newScanFinishTime) {
		long oldScanFinishTime = scanFinishTime;
		scanFinishTime = newScanFinishTime;
		boolean oldScanFinishTimeESet = (ALL_FLAGS & SCAN_FINISH_TIME_ESETFLAG) != 0;
		ALL_FLAGS |= SCAN_FINISH_TIME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 20
					+ EOFFSET_CORRECTION, oldScanFinishTime, scanFinishTime,
					!oldScanFinishTimeESet));
	}

	public void unsetScanFinishTime() {
		long oldScanFinishTime = scanFinishTime;
		boolean oldScanFinishTimeESet = (ALL_FLAGS & SCAN_FINISH_TIME_ESETFLAG) != 0;
		scanFinishTime = SCAN_FINISH_TIME_EDEFAULT;
		ALL_FLAGS &= ~SCAN_FINISH_TIME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 20
					+ EOFFSET_CORRECTION, oldScanFinishTime,
					SCAN_FINISH_TIME_EDEFAULT, oldScanFinishTimeESet));
	}

	public boolean isSetScanFinishTime() {
		return (ALL_FLAGS & SCAN_FINISH_TIME_ESETFLAG) != 0;
	}

	public long getScanStartTime() {
		return scanStartTime;
	}

	public void setScanStartTime(long newScanStartTime) {
		long oldScanStartTime = scanStartTime;
		scanStartTime = newScanStartTime;
		boolean oldScanStartTimeESet = (ALL_FLAGS & SCAN_START_TIME_ESETFLAG) != 0;
		ALL_FLAGS |= SCAN_START_TIME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 21
					+ EOFFSET_CORRECTION, oldScanStartTime, scanStartTime,
					!oldScanStartTimeESet));
	}

	public void unsetScanStartTime() {
		long oldScanStartTime = scanStartTime;
		boolean oldScanStartTimeESet = (ALL_FLAGS & SCAN_START_TIME_ESETFLAG) != 0;
		scanStartTime = SCAN_START_TIME_EDEFAULT;
		ALL_FLAGS &= ~SCAN_START_TIME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 21
					+ EOFFSET_CORRECTION, oldScanStartTime,
					SCAN_START_TIME_EDEFAULT, oldScanStartTimeESet));
	}

	public boolean isSetScanStartTime() {
		return (ALL_FLAGS & SCAN_START_TIME_ESETFLAG) != 0;
	}

	public IScanRequestHandle getScanRequest() {
		if (scanRequest != null && ((EObject) scanRequest).eIsProxy()) {
			final InternalEObject oldScanRequest = (InternalEObject) scanRequest;
			scanRequest = (IScanRequestHandle) eResolveProxy(oldScanRequest);
			if (scanRequest != oldScanRequest && eNotificationRequired())
				eNotify(new ENotificationImpl(this, Notification.RESOLVE, 22
						+ EOFFSET_CORRECTION, oldScanRequest, scanRequest));
		}
		return scanRequest;
	}

	public IScanRequestHandle basicGetScanRequest() {
		return scanRequest;
	}

	public void setScanRequest(IScanRequestHandle newScanRequest) {
		IScanRequestHandle oldScanRequest = scanRequest;
		scanRequest = newScanRequest;
		boolean oldScanRequestESet = (ALL_FLAGS & SCAN_REQUEST_ESETFLAG) != 0;
		ALL_FLAGS |= SCAN_REQUEST_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 22
					+ EOFFSET_CORRECTION, oldScanRequest, scanRequest,
					!oldScanRequestESet));
	}

	public void unsetScanRequest() {
		IScanRequestHandle oldScanRequest = scanRequest;
		boolean oldScanRequestESet = (ALL_FLAGS & SCAN_REQUEST_ESETFLAG) != 0;
		scanRequest = null;
		ALL_FLAGS &= ~SCAN_REQUEST_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 22
					+ EOFFSET_CORRECTION, oldScanRequest, null,
					oldScanRequestESet));
	}

	public boolean isSetScanRequest() {
		return (ALL_FLAGS & SCAN_REQUEST_ESETFLAG) != 0;
	}

	public IScanConfigurationHandle getScanConfiguration() {
		if (scanConfiguration != null && ((EObject) scanConfiguration).eIsProxy()) {
			final InternalEObject oldScanConfiguration = (InternalEObject) scanConfiguration;
			scanConfiguration = (IScanConfigurationHandle) eResolveProxy(oldScanConfiguration);
			if (scanConfiguration != oldScanConfiguration && eNotificationRequired())
				eNotify(new ENotificationImpl(this, Notification.RESOLVE, 23
						+ EOFFSET_CORRECTION, oldScanConfiguration, scanConfiguration));
		}
		return scanConfiguration;
	}

	public IScanConfigurationHandle basicGetScanConfiguration() {
		return scanConfiguration;
	}

	public void setScanConfiguration(IScanConfigurationHandle newScanConfiguration) {
		IScanConfigurationHandle oldScanConfiguration = scanConfiguration;
		scanConfiguration = newScanConfiguration;
		boolean oldScanConfigurationESet = (ALL_FLAGS & SCAN_CONFIGURATION_ESETFLAG) != 0;
		ALL_FLAGS |= SCAN_CONFIGURATION_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 23
					+ EOFFSET_CORRECTION, oldScanConfiguration, scanConfiguration,
					!oldScanConfigurationESet));
	}

	public void unsetScanConfiguration() {
		IScanConfigurationHandle oldScanConfiguration = scanConfiguration;
		boolean oldScanConfigurationESet = (ALL_FLAGS & SCAN_CONFIGURATION_ESETFLAG) != 0;
		scanConfiguration = null;
		ALL_FLAGS &= ~SCAN_CONFIGURATION_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 23
					+ EOFFSET_CORRECTION, oldScanConfiguration, null,
					oldScanConfigurationESet));
	}

	public boolean isSetScanConfiguration() {
		return (ALL_FLAGS & SCAN_CONFIGURATION_ESETFLAG) != 0;
	}

	public IScanResultContribution getScanLog() {
		return scanLog;
	}

	public NotificationChain basicSetScanLog(IScanResultContribution newScanLog,
			NotificationChain msgs) {
		IScanResultContribution oldScanLog = scanLog;
		scanLog = newScanLog;
		boolean oldScanLogESet = (ALL_FLAGS & SCAN_LOG_ESETFLAG) != 0;
		ALL_FLAGS |= SCAN_LOG_ESETFLAG;
		if (eNotificationRequired()) {
			ENotificationImpl notification = new ENotificationImpl(this,
					Notification.SET, 24 + EOFFSET_CORRECTION, oldScanLog,
					newScanLog, !oldScanLogESet);
			if (msgs == null)
				msgs = notification;
			else
				msgs.add(notification);
		}
		return msgs;
	}

	public void setScanLog(IScanResultContribution newScanLog) {
		if (newScanLog != scanLog) {
			NotificationChain msgs = null;
			if (scanLog != null)
				msgs = ((InternalEObject) scanLog)
						.eInverseRemove(this, EOPPOSITE_FEATURE_BASE
								- (24 + EOFFSET_CORRECTION), null, msgs);
			if (newScanLog != null)
				msgs = ((InternalEObject) newScanLog)
						.eInverseAdd(this, EOPPOSITE_FEATURE_BASE
								- (24 + EOFFSET_CORRECTION), null, msgs);
			msgs = basicSetScanLog(newScanLog, msgs);
			if (msgs != null)
				msgs.dispatch();
		} else {
			boolean oldScanLogESet = (ALL_FLAGS & SCAN_LOG_ESETFLAG) != 0;
			ALL_FLAGS |= SCAN_LOG_ESETFLAG;
			if (eNotificationRequired())
				eNotify(new ENotificationImpl(this, Notification.SET, 24
						+ EOFFSET_CORRECTION, newScanLog, newScanLog,
						!oldScanLogESet));
		}
	}

	public NotificationChain basicUnsetScanLog(NotificationChain msgs) {
		IScanResultContribution oldScanLog = scanLog;
		scanLog = null;
		boolean oldScanLogESet = (ALL_FLAGS & SCAN_LOG_ESETFLAG) != 0;
		ALL_FLAGS &= ~SCAN_LOG_ESETFLAG;
		if (eNotificationRequired()) {
			ENotificationImpl notification = new ENotificationImpl(this,
					Notification.UNSET, 24 + EOFFSET_CORRECTION, oldScanLog,
					null, oldScanLogESet);
			if (msgs == null)
				msgs = notification;
			else
				msgs.add(notification);
		}
		return msgs;
	}

	public void unsetScanLog() {
		if (scanLog != null) {
			NotificationChain msgs = null;
			msgs = ((InternalEObject) scanLog)
					.eInverseRemove(this, EOPPOSITE_FEATURE_BASE
							- (24 + EOFFSET_CORRECTION), null, msgs);
			msgs = basicUnsetScanLog(msgs);
			if (msgs != null)
				msgs.dispatch();
		} else {
			boolean oldScanLogESet = (ALL_FLAGS & SCAN_LOG_ESETFLAG) != 0;
			ALL_FLAGS &= ~SCAN_LOG_ESETFLAG;
			if (eNotificationRequired())
				eNotify(new ENotificationImpl(this, Notification.UNSET, 24
						+ EOFFSET_CORRECTION, null, null, oldScanLogESet));
		}
	}

	public boolean isSetScanLog() {
		return (ALL_FLAGS & SCAN_LOG_ESETFLAG) != 0;
	}

	public IScanSummary getScanSummary() {
		return scanSummary;
	}

	public NotificationChain basicSetScanSummary(IScanSummary newScanSummary,
			NotificationChain msgs) {
		IScanSummary oldScanSummary = scanSummary;
		scanSummary = newScanSummary;
		boolean oldScanSummaryESet = (ALL_FLAGS & SCAN_SUMMARY_ESETFLAG) != 0;
		ALL_FLAGS |= SCAN_SUMMARY_ESETFLAG;
		if (eNotificationRequired()) {
			ENotificationImpl notification = new ENotificationImpl(this,
					Notification.SET, 25 + EOFFSET_CORRECTION, oldScanSummary,
					newScanSummary, !oldScanSummaryESet);
			if (msgs == null)
				msgs = notification;
			else
				msgs.add(notification);
		}
		return msgs;
	}

	public void setScanSummary(IScanSummary newScanSummary) {
		if (newScanSummary != scanSummary) {
			NotificationChain msgs = null;
			if (scanSummary != null)
				msgs = ((InternalEObject) scanSummary)
						.eInverseRemove(this, EOPPOSITE_FEATURE_BASE
								- (25 + EOFFSET_CORRECTION), null, msgs);
			if (newScanSummary != null)
				msgs = ((InternalEObject) newScanSummary)
						.eInverseAdd(this, EOPPOSITE_FEATURE_BASE
								- (25 + EOFFSET_CORRECTION), null, msgs);
			msgs = basicSetScanSummary(newScanSummary, msgs);
			if (msgs != null)
				msgs.dispatch();
		} else {
			boolean oldScanSummaryESet = (ALL_FLAGS & SCAN_SUMMARY_ESETFLAG) != 0;
			ALL_FLAGS |= SCAN_SUMMARY_ESETFLAG;
			if (eNotificationRequired())
				eNotify(new ENotificationImpl(this, Notification.SET, 25
						+ EOFFSET_CORRECTION, newScanSummary, newScanSummary,
						!oldScanSummaryESet));
		}
	}

	public NotificationChain basicUnsetScanSummary(NotificationChain msgs) {
		IScanSummary oldScanSummary = scanSummary;
		scanSummary = null;
		boolean oldScanSummaryESet = (ALL_FLAGS & SCAN_SUMMARY_ESETFLAG) != 0;
		ALL_FLAGS &= ~SCAN_SUMMARY_ESETFLAG;
		if (eNotificationRequired()) {
			ENotificationImpl notification = new ENotificationImpl(this,
					Notification.UNSET, 25 + EOFFSET_CORRECTION, oldScanSummary,
					null, oldScanSummaryESet);
			if (msgs == null)
				msgs = notification;
			else
				msgs.add(notification);
		}
		return msgs;
	}

	public void unsetScanSummary() {
		if (scanSummary != null) {
			NotificationChain msgs = null;
			msgs = ((InternalEObject) scanSummary)
					.eInverseRemove(this, EOPPOSITE_FEATURE_BASE
							- (25 + EOFFSET_CORRECTION), null, msgs);
			msgs = basicUnsetScanSummary(msgs);
			if (msgs != null)
				msgs.dispatch();
		} else {
			boolean oldScanSummaryESet = (ALL_FLAGS & SCAN_SUMMARY_ESETFLAG) != 0;
			ALL_FLAGS &= ~SCAN_SUMMARY_ESETFLAG;
			if (eNotificationRequired())
				eNotify(new ENotificationImpl(this, Notification.UNSET, 25
						+ EOFFSET_CORRECTION, null, null, oldScanSummaryESet));
		}
	}

	public boolean isSetScanSummary() {
		return (ALL_FLAGS & SCAN_SUMMARY_ESETFLAG) != 0;
	}

	public List getProperties() {
		if (properties == null) {
			properties = new EObjectContainmentEList.Unsettable(
					IScanProperty.class, this, 26 + EOFFSET_CORRECTION);
		}
		return properties;
	}

	public void unsetProperties() {
		if (properties != null)
			((InternalEList.Unsettable) properties).unset();
	}

	public boolean isSetProperties() {
		return properties != null && ((InternalEList.Unsettable) properties).isSet();
	}

	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID,
			NotificationChain msgs) {
		switch (featureID - EOFFSET_CORRECTION) {
		case 24:
			return basicUnsetScanLog(msgs);
		case 25:
			return basicUnsetScanSummary(msgs);
		case 26:
			return ((InternalEList) getProperties()).basicRemove(otherEnd, msgs);
		}
		return super.eInverseRemove(otherEnd, featureID, msgs);
	}

	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID - EOFFSET_CORRECTION) {
		case 17:
			return getScanStatus();
		case 18:
			return getScanState();
		case 19:
			return getLabel();
		case 20:
			return new Long(getScanFinishTime());
		case 21:
			return new Long(getScanStartTime());
		case 22:
			if (resolve)
				return getScanRequest();
			return basicGetScanRequest();
		case 23:
			if (resolve)
				return getScanConfiguration();
			return basicGetScanConfiguration();
		case 24:
			return getScanLog();
		case 25:
			return getScanSummary();
		case 26:
			return getProperties();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	public void eSet(int featureID, Object newValue) {
		switch (featureID - EOFFSET_CORRECTION) {
		case 17:
			setScanStatus((String) newValue);
			return;
		case 18:
			setScanState((String) newValue);
			return;
		case 19:
			setLabel((String) newValue);
			return;
		case 20:
			setScanFinishTime(((Long) newValue).longValue());
			return;
		case 21:
			setScanStartTime(((Long) newValue).longValue());
			return;
		case 22:
			setScanRequest((IScanRequestHandle) newValue);
			return;
		case 23:
			setScanConfiguration((IScanConfigurationHandle) newValue);
			return;
		case 24:
			setScanLog((IScanResultContribution) newValue);
			return;
		case 25:
			setScanSummary((IScanSummary) newValue);
			return;
		case 26:
			getProperties().clear();
			getProperties().addAll((Collection) newValue);
			return;
		}
		super.eSet(featureID, newValue);
	}

	public void eUnset(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
		case 17:
			unsetScanStatus();
			return;
		case 18:
			unsetScanState();
			return;
		case 19:
			unsetLabel();
			return;
		case 20:
			unsetScanFinishTime();
			return;
		case 21:
			unsetScanStartTime();
			return;
		case 22:
			unsetScanRequest();
			return;
		case 23:
			unsetScanConfiguration();
			return;
		case 24:
			unsetScanLog();
			return;
		case 25:
			unsetScanSummary();
			return;
		case 26:
			unsetProperties();
			return;
		}
		super.eUnset(featureID);
	}

	public boolean eIsSet(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
		case 17:
			return isSetScanStatus();
		case 18:
			return isSetScanState();
		case 19:
			return isSetLabel();
		case 20:
			return isSetScanFinishTime();
		case 21:
			return isSetScanStartTime();
		case 22:
			return isSetScanRequest();
		case 23:
			return isSetScanConfiguration();
		case 24:
			return isSetScanLog();
		case 25:
			return isSetScanSummary();
		case 26:
			return isSetProperties();
		}
		return super.eIsSet(featureID);
	}

	public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass) {
		if (baseClass == IScanResultHandle.class) {
			switch (baseFeatureID) {
			default:
				return -1;
			}
		}
		if (baseClass == ScanResultHandle.class) {
			switch (baseFeatureID) {
			default:
				return -1;
			}
		}
		if (baseClass == IScanResult.class) {
			switch (baseFeatureID) {
			default:
				return -1;
			}
		}
		if (baseClass == ScanResult.class) {
			switch (baseFeatureID - EOFFSET_CORRECTION) {
			case 17:
				return 17 + EOFFSET_CORRECTION;
			case 18:
				return 18 + EOFFSET_CORRECTION;
			case 19:
				return 19 + EOFFSET_CORRECTION;
			case 20:
				return 20 + EOFFSET_CORRECTION;
			case 21:
				return 21 + EOFFSET_CORRECTION;
			case 22:
				return 22 + EOFFSET_CORRECTION;
			case 23:
				return 23 + EOFFSET_CORRECTION;
			case 24:
				return 24 + EOFFSET_CORRECTION;
			case 25:
				return 25 + EOFFSET_CORRECTION;
			case 26:
				return 26 + EOFFSET_CORRECTION;
			default:
				return -1;
			}
		}
		return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
	}

	public String toString() {
		if (eIsProxy())
			return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (scanStatus: "); //$NON-NLS-1$
		if ((ALL_FLAGS & SCAN_STATUS_ESETFLAG) != 0)
			result.append(scanStatus);
		else
			result.append("<unset>"); //$NON-NLS-1$
		result.append(", scanState: "); //$NON-NLS-1$
		if ((ALL_FLAGS & SCAN_STATE_ESETFLAG) != 0)
			result.append(scanState);
		else
			result.append("<unset>"); //$NON-NLS-1$
		result.append(", label: "); //$NON-NLS-1$
		if ((ALL_FLAGS & LABEL_ESETFLAG) != 0)
			result.append(label);
		else
			result.append("<unset>"); //$NON-NLS-1$
		result.append(", scanFinishTime: "); //$NON-NLS-1$
		if ((ALL_FLAGS & SCAN_FINISH_TIME_ESETFLAG) != 0)
			result.append(scanFinishTime);
		else
			result.append("<unset>"); //$NON-NLS-1$
		result.append(", scanStartTime: "); //$NON-NLS-1$
		if ((ALL_FLAGS & SCAN_START_TIME_ESETFLAG) != 0)
			result.append(scanStartTime);
		else
			result.append("<unset>"); //$NON-NLS-1$
		result.append(')');
		return result.toString();
	}

	@Override
	public ScanStatus getStatus() {
		try {
			return ScanStatus.valueOf(getScanStatus());
		} catch (NullPointerException e) {
			return null;
		}
	}

	@Override
	public void setStatus(ScanStatus value) {
		Assert.isNotNull(value);
		setScanStatus(value.name());
	}

	@Override
	public ScanState getState() {
		try {
			return ScanState.valueOf(getScanState());
		} catch (NullPointerException e) {
			return null;
		}
	}

	@Override
	public void setState(ScanState value) {
		Assert.isNotNull(value);
		setScanState(value.name());
	}

}
