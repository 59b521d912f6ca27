/*
 * Holds a migration status record (application name, state, error text and start time) as an EMF
 * model object that tracks, per attribute, whether it has been explicitly set. Each typed setter
 * or unsetter updates the value and one bit of the shared ALL_FLAGS mask, then sends a change
 * notification if listeners are attached. The reflective eGet, eSet, eUnset and eIsSet methods
 * turn a class-wide feature ID into a local number 1 to 4 with EOFFSET_CORRECTION and call the
 * typed methods, passing other IDs to HelperImpl. toString reads the same flags to report unset
 * attributes.
 */
package com.ibm.team.repository.migration.internal.applicationmigration.impl;

import com.ibm.team.repository.common.model.RepositoryFactory;
import com.ibm.team.repository.common.model.RepositoryPackage;
import com.ibm.team.repository.common.model.impl.HelperImpl;
import com.ibm.team.repository.migration.internal.applicationmigration.ApplicationmigrationPackage;
import com.ibm.team.repository.migration.internal.applicationmigration.MigrationStatusDTO;

import java.sql.Timestamp;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

/**
 * An implementation of the model object '<em><b>Migration Status DTO</b></em>'.
 * <p>
 * The following features are implemented:
 * <ul>
 *   <li>{@link com.ibm.team.repository.migration.internal.applicationmigration.impl.MigrationStatusDTOImpl#getApplicationName <em>Application Name</em>}</li>
 *   <li>{@link com.ibm.team.repository.migration.internal.applicationmigration.impl.MigrationStatusDTOImpl#getState <em>State</em>}</li>
 *   <li>{@link com.ibm.team.repository.migration.internal.applicationmigration.impl.MigrationStatusDTOImpl#getErrors <em>Errors</em>}</li>
 *   <li>{@link com.ibm.team.repository.migration.internal.applicationmigration.impl.MigrationStatusDTOImpl#getStartTime <em>Start Time</em>}</li>
 * </ul>
 */
public class MigrationStatusDTOImpl extends HelperImpl implements MigrationStatusDTO {
    /* "is set" state of all fields, kept in a single int as 1 bit per field */
    protected int ALL_FLAGS = 0;

    /**
     * The default value of the '{@link #getApplicationName() <em>Application Name</em>}' attribute.
     * @see #getApplicationName()
     */
    protected static final String APPLICATION_NAME_EDEFAULT = null;

    /**
     * The cached value of the '{@link #getApplicationName() <em>Application Name</em>}' attribute.
     * @see #getApplicationName()
     */
    protected String applicationName = APPLICATION_NAME_EDEFAULT;

    /**
     * Flag bit marking the Application Name attribute as set.
     */
    protected static final int APPLICATION_NAME_ESETFLAG = 1 << 1;

    /**
     * The default value of the '{@link #getState() <em>State</em>}' attribute.
     * @see #getState()
     */
    protected static final String STATE_EDEFAULT = null;

    /**
     * The cached value of the '{@link #getState() <em>State</em>}' attribute.
     * @see #getState()
     */
    protected String state = STATE_EDEFAULT;

    /**
     * Flag bit marking the State attribute as set.
     */
    protected static final int STATE_ESETFLAG = 1 << 2;

    /**
     * The default value of the '{@link #getErrors() <em>Errors</em>}' attribute.
     * @see #getErrors()
     */
    protected static final String ERRORS_EDEFAULT = null;

    /**
     * The cached value of the '{@link #getErrors() <em>Errors</em>}' attribute.
     * @see #getErrors()
     */
    protected String errors = ERRORS_EDEFAULT;

    /**
     * Flag bit marking the Errors attribute as set.
     */
    protected static final int ERRORS_ESETFLAG = 1 << 3;

    /**
     * The default value of the '{@link #getStartTime() <em>Start Time</em>}' attribute.
     * @see #getStartTime()
     */
    protected static final Timestamp START_TIME_EDEFAULT = (Timestamp) RepositoryFactory.eINSTANCE.createFromString(RepositoryPackage.eINSTANCE.getTimestamp(), "2000-01-01 12:00:00.000");

    /**
     * The cached value of the '{@link #getStartTime() <em>Start Time</em>}' attribute.
     * @see #getStartTime()
     */
    protected Timestamp startTime = START_TIME_EDEFAULT;

    /**
     * Flag bit marking the Start Time attribute as set.
     */
    protected static final int START_TIME_ESETFLAG = 1 << 4;

