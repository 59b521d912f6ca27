/*
 * Holds one application's migration record (id, name, migration state, error text and start time)
 * as EMF features on a repository item. Each attribute has a cached field, a static default and
 * its own bit in ALL_FLAGS (bits 11 to 15) recording whether it was explicitly set. The bit lets
 * the set, unset and isSet methods work together, and they send EMF notifications when listeners
 * exist. The reflective eGet, eSet, eUnset and eIsSet methods subtract EOFFSET_CORRECTION from the
 * feature ID and route to those same typed accessors. toString prints <unset> for features whose
 * bit is clear.
 */
package com.ibm.team.repository.migration.internal.applicationmigration.impl;

import com.ibm.team.repository.common.model.RepositoryFactory;
import com.ibm.team.repository.common.model.RepositoryPackage;
import com.ibm.team.repository.common.model.impl.SimpleItemImpl;
import com.ibm.team.repository.migration.IApplicationMigrationStatus;
import com.ibm.team.repository.migration.internal.applicationmigration.ApplicationMigrationStatus;
import com.ibm.team.repository.migration.internal.applicationmigration.ApplicationMigrationStatusHandle;
import com.ibm.team.repository.migration.internal.applicationmigration.ApplicationmigrationPackage;
import com.ibm.team.repository.migration.internal.applicationmigration.IApplicationMigrationStatusHandle;
import com.ibm.team.repository.migration.internal.applicationmigration.MigrationState;

import java.sql.Timestamp;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

/**
 * An implementation of the model object '<em><b>Application Migration Status</b></em>'.
 * <p>
 * The following features are implemented:
 * <ul>
 *   <li>{@link com.ibm.team.repository.migration.internal.applicationmigration.impl.ApplicationMigrationStatusImpl#getApplicationId <em>Application Id</em>}</li>
 *   <li>{@link com.ibm.team.repository.migration.internal.applicationmigration.impl.ApplicationMigrationStatusImpl#getApplicationName <em>Application Name</em>}</li>
 *   <li>{@link com.ibm.team.repository.migration.internal.applicationmigration.impl.ApplicationMigrationStatusImpl#getMigrationState <em>Migration State</em>}</li>
 *   <li>{@link com.ibm.team.repository.migration.internal.applicationmigration.impl.ApplicationMigrationStatusImpl#getErrors <em>Errors</em>}</li>
 *   <li>{@link com.ibm.team.repository.migration.internal.applicationmigration.impl.ApplicationMigrationStatusImpl#getStartTime <em>Start Time</em>}</li>
 * </ul>
 * </p>
 */
public class ApplicationMigrationStatusImpl extends SimpleItemImpl implements ApplicationMigrationStatus {
    /**
     * Bit field of the attribute set flags.
     */
    protected int ALL_FLAGS = 0;

    /**
     * The default value of the '{@link #getApplicationId() <em>Application Id</em>}' attribute.
     * @see #getApplicationId()
     */
    protected static final String APPLICATION_ID_EDEFAULT = null;

    /**
     * The cached value of the '{@link #getApplicationId() <em>Application Id</em>}' attribute.
     * @see #getApplicationId()
     */
    protected String applicationId = APPLICATION_ID_EDEFAULT;

    /**
     * The flag representing whether the applicationId attribute has been set.
     */
    protected static final int APPLICATION_ID_ESETFLAG = 1 << 11;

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
     * The flag representing whether the applicationName attribute has been set.
     */
    protected static final int APPLICATION_NAME_ESETFLAG = 1 << 12;

    /**
     * The default value of the '{@link #getMigrationState() <em>Migration State</em>}' attribute.
     * @see #getMigrationState()
     */
    protected static final MigrationState MIGRATION_STATE_EDEFAULT = MigrationState.ONLINE_MIGRATION_PENDING_LITERAL;

    /**
     * The cached value of the '{@link #getMigrationState() <em>Migration State</em>}' attribute.
     * @see #getMigrationState()
     */
    protected MigrationState migrationState = MIGRATION_STATE_EDEFAULT;

    /**
     * The flag representing whether the migrationState attribute has been set.
     */
    protected static final int MIGRATION_STATE_ESETFLAG = 1 << 13;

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
     * The flag representing whether the errors attribute has been set.
     */
    protected static final int ERRORS_ESETFLAG = 1 << 14;

    /**
     * The default value of the '{@link #getStartTime() <em>Start Time</em>}' attribute.
     * @see #getStartTime()
     */
    protected static final Timestamp START_TIME_EDEFAULT = (Timestamp)RepositoryFactory.eINSTANCE.createFromString(RepositoryPackage.eINSTANCE.getTimestamp(), "2000-01-01 12:00:00.000");

