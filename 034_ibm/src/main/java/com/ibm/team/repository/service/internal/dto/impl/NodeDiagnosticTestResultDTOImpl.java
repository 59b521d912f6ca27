/*
 * Holds the result of one diagnostic test as an EMF model object with six features: the error and
 * warning booleans, an execution timestamp, an int duration, and status and node ID strings. Both
 * booleans and the set-state of all six features are packed as bits into ALL_FLAGS, using bit
 * values 2 through 256. The other four values live in their own fields. Each setter stores the
 * value, marks the feature as set and, when listeners require it, sends a SET notification; each
 * unset method restores the default, clears the set bit and sends an UNSET notification. The
 * reflective eGet, eSet, eUnset and eIsSet subtract EOFFSET_CORRECTION to turn a package feature
 * ID into a local number from 1 to 6, dispatch to the typed accessors, and pass any other ID to
 * HelperImpl.
 */
package com.ibm.team.repository.service.internal.dto.impl;

import com.ibm.team.repository.common.model.impl.HelperImpl;
import com.ibm.team.repository.service.internal.dto.DtoPackage;
import com.ibm.team.repository.service.internal.dto.NodeDiagnosticTestResultDTO;

import java.sql.Timestamp;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

/**
 * Implementation of NodeDiagnosticTestResultDTO
 */
public class NodeDiagnosticTestResultDTOImpl extends HelperImpl implements NodeDiagnosticTestResultDTO {

	/*
	 * Offset between the package feature IDs of this class and the local feature numbers 1 to 6.
	 */
	private static final int EOFFSET_CORRECTION = DtoPackage.Literals.NODE_DIAGNOSTIC_TEST_RESULT_DTO.getFeatureID(DtoPackage.Literals.NODE_DIAGNOSTIC_TEST_RESULT_DTO__ERROR) - 1; 
	/**
	 * Storage of the boolean values and the set-state flags of the features
	 */
	protected int ALL_FLAGS = 0;    
	
	/**
	 * The default value for the error feature. 
	 */
	protected static final boolean ERROR_EDEFAULT = false;  
	
	/**
	 * The flag for the error feature. 
	 */
	protected static final int ERROR_EFLAG = 2;             
	/**
	 * The flag for the error feature's set-state.
	 */
	protected static final int ERROR_ESETFLAG = 4;          
	/**
	 * The default value for the warning feature. 
	 */
	protected static final boolean WARNING_EDEFAULT = false; 
	/**
	 * The flag for the warning feature. 
	 */
	protected static final int WARNING_EFLAG = 8;           
	/**
	 * The flag for the warning feature's set-state.
	 */
	protected static final int WARNING_ESETFLAG = 16;       
	/**
	 * The default value for the executionTime feature. 
	 */
	protected static final Timestamp EXECUTION_TIME_EDEFAULT = null; 
	/**
	 * The storage for the executionTime feature. 
	 */
	protected Timestamp executionTime = EXECUTION_TIME_EDEFAULT;    
	/**
	 * The flag for the executionTime feature's set-state.
	 */
	protected static final int EXECUTION_TIME_ESETFLAG = 32; 
	/**
	 * The default value for the executionDuration feature. 
	 */
	protected static final int EXECUTION_DURATION_EDEFAULT = 0; 
	/**
	 * The storage for the executionDuration feature. 
	 */
	protected int executionDuration = EXECUTION_DURATION_EDEFAULT;  
	/**
	 * The flag for the executionDuration feature's set-state.
	 */
	protected static final int EXECUTION_DURATION_ESETFLAG = 64; 
	/**
	 * The default value for the status feature. 
	 */
	protected static final String STATUS_EDEFAULT = null;   
	/**
	 * The storage for the status feature. 
	 */
	protected String status = STATUS_EDEFAULT;              
	/**
	 * The flag for the status feature's set-state.
	 */
	protected static final int STATUS_ESETFLAG = 128;       
	/**
	 * The default value for the nodeID feature. 
	 */
	protected static final String NODE_ID_EDEFAULT = null;
	/**
	 * The storage for the nodeID feature. 
	 */
	protected String nodeID = NODE_ID_EDEFAULT;             
	/**
	 * The flag for the nodeID feature's set-state.
	 */
	protected static final int NODE_ID_ESETFLAG = 256;      
	
	/**
	 * ALL_FLAGS starts at zero, so a new instance reports every feature as unset and every getter
	 * returns its default until a setter runs.
	 */
	protected NodeDiagnosticTestResultDTOImpl() {
		super();
	}
	
