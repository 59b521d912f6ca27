package com.ibm.team.jfs.resource.internal.impl;

import com.ibm.team.jfs.resource.internal.ConfigurationHandle;
import com.ibm.team.jfs.resource.internal.ResourcePackage;
import com.ibm.team.jfs.resource.internal.Version;
import com.ibm.team.jfs.resource.internal.VersionHandle;
import com.ibm.team.repository.common.model.impl.SimpleItemImpl;

import java.sql.Timestamp;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

@SuppressWarnings("serial")
public class VersionImpl extends SimpleItemImpl implements Version {

    /**
     * A bit field holding the "is set" flags and the values of the boolean attributes.
     * <p>
     */
    protected int ALL_FLAGS = 0;

    /**
     * The cached value of the '{@link #getConfiguration() <em>Configuration</em>}' reference.
     * <p>
     *
     * @see #getConfiguration()
     * @generated
     * @ordered
     */
    @SuppressWarnings("hiding")
    protected ConfigurationHandle configuration;

    /**
     * This is true if the '{@link #getConfiguration() <em>Configuration</em>}' reference has been set.
     * <p>
     *
     * @generated
     * @ordered
     */
    protected static final int CONFIGURATION_ESETFLAG = 1 << 11;     // 2048

    /**
     * The cached value of the '{@link #getChangeSet() <em>Change Set</em>}' reference.
     * <p>
     *
     * @see #getChangeSet()
     * @generated
     * @ordered
     */
    @SuppressWarnings("hiding")
    protected ConfigurationHandle changeSet;

    /**
     * This is true if the '{@link #getChangeSet() <em>Change Set</em>}' reference has been set.
     * <p>
     *
     * @generated
     * @ordered
     */
    protected static final int CHANGE_SET_ESETFLAG = 1 << 12;        // 4096

    /**
     * The default value of the '{@link #getConcept() <em>Concept</em>}' attribute.
     * <p>
     *
     * @see #getConcept()
     * @generated
     * @ordered
     */
    protected static final String CONCEPT_EDEFAULT = null;

    /**
     * The cached value of the '{@link #getConcept() <em>Concept</em>}' attribute.
     * <p>
     *
     * @see #getConcept()
     * @generated
     * @ordered
     */
    protected String concept = CONCEPT_EDEFAULT;

    /**
     * This is true if the '{@link #getConcept() <em>Concept</em>}' attribute has been set.
     * <p>
     *
     * @generated
     * @ordered
     */
    protected static final int CONCEPT_ESETFLAG = 1 << 13;           // 8192

    /**
     * The default value of the '{@link #getVersion() <em>Version</em>}' attribute.
     * <p>
     *
     * @see #getVersion()
     * @generated
     * @ordered
     */
    protected static final String VERSION_EDEFAULT = null;

    /**
     * The cached value of the '{@link #getVersion() <em>Version</em>}' attribute.
     * <p>
     *
     * @see #getVersion()
     * @generated
     * @ordered
     */
    protected String version = VERSION_EDEFAULT;

    /**
     * This is true if the '{@link #getVersion() <em>Version</em>}' attribute has been set.
     * <p>
     *
     * @generated
     * @ordered
     */
    protected static final int VERSION_ESETFLAG = 1 << 14;           // 16384

    /**
     * The default value of the '{@link #getStorage() <em>Storage</em>}' attribute.
     * <p>
     *
     * @see #getStorage()
     * @generated
     * @ordered
     */
    protected static final String STORAGE_EDEFAULT = null;

    /**
     * The cached value of the '{@link #getStorage() <em>Storage</em>}' attribute.
     * <p>
     *
     * @see #getStorage()
     * @generated
     * @ordered
     */
    protected String storage = STORAGE_EDEFAULT;

    /**
     * This is true if the '{@link #getStorage() <em>Storage</em>}' attribute has been set.
     * <p>
     *
     * @generated
     * @ordered
     */
    protected static final int STORAGE_ESETFLAG = 1 << 15;           // 32768

    /**
     * The default value of the '{@link #isIsCurrent() <em>Is Current</em>}' attribute.
     * <p>
     *
     * @see #isIsCurrent()
     * @generated
     * @ordered
     */
    protected static final boolean IS_CURRENT_EDEFAULT = false;