    /**
     * The cached value of the '{@link #getStartTime() <em>Start Time</em>}' attribute.
     * @see #getStartTime()
     */
    protected Timestamp startTime = START_TIME_EDEFAULT;

    /**
     * The flag representing whether the startTime attribute has been set.
     */
    protected static final int START_TIME_ESETFLAG = 1 << 15;

    /**
     * Difference between the actual feature ID of the first feature of this class
     * and the IDs used in the switches below.
     */
    private static final int EOFFSET_CORRECTION = ApplicationmigrationPackage.Literals.APPLICATION_MIGRATION_STATUS.getFeatureID(ApplicationmigrationPackage.Literals.APPLICATION_MIGRATION_STATUS__APPLICATION_ID) - 17;

    /**
     * Protected, so code outside this package and its subclasses gets instances through the
     * factory's createApplicationMigrationStatus; a new object has all five set bits clear and
     * every field at its default.
     */
    protected ApplicationMigrationStatusImpl() {
        super();
    }

    /**
     * EOFFSET_CORRECTION is computed from this same class literal, so the feature keys used by the
     * switches below depend on what is returned here.
     */
    @Override
    protected EClass eStaticClass() {
        return ApplicationmigrationPackage.Literals.APPLICATION_MIGRATION_STATUS;
    }

    public String getApplicationId() {
        return applicationId;
    }