	/**
	 * This is the model class whose feature IDs the reflective switches below are offset against.
	 */
	protected EClass eStaticClass() {
		return DtoPackage.Literals.NODE_DIAGNOSTIC_TEST_RESULT_DTO;
	}
	
	public boolean isError() {
		return (ALL_FLAGS & ERROR_EFLAG) != 0;
	}
	
	public void setError(boolean newError) {
		// The old value and the old set-state are both read before any bit changes, so the
		// notification can report the previous state.
		boolean oldError = (ALL_FLAGS & ERROR_EFLAG) != 0;
		// Only the value bit changes here. For example, ALL_FLAGS 0 with setError(true) becomes 2,
		// and the next step raises it to 6.
		if (newError) ALL_FLAGS |= ERROR_EFLAG; else ALL_FLAGS &= ~ERROR_EFLAG;
		// The notification's final argument is true only when this call moves the feature from
		// unset to set. So setError(false) on an unset feature still notifies, even though the
		// value stays false.
		boolean oldErrorESet = (ALL_FLAGS & ERROR_ESETFLAG) != 0;
		ALL_FLAGS |= ERROR_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 1 + EOFFSET_CORRECTION, oldError, newError, !oldErrorESet));
	}
	
	public void unsetError() {
		boolean oldError = (ALL_FLAGS & ERROR_EFLAG) != 0;
		boolean oldErrorESet = (ALL_FLAGS & ERROR_ESETFLAG) != 0;
		// Clearing the value bit as well as the set bit makes isError return false afterwards,
		// which matches ERROR_EDEFAULT.
		ALL_FLAGS &= ~ERROR_EFLAG;
		ALL_FLAGS &= ~ERROR_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 1 + EOFFSET_CORRECTION, oldError, false, oldErrorESet));
	}
	
	public boolean isSetError() {
		return (ALL_FLAGS & ERROR_ESETFLAG) != 0;
	}
	
	public boolean isWarning() {
		return (ALL_FLAGS & WARNING_EFLAG) != 0;
	}
	
	public void setWarning(boolean newWarning) {
		// This follows the same pattern as setError but uses bit 8 for the value and bit 16 for
		// the set-state.
		boolean oldWarning = (ALL_FLAGS & WARNING_EFLAG) != 0;
		if (newWarning) ALL_FLAGS |= WARNING_EFLAG; else ALL_FLAGS &= ~WARNING_EFLAG;
		boolean oldWarningESet = (ALL_FLAGS & WARNING_ESETFLAG) != 0;
		ALL_FLAGS |= WARNING_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 2 + EOFFSET_CORRECTION, oldWarning, newWarning, !oldWarningESet));
	}
	
	public void unsetWarning() {
		boolean oldWarning = (ALL_FLAGS & WARNING_EFLAG) != 0;
		boolean oldWarningESet = (ALL_FLAGS & WARNING_ESETFLAG) != 0;
		// Both warning bits are cleared, so a later isWarning returns false, which is the default.
		ALL_FLAGS &= ~WARNING_EFLAG;
		ALL_FLAGS &= ~WARNING_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 2 + EOFFSET_CORRECTION, oldWarning, false, oldWarningESet));
	}
	
	public boolean isSetWarning() {
		return (ALL_FLAGS & WARNING_ESETFLAG) != 0;
	}
	
	public Timestamp getExecutionTime() {
		return executionTime;
	}
	
	public void setExecutionTime(Timestamp newExecutionTime) {
		Timestamp oldExecutionTime = executionTime;
		// The Timestamp reference is stored as passed. Passing null still marks the feature as
		// set, so a set null differs from unset in isSetExecutionTime and toString.
		executionTime = newExecutionTime;
		boolean oldExecutionTimeESet = (ALL_FLAGS & EXECUTION_TIME_ESETFLAG) != 0;
		ALL_FLAGS |= EXECUTION_TIME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 3 + EOFFSET_CORRECTION, oldExecutionTime, executionTime, !oldExecutionTimeESet));
	}
	
	public void unsetExecutionTime() {
		Timestamp oldExecutionTime = executionTime;
		boolean oldExecutionTimeESet = (ALL_FLAGS & EXECUTION_TIME_ESETFLAG) != 0;
		// Resetting to the default null keeps getExecutionTime consistent with the cleared set
		// bit.
		executionTime = EXECUTION_TIME_EDEFAULT;
		ALL_FLAGS &= ~EXECUTION_TIME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 3 + EOFFSET_CORRECTION, oldExecutionTime, EXECUTION_TIME_EDEFAULT, oldExecutionTimeESet));
	}
	
	public boolean isSetExecutionTime() {
		return (ALL_FLAGS & EXECUTION_TIME_ESETFLAG) != 0;
	}
	
	public int getExecutionDuration() {
		return executionDuration;
	}
	
	public void setExecutionDuration(int newExecutionDuration) {
		int oldExecutionDuration = executionDuration;
		// Setting 0 still marks the feature as set, so isSetExecutionDuration tells an explicit
		// zero from the default zero.
		executionDuration = newExecutionDuration;
		boolean oldExecutionDurationESet = (ALL_FLAGS & EXECUTION_DURATION_ESETFLAG) != 0;
		ALL_FLAGS |= EXECUTION_DURATION_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 4 + EOFFSET_CORRECTION, oldExecutionDuration, executionDuration, !oldExecutionDurationESet));
	}
	
	public void unsetExecutionDuration() {
		int oldExecutionDuration = executionDuration;
		boolean oldExecutionDurationESet = (ALL_FLAGS & EXECUTION_DURATION_ESETFLAG) != 0;
		executionDuration = EXECUTION_DURATION_EDEFAULT;
		ALL_FLAGS &= ~EXECUTION_DURATION_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 4 + EOFFSET_CORRECTION, oldExecutionDuration, EXECUTION_DURATION_EDEFAULT, oldExecutionDurationESet));
	}
	
	public boolean isSetExecutionDuration() {
		return (ALL_FLAGS & EXECUTION_DURATION_ESETFLAG) != 0;
	}
	
	public String getStatus() {
		return status;
	}
	
	public void setStatus(String newStatus) {
		String oldStatus = status;
		// A null status counts as set, unlike unsetStatus, which also leaves the field null but
		// clears the bit.
		status = newStatus;
		boolean oldStatusESet = (ALL_FLAGS & STATUS_ESETFLAG) != 0;
		ALL_FLAGS |= STATUS_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 5 + EOFFSET_CORRECTION, oldStatus, status, !oldStatusESet));
	}
	
	public void unsetStatus() {
		String oldStatus = status;
		boolean oldStatusESet = (ALL_FLAGS & STATUS_ESETFLAG) != 0;
		status = STATUS_EDEFAULT;
		ALL_FLAGS &= ~STATUS_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 5 + EOFFSET_CORRECTION, oldStatus, STATUS_EDEFAULT, oldStatusESet));
	}
	
	public boolean isSetStatus() {
		return (ALL_FLAGS & STATUS_ESETFLAG) != 0;
	}
	
	public String getNodeID() {
		return nodeID;
	}
	
	public void setNodeID(String newNodeID) {
		String oldNodeID = nodeID;
		// Like status, a null node ID passed here leaves the feature marked as set.
		nodeID = newNodeID;
		boolean oldNodeIDESet = (ALL_FLAGS & NODE_ID_ESETFLAG) != 0;
		ALL_FLAGS |= NODE_ID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 6 + EOFFSET_CORRECTION, oldNodeID, nodeID, !oldNodeIDESet));
	}
	
	public void unsetNodeID() {
		String oldNodeID = nodeID;
		boolean oldNodeIDESet = (ALL_FLAGS & NODE_ID_ESETFLAG) != 0;
		// After this, getNodeID returns null, and eIsSet for this feature returns false.
		nodeID = NODE_ID_EDEFAULT;
		ALL_FLAGS &= ~NODE_ID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 6 + EOFFSET_CORRECTION, oldNodeID, NODE_ID_EDEFAULT, oldNodeIDESet));
	}
	
	public boolean isSetNodeID() {
		return (ALL_FLAGS & NODE_ID_ESETFLAG) != 0;
	}
	
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		// Subtracting the offset turns a package ID into a local number. For example, if the error
		// feature's package ID were 10, the offset would be 9, and ID 14 would give 5, which is
		// status. The resolve and coreType flags do not affect these six features.
		switch (featureID - EOFFSET_CORRECTION) {
			case 1:
				// Primitive values are boxed here because the reflective API returns Object.
				return isError() ? Boolean.TRUE : Boolean.FALSE;
			case 2:
				return isWarning() ? Boolean.TRUE : Boolean.FALSE;
			case 3:
				return getExecutionTime();
			case 4:
				return new Integer(getExecutionDuration());
			case 5:
				return getStatus();
			case 6:
				return getNodeID();
		}
		// IDs outside 1 to 6 after the offset are handled by HelperImpl.
		return super.eGet(featureID, resolve, coreType);
	}
	
	public void eSet(int featureID, Object newValue) {
		// Each case casts newValue to the feature's type. A value of the wrong type throws
		// ClassCastException. A null for error, warning or executionDuration throws
		// NullPointerException when it is unboxed.
		switch (featureID - EOFFSET_CORRECTION) {
			case 1:
				setError(((Boolean)newValue).booleanValue());
				return;
			case 2:
				setWarning(((Boolean)newValue).booleanValue());
				return;
			case 3:
				setExecutionTime((Timestamp)newValue);
				return;
			case 4:
				setExecutionDuration(((Integer)newValue).intValue());
				return;
			case 5:
				setStatus((String)newValue);
				return;
			case 6:
				setNodeID((String)newValue);
				return;
		}
		// Any ID outside this class's six features is delegated to the superclass.
		super.eSet(featureID, newValue);
	}
	
	public void eUnset(int featureID) {
		// Each case calls the typed unset method, so reflective unsets reset the same bits and
		// send the same notifications as direct calls.
		switch (featureID - EOFFSET_CORRECTION) {
			case 1:
				unsetError();
				return;
			case 2:
				unsetWarning();
				return;
			case 3:
				unsetExecutionTime();
				return;
			case 4:
				unsetExecutionDuration();
				return;
			case 5:
				unsetStatus();
				return;
			case 6:
				unsetNodeID();
				return;
		}
		super.eUnset(featureID);
	}
	
	public boolean eIsSet(int featureID) {
		// These results come only from the set bits, not from comparing values with defaults, so
		// an explicitly set default value still reports true.
		switch (featureID - EOFFSET_CORRECTION) {
			case 1:
				return isSetError();
			case 2:
				return isSetWarning();
			case 3:
				return isSetExecutionTime();
			case 4:
				return isSetExecutionDuration();
			case 5:
				return isSetStatus();
			case 6:
				return isSetNodeID();
		}
		return super.eIsSet(featureID);
	}

	public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass) {
		// For the NodeDiagnosticTestResultDTO interface, a base ID whose local number is 1 to 6
		// maps to the same ID. Any other ID from that interface gives -1, and other base classes
		// are handled by the superclass.
		if (baseClass == NodeDiagnosticTestResultDTO.class) {
			switch (baseFeatureID - EOFFSET_CORRECTION) {
				case 1:
					return 1 + EOFFSET_CORRECTION;
				case 2:
					return 2 + EOFFSET_CORRECTION;
				case 3:
					return 3 + EOFFSET_CORRECTION;
				case 4:
					return 4 + EOFFSET_CORRECTION;
				case 5:
					return 5 + EOFFSET_CORRECTION;
				case 6:
					return 6 + EOFFSET_CORRECTION;
				default:
					return -1;
			}
		}
		return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
	}
	
	public String toString() {
		// A proxy is printed in the superclass's form only, without feature values.
		if (eIsProxy()) return super.toString();
		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (error: "); //$NON-NLS-1$
		// Each feature prints its value only when its set bit is on and prints "<unset>"
		// otherwise. An explicit false or null therefore reads differently from an unset feature.
		if ((ALL_FLAGS & ERROR_ESETFLAG) != 0) result.append((ALL_FLAGS & ERROR_EFLAG) != 0); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", warning: "); //$NON-NLS-1$
		if ((ALL_FLAGS & WARNING_ESETFLAG) != 0) result.append((ALL_FLAGS & WARNING_EFLAG) != 0); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", executionTime: "); //$NON-NLS-1$
		if ((ALL_FLAGS & EXECUTION_TIME_ESETFLAG) != 0) result.append(executionTime); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", executionDuration: "); //$NON-NLS-1$
		if ((ALL_FLAGS & EXECUTION_DURATION_ESETFLAG) != 0) result.append(executionDuration); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", status: "); //$NON-NLS-1$
		if ((ALL_FLAGS & STATUS_ESETFLAG) != 0) result.append(status); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", nodeID: "); //$NON-NLS-1$
		if ((ALL_FLAGS & NODE_ID_ESETFLAG) != 0) result.append(nodeID); else result.append("<unset>"); //$NON-NLS-1$
		// The closing parenthesis matches the one opened before "error:".
		result.append(')');
		return result.toString();
	}
}