    /**
     * The flag representing the value of the '{@link #isIsCurrent() <em>Is Current</em>}' attribute.
     * <p>
     *
     * @see #isIsCurrent()
     * @generated
     * @ordered
     */
    protected static final int IS_CURRENT_EFLAG = 1 << 16;           // 65536

    /**
     * This is true if the '{@link #isIsCurrent() <em>Is Current</em>}' attribute has been set.
     * <p>
     *
     * @generated
     * @ordered
     */
    protected static final int IS_CURRENT_ESETFLAG = 1 << 17;        // 131072

    /**
     * The default value of the '{@link #isIsDeleted() <em>Is Deleted</em>}' attribute.
     * <p>
     *
     * @see #isIsDeleted()
     * @generated
     * @ordered
     */
    protected static final boolean IS_DELETED_EDEFAULT = false;

    /**
     * The flag representing the value of the '{@link #isIsDeleted() <em>Is Deleted</em>}' attribute.
     * <p>
     *
     * @see #isIsDeleted()
     * @generated
     * @ordered
     */
    protected static final int IS_DELETED_EFLAG = 1 << 18;           // 262144

    /**
     * This is true if the '{@link #isIsDeleted() <em>Is Deleted</em>}' attribute has been set.
     * <p>
     *
     * @generated
     * @ordered
     */
    protected static final int IS_DELETED_ESETFLAG = 1 << 19;        // 524288

    /**
     * The default value of the '{@link #isIsUnreferenced() <em>Is Unreferenced</em>}' attribute.
     * <p>
     *
     * @see #isIsUnreferenced()
     * @generated
     * @ordered
     */
    protected static final boolean IS_UNREFERENCED_EDEFAULT = false;

    /**
     * The flag representing the value of the '{@link #isIsUnreferenced() <em>Is Unreferenced</em>}' attribute.
     * <p>
     *
     * @see #isIsUnreferenced()
     * @generated
     * @ordered
     */
    protected static final int IS_UNREFERENCED_EFLAG = 1 << 20;      // 1048576

    /**
     * This is true if the '{@link #isIsUnreferenced() <em>Is Unreferenced</em>}' attribute has been set.
     * <p>
     *
     * @generated
     * @ordered
     */
    protected static final int IS_UNREFERENCED_ESETFLAG = 1 << 21;   // 2097152

    /**
     * The default value of the '{@link #getCreationTime() <em>Creation Time</em>}' attribute.
     * <p>
     *
     * @see #getCreationTime()
     * @generated
     * @ordered
     */
    protected static final Timestamp CREATION_TIME_EDEFAULT = null;

    /**
     * The cached value of the '{@link #getCreationTime() <em>Creation Time</em>}' attribute.
     * <p>
     *
     * @see #getCreationTime()
     * @generated
     * @ordered
     */
    protected Timestamp creationTime = CREATION_TIME_EDEFAULT;

    /**
     * This is true if the '{@link #getCreationTime() <em>Creation Time</em>}' attribute has been set.
     * <p>
     *
     * @generated
     * @ordered
     */
    protected static final int CREATION_TIME_ESETFLAG = 1 << 22;     // 4194304

    /**
     * Offset between the runtime feature IDs of this class and the local feature numbers 17 to 25.
     */
    private static final int EOFFSET_CORRECTION = ResourcePackage.Literals.VERSION.getFeatureID(ResourcePackage.Literals.VERSION__CONFIGURATION) - 17;

    protected VersionImpl() {
        super();
    }

    @Override
    protected EClass eStaticClass() {
        return ResourcePackage.Literals.VERSION;
    }

    public ConfigurationHandle getConfiguration() {
        if (configuration != null && ((EObject)configuration).eIsProxy()) {
            InternalEObject oldConfiguration = (InternalEObject)configuration;
            configuration = (ConfigurationHandle)eResolveProxy(oldConfiguration);
            if (configuration != oldConfiguration) {
                if (eNotificationRequired())
                    eNotify(new ENotificationImpl(this, Notification.RESOLVE, 17 + EOFFSET_CORRECTION, oldConfiguration, configuration));
            }
        }
        return configuration;
    }

