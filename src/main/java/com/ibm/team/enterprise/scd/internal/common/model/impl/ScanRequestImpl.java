/*
 * Holds the state of one scan request as an EMF model object: flags, two handle references, a
 * creation time, a contained configuration instance, type and scope strings, two lists, a wait
 * limit and an argument string. Each single-valued feature keeps its value plus an "is set" bit in
 * ALL_FLAGS, so a feature set explicitly to its default differs from one never set; the two lists
 * track this themselves. Typed accessors and the reflective eGet, eSet, eUnset and eIsSet share
 * local feature numbers 17 to 29, reached by subtracting EOFFSET_CORRECTION from package feature
 * IDs. Changes send EMF notifications when listeners are attached.
 */
package com.ibm.team.enterprise.scd.internal.common.model.impl;

import com.ibm.team.enterprise.scd.common.model.IComponentEntry;
import com.ibm.team.enterprise.scd.common.model.IScanConfigurationInstance;
import com.ibm.team.enterprise.scd.common.model.IScanRequest;
import com.ibm.team.enterprise.scd.common.model.IScanRequestHandle;
import com.ibm.team.enterprise.scd.common.model.IScanResultHandle;
import com.ibm.team.enterprise.scd.common.model.ScanScope;
import com.ibm.team.enterprise.scd.common.model.ScanType;
import com.ibm.team.enterprise.scd.internal.common.model.ScanRequest;
import com.ibm.team.enterprise.scd.internal.common.model.ScanRequestHandle;
import com.ibm.team.enterprise.scd.internal.common.model.ScdPackage;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.impl.SimpleItemImpl;

import java.sql.Timestamp;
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
import org.eclipse.emf.ecore.util.EDataTypeEList;
import org.eclipse.emf.ecore.util.EObjectContainmentEList;
import org.eclipse.emf.ecore.util.InternalEList;

/**
 * Any feature number outside 17 to 29 after correction falls through to SimpleItemImpl in every
 * reflective method below.
 */
public class ScanRequestImpl extends SimpleItemImpl implements ScanRequest {
	
	/**
	 * Bit set shared by the features of this class: each boolean has one bit for its value and the
	 * next for whether it was set, and every other single-valued feature has one bit recording
	 * only whether it was set. This class uses bits 11 to 24. Example: after setStartNow(true)
	 * bits 19 and 20 are on; after unsetStartNow() both are off again.
	 */
	protected int ALL_FLAGS = 0;
		
	protected static final boolean PROCESSED_EDEFAULT = false;
	protected static final int PROCESSED_EFLAG = 1 << 11;
	protected static final int PROCESSED_ESETFLAG = 1 << 12;
	
	protected IAuditableHandle requestor;
	protected static final int REQUESTOR_ESETFLAG = 1 << 13;
	protected IScanResultHandle scanResult;
	protected static final int SCAN_RESULT_ESETFLAG = 1 << 14;
	/**
	 * Null is both the default and the unset value, so only CREATED_ESETFLAG tells an unset time
	 * from one explicitly set to null.
	 */
	protected static final Timestamp CREATED_EDEFAULT = null;
	protected Timestamp created = CREATED_EDEFAULT;
	protected static final int CREATED_ESETFLAG = 1 << 15;
	protected IScanConfigurationInstance scanConfigurationInstance;
	protected static final int SCAN_CONFIGURATION_INSTANCE_ESETFLAG = 1 << 16;
	/**
	 * Default strings returned by getScanType and getScanScope until set, and restored by their
	 * unset methods.
	 */
	protected static final String SCAN_TYPE_EDEFAULT = "UPDATE";
	protected String scanType = SCAN_TYPE_EDEFAULT;
	protected static final int SCAN_TYPE_ESETFLAG = 1 << 17;
	protected static final String SCAN_SCOPE_EDEFAULT = "STREAM";
	protected String scanScope = SCAN_SCOPE_EDEFAULT;
	protected static final int SCAN_SCOPE_ESETFLAG = 1 << 18;
	/**
	 * Created lazily by getComponents; while null, isSetComponents reports false and
	 * unsetComponents does nothing.
	 */
	protected EList components;
	protected static final boolean START_NOW_EDEFAULT = false;
	protected static final int START_NOW_EFLAG = 1 << 19;
	protected static final int START_NOW_ESETFLAG = 1 << 20;
	protected static final boolean CONTINUE_ON_ERROR_EDEFAULT = false;
	protected static final int CONTINUE_ON_ERROR_EFLAG = 1 << 21;
	protected static final int CONTINUE_ON_ERROR_ESETFLAG = 1 << 22;
	/**
	 * Returned by getMaxWaitTimeToScan until a value is set, and restored by
	 * unsetMaxWaitTimeToScan.
	 */
	protected static final long MAX_WAIT_TIME_TO_SCAN_EDEFAULT = 600L;
	protected long maxWaitTimeToScan = MAX_WAIT_TIME_TO_SCAN_EDEFAULT;
	protected static final int MAX_WAIT_TIME_TO_SCAN_ESETFLAG = 1 << 23;
	/**
	 * UUID list created lazily by getScanList; while null, toString prints it as null.
	 */
	protected EList scanList;
	protected static final String SCAN_ARGUMENTS_EDEFAULT = null;
	protected String scanArguments = SCAN_ARGUMENTS_EDEFAULT;
	protected static final int SCAN_ARGUMENTS_ESETFLAG = 1 << 24;