	/**
	 * Shifts feature IDs so application name maps to 1, state 2, errors 3 and start time 4 in the
	 * switches below. For example, if application name has feature ID 7, the correction is 6 and
	 * ID 9 becomes 3, errors. The four attributes must therefore hold consecutive IDs starting at
	 * application name.
	 */
	private static final int EOFFSET_CORRECTION = ApplicationmigrationPackage.Literals.MIGRATION_STATUS_DTO.getFeatureID(ApplicationmigrationPackage.Literals.MIGRATION_STATUS_DTO__APPLICATION_NAME) - 1;

	protected MigrationStatusDTOImpl() {
		super();
	}

	/**
	 * EOFFSET_CORRECTION is computed from this EClass, and the reflective methods below are called
	 * with IDs of its features.
	 */
	@Override
	protected EClass eStaticClass() {
		return ApplicationmigrationPackage.Literals.MIGRATION_STATUS_DTO;
	}

	public String getApplicationName() {
		return applicationName;
	}

	/**
	 * Marks the attribute as set even when the new value is null. There is no equality check, so
	 * setting the same value again still sends a SET notification.
	 */
	public void setApplicationName(String newApplicationName) {
		String oldApplicationName = applicationName;
		applicationName = newApplicationName;
		// The old flag must be read before the bit is turned on, because the notification's last
		// argument is true only when this call moves the attribute from unset to set.
		boolean oldApplicationNameESet = (ALL_FLAGS & APPLICATION_NAME_ESETFLAG) != 0;
		ALL_FLAGS |= APPLICATION_NAME_ESETFLAG;
		// A notification is created only when adapters are listening.
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 1 + EOFFSET_CORRECTION, oldApplicationName, applicationName, !oldApplicationNameESet));
	}

	/**
	 * The UNSET notification's last argument tells listeners whether the attribute was set before
	 * this call, so a second unset in a row reports false.
	 */
	public void unsetApplicationName() {
		String oldApplicationName = applicationName;
		boolean oldApplicationNameESet = (ALL_FLAGS & APPLICATION_NAME_ESETFLAG) != 0;
		applicationName = APPLICATION_NAME_EDEFAULT;
		ALL_FLAGS &= ~APPLICATION_NAME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 1 + EOFFSET_CORRECTION, oldApplicationName, APPLICATION_NAME_EDEFAULT, oldApplicationNameESet));
	}

	/**
	 * Reports the flag, not the value: an attribute set to null counts as set, while one never set
	 * reads as the null default.
	 */
	public boolean isSetApplicationName() {
		return (ALL_FLAGS & APPLICATION_NAME_ESETFLAG) != 0;
	}

	public String getState() {
		return state;
	}

	/**
	 * State, errors and start time follow the same pattern as application name, each with its own
	 * flag bit and local feature number 2, 3 or 4.
	 */
	public void setState(String newState) {
		String oldState = state;
		state = newState;
		boolean oldStateESet = (ALL_FLAGS & STATE_ESETFLAG) != 0;
		ALL_FLAGS |= STATE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 2 + EOFFSET_CORRECTION, oldState, state, !oldStateESet));
	}

	public void unsetState() {
		String oldState = state;
		boolean oldStateESet = (ALL_FLAGS & STATE_ESETFLAG) != 0;
		state = STATE_EDEFAULT;
		ALL_FLAGS &= ~STATE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 2 + EOFFSET_CORRECTION, oldState, STATE_EDEFAULT, oldStateESet));
	}

	public boolean isSetState() {
		return (ALL_FLAGS & STATE_ESETFLAG) != 0;
	}

	public String getErrors() {
		return errors;
	}

	public void setErrors(String newErrors) {
		String oldErrors = errors;
		errors = newErrors;
		boolean oldErrorsESet = (ALL_FLAGS & ERRORS_ESETFLAG) != 0;
		ALL_FLAGS |= ERRORS_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 3 + EOFFSET_CORRECTION, oldErrors, errors, !oldErrorsESet));
	}

	public void unsetErrors() {
		String oldErrors = errors;
		boolean oldErrorsESet = (ALL_FLAGS & ERRORS_ESETFLAG) != 0;
		errors = ERRORS_EDEFAULT;
		ALL_FLAGS &= ~ERRORS_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 3 + EOFFSET_CORRECTION, oldErrors, ERRORS_EDEFAULT, oldErrorsESet));
	}

	public boolean isSetErrors() {
		return (ALL_FLAGS & ERRORS_ESETFLAG) != 0;
	}

	/**
	 * Before any set, or after unsetStartTime, this returns the static START_TIME_EDEFAULT
	 * instance rather than null.
	 */
	public Timestamp getStartTime() {
		return startTime;
	}

	public void setStartTime(Timestamp newStartTime) {
		Timestamp oldStartTime = startTime;
		startTime = newStartTime;
		boolean oldStartTimeESet = (ALL_FLAGS & START_TIME_ESETFLAG) != 0;
		ALL_FLAGS |= START_TIME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 4 + EOFFSET_CORRECTION, oldStartTime, startTime, !oldStartTimeESet));
	}

	/**
	 * Puts back the same static default instance, so every object whose start time is unset holds
	 * that one reference.
	 */
	public void unsetStartTime() {
		Timestamp oldStartTime = startTime;
		boolean oldStartTimeESet = (ALL_FLAGS & START_TIME_ESETFLAG) != 0;
		startTime = START_TIME_EDEFAULT;
		ALL_FLAGS &= ~START_TIME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 4 + EOFFSET_CORRECTION, oldStartTime, START_TIME_EDEFAULT, oldStartTimeESet));
	}

	public boolean isSetStartTime() {
		return (ALL_FLAGS & START_TIME_ESETFLAG) != 0;
	}

	/**
	 * With correction 6, feature ID 10 gives local number 4 and returns the start time. Any other
	 * ID, such as a feature inherited from HelperImpl, is resolved by the superclass, the only
	 * place resolve and coreType matter.
	 */
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 1:
				return getApplicationName();
			case 2:
				return getState();
			case 3:
				return getErrors();
			case 4:
				return getStartTime();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	/**
	 * The value is cast to the attribute's type, so a wrong type throws ClassCastException, while
	 * null passes the cast and marks the attribute as set.
	 */
	public void eSet(int featureID, Object newValue) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 1:
				setApplicationName((String) newValue);
				return;
			case 2:
				setState((String) newValue);
				return;
			case 3:
				setErrors((String) newValue);
				return;
			case 4:
				setStartTime((Timestamp) newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	public void eUnset(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 1:
				unsetApplicationName();
				return;
			case 2:
				unsetState();
				return;
			case 3:
				unsetErrors();
				return;
			case 4:
				unsetStartTime();
				return;
		}
		super.eUnset(featureID);
	}

	/**
	 * Answers from the set flags, so a value equal to its default still counts as set if a setter
	 * stored it.
	 */
	public boolean eIsSet(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 1:
				return isSetApplicationName();
			case 2:
				return isSetState();
			case 3:
				return isSetErrors();
			case 4:
				return isSetStartTime();
		}
		return super.eIsSet(featureID);
	}

	/**
	 * Maps a MigrationStatusDTO feature ID to this class's ID. Both number spaces coincide here,
	 * so IDs 1 to 4 after correction come back unchanged and any other yields -1, meaning no such
	 * feature. Other base classes are handled by the superclass.
	 */
	public int eDerivedStructuralFeatureID(int baseFeatureID, @SuppressWarnings("rawtypes") Class baseClass) {
		if (baseClass == MigrationStatusDTO.class) {
			switch (baseFeatureID - EOFFSET_CORRECTION) {
				case 1:
					return 1 + EOFFSET_CORRECTION;
				case 2:
					return 2 + EOFFSET_CORRECTION;
				case 3:
					return 3 + EOFFSET_CORRECTION;
				case 4:
					return 4 + EOFFSET_CORRECTION;
				default:
					return -1;
			}
		}
		return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
	}

	/**
	 * For a proxy only the superclass text is returned and the attribute list is skipped.
	 */
	public String toString() {
		if (eIsProxy())
			return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (applicationName: ");
		// An attribute prints as its value when its flag is on and as "<unset>" otherwise, so a
		// set null prints null, for example "(applicationName: app, state: <unset>, errors: null,
		// startTime: <unset>)".
		if ((ALL_FLAGS & APPLICATION_NAME_ESETFLAG) != 0)
			result.append(applicationName);
		else
			result.append("<unset>");
		result.append(", state: ");
		if ((ALL_FLAGS & STATE_ESETFLAG) != 0)
			result.append(state);
		else
			result.append("<unset>");
		result.append(", errors: ");
		if ((ALL_FLAGS & ERRORS_ESETFLAG) != 0)
			result.append(errors);
		else
			result.append("<unset>");
		result.append(", startTime: ");
		if ((ALL_FLAGS & START_TIME_ESETFLAG) != 0)
			result.append(startTime);
		else
			result.append("<unset>");
		result.append(')');
		return result.toString();
	}

} // MigrationStatusDTOImpl