    public ConfigurationHandle basicGetConfiguration() {
        return configuration;
    }

    public void setConfiguration(ConfigurationHandle newConfiguration) {
        ConfigurationHandle oldConfiguration = configuration;
        configuration = newConfiguration;
        boolean oldConfigurationESet = (ALL_FLAGS & CONFIGURATION_ESETFLAG) != 0;
        ALL_FLAGS |= CONFIGURATION_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 17 + EOFFSET_CORRECTION, oldConfiguration, configuration, !oldConfigurationESet));
    }

    public void unsetConfiguration() {
        ConfigurationHandle oldConfiguration = configuration;
        boolean oldConfigurationESet = (ALL_FLAGS & CONFIGURATION_ESETFLAG) != 0;
        configuration = null;
        ALL_FLAGS &= ~CONFIGURATION_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 17 + EOFFSET_CORRECTION, oldConfiguration, null, oldConfigurationESet));
    }

    public boolean isSetConfiguration() {
        return (ALL_FLAGS & CONFIGURATION_ESETFLAG) != 0;
    }

    public ConfigurationHandle getChangeSet() {
        if (changeSet != null && ((EObject)changeSet).eIsProxy()) {
            InternalEObject oldChangeSet = (InternalEObject)changeSet;
            changeSet = (ConfigurationHandle)eResolveProxy(oldChangeSet);
            if (changeSet != oldChangeSet) {
                if (eNotificationRequired())
                    eNotify(new ENotificationImpl(this, Notification.RESOLVE, 18 + EOFFSET_CORRECTION, oldChangeSet, changeSet));
            }
        }
        return changeSet;
    }

    public ConfigurationHandle basicGetChangeSet() {
        return changeSet;
    }

    public void setChangeSet(ConfigurationHandle newChangeSet) {
        ConfigurationHandle oldChangeSet = changeSet;
        changeSet = newChangeSet;
        boolean oldChangeSetESet = (ALL_FLAGS & CHANGE_SET_ESETFLAG) != 0;
        ALL_FLAGS |= CHANGE_SET_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 18 + EOFFSET_CORRECTION, oldChangeSet, changeSet, !oldChangeSetESet));
    }

    public void unsetChangeSet() {
        ConfigurationHandle oldChangeSet = changeSet;
        boolean oldChangeSetESet = (ALL_FLAGS & CHANGE_SET_ESETFLAG) != 0;
        changeSet = null;
        ALL_FLAGS &= ~CHANGE_SET_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 18 + EOFFSET_CORRECTION, oldChangeSet, null, oldChangeSetESet));
    }

    public boolean isSetChangeSet() {
        return (ALL_FLAGS & CHANGE_SET_ESETFLAG) != 0;
    }

    public String getConcept() {
        return concept;
    }

    public void setConcept(String newConcept) {
        String oldConcept = concept;
        concept = newConcept;
        boolean oldConceptESet = (ALL_FLAGS & CONCEPT_ESETFLAG) != 0;
        ALL_FLAGS |= CONCEPT_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 19 + EOFFSET_CORRECTION, oldConcept, concept, !oldConceptESet));
    }

    public void unsetConcept() {
        String oldConcept = concept;
        boolean oldConceptESet = (ALL_FLAGS & CONCEPT_ESETFLAG) != 0;
        concept = CONCEPT_EDEFAULT;
        ALL_FLAGS &= ~CONCEPT_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 19 + EOFFSET_CORRECTION, oldConcept, CONCEPT_EDEFAULT, oldConceptESet));
    }

    public boolean isSetConcept() {
        return (ALL_FLAGS & CONCEPT_ESETFLAG) != 0;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String newVersion) {
        String oldVersion = version;
        version = newVersion;
        boolean oldVersionESet = (ALL_FLAGS & VERSION_ESETFLAG) != 0;
        ALL_FLAGS |= VERSION_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 20 + EOFFSET_CORRECTION, oldVersion, version, !oldVersionESet));
    }

    public void unsetVersion() {
        String oldVersion = version;
        boolean oldVersionESet = (ALL_FLAGS & VERSION_ESETFLAG) != 0;
        version = VERSION_EDEFAULT;
        ALL_FLAGS &= ~VERSION_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 20 + EOFFSET_CORRECTION, oldVersion, VERSION_EDEFAULT, oldVersionESet));
    }

    public boolean isSetVersion() {
        return (ALL_FLAGS & VERSION_ESETFLAG) != 0;
    }

    public String getStorage() {
        return storage;
    }

    public void setStorage(String newStorage) {
        String oldStorage = storage;
        storage = newStorage;
        boolean oldStorageESet = (ALL_FLAGS & STORAGE_ESETFLAG) != 0;
        ALL_FLAGS |= STORAGE_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 21 + EOFFSET_CORRECTION, oldStorage, storage, !oldStorageESet));
    }

    public void unsetStorage() {
        String oldStorage = storage;
        boolean oldStorageESet = (ALL_FLAGS & STORAGE_ESETFLAG) != 0;
        storage = STORAGE_EDEFAULT;
        ALL_FLAGS &= ~STORAGE_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 21 + EOFFSET_CORRECTION, oldStorage, STORAGE_EDEFAULT, oldStorageESet));
    }

    public boolean isSetStorage() {
        return (ALL_FLAGS & STORAGE_ESETFLAG) != 0;
    }

    public boolean isIsCurrent() {
        return (ALL_FLAGS & IS_CURRENT_EFLAG) != 0;
    }

    public void setIsCurrent(boolean newIsCurrent) {
        boolean oldIsCurrent = (ALL_FLAGS & IS_CURRENT_EFLAG) != 0;
        if (newIsCurrent) ALL_FLAGS |= IS_CURRENT_EFLAG;
        else ALL_FLAGS &= ~IS_CURRENT_EFLAG;
        boolean oldIsCurrentESet = (ALL_FLAGS & IS_CURRENT_ESETFLAG) != 0;
        ALL_FLAGS |= IS_CURRENT_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 22 + EOFFSET_CORRECTION, oldIsCurrent, newIsCurrent, !oldIsCurrentESet));
    }

    public void unsetIsCurrent() {
        boolean oldIsCurrent = (ALL_FLAGS & IS_CURRENT_EFLAG) != 0;
        boolean oldIsCurrentESet = (ALL_FLAGS & IS_CURRENT_ESETFLAG) != 0;
        ALL_FLAGS &= ~IS_CURRENT_EFLAG;
        ALL_FLAGS &= ~IS_CURRENT_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 22 + EOFFSET_CORRECTION, oldIsCurrent, IS_CURRENT_EDEFAULT, oldIsCurrentESet));
    }

    public boolean isSetIsCurrent() {
        return (ALL_FLAGS & IS_CURRENT_ESETFLAG) != 0;
    }

    public boolean isIsDeleted() {
        return (ALL_FLAGS & IS_DELETED_EFLAG) != 0;
    }

    public void setIsDeleted(boolean newIsDeleted) {
        boolean oldIsDeleted = (ALL_FLAGS & IS_DELETED_EFLAG) != 0;
        if (newIsDeleted) ALL_FLAGS |= IS_DELETED_EFLAG;
        else ALL_FLAGS &= ~IS_DELETED_EFLAG;
        boolean oldIsDeletedESet = (ALL_FLAGS & IS_DELETED_ESETFLAG) != 0;
        ALL_FLAGS |= IS_DELETED_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 23 + EOFFSET_CORRECTION, oldIsDeleted, newIsDeleted, !oldIsDeletedESet));
    }

    public void unsetIsDeleted() {
        boolean oldIsDeleted = (ALL_FLAGS & IS_DELETED_EFLAG) != 0;
        boolean oldIsDeletedESet = (ALL_FLAGS & IS_DELETED_ESETFLAG) != 0;
        ALL_FLAGS &= ~IS_DELETED_EFLAG;
        ALL_FLAGS &= ~IS_DELETED_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 23 + EOFFSET_CORRECTION, oldIsDeleted, IS_DELETED_EDEFAULT, oldIsDeletedESet));
    }

    public boolean isSetIsDeleted() {
        return (ALL_FLAGS & IS_DELETED_ESETFLAG) != 0;
    }

    public boolean isIsUnreferenced() {
        return (ALL_FLAGS & IS_UNREFERENCED_EFLAG) != 0;
    }

    public void setIsUnreferenced(boolean newIsUnreferenced) {
        boolean oldIsUnreferenced = (ALL_FLAGS & IS_UNREFERENCED_EFLAG) != 0;
        if (newIsUnreferenced) ALL_FLAGS |= IS_UNREFERENCED_EFLAG;
        else ALL_FLAGS &= ~IS_UNREFERENCED_EFLAG;
        boolean oldIsUnreferencedESet = (ALL_FLAGS & IS_UNREFERENCED_ESETFLAG) != 0;
        ALL_FLAGS |= IS_UNREFERENCED_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 24 + EOFFSET_CORRECTION, oldIsUnreferenced, newIsUnreferenced, !oldIsUnreferencedESet));
    }

    public void unsetIsUnreferenced() {
        boolean oldIsUnreferenced = (ALL_FLAGS & IS_UNREFERENCED_EFLAG) != 0;
        boolean oldIsUnreferencedESet = (ALL_FLAGS & IS_UNREFERENCED_ESETFLAG) != 0;
        ALL_FLAGS &= ~IS_UNREFERENCED_EFLAG;
        ALL_FLAGS &= ~IS_UNREFERENCED_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 24 + EOFFSET_CORRECTION, oldIsUnreferenced, IS_UNREFERENCED_EDEFAULT, oldIsUnreferencedESet));
    }

    public boolean isSetIsUnreferenced() {
        return (ALL_FLAGS & IS_UNREFERENCED_ESETFLAG) != 0;
    }

    public Timestamp getCreationTime() {
        return creationTime;
    }

    public void setCreationTime(Timestamp newCreationTime) {
        Timestamp oldCreationTime = creationTime;
        creationTime = newCreationTime;
        boolean oldCreationTimeESet = (ALL_FLAGS & CREATION_TIME_ESETFLAG) != 0;
        ALL_FLAGS |= CREATION_TIME_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 25 + EOFFSET_CORRECTION, oldCreationTime, creationTime, !oldCreationTimeESet));
    }

    public void unsetCreationTime() {
        Timestamp oldCreationTime = creationTime;
        boolean oldCreationTimeESet = (ALL_FLAGS & CREATION_TIME_ESETFLAG) != 0;
        creationTime = CREATION_TIME_EDEFAULT;
        ALL_FLAGS &= ~CREATION_TIME_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 25 + EOFFSET_CORRECTION, oldCreationTime, CREATION_TIME_EDEFAULT, oldCreationTimeESet));
    }

    public boolean isSetCreationTime() {
        return (ALL_FLAGS & CREATION_TIME_ESETFLAG) != 0;
    }

    @Override
    public Object eGet(int featureID, boolean resolve, boolean coreType) {
        switch (featureID - EOFFSET_CORRECTION) {
            case 17:
                if (resolve) return getConfiguration();
                return basicGetConfiguration();
            case 18:
                if (resolve) return getChangeSet();
                return basicGetChangeSet();
            case 19:
                return getConcept();
            case 20:
                return getVersion();
            case 21:
                return getStorage();
            case 22:
                return isIsCurrent() ? Boolean.TRUE : Boolean.FALSE;
            case 23:
                return isIsDeleted() ? Boolean.TRUE : Boolean.FALSE;
            case 24:
                return isIsUnreferenced() ? Boolean.TRUE : Boolean.FALSE;
            case 25:
                return getCreationTime();
        }
        return super.eGet(featureID, resolve, coreType);
    }

    @Override
    public void eSet(int featureID, Object newValue) {
        switch (featureID - EOFFSET_CORRECTION) {
            case 17:
                setConfiguration((ConfigurationHandle)newValue);
                return;
            case 18:
                setChangeSet((ConfigurationHandle)newValue);
                return;
            case 19:
                setConcept((String)newValue);
                return;
            case 20:
                setVersion((String)newValue);
                return;
            case 21:
                setStorage((String)newValue);
                return;
            case 22:
                setIsCurrent((Boolean)newValue);
                return;
            case 23:
                setIsDeleted((Boolean)newValue);
                return;
            case 24:
                setIsUnreferenced((Boolean)newValue);
                return;
            case 25:
                setCreationTime((Timestamp)newValue);
                return;
        }
        super.eSet(featureID, newValue);
    }

    @Override
    public void eUnset(int featureID) {
        switch (featureID - EOFFSET_CORRECTION) {
            case 17:
                unsetConfiguration();
                return;
            case 18:
                unsetChangeSet();
                return;
            case 19:
                unsetConcept();
                return;
            case 20:
                unsetVersion();
                return;
            case 21:
                unsetStorage();
                return;
            case 22:
                unsetIsCurrent();
                return;
            case 23:
                unsetIsDeleted();
                return;
            case 24:
                unsetIsUnreferenced();
                return;
            case 25:
                unsetCreationTime();
                return;
        }
        super.eUnset(featureID);
    }

    @Override
    public boolean eIsSet(int featureID) {
        switch (featureID - EOFFSET_CORRECTION) {
            case 17:
                return isSetConfiguration();
            case 18:
                return isSetChangeSet();
            case 19:
                return isSetConcept();
            case 20:
                return isSetVersion();
            case 21:
                return isSetStorage();
            case 22:
                return isSetIsCurrent();
            case 23:
                return isSetIsDeleted();
            case 24:
                return isSetIsUnreferenced();
            case 25:
                return isSetCreationTime();
        }
        return super.eIsSet(featureID);
    }

    @Override
    public int eDerivedStructuralFeatureID(int baseFeatureID, @SuppressWarnings("rawtypes") Class baseClass) {
        if (baseClass == VersionHandle.class) {
            return -1;
        }
        if (baseClass == Version.class) {
            switch (baseFeatureID - EOFFSET_CORRECTION) {
                case 17: return 17 + EOFFSET_CORRECTION;
                case 18: return 18 + EOFFSET_CORRECTION;
                case 19: return 19 + EOFFSET_CORRECTION;
                case 20: return 20 + EOFFSET_CORRECTION;
                case 21: return 21 + EOFFSET_CORRECTION;
                case 22: return 22 + EOFFSET_CORRECTION;
                case 23: return 23 + EOFFSET_CORRECTION;
                case 24: return 24 + EOFFSET_CORRECTION;
                case 25: return 25 + EOFFSET_CORRECTION;
                default: return -1;
            }
        }
        return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
    }

    @Override
    public String toString() {
        if (eIsProxy()) return super.toString();

        StringBuffer result = new StringBuffer(super.toString());
        result.append(" (concept: ");
        if ((ALL_FLAGS & CONCEPT_ESETFLAG) != 0) result.append(concept); else result.append("<unset>");
        result.append(", version: ");
        if ((ALL_FLAGS & VERSION_ESETFLAG) != 0) result.append(version); else result.append("<unset>");
        result.append(", storage: ");
        if ((ALL_FLAGS & STORAGE_ESETFLAG) != 0) result.append(storage); else result.append("<unset>");
        result.append(", isCurrent: ");
        if ((ALL_FLAGS & IS_CURRENT_ESETFLAG) != 0) result.append((ALL_FLAGS & IS_CURRENT_EFLAG) != 0); else result.append("<unset>");
        result.append(", isDeleted: ");
        if ((ALL_FLAGS & IS_DELETED_ESETFLAG) != 0) result.append((ALL_FLAGS & IS_DELETED_EFLAG) != 0); else result.append("<unset>");
        result.append(", isUnreferenced: ");
        if ((ALL_FLAGS & IS_UNREFERENCED_ESETFLAG) != 0) result.append((ALL_FLAGS & IS_UNREFERENCED_EFLAG) != 0); else result.append("<unset>");
        result.append(", creationTime: ");
        if ((ALL_FLAGS & CREATION_TIME_ESETFLAG) != 0) result.append(creationTime); else result.append("<unset>");
        result.append(')');
        return result.toString();
    }

} //VersionImpl