	/**
	 * Maps package feature IDs onto the local numbers 17 to 29 used in the switches. Example: if
	 * the package gives processed the ID 20, the correction is 3, so a featureID of 21 becomes
	 * local 18, the requestor, and notifications for requestor carry 18 + 3 = 21.
	 */
	private static final int EOFFSET_CORRECTION = ScdPackage.Literals.SCAN_REQUEST.getFeatureID(ScdPackage.Literals.SCAN_REQUEST__PROCESSED) - 17;
		
	/**
	 * Starts with every feature unset: ALL_FLAGS is 0 and each field holds its default.
	 */
	protected ScanRequestImpl() {
		super();
	}
	
	/**
	 * Ties this object to the package's SCAN_REQUEST class, the same class EOFFSET_CORRECTION
	 * reads its feature IDs from.
	 */
	@Override
	protected EClass eStaticClass() {
		return ScdPackage.Literals.SCAN_REQUEST;
	}
	
	public boolean isProcessed() {
		if ((ALL_FLAGS & PROCESSED_EFLAG) != 0)
			return true;
		else
			return false;
	}
	/**
	 * Writes the value bit first, then records whether the feature was already set before marking
	 * it set; the notification's last argument is true only on the first set, letting listeners
	 * tell a first set from a change.
	 */
	public void setProcessed(boolean newProcessed) {
		boolean oldProcessed = (ALL_FLAGS & PROCESSED_EFLAG) != 0;
		if (newProcessed) {
			ALL_FLAGS |= PROCESSED_EFLAG;
		} else {
			ALL_FLAGS &= ~PROCESSED_EFLAG;
		}
		boolean oldProcessedESet = (ALL_FLAGS & PROCESSED_ESETFLAG) != 0;
		ALL_FLAGS |= PROCESSED_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 17 + EOFFSET_CORRECTION, oldProcessed, newProcessed, !oldProcessedESet));
	}
	/**
	 * Reads both bits before clearing them, so the UNSET notification carries the previous value
	 * and whether it had been set; the value falls back to false.
	 */
	public void unsetProcessed() {
		boolean oldProcessed = (ALL_FLAGS & PROCESSED_EFLAG) != 0;
		boolean oldProcessedESet = (ALL_FLAGS & PROCESSED_ESETFLAG) != 0;
		ALL_FLAGS &= ~PROCESSED_EFLAG;
		ALL_FLAGS &= ~PROCESSED_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 17 + EOFFSET_CORRECTION, oldProcessed, PROCESSED_EDEFAULT, oldProcessedESet));
	}
	public boolean isSetProcessed() {
		if ((ALL_FLAGS & PROCESSED_ESETFLAG) != 0)
			return true;
		else
			return false;
	}
	/**
	 * If the stored handle is an unresolved proxy, resolves it, keeps the resolved object in the
	 * field so later calls skip resolution, and sends a RESOLVE notification only when resolution
	 * produced a different object.
	 */
	public IAuditableHandle getRequestor() {
		if (requestor != null && ((EObject)requestor).eIsProxy()) {
			InternalEObject oldRequestor = (InternalEObject)requestor;
			requestor = (IAuditableHandle)eResolveProxy(oldRequestor);
			if (requestor != oldRequestor) {
				if (eNotificationRequired())
					eNotify(new ENotificationImpl(this, Notification.RESOLVE, 18 + EOFFSET_CORRECTION, oldRequestor, requestor));
			}
		}
		return requestor;
	}
	/**
	 * Returns the stored handle without resolving a proxy; eGet uses this when called with resolve
	 * false.
	 */
	public IAuditableHandle basicGetRequestor() {
		return requestor;
	}
	/**
	 * Sends SET even when the new handle equals the old one; the reference is not contained, so no
	 * container bookkeeping is done.
	 */
	public void setRequestor(IAuditableHandle newRequestor) {
		IAuditableHandle oldRequestor = requestor;
		requestor = newRequestor;
		boolean oldRequestorESet = (ALL_FLAGS & REQUESTOR_ESETFLAG) != 0;
		ALL_FLAGS |= REQUESTOR_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 18 + EOFFSET_CORRECTION, oldRequestor, requestor, !oldRequestorESet));
	}
	public void unsetRequestor() {
		IAuditableHandle oldRequestor = requestor;
		boolean oldRequestorESet = (ALL_FLAGS & REQUESTOR_ESETFLAG) != 0;
		requestor = null;
		ALL_FLAGS &= ~REQUESTOR_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 18 + EOFFSET_CORRECTION, oldRequestor, null, oldRequestorESet));
	}
	public boolean isSetRequestor() {
		if ((ALL_FLAGS & REQUESTOR_ESETFLAG) != 0)
			return true;
		else
			return false;
	}
	/**
	 * Resolves a proxy the same way as getRequestor, under local feature number 19.
	 */
	public IScanResultHandle getScanResult() {
		if (scanResult != null && ((EObject)scanResult).eIsProxy()) {
			InternalEObject oldScanResult = (InternalEObject)scanResult;
			scanResult = (IScanResultHandle)eResolveProxy(oldScanResult);
			if (scanResult != oldScanResult) {
				if (eNotificationRequired())
					eNotify(new ENotificationImpl(this, Notification.RESOLVE, 19 + EOFFSET_CORRECTION, oldScanResult, scanResult));
			}
		}
		return scanResult;
	}
	public IScanResultHandle basicGetScanResult() {
		return scanResult;
	}
	public void setScanResult(IScanResultHandle newScanResult) {
		IScanResultHandle oldScanResult = scanResult;
		scanResult = newScanResult;
		boolean oldScanResultESet = (ALL_FLAGS & SCAN_RESULT_ESETFLAG) != 0;
		ALL_FLAGS |= SCAN_RESULT_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 19 + EOFFSET_CORRECTION, oldScanResult, scanResult, !oldScanResultESet));
	}
	public void unsetScanResult() {
		IScanResultHandle oldScanResult = scanResult;
		boolean oldScanResultESet = (ALL_FLAGS & SCAN_RESULT_ESETFLAG) != 0;
		scanResult = null;
		ALL_FLAGS &= ~SCAN_RESULT_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 19 + EOFFSET_CORRECTION, oldScanResult, null, oldScanResultESet));
	}
	public boolean isSetScanResult() {
		if ((ALL_FLAGS & SCAN_RESULT_ESETFLAG) != 0)
			return true;
		else
			return false;
	}
	public Timestamp getCreated() {
		return created;
	}
	public void setCreated(Timestamp newCreated) {
		Timestamp oldCreated = created;
		created = newCreated;
		boolean oldCreatedESet = (ALL_FLAGS & CREATED_ESETFLAG) != 0;
		ALL_FLAGS |= CREATED_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 20 + EOFFSET_CORRECTION, oldCreated, created, !oldCreatedESet));
	}
	public void unsetCreated() {
		Timestamp oldCreated = created;
		boolean oldCreatedESet = (ALL_FLAGS & CREATED_ESETFLAG) != 0;
		created = CREATED_EDEFAULT;
		ALL_FLAGS &= ~CREATED_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 20 + EOFFSET_CORRECTION, oldCreated, CREATED_EDEFAULT, oldCreatedESet));
	}
	public boolean isSetCreated() {
		if ((ALL_FLAGS & CREATED_ESETFLAG) != 0)
			return true;
		else
			return false;
	}
	public IScanConfigurationInstance getScanConfigurationInstance() {
		return scanConfigurationInstance;
	}
	/**
	 * Only updates the field and the set bit; the caller must already have detached the old
	 * instance and attached the new one, and must dispatch the returned chain. The SET
	 * notification is appended to msgs, or becomes the chain when msgs is null.
	 */
	public NotificationChain basicSetScanConfigurationInstance(IScanConfigurationInstance newScanConfigurationInstance, NotificationChain msgs) {
		IScanConfigurationInstance oldScanConfigurationInstance = scanConfigurationInstance;
		scanConfigurationInstance = newScanConfigurationInstance;
		boolean oldScanConfigurationInstanceESet = (ALL_FLAGS & SCAN_CONFIGURATION_INSTANCE_ESETFLAG) != 0;
		ALL_FLAGS |= SCAN_CONFIGURATION_INSTANCE_ESETFLAG;
		if (eNotificationRequired()) {
			ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, 21 + EOFFSET_CORRECTION, oldScanConfigurationInstance, newScanConfigurationInstance, !oldScanConfigurationInstanceESet);
			if (msgs == null)
				msgs = notification;
			else
				msgs.add(notification);
		}
		return msgs;
	}
	/**
	 * For a different instance, removes this as container of the old one and makes it the
	 * container of the new one before storing. The value -22 - EOFFSET_CORRECTION is the EMF
	 * encoding -1 minus the corrected feature 21, used for a containment reference with no
	 * opposite. All resulting notifications are gathered in one chain and dispatched together.
	 */
	public void setScanConfigurationInstance(IScanConfigurationInstance newScanConfigurationInstance) {
		if (newScanConfigurationInstance != scanConfigurationInstance) {
			NotificationChain msgs = null;
			if (scanConfigurationInstance != null)
				msgs = ((InternalEObject)scanConfigurationInstance).eInverseRemove(this, -22 - EOFFSET_CORRECTION, null, msgs);
			if (newScanConfigurationInstance != null)
				msgs = ((InternalEObject)newScanConfigurationInstance).eInverseAdd(this, -22 - EOFFSET_CORRECTION, null, msgs);
			msgs = basicSetScanConfigurationInstance(newScanConfigurationInstance, msgs);
			if (msgs != null) 
				msgs.dispatch();
		}
		else {
			// Same instance, including null on both sides: no container change, only the set bit
			// is raised and a SET with equal old and new values is sent.
			boolean oldScanConfigurationInstanceESet = (ALL_FLAGS & SCAN_CONFIGURATION_INSTANCE_ESETFLAG) != 0;
			ALL_FLAGS |= SCAN_CONFIGURATION_INSTANCE_ESETFLAG;
			if (eNotificationRequired())
				eNotify(new ENotificationImpl(this, Notification.SET, 21 + EOFFSET_CORRECTION, newScanConfigurationInstance, newScanConfigurationInstance, !oldScanConfigurationInstanceESet));
		}
	}
	/**
	 * Clears the field and the set bit without touching the instance's container link; reached
	 * from eInverseRemove when the instance is taken away elsewhere, and from
	 * unsetScanConfigurationInstance after it has detached the instance itself.
	 */
	public NotificationChain basicUnsetScanConfigurationInstance(NotificationChain msgs) {
		IScanConfigurationInstance oldScanConfigurationInstance = scanConfigurationInstance;
		scanConfigurationInstance = null;
		boolean oldScanConfigurationInstanceESet = (ALL_FLAGS & SCAN_CONFIGURATION_INSTANCE_ESETFLAG) != 0;
		ALL_FLAGS &= ~SCAN_CONFIGURATION_INSTANCE_ESETFLAG;
		if (eNotificationRequired()) {
			ENotificationImpl notification = new ENotificationImpl(this, Notification.UNSET, 21 + EOFFSET_CORRECTION, oldScanConfigurationInstance, null, oldScanConfigurationInstanceESet);
			if (msgs == null)
				msgs = notification;
			else
				msgs.add(notification);
		}
		return msgs;
	}
	/**
	 * Detaches the held instance from this container before clearing; with nothing held it only
	 * clears the set bit and reports UNSET with null old and new values.
	 */
	public void unsetScanConfigurationInstance() {
		if (scanConfigurationInstance != null) {
			NotificationChain msgs = null;
			msgs = ((InternalEObject)scanConfigurationInstance).eInverseRemove(this, -22 - EOFFSET_CORRECTION, null, msgs);
			msgs = basicUnsetScanConfigurationInstance(msgs);
			if (msgs != null) 
				msgs.dispatch();
		} else {
			boolean oldScanConfigurationInstanceESet = (ALL_FLAGS & SCAN_CONFIGURATION_INSTANCE_ESETFLAG) != 0;
			ALL_FLAGS &= ~SCAN_CONFIGURATION_INSTANCE_ESETFLAG;
			if (eNotificationRequired())
				eNotify(new ENotificationImpl(this, Notification.UNSET, 21 + EOFFSET_CORRECTION, null, null, oldScanConfigurationInstanceESet));
		}
	}
	public boolean isSetScanConfigurationInstance() {
		if ((ALL_FLAGS & SCAN_CONFIGURATION_INSTANCE_ESETFLAG) != 0)
			return true;
		else
			return false;
	}
	public String getScanType() {
		return scanType;
	}
	/**
	 * Accepts any string, including null; nothing here checks it against the ScanType constants,
	 * so getType may later fail on it.
	 */
	public void setScanType(String newScanType) {
		String oldScanType = scanType;
		scanType = newScanType;
		boolean oldScanTypeESet = (ALL_FLAGS & SCAN_TYPE_ESETFLAG) != 0;
		ALL_FLAGS |= SCAN_TYPE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 22 + EOFFSET_CORRECTION, oldScanType, scanType, !oldScanTypeESet));
	}
	/**
	 * Restores the default UPDATE rather than null, so getScanType still returns a value after an
	 * unset while isSetScanType reports false.
	 */
	public void unsetScanType() {
		String oldScanType = scanType;
		boolean oldScanTypeESet = (ALL_FLAGS & SCAN_TYPE_ESETFLAG) != 0;
		scanType = SCAN_TYPE_EDEFAULT;
		ALL_FLAGS &= ~SCAN_TYPE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 22 + EOFFSET_CORRECTION, oldScanType, SCAN_TYPE_EDEFAULT, oldScanTypeESet));
	}
	public boolean isSetScanType() {
		if ((ALL_FLAGS & SCAN_TYPE_ESETFLAG) != 0)
			return true;
		else
			return false;
	}
	public String getScanScope() {
		return scanScope;
	}
	/**
	 * Like setScanType, stores any string unchecked; getScope converts it to an enum constant
	 * later.
	 */
	public void setScanScope(String newScanScope) {
		String oldScanScope = scanScope;
		scanScope = newScanScope;
		boolean oldScanScopeESet = (ALL_FLAGS & SCAN_SCOPE_ESETFLAG) != 0;
		ALL_FLAGS |= SCAN_SCOPE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 23 + EOFFSET_CORRECTION, oldScanScope, scanScope, !oldScanScopeESet));
	}
	public void unsetScanScope() {
		String oldScanScope = scanScope;
		boolean oldScanScopeESet = (ALL_FLAGS & SCAN_SCOPE_ESETFLAG) != 0;
		scanScope = SCAN_SCOPE_EDEFAULT;
		ALL_FLAGS &= ~SCAN_SCOPE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 23 + EOFFSET_CORRECTION, oldScanScope, SCAN_SCOPE_EDEFAULT, oldScanScopeESet));
	}
	public boolean isSetScanScope() {
		if ((ALL_FLAGS & SCAN_SCOPE_ESETFLAG) != 0)
			return true;
		else
			return false;
	}
	/**
	 * Creates the containment list on first call under the corrected feature 24, so adding an
	 * IComponentEntry makes this object its container. Calling this getter alone does not make the
	 * feature count as set.
	 */
	public List getComponents() {
		if (components == null) {
			components = new EObjectContainmentEList.Unsettable(IComponentEntry.class, this, 24 + EOFFSET_CORRECTION);
		}
		return components;
	}
	/**
	 * Clears the list and marks it unset; a list never created is left alone since it already
	 * reads as unset.
	 */
	public void unsetComponents() {
		if (components != null) ((InternalEList.Unsettable)components).unset();
	}
	public boolean isSetComponents() {
		if (components != null && ((InternalEList.Unsettable)components).isSet())
			return true;
		else
			return false;
	}
	public boolean isStartNow() {
		if ((ALL_FLAGS & START_NOW_EFLAG) != 0)
			return true;
		else
			return false;
	}
	/**
	 * Same bit handling as setProcessed, on bits 19 and 20.
	 */
	public void setStartNow(boolean newStartNow) {
		boolean oldStartNow = (ALL_FLAGS & START_NOW_EFLAG) != 0;
		if (newStartNow) {
			ALL_FLAGS |= START_NOW_EFLAG;
		} else {
			ALL_FLAGS &= ~START_NOW_EFLAG;
		}
		boolean oldStartNowESet = (ALL_FLAGS & START_NOW_ESETFLAG) != 0;
		ALL_FLAGS |= START_NOW_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 25 + EOFFSET_CORRECTION, oldStartNow, newStartNow, !oldStartNowESet));
	}
	public void unsetStartNow() {
		boolean oldStartNow = (ALL_FLAGS & START_NOW_EFLAG) != 0;
		boolean oldStartNowESet = (ALL_FLAGS & START_NOW_ESETFLAG) != 0;
		ALL_FLAGS &= ~START_NOW_EFLAG;
		ALL_FLAGS &= ~START_NOW_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 25 + EOFFSET_CORRECTION, oldStartNow, START_NOW_EDEFAULT, oldStartNowESet));
	}
	public boolean isSetStartNow() {
		if ((ALL_FLAGS & START_NOW_ESETFLAG) != 0)
			return true;
		else
			return false;
	}
	public boolean isContinueOnError() {
		if ((ALL_FLAGS & CONTINUE_ON_ERROR_EFLAG) != 0)
			return true;
		else
			return false;
	}
	/**
	 * Same bit handling as setProcessed, on bits 21 and 22.
	 */
	public void setContinueOnError(boolean newContinueOnError) {
		boolean oldContinueOnError = (ALL_FLAGS & CONTINUE_ON_ERROR_EFLAG) != 0;
		if (newContinueOnError) {
			ALL_FLAGS |= CONTINUE_ON_ERROR_EFLAG;
		} else {
			ALL_FLAGS &= ~CONTINUE_ON_ERROR_EFLAG;
		}
		boolean oldContinueOnErrorESet = (ALL_FLAGS & CONTINUE_ON_ERROR_ESETFLAG) != 0;
		ALL_FLAGS |= CONTINUE_ON_ERROR_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 26 + EOFFSET_CORRECTION, oldContinueOnError, newContinueOnError, !oldContinueOnErrorESet));
	}
	public void unsetContinueOnError() {
		boolean oldContinueOnError = (ALL_FLAGS & CONTINUE_ON_ERROR_EFLAG) != 0;
		boolean oldContinueOnErrorESet = (ALL_FLAGS & CONTINUE_ON_ERROR_ESETFLAG) != 0;
		ALL_FLAGS &= ~CONTINUE_ON_ERROR_EFLAG;
		ALL_FLAGS &= ~CONTINUE_ON_ERROR_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 26 + EOFFSET_CORRECTION, oldContinueOnError, CONTINUE_ON_ERROR_EDEFAULT, oldContinueOnErrorESet));
	}
	public boolean isSetContinueOnError() {
		if ((ALL_FLAGS & CONTINUE_ON_ERROR_ESETFLAG) != 0)
			return true;
		else
			return false;
	}
	public long getMaxWaitTimeToScan() {
		return maxWaitTimeToScan;
	}
	/**
	 * Takes any long, including zero or negative values; no range check is made here.
	 */
	public void setMaxWaitTimeToScan(long newMaxWaitTimeToScan) {
		long oldMaxWaitTimeToScan = maxWaitTimeToScan;
		maxWaitTimeToScan = newMaxWaitTimeToScan;
		boolean oldMaxWaitTimeToScanESet = (ALL_FLAGS & MAX_WAIT_TIME_TO_SCAN_ESETFLAG) != 0;
		ALL_FLAGS |= MAX_WAIT_TIME_TO_SCAN_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 27 + EOFFSET_CORRECTION, oldMaxWaitTimeToScan, maxWaitTimeToScan, !oldMaxWaitTimeToScanESet));
	}
	public void unsetMaxWaitTimeToScan() {
		long oldMaxWaitTimeToScan = maxWaitTimeToScan;
		boolean oldMaxWaitTimeToScanESet = (ALL_FLAGS & MAX_WAIT_TIME_TO_SCAN_ESETFLAG) != 0;
		maxWaitTimeToScan = MAX_WAIT_TIME_TO_SCAN_EDEFAULT;
		ALL_FLAGS &= ~MAX_WAIT_TIME_TO_SCAN_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 27 + EOFFSET_CORRECTION, oldMaxWaitTimeToScan, MAX_WAIT_TIME_TO_SCAN_EDEFAULT, oldMaxWaitTimeToScanESet));
	}
	public boolean isSetMaxWaitTimeToScan() {
		if ((ALL_FLAGS & MAX_WAIT_TIME_TO_SCAN_ESETFLAG) != 0)
			return true;
		else
			return false;
	}
	/**
	 * Holds UUID values as plain data rather than contained objects, created lazily under the
	 * corrected feature 28; calling this getter alone does not mark the feature set.
	 */
	public List getScanList() {
		if (scanList == null) {
			scanList = new EDataTypeEList.Unsettable(UUID.class, this, 28 + EOFFSET_CORRECTION);
		}
		return scanList;
	}
	public void unsetScanList() {
		if (scanList != null) ((InternalEList.Unsettable)scanList).unset();
	}
	public boolean isSetScanList() {
		if (scanList != null && ((InternalEList.Unsettable)scanList).isSet())
			return true;
		else
			return false;
	}
	public String getScanArguments() {
		return scanArguments;
	}
	/**
	 * Null is also the default, so only the set bit distinguishes an explicit null from never set.
	 */
	public void setScanArguments(String newScanArguments) {
		String oldScanArguments = scanArguments;
		scanArguments = newScanArguments;
		boolean oldScanArgumentsESet = (ALL_FLAGS & SCAN_ARGUMENTS_ESETFLAG) != 0;
		ALL_FLAGS |= SCAN_ARGUMENTS_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 29 + EOFFSET_CORRECTION, oldScanArguments, scanArguments, !oldScanArgumentsESet));
	}
	public void unsetScanArguments() {
		String oldScanArguments = scanArguments;
		boolean oldScanArgumentsESet = (ALL_FLAGS & SCAN_ARGUMENTS_ESETFLAG) != 0;
		scanArguments = SCAN_ARGUMENTS_EDEFAULT;
		ALL_FLAGS &= ~SCAN_ARGUMENTS_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 29 + EOFFSET_CORRECTION, oldScanArguments, SCAN_ARGUMENTS_EDEFAULT, oldScanArgumentsESet));
	}
	public boolean isSetScanArguments() {
		if ((ALL_FLAGS & SCAN_ARGUMENTS_ESETFLAG) != 0)
			return true;
		else
			return false;
	}		
	
	/**
	 * Called when a contained object is detached from its side: feature 21 clears the
	 * configuration instance without calling back into it, and 24 removes the entry from the
	 * components list without further inverse calls. Other numbers go to the superclass with the
	 * uncorrected featureID.
	 */
	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 21:
				return basicUnsetScanConfigurationInstance(msgs);
			case 24:
				return ((InternalEList)getComponents()).basicRemove(otherEnd, msgs);
		}
		return super.eInverseRemove(otherEnd, featureID, msgs);
	}
	
	/**
	 * Subtracts EOFFSET_CORRECTION, then reads through the typed getters; booleans come back as
	 * Boolean constants and the wait limit boxed as Long. resolve matters only for the two handle
	 * references, and the lists are returned live, creating them if needed.
	 */
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 17:
				return isProcessed() ? Boolean.TRUE : Boolean.FALSE;
			case 18:
				if (resolve) return getRequestor();
				return basicGetRequestor();
			case 19:
				if (resolve) return getScanResult();
				return basicGetScanResult();
			case 20:
				return getCreated();
			case 21:
				return getScanConfigurationInstance();
			case 22:
				return getScanType();
			case 23:
				return getScanScope();
			case 24:
				return getComponents();
			case 25:
				return isStartNow() ? Boolean.TRUE : Boolean.FALSE;
			case 26:
				return isContinueOnError() ? Boolean.TRUE : Boolean.FALSE;
			case 27:
				return new Long(getMaxWaitTimeToScan());
			case 28:
				return getScanList();
			case 29:
				return getScanArguments();
		}
		return super.eGet(featureID, resolve, coreType);
	}
		
	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 17:
				setProcessed((Boolean)newValue);
				return;
			case 18:
				setRequestor((IAuditableHandle)newValue);
				return;
			case 19:
				setScanResult((IScanResultHandle)newValue);
				return;
			case 20:
				setCreated((Timestamp)newValue);
				return;
			case 21:
				setScanConfigurationInstance((IScanConfigurationInstance)newValue);
				return;
			case 22:
				setScanType((String)newValue);
				return;
			case 23:
				setScanScope((String)newValue);
				return;
			case 24:
				getComponents().clear();
				getComponents().addAll((Collection)newValue);
				return;
			case 25:
				setStartNow((Boolean)newValue);
				return;
			case 26:
				setContinueOnError((Boolean)newValue);
				return;
			case 27:
				setMaxWaitTimeToScan((Long)newValue);
				return;
			case 28:
				getScanList().clear();
				getScanList().addAll((Collection)newValue);
				return;
			case 29:
				setScanArguments((String)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}
	
	@Override
	public void eUnset(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 17:
				unsetProcessed();
				return;
			case 18:
				unsetRequestor();
				return;
			case 19:
				unsetScanResult();
				return;
			case 20:
				unsetCreated();
				return;
			case 21:
				unsetScanConfigurationInstance();
				return;
			case 22:
				unsetScanType();
				return;
			case 23:
				unsetScanScope();
				return;
			case 24:
				unsetComponents();
				return;
			case 25:
				unsetStartNow();
				return;
			case 26:
				unsetContinueOnError();
				return;
			case 27:
				unsetMaxWaitTimeToScan();
				return;
			case 28:
				unsetScanList();
				return;
			case 29:
				unsetScanArguments();
				return;
		}
		super.eUnset(featureID);
	}
	
	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 17:
				return isSetProcessed();
			case 18:
				return isSetRequestor();
			case 19:
				return isSetScanResult();
			case 20:
				return isSetCreated();
			case 21:
				return isSetScanConfigurationInstance();
			case 22:
				return isSetScanType();
			case 23:
				return isSetScanScope();
			case 24:
				return isSetComponents();
			case 25:
				return isSetStartNow();
			case 26:
				return isSetContinueOnError();
			case 27:
				return isSetMaxWaitTimeToScan();
			case 28:
				return isSetScanList();
			case 29:
				return isSetScanArguments();
		}
		return super.eIsSet(featureID);
	}
	
	@Override
	public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass) {
		if (baseClass == IScanRequestHandle.class) {
			return -1;
		}
		if (baseClass == ScanRequestHandle.class) {
			return -1;
		}
		if (baseClass == IScanRequest.class) {
			return -1;
		}
		if (baseClass == ScanRequest.class) {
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
				case 27:
					return 27 + EOFFSET_CORRECTION;
				case 28:
					return 28 + EOFFSET_CORRECTION;
				case 29:
					return 29 + EOFFSET_CORRECTION;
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
		result.append(" (processed: ");
		if ((ALL_FLAGS & PROCESSED_ESETFLAG) != 0) result.append((ALL_FLAGS & PROCESSED_EFLAG) != 0); 
		else result.append("<unset>");
		result.append(", created: ");
		if ((ALL_FLAGS & CREATED_ESETFLAG) != 0) result.append(created); 
		else result.append("<unset>");
		result.append(", scanType: ");
		if ((ALL_FLAGS & SCAN_TYPE_ESETFLAG) != 0) result.append(scanType); 
		else result.append("<unset>");
		result.append(", scanScope: ");
		if ((ALL_FLAGS & SCAN_SCOPE_ESETFLAG) != 0) result.append(scanScope); 
		else result.append("<unset>");
		result.append(", startNow: ");
		if ((ALL_FLAGS & START_NOW_ESETFLAG) != 0) result.append((ALL_FLAGS & START_NOW_EFLAG) != 0); 
		else result.append("<unset>");
		result.append(", continueOnError: ");
		if ((ALL_FLAGS & CONTINUE_ON_ERROR_ESETFLAG) != 0) result.append((ALL_FLAGS & CONTINUE_ON_ERROR_EFLAG) != 0); 
		else result.append("<unset>");
		result.append(", maxWaitTimeToScan: ");
		if ((ALL_FLAGS & MAX_WAIT_TIME_TO_SCAN_ESETFLAG) != 0) result.append(maxWaitTimeToScan); 
		else result.append("<unset>");
		// Printed without a set check: shows null if the list was never created, else its
		// contents.
		result.append(", scanList: ");
		result.append(scanList);
		result.append(", scanArguments: ");
		if ((ALL_FLAGS & SCAN_ARGUMENTS_ESETFLAG) != 0) result.append(scanArguments); 
		else result.append("<unset>");
		result.append(')');
		return result.toString();
	}
	
	/**
	 * Enum.valueOf throws NullPointerException for a null name, caught here so a null scanType
	 * yields null; a string naming no ScanType constant throws IllegalArgumentException, which is
	 * not caught.
	 */
	public ScanType getType() {
		try {
			return ScanType.valueOf(getScanType());
		}
		catch (NullPointerException e) {
			return null;
		}
	}
	
	/**
	 * Rejects null through Assert before anything is stored, then stores the constant's name so
	 * getType maps it back with valueOf.
	 */
	public void setType(ScanType value) {
		Assert.isNotNull(value);
		setScanType(value.name());
	}
	
	/**
	 * Same conversion as getType, applied to scanScope with ScanScope constants.
	 */
	public ScanScope getScope() {
		try {
			return ScanScope.valueOf(getScanScope());
		}
		catch (NullPointerException e) {
			return null;
		}
	}
	
	/**
	 * Same rule as setType: null fails the assertion, otherwise the constant's name is stored
	 * through setScanScope, sending its notification.
	 */
	public void setScope(ScanScope value) {
		Assert.isNotNull(value);
		setScanScope(value.name());
	}	
	
}