    /**
     * Stores the value, null included, and marks the feature set. The old bit is read before it is
     * raised, so the notification's last argument is true only on the first set since construction
     * or the last unset. Listeners receive 17 + EOFFSET_CORRECTION, which equals the real feature
     * ID of applicationId.
     */
    public void setApplicationId(String newApplicationId) {
        String oldApplicationId = applicationId;
        applicationId = newApplicationId;
        boolean oldApplicationIdESet = (ALL_FLAGS & APPLICATION_ID_ESETFLAG) != 0;
        ALL_FLAGS |= APPLICATION_ID_ESETFLAG;
        // The check avoids building an ENotificationImpl when no adapter would receive it.
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 17 + EOFFSET_CORRECTION, oldApplicationId, applicationId, !oldApplicationIdESet));
    }

    /**
     * Restores the null default and clears the bit. The notification marks a set-state change only
     * if the feature had been set, so a second unset in a row reports false.
     */
    public void unsetApplicationId() {
        String oldApplicationId = applicationId;
        boolean oldApplicationIdESet = (ALL_FLAGS & APPLICATION_ID_ESETFLAG) != 0;
        applicationId = APPLICATION_ID_EDEFAULT;
        ALL_FLAGS &= ~APPLICATION_ID_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 17 + EOFFSET_CORRECTION, oldApplicationId, APPLICATION_ID_EDEFAULT, oldApplicationIdESet));
    }

    /**
     * Reads only the flag, so a feature explicitly set to null reports true here even though an
     * unset one holds the same null.
     */
    public boolean isSetApplicationId() {
        return (ALL_FLAGS & APPLICATION_ID_ESETFLAG) != 0;
    }

    public String getApplicationName() {
        return applicationName;
    }

    /**
     * Follows the same steps as setApplicationId, with bit 12 and key 18; null is stored as given.
     */
    public void setApplicationName(String newApplicationName) {
        String oldApplicationName = applicationName;
        applicationName = newApplicationName;
        boolean oldApplicationNameESet = (ALL_FLAGS & APPLICATION_NAME_ESETFLAG) != 0;
        ALL_FLAGS |= APPLICATION_NAME_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 18 + EOFFSET_CORRECTION, oldApplicationName, applicationName, !oldApplicationNameESet));
    }

    public void unsetApplicationName() {
        String oldApplicationName = applicationName;
        boolean oldApplicationNameESet = (ALL_FLAGS & APPLICATION_NAME_ESETFLAG) != 0;
        applicationName = APPLICATION_NAME_EDEFAULT;
        ALL_FLAGS &= ~APPLICATION_NAME_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 18 + EOFFSET_CORRECTION, oldApplicationName, APPLICATION_NAME_EDEFAULT, oldApplicationNameESet));
    }

    public boolean isSetApplicationName() {
        return (ALL_FLAGS & APPLICATION_NAME_ESETFLAG) != 0;
    }

    public MigrationState getMigrationState() {
        return migrationState;
    }

    /**
     * Unlike the other setters, this one replaces null with MIGRATION_STATE_EDEFAULT, so the field
     * is never null. The bit is still raised, so setMigrationState(null) leaves
     * isSetMigrationState true with the pending literal stored, and listeners see that literal as
     * the new value rather than null.
     */
    public void setMigrationState(MigrationState newMigrationState) {
        MigrationState oldMigrationState = migrationState;
        migrationState = newMigrationState == null ? MIGRATION_STATE_EDEFAULT : newMigrationState;
        boolean oldMigrationStateESet = (ALL_FLAGS & MIGRATION_STATE_ESETFLAG) != 0;
        ALL_FLAGS |= MIGRATION_STATE_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 19 + EOFFSET_CORRECTION, oldMigrationState, migrationState, !oldMigrationStateESet));
    }

    /**
     * Restores ONLINE_MIGRATION_PENDING_LITERAL and clears bit 13; the old value is captured first
     * so listeners see what was replaced.
     */
    public void unsetMigrationState() {
        MigrationState oldMigrationState = migrationState;
        boolean oldMigrationStateESet = (ALL_FLAGS & MIGRATION_STATE_ESETFLAG) != 0;
        migrationState = MIGRATION_STATE_EDEFAULT;
        ALL_FLAGS &= ~MIGRATION_STATE_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 19 + EOFFSET_CORRECTION, oldMigrationState, MIGRATION_STATE_EDEFAULT, oldMigrationStateESet));
    }

    /**
     * Needed to tell an explicitly set pending literal from the untouched default, since both
     * leave the same value in the field.
     */
    public boolean isSetMigrationState() {
        return (ALL_FLAGS & MIGRATION_STATE_ESETFLAG) != 0;
    }

    public String getErrors() {
        return errors;
    }

    /**
     * Uses key 20 and bit 14; null is stored as given and still counts as set.
     */
    public void setErrors(String newErrors) {
        String oldErrors = errors;
        errors = newErrors;
        boolean oldErrorsESet = (ALL_FLAGS & ERRORS_ESETFLAG) != 0;
        ALL_FLAGS |= ERRORS_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 20 + EOFFSET_CORRECTION, oldErrors, errors, !oldErrorsESet));
    }

    public void unsetErrors() {
        String oldErrors = errors;
        boolean oldErrorsESet = (ALL_FLAGS & ERRORS_ESETFLAG) != 0;
        errors = ERRORS_EDEFAULT;
        ALL_FLAGS &= ~ERRORS_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 20 + EOFFSET_CORRECTION, oldErrors, ERRORS_EDEFAULT, oldErrorsESet));
    }

    public boolean isSetErrors() {
        return (ALL_FLAGS & ERRORS_ESETFLAG) != 0;
    }

    public Timestamp getStartTime() {
        return startTime;
    }

    /**
     * Null is stored as given, unlike in setMigrationState, so getStartTime can return null after
     * an explicit set even though the default is a non-null timestamp.
     */
    public void setStartTime(Timestamp newStartTime) {
        Timestamp oldStartTime = startTime;
        startTime = newStartTime;
        boolean oldStartTimeESet = (ALL_FLAGS & START_TIME_ESETFLAG) != 0;
        ALL_FLAGS |= START_TIME_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 21 + EOFFSET_CORRECTION, oldStartTime, startTime, !oldStartTimeESet));
    }

    /**
     * Assigns the START_TIME_EDEFAULT object itself, the same instance every new or unset object
     * holds.
     */
    public void unsetStartTime() {
        Timestamp oldStartTime = startTime;
        boolean oldStartTimeESet = (ALL_FLAGS & START_TIME_ESETFLAG) != 0;
        startTime = START_TIME_EDEFAULT;
        ALL_FLAGS &= ~START_TIME_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 21 + EOFFSET_CORRECTION, oldStartTime, START_TIME_EDEFAULT, oldStartTimeESet));
    }

    public boolean isSetStartTime() {
        return (ALL_FLAGS & START_TIME_ESETFLAG) != 0;
    }

    /**
     * Subtracting EOFFSET_CORRECTION turns the absolute feature ID into the fixed keys 17 to 21.
     * For example, if applicationId's real ID were 20, the correction would be 3, and ID 22 would
     * map to key 19, migrationState. Any other ID goes to SimpleItemImpl; resolve and coreType do
     * not affect these five features.
     */
    @Override
    public Object eGet(int featureID, boolean resolve, boolean coreType) {
        switch (featureID - EOFFSET_CORRECTION) {
            case 17:
                return getApplicationId();
            case 18:
                return getApplicationName();
            case 19:
                return getMigrationState();
            case 20:
                return getErrors();
            case 21:
                return getStartTime();
        }
        return super.eGet(featureID, resolve, coreType);
    }

    /**
     * Casts the value to the feature's type and then calls the typed setter, so a value of the
     * wrong class throws ClassCastException, and the setter's null handling and notifications
     * apply just as for a direct call.
     */
    @Override
    public void eSet(int featureID, Object newValue) {
        switch (featureID - EOFFSET_CORRECTION) {
            case 17:
                setApplicationId((String)newValue);
                return;
            case 18:
                setApplicationName((String)newValue);
                return;
            case 19:
                setMigrationState((MigrationState)newValue);
                return;
            case 20:
                setErrors((String)newValue);
                return;
            case 21:
                setStartTime((Timestamp)newValue);
                return;
        }
        super.eSet(featureID, newValue);
    }

    /**
     * Resets through the unset methods, so each feature goes back to its declared default, its set
     * bit clears and an UNSET notification can be sent.
     */
    @Override
    public void eUnset(int featureID) {
        switch (featureID - EOFFSET_CORRECTION) {
            case 17:
                unsetApplicationId();
                return;
            case 18:
                unsetApplicationName();
                return;
            case 19:
                unsetMigrationState();
                return;
            case 20:
                unsetErrors();
                return;
            case 21:
                unsetStartTime();
                return;
        }
        super.eUnset(featureID);
    }

    /**
     * Reports the set bits rather than comparing with the default, so a value explicitly set equal
     * to its default still counts as set.
     */
    @Override
    public boolean eIsSet(int featureID) {
        switch (featureID - EOFFSET_CORRECTION) {
            case 17:
                return isSetApplicationId();
            case 18:
                return isSetApplicationName();
            case 19:
                return isSetMigrationState();
            case 20:
                return isSetErrors();
            case 21:
                return isSetStartTime();
        }
        return super.eIsSet(featureID);
    }

    /**
     * Maps a feature ID seen from an implemented interface to this class's own ID. The two handle
     * interfaces and IApplicationMigrationStatus get -1, meaning no mapping. For
     * ApplicationMigrationStatus, keys 17 to 21 come back as baseFeatureID unchanged, and any
     * other ID gets -1. Every other base class is left to the superclass.
     */
    @Override
    public int eDerivedStructuralFeatureID(int baseFeatureID, Class<?> baseClass) {
        if (baseClass == IApplicationMigrationStatusHandle.class) {
            return -1;
        }
        if (baseClass == ApplicationMigrationStatusHandle.class) {
            return -1;
        }
        if (baseClass == IApplicationMigrationStatus.class) {
            return -1;
        }
        if (baseClass == ApplicationMigrationStatus.class) {
            switch (baseFeatureID - EOFFSET_CORRECTION) {
                case 17: return 17 + EOFFSET_CORRECTION;
                case 18: return 18 + EOFFSET_CORRECTION;
                case 19: return 19 + EOFFSET_CORRECTION;
                case 20: return 20 + EOFFSET_CORRECTION;
                case 21: return 21 + EOFFSET_CORRECTION;
                default: return -1;
            }
        }
        return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
    }

    /**
     * A proxy prints only the inherited form, without the attribute list.
     */
    @Override
    public String toString() {
        if (eIsProxy())
            return super.toString();

        // Appends the features in declaration order and writes <unset> whenever a bit is clear,
        // although the field then holds a default. A fresh object shows migrationState: <unset>
        // rather than the pending literal, while an explicitly set null shows null.
        StringBuffer result = new StringBuffer(super.toString());
        result.append(" (applicationId: ");
        if ((ALL_FLAGS & APPLICATION_ID_ESETFLAG) != 0) result.append(applicationId); else result.append("<unset>");
        result.append(", applicationName: ");
        if ((ALL_FLAGS & APPLICATION_NAME_ESETFLAG) != 0) result.append(applicationName); else result.append("<unset>");
        result.append(", migrationState: ");
        if ((ALL_FLAGS & MIGRATION_STATE_ESETFLAG) != 0) result.append(migrationState); else result.append("<unset>");
        result.append(", errors: ");
        if ((ALL_FLAGS & ERRORS_ESETFLAG) != 0) result.append(errors); else result.append("<unset>");
        result.append(", startTime: ");
        if ((ALL_FLAGS & START_TIME_ESETFLAG) != 0) result.append(startTime); else result.append("<unset>");
        result.append(')');
        return result.toString();
    }

} //ApplicationMigrationStatusImpl
